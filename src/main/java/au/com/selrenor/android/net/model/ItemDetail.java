package au.com.selrenor.android.net.model;

import au.com.selrenor.android.model.Transaction;

/**
 * Public fields with no constructor; the ints start at 0 until assigned.
 */
public class ItemDetail {
    public Transaction category;
    public String title;
    public String subtitle;
    public int startIndex;
    public int endIndex;
}
