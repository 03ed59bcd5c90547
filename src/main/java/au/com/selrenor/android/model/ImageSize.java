package au.com.selrenor.android.model;

import java.io.Serializable;

import au.com.selrenor.android.data.AccountManager;
import au.com.selrenor.android.data.AppSettings;
import au.com.selrenor.android.util.KeyboardUtils;

/**
 * to get image size per login state.
 */
public class ImageSize implements Serializable {
    public int imageId; // banner image size
    public int logoId; // logo image size

    /**
     * Argument order is logo first, then image: left becomes logoId and right becomes imageId.
     */
    public ImageSize(int left, int right) {
        logoId = left;
        imageId = right;
    }

    /**
     * Guests read from AppSettings; signed-in users read from AccountManager.
     */
    public static ImageSize current() {
        return AccountManager.getInstance().isGuest() ? AppSettings.getInstance().getReferralCredits() : AccountManager.getInstance().getReferralCredit();
    }

    /**
     * The URL is the dollar-sign string from KeyboardUtils followed by the id.
     */
    public String getLogoUrl() {
        return KeyboardUtils.Companion.getDollarSign() + logoId;
    }

    public String getImageUrl() {
        return KeyboardUtils.Companion.getDollarSign() + imageId;
    }
}
