/*
 * Keeps the signed-in account in the private "Account" SharedPreferences file and coordinates what
 * has to happen when a session starts, changes or ends. Both login and updateAccount go through
 * saveAccount. It replaces the stored keys from the server's account JSON, pushes the identity to
 * Intercom and analytics, and posts a SessionHolder on MainThreadBus. logout does the reverse: it
 * queues a server logout, clears the file and the other stores' caches, and posts a SessionHolder
 * again. Guest status comes only from whether the "Cookie" and "email" keys exist, and the card
 * and stash methods refuse guests before delegating to CreditCardManager and StashManager.
 */
package au.com.selrenor.android.data;

import android.content.Context;
import android.content.SharedPreferences;

import au.com.selrenor.android.App;
import au.com.selrenor.android.R;
import au.com.selrenor.android.home.CreditHistoryCache;
import au.com.selrenor.android.home.MerchantCache;
import au.com.selrenor.android.home.PromoCreditRepository;
import au.com.selrenor.android.home.TransactionCache;
import au.com.selrenor.android.model.ImageSize;
import au.com.selrenor.android.model.WalletBalanceStore;
import au.com.selrenor.android.net.model.SessionHolder;
import au.com.selrenor.android.net.request.StringRequest;
import au.com.selrenor.android.util.AnalyticsTracker;
import au.com.selrenor.android.util.ErrorLogger;
import au.com.selrenor.android.util.MainThreadBus;
import au.com.selrenor.android.util.ServiceScheduler;
import au.com.selrenor.android.util.TextHelper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.segment.analytics.Traits;
import com.squareup.otto.Produce;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;
import io.intercom.android.sdk.identity.Registration;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AccountManager contains database related to saving account and login info.
 */
public final class AccountManager {
    /**
     * Lazily created singleton; getInstance is synchronized so concurrent first calls still open
     * the preferences file through a single instance.
     */
    private static AccountManager instance;

    private SharedPreferences prefs;
    /**
     * Created once by getEditor and then reused by logout and the single-key setters; each of
     * those uses ends with apply(), so no staged change is left waiting on it.
     */
    private SharedPreferences.Editor editor;

    private AccountManager() {
        // MODE_PRIVATE keeps the file readable only by this app.
        prefs = App.getInstance().getAppContext().getSharedPreferences("Account", Context.MODE_PRIVATE);
    }

    /**
     * Clears merchant caches when the stored account is flagged as staff. login calls it after
     * saving, so it reads the new account's flag. logout calls it before clearing, so it still
     * reads the departing account's flag.
     */
    private void refreshStaffState() {
        if (isSelrenorStaff()) {
            MerchantCache.clearAll();
        }
    }

    /**
     * Obtains the SharedPreferences.Editor to save changes
     *
     * @return SharedPreferences Editor object
     */
    private SharedPreferences.Editor getEditor() {
        if (editor == null) {
            editor = prefs.edit();
        }
        return editor;
    }

    /**
     * Returns an AccountManager instance
     *
     * @return AccountManager instance
     */
    public synchronized static AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    private String getIntercomHash() {
        return prefs.getString("intercomHash", "");
    }

    public String getChannel() {
        return prefs.getString("~channel", "");
    }

    /**
     * Guests never need to accept terms; for signed-in users the flag written by saveAccount
     * decides, and it defaults to false when absent.
     */
    public boolean isAgreeTosRequired() {
        if (isGuest()) {
            return false;
        }

        return prefs.getBoolean("requireAgreeTOS", false);
    }

    /**
     * Checks if user's email address is temporary
     *
     * @return true if user's email address is temporary
     */
    public boolean isEmailTemporary() {
        // The default of true means that with nothing stored, for example after logout, the
        // address is treated as temporary.
        return prefs.getBoolean("emailTemporary", true);
    }

    /**
     * Checks if user's email address has been verified
     *
     * @return true if user's email address has been verified
     */
    public boolean isEmailVerified() {
        return prefs.getBoolean("emailVerified", false);
    }

    /**
     * Checks if user does not have an account
     *
     * @return true if user does not have an account. Otherwise, false.
     */
    public boolean isGuest() {
        // Only the presence of the two keys is checked, not their values, so a stored empty cookie
        // still counts as signed in.
        return !prefs.contains("Cookie") || !prefs.contains("email");
    }

    /**
     * Checks if the account is a local account.
     *
     * @return true if the account is local, otherwise, false.
     */
    public boolean isLocalAccount() {
        return prefs.getBoolean("localAccount", false);
    }

    /**
     * Checks if a merchant is stashed by the user's account. Note that this also checks if
     * the user is a guest. If user is a guest, this will automatically return false
     *
     * @param merchantId merchant ID to check
     * @return true if a merchant is stashed by the user's account. Otherwise, false.
     */
    public boolean isMerchantStashed(Long merchantId) {
        // The guest check short-circuits, so StashManager is never consulted for guests.
        return !isGuest() && StashManager.getInstance().isStashed(merchantId);
    }

    /**
     * Checks if the account has a verified phone
     *
     * @return true if the account has a verified phone. Otherwise, false.
     */
    public boolean isPhoneVerified() {
        return prefs.getBoolean("phoneVerified", false);
    }

    public boolean isSelrenorStaff() {
        return prefs.getBoolean("selrenorStaff", false);
    }

    /**
     * Returns saveAccount's result. The promo credit, card, stash and transaction refreshes are
     * scheduled only on success, while refreshStaffState runs either way.
     */
    public boolean login(JSONObject accountJson) {
        boolean success = saveAccount(accountJson);
        if (success) {
            ServiceScheduler.schedulePromoCreditsUpdate();
            ServiceScheduler.scheduleCardListUpdate(true);
            ServiceScheduler.scheduleStashedMerchantsUpdate();
            ServiceScheduler.scheduleTransactionsUpdate();

            AppSettings settings = AppSettings.getInstance();
            settings.setRefreshNeeded(true);
        }

        refreshStaffState();

        return success;
    }

    /**
     * Deletes all account information
     */
    public void logout() {

        refreshStaffState();

        // Read before clear() below wipes the key, so the server logout can still carry this
        // session's cookie.
        String cookieStr = getCookie();

        // Only queues the request; its outcome is ignored and local sign-out continues whether or
        // not it succeeds.
        sendLogoutRequest(cookieStr);

        // apply() changes the in-memory values at once, so isGuest is already true for listeners
        // of the SessionHolder posted below.
        getEditor().clear().apply();
        PromoCreditRepository.getInstance().clearCache();
        CreditCardManager.getInstance().invalidateCache();
        StashManager.getInstance().invalidateCache();
        TransactionCache.getInstance().invalidateCache();
        CreditHistoryCache.clearAll();
        App.getInstance().clearDiskCache();
        MainThreadBus.INSTANCE.post(new SessionHolder(this));

        WalletBalanceStore.getInstance().clear();

        io.branch.referral.Branch.getInstance().logout();
        PaymentBillStore.getInstance().clear();

        AppSettings settings = AppSettings.getInstance();
        settings.setRefreshNeeded(true);

        Intercom.client().logout();
    }

    /**
     * Fire-and-forget POST that sets the given cookie explicitly, because the stored one is about
     * to be cleared; both listeners do nothing and the response is not cached.
     */
    private void sendLogoutRequest(String cookieStr) {
        StringRequest request = new StringRequest(
                Request.Method.POST,
                "https://api.service.example/v3/account/logout",
                null,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //do nothing here
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                    }
                });

        request.setCookie(cookieStr);
        request.setSendDeviceHeaders(true);
        request.setSendCookies(true);
        request.setShouldCache(false);
        request.setPriority(Request.Priority.NORMAL);
        App.getInstance().getRequestQueue().add(request);
    }

    /**
     * Records the still-stored credit as WalletBalanceStore's old balance before overwriting it;
     * swapping the two lines would record the new value as the old one. The value is stored as a
     * float, so a double such as 12.34 comes back as the nearest float.
     */
    public void refreshAvailableCredit(double balance) {
        WalletBalanceStore.getInstance().setOldBalance(getAvailableCredit());
        getEditor().putFloat("availableCredit", (float) balance).apply();
    }

    public void setDailyLimit(double limit) {
        getEditor().putFloat("dailyLimit", (float) limit).apply();
    }

    public void setHandle(String handle) {
        getEditor().putString("handle", handle).apply();
    }

    public void setQrCodeLink(String link) {
        getEditor().putString("qr_code_link", link).apply();
    }

    public void setShowNewbieOffer(boolean showNewbieOffer) {
        getEditor().putBoolean("showNewbieOffer", showNewbieOffer).apply();
    }

    public void setCampaign(String campaign) {
        getEditor().putString("~campaign", campaign).apply();
    }

    public void setChannel(String channel) {
        getEditor().putString("~channel", channel).apply();
    }

    public boolean isShowNewbieOffer() {
        return prefs.getBoolean("showNewbieOffer", false);
    }

    /**
     * Guests get false with nothing changed; otherwise the result is whether the merchant is
     * stashed after the toggle.
     */
    public boolean toggleMerchantStash(Long merchantId) {
        return !isGuest() && StashManager.getInstance().toggleStash(merchantId);
    }

    /**
     * Writes the same key as refreshAvailableCredit but leaves WalletBalanceStore's old balance
     * alone.
     */
    public void setAvailableCredit(double availableCredit) {
        getEditor().putFloat("availableCredit", (float) availableCredit).apply();
    }

    public boolean updateAccount(JSONObject accountJson) {
        return saveAccount(accountJson);
    }

    public boolean addCard(JSONObject cardInfoJson) {
        return addCardDetails(cardInfoJson, false, true);
    }

    /**
     * Guests are refused with false. Otherwise CreditCardManager stores the card and, only when
     * the save succeeds and isDefaultCard is set, records it as the default; addCard passes
     * non-temporary and default.
     */
    public boolean addCardDetails(JSONObject result, boolean isTemporary, boolean isDefaultCard) {
        if (isGuest()) {
            return false;
        }

        CreditCardManager manager = CreditCardManager.getInstance();
        return manager.saveCard(result, isTemporary, isDefaultCard);
    }

    /**
     * Clears the whole file before writing, so keys written only by setters ("dailyLimit",
     * "qr_code_link", "~channel", "~campaign") are dropped on every login or update. The required
     * fields read with getBoolean or getString throw when missing, which abandons the save and
     * returns false.
     */
    private boolean saveAccount(JSONObject json) {
        // An editor of its own, so a save that fails on a missing key leaves its clear and puts
        // unapplied instead of on the shared editor, where the next apply() would write them.
        SharedPreferences.Editor editor = prefs.edit();
        // Captured before the clear so the current cookie survives when the JSON carries no
        // "Cookie" field.
        String cookie = getCookie();

        // clear all keys first
        editor.clear();

        try {
            editor.putString("Cookie", json.has("Cookie") ? json.getString("Cookie") : cookie);
            editor.putString("email", TextHelper.getJsonString(json, "email"));
            editor.putBoolean("emailVerified", json.optBoolean("emailVerified"));
            // Unlike the opt calls, getBoolean throws when the field is absent; "emailTemporary",
            // "localAccount", "hasReferee" and "referCode" are therefore required.
            editor.putBoolean("emailTemporary", json.getBoolean("emailTemporary"));
            editor.putBoolean("localAccount", json.getBoolean("localAccount"));
            editor.putBoolean("hasReferee", json.getBoolean("hasReferee"));
            editor.putLong("phone", json.optLong("phone"));
            editor.putBoolean("phoneVerified", json.optBoolean("phoneVerified"));
            editor.putString("firstName", TextHelper.getJsonString(json, "firstName"));
            editor.putString("lastName", TextHelper.getJsonString(json, "lastName"));
            editor.putString("referCode", json.getString("referCode"));
            editor.putString("dateJoined", json.optString("dateJoined"));
            editor.putString("birthday", json.optString("birthday"));
            editor.putInt("gender", json.optInt("gender"));
            editor.putInt("friends", json.optInt("friends"));
            editor.putFloat("availableCredit", (float) json.optDouble("availableCredit", 0));
            editor.putString("intercomHash", json.optString("intercomHash"));
            // The default of true matches isAllowDonation's default, so an absent flag reads the
            // same whether or not an account was saved.
            editor.putBoolean("allowDonation", json.optBoolean("allowDonation", true));
            editor.putBoolean("allowUber", json.optBoolean("allowUber", false));
            editor.putBoolean("selrenorStaff", json.optBoolean("selrenorStaff", false));
            editor.putString("handle", json.optString("handle"));
            editor.putInt("referrerCredit", json.optInt("referrerCredit"));
            editor.putInt("referredCredit", json.optInt("referredCredit"));
            editor.putBoolean("showNewbieOffer", json.optBoolean("showNewbieOffer"));

            editor.putBoolean("requireAgreeTOS", json.optBoolean("requireAgreeTOS"));

            // apply() updates the in-memory values immediately, so the getters used below already
            // read the new account while the disk write happens in the background.
            editor.apply();

            // Intercom identifies the user by the referral code rather than the email.
            Intercom.client().registerIdentifiedUser(
                    Registration.create().withUserId(getReferCode())
            );
            Intercom.client().setUserHash(getIntercomHash());

            UserAttributes userAttributes = new UserAttributes.Builder()
                    .withName(getDisplayName())
                    .withEmail(getEmail())
                    .withPhone(getPhoneFormatted())
                    .build();
            Intercom.client().updateUser(userAttributes);

            App.getInstance().updateAppboyUser();

            Traits shareTags = new Traits().putPhone(getPhoneFormatted());
            AnalyticsTracker.getInstance().identify(true, shareTags);

            // Subscribers hear of the new session only after every step above; a JSONException
            // from the puts skips all of them.
            MainThreadBus.INSTANCE.post(new SessionHolder(this));

            return true;
        } catch (JSONException e) {
            ErrorLogger.logException(e);
            return false;
        }
    }



    public boolean isAllowDonation() {
        return prefs.getBoolean("allowDonation", true);
    }

    public boolean isAllowUber() {
        return prefs.getBoolean("allowUber", false);
    }

    public boolean deleteCard(String fingerprint, String paymentMethod) {
        return !isGuest() && CreditCardManager.getInstance().deletePaymentMethod(fingerprint, paymentMethod);
    }

    public void removeGooglePayCard() {
        if (!isGuest()) {
            Context context = App.getInstance();
            String fingerprint = context.getString(R.string.google_pay_fingerprint);
            String paymentMethod = context.getString(R.string.google_payment_method);
            CreditCardManager.getInstance().deletePaymentMethodAndSync(fingerprint, paymentMethod, true);
        }
    }

    /**
     * Otto calls this producer when a SessionHolder subscriber registers, so late subscribers get
     * the current state without waiting for a post.
     */
    @Produce
    public SessionHolder getChangeAccountEvent() {
        return new SessionHolder(this);
    }

    public double getAvailableCredit() {
        return prefs.getFloat("availableCredit", 0);
    }

    /**
     * Gets cookie for user
     *
     * @return user's cookie
     */
    public String getCookie() {
        return prefs.getString("Cookie", "");
    }

    public double getDailyLimit() {
        return prefs.getFloat("dailyLimit", 0.0f);
    }

    /**
     * Obtains user's email address associated with the account
     *
     * @return user's email address
     */
    public String getEmail() {
        return prefs.getString("email", "");
    }

    public String getFirstName() {
        return prefs.getString("firstName", "");
    }

    public String getHandle() {
        return prefs.getString("handle", "");
    }

    public String getLastName() {
        return prefs.getString("lastName", "");
    }

    /**
     * Returns null for guests, so callers must null-check.
     */
    public ArrayList<Long> getStashedMerchants(boolean allowRefresh) {
        if (isGuest()) {
            return null;
        }

        return StashManager.getInstance().getItems(allowRefresh);
    }

    public String getDisplayName() {
        String name = (getFirstName() + " " + getLastName()).trim();
        if (name.isEmpty() && !isGuest()) {
            String[] emailParts = getEmail().split("@", 2);
            name = emailParts[0];
        }
        return name;
    }

    /**
     * Returns user's verified phone number
     *
     * @return user's verified phone number
     */
    public long getPhone() {
        return prefs.getLong("phone", 0);
    }

    public String getPhoneFormatted() {
        long phoneNumber = getPhone();
        if (phoneNumber == 0) {
            return "";
        }

        String phoneNumberStr = Long.toString(phoneNumber);
        // Example: 61412345678 becomes "61412345678"; substring(2) drops "61" to give "412345678",
        // and the prefix yields "0412345678". Other numbers are returned as plain digits.
        if (phoneNumberStr.startsWith("614")) {
            // convert 614xxxxxxxx to 04xxxxxxxx
            phoneNumberStr = "0" + phoneNumberStr.substring(2);
        }
        return phoneNumberStr;
    }

    public String getQrCodeLink() {
        return prefs.getString("qr_code_link", "");
    }

    /**
     * Returns user's referral code.
     *
     * @return user's referral code
     */
    public String getReferCode() {
        return prefs.getString("referCode", "");
    }

    /**
     * Returns an ImageSize associated with the referral credit returned by the server
     *
     * @return referrer credit and referred credit
     */
    public ImageSize getReferralCredit() {
        // The defaults of 5 apply only when the keys are absent; saveAccount writes optInt, which
        // gives 0 for a missing field, so after any save a missing value reads as 0.
        return new ImageSize(
                prefs.getInt("referrerCredit", 5),
                prefs.getInt("referredCredit", 5)
        );
    }

    /**
     * With a blank last name this falls back to getDisplayName; otherwise it is the first name
     * plus the initial of the trimmed last name, so "Sam" and " Lee" give "Sam L.".
     */
    public String getShortName() {
        if (getLastName().trim().isEmpty() || getLastName().trim().length() <= 0) {
            return getDisplayName();
        }
        return getFirstName() + " " + getLastName().trim().substring(0, 1) + ".";
    }

    public String getCampaign() {
        return prefs.getString("~campaign", "");
    }
}
