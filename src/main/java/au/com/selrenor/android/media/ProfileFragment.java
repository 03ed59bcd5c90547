/*
 * Inflates the profile tab, whose row clicks are wired in the layout rather than here. On each
 * resume it shows exactly one of the login and logout rows, according to AccountManager's guest
 * state.
 */
package au.com.selrenor.android.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import au.com.selrenor.android.R;
import au.com.selrenor.android.data.AccountManager;

/**
 * The profile tab. Each row's android:onClick names a public handler of ProfileActivity, which
 * the hosting MerchantListActivity inherits, so the actions run in the host. Guests see the log in
 * row, signed-in users the log out row.
 */
public class ProfileFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, since logging in or out happens on other screens.
        View view = getView();
        // getView is null when no view has been created, and then the rows are left alone.
        if (view != null) {
            boolean guest = AccountManager.getInstance().isGuest();
            // The two rows always take opposite visibilities, so exactly one of them shows.
            view.findViewById(R.id.profile_login).setVisibility(guest ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.profile_logout).setVisibility(guest ? View.GONE : View.VISIBLE);
        }
    }
}
