/*
 * Shows featured merchants in a single fragment under a toolbar with Up enabled, plus a button
 * that opens the full list.
 */
package au.com.selrenor.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import au.com.selrenor.android.media.FeaturedMerchantFragment;

public class MerchantListFeaturedActivity extends BaseActivity {

    @Override
    protected int getScreenNameRes() {
        return R.string.screen_merchant_list_featured;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_merchant_list_featured);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.merchant_list_featured_fragment, new FeaturedMerchantFragment())
                .commit();

    }

    public void onShowMore(View btn) {
        // No category extra is passed, so MerchantListAllActivity falls back to its search label
        // and opens the search list with the search view expanded.
        startActivity(new Intent(this, MerchantListAllActivity.class));
    }

}
