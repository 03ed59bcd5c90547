/*
 * Loads the editorial lists of one zone through the shared BaseListLoader flow, which calls
 * fetchItems to get its rows.
 */
package au.com.selrenor.android.home;

import android.content.Context;

import au.com.selrenor.android.model.EditorialList;

import java.util.ArrayList;

public class EditorialItemsLoader extends BaseListLoader<EditorialList> {
    /**
     * Zone whose list is read from EditorialListCache; it is set only in the constructor.
     */
    private long zoneId;

    public EditorialItemsLoader(Context context, long zoneId) {
        super(context);
        this.zoneId = zoneId;
    }

    /**
     * Items come from EditorialListCache for this zone.
     */
    @Override
    protected ArrayList<EditorialList> fetchItems() {
        return EditorialListCache.getZoneList(zoneId);
    }
}
