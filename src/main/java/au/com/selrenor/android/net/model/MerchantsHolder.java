/*
 * Wraps a list of Merchant values in a public field. Both the field reference and the list's
 * contents can change after construction.
 */
package au.com.selrenor.android.net.model;

import au.com.selrenor.android.merchant.detail.model.Merchant;

import java.util.ArrayList;

public class MerchantsHolder {
    public ArrayList<Merchant> merchants;

    public MerchantsHolder(ArrayList<Merchant> merchants) {
        this.merchants = merchants;
    }
}
