/*
 * Configures the shared list repository for the account's transaction history: a fixed endpoint
 * and a single cache file. Items are parsed with CouponHistoryItem.parse and wrapped in
 * PlaceListHolder, and refreshes are scheduled through ServiceScheduler.
 */
package au.com.selrenor.android.home;

import au.com.selrenor.android.model.CouponHistoryItem;
import au.com.selrenor.android.util.ServiceScheduler;
import au.com.selrenor.android.net.model.PlaceListHolder;

import java.util.ArrayList;

import org.json.JSONObject;

public class TransactionCache extends CachedListRepository<CouponHistoryItem, PlaceListHolder> {

    private static TransactionCache instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static TransactionCache getInstance() {
        if (instance == null) {
            instance = new TransactionCache();
        }
        return instance;
    }

    @Override
    protected void requestRefresh() {
        ServiceScheduler.scheduleTransactionsUpdate();
    }

    @Override
    protected PlaceListHolder wrapResult(ArrayList<CouponHistoryItem> items) {
        return new PlaceListHolder(items);
    }

    @Override
    protected CouponHistoryItem parseItem(JSONObject json) {
        return CouponHistoryItem.parse(json);
    }

    @Override
    protected String getUrl() {
        return "https://api.rewards-app.example/v3/account/local/transactions";
    }

    @Override
    protected String getCacheKey() {
        // One file holds all transactions, unlike FundraiserCache, whose key changes with the
        // selected zone.
        return "transactions.json";
    }

    @Override
    protected int getCacheVersion() {
        return 43200;
    }

    @Override
    protected int getMaxAge() {
        return 1440;
    }
}
