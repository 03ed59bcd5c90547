/*
 * Collects a phone number, posts it to the account phone-update endpoint, and on success opens
 * VerifyPhonePINActivity for the code step. When the field is empty and gets focus or a tap, it
 * launches Google's credentials hint picker and fills the field with the number the user picks.
 * Text changes show the clear control and enable confirm once the text has at least 8 non-space
 * characters, and Done, Go or Enter also confirm. A RESULT_OK from the PIN screen finishes this
 * screen with RESULT_OK. The forAuthorization extra is forwarded to the PIN screen and decides
 * whether back leaves at once or asks first.
 */
package au.com.selrenor.android;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import au.com.selrenor.android.util.ErrorLogger;
import au.com.selrenor.android.util.KeyboardUtils;
import au.com.selrenor.android.util.NetworkUtils;
import au.com.selrenor.android.net.request.ApiErrorListener;
import au.com.selrenor.android.net.request.StringRequest;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.google.android.gms.auth.api.credentials.HintRequest;

import java.util.HashMap;

public class VerifyPhoneActivity extends BaseActivity {
    // Phone view
    private EditText phoneField;
    private Button confirmButton;
    /**
     * True means back cancels straight away without the confirmation dialog.
     */
    private boolean forAuthorization = false;
    /**
     * requestPhoneHint returns silently while this is null.
     */
    private CredentialsClient credentialsClient;

    @Override
    protected int getScreenNameRes() {
        return R.string.screen_verify_phone;
    }

    private void findPhoneViews() {
        phoneField = findViewById(R.id.verify_phone_phone);
        confirmButton = findViewById(R.id.verify_phone_confirm);
    }

    /**
     * Builds a hint request for phone numbers only and launches the picker with request code
     * 19910, which onActivityResult matches to fill the field; any launch exception is logged and
     * no picker appears, so the user types the number instead.
     */
    private void requestPhoneHint() {
        if (credentialsClient == null) {
            return;
        }
        HintRequest hintRequest = new HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build();
        PendingIntent intent = credentialsClient.getHintPickerIntent(hintRequest);
        try {
            // Request code of the phone number hint picker
            startIntentSenderForResult(intent.getIntentSender(),
                    19910, null, 0, 0, 0);
        } catch (Exception exception) {
            ErrorLogger.logException(exception);
        }
    }

    private void showPhoneNumber(String phone) {
        phoneField.setText(phone);
    }

    private void setupListeners() {
        // Click is handled as well as focus because a field that already has focus gets no new
        // focus event when tapped again.
        phoneField.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                String number = phoneField.getText().toString();
                if (TextUtils.isEmpty(number)) {
                    requestPhoneHint();
                }
            }
        });
        phoneField.setOnClickListener(v -> {
            String number = phoneField.getText().toString();
            if (TextUtils.isEmpty(number)) {
                requestPhoneHint();
            }
        });
        phoneField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are removed before counting, so "0412 345" counts 7 characters and keeps
                // confirm disabled, while "0412 3456" counts 8 and enables it.
                String digits = s.toString().replace(" ", "");
                findViewById(R.id.clear_number).setVisibility(digits.length() > 0 ? View.VISIBLE : View.GONE);
                confirmButton.setEnabled(digits.length() >= 8);
            }
        });
        phoneField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Soft-keyboard actions arrive with a null event, hence the null check; returning
                // true consumes the action so the IME does not also run its default.
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    onConfirm(null);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone);
        // Defaults to false when the extra is absent, so back then asks for confirmation.
        forAuthorization = this.getIntent().getBooleanExtra("forAuthorization", false);
        // Created before the listeners are attached, so a hint request they trigger finds a
        // client.
        credentialsClient = Credentials.getClient(this);
        findPhoneViews();
        setupListeners();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    private void showCancelConfirmation() {
        showConfirmDialog(true, R.string.verify_phone_cancel_confirm_title, R.string.verify_phone_cancel_confirm_no,
                null,
                R.string.verify_phone_cancel_confirm_yes,
                (dialog, which) -> {
                    // Calls the superclass back behaviour directly, because this class's
                    // onBackPressed would only show the dialog again.
                    super.onBackPressed();
                },
                R.string.verify_phone_cancel_confirm_content);
    }

    private void showKeyboardDelayed() {
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus and the implicit soft-keyboard request run 250 ms later on this thread's Handler
        // rather than at once.
        new Handler().postDelayed(() -> {
            phoneField.requestFocus();
            imm.showSoftInput(phoneField, InputMethodManager.SHOW_IMPLICIT);
        }, 250);
    }

    // Click actions
    public void clearPhone(View v) {
        phoneField.setText("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 19910 is the code set in requestPhoneHint; 19901 is the code set in onConfirm for the
        // PIN screen. A cancelled picker falls through to showing the keyboard so the number can
        // be typed.
        if (requestCode == 19910) {
            // Obtain the phone number from the result
            if (resultCode == RESULT_OK) {
                // The credential's id carries the phone number the user chose in the picker.
                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                String phoneNumber = credential.getId();
                showPhoneNumber(phoneNumber);
            } else {
                // Show keyboard to user.
                showKeyboardDelayed();
            }
        } else if (requestCode == 19901) {
            // The keyboard is hidden whatever the PIN screen returned; on any other result the
            // user stays here with the number still in the field.
            KeyboardUtils.Companion.hideKeyboard(phoneField);
            if (resultCode == RESULT_OK) {
                // The phone number was verified, so return success.
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The caller gets RESULT_CANCELED immediately; otherwise the dialog's confirm button
        // performs the default back.
        if (forAuthorization) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            showCancelConfirmation();
        }
    }

    /**
     * Also called with a null view from the editor action. Offline, only a message is shown and no
     * request is sent; spaces are stripped from the number before posting.
     */
    public void onConfirm(View v) {
        if (!NetworkUtils.isNetworkConnected()) {
            showMessage(R.string.error_require_internet_connection);
            return;
        }
        final String phoneNumber = phoneField.getText().toString().replace(" ", "");
        showProgress();
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phoneNumber);
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://api.app.example/v3/account/local/update/phone", params,
                response -> {
                    // On success the PIN screen is started with request code 19901; the number
                    // passed to it is the field text as shown, spaces included.
                    hideProgress();
                    Intent intent = new Intent(VerifyPhoneActivity.this, VerifyPhonePINActivity.class);
                    intent.putExtra("phoneNumber", phoneField.getText().toString());
                    intent.putExtra("forAuthorization", forAuthorization);
                    startActivityForResult(intent, 19901);
                },
                new ApiErrorListener(this) {
                    @Override
                    protected boolean isLocallyHandled(VolleyError error) {
                        hideProgress();
                        return false;
                    }
                });
        // Cookies and device headers go with the request, and Volley's response cache is turned
        // off for it.
        request.setSendCookies(true);
        request.setSendDeviceHeaders(true);
        request.setShouldCache(false);
        App.getInstance().getRequestQueue().add(request);
    }

    public void onHelp(View v) {
        showMessage(R.string.verify_phone_help_message);
    }
}
