package au.com.selrenor.android.model;

import java.io.Serializable;

import au.com.selrenor.android.data.AccountManager;
import au.com.selrenor.android.data.AppSettings;
import au.com.selrenor.android.util.KeyboardUtils;

/**
 * Referral credits (referrer, referred) per login state.
 */
public class ImageSize implements Serializable {
    public int referredCredit;
    public int referrerCredit;

    /**
     * Argument order is referrer first, then referred.
     */
    public ImageSize(int referrerCredit, int referredCredit) {
        this.referrerCredit = referrerCredit;
        this.referredCredit = referredCredit;
    }

    /**
     * Guests read from AppSettings; signed-in users read from AccountManager.
     */
    public static ImageSize current() {
        return AccountManager.getInstance().isGuest() ? AppSettings.getInstance().getReferralCredits() : AccountManager.getInstance().getReferralCredit();
    }

    /**
     * The text is the dollar-sign string from KeyboardUtils followed by the credit.
     */
    public String getReferrerCreditText() {
        return KeyboardUtils.Companion.getDollarSign() + referrerCredit;
    }

    public String getReferredCreditText() {
        return KeyboardUtils.Companion.getDollarSign() + referredCredit;
    }
}
