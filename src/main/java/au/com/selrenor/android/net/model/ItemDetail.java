/*
 * Groups a Transaction with nonce, user and two int codes as plain public fields, left at Java
 * defaults until assigned.
 */
package au.com.selrenor.android.net.model;

import au.com.selrenor.android.model.Transaction;

public class ItemDetail {
    public Transaction usedCoupon;
    public String nonce;
    public String user;
    public int result;
    public int reason;
}
