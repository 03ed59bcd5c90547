/*
 * Loads a serialized Merchant from the launching Intent during onCreate and picks the branch whose
 * id matches the branch_ID extra. It then either calls the subclass hook onMerchantLoaded, or
 * shows a cache-expired toast and finishes.
 */
package au.com.selrenor.android;

import android.content.Intent;
import android.os.Bundle;

import au.com.selrenor.android.merchant.detail.model.Merchant;
import au.com.selrenor.android.model.MerchantBranch;

public abstract class CachedMerchantActivity extends BaseActivity {

    protected Merchant merchant;
    protected MerchantBranch branch;

    protected void loadMerchantFromIntent() {
        Intent intent = getIntent();
        // A missing extra gives id 0, which matches only a branch whose id is 0.
        long branchId = intent.getLongExtra("branch_ID", 0);
        merchant = (Merchant) intent.getSerializableExtra("merchant");

        if (merchant != null) {
            //Find branch by ID
            for (MerchantBranch b : merchant.getBranches()) {
                if (b.id == branchId) {
                    branch = b;
                    break;
                }
            }
        }
        // Both a missing merchant extra and no matching branch end up on this path.
        if (branch == null) {
            //Expired cache
            showToast(R.string.error_cache_expired);
            finish();
        } else {
            //Cache is valid
            onMerchantLoaded();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadMerchantFromIntent();
    }

    protected abstract void onMerchantLoaded();
}
