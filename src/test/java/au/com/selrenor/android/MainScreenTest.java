package au.com.selrenor.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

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

    @Before
    public void startBackend() {
        server = BackendServer.start(0);
        System.setProperty("selrenor.backend", "http://127.0.0.1:" + server.port());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    @After
    public void stopBackend() {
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
    public void homeTabShowsTheMerchantsTheBackendSent() throws Exception {
        ActivityController<MerchantListActivity> controller = Robolectric.buildActivity(MerchantListActivity.class).setup();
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
