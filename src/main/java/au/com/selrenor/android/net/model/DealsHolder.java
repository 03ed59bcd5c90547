/*
 * Wraps a list of Cuisine values, keeping the caller's list reference as passed.
 */
package au.com.selrenor.android.net.model;

import au.com.selrenor.android.model.Cuisine;

import java.util.ArrayList;

public class DealsHolder {
    public ArrayList<Cuisine> cuisines;

    public DealsHolder(ArrayList<Cuisine> cuisines) {
        this.cuisines = cuisines;
    }
}
