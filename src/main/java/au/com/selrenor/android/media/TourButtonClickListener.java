/*
 * A click listener for a tour screen that chooses the next activity and then closes the tour's
 * activity. A guest for whom checkAndMarkSeen("newUserLogin") returns false is sent to the login
 * screen with "fromTour" set. Everyone else goes to the merchant list.
 */
package au.com.selrenor.android.media;

import android.content.Intent;
import android.view.View;

import au.com.selrenor.android.MerchantListActivity;
import au.com.selrenor.android.StartLoginActivity;
import au.com.selrenor.android.data.AccountManager;
import au.com.selrenor.android.data.AppSettings;

class TourButtonClickListener implements View.OnClickListener {

    private final TourFragment host;

    TourButtonClickListener(TourFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        if (AccountManager.getInstance().isGuest() && !AppSettings.getInstance().checkAndMarkSeen("newUserLogin")) {
            host.startActivity(new Intent(host.getActivity(), StartLoginActivity.class).putExtra("fromTour", true));
        } else {
            host.startActivity(new Intent(host.getActivity(), MerchantListActivity.class));
        }
        // Finishing after startActivity removes the tour from the back stack. It is skipped when
        // the host fragment is detached.
        if (host.getActivity() != null) {
            host.getActivity().finish();
        }
    }

}
