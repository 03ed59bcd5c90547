/*
 * Lets the user edit first and last name, prefilled from the launching intent's extras. The save
 * menu item triggers a POST of both fields. The response updates AccountManager before the screen
 * closes. The progress indicator shown at submit is hidden again on both success and failure.
 */
package au.com.selrenor.android.profile;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import au.com.selrenor.android.App;
import au.com.selrenor.android.BaseActivity;
import au.com.selrenor.android.R;
import au.com.selrenor.android.data.AccountManager;
import au.com.selrenor.android.net.request.ApiErrorListener;
import au.com.selrenor.android.net.request.JsonObjectRequest;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

public class EditNameActivity extends BaseActivity {

    private TextView firstNameView;
    private TextView lastNameView;

    private void bindViews() {
        firstNameView = findViewById(R.id.edit_name_first_name);
        // Extras may be absent, in which case the field gets null text.
        firstNameView.setText(getIntent().getStringExtra("firstName"));

        lastNameView = findViewById(R.id.edit_name_last_name);
        lastNameView.setText(getIntent().getStringExtra("lastName"));
    }

    private void handleSaveResponse(JSONObject response) {
        hideProgress();

        // A null response and a response that AccountManager rejects lead to the same error
        // message, and the screen stays open so the user can retry.
        if (response == null || !AccountManager.getInstance().updateAccount(response)) {
            showError(getString(R.string.error_network_error_code, 12111));
            return;
        }

        showToast(R.string.edit_name_succeeded);
        finish();
    }

    /**
     * Sends the field text as typed, with no trimming or empty check, so blank names are posted as
     * empty strings.
     */
    private void submitName() {
        showProgress();

        HashMap<String, String> params = new HashMap<>();
        params.put("firstName", firstNameView.getText().toString());
        params.put("lastName", lastNameView.getText().toString());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.app.example/v3/account/local/me",
                params, response -> handleSaveResponse(response), new ApiErrorListener(this) {
            @Override
            protected boolean isLocallyHandled(VolleyError error) {
                // Hiding progress here matches handleSaveResponse, so failed requests also clear
                // the indicator.
                hideProgress();
                return false;
            }
        });
        request.setSendCookies(true);
        request.setSendDeviceHeaders(true);
        // Caching is turned off so this POST's response is never served from Volley's cache.
        request.setShouldCache(false);
        App.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_name);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        bindViews();
    }

    @Override
    protected int getTitleResId() {
        return R.string.screen_edit_name;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //noinspection SimplifiableIfStatement
        if (item.getItemId() == R.id.action_save) {
            submitName();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
