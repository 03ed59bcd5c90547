package au.com.selrenor.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.selrenor.android.media.MapFragment;

import androidx.fragment.app.Fragment;

import backend.BackendServer;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private BackendServer server;
    private ActivityController<MerchantListActivity> controller;

    @Before
    public void startBackend() {
        server = BackendServer.start(0);
        System.setProperty("selrenor.backend", "http://127.0.0.1:" + server.port());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    @After
    public void stopBackend() {
        controller.pause();
        System.clearProperty("selrenor.backend");
        server.stop();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void mapTabMarksTheBranchesOfTheMerchantsTheBackendSent() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerchantListActivity.class)
                .putExtra("selectedTab", R.id.merchant_list_map);
        controller = Robolectric.buildActivity(MerchantListActivity.class, intent).setup();
        Fragment tab = controller.get().getSupportFragmentManager().getFragments().get(0);
        SupportMapFragment mapFragment = (SupportMapFragment) tab.getChildFragmentManager().findFragmentById(R.id.map_container);
        GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(googleMap -> map[0] = googleMap);
        for (int i = 0; i < 300 && (map[0] == null || map[0].getMarkers().isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(tab instanceof MapFragment);
        assertTrue(map[0].getMarkers().stream().anyMatch(marker -> "Harbour Bean".equals(marker.getOptions().getTitle())));
    }

    @Test
    public void homeTabShowsTheMerchantsTheBackendSent() throws Exception {
        controller = Robolectric.buildActivity(MerchantListActivity.class).setup();
        View root = controller.get().getWindow().getDecorView();
        for (int i = 0; i < 300 && !shows(root, "Harbour Bean"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Thread.sleep(50);
        }
        assertTrue(shows(root, "Harbour Bean"));
    }
}
