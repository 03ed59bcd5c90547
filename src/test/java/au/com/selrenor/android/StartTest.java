/*
 * Launches the splash screen twice in one Application: the first launch must route to the tour and
 * the second to the main screen, whose first fragment must be the home fragment. Only INTERNET is
 * granted before each test; the TestBackend rule is not used.
 */
package au.com.selrenor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void grantInternet() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    @Test
    public void launchOpensTheTourOnceThenTheMainScreen() {
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(TourActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // Built in the same test, so it shares the first launch's Application; this time the main
        // screen is expected.
        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent main = shadowOf(second).getNextStartedActivity();
        assertEquals(MerchantListActivity.class.getName(), main.getComponent().getClassName());

        MerchantListActivity activity = Robolectric.buildActivity(MerchantListActivity.class, main).setup().get();
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof au.com.selrenor.android.media.HomeFragment);
    }
}
