/*
 * Hosts the main bottom-tab screen, where a RadioGroup of tabs swaps one fragment at a time into
 * the merchantList_list container and a pay fragment tagged with the home_pay id can be layered on
 * top of it. A tab tap goes through tabCheckListener, which updates selectedTabId and calls
 * showCurrentTab; that calls createTabFragment, which sets the status bar, logs the screen and
 * assigns currentFragment before the commit. Methods annotated for the Otto bus take location,
 * zone, flag and transfer events and mostly pass them on to whichever fragment is current, while
 * the @Produce methods give new subscribers the latest location and zone. Startup reads the first
 * tab, then handles a deep link or launcher shortcut, checks the server's app version and
 * registers a lifecycle observer that refreshes the zone on each start.
 */
package au.com.selrenor.android;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import au.com.selrenor.android.data.AccountManager;
import au.com.selrenor.android.data.AppSettings;
import au.com.selrenor.android.data.DeepLinkStore;
import au.com.selrenor.android.data.PaymentBillStore;
import au.com.selrenor.android.dialog.TermsUpdateDialog;
import au.com.selrenor.android.foodollar.FoodollarFragment;
import au.com.selrenor.android.media.HomeFragment;
import au.com.selrenor.android.media.MapFragment;
import au.com.selrenor.android.media.ProfileFragment;
import au.com.selrenor.android.merchant.detail.LoadMerchantActivity;
import au.com.selrenor.android.merchant.detail.model.Merchant;
import au.com.selrenor.android.payment.ui.PayFragment;
import au.com.selrenor.android.model.ImageSize;
import au.com.selrenor.android.model.WalletBalanceStore;
import au.com.selrenor.android.net.model.ActiveHolder;
import au.com.selrenor.android.net.model.DistanceHolder;
import au.com.selrenor.android.net.model.DurationHolder;
import au.com.selrenor.android.net.model.FlagHolder;
import au.com.selrenor.android.net.model.LocationHolder;
import au.com.selrenor.android.net.model.Placeholder;
import au.com.selrenor.android.net.model.TimeHolder;
import au.com.selrenor.android.net.model.ToggleHolder;
import au.com.selrenor.android.net.request.ApiErrorListener;
import au.com.selrenor.android.net.request.JsonObjectRequest;
import au.com.selrenor.android.util.AnalyticsTracker;
import au.com.selrenor.android.util.DeviceInfo;
import au.com.selrenor.android.util.ErrorLogger;
import au.com.selrenor.android.util.GoogleAnalyticsHelper;
import au.com.selrenor.android.util.MainThreadBus;
import au.com.selrenor.android.util.NotificationUtils;
import au.com.selrenor.android.voucher.VoucherListActivity;
import au.com.selrenor.android.wallet.WalletState;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import org.json.JSONObject;

public class MerchantListActivity extends ProfileActivity {

    /**
     * View id of the tab whose fragment is shown; besides the four buttons given tabCheckListener
     * it can hold merchant_list_map, set when the home tab shows the map.
     */
    private int selectedTabId;

    private FragmentManager fragmentManager;

    /**
     * Static flag; onResume clears it and runs handleDeepLink again.
     */
    public static boolean sShowRatingPrompt;

    /**
     * Colour chosen by the last createTabFragment call; only read inside that method.
     */
    private int statusBarColor;

    /**
     * True while the home tab shows HomeFragment; false makes a tap on the home tab show
     * MapFragment instead. Changed only by showMapOrHome.
     */
    private boolean exploreMode = true;

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean hasNavigationUp() {
        return true;
    }

    private RadioGroup bottomNavigation;

    private RadioButton payButton;

    private RadioButton walletButton;

    private FrameLayout payPanel;

    private ProgressBar payLoading;

    @Override
    protected int getScreenNameRes() {
        return 0;
    }

    @Override
    protected boolean hasOptionsMenu() {
        return true;
    }

    @Override
    protected int getRefreshInterval() {
        return 60000;
    }

    /**
     * CLEAR_TOP finishes any activities above an existing MerchantListActivity in the task;
     * reached from the "explore" deep link.
     */
    private void restartActivity() {
        final Intent intent = new Intent(this, MerchantListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * The observer runs on every ON_START of this activity, not just the first.
     */
    private void observeLocation() {
        getLifecycle().addObserver(new SelrenorLocationObserver());
    }

    /**
     * Uses the same tag as addPayFragment, so this does nothing unless the pay panel is open;
     * called for request code 21673 in handleResult.
     */
    private void notifyPayFragment() {

        Fragment fragment = fragmentManager.findFragmentByTag(String.valueOf(R.id.home_pay));
        if (fragment instanceof PayFragment) {
            ((PayFragment)fragment).refreshPayView();
        }

    }

    /**
     * If fetching the ReviewInfo fails, the custom dialog is shown instead; if it succeeds, the
     * app is marked as reviewed once the Play flow ends, whatever the user did in it.
     */
    private void requestReview() {
        final ReviewManager reviewManager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = reviewManager.launchReviewFlow(MerchantListActivity.this, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // The flow has finished; continue the same way whatever the result.
                            onReviewDone();
                        }
                    });
                } else {
                    // Fall back to the in-app review prompt.
                    showReviewPrompt();
                }
            }
        });
    }

    /**
     * Only the positive button marks the app as reviewed before opening the store; the negative
     * one just logs an event and leaves the reviewed flag unset.
     */
    private void showReviewPrompt() {
        showConfirmDialog(false,
                R.string.use_success_request_review_title,
                R.string.use_success_request_review_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onReviewDone();
                        openPlayStore();
                    }
                },
                R.string.use_success_request_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GoogleAnalyticsHelper.Companion.trackEvent(R.string.event_rate_use_review_app_not_now);
                    }
                },
                R.string.use_success_request_review_1,
                R.string.use_success_request_review_2);
    }

    /**
     * Shared end point of the Play review flow and the dialog's positive button; it logs the event
     * and persists the reviewed flag.
     */
    private void onReviewDone() {
        GoogleAnalyticsHelper.Companion.trackEvent(R.string.event_rate_use_review_app_review);
        AppSettings.getInstance().setReviewedApp(true);
    }

    /**
     * fragmentManager must be set first because showCurrentTab looks fragments up through it. A
     * missing "selectedTab" extra reads as 0, which means the home tab.
     */
    private void initViews() {
        fragmentManager = getSupportFragmentManager();

        if (getIntent().getIntExtra("selectedTab", 0) != 0) {
            selectedTabId = getIntent().getIntExtra("selectedTab", 0);
        } else {
            selectedTabId = R.id.merchant_list_all;
        }
        // A guest cannot open the wallet, so the login screen is started with request code 20403
        // and the profile tab is shown meanwhile.
        if (AccountManager.getInstance().isGuest() && selectedTabId == R.id.merchant_list_wallet) {
            startActivityForResult(new Intent(this, StartLoginActivity.class), 20403);
            selectedTabId = R.id.merchant_list_profile;
        }

        // The first fragment is committed and the group checked before any listener is attached,
        // so this initial check does not reach tabCheckListener.
        showCurrentTab();
        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.check(selectedTabId);
        walletButton = findViewById(R.id.merchant_list_wallet);
        walletButton.setOnCheckedChangeListener(tabCheckListener);
        ((RadioButton) findViewById(R.id.merchant_list_all)).setOnCheckedChangeListener(tabCheckListener);
        ((RadioButton) findViewById(R.id.home_foodollar)).setOnCheckedChangeListener(tabCheckListener);
        ((RadioButton) findViewById(R.id.merchant_list_profile)).setOnCheckedChangeListener(tabCheckListener);

        payButton = findViewById(R.id.iv_icon);
        payPanel = findViewById(R.id.panel_pay);
        payLoading = findViewById(R.id.loading);

        // The unread badge follows the persisted flag; createTabFragment clears that flag when it
        // builds the wallet tab.
        if (AppSettings.getInstance().isNewTransferPush()) {
            findViewById(R.id.merchant_list_wallet_unread).setVisibility(View.VISIBLE);
        }

    }

    private void showCurrentTab() {
        // createTabFragment runs before the existence check. Its status bar and analytics happen
        // even when the existing fragment is kept, which then becomes currentFragment again.
        final Fragment fragment = createTabFragment(selectedTabId);
        // Tab fragments are tagged with the decimal string of their tab's view id, the same scheme
        // the pay fragment uses with home_pay.
        final String tag = String.valueOf(selectedTabId);
        final Fragment existing = fragmentManager.findFragmentByTag(tag);
        if (existing == null || !existing.isAdded()) {
            // Only commit if it doesn't already exist
            commitTab(fragment, tag, false);
        } else {
            currentFragment = existing;
        }
    }

    /**
     * The pay panel is added over the current tab fragment, so that fragment stays underneath; any
     * other tab replaces whatever is in the container, the pay fragment included.
     */
    private void commitTab(Fragment fragment, String tag, boolean isPayTab) {
        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (isPayTab) {
                fragmentTransaction.add(R.id.merchantList_list, fragment, tag);
            } else {
                fragmentTransaction.replace(R.id.merchantList_list, fragment, tag);
            }
            // While finishing, the commit allows state loss; an IllegalStateException from either
            // commit, such as one made after state was saved, is logged instead of crashing.
            if (!isFinishing()) {
                fragmentTransaction.commit();
            } else {
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (IllegalStateException e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * showSelrenor false means the pay panel is open and the button shows the close icon. Example:
     * toPay with no panel open adds it and calls this with (false, false), so the background turns
     * grey and, if the button was checked, it unchecks, shows the close icon and spins once.
     */
    private void updatePayButton(boolean showSelrenor, boolean animatePayButton) {
        // Loading mode: a checked button gets the spinner and the disabled background while the
        // pay panel is removed.
        if (animatePayButton && payButton.isChecked()) {
            payButton.setButtonDrawable(R.drawable.ic_nav_selrenor);
            payPanel.setBackgroundResource(R.drawable.ic_bottom_pay_disable);

            payLoading.setVisibility(View.VISIBLE);
            payButton.setChecked(true);

            // Passing false keeps hidePayFragment from calling back into this method.
            hidePayFragment(false);
        } else {
            payLoading.setVisibility(View.GONE);

            // Even when the pay button is active, the background stays disabled without a nearby
            // venue or without location permission.
            if (showSelrenor && (!AppSettings.getInstance().hasNearbyVenue() || !hasLocationPermission())) {
                payPanel.setBackgroundResource(R.drawable.ic_bottom_pay_disable);
            } else {
                payPanel.setBackgroundResource(showSelrenor ? R.drawable.ic_bottom_pay : R.drawable.ic_bottom_pay_grey);
            }

            // The icon swap and 300 ms spin about the button's centre happen only when the checked
            // state really changes, so repeated calls with the same value do not spin.
            if (showSelrenor != payButton.isChecked()) {
                payButton.setChecked(showSelrenor);
                payButton.setButtonDrawable(!showSelrenor ? R.drawable.ic_pay_close : R.drawable.ic_nav_selrenor);
                RotateAnimation animation = new RotateAnimation(0.0f, 360.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(300);
                payButton.setAnimation(animation);
            }
        }
    }

    /**
     * Called for both the button losing its check and the one gaining it; only the gaining call
     * does work. Any tab tap first closes the pay panel and restores the button.
     */
    private CompoundButton.OnCheckedChangeListener tabCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!isChecked) {
                return;
            }
            hidePayFragment(true);

            final int checkedId = buttonView.getId();

            // Tapping the shown tab again scrolls a list fragment back to the top. Because
            // selectedTabId may be merchant_list_map, tapping home while the map shows is not
            // treated as a repeat.
            if (checkedId == selectedTabId) {
                if (fragmentManager.findFragmentById(R.id.merchantList_list) instanceof ListFragment) {
                    ((ListFragment) fragmentManager.findFragmentById(R.id.merchantList_list)).getListView().smoothScrollToPosition(0);
                }
            } else {
                // A guest's wallet tap is undone at once and the login screen is started with
                // request code 20403; selectedTabId stays unchanged.
                if (AccountManager.getInstance().isGuest() && checkedId == R.id.merchant_list_wallet) {
                    walletButton.setChecked(false);
                    startActivityForResult(new Intent(MerchantListActivity.this, StartLoginActivity.class), 20403);
                } else {

                    selectedTabId = checkedId;

                    if (checkedId == R.id.merchant_list_all) {
                        uncheckWallet();
                        // With exploreMode off the home button shows the map, so selectedTabId is
                        // redirected before showCurrentTab runs.
                        if (exploreMode) {
                            updatePayButton(true, true);
                            trackScreen(R.string.screen_merchant_list_home);
                        } else {
                            selectedTabId = R.id.merchant_list_map;
                            trackScreen(R.string.screen_merchant_list_map);
                        }
                    } else if (checkedId == R.id.merchant_list_wallet) {
                        // clearCheck only produces unchecked callbacks, and those return at the
                        // first test.
                        bottomNavigation.clearCheck();
                        trackScreen(R.string.screen_merchant_list_wallet);
                    } else if (checkedId == R.id.home_foodollar) {
                        uncheckWallet();
                        bottomNavigation.clearCheck();
                        trackScreen(R.string.screen_merchant_list_foodollars);
                    } else {
                        uncheckWallet();
                        trackScreen(R.string.screen_merchant_list_profile);
                    }
                    showCurrentTab();
                }
            }
        }
    };

    /**
     * Example: installed 120, "latest" 125, "minimum" 110 gives an optional dialog with a "later"
     * button; with "minimum" 122 the dialog is not optional and the negative label is empty.
     * Missing keys read as 1, so no dialog is shown then for any version code of 1 or more.
     */
    private void checkAppVersion() {
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                "https://api.app.example/v3/appversion/android", null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (response == null) {
                            return;
                        }
                        final int currentVersion = App.getInstance().getVersionCode();
                        final int latestVersion = response.optInt("latest", 1);

                        if (latestVersion > currentVersion) {
                            final int minVersion = response.optInt("minimum", 1);
                            // The update may be postponed while the installed version is still supported
                            final boolean optionalUpdate = minVersion <= currentVersion;

                            showMessageDialog(optionalUpdate, getString(R.string.appVersion_title),
                                    getString(R.string.appVersion_update),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            openPlayStore();
                                        }
                                    },
                                    optionalUpdate ? getString(R.string.appVersion_later) : "",
                                    null, response.optString("changelog"));
                        }

                        // Referral credits are stored on every response, even when no update is
                        // offered; missing keys read as 0.
                        final ImageSize credits = new ImageSize(response.optInt("referrerCredit"), response.optInt("referredCredit"));
                        AppSettings.getInstance().setReferralCredits(credits);


                    }
                }, new ApiErrorListener(this) {
            // Every error is reported as handled locally.
            @Override
            protected boolean isLocallyHandled(VolleyError error) {
                return true;
            }
        });
        // High priority, device headers and caching apply to this request only.
        request.setPriority(Request.Priority.HIGH);
        request.setSendDeviceHeaders(true);
        request.setShouldCache(true);

        App.getInstance().getRequestQueue().add(request);
    }

    private void uncheckWallet() {
        walletButton.setChecked(false);
    }

    /**
     * The tag check keeps repeated taps from stacking more than one pay fragment.
     */
    private void addPayFragment() {
        final String tag = String.valueOf(R.id.home_pay);
        if (fragmentManager.findFragmentByTag(tag) == null) {
            commitTab(new PayFragment(), tag, true);
        }
    }

    /**
     * The intent action is matched by substring, in the order written, and only the first match
     * acts. An action matching none, such as the launcher's main action, leaves properties empty,
     * so no event is logged.
     */
    private void handleShortcut(final String shortcutId) {
        final com.segment.analytics.Properties properties = new com.segment.analytics.Properties();
        if (shortcutId.contains("home.wallet")) {
            bottomNavigation.check(R.id.merchant_list_wallet);
            properties.put("name", "home.wallet");
        } else if (shortcutId.contains("merchant.search")) {
            toSearch(null);
            properties.put("name", "merchant.search");
        } else if (shortcutId.contains("voucher.merchant")) {
            selectFoodollarTab();
            properties.put("name", "voucher.merchant");
        } else if (shortcutId.contains("voucher.mine")) {
            bottomNavigation.check(R.id.merchant_list_profile);
            openVoucher(null);
            properties.put("name", "voucher.mine");
        }
        if (properties.size() > 0) {
            AnalyticsTracker.getInstance().logCustomEvent("Android Shortcut", properties);
        }
    }

    /**
     * Posting a fresh holder also runs getCurrentLocation, which updates lastLocation and can
     * refresh the current fragment.
     */
    private void updateLocation() {
        MainThreadBus.INSTANCE.post(getCurrentLocation());
    }

    /**
     * The zone is looked up before the request code is tested, so getCurrentLocation runs for
     * every result. 20412 is the code showMapOrHome asks for permission with, so a grant leads to
     * the map; other codes refresh the tab only for a zone above 0.
     */
    @Override
    protected void handleResult(int requestCode) {

        long zoneId = getZoneIdForLocation(getCurrentLocation().location);

        if (requestCode == 20412) {
            showMapOrHome(false);
        } else if (requestCode == 21673) {
            notifyPayFragment();
        } else if (zoneId > 0) {
            onCityChanged(new TimeHolder(zoneId));
        }
    }

    /**
     * The settings screen opens only when permission is held but GPS is off; with no permission,
     * no LocationManager or GPS already on, permission is requested with code 20411.
     */
    public void changeLocationSetting(View view) {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (hasLocationPermission() && locationManager != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        } else {
            requestLocationPermission(20411);
        }
    }

    /**
     * Acts only while the wallet tab is current. A pending notification prompt, when the app
     * setting is on but system notifications are off, comes before the review request.
     */
    @Subscribe
    public void checkNotificationOrReview(final ActiveHolder activeHolder) {
        if (currentFragment == null || !(currentFragment instanceof WalletState)) {
            return;
        }
        if (AppSettings.getInstance().isNotificationsEnabled() && !NotificationUtils.areNotificationsEnabled(this)) {
            showPendingPrompt();
        } else if (activeHolder.active) {
            requestReview();
        }
    }

    /**
     * As an Otto producer this runs when a subscriber registers, besides the direct calls. A null
     * device fix falls back to lastLocation, so a holder keeps the last known location once one
     * exists. The refresh passes the selected zone from settings, not the id looked up here.
     */
    @Produce
    public LocationHolder getCurrentLocation() {
        Location location = getDeviceLocation();
        if (location == null) {
            location = lastLocation;
        }
        lastLocation = location;

        if (getZoneIdForLocation(location) > -1) {
            onCityChanged(new TimeHolder(AppSettings.getInstance().getZoneSelected()));
        }

        return new LocationHolder(lastLocation);
    }

    @Produce
    public DurationHolder getCurrentZone() {
        return new DurationHolder(AppSettings.getInstance().getZoneSelected());
    }

    /**
     * The badge follows the toggle, but if the wallet is the current tab the transfer is marked
     * unread there, the balance is set to animate and the badge is hidden again.
     */
    @Subscribe
    public void newTransferPushEvent(ToggleHolder toggle) {
        findViewById(R.id.merchant_list_wallet_unread).setVisibility(toggle.isEnabled() ? View.VISIBLE : View.GONE);
        if (currentFragment instanceof WalletState) {
            WalletState.hasUnreadTransfers = true;
            WalletBalanceStore.getInstance().setShouldAnimateBalance(true);
            findViewById(R.id.merchant_list_wallet_unread).setVisibility(View.GONE);
        }
    }

    /**
     * Back leaves the map for home first, then closes an open pay panel; only when neither applies
     * does default back handling run.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment instanceof MapFragment) {
            showMapOrHome(true);
        } else if (!hidePayFragment(true)) {
            super.onBackPressed();
        }
    }

    /**
     * A null location is ignored before any zone lookup.
     */
    @Subscribe
    public void onChangeLocation(LocationHolder location) {
        if (location.location != null && getZoneIdForLocation(location.location) > -1) {
            onCityChanged(new TimeHolder(AppSettings.getInstance().getZoneSelected()));
        }
    }

    /**
     * Only the current fragment's type decides the work: home refreshes, map updates markers,
     * other tabs do nothing.
     */
    @Subscribe
    public void onCityChanged(TimeHolder zone) {

        if (currentFragment instanceof HomeFragment) {
            ((HomeFragment) currentFragment).refresh();
        } else if (currentFragment instanceof MapFragment) {
            ((MapFragment) currentFragment).updateMarkers();
        }

    }

    /**
     * initViews must run before handleDeepLink, which uses bottomNavigation and walletButton.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_list);
        initViews();
        handleDeepLink();
        checkAppVersion();
        observeLocation();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent lets handleDeepLink's getIntent() see the shortcut action it
        // carries.
        setIntent(intent);
        handleDeepLink();
    }

    /**
     * Only HomeFragment receives the value; other tabs ignore it.
     */
    @Subscribe
    public void onOrientationChanged(DistanceHolder distance) {
        if (currentFragment instanceof HomeFragment) {
            ((HomeFragment) currentFragment).updateLatitude(distance.distance);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // After a pending location check the refresh is posted 1000 ms later on the main thread's
        // Handler. Otherwise, without permission, the explanation dialog is skipped whenever
        // checkAndMarkSeen returns true for "locationPermission"; its positive button asks for
        // fine location with request code 6618.
        if (pendingLocationCheck) {
            pendingLocationCheck = false;

            new Handler().postDelayed(this::updateLocation, 1000);
        } else if (!hasLocationPermission() && !AppSettings.getInstance().checkAndMarkSeen("locationPermission")) {
            showConfirmDialog(true, R.string.permission_location_title, R.string.permission_location_yes,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(MerchantListActivity.this, new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION}, 6618);
                        }
                    },
                    R.string.permission_location_no, null,
                    R.string.permission_location_message);
        }

        // Independent of the location branch above, so both can run in one resume.
        if (pendingNotificationPrompt) {
            pendingNotificationPrompt = false;
            showPendingPrompt();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checking the wallet button fires tabCheckListener, which builds the wallet tab or sends
        // a guest to login.
        if (WalletState.shouldSelectWallet) {
            bottomNavigation.check(R.id.merchant_list_wallet);
        }
        if (sShowRatingPrompt) {
            sShowRatingPrompt = false;
            handleDeepLink();
        }

        if (currentFragment instanceof HomeFragment) {
            ((HomeFragment) currentFragment).refresh();
        }

        // Updated terms the account has not agreed to yet (requireAgreeTOS from the last account refresh).
        if (AccountManager.getInstance().isAgreeTosRequired()
                && getSupportFragmentManager().findFragmentByTag("TermsUpdateDialog") == null) {
            new TermsUpdateDialog().show(getSupportFragmentManager(), "TermsUpdateDialog");
        }
    }

    /**
     * A waiting bill whose extras carry an ID above 0 wins and opens that merchant. With no screen
     * name and a non-null intent action, launcher shortcuts are handled instead. Most names match
     * ignoring case; "foodollars" and "branch_group" must match exactly.
     */
    protected void handleDeepLink() {
        DeepLinkStore store = DeepLinkStore.Companion.getInstance();
        String screenName = store.getScreen(true);
        if (PaymentBillStore.getInstance().isWaitingBill()) {
            Intent intent = new Intent();
            PaymentBillStore.getInstance().putBillExtras(intent);
            if (intent.getLongExtra("ID", 0) > 0) {
                Merchant.Companion.startProfile(this, intent);
                return;
            }
        }
        if (TextUtils.isEmpty(screenName) && getIntent().getAction() != null) {
            handleShortcut(getIntent().getAction());
            return;
        }
        if (screenName.equalsIgnoreCase("refer") || screenName.equalsIgnoreCase("referral")) {
            openReferFriend(null);
        } else if (screenName.equalsIgnoreCase("promo_codes") || screenName.equalsIgnoreCase("wallet/promo_codes") || screenName.equalsIgnoreCase("profile/promo_codes")) {
            openPromoCode();
        } else if (screenName.equalsIgnoreCase("wallet")) {
            walletButton.setChecked(true);
        } else if (screenName.equalsIgnoreCase("cuisine")) {
            startActivity(new Intent(this, CuisineListActivity.class));
        } else if (screenName.equalsIgnoreCase("collections") || screenName.equalsIgnoreCase("home/featured")) {
            // An editorial id above 0 opens that collection with the collection source extra;
            // otherwise the featured list opens.
            final long editorialId = store.consumeEditorialId(true);
            if (editorialId > 0) {
                startActivity(new Intent(this, EditorialListActivity.class)
                        .putExtra("id", editorialId)
                        .putExtra("source", getString(R.string.collection_source_url)));
            } else {
                startActivity(new Intent(this, MerchantListFeaturedActivity.class));
            }
        } else if (screenName.equalsIgnoreCase("merchant") || screenName.equalsIgnoreCase("home/merchant")) {
            openMerchantDetail(store.consumeMerchantId(), store.consumeBranchId());
        } else if (screenName.equalsIgnoreCase("history") || screenName.equalsIgnoreCase("transaction_history")) {
            onOpenUseHistory(null);
        } else if (screenName.equalsIgnoreCase("payment_methods")) {
            onOpenPayment(null);
        } else if (screenName.equalsIgnoreCase("inbox")) {
            onInbox(null);
        } else if (screenName.equalsIgnoreCase("profile")) {
            bottomNavigation.check(R.id.merchant_list_profile);
        } else if (screenName.equalsIgnoreCase("map")) {
            bottomNavigation.check(R.id.merchant_list_all);
            showMapOrHome(false);
        } else if (screenName.equalsIgnoreCase("explore")) {
            restartActivity();
        } else if (screenName.equalsIgnoreCase("signup") || screenName.equalsIgnoreCase("login")) {
            // Signed-in users are left where they are; guests get the login screen with request
            // code 21101.
            if (AccountManager.getInstance().isGuest()) {
                startActivityForResult(new Intent(this, StartLoginActivity.class), 21101);
            }
        } else if (screenName.equalsIgnoreCase("search")) {
            toSearch(null);
        } else if (screenName.equalsIgnoreCase("wallet/care_package/user")) {
            openVoucher(null);
        } else if (screenName.equalsIgnoreCase("wallet/care_package/discover") || screenName.equals("foodollars")) {
            selectFoodollarTab();
        } else if (screenName.equalsIgnoreCase("wallet/care_package/merchant")) {
            startActivity(new Intent(this, LoadMerchantActivity.class));
        } else if (screenName.equalsIgnoreCase("push-primer")) {
            askPushEvent(new Placeholder());
        } else if (screenName.equalsIgnoreCase("profile/preferences")) {
            bottomNavigation.check(R.id.merchant_list_profile);
            onOpenPushSettings(null);
        } else if (screenName.equals("branch_group")){

            startActivity(new Intent(this, VoucherListActivity.class)
                    .putExtra("merchantName", store.consumeMerchantName())
                    .putExtra("restaurantID", store.consumeGroupPackageId()));
        }
    }

    /**
     * A merchant id of 0 or below opens nothing; the branch id is passed as it is.
     */
    private void openMerchantDetail(long merchantId, long branchId) {
        if (merchantId > 0) {
            // add merchant ID and branch ID
            Intent intent = new Intent();
            intent.putExtra("ID", merchantId).putExtra("branch_ID", branchId);
            Merchant.Companion.startProfile(this, intent);
        }
    }

    /**
     * Keeps the button's current checked state and uses the flag only to choose loading mode.
     */
    @Subscribe
    public void refreshSuggestion(FlagHolder flag) {
        updatePayButton(payButton.isChecked(), flag.enabled);
    }

    /**
     * Returns whether a pay fragment was found and removed. With true the button is first restored
     * to its active state; with false it is left for the caller.
     */
    public boolean hidePayFragment(boolean animatePayButton) {
        Fragment fragment = fragmentManager.findFragmentByTag(String.valueOf(R.id.home_pay));
        if (fragment != null) {
            if (animatePayButton) {
                updatePayButton(true, false);
            }
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commit();
        }
        return fragment != null;
    }

    /**
     * Always makes a new fragment and assigns it to currentFragment, even when showCurrentTab then
     * keeps an existing one. Below API 27 the light status bar flag is set; each tab then picks a
     * status bar colour, white unless foodollar or wallet. Any id not listed falls through to the
     * profile tab.
     */
    public Fragment createTabFragment(int tabId) {

        if (Build.VERSION.SDK_INT < 27) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        String screenName;
        statusBarColor = ContextCompat.getColor(this, R.color.white);

        if (tabId == R.id.merchant_list_all) {
            currentFragment = new HomeFragment();
            screenName = getString(R.string.seg_screen_explore);
        } else if (tabId == R.id.merchant_list_map) {
            currentFragment = new MapFragment();
            screenName = getString(R.string.seg_screen_map);
        } else if (tabId == R.id.home_foodollar) {
            statusBarColor = ContextCompat.getColor(this, R.color.brand_green);

            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.brand_green));

            currentFragment = new FoodollarFragment();
            screenName = getString(R.string.seg_screen_foodollars);

            AnalyticsTracker.getInstance(this).logResourceScreen(R.string.seg_screen_voucher_restaurant, null);
        } else if (tabId == R.id.merchant_list_wallet){
            statusBarColor = ContextCompat.getColor(this, R.color.wallet_bg);

            // Building the wallet tab clears the persisted new-transfer flag.
            AppSettings.getInstance().setNewTransferPush(false);
            currentFragment = new WalletState();
            screenName = getString(R.string.seg_screen_wallet);
        } else {
            currentFragment = new ProfileFragment();
            screenName = getString(R.string.seg_screen_profile);
        }

        getWindow().setStatusBarColor(statusBarColor);

        AnalyticsTracker.getInstance(this).logScreen(screenName, null);
        return currentFragment;
    }

    /**
     * Taps are ignored while the spinner shows. The panel is toggled, and the button is told the
     * panel's new state: open before means closed now, so showSelrenor is true.
     */
    public void toPay(View view) {
        if (payLoading.getVisibility() == View.GONE) {
            Fragment fragment = fragmentManager.findFragmentByTag(String.valueOf(R.id.home_pay));

            if (fragment != null) {
                hidePayFragment(true);
            } else {
                addPayFragment();
            }
            updatePayButton(fragment != null, false);
        }
    }

    /**
     * The View parameter lets a layout onClick call this; callers in code pass null.
     */
    public void toSearch(View view) {
        AnalyticsTracker.getInstance(this).logScreen(getString(R.string.seg_screen_search), null);

        startActivity(new Intent(this, MerchantListAllActivity.class));
    }

    /**
     * Without permission nothing changes and permission is requested with code 20412; handleResult
     * answers that code by showing the map.
     */
    public void showMapOrHome(boolean showHome) {
        if (hasLocationPermission()) {
            exploreMode = showHome;
            selectedTabId = showHome ? R.id.merchant_list_all : R.id.merchant_list_map;
            showCurrentTab();
        } else {
            requestLocationPermission(20412);
        }
    }

    /**
     * The last location the activity knew of, possibly null.
     */
    public Location getUserLocation() {
        return lastLocation;
    }

    /**
     * False while the map shows, because selectedTabId then holds the map id.
     */
    public boolean isHomeTabSelected() {
        return selectedTabId == R.id.merchant_list_all;
    }

    /**
     * Checking the button goes through tabCheckListener like a user tap.
     */
    public void selectFoodollarTab() {
        bottomNavigation.check(R.id.home_foodollar);
    }

    /**
     * On each start a zone id above 0 from a lookup with no location refreshes the current tab;
     * DeviceInfo.checkGooglePayReady then runs whatever the zone.
     */
    private class SelrenorLocationObserver implements LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void start() {
            long zoneId = getZoneIdForLocation(null);
            if (zoneId > 0) {
                onCityChanged(new TimeHolder(zoneId));
            }
            DeviceInfo.checkGooglePayReady(MerchantListActivity.this);
        }
    }
}
