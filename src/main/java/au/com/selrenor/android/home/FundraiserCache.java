/*
 * Configures the shared list repository for the donation recipients of the selected zone. The URL
 * and the cache file name are both read from AppSettings on each call, so switching zone switches
 * both source and file. Items are parsed with DonationRecipient.fromJson and wrapped in
 * OffersHolder, and refreshes go through ServiceScheduler.
 */
package au.com.selrenor.android.home;

import au.com.selrenor.android.api.FundraiserUrls;
import au.com.selrenor.android.data.AppSettings;
import au.com.selrenor.android.model.DonationRecipient;
import au.com.selrenor.android.util.ServiceScheduler;
import au.com.selrenor.android.net.model.OffersHolder;

import java.util.ArrayList;

import org.json.JSONObject;

public class FundraiserCache extends CachedListRepository<DonationRecipient, OffersHolder> {

    private static FundraiserCache instance;

    public static FundraiserCache getInstance() {
        if (instance == null)
            instance = new FundraiserCache();
        return instance;
    }

    @Override
    protected String getUrl() {
        return FundraiserUrls.zoneUrl(AppSettings.getInstance().getZoneSelected());
    }

    @Override
    protected String getCacheKey() {
        // Zone 7 gives fundraiser-zone-7.json, one file per zone.
        return "fundraiser-zone-" + AppSettings.getInstance().getZoneSelected() + ".json";
    }

    @Override
    protected void requestRefresh() {
        ServiceScheduler.scheduleFundraiserListUpdate();
    }

    @Override
    protected OffersHolder wrapResult(ArrayList<DonationRecipient> items) {
        return new OffersHolder(items);
    }

    @Override
    protected DonationRecipient parseItem(JSONObject json) {
        return DonationRecipient.fromJson(json);
    }

    @Override
    protected int getCacheVersion() {
        return 43200;
    }

    @Override
    protected int getMaxAge() {
        return 10;
    }

    @Override
    protected boolean isCacheable() {
        // Returns false for fundraisers; TransactionCache does not override this.
        return false;
    }
}
