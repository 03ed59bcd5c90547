/*
 * Holds a list of CouponHistoryItem values as historyItems. The final field pins only the
 * reference, so entries can still be added or removed through it.
 */
package au.com.selrenor.android.net.model;

import au.com.selrenor.android.model.CouponHistoryItem;

import java.util.ArrayList;

public class PlaceListHolder {
    public final ArrayList<CouponHistoryItem> historyItems;

    public PlaceListHolder(ArrayList<CouponHistoryItem> historyItems) {
        this.historyItems = historyItems;
    }
}
