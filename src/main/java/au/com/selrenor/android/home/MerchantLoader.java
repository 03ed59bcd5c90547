/*
 * Supplies BaseListLoader with one zone's merchants through MerchantCache.getMerchants, so a cache
 * miss in fetchItems blocks on disk or network and a negative zone gives null.
 */
package au.com.selrenor.android.home;

import android.content.Context;

import au.com.selrenor.android.merchant.detail.model.Merchant;

import java.util.ArrayList;

public class MerchantLoader extends BaseListLoader<Merchant> {

    private long zoneId;

    /**
     * zoneId is used as the key for MerchantCache.getMerchants.
     */
    public MerchantLoader(Context context, long zoneId) {
        super(context);
        this.zoneId = zoneId;
    }

    @Override
    protected ArrayList<Merchant> fetchItems() {
        return MerchantCache.getMerchants(zoneId);
    }
}
