/*
 * Stores app-wide flags, counters and choices in a private SharedPreferences file named Settings,
 * reached through one lazily created instance. Setters write through a single cached editor and
 * call apply(), so reads through prefs see the new value at once while the disk write finishes
 * later. Some setters do more: changing the default card logs an analytics event, toggling
 * transfer pushes posts a ToggleHolder on the main-thread bus, and marking Google Pay invalid
 * removes its card. Helpers such as shouldShowRating and checkPayWithLvn combine several stored
 * values and may write while they read.
 */
package au.com.selrenor.android.data;

import android.content.Context;
import android.content.SharedPreferences;

import au.com.selrenor.android.App;
import au.com.selrenor.android.R;
import au.com.selrenor.android.model.ImageSize;
import au.com.selrenor.android.net.model.ToggleHolder;
import au.com.selrenor.android.util.AnalyticsTracker;
import au.com.selrenor.android.util.MainThreadBus;

public final class AppSettings {
	
	public static boolean ratingPromptShown = false;

	private static AppSettings instance;
	/**
	 * Resolved when the singleton is built, so App must already hold its context before the first
	 * getInstance call.
	 */
	private SharedPreferences prefs = App.getInstance().getAppContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
	private SharedPreferences.Editor editor;

	private AppSettings() {
	}

	public static synchronized AppSettings getInstance() {
		if (instance == null) {
			instance = new AppSettings();
		}
		return instance;
	}

	/**
	 * One editor is reused for every write. Each apply() commits everything buffered on it so far.
	 */
	private SharedPreferences.Editor getEditor() {
		if (editor == null) {
			editor = prefs.edit();
		}
		return editor;
	}

	/**
	 * Read-then-write increment; an unset counter reads as 0, so the first call stores 1.
	 */
	public void incrementExperimentPaymentTimes() {
		getEditor().putInt("ExperimentPaymentTimes", getExperimentPaymentTimes() + 1).apply();
	}
	
	public void incrementLvnPaymentTimes() {
		getEditor().putInt("lvnPaymentTimes", getLvnPaymentTimes() + 1).apply();
	}

	public void incrementPaymentTimes() {
		getEditor().putInt("paymentTimes", getPaymentTimes() + 1).apply();
	}
	
	/**
	 * Writes only while the flag is still false; nothing in this class clears it again.
	 */
	public void hideFoodollarsPurchaseSupport() {
		if (!isHideFoodollarsPurchaseSupport()) {
			getEditor().putBoolean("ifHideFoodollarsPurchaseSupport", true)
					.apply();
		}
	}

	/**
	 * Does nothing while HasFeedback is true, so a user who already gave feedback is not flagged
	 * again.
	 */
	public void markFeedbackNeeded() {
		if (!getInstance().hasFeedback()) {
			getEditor().putBoolean("NeedFeedback", true).apply();
		}
	}
	
	public void setAdvertisingId(String advertisingId) {
		getEditor().putString("advertisingID", advertisingId).apply();
	}
	
	/**
	 * The event is logged after the id is stored, and is passed null for its extra data.
	 */
	public void setDefaultCard(String id) {
		getEditor().putString("defaultCard", id).apply();
		AnalyticsTracker.getInstance(App.getInstance().getAppContext()).logCustomEvent(App.getInstance().getAppContext().getString(R.string.seg_event_payment_method_changed), null);
	}

	public void setGooglePayValid(boolean valid) {
		// The card is removed only on a change from valid to invalid; the check runs before the
		// write so it still sees the old value.
		if (isGooglePayValid() && !valid) {
			AccountManager.getInstance().removeGooglePayCard();
		}
		getEditor().putBoolean("GooglePayValid", valid).apply();

	}

	/**
	 * Clears NeedFeedback whatever value is passed, so even false ends a pending request.
	 */
	public void setHasFeedback(boolean hasFeedback) {
		getEditor().putBoolean("HasFeedback", hasFeedback).apply();
		getEditor().putBoolean("NeedFeedback", false).apply();
	}

	public void setHasNearbyVenue(boolean hasNearbyVenue) {
		getEditor().putBoolean("hasNearbyVenue", hasNearbyVenue).apply();
	}

	public void setNotificationsEnabled(boolean value) {
		getEditor().putBoolean("NotificationsEnabled", value).apply();
	}

	/**
	 * The bus post comes after the write, so subscribers that call isNewTransferPush see the new
	 * value.
	 */
	public void setNewTransferPush(boolean value) {
		getEditor().putBoolean("new_transfer_push",value).apply();
		MainThreadBus.INSTANCE.post(new ToggleHolder(value));
	}

	public void setPayWithLvn(boolean value) {
		getEditor().putBoolean("PayWithLVN", value).apply();
	}

	public void setRefreshingCredit(boolean value) {
		getEditor().putBoolean("IsRefreshCredit", value).apply();
	}

	/**
	 * Saves a state if user has rated the app.
	 */
	public void setReviewedApp(boolean value) {
		getEditor().putBoolean("reviewedApp", value).apply();
	}

	public void setShowNewCoachMarkers(boolean value) {
		getEditor().putBoolean("showNewCoachMarkersToUser", value).apply();
	}

	public void setShowReviewedApp(boolean value) {
		getEditor().putBoolean("showReviewedApp", value).apply();
	}

	public void setDonatePercentage(int donatePercentage) {
		getEditor().putInt("donatePercentage_Saved", donatePercentage).apply();
	}

	public void setDonateRecipient(long donateRecipient) {
		getEditor().putLong("donateRecipient_Saved", donateRecipient).apply();
	}

	public void setSignalStrength(int value) {
		getEditor().putInt("signalStrength", value).apply();
	}

	public void setSkipNotificationCheck(boolean value) {
		getEditor().putBoolean("SkipNotificationCheck", value).apply();
	}

	public void setReferralCredits(ImageSize referralCredits) {
		// getReferralCredits reads them back in the order ImageSize(referrer, referred), each
		// defaulting to 5.
		getEditor().putInt("referrerCreditGuest", referralCredits.referrerCredit).putInt("referredCreditGuest", referralCredits.referredCredit).apply();
	}

	/**
	 * Marks the home data for a refresh, e.g. after the signed-in account changed.
	 */
	public void setRefreshNeeded(boolean value) {
		getEditor().putBoolean("RefreshNeeded", value).apply();
	}

	public void setZoneSelected(long zoneId) {
		getEditor().putLong("zoneSelected", zoneId).apply();
	}

	/**
	 * The alias itself is the key, so it must not match any of the fixed keys in this file. The
	 * first call for an alias returns false and later calls return true, because the old value is
	 * read before the alias is marked.
	 */
	public boolean checkAndMarkSeen(String placeAlias) {
		boolean seen = prefs.getBoolean(placeAlias, false);

		getEditor().putBoolean(placeAlias, true).apply();
		return seen;
	}

	/**
	 * One-shot read: returns the stored value and clears it, so a second call returns false until
	 * setShowReviewedApp(true) runs again.
	 */
	public boolean consumeShowReviewedApp() {
		boolean showApp = prefs.getBoolean("showReviewedApp", false);
		setShowReviewedApp(false);
		return showApp;
	}

	/**
	 * Switches pay-with-LVN off when available credit is 0 or less. The result is therefore true
	 * only when the flag was set and credit is positive.
	 */
	public boolean checkPayWithLvn() {
		if (prefs.getBoolean("PayWithLVN", false) && AccountManager.getInstance().getAvailableCredit() <= 0) {
			setPayWithLvn(false);
		}

		return prefs.getBoolean("PayWithLVN", false);
	}

	/**
	 * Checks if the app rating prompt should show: always on the first LVN payment or when the
	 * rating beats a last rating below 4, otherwise on every eighth payment.
	 */
	public boolean shouldShowRating(int rating) {
		if (prefs.getBoolean("reviewedApp", false)) {
			return false;
		}

		// && binds tighter than ||, so this means: first LVN payment, or a last rating under 4
		// with a current rating above 3. Example: with no saved rating (0), a rating of 5 returns
		// true and saves 5. Later calls then reach the modulo test unless the LVN count is 1. That
		// test is true at 8 and 16 payments, and also at 0.
		if (getLvnPaymentTimes() == 1 || getLastRating() < 4 && rating > 3) {
			//If user has paid with LVN for the first time or rated better than before.

			saveLastRating(rating);
			return true;
		} else {

			//Only every eighth payment shows the prompt.
			return getPaymentTimes() % 8 == 0;
		}
	}

	private void saveLastRating(int rating) {
		getEditor().putInt("lastRating", rating).apply();
	}

	public String getDefaultCard() {
		return prefs.getString("defaultCard", "");
	}

	public int getDonatePercentage() {
		// Prefers donatePercentage_Saved, then donatePercentage, then 50, and raises anything
		// below 50 to 50. A stored 30 reads as 50; 75 stays 75.
		int donatePercentage = prefs.getInt("donatePercentage_Saved", prefs.getInt("donatePercentage", 50));
		return donatePercentage >= 50 ? donatePercentage : 50;
	}

	public long getDonateRecipient() {
		// Uses the same fallback order as the percentage, ending at 0 when neither key is set.
		return prefs.getLong("donateRecipient_Saved", prefs.getLong("donateRecipient", 0));
	}

	public int getExperimentPaymentTimes() {
		return prefs.getInt("ExperimentPaymentTimes", 0);
	}
	
	public String getAdvertisingId() {
		return prefs.getString("advertisingID", "");
	}

	/**
	 * Each credit reads as 5 until it is saved.
	 */
	public ImageSize getReferralCredits() {
		return new ImageSize(prefs.getInt("referrerCreditGuest", 5),
				prefs.getInt("referredCreditGuest", 5));
	}

	public int getSignalStrength() {
		return prefs.getInt("signalStrength", 0);
	}

	public long getZoneSelected() {
		return prefs.getLong("zoneSelected", 0);
	}

	private boolean hasFeedback() {
		return prefs.getBoolean("HasFeedback", false);
	}

	/**
	 * Unlike most flags here it defaults to true, as isShowNewCoachMarkers also does.
	 */
	public boolean hasNearbyVenue() {
		return prefs.getBoolean("hasNearbyVenue", true);
	}

	/**
	 * Whether the user still needs to leave feedback.
	 */
	public boolean needFeedback() {
		return prefs.getBoolean("NeedFeedback", false);
	}

	public boolean isGooglePayValid() {
		return prefs.getBoolean("GooglePayValid", false);
	}
	
	public boolean isHideFoodollarsPurchaseSupport() {
		return prefs.getBoolean("ifHideFoodollarsPurchaseSupport", false);
	}

	public boolean isNewTransferPush() {
		return prefs.getBoolean("new_transfer_push",false);
	}

	public boolean isNotificationsEnabled() {
		return prefs.getBoolean("NotificationsEnabled", false);
	}

	public boolean isRefreshingCredit() {
		return prefs.getBoolean("IsRefreshCredit", false);
	}

	public boolean isShowNewCoachMarkers() {
		return prefs.getBoolean("showNewCoachMarkersToUser", true);
	}

	public boolean isSkipNotificationCheck() {
		return prefs.getBoolean("SkipNotificationCheck", false);
	}

	/**
	 * These counters are written only by their increment methods and read only here and in
	 * shouldShowRating.
	 */
	private int getLvnPaymentTimes() {
		return prefs.getInt("lvnPaymentTimes", 0);
	}

	private int getPaymentTimes() {
		return prefs.getInt("paymentTimes", 0);
	}

	private int getLastRating() {
		return prefs.getInt("lastRating", 0);
	}
}
