package au.com.selrenor.android.net.model;

import au.com.selrenor.android.model.CouponHistoryItem;

import java.util.ArrayList;

public class PlaceListHolder {
    public final ArrayList<CouponHistoryItem> places;

    /**
     * The reference is final, but the caller's list is shared.
     */
    public PlaceListHolder(ArrayList<CouponHistoryItem> places) {
        this.places = places;
    }
}
