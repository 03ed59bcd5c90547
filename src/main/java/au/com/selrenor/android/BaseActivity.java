/*
 * Shared screen behaviour for the app's activities. The Google sign-in and credentials clients are
 * built before the layout hooks run. setContentView wires the toolbar each time a layout is set.
 * onResume and onPause flip isResumed and the bus registration in mirrored order. One
 * ProgressPopupDialog field backs both the loading and progress calls, and every message or error
 * method ends in showMessageDialog or showChoiceDialog, which do nothing while the screen is
 * finishing. Location helpers pick the newest provider fix and store it in App. Sign-in, phone
 * verification and card setup are started for a result under fixed request codes.
 */
package au.com.selrenor.android;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import au.com.selrenor.android.api.ZoneManager;
import au.com.selrenor.android.data.AppSettings;
import au.com.selrenor.android.dialog.ConfirmDialog;
import au.com.selrenor.android.dialog.PaymentOptionsDialog;
import au.com.selrenor.android.dialog.ProgressPopupDialog;
import au.com.selrenor.android.dialog.TwoChoiceDialog;
import au.com.selrenor.android.model.Venue;
import au.com.selrenor.android.net.model.Placeholder;
import au.com.selrenor.android.util.ErrorLogger;
import au.com.selrenor.android.util.GoogleAnalyticsHelper;
import au.com.selrenor.android.util.MainThreadBus;

import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.snackbar.Snackbar;

/**
 * Base of every screen. onCreate sets the layout, toolbar and title from the hooks, so a
 * subclass finds its views right after super.onCreate. While resumed the screen is registered on
 * MainThreadBus and has been reported to analytics once per resume.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * True between onResume and onPause.
     */
    protected boolean isResumed = false;
    /**
     * Built in every onCreate before the layout is set, so subclasses can use them in their own
     * onCreate after calling super.
     */
    protected GoogleSignInClient googleSignInClient;
    protected CredentialsClient credentialsClient;

    /**
     * The progress dialog on screen, or null. Loading and progress share it, so a second show
     * while one is up does nothing.
     */
    private ProgressPopupDialog progressDialog;

    // Hooks

    /**
     * The layout set in onCreate; 0 leaves setContentView to the subclass.
     */
    @LayoutRes
    protected int getLayoutResId() {
        return 0;
    }

    /**
     * The title set in onCreate; 0 keeps the default label.
     */
    @StringRes
    protected int getTitleResId() {
        return 0;
    }

    /**
     * The screen name reported on every resume; 0 reports nothing.
     */
    @StringRes
    protected int getScreenNameRes() {
        return 0;
    }

    /**
     * When true, the layout's R.id.toolbar (if it has one) becomes the action bar once the layout
     * is set, and hasNavigationUp decides the up arrow.
     */
    protected boolean isToolbarEnabled() {
        return false;
    }

    protected boolean hasNavigationUp() {
        // Read by setupToolbar, and only when isToolbarEnabled is true and an action bar exists.
        return false;
    }

    protected boolean hasOptionsMenu() {
        return false;
    }

    /**
     * Refresh interval in milliseconds; 0 means the screen does not refresh on a timer.
     */
    protected int getRefreshInterval() {
        return 0;
    }

    protected boolean isSearchEnabled() {
        return false;
    }

    protected boolean isDrawerEnabled() {
        return false;
    }

    /**
     * Called with the request code once requestLocationPermission has been granted.
     */
    protected void handleResult(int requestCode) {
    }

    /**
     * Closes the screen with RESULT_OK so the caller reloads its data.
     */
    public void finishWithRefresh() {
        // The result is set before finish so it is delivered with the finish.
        setResult(RESULT_OK);
        finish();
    }

    // Lifecycle

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built first, so the clients exist before the layout or any subclass code runs.
        buildSignInClients();

        int layoutResId = getLayoutResId();
        // With 0 the subclass calls setContentView itself; the override below still wires the
        // toolbar then.
        if (layoutResId != 0) {
            setContentView(layoutResId);
        }

        int titleResId = getTitleResId();
        if (titleResId != 0) {
            setTitle(titleResId);
        }
    }

    /**
     * The toolbar is set up with each layout, so a subclass that calls setContentView itself gets
     * it too.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Must run after inflation, because setupToolbar looks up R.id.toolbar in the new layout.
        setupToolbar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        // Registered only while resumed, so bus events reach a screen only while it is in front.
        MainThreadBus.INSTANCE.register(this);
        trackScreen(getScreenNameRes());
    }

    @Override
    protected void onPause() {
        // The reverse of onResume's order: the flag is cleared and the screen unregistered before
        // super.onPause.
        isResumed = false;
        MainThreadBus.INSTANCE.unregister(this);
        super.onPause();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up always just finishes, returning to whatever started the screen rather than to a
        // declared parent.
        finish();
        return true;
    }

    /**
     * Only a grant is passed on to handleResult. A refusal leaves the screen as it is.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // One granted permission is enough. Asking for fine and coarse and getting only coarse
        // still calls handleResult.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                handleResult(requestCode);
                // Returns after the first grant, so handleResult runs at most once per result.
                return;
            }
        }
    }

    /**
     * The Google client asks for an ID token and a server auth code for the backend, and the email.
     */
    private void buildSignInClients() {
        // One server client id is used for both the ID token and the auth code.
        String serverClientId = getString(R.string.google_server_client_id);
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(serverClientId)
                .requestServerAuthCode(serverClientId)
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, options);
        credentialsClient = Credentials.getClient(this);
    }

    private void setupToolbar() {
        if (!isToolbarEnabled()) {
            return;
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        // A layout without R.id.toolbar keeps whatever action bar the theme gives, and the up
        // arrow is still set on it.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        // Null when the theme has no action bar and no toolbar was found; then nothing is set.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(hasNavigationUp());
        }
    }

    public void trackScreen(@StringRes int screenNameRes) {
        GoogleAnalyticsHelper.Companion.trackScreen(screenNameRes);
    }

    // Loading

    public void showLoading() {
        // Skipped while the screen is finishing, like the other dialogs here.
        if (progressDialog != null || isFinishing()) {
            return;
        }
        progressDialog = new ProgressPopupDialog();
        progressDialog.show(getSupportFragmentManager(), "ProgressPopupDialog");
    }

    /**
     * show only queues the dialog, so a hide that comes before it is attached removes it through
     * the same fragment manager instead of dismissing it.
     */
    public void hideLoading() {
        ProgressPopupDialog dialog = progressDialog;
        // The field is cleared first, so a showLoading right after this builds a new dialog even
        // while the old one is still being removed.
        progressDialog = null;
        if (dialog == null) {
            return;
        }
        if (dialog.isAdded()) {
            // The AllowingStateLoss calls let the hide work after onSaveInstanceState, where a
            // plain dismiss or commit throws IllegalStateException.
            dialog.dismissAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().remove(dialog).commitAllowingStateLoss();
        }
    }

    public void showProgress() {
        // The same dialog and field as showLoading, so showProgress can be paired with hideLoading
        // and the other way round.
        showLoading();
    }

    public void hideProgress() {
        hideLoading();
    }

    // Messages

    public void showToast(@StringRes int messageResId) {
        Toast.makeText(this, messageResId, Toast.LENGTH_LONG).show();
    }

    public void showShortToast(@StringRes int messageResId) {
        Toast.makeText(this, messageResId, Toast.LENGTH_SHORT).show();
    }

    /**
     * A toast, so it still shows when the caller finishes the screen right after.
     */
    public void showInfoMessage(@StringRes int messageResId) {
        showToast(messageResId);
    }

    public void showSnackbar(Snackbar snackbar) {
        snackbar.show();
    }

    /**
     * Every message and error dialog comes here: a ConfirmDialog with an OK button. With
     * confirmOnClick, OK also calls the screen's ConfirmDialog.ConfirmListener, and a screen that
     * is a ConfirmDialog.DismissCallback hears of the dismissal.
     */
    public void showMessageDialog(CharSequence message, boolean confirmOnClick) {
        if (isFinishing()) {
            return;
        }
        // Each call adds a new fragment under the same tag. A dialog already showing is not
        // replaced, so two calls show two dialogs.
        new ConfirmDialog().withMessage(message, this, confirmOnClick)
                .show(getSupportFragmentManager(), "MessageDialog");
    }

    public void showMessage(@StringRes int messageResId) {
        // Resolves the string here, so the int overloads end in the same single-OK dialog as the
        // CharSequence ones.
        showMessageDialog(getString(messageResId), false);
    }

    public void showMessage(CharSequence message) {
        showMessageDialog(message, false);
    }

    public void showMessageAlert(@StringRes int messageResId, boolean confirmOnClick) {
        showMessageDialog(getString(messageResId), confirmOnClick);
    }

    public void showAlert(@StringRes int messageResId) {
        showMessage(messageResId);
    }

    public void showError(@StringRes int messageResId) {
        // Errors look exactly like plain messages: the same OK-only dialog.
        showMessage(messageResId);
    }

    public void showError(CharSequence message) {
        showMessageDialog(message, false);
    }

    public void showErrorMessage(CharSequence message) {
        showError(message);
    }

    public void showErrorDialog(@StringRes int messageResId, boolean confirmOnClick) {
        showMessageDialog(getString(messageResId), confirmOnClick);
    }

    /**
     * Offers the sign-in screen; signing in returns under request code 21101.
     */
    public void showLoginRequired(@StringRes int messageResId) {
        // Cancelable, with no title (0). Cancel has no listener, so it only closes the dialog.
        showConfirmDialog(true, 0, R.string.login_login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openSignIn(21101);
            }
        }, R.string.cancel, null, messageResId);
    }

    // Dialogs

    /**
     * A 0 title or button is left out. Several messages are shown as paragraphs.
     */
    public void showConfirmDialog(boolean cancelable, @StringRes int titleResId,
                                  @StringRes int positiveResId, @Nullable DialogInterface.OnClickListener positiveListener,
                                  @StringRes int negativeResId, @Nullable DialogInterface.OnClickListener negativeListener,
                                  @StringRes int... messageResIds) {
        // Messages are joined by a blank line: two ids give the first text, an empty line, then
        // the second. No ids leave the message empty, and showChoiceDialog then leaves it out.
        StringBuilder message = new StringBuilder();
        for (int messageResId : messageResIds) {
            if (message.length() > 0) {
                message.append("\n\n");
            }
            message.append(getString(messageResId));
        }
        // Zero ids become null, which TextUtils.isEmpty treats like an empty string, so that part
        // is left out.
        showChoiceDialog(cancelable,
                titleResId != 0 ? getString(titleResId) : null,
                positiveResId != 0 ? getString(positiveResId) : null, positiveListener,
                negativeResId != 0 ? getString(negativeResId) : null, negativeListener,
                message.toString());
    }

    public void showMessageDialog(boolean cancelable, @Nullable String title,
                                  @Nullable String positive, @Nullable DialogInterface.OnClickListener positiveListener,
                                  @Nullable String negative, @Nullable DialogInterface.OnClickListener negativeListener,
                                  @Nullable String message) {
        showChoiceDialog(cancelable, title, positive, positiveListener, negative, negativeListener, message);
    }

    /**
     * An empty title, button or message is left out, so an empty negative text gives a single
     * button. Either button also dismisses the dialog.
     */
    public void showChoiceDialog(boolean cancelable, @Nullable String title,
                                 @Nullable String positive, @Nullable DialogInterface.OnClickListener positiveListener,
                                 @Nullable String negative, @Nullable DialogInterface.OnClickListener negativeListener,
                                 @Nullable String message) {
        if (isFinishing()) {
            return;
        }
        // The platform AlertDialog is built here and handed to ConfirmDialog, which the fragment
        // manager then shows.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        if (!TextUtils.isEmpty(positive)) {
            builder.setPositiveButton(positive, positiveListener);
        }
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, negativeListener);
        }
        ConfirmDialog dialog = new ConfirmDialog().setDialog(builder.create());
        // Set on the DialogFragment, which controls whether back and outside taps close it.
        dialog.setCancelable(cancelable);
        dialog.show(getSupportFragmentManager(), "ChoiceDialog");
    }

    public void showPaymentOptions(PaymentOptionsDialog.OptionsListener listener, @Nullable Bundle args) {
        if (isFinishing()) {
            return;
        }
        PaymentOptionsDialog dialog = new PaymentOptionsDialog();
        // args may be null; the dialog then simply has no arguments.
        dialog.setArguments(args);
        dialog.setListener(listener);
        dialog.show(getSupportFragmentManager(), "PaymentOptionsDialog");
    }

    // Web and sharing

    public void openWebPage(@StringRes int titleResId, String url, @StringRes int screenNameRes) {
        openWebPage(titleResId, url, screenNameRes, false);
    }

    public void openWebPage(@StringRes int titleResId, String url, @StringRes int screenNameRes, boolean pageOption) {
        // A 0 title becomes null. These overloads never pass a subtitle.
        showWebPage(titleResId != 0 ? getString(titleResId) : null, null, url, pageOption, screenNameRes);
    }

    /**
     * There is no in-app web screen, so the page opens in the browser and is reported under
     * screenNameRes. The title, subtitle and pageOption are what such a screen would show; the
     * browser does not use them.
     */
    public void showWebPage(@Nullable String title, @Nullable String subtitle, String url,
                            boolean pageOption, @StringRes int screenNameRes) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Reported before the browser opens, and even when no app can open the page.
        trackScreen(screenNameRes);
        openUri(url);
    }

    /**
     * Nothing is shared while the link is still empty. message, when given, goes before the link.
     */
    public void shareLink(String url, @Nullable String message) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A message M and a link L give "M L". An empty message shares the link alone.
        shareText(TextUtils.isEmpty(message) ? url : message + " " + url);
    }

    public void shareHandle(String handle, String text) {
        // The handle goes after the text, separated by one space.
        shareText(text + " " + handle);
    }

    private void shareText(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text);
        // createChooser shows the picker every time, even when the user has set a default share
        // app.
        startActivity(Intent.createChooser(intent, getString(R.string.share_via)));
    }

    /**
     * The Play Store app when installed, otherwise its web page.
     */
    public void openPlayStore() {
        String packageName = getPackageName();
        // With no store app, the market link throws ActivityNotFoundException; openUri logs it and
        // returns false, which leads to the web address.
        if (!openUri("market://details?id=" + packageName)) {
            openUri("https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    /**
     * Returns false, after logging, when no app can open the address.
     */
    private boolean openUri(String uri) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
            return true;
        } catch (ActivityNotFoundException e) {
            ErrorLogger.logException(e);
            return false;
        }
    }

    // Location

    /**
     * Fine or coarse location counts.
     */
    public boolean hasLocationPermission() {
        // Either grant is enough, so an approximate-only grant still counts.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isLocationPermissionGranted() {
        return hasLocationPermission();
    }

    /**
     * A grant comes back to handleResult with the same request code.
     */
    public void requestLocationPermission(int requestCode) {
        // Both permissions are asked for together; onRequestPermissionsResult accepts a grant of
        // either.
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
    }

    /**
     * The newest last-known fix of the enabled providers, or null without permission or a fix. A
     * fix found is also kept by App.
     */
    @SuppressLint("MissingPermission")
    @Nullable
    public Location getDeviceLocation() {
        if (!hasLocationPermission()) {
            return null;
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // getSystemService can return null; then there is no fix.
        if (locationManager == null) {
            return null;
        }
        Location newest = null;
        // getProviders(true) lists only enabled providers, so a disabled provider's older fix is
        // never considered.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            // Compares fix times only, not accuracy. A network fix at time 2000 beats a GPS fix at
            // time 1000.
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        if (newest != null) {
            App.getInstance().setLastLocation(newest);
        }
        return newest;
    }

    /**
     * The device fix, or the one App kept last when the device has none.
     */
    @Nullable
    public Location getLastLocation() {
        Location location = getDeviceLocation();
        // App's stored fix may come from an earlier call or another screen, so it can be older
        // than the device's.
        return location != null ? location : App.getInstance().getLastLocation();
    }

    /**
     * The zone nearest to location (the last location when null), which becomes the selected
     * zone. Returns -1 when there is no location or no zone list.
     */
    public long getZoneIdForLocation(@Nullable Location location) {
        // The target may still be null here; a null nearestZone result gives -1.
        Location target = location != null ? location : getLastLocation();
        Venue zone = ZoneManager.getInstance().nearestZone(target);
        if (zone == null) {
            return -1;
        }
        // A side effect of every lookup: any caller changes the selected zone in AppSettings.
        AppSettings.getInstance().setZoneSelected(zone.id);
        return zone.id;
    }

    // Notifications

    /**
     * Shown once for a pending request to turn notifications on (AppSettings flag) while the
     * system has them off; the flag is cleared when it shows.
     */
    public void showPendingPrompt() {
        AppSettings appSettings = AppSettings.getInstance();
        // Returns when nothing is pending, when notifications are already on, or when the screen
        // is finishing. The flag stays set in all three cases, so a later call can still prompt.
        if (!appSettings.isNotificationsEnabled()
                || NotificationManagerCompat.from(this).areNotificationsEnabled() || isFinishing()) {
            return;
        }
        // Cleared before the dialog shows, so declining or leaving it never brings it back by
        // itself.
        appSettings.setNotificationsEnabled(false);
        TwoChoiceDialog dialog = TwoChoiceDialog.newInstance(getString(R.string.notification_permission_title),
                getString(R.string.notification_permission_message),
                R.string.notification_permission_settings, R.string.notification_permission_no);
        dialog.setListener(new TwoChoiceDialog.Listener() {
            @Override
            public void onPositive() {
                openNotificationSettings();
            }

            @Override
            public void onNegative() {
            }
        });
        dialog.show(getSupportFragmentManager(), "EnableNotificationsSetting");
    }

    /**
     * The push primer: with system notifications off, asks to turn them on.
     */
    public void askPushEvent(Placeholder event) {
        // With notifications already on, nothing happens. Otherwise the flag is set and then used
        // up straight away by showPendingPrompt.
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            AppSettings.getInstance().setNotificationsEnabled(true);
            showPendingPrompt();
        }
    }

    private void openNotificationSettings() {
        Intent intent;
        // From API 26 (O) the app's own notification settings screen exists; older versions open
        // the app details page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", getPackageName(), null));
        }
        startActivity(intent);
    }

    // Account steps

    /**
     * Phone verification; RESULT_OK comes back under 20902.
     */
    public void startVerification() {
        startActivityForResult(new Intent(this, VerifyPhoneActivity.class), 20902);
    }

    public void requestVerification() {
        startVerification();
    }

    /**
     * Server code 1810 (phone verification required).
     */
    public void handleErrorCode() {
        startVerification();
    }

    private void openSignIn(int requestCode) {
        // Every sign-in goes through StartLoginActivity; only the request code differs between
        // callers.
        startActivityForResult(new Intent(this, StartLoginActivity.class), requestCode);
    }

    /**
     * Promo redeem codes 1221, 1810 and 1811 each open the step the server asks for, under
     * 20901, 20902 and 20903. PromoCodeActivity applies the code again after RESULT_OK on any of
     * them.
     */
    public void onApiError1221() {
        openSignIn(20901);
    }

    public void onApiError1810() {
        startVerification();
    }

    /**
     * 20903 is the payment setup, as at sign-up: the code needs a card on the account.
     */
    public void onApiError1811() {
        startActivityForResult(new Intent(this, au.com.selrenor.android.payment.AddCardActivity.class), 20903);
    }
}
