/*
 * Checks that an error answered by the API reaches the user. A Volley error whose response body is
 * JSON is handed to ApiErrorListener on a live activity, and the dialog it shows must carry the
 * body's message.
 */
package au.com.selrenor.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import au.com.selrenor.android.net.request.ApiErrorListener;
import au.com.selrenor.android.ppi.suggest.SuggestThanksActivity;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Before
    public void grantInternet() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
    }

    @Test
    public void apiErrorReachesTheScreenAsAMessage() {
        SuggestThanksActivity activity = Robolectric.buildActivity(SuggestThanksActivity.class).setup().get();
        ApiErrorListener listener = new ApiErrorListener(activity) {
            @Override
            protected boolean isLocallyHandled(VolleyError error) {
                // Returning false keeps the error off the local path, so the listener's general
                // path, which shows the message, runs.
                return false;
            }
        };

        // Status 400 with a body holding code and message; only the message text is expected in
        // the dialog.
        byte[] body = "{\"code\":1500,\"message\":\"Card declined\"}".getBytes(StandardCharsets.UTF_8);
        listener.onErrorResponse(new VolleyError(new NetworkResponse(400, body, false, 0, null)));
        // The dialog is shown through the main looper, which must be drained before
        // getLatestDialog can see it.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Card declined", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
