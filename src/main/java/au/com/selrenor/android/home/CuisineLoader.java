/*
 * Loads one zone's cuisine list for BaseListLoader by delegating fetchItems to
 * CuisineCache.getCuisines.
 */
package au.com.selrenor.android.home;

import android.content.Context;

import au.com.selrenor.android.model.Cuisine;

import java.util.ArrayList;

public class CuisineLoader extends BaseListLoader<Cuisine> {

    private long zoneId = 0;

    /**
     * The zoneId argument is passed to CuisineCache as the zone.
     */
    public CuisineLoader(Context context, long zoneId) {
        super(context);
        this.zoneId = zoneId;
    }

    @Override
    protected ArrayList<Cuisine> fetchItems() {
        // A miss in memory blocks here on disk or network, and a negative zone gives null.
        return CuisineCache.getCuisines(zoneId);
    }
}
