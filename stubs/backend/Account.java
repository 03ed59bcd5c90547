// Part of the stand-in for the app's backend (no such server can be had); see BackendServer.
package backend;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Json.obj;

/** One user's state. Money is in dollars; availableCredit is the LVN wallet balance. */
final class Account {
    final String email;
    final boolean localAccount;
    final String referCode;
    final LocalDate joined = LocalDate.now();
    String passwordHash;
    boolean emailTemporary;
    String firstName = "";
    String lastName = "";
    String handle = "";
    Long phone;
    boolean phoneVerified;
    String pendingPhone;
    String pendingPin;
    Account referrer;
    int friends;
    double availableCredit;
    boolean requireAgreeTOS;
    int billsPaid;
    String pushToken;
    LocalDate lvnDay;
    double lvnBoughtThatDay;

    final Map<String, Boolean> prefs = new LinkedHashMap<>();
    final Set<Long> stash = new LinkedHashSet<>();
    /** PaymentCard objects, the default first. */
    final List<JsonObject> cards = new ArrayList<>();
    /** Voucher objects, one per merchant, as the voucher history returns them. */
    final List<JsonObject> vouchers = new ArrayList<>();
    /** The promo credit from a promo code (type 3), or null. */
    JsonObject promoCredit;
    /** Referral credits (types 1 and 2). */
    final List<JsonObject> referralCredits = new ArrayList<>();
    final Set<String> redeemedCodes = new HashSet<>();
    /** History items, newest first, and the Transaction object behind each, by id. */
    final List<JsonObject> history = new ArrayList<>();
    final Map<Long, JsonObject> transactions = new LinkedHashMap<>();
    /** Push data messages not yet delivered. */
    final List<Map<String, String>> outbox = new ArrayList<>();

    Account(String email, boolean localAccount, String referCode) {
        this.email = email;
        this.localAccount = localAccount;
        this.referCode = referCode;
        for (String key : new String[] {"push_seasonal_promotions", "push_recommended_promotions", "push_new_features",
                "push_whats_on", "push_unused_credit"}) {
            prefs.put(key, true);
        }
    }

    String displayHandle() {
        return handle.isEmpty() ? firstName : handle;
    }

    /** The account as the app reads it. */
    JsonObject json(JsonObject appVersion) {
        JsonObject o = obj("email", email, "emailVerified", !emailTemporary, "emailTemporary", emailTemporary,
                "localAccount", localAccount, "hasReferee", referrer != null, "referCode", referCode,
                "phoneVerified", phoneVerified, "firstName", firstName, "lastName", lastName,
                "dateJoined", joined.toString(), "birthday", "", "gender", 0, "friends", friends,
                "availableCredit", Json.money(availableCredit), "intercomHash", Store.sha256(referCode),
                "allowDonation", true, "allowUber", false, "selrenorStaff", false, "handle", handle,
                "referrerCredit", appVersion.get("referrerCredit"), "referredCredit", appVersion.get("referredCredit"),
                "showNewbieOffer", billsPaid == 0, "requireAgreeTOS", requireAgreeTOS);
        if (phone != null) o.addProperty("phone", phone);
        return o;
    }
}
