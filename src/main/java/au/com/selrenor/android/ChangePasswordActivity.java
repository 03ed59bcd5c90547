/*
 * Opens the reset-password page through the base class's web-page helper, tagged with this
 * screen's name, and finishes in the same onCreate call, so this screen is never left on the back
 * stack.
 */
package au.com.selrenor.android;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * The backend has no call to change a password; passwords are changed on the website's
 * reset-password page, the same page the login screen opens. This screen opens that page and
 * closes, so the user comes back to the profile details.
 */
public class ChangePasswordActivity extends BaseActivity {

    static final String CHANGE_PASSWORD_URL = "https://www.company.example/r/reset_password";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openWebPage(R.string.web_title_reset_password, CHANGE_PASSWORD_URL, R.string.screen_change_password);
        finish();
    }
}
