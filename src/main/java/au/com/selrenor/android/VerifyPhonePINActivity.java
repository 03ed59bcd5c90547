/*
 * Accepts the verification code sent to the number from VerifyPhoneActivity and posts it to the
 * phone-verify endpoint; a successful response updates the stored account through AccountManager
 * and finishes with RESULT_OK. The code can be typed, and is submitted automatically once the
 * field holds four or more digits, or filled in by Google's SMS Retriever. onCreate starts the
 * retriever, its success registers SmsRetrievedReceiver, and a received message has its first 3–4
 * digit run written into the field, where the text watcher may submit it. smsReceiver is non-null
 * only while registered, and the receiver is removed on confirm, on extraction and in onStop.
 * Resend repeats the phone-update request, and Skip finishes with RESULT_CANCELED.
 */
package au.com.selrenor.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import au.com.selrenor.android.data.AccountManager;
import au.com.selrenor.android.util.ErrorLogger;
import au.com.selrenor.android.util.NetworkUtils;
import au.com.selrenor.android.net.request.ApiErrorListener;
import au.com.selrenor.android.net.request.JsonObjectRequest;
import au.com.selrenor.android.net.request.StringRequest;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerifyPhonePINActivity extends BaseActivity {
    private boolean isActive = true;
    // Phone number the code was sent to
    private String phoneNumber = "";
    private boolean forAuthorization = false;
    // Sms receiver
    private SmsRetrievedReceiver smsReceiver;

    // Views
    private EditText codeField;
    private Button resendButton;
    private Button skipButton;

    @Override
    protected int getScreenNameRes() {
        return R.string.screen_verify_phone_pin;
    }

    /**
     * Runs after phoneNumber is read in onCreate, because the title string is formatted with it;
     * Html.fromHtml renders markup held in the string resources.
     */
    private void findViews() {
        // Text title
        ((TextView) findViewById(R.id.verify_phone_pin_title)).setText(Html.fromHtml(getString(R.string.verify_phone_pin_title, phoneNumber)));
        // Pin
        codeField = findViewById(R.id.verify_phone_pin_code);
        // Resend button
        resendButton = findViewById(R.id.resend);
        resendButton.setText(Html.fromHtml(getString(R.string.account_verification_resend_pin)));
        // Skip button
        skipButton = findViewById(R.id.skip);
        skipButton.setText(Html.fromHtml(getString(R.string.account_verification_skip)));
    }

    private void setupListeners() {
        codeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = codeField.getText().toString().trim();
                // Auto-submit needs trimmed text of digits only, at least four: "123" waits,
                // "1234" calls onConfirm.
                if (input.length() >= 4 && input.matches("^[0-9]{4,}$")) {
                    onConfirm(null);
                }
            }
        });
        codeField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    onConfirm(null);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The receiver is registered only after Play services reports that the retriever started;
     * until then no broadcast is expected.
     */
    private void registerSmsRetriever() {
        SmsRetrieverClient client = SmsRetriever.getClient(this);
        Task<Void> task = client.startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Start SMS listener to automatically extract the validation code, unless onStop
                // has already run and would never unregister it
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    registerSmsReceiver();
                }
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // A failure is only logged, so typing the code by hand still works.
                ErrorLogger.logException(e);
            }
        });
    }

    private void registerSmsReceiver() {
        smsReceiver = new SmsRetrievedReceiver();
        final IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        // Passing SmsRetriever.SEND_PERMISSION accepts broadcasts only from senders holding that
        // permission.
        registerReceiver(smsReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null);
    }

    /**
     * The null check and reset make every call after the first a no-op, so the confirm, extraction
     * and onStop paths can all call it.
     */
    private void unregisterSmsReceiver() {
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    /**
     * Unregisters first so only one message is handled. The pattern takes the first run of 3 or 4
     * digits, greedily: "Your code is 48213" gives "4821".
     */
    private void extractPin(String message) {
        unregisterSmsReceiver();
        Pattern p = Pattern.compile("[0-9]{3,4}");
        Matcher m = p.matcher(message);
        if (m.find()) {
            // setText fires the text watcher, which submits when the match has four digits; a
            // 3-digit match stays in the field for the user.
            codeField.setText(m.group());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone_pin);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        forAuthorization = this.getIntent().getBooleanExtra("forAuthorization", false);
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        findViews();
        // Started here once per creation; the receiver it leads to is registered only while the
        // activity is at least STARTED.
        registerSmsRetriever();
        setupListeners();
    }

    // Click actions
    public void onConfirm(View v) {
        // Unregisters before any check, so after the user submits, later SMS messages are ignored
        // even if the input is rejected or the request fails.
        unregisterSmsReceiver();
        if (!NetworkUtils.isNetworkConnected()) {
            showMessage(R.string.error_require_internet_connection);
            return;
        }
        final String input = codeField.getText().toString().trim();
        // Same four-or-more digit rule as the text watcher; anything else sets an error on the
        // field and sends nothing.
        if (!input.matches("^[0-9]{4,}$")) {
            codeField.setError(getString(R.string.verify_phone_pin_input_invalid));
            return;
        }
        showProgress();
        HashMap<String, String> params = new HashMap<>();
        params.put("code", input);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://api.app.example/v3/account/local/verify/phone", params,
                response -> {
                    hideProgress();
                    // A null response or an account update that returns false shows network error
                    // 11001 and keeps this screen open.
                    if (response == null || !AccountManager.getInstance().updateAccount(response)) {
                        showErrorMessage(getString(R.string.error_network_error_code, 11001));
                        return;
                    }
                    // VerifyPhoneActivity receives RESULT_OK under request code 19901 and then
                    // finishes with RESULT_OK too.
                    showToast(R.string.verify_phone_verified);
                    setResult(RESULT_OK);
                    finish();
                },
                new ApiErrorListener(this) {
                    @Override
                    protected boolean isLocallyHandled(VolleyError error) {
                        hideProgress();
                        return false;
                    }
                });
        request.setSendCookies(true);
        request.setSendDeviceHeaders(true);
        request.setShouldCache(false);
        App.getInstance().getRequestQueue().add(request);
    }

    /**
     * Posts the stored phoneNumber to the same update endpoint the first screen used; success only
     * hides progress, and no connectivity check runs first.
     */
    public void onResend(View v) {
        showProgress();
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phoneNumber);
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://api.app.example/v3/account/local/update/phone", params,
                response -> hideProgress(),
                new ApiErrorListener(this) {
                    @Override
                    protected boolean isLocallyHandled(VolleyError error) {
                        hideProgress();
                        return false;
                    }
                });
        request.setSendCookies(true);
        request.setSendDeviceHeaders(true);
        request.setShouldCache(false);
        App.getInstance().getRequestQueue().add(request);
    }

    /**
     * VerifyPhoneActivity, on this result, only hides the keyboard and stays open.
     */
    public void onSkip(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onStop() {
        // Together with the STARTED check in registerSmsRetriever, this leaves no receiver
        // registered after the activity stops.
        unregisterSmsReceiver();
        super.onStop();
    }

    /**
     * An inner class, so it can call extractPin on the enclosing activity.
     */
    class SmsRetrievedReceiver extends BroadcastReceiver {
        public SmsRetrievedReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Only a SUCCESS status reads the message; other statuses are ignored and the receiver
            // stays registered until confirm or onStop removes it.
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(action)) {
                final Bundle extras = intent.getExtras();
                if (extras != null) {
                    final Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                    if (status != null) {
                        final int statusCode = status.getStatusCode();
                        if (statusCode == CommonStatusCodes.SUCCESS) {
                            String pinMsg = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                            extractPin(pinMsg);
                        }
                    }
                }
            }
        }
    }
}
