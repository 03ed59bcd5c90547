/*
 * Builds an Uber universal link with the pickup at the rider's current location and the branch
 * coordinates and name as the drop-off. It opens the link with ACTION_VIEW; if no app can handle
 * it, the screen shows the no-browser message instead.
 */
package au.com.selrenor.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Host of dialog/BranchLocationDialog, which lists Uber products for a ride to a branch: openUber
 * opens the chosen product in the Uber app (or m.uber.com when the app is missing) with the
 * branch as the drop-off.
 */
public class BranchLocationActivity extends BaseActivity {

    public void openUber(String productId, double latitude, double longitude, String name) {
        // Coordinates are written with String.valueOf, so -33.8688 stays -33.8688.
        // appendQueryParameter encodes the brackets and the name.
        Uri uri = Uri.parse("https://m.uber.com/ul/").buildUpon()
                .appendQueryParameter("action", "setPickup")
                .appendQueryParameter("pickup", "my_location")
                .appendQueryParameter("dropoff[latitude]", String.valueOf(latitude))
                .appendQueryParameter("dropoff[longitude]", String.valueOf(longitude))
                .appendQueryParameter("dropoff[nickname]", name)
                .appendQueryParameter("product_id", productId)
                .build();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            showMessage(R.string.error_no_browser);
        }
    }
}
