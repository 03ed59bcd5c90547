package au.com.selrenor.android.home;

import android.content.Context;

import au.com.selrenor.android.model.EditorialList;

import java.util.ArrayList;

public class EditorialItemsLoader extends BaseListLoader<EditorialList> {
    private long listId;

    public EditorialItemsLoader(Context context, long listId) {
        super(context);
        this.listId = listId;
    }

    /**
     * Items come from EditorialListCache for this list's id.
     */
    @Override
    protected ArrayList<EditorialList> fetchItems() {
        return EditorialListCache.getZoneList(listId);
    }
}
