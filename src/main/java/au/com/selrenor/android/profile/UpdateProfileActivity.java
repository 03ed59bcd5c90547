/*
 * Shows the signed-in user's profile and routes to screens for editing name, password and phone.
 * Views are bound in onCreate but filled only when an Otto SessionHolder event reaches
 * onChangeAccount. That handler also stores the first and last name, which onChangeName passes to
 * EditNameActivity as extras. A missing or guest session ends the screen.
 */
package au.com.selrenor.android.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import au.com.selrenor.android.BaseActivity;
import au.com.selrenor.android.ChangePasswordActivity;
import au.com.selrenor.android.R;
import au.com.selrenor.android.VerifyPhoneActivity;
import au.com.selrenor.android.net.model.SessionHolder;

import com.squareup.otto.Subscribe;

public class UpdateProfileActivity extends BaseActivity {

    private TextView nameView;
    private TextView avatarNameView;
    private TextView phoneView;
    private TextView emailView;
    private TextView usernameView;

    private String firstName;
    private String lastName;

    private void bindViews() {
        nameView = findViewById(R.id.update_profile_name);
        avatarNameView = findViewById(R.id.update_profile_avatar_name);
        phoneView = findViewById(R.id.update_profile_phone);
        emailView = findViewById(R.id.update_profile_email);
        usernameView = findViewById(R.id.handle_username);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update_profile);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        bindViews();
    }

    @Override
    protected int getTitleResId() {
        return R.string.screen_update_profile;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Subscribe
    public void onChangeAccount(SessionHolder holder) {
        // A null session and a guest session are treated the same way: the user is told the login
        // expired and the screen closes.
        if (holder.session == null || holder.session.isGuest()) {
            showToast(R.string.error_login_expired);
            finish();
        } else {
            // The handle is set only when present, so an empty handle leaves the layout's own text
            // in place.
            if (!TextUtils.isEmpty(holder.session.getHandle())) {
                usernameView.setText(Html.fromHtml(
                        getString(R.string.lvn_handle_name, holder.session.getHandle())));
            }

            nameView.setText(holder.session.getDisplayName());
            // The emptiness check keeps substring from running on an empty string, which would
            // throw. For example, " ana lee " trims to "ana lee" and shows "A".
            if (!TextUtils.isEmpty(holder.session.getDisplayName().trim())) {
                avatarNameView.setText(holder.session.getDisplayName().trim()
                        .substring(0, 1).toUpperCase());
            }

            // Stored for onChangeName. If no session event has arrived yet, these stay null and
            // EditNameActivity opens with empty fields.
            firstName = holder.session.getFirstName();
            lastName = holder.session.getLastName();
            emailView.setText(holder.session.getEmail());

            phoneView.setText(holder.session.getPhoneFormatted());
            // Once the phone is verified, the field stops being clickable and its compound
            // drawables are removed.
            if (holder.session.isPhoneVerified()) {
                phoneView.setClickable(false);
                phoneView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    /**
     * The name and other change handlers take a View so they can act as click handlers.
     */
    public void onChangeName(View view) {
        Intent intent = new Intent(this, EditNameActivity.class);
        intent.putExtra("firstName", firstName);
        intent.putExtra("lastName", lastName);
        startActivity(intent);
    }

    public void onChangePassword(View view) {
        startActivity(new Intent(this, ChangePasswordActivity.class));
    }

    public void onChangePhone(View view) {
        startActivity(new Intent(this, VerifyPhoneActivity.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_save, menu);
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //noinspection SimplifiableIfStatement
        if (item.getItemId() == R.id.action_save) {
            showToast(R.string.update_profile_succeeded);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
