/*
 * Stores two separate things in the private "PaymentBill" preferences. The first is the bill the
 * user is waiting on: merchant, branch, card and QR strings, written by saveBill and copied into
 * an Intent by putBillExtras. The second is the pushed payment result: result, reason, nonce, user
 * and used coupon, written by saveResult and read back by getBillByNonce only for a matching
 * nonce. setWaitingBill(false) blanks the bill half and resetBill the result half, while clear
 * wipes both. Every write goes through one lazily created editor and is applied immediately.
 */
package au.com.selrenor.android.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import au.com.selrenor.android.App;
import au.com.selrenor.android.model.Transaction;
import au.com.selrenor.android.net.model.ItemDetail;
import au.com.selrenor.android.util.ErrorLogger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PaymentBillStore contains database used for the pending bill and payment result.
 */
public class PaymentBillStore {
	private static PaymentBillStore instance;

	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	private PaymentBillStore() {
		prefs = App.getInstance().getAppContext().getSharedPreferences("PaymentBill", Context.MODE_PRIVATE);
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
	 * Returns a PaymentBillStore instance
	 *
	 * @return PaymentBillStore instance
	 */
	public synchronized static PaymentBillStore getInstance() {
		if (instance == null) {
			instance = new PaymentBillStore();
		}
		return instance;
	}

	/**
	 * Removes the saved bill and the push result.
	 */
	public void clear() {
		getEditor().clear().apply();
	}

	public void resetBill(){
		// Blanks only the result fields; the waiting bill and its flag are untouched. Afterwards
		// getBillByNonce returns null for any nonce, because the stored nonce is "" and empty
		// nonces are rejected.
		getEditor().putInt("result", 0).putInt("reason", 0)
				.putString("push_nonce","").putString("user","").putString("usedCoupon","").apply();
	}

	public String getMerchantString() {
		return prefs.getString("merchantString", "");
	}

	public ItemDetail getBillByNonce(String nonce) {
		// A null or empty nonce never matches, so a blanked stored nonce cannot be picked up by
		// mistake.
		if (!TextUtils.isEmpty(nonce)&& nonce.equals(prefs.getString("push_nonce", ""))) {
			ItemDetail billInformation = new ItemDetail();
			billInformation.result = prefs.getInt("result", 0);
			billInformation.reason = prefs.getInt("reason", 0);
			billInformation.nonce = prefs.getString("push_nonce", "");
			billInformation.user = prefs.getString("user", "");
			String usedCouponJson = prefs.getString("usedCoupon", "");
			// result 9 carries the used coupon
			if (billInformation.result == 9) {
				try {
					if (usedCouponJson != null) {
						// An empty stored coupon string makes the JSONObject constructor throw;
						// the exception is logged and the bill is returned without a coupon.
						billInformation.usedCoupon = Transaction.fromJson(new JSONObject(usedCouponJson));
					}
				} catch (JSONException e) {
                    ErrorLogger.logException(e);
				}
			}
			return billInformation;
		}
		return null;
	}

	public boolean isWaitingBill() {
		return prefs.getBoolean("waitingBill", false);
	}

	public void saveBill(long ID, String merchantName, long branch_ID,
			String branchName, String nonce, String tab, String qrcode,
			String cardBrand, String cardEnding, String cardLabel,
			String merchantString,String paymentMethod) {
		// Always writes waitingBill as false, so the waiting flag has to be set after saveBill.
		// Calling setWaitingBill(true) first would be undone.
		getEditor().putBoolean("waitingBill", false)
				.putLong("ID", ID)
				.putString("merchantName", merchantName)
				.putLong("branch_ID", branch_ID)
				.putString("branchName", branchName)
				.putString("nonce", nonce)
				.putString("tab", tab)
				.putString("qrcode", qrcode)
				.putString("cardBrand", cardBrand)
				.putString("cardEnding", cardEnding)
				.putString("cardLabel", cardLabel)
				.putString("merchantString", merchantString)
				.putString("paymentMethod", paymentMethod)
				.apply();
	}

	public void setWaitingBill(boolean waiting) {
		getEditor().putBoolean("waitingBill", waiting).apply();
		// reset if is false
		if (!waiting) {
			// Overwrites every bill field with 0 or "", so putBillExtras afterwards yields blank
			// extras.
			saveBill(0, "", 0, "", "", "", "", "", "", "", "","");
		}

	}

	/**
	 * Missing "result" or "reason" become 0. A non-numeric value makes parseInt throw before
	 * anything is written. A missing nonce, user or coupon is put as null, which SharedPreferences
	 * treats as removing the key, so later reads see "".
	 */
	public void saveResult(Map<String, String> result) {
		int resultCode = result.get("result") != null ? Integer.parseInt(result
				.get("result")) : 0;
		int reasonCode = result.get("reason") != null ? Integer.parseInt(result
				.get("reason")) : 0;
		getEditor().putInt("result", resultCode)
				.putInt("reason", reasonCode)
				.putString("push_nonce", result.get("nonce"))
				.putString("user", result.get("user"))
				.putString("usedCoupon", result.get("usedCoupon")).apply();
	}

	public void putBillExtras(Intent billIntent) {
		// Extra names reuse the preference keys written by saveBill. The 0 and "" defaults mean a
		// cleared store still fills every extra.
		billIntent.putExtra("ID", prefs.getLong("ID", 0));
		billIntent.putExtra("merchantName",
				prefs.getString("merchantName", ""));
		billIntent.putExtra("branch_ID", prefs.getLong("branch_ID", 0));
		billIntent.putExtra("branchName", prefs.getString("branchName", ""));
		billIntent.putExtra("nonce", prefs.getString("nonce", ""));
		billIntent.putExtra("tab", prefs.getString("tab", ""));
		billIntent.putExtra("qrcode", prefs.getString("qrcode", ""));
		billIntent.putExtra("cardBrand", prefs.getString("cardBrand", ""));
		billIntent.putExtra("cardEnding", prefs.getString("cardEnding", ""));
		billIntent.putExtra("cardLabel", prefs.getString("cardLabel", ""));
		billIntent.putExtra("merchantString",
				prefs.getString("merchantString", ""));
		billIntent.putExtra("paymentMethod",
				prefs.getString("paymentMethod", ""));
	}

}
