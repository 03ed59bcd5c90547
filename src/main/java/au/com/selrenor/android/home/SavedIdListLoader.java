/*
 * Loads the ids of the account's stashed merchants through BaseListLoader, taking them from
 * AccountManager with getStashedMerchants(false).
 */
package au.com.selrenor.android.home;

import android.content.Context;

import au.com.selrenor.android.data.AccountManager;

import java.util.ArrayList;

public class SavedIdListLoader extends BaseListLoader<Long> {
    public SavedIdListLoader(Context context) {
        super(context);
    }

    @Override
    protected ArrayList<Long> fetchItems() {
        return AccountManager.getInstance().getStashedMerchants(false);
    }
}
