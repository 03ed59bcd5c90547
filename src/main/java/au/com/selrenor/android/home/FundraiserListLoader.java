/*
 * Supplies BaseListLoader with donation recipients by calling getItems with false on the shared
 * FundraiserCache.
 */
package au.com.selrenor.android.home;

import android.content.Context;

import au.com.selrenor.android.model.DonationRecipient;

import java.util.ArrayList;

public class FundraiserListLoader extends BaseListLoader<DonationRecipient> {

    public FundraiserListLoader(Context context) {
        super(context);
    }

    @Override
    protected ArrayList<DonationRecipient> fetchItems() {
        return FundraiserCache.getInstance().getItems(false);
    }
}
