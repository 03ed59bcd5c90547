package au.com.selrenor.android.net.model;

import au.com.selrenor.android.model.Cuisine;

import java.util.ArrayList;

public class DealsHolder {
    public ArrayList<Cuisine> deals;

    /**
     * Keeps the caller's list; the field can also be reassigned later.
     */
    public DealsHolder(ArrayList<Cuisine> deals) {
        this.deals = deals;
    }
}
