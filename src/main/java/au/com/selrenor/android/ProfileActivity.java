/*
 * Handles profile and wallet menu actions bound to views. Most handlers open their screen directly
 * for a signed-in user and, for a guest, start StartLoginActivity with a handler-specific request
 * code. When that result comes back as RESULT_OK, onActivityResult calls the same handler again,
 * so a guest who signs in continues to the screen first asked for. Some codes instead set
 * pendingLocationCheck, pendingNotificationPrompt or static flags on WalletState and
 * FavoriteFragment for other screens. Logout ends the Google, Facebook and AccountManager sessions
 * together.
 */
package au.com.selrenor.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import au.com.selrenor.android.data.AccountManager;
import au.com.selrenor.android.data.AppSettings;
import au.com.selrenor.android.data.CreditCardManager;
import au.com.selrenor.android.data.DeepLinkStore;
import au.com.selrenor.android.payment.AddCardActivity;
import au.com.selrenor.android.payment.PaymentMethodsActivity;
import au.com.selrenor.android.ppi.suggest.SuggestRestaurantActivity;
import au.com.selrenor.android.profile.FavoriteActivity;
import au.com.selrenor.android.profile.FeedbackActivity;
import au.com.selrenor.android.profile.ReferFriendActivity;
import au.com.selrenor.android.profile.TransactionHistoryActivity;
import au.com.selrenor.android.profile.UpdateProfileActivity;
import au.com.selrenor.android.profile.UserPreferenceActivity;
import au.com.selrenor.android.promo.PromoCodeActivity;
import au.com.selrenor.android.media.FavoriteFragment;
import au.com.selrenor.android.dialog.ConfirmDialog;
import au.com.selrenor.android.dialog.TwoChoiceDialog;
import au.com.selrenor.android.dialog.PaymentOptionsDialog;
import au.com.selrenor.android.util.AnalyticsTracker;
import au.com.selrenor.android.util.DeviceInfo;
import au.com.selrenor.android.util.NetworkUtils;
import au.com.selrenor.android.promo2.LegalLinksConfig;
import au.com.selrenor.android.voucher.VoucherMineActivity;
import au.com.selrenor.android.wallet.CreateHandleActivity;
import au.com.selrenor.android.wallet.WalletState;
import au.com.selrenor.android.wallet.lvn.BuyLVNActivity;
import au.com.selrenor.android.wallet.lvn.SendLVNActivity;

import io.intercom.android.sdk.Intercom;

@SuppressLint("Registered")
public class ProfileActivity extends BaseActivity {

    /**
     * Set when request 20411 comes back to onActivityResult with RESULT_OK; MerchantListActivity
     * posts the location on the next resume.
     */
    protected boolean pendingLocationCheck = false;
    /**
     * Set when CreateHandleActivity, started with 21664, returns RESULT_OK; MerchantListActivity
     * shows the pending notification prompt on the next resume.
     */
    protected boolean pendingNotificationPrompt = false;
    protected Fragment currentFragment;

    protected Location lastLocation = null;

    private void logOutFacebook() {
        com.facebook.login.LoginManager.getInstance().logOut();
    }

    private void signOutGoogle() {
        googleSignInClient.signOut();
    }

    /**
     * Google and Facebook sessions are ended before AccountManager clears the account, and the
     * logged-out toast is shown on every call.
     */
    private void logout() {
        signOutGoogle();
        logOutFacebook();
        AccountManager.getInstance().logout();
        // The client may be null, and then auto sign-in is left as it is.
        if (credentialsClient != null) {
            credentialsClient.disableAutoSignIn();
        }
        Toast.makeText(this, R.string.login_logged_out, Toast.LENGTH_LONG).show();
    }

    /**
     * Card and Alipay both use request code 21660, so either one ends with WalletState.cardAdded
     * set on RESULT_OK.
     */
    private void choosePaymentMethod() {
        showPaymentOptions(new PaymentOptionsDialog.OptionsListener() {
            @Override
            public void onCreditCardSelected() {
                startActivityForResult(new Intent(ProfileActivity.this, AddCardActivity.class), 21660);
            }

            @Override
            public void onAlipaySelected() {
                startActivityForResult(new Intent(ProfileActivity.this, AddAlipayActivity.class), 21660);
            }
        }, null);
    }

    /**
     * For a guest it starts StartLoginActivity under requestCode, and onActivityResult then calls
     * the matching handler again; offline guests only get the internet message. A signed-in user
     * gets className started without a result. Example: onFavorite passes 21654, the guest signs
     * in and returns RESULT_OK, onActivityResult calls onFavorite, and the now signed-in user
     * opens FavoriteActivity.
     */
    public void startActivityAfterLogin(int requestCode, Class<?> className) {
        if (AccountManager.getInstance().isGuest()) {
            if (!NetworkUtils.isNetworkConnected()) {
                showMessage(R.string.error_require_internet_connection);
                return;
            }
            startActivityForResult(new Intent(this, StartLoginActivity.class), requestCode);
        } else {
            startActivity(new Intent(this, className));
        }
    }

    /**
     * Guests get nothing here, not even a login prompt. Signed-in users opening it offline get the
     * internet message. Result code 21659 marks WalletState.cardAdded on RESULT_OK.
     */
    public void openPaymentMethods() {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        if (!NetworkUtils.isNetworkConnected()) {
            showMessage(R.string.error_require_internet_connection);
            return;
        }
        Intent intent = new Intent(this, PaymentMethodsActivity.class);
        intent.putExtra("isCardEditable", true);
        startActivityForResult(intent, 21659);
    }

    /**
     * A guest goes through startActivityAfterLogin with 20415, whose result calls this method
     * again; the network check here repeats the one inside that method. A signed-in user gets
     * PromoCodeActivity with the referral code from DeepLinkStore as the code extra.
     */
    public void openPromoCode() {
        AccountManager accountManager = AccountManager.getInstance();
        if (accountManager.isGuest()) {
            if (!NetworkUtils.isNetworkConnected()) {
                showMessage(R.string.error_require_internet_connection);
                return;
            }
            startActivityAfterLogin(20415, StartLoginActivity.class);
        } else {
            Intent intent = new Intent(this, PromoCodeActivity.class);
            intent.putExtra("code", DeepLinkStore.Companion.getInstance().getRefer());
            startActivity(intent);
        }
    }

    @Override
    protected int getScreenNameRes() {
        return 0;
    }

    /**
     * Empty in this class, although a RESULT_OK for 21662 calls it.
     */
    public void onInbox(View view) {
    }

    /**
     * checkAndMarkSeen runs first on every call, even when the user already has a handle. The
     * dialog appears only when the handle is empty and either force is false or checkAndMarkSeen
     * returned false. With force true and a true result nothing is shown. Choosing create calls
     * onSetUserName, which starts CreateHandleActivity under 21664.
     */
    public void checkCreateHandle(boolean force) {
        boolean seen = AppSettings.getInstance().checkAndMarkSeen("createHandleName");
        AccountManager accountManager = AccountManager.getInstance();
        if (TextUtils.isEmpty(accountManager.getHandle())) {
            if (!force || !seen) {
                TwoChoiceDialog dialog = TwoChoiceDialog.newInstance(getString(R.string.lvn_send_dialog_title),
                        getString(R.string.lvn_send_dialog_content), R.string.create, R.string.cancel);
                dialog.setListener(new TwoChoiceDialog.Listener() {
                    @Override
                    public void onPositive() {
                        onSetUserName(null);
                    }

                    @Override
                    public void onNegative() {

                    }
                });
                dialog.show(getSupportFragmentManager(), "CreateUsernameDialog");
            }
        }
    }

    public void comingDialog(View view) {
        showMessage(R.string.lvn_wallet_feature_content);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is acted on, so a cancelled login leaves the user where they were. Code 0
        // from onLogin has no branch below.
        if (resultCode != RESULT_OK) {
            //do nothing
        } else if (requestCode == 20402) {
            onOpenUseHistory(null);
        } else if (requestCode == 20406) {
            onOpenPayment(null);
        } else if (requestCode == 20415) {
            openPromoCode();
        } else if (requestCode == 20407) {
            openReferFriend(null);
        } else if(requestCode == 20411) {
            pendingLocationCheck = true;
        } else if (requestCode == 21655) {
            onChangeDetail(null);
        } else if (requestCode == 21652) {
            onAddPromo(null);
        } else if (requestCode == 21654) {
            onFavorite(null);
        } else if (requestCode == 21656) {
            onWalletAddPayment(null);
        } else if (requestCode == 21659 || requestCode == 21660) {
            WalletState.cardAdded = true;
        } else if (requestCode == 21662) {
            onInbox(null);
        } else if (requestCode == 20403) {
            // A RESULT_OK on 20403 asks through static WalletState flags for a wallet refresh and
            // for the wallet to be selected.
            WalletState.walletRefreshNeeded = true;
            WalletState.shouldSelectWallet = true;
        } else if (requestCode == 21663) {
            FavoriteFragment.refreshRequested = true;
        } else if (requestCode == 21664) {
            pendingNotificationPrompt = true;
        } else if (requestCode == 21666) {
            openSendLVN(null);
        } else if (requestCode == 21667) {
            openBuyLVN(null);
        } else if (requestCode == 21671) {
            openVoucher(null);
        } else if (requestCode == 21672) {
            onOpenPushSettings(null);
        }
    }

    /**
     * Offline guests see the message, and online guests sign in under 21652, which calls this
     * method again on success. A signed-in user opens PromoCodeActivity without the code extra
     * that openPromoCode passes, and a promo click is logged with the profile screen as its
     * source.
     */
    public void onAddPromo(View view) {
        if (AccountManager.getInstance().isGuest()) {
            if (!NetworkUtils.isNetworkConnected()) {
                showMessage(R.string.error_require_internet_connection);
                return;
            }
            startActivityForResult(new Intent(this, StartLoginActivity.class), 21652);
        } else {
            startActivity(new Intent(this, PromoCodeActivity.class));
            com.segment.analytics.Properties properties = new com.segment.analytics.Properties();
            properties.put(getString(R.string.screen_in_app), getString(R.string.seg_screen_profile));
            AnalyticsTracker.getInstance(this).logResourceEvent(R.string.seg_event_wallet_promo_click, properties);
        }
    }

    public void onChangeDetail(View view) {
        startActivityAfterLogin(21655, UpdateProfileActivity.class);
    }

    public void onFavorite(View view) {
        startActivityAfterLogin(21654, FavoriteActivity.class);
    }

    public void onLiveChat(View view) {
        Intercom.client().displayMessenger();
    }

    /**
     * Passes 0, which onActivityResult has no branch for, so nothing else opens after login. A
     * user who is already signed in gets StartLoginActivity started plainly.
     */
    public void onLogin(View view) {
        startActivityAfterLogin(0, StartLoginActivity.class);
    }

    public void onLogout(View view) {
        // Only local accounts are asked to confirm; any other account is logged out at once.
        if (AccountManager.getInstance().isLocalAccount()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.profile_logout_confirm);
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setPositiveButton(R.string.profile_logout_confirm_logout, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                });
                ConfirmDialog confirmDialog = new ConfirmDialog();
                confirmDialog.setDialog(builder.create());
                confirmDialog.show(getSupportFragmentManager(), "ConfirmLogout");
        } else {
            logout();
        }
    }

    public void onOpenAboutSelrenor(View view) {
        Intercom.client().displayHelpCenter();
    }

    public void onOpenFeedback(View view) {
        startActivity(new Intent(this, FeedbackActivity.class));
    }

    /**
     * Unlike openPaymentMethods, guests are sent to login and no isCardEditable extra is set.
     */
    public void onOpenPayment(View view) {
        startActivityAfterLogin(20406, PaymentMethodsActivity.class);
    }

    public void onOpenPrivacyPolicy(View view) {
        openWebPage(R.string.selrenor, LegalLinksConfig.Companion.getPrivacyPolicyUrl(), R.string.screen_privacy_policy);
    }

    public void onOpenPushSettings(View view) {
        startActivityAfterLogin(21672, UserPreferenceActivity.class);
    }

    public void onOpenTermsOfServices(View view) {
        openWebPage(R.string.selrenor, LegalLinksConfig.Companion.getTermsUrl(), R.string.screen_terms_of_services);
    }

    public void onOpenUseHistory(View view) {
        startActivityAfterLogin(20402, TransactionHistoryActivity.class);
    }

    /**
     * Guests are ignored. A RESULT_OK on 21664 sets pendingNotificationPrompt.
     */
    public void onSetUserName(View view) {
        if (!AccountManager.getInstance().isGuest()) {
            startActivityForResult(new Intent(this, CreateHandleActivity.class), 21664);
        }
    }

    /**
     * Guests are sent to login under 21656 without the network check that other handlers make.
     * Signed-in users get the card-or-Alipay choice only when the Alipay app is installed and no
     * Alipay method is stored yet; otherwise AddCardActivity opens directly under 21660.
     */
    public void onWalletAddPayment(View view) {
        if (AccountManager.getInstance().isGuest()) {
            startActivityForResult(new Intent(this, StartLoginActivity.class), 21656);
        } else {
            if (DeviceInfo.isPackageInstalled(getString(R.string.merchant_alipay_packagename))
                    && !CreditCardManager.getInstance().hasAlipay()) {
                choosePaymentMethod();
            } else {
                startActivityForResult(new Intent(this, AddCardActivity.class), 21660);
            }
        }
    }

    public void openBuyLVN(View view) {
        if (AccountManager.getInstance().isGuest()) {
            startActivityForResult(new Intent(this, StartLoginActivity.class), 21667);
        } else {
            startActivity(new Intent(this, BuyLVNActivity.class));
        }

        // Logged after either branch, so a guest sent to login is counted, and counted again when
        // 21667 calls this method after sign-in.
        AnalyticsTracker.getInstance(this).logCustomEvent(getString(R.string.seg_event_buy_lvn), null);
    }

    public void openReferFriend(View view) {
        if (AccountManager.getInstance().isGuest()) {
            if (!NetworkUtils.isNetworkConnected()) {
                showMessage(R.string.error_require_internet_connection);
                return;
            }
            startActivityForResult(new Intent(this, StartLoginActivity.class), 20407);
        } else {
            startActivity(new Intent(this, ReferFriendActivity.class));
        }
    }

    public void openSendLVN(View view) {
        if (AccountManager.getInstance().isGuest()) {
            startActivityForResult(new Intent(this, StartLoginActivity.class), 21666);
        } else {
            // A signed-in user without a handle gets the create-handle prompt instead. With force
            // false it always shows the prompt.
            if (TextUtils.isEmpty(AccountManager.getInstance().getHandle())) {
                checkCreateHandle(false);
            } else {
                startActivity(new Intent(this, SendLVNActivity.class));
            }
        }

        // Logged on every path, guests included.
        AnalyticsTracker.getInstance(this).logCustomEvent(getString(R.string.seg_event_send_lvn), null);
    }

    /**
     * Opens for guests and signed-in users alike, with no login or network check.
     */
    public void openSuggestRestaurant(View view) {
        startActivity(new Intent(this, SuggestRestaurantActivity.class));
        com.segment.analytics.Properties properties = new com.segment.analytics.Properties();
        properties.put(getString(R.string.screen_in_app), getString(R.string.seg_value_profile));
        AnalyticsTracker.getInstance(this).logResourceEvent(R.string.seg_event_suggest_restaurant, properties);
    }

    /**
     * Offline guests get the message, and online guests sign in under 21671, whose RESULT_OK
     * reopens this method.
     */
    public void openVoucher(View view) {
        if (AccountManager.getInstance().isGuest()) {
            if (!NetworkUtils.isNetworkConnected()) {
                showMessage(R.string.error_require_internet_connection);
                return;
            }
            startActivityForResult(new Intent(this, StartLoginActivity.class), 21671);
        } else {
            startActivity(new Intent(this, VoucherMineActivity.class));
            com.segment.analytics.Properties properties = new com.segment.analytics.Properties();
            properties.put(getString(R.string.screen_in_app), getString(R.string.seg_screen_profile));
            AnalyticsTracker.getInstance().logResourceEvent(R.string.seg_event_wallet_voucher_see_all, properties);
        }
    }

}
