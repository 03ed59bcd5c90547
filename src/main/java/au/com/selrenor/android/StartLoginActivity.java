/*
 * The two buttons differ only in the login flag passed to PromoLoginActivity, and its result
 * decides whether this screen closes. The fromTour flag is read once from the intent. It is
 * forwarded as "start" and changes what skip, back and a cancelled login do.
 */
package au.com.selrenor.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * The sign-in entry: the user chooses to sign up or to sign in, both in PromoLoginActivity. Ends
 * with RESULT_OK once signed in, so the caller can rerun the action that needed an account.
 * Opened from the tour (extra "fromTour"), it is the way into the app, so the main screen opens
 * after it whatever the outcome.
 */
public class StartLoginActivity extends BaseActivity {

    /**
     * Request code that onActivityResult matches, so results of other requests are ignored.
     */
    private static final int REQUEST_LOGIN = 21101;

    private boolean fromTour;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_start_login;
    }

    @Override
    protected int getScreenNameRes() {
        return R.string.screen_start_login;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromTour = getIntent().getBooleanExtra("fromTour", false);
    }

    public void onSignUp(View view) {
        openLogin(false);
    }

    public void onSignIn(View view) {
        openLogin(true);
    }

    /**
     * With "start", PromoLoginActivity itself opens the main screen when it ends.
     */
    private void openLogin(boolean signIn) {
        Intent intent = new Intent(this, PromoLoginActivity.class);
        intent.putExtra("login", signIn);
        intent.putExtra("start", fromTour);
        // Started for result so onActivityResult can pass a successful sign-in on to this screen's
        // own caller.
        startActivityForResult(intent, REQUEST_LOGIN);
    }

    /**
     * Signed in: reports OK and closes. From the tour the login screen has already opened the
     * main screen, so this one closes whatever the result; otherwise a cancelled login leaves the
     * choice on screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_LOGIN) {
            return;
        }
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else if (fromTour) {
            finish();
        }
    }

    /**
     * Skipping sign-in from the tour goes on to the main screen as a guest.
     */
    public void onSkip(View view) {
        if (fromTour) {
            startActivity(new Intent(this, MerchantListActivity.class));
        }
        // Outside the tour the caller is still below, so finishing alone returns to it, with no
        // result set (RESULT_CANCELED).
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back behaves exactly like skip; onSkip ignores its view argument, so null is passed.
        onSkip(null);
    }
}
