/*
 * Runs email sign-in or registration on one screen, chosen by the "login" extra, and also offers
 * Facebook and Google sign-in and the Google saved-password store. Each path ends in submitAuth
 * from AuthActivity with a type: 1 for registration, 2 for email sign-in, 5 for Facebook and 6 for
 * Google. The outcome returns through onAuthSuccess or onAuthError. After success the flow may
 * save the password, sends unverified accounts to phone verification, offers payment setup after
 * registration, and ends in finishAuthFlow. Sub-screens and Google resolutions return through
 * onActivityResult by request code, while credentialSaveAllowed, isResolving and
 * pendingGoogleSignIn carry state between these callbacks.
 */
package au.com.selrenor.android;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import au.com.selrenor.android.data.AccountManager;
import au.com.selrenor.android.data.AppSettings;
import au.com.selrenor.android.login.Add3rdPartyPaymentActivity;
import au.com.selrenor.android.util.AnalyticsTracker;
import au.com.selrenor.android.util.CodeValidator;
import au.com.selrenor.android.util.DeviceInfo;
import au.com.selrenor.android.util.ErrorLogger;
import au.com.selrenor.android.util.FirebaseEvents;
import au.com.selrenor.android.util.KeyboardUtils;
import au.com.selrenor.android.promo2.LegalLinksConfig;
import au.com.selrenor.android.widget.AutoCompleteTextView;

import com.facebook.CallbackManager;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResponse;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;

public class PromoLoginActivity extends AuthActivity {

    private AutoCompleteTextView usernameField;
    private EditText passwordField;
    private EditText firstNameField;
    private EditText lastNameField;
    private TextView termsTextView;

    private Button forgetPasswordButton;
    private Button submitButton;

    private View firstDivider, secondDivider;

    /**
     * Set from the "login" extra in onCreate before any view setup. True means sign-in and false
     * registration; it decides validation, auth type and the path after success.
     */
    private boolean loginMode = false;

    /**
     * Flipped on each showPwd tap; the label and transformation are chosen from its value before
     * the flip.
     */
    private boolean passwordVisible;

    /**
     * Created in setupFacebookLogin during onCreate; onActivityResult passes unmatched results to
     * it.
     */
    private CallbackManager facebookCallbackManager = null;
    private LoginButton facebookLoginButton;

    /**
     * googleAccount and pendingGoogleSignIn carry a Google result from onActivityResult to
     * onPostResume, where the token is submitted once.
     */
    private GoogleSignInAccount googleAccount = null;
    private boolean pendingGoogleSignIn = false;

    /**
     * True while a Google resolution screen is open, so resolveApiException starts no second one;
     * onActivityResult clears it after any result.
     */
    private boolean isResolving;

    /**
     * True for form submissions and false once a social button is tapped. It gates requesting,
     * saving and deleting the stored email and password.
     */
    private boolean credentialSaveAllowed = true;

    /**
     * True when the system autofill service is on; then no saved password is requested or saved.
     */
    private boolean autofillEnabled = false;

    /**
     * Opens this screen again in the other mode: type 1 in sign-in mode, any other type in
     * registration. The result comes back under 21101.
     */
    private void openLoginScreen(int type) {
        Intent intent = new Intent(this, PromoLoginActivity.class);
        intent.putExtra("login", type == 1);
        startActivityForResult(intent, 21101);
    }

    private void fillFromCredential(Credential credential) {
        // Fills both fields and submits at once with saving allowed; a null credential does
        // nothing.
        if (credential == null)
            return;

        usernameField.setText(credential.getId());
        passwordField.setText(credential.getPassword());
        credentialSaveAllowed = true;
        submitForm();
    }

    private void signInWithCredential(Credential credential) {
        if (credential == null)
            return;

        usernameField.setText(credential.getId());
        passwordField.setText(credential.getPassword());
        // The fields are filled even when one part is empty, but only a complete pair signs in.
        if (TextUtils.isEmpty(credential.getId()) || TextUtils.isEmpty(credential.getPassword())) {
            return;
        } else {
            showProgress();
            //auto login
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    credentialSaveAllowed = true;
                    submitForm();
                }
            }, 1000);

        }
    }

    private void requestSavedCredentials() {
        CredentialRequest credentialRequest = new CredentialRequest.Builder()
                .setPasswordLoginSupported(true)
                .build();

        // On success the credential is filled in and submitted. A resolvable failure opens
        // Google's resolution screen under request code 3, which onActivityResult hands to
        // signInWithCredential. Any other failure is ignored.
        credentialsClient.request(credentialRequest).addOnCompleteListener(
                new OnCompleteListener<CredentialRequestResponse>() {
                    @Override
                    public void onComplete(Task<CredentialRequestResponse> task) {
                        if (task.isSuccessful()) {
                            fillFromCredential(task.getResult().getCredential());
                            return;
                        }

                        Exception e = task.getException();
                        if (e instanceof ResolvableApiException) {
                            resolveApiException((ResolvableApiException) e, 3);
                        }
                    }
                });
    }

    private void startGoogleSignIn() {
        // The result returns under 29012 and goes to handleGoogleSignInResult.
        startActivityForResult(googleSignInClient.getSignInIntent(), 29012);
    }

    private void submitForm() {
        boolean valid = true;
        // Registration checks names first, so with an empty first name no email error is shown
        // yet.
        if (!loginMode) {
            valid = validateRegistrationNames();
        }

        if (!valid)
            return;

        // Values are trimmed, so the password sent matches what isPasswordValid measured.
        String username = usernameField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();

        valid = validateCredentials();
        if (!valid)
            return;

        KeyboardUtils.Companion.hideKeyboard(passwordField);

        HashMap<String, String> params = new HashMap<>();
        params.put("email", username);
        params.put("password", password);
        if (!loginMode) {
            String firstName = firstNameField.getText().toString().trim();
            String lastName = lastNameField.getText().toString().trim();
            params.put("firstName", firstName);
            params.put("lastName", lastName);
        }
        // Email sign-in is type 2 and registration type 1; the name keys are only sent for
        // registration.
        submitAuth(loginMode ? 2 : 1, params);
    }

    private void resolveApiException(ResolvableApiException resolvable, int requestCode) {
        // While a resolution is already open, a second request is dropped without continuing the
        // flow.
        if (isResolving) {
            return;
        }
        if (resolvable != null) {
            try {
                resolvable.startResolutionForResult(this, requestCode);
                // The flag is set only after the resolution screen starts. If sending the intent
                // fails, the exception is logged and the flag stays false.
                isResolving = true;
            } catch (IntentSender.SendIntentException e) {
                ErrorLogger.logException(e);
            }
        } else {
            // Without a resolvable exception, request code 1 resubmits the form with saving
            // allowed.
            if (requestCode == 1) {
                credentialSaveAllowed = true;
                submitForm();
            }
        }
    }

    private void setupLoginMode() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_activity_promo_login_login);
        }
        submitButton.setText(R.string.promo_login_signin);
        firstDivider.setVisibility(View.GONE);
        secondDivider.setVisibility(View.GONE);
        firstNameField.setVisibility(View.GONE);
        lastNameField.setVisibility(View.GONE);
        forgetPasswordButton.setVisibility(View.VISIBLE);
        usernameField.setHint(R.string.login_username_hint);
        passwordField.setHint(R.string.login_password_hint);

        // Sign-in and registration use different terms strings; both must contain the words
        // setupTermsText looks for.
        setupTermsText(getString(R.string.login_terms_privacy));

        AnalyticsTracker.getInstance(this).logScreen(getString(R.string.seg_screen_login), null);
    }

    private void setupRegisterMode() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_activity_promo_login);
        }
        submitButton.setText(R.string.promo_login_continue);
        firstDivider.setVisibility(View.VISIBLE);
        secondDivider.setVisibility(View.VISIBLE);
        firstNameField.setVisibility(View.VISIBLE);
        lastNameField.setVisibility(View.VISIBLE);
        forgetPasswordButton.setVisibility(View.GONE);
        usernameField.setHint(R.string.register_username_hint);
        passwordField.setHint(R.string.register_password_hint);
        setupTermsText(getString(R.string.register_terms_privacy));

        AnalyticsTracker.getInstance(this).logScreen(getString(R.string.seg_screen_signup), null);
    }

    private void setupFacebookLogin() {
        facebookCallbackManager = CallbackManager.Factory.create();
        facebookLoginButton = findViewById(R.id.promo_login_facebook);
        // Asks for the profile and email permissions. Cancel and error are ignored, which leaves
        // the user on this screen.
        facebookLoginButton.setPermissions("public_profile", "email");
        facebookLoginButton.registerCallback(facebookCallbackManager, new com.facebook.FacebookCallback<com.facebook.login.LoginResult>() {

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(final com.facebook.FacebookException exception) {
            }

            @Override
            public void onSuccess(final com.facebook.login.LoginResult result) {
                // The token is submitted 200 ms later through a Handler bound to the thread
                // running this callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        signInWithFacebookToken(result.getAccessToken().getToken());
                    }
                }, 200);
            }
        });
    }

    private void setupTermsText(String source) {
        // Only the first occurrence of each English word is linked, so the localized string must
        // contain "Terms" and "Privacy Policy" exactly. Otherwise indexOf gives -1, and setSpan
        // rejects a negative start.
        final int termsPosition = source.indexOf("Terms");
        final int privacyPosition = source.indexOf("Privacy Policy");

        final Spannable spannableString = Spannable.Factory.getInstance().newSpannable(source);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openWebPage(R.string.selrenor, LegalLinksConfig.Companion.getTermsUrl(), R.string.screen_terms_of_services);
            }
        };
        // The end offsets are the word lengths: "Terms" has 5 characters and "Privacy Policy" 14.
        // A "Terms" found at index 30 is therefore linked over 30 to 35.
        spannableString.setSpan(clickableSpan, termsPosition, termsPosition + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openWebPage(R.string.selrenor, LegalLinksConfig.Companion.getPrivacyPolicyUrl(), R.string.screen_privacy_policy);
            }
        };
        spannableString.setSpan(clickableSpan, privacyPosition, privacyPosition + 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        termsTextView.setLinkTextColor(
                getResources().getColor(R.color.brand_pink)
        );
        termsTextView.setText(spannableString);
        // LinkMovementMethod is what passes taps on to the clickable spans.
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private boolean isUsernameValid() {
        String username = usernameField.getText().toString().trim();
        // The trimmed text must be non-blank and pass CodeValidator.isValidEmail.
        return org.apache.commons.lang3.StringUtils.isNotBlank(username) && CodeValidator.isValidEmail(username);
    }

    private boolean isPasswordValid() {
        String password = passwordField.getText().toString().trim();
        int minLength = getResources().getInteger(R.integer.password_minLength);
        int maxLength = getResources().getInteger(R.integer.password_maxLength);
        // The length bounds come from integer resources and are inclusive; with a minimum of 6, "
        // abc  " trims to 3 characters and fails.
        return org.apache.commons.lang3.StringUtils.isNotBlank(password) && password.length() >= minLength && password.length() <= maxLength;
    }

    private boolean validateCredentials() {
        // Only the first failing field gets an error, and the form stops there.
        if (!isUsernameValid()) {
            usernameField.setError(getString(R.string.error_username_invalid));
            return false;
        }

        if (!isPasswordValid()) {
            passwordField.setError(getString(R.string.error_password_invalid_length));
            return false;
        }

        return true;
    }

    private boolean validateRegistrationNames() {
        // Whitespace-only names count as blank; names are trimmed later in submitForm.
        if (org.apache.commons.lang3.StringUtils.isBlank(firstNameField.getText().toString())) {
            firstNameField.setError(getString(R.string.error_first_name_required));
            return false;
        }
        if (org.apache.commons.lang3.StringUtils.isBlank(lastNameField.getText().toString())) {
            lastNameField.setError(getString(R.string.error_last_name_required));
            return false;
        }
        return true;
    }

    private void proceedAfterSignIn() {
        // Unverified accounts go through phone verification under 20904 first; any result other
        // than CANCELED then continues to proceedToPaymentSetup.
        if (AccountManager.getInstance().isPhoneVerified()) {
            proceedToPaymentSetup();
        } else {
            startPhoneVerification();
        }
    }

    private void bindViews() {
        usernameField = findViewById(R.id.login_username);
        passwordField = findViewById(R.id.login_password);
        firstNameField = findViewById(R.id.register_first_name);
        lastNameField = findViewById(R.id.register_last_name);
        submitButton = findViewById(R.id.promo_login_register);
        // Each field gets its own watcher, and any edit recomputes from all fields whether the
        // submit button is enabled.
        usernameField.addTextChangedListener(createFormWatcher());
        passwordField.addTextChangedListener(createFormWatcher());
        firstNameField.addTextChangedListener(createFormWatcher());
        lastNameField.addTextChangedListener(createFormWatcher());
        firstDivider = findViewById(R.id.divider1);
        secondDivider = findViewById(R.id.divider2);
        forgetPasswordButton = findViewById(R.id.login_forget_password);
        termsTextView = findViewById(R.id.promo_login_terms);
    }

    private TextWatcher createFormWatcher() {
        return new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (loginMode) {
                    submitButton.setEnabled(isUsernameValid() && isPasswordValid());
                } else {
                    // Registration also needs both names non-blank; the email and password rules
                    // are the same ones submitForm applies.
                    submitButton.setEnabled(isUsernameValid() && isPasswordValid()
                            && org.apache.commons.lang3.StringUtils.isNoneBlank(firstNameField.getText().toString(), lastNameField.getText().toString()));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    private void deleteSavedCredential() {
        if (credentialsClient == null) {
            return;
        }

        try {
            // The credential to delete is rebuilt from the current field values. Any exception
            // while building or deleting is logged, and the completion result is ignored.
            Credential credential = new Credential.Builder(usernameField.getText().toString().trim())
                    .setPassword(passwordField.getText().toString().trim())
                    .build();

            credentialsClient.delete(credential).addOnCompleteListener(
                    new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                        }
                    });
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        // Auto sign-in is turned off even if the delete failed.
        credentialsClient.disableAutoSignIn();
    }

    private void finishAuthFlow() {
        // A screen started with the "start" extra, or not started for a result, opens the merchant
        // list before closing; otherwise it just closes back to its caller.
        if (getIntent().getBooleanExtra("start", false) || getCallingActivity() == null) {
            startActivity(new Intent(this, MerchantListActivity.class));
        }
        finish();
    }

    /**
     * After registration, the next screen depends on which payment option the device supports.
     * Either one comes back under 20903. Sign-in, or a device with neither option, skips this and
     * ends the flow.
     */
    private void proceedToPaymentSetup() {
        if (!loginMode) {
            // The Alipay package check comes first, so a device with both options gets the
            // third-party payment screen.
            if (DeviceInfo.isPackageInstalled(getString(R.string.merchant_alipay_packagename))) {
                startActivityForResult(new Intent(this, Add3rdPartyPaymentActivity.class), 20903);
            } else if (AppSettings.getInstance().isGooglePayValid()) {
                startActivityForResult(new Intent(this, GooglePayAvailableActivity.class), 20903);
            } else {
                finishAuthFlow();
            }
        } else {
            finishAuthFlow();
        }
    }


    private void startPhoneVerification() {
        Intent intent = new Intent(this, VerifyPhoneActivity.class);
        // The "forAuthorization" extra goes to the verification screen, whose result comes back
        // under 20904.
        intent.putExtra("forAuthorization", true);
        startActivityForResult(intent, 20904);
    }

    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException for a failed sign-in; it is logged and no sign-in is
            // left pending.
            googleAccount = completedTask.getResult(ApiException.class);
            pendingGoogleSignIn = true;
        } catch (ApiException e) {
            ErrorLogger.logException(e);
        }
    }

    private void clearAllSessions() {
        // Used when phone verification is cancelled: signs out of Google, Facebook and the app
        // account, and turns off auto sign-in.
        logOutGoogle();
        logOutFacebook();
        AccountManager.getInstance().logout();
        if (credentialsClient != null) {
            credentialsClient.disableAutoSignIn();
        }
    }

    private void logOutFacebook() {
        com.facebook.login.LoginManager.getInstance().logOut();
    }

    private void logOutGoogle() {
        googleSignInClient.signOut();
    }

    private void checkAutofillAndRequestCredentials() {
        // AutofillManager exists from API 26, so older devices keep autofillEnabled false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            android.view.autofill.AutofillManager manager = getSystemService(android.view.autofill.AutofillManager.class);
            if (manager != null)
                autofillEnabled = manager.isEnabled();
        }
        // Runs once from onCreate, while credentialSaveAllowed still holds its initial true, so in
        // effect only sign-in mode without autofill asks for saved passwords.
        if (loginMode && !autofillEnabled && credentialSaveAllowed)
            requestSavedCredentials();
    }

    @Override
    protected void onAuthSuccess() {
        // Sign-in without autofill goes through saveCredential, which continues to
        // proceedAfterSignIn itself. After a social tap credentialSaveAllowed is false, so it
        // continues straight away.
        if (loginMode && !autofillEnabled) {
            saveCredential();
        } else {
            proceedAfterSignIn();
        }
        // Registration analytics fire for every success in registration mode, including Facebook
        // or Google sign-in started from the registration screen.
        if (!loginMode) {
            com.segment.analytics.Properties properties = new com.segment.analytics.Properties();
            properties.put(getString(R.string.seg_pro_registered_refer), AccountManager.getInstance().getReferCode());
            AnalyticsTracker.getInstance().logResourceEvent(R.string.seg_event_registered, properties);
            FirebaseEvents.Companion.logEvent(R.string.fb_event_registered, null);
        }
    }

    @Override
    protected void onAuthError(int errorCode) {
        // Error 1009 on a submission that allows saving removes the stored credential matching the
        // fields and disables auto sign-in.
        if (credentialSaveAllowed && errorCode == 1009) {
            deleteSavedCredential();
        }
    }

    protected void signInWithFacebookToken(String token) {
        // An empty token is dropped silently; Facebook sign-in is auth type 5.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        submitAuth(5, params);
    }

    protected void signInWithGoogleToken(String idToken, String serverAuthCode) {
        // Google sign-in needs both the ID token and the server auth code; if either is missing,
        // an error is shown and nothing is sent.
        if (TextUtils.isEmpty(idToken) || TextUtils.isEmpty(serverAuthCode)) {
            showError(R.string.error_404);
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("token", idToken);
        params.put("authCode", serverAuthCode);

        submitAuth(6, params);
    }

    @Override
    protected int getScreenNameRes() {
        return R.string.screen_promo_login;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 21101) {
            // The other-mode screen succeeded. Its OK is passed up and this screen continues to
            // payment setup, which in sign-in mode just ends the flow.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                proceedToPaymentSetup();
            }
        } else if (requestCode == 29012) {
            // Cancelled or failed Google sign-in results are ignored here.
            if (resultCode == RESULT_OK) {
                // The Task returned from this call is always completed, no need to attach
                // a listener.
                handleGoogleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));

            }
        } else if (requestCode == 20903) {
            // The payment screen's result code is not checked; any return ends the flow.
            finishAuthFlow();
        } else if (requestCode == 20904) {
            // Cancelling verification signs out everywhere and returns CANCELED directly, skipping
            // finishAuthFlow so the merchant list is not opened.
            if (resultCode == RESULT_CANCELED) {
                clearAllSessions();

                setResult(RESULT_CANCELED);
                finish();
            } else {
                proceedToPaymentSetup();
            }
        } else if (requestCode == 3) {
            // A null data intent means no credential was picked, and nothing is submitted.
            if (data != null) {
                isResolving = false;
                Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
                signInWithCredential(credential);
            }
        } else if (requestCode == 1) {
            isResolving = false;
            // The save prompt's answer is not checked; sign-in continues either way.
            proceedAfterSignIn();
        } else {
            // Other request codes go to the Facebook SDK and then to AuthActivity.
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
        }

        // Cleared after every result so that a later resolution can start.
        isResolving = false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean hasNavigationUp() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back goes through finishAuthFlow, so a screen opened as an entry point opens the
        // merchant list instead of only closing.
        finishAuthFlow();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_promo_login);
        loginMode = getIntent().getBooleanExtra("login", false);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Views are bound before the mode setup and the credential request, which both write to
        // them.
        bindViews();

        if (loginMode) {
            setupLoginMode();
        } else {
            setupRegisterMode();
        }

        setupFacebookLogin();

        if (this.getWindow() != null) {
            // Keeps the keyboard hidden when the screen opens.
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        ((TextView) findViewById(R.id.sign_up_title)).setText(loginMode ? R.string.login_login : R.string.register_title);

        // Runs last, because a returned credential fills the fields and may submit the form at
        // once.
        checkAutofillAndRequestCredentials();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // The flag is cleared before submitting, so a later resume does not send the same account
        // again.
        if (pendingGoogleSignIn && googleAccount != null) {
            pendingGoogleSignIn = false;
            signInWithGoogleToken(googleAccount.getIdToken(), googleAccount.getServerAuthCode());
        }
    }

    protected void saveCredential() {
        // If saving is not allowed, there is no credentials client, or a field is empty, nothing
        // is saved and the flow continues at once.
        if (!credentialSaveAllowed || credentialsClient == null ||
                TextUtils.isEmpty(usernameField.getText().toString().trim()) ||
                TextUtils.isEmpty(passwordField.getText().toString().trim())) {
            proceedAfterSignIn();
            return;
        }

        Credential credential = new Credential.Builder(usernameField.getText().toString().trim())
                .setPassword(passwordField.getText().toString().trim())
                .build();

        // Success continues the flow. A resolvable failure opens the save prompt under request
        // code 1, whose result continues the flow in onActivityResult.
        credentialsClient.save(credential).addOnCompleteListener(
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            proceedAfterSignIn();
                        } else {
                            Exception e = task.getException();
                            if (e instanceof ResolvableApiException) {
                                resolveApiException((ResolvableApiException) e, 1);
                            } else {
                                // Request has no resolution
                                proceedAfterSignIn();
                            }
                        }
                    }
                });
    }

    public void onFacebookLogin(View btn) {
        // Social sign-ins switch off saving, so their success skips the password save and their
        // errors delete nothing.
        credentialSaveAllowed = false;
        facebookLoginButton.performClick();
    }

    public void onGoogleLogin(View btn) {
        credentialSaveAllowed = false;
        startGoogleSignIn();
    }

    public void onPrimaryAction(View btn) {
        // A form submission turns saving back on after any earlier social attempt.
        credentialSaveAllowed = true;
        submitForm();
    }

    public void onResetPassword(View btn) {
        openWebPage(R.string.web_title_reset_password, "https://www.company.example/r/reset_password", R.string.screen_reset_password);
    }

    public void onSecondaryAction(View btn) {

        if (loginMode) {
            // Sign-in mode opens a registration screen, and registration opens a sign-in screen.
            openLoginScreen(2);
        } else {
            openLoginScreen(1);
        }
    }

    public void showPwd(View btn) {
        ((TextView) btn).setText(passwordVisible ? R.string.promo_login_hide : R.string.promo_login_show);
        passwordField.setTransformationMethod(passwordVisible ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        passwordVisible = !passwordVisible;
        // Moves the cursor to the end after the transformation change.
        if (!TextUtils.isEmpty(passwordField.getText())) {
            passwordField.setSelection(passwordField.getText().length());
        }
    }
}
