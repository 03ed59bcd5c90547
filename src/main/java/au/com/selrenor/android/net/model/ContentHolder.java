/*
 * Wraps one PromoCredits reference in a public field that callers may reassign.
 */
package au.com.selrenor.android.net.model;

import au.com.selrenor.android.model.PromoCredits;

public class ContentHolder {
    public PromoCredits credits;

    public ContentHolder(PromoCredits credits) {
        this.credits = credits;
    }
}
