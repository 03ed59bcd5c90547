/*
 * Holds one promo credit and a list of referral credits parsed from JSON, and picks the one that
 * applies to a merchant in a zone. Each field stays null when its key is absent or not of the
 * expected JSON type. pickApplicable looks at the first referral credit when there is one and at
 * promoCredit otherwise. It returns that credit only if it passes the type, merchant and zone
 * checks.
 */
package au.com.selrenor.android.model;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import au.com.selrenor.android.util.ErrorLogger;

/**
 * A container for all the promotional credits and referral codes.
 */
public class PromoCredits {

    public PromoCredit promoCredit;
    public List<PromoCredit> referralCredits;

    private boolean isApplicable(PromoCredit promoCredit, long merchant_id, long zone_id) {
        // A null credit or a type 9 credit never applies.
        if (promoCredit != null && promoCredit.type != 9) {
            return containsMerchant(promoCredit, merchant_id) || isUnrestricted(promoCredit, zone_id);
        }
        return false;
    }

    private boolean containsMerchant(PromoCredit credit, long merchant_id) {
        // merchantIds comes from parseLongs, which never returns null, so no null check is needed
        // for parsed credits.
        return credit.merchantIds.contains(merchant_id);
    }

    private boolean isUnrestricted(PromoCredit credit, long zone_id) {
        // Applies when there is no merchant list and either the credit's zone is 0 or it equals
        // zone_id. For example, with no merchants and zone 5, zone_id 5 gives true and zone_id 6
        // gives false.
        return (credit.merchantIds.size() == 0) && ((credit.zone == 0) || (zone_id == credit.zone));
    }

    public static PromoCredits fromJson(JSONObject obj) {
        if (null == obj) return null;
        PromoCredits credits = null;
        try {
            credits = new PromoCredits();
            // PromoCredit.fromJson can return null, which leaves promoCredit null.
            if (obj.optJSONObject("promoCredit") != null)
                credits.promoCredit = PromoCredit.fromJson(obj.getJSONObject("promoCredit"));

            if (obj.optJSONArray("referralCredits") != null)
                credits.referralCredits = PromoCredit.fromJsonArray(obj.getJSONArray("referralCredits"));
        } catch (JSONException e) {
            ErrorLogger.logException(e);
            return null;
        }
        return credits;
    }

    public PromoCredit pickApplicable(long merchant_id, long zone_id) {
        PromoCredit applicableCredit = promoCredit;
        // Only the first referral credit is considered. If it does not apply, null is returned
        // even if promoCredit would have applied.
        if (referralCredits != null && !referralCredits.isEmpty())
            applicableCredit = referralCredits.get(0);
        if (!isApplicable(applicableCredit, merchant_id, zone_id))
            return null;
        return applicableCredit;
    }
}
