/*
 * Holds a list of DonationRecipient values in a final field. The caller's list is kept as passed,
 * and the list itself stays mutable.
 */
package au.com.selrenor.android.net.model;

import au.com.selrenor.android.model.DonationRecipient;

import java.util.ArrayList;

public class OffersHolder {
    public final ArrayList<DonationRecipient> recipients;

    public OffersHolder(ArrayList<DonationRecipient> recipients) {
        this.recipients = recipients;
    }
}
