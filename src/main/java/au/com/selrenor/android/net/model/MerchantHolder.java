/*
 * Wraps one Merchant in a final field, so the reference can't be reassigned after construction.
 */
package au.com.selrenor.android.net.model;

import au.com.selrenor.android.merchant.detail.model.Merchant;

public class MerchantHolder {
    public final Merchant merchant;

    public MerchantHolder(Merchant merchant) {
        this.merchant = merchant;
    }
}
