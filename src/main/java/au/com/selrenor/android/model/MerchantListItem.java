/*
 * Flattens a merchant and one of its branches into a single list row, sorted by merchant name and
 * then branch name, that can open the merchant profile screen for that branch.
 */
package au.com.selrenor.android.model;

import android.content.Context;
import android.content.Intent;

import au.com.selrenor.android.api.Category;
import au.com.selrenor.android.merchant.detail.MerchantProfileActivity;
import au.com.selrenor.android.merchant.detail.model.Merchant;

public class MerchantListItem extends BranchItem implements Comparable<MerchantListItem> {

    public String merchantName;
    public String branchName;
    public String address;
    public String suburb;
    public String subtitle;
    public String cuisine;
    public String logoUrl;
    public Category category;
    public long merchantId;
    public double latitude;
    public double longitude;
    public double rating;
    private boolean staffOnly;
    /**
     * Taken from the merchant's nearby-suggestion flag.
     */
    public boolean featured;

    /**
     * Branch fields come from the branch and the rest from the merchant; both arguments must be
     * non-null, since each is dereferenced.
     */
    public MerchantListItem(Merchant merchant, MerchantBranch branch) {
        super();

        this.branchId = branch.id;
        this.address = branch.address;
        this.suburb = branch.suburb;
        this.latitude = branch.latitude;
        this.longitude = branch.longitude;
        this.rating = branch.rating;
        this.branchName = branch.name;

        this.merchantId = merchant.branchId;
        this.merchantName = merchant.getName();
        this.logoUrl = merchant.getLogo();
        this.cuisine = merchant.getCuisines();
        this.subtitle = merchant.getPricing();
        this.category = merchant.getCategory();
        this.featured = merchant.getNearbySuggestion();
        // The merchant's getSelrenorStaffOnly() flag appends "^" to the display name.
        this.staffOnly = merchant.getSelrenorStaffOnly();
    }

    /**
     * Compares merchant names ignoring case, with branch name breaking ties, so rows for "cafe"
     * and "Cafe" are ordered by branch.
     */
    @Override
    public int compareTo(MerchantListItem another) {
        int result = merchantName.compareToIgnoreCase(another.merchantName);
        if (result == 0) {
            result = branchName.compareToIgnoreCase(another.branchName);
        }
        return result;
    }

    public String getDisplayName() {
        if (staffOnly) {
            return merchantName + "^";
        }
        return merchantName;
    }

    /**
     * The extras carry both ids plus the name from getDisplayName, so a staff-only merchant
     * reaches the profile screen with its marker.
     */
    public void openProfile(Context context, String type) {
        Intent intent = new Intent(context, MerchantProfileActivity.class);
        intent.putExtra("ID", merchantId);
        intent.putExtra("branch_ID", branchId);
        intent.putExtra("merchantName", getDisplayName());
        intent.putExtra("merchantLogo", logoUrl);
        intent.putExtra("branchName", branchName);

        context.startActivity(intent);
    }
}
