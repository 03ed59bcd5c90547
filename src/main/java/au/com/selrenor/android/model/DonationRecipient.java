/*
 * Parses a donation recipient from JSON through fromJson, which is the only way to build one
 * because the constructor is private. "id" and "acceptDonation" are required, and a failure is
 * logged and gives null. "rememberSelection" defaults to false when absent.
 */
package au.com.selrenor.android.model;

import org.json.JSONObject;

import au.com.selrenor.android.util.ErrorLogger;
import au.com.selrenor.android.util.TextHelper;

public class DonationRecipient {
    public long id;
    public String name;
    public boolean acceptDonation;

    public boolean rememberSelection;

    private DonationRecipient() {
    }

    public static DonationRecipient fromJson(JSONObject obj) {
        if (null == obj)
            return null;

        try {
            DonationRecipient donationRecipient = new DonationRecipient();
            donationRecipient.id = obj.getLong("id");
            donationRecipient.name = TextHelper.getJsonString(obj, "name");
            donationRecipient.acceptDonation = obj.getBoolean("acceptDonation");
            donationRecipient.rememberSelection = obj.optBoolean("rememberSelection", false);
            return donationRecipient;
        } catch (Exception e) {
            // Any exception is caught here, not only JSONException, so a failure inside
            // TextHelper.getJsonString also gives null.
            ErrorLogger.logException(e);
        }
        return null;
    }
}
