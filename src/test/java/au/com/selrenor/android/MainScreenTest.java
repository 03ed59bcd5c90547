/*
 * Exercises the main merchant screen through the TestBackend rule, which the tests use to open
 * activities, sign in, place the device, run jobs and wait for asynchronous work. Tabs are chosen
 * by the "selectedTab" extra that tab() builds, and shortcuts by intent actions. Results are read
 * from Robolectric shadows, the queue of started activities, AppSettings and the "Settings"
 * preferences. Google Pay readiness is static on PaymentsClient, so it is reset after every test.
 */
package au.com.selrenor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import au.com.selrenor.android.data.AppSettings;
import au.com.selrenor.android.media.MapFragment;
import au.com.selrenor.android.net.model.ActiveHolder;
import au.com.selrenor.android.net.model.TimeHolder;
import au.com.selrenor.android.payment.ui.PayFragment;
import au.com.selrenor.android.service.UpdateZoneList;
import au.com.selrenor.android.util.MainThreadBus;
import au.com.selrenor.android.wallet.WalletState;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.wallet.PaymentsClient;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * As a JUnit rule, a new backend is set up for each test, and JUnit requires the field to be
     * public.
     */
    @Rule
    public final TestBackend backend = new TestBackend();

    @After
    public void tearDown() {
        // A true left here by one test would carry into the next, because the setting is static.
        PaymentsClient.setReadyToPay(false);
    }

    /**
     * The tab is named by its view id, for example R.id.merchant_list_map for the map tab.
     */
    private static Intent tab(int tabId) {
        return new Intent(RuntimeEnvironment.getApplication(), MerchantListActivity.class).putExtra("selectedTab", tabId);
    }

    @Test
    public void mapTabMarksTheBranchesOfTheMerchantsTheBackendSent() {
        // The first fragment in the activity's manager is taken as the tab shown. The map tab
        // keeps its map in its child manager under map_container.
        Fragment tab = backend.open(MerchantListActivity.class, tab(R.id.merchant_list_map)).getSupportFragmentManager().getFragments().get(0);
        SupportMapFragment mapFragment = (SupportMapFragment) tab.getChildFragmentManager().findFragmentById(R.id.map_container);
        // The one-element array lets the callback hand the map out, since a lambda may only
        // capture effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(googleMap -> map[0] = googleMap);
        // Markers come only after the backend's merchants load, so waiting for the callback alone
        // is not enough.
        TestBackend.await(null, () -> map[0] != null && !map[0].getMarkers().isEmpty());
        assertTrue(tab instanceof MapFragment);
        assertTrue(map[0].getMarkers().stream().anyMatch(marker -> "Harbour Bean".equals(marker.getOptions().getTitle())));
    }

    @Test
    public void aReleaseBelowTheMinimumAsksForAnUpdateThatCannotBePutOff() {
        // With this release set, opening the screen must show the update dialog, which is then the
        // latest dialog.
        backend.server.releaseAppVersion(3, 2);
        MerchantListActivity activity = backend.open(MerchantListActivity.class, null);
        AlertDialog dialog = TestBackend.latestDialog();
        assertEquals(activity.getString(R.string.appVersion_title), shadowOf(dialog).getTitle().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        // Being not cancelable and having no visible negative button leaves updating as the only
        // way out.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's activity start is processed only when the main looper runs, so it is idled
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=au.com.selrenor.android",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theSearchShortcutOpensTheSearchScreen() {
        // The shortcut action on the starting intent makes the screen forward at once to
        // MerchantListAllActivity.
        MerchantListActivity activity = backend.open(MerchantListActivity.class, new Intent("au.com.selrenor.android.shortcut.merchant.search"));
        assertEquals(MerchantListAllActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePayPanelListsTheMerchantsNearTheDevice() {
        // The location must be set before the screen opens so the pay panel's nearby query uses
        // it.
        TestBackend.placeDeviceAt(-33.86, 151.21);
        MerchantListActivity activity = backend.open(MerchantListActivity.class, null);
        activity.toPay(null);
        // Fragments here are tagged with the string form of their menu id, and the commit may land
        // later, so the test waits for it.
        TestBackend.await(null, () -> activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.home_pay)) != null);
        Fragment pay = activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.home_pay));
        assertTrue(pay instanceof PayFragment);
        // awaitText reports whether the text appeared, so a timeout fails the assertion.
        assertTrue(TestBackend.awaitText(pay.requireView(), "Harbour Bean"));
    }

    @Test
    public void grantingLocationSelectsTheNearestZone() {
        MerchantListActivity activity = backend.open(MerchantListActivity.class, null);
        // The first dialog on opening is the location prompt. Its positive button leads to a
        // permission request with code 6618.
        TestBackend.latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6618, shadowOf(activity).getLastRequestedPermission().requestCode);

        // The position and the zone list must be in place before the grant arrives, so the nearest
        // zone can be chosen from the loaded zones.
        TestBackend.placeDeviceAt(-37.81, 144.96);
        TestBackend.runJobs(UpdateZoneList.class);
        // Robolectric does not answer permission requests, so the grant is delivered by hand with
        // the same request code.
        activity.onRequestPermissionsResult(6618, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        TestBackend.await(null, () -> AppSettings.getInstance().getZoneSelected() == 2);
        assertEquals(2, AppSettings.getInstance().getZoneSelected());
    }

    @Test
    public void theWalletTabAsksForAStoreReviewWhenTheBalanceIsShown() {
        // Signing in first gives the wallet tab an account when it opens.
        backend.signIn("ann@example.com", "secret123");
        MerchantListActivity activity = backend.open(MerchantListActivity.class, tab(R.id.merchant_list_wallet));
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof WalletState);

        // The wallet tab reacts to this bus event, and its store-review request shows up only as
        // the reviewedApp flag.
        MainThreadBus.INSTANCE.post(new ActiveHolder(true));
        TestBackend.await(null, () -> activity.getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean("reviewedApp", false));
        assertTrue(activity.getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean("reviewedApp", false));
    }

    @Test
    public void googlePayIsDetectedWhenTheMainScreenStarts() {
        // Detection runs as the screen starts, so readiness has to be set before opening it.
        PaymentsClient.setReadyToPay(true);
        backend.open(MerchantListActivity.class, null);
        assertTrue(AppSettings.getInstance().isGooglePayValid());
    }

    @Test
    public void aShortcutDeliveredToTheRunningMainScreenIsHandled() {
        backend.open(MerchantListActivity.class, null);
        // screens.get(0) is the controller of the activity opened just above. newIntent hands the
        // shortcut to that running instance instead of building a new one.
        ActivityController<?> screen = backend.screens.get(0);
        screen.newIntent(new Intent("au.com.selrenor.android.shortcut.merchant.search"));
        assertEquals(MerchantListAllActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aZoneChangeRefreshesTheHomeTabKeptAcrossARotation() {
        backend.open(MerchantListActivity.class, null);
        // recreate destroys the activity and builds a new one as a rotation would, so get()
        // returns the new instance with its restored fragments.
        ActivityController<?> screen = backend.screens.get(0).recreate();
        MerchantListActivity activity = (MerchantListActivity) screen.get();
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipe_refresh_home);
        // Waiting for the first refresh to finish means the later assertion can only pass if
        // onCityChanged started a new refresh.
        TestBackend.await(activity.getWindow().getDecorView(), () -> !refresh.isRefreshing());
        activity.onCityChanged(new TimeHolder(0));
        assertTrue(refresh.isRefreshing());
    }
}
