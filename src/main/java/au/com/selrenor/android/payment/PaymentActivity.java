/*
 * The base activity holding the shared state and network round trip for adding Alipay and Google
 * Pay payment methods. Both flows send their forms through PaymentSubmitter, which calls back into
 * postPaymentMethod. The sourcePending flag is set before that call and cleared on any answer, and
 * it decides whether a response is an Alipay source to open or a finished method. Subclasses have
 * to call setUriScheme before createAlipaySource and pass returned intents to
 * handleAlipayCallback.
 */
package au.com.selrenor.android.payment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import au.com.selrenor.android.App;
import au.com.selrenor.android.BaseActivity;
import au.com.selrenor.android.R;
import au.com.selrenor.android.dialog.ConfirmDialog;
import au.com.selrenor.android.net.request.ApiErrorListener;
import au.com.selrenor.android.net.request.JsonObjectRequest;
import au.com.selrenor.android.payment.placeholder.AddMethodView;
import au.com.selrenor.android.payment.placeholder.PaymentSubmitter;
import au.com.selrenor.android.util.GooglePayHelper;
import au.com.selrenor.android.util.ServiceScheduler;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Google Pay and Alipay plumbing for the payment screens.
 *
 * Google Pay: startGooglePay opens the payment sheet for the GooglePayHelper request; the result
 * comes back to onActivityResult, and PaymentSubmitter hands the token to onGooglePayToken.
 *
 * Alipay: createAlipaySource asks the backend for a source (PaymentSubmitter.updatePaymentMethod
 * with the Alipay method, plus returnUrl = uriScheme) and opens the source's redirect.url
 * (request 31516, the subclasses' REQUEST_RESCAN). The redirect comes back to uriScheme with the
 * source id in the "source" query parameter; handleAlipayCallback then adds it as a payment method
 * (PaymentSubmitter.addPaymentMethod). Once added, the card list is refreshed, the result is
 * RESULT_OK, and the screen either shows a ConfirmDialog (when it is a DismissCallback, whose
 * dismissal ends it) or finishes.
 */
public class PaymentActivity extends BaseActivity implements AddMethodView {

    private static final int REQUEST_ALIPAY_REDIRECT = 31516;
    private static final int REQUEST_GOOGLE_PAY = 31519;

    private final PaymentSubmitter paymentSubmitter = new PaymentSubmitter(this);

    /**
     * The empty default makes handleAlipayCallback ignore every intent until setUriScheme is
     * called.
     */
    private String uriScheme = "";
    /**
     * True from createAlipaySource until the backend answers, so postPaymentMethod can tell the
     * source request from the add-method request.
     */
    private boolean sourcePending = false;
    /**
     * The last callback handled, so a callback seen again (onResume, onActivityResult) does not
     * add the method twice.
     */
    private Uri handledCallback;

    /**
     * The scheme the Alipay redirect returns to; empty until a subclass sets it.
     */
    @NonNull
    public String getUriScheme() {
        return uriScheme;
    }

    public void setUriScheme(@NonNull String uriScheme) {
        this.uriScheme = uriScheme;
    }

    public void createAlipaySource() {
        showLoading();
        // Set before updatePaymentMethod, so that the postPaymentMethod call it leads to is
        // treated as the source request.
        sourcePending = true;
        paymentSubmitter.updatePaymentMethod(getString(R.string.alipay), null, null);
    }

    /**
     * Ignores null intents and data that does not start with uriScheme, so any activity result
     * may be passed in.
     */
    public void handleAlipayCallback(@Nullable Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        // The prefix test is a plain startsWith on the whole URI string, so the scheme must match
        // exactly how the redirect comes back.
        if (data == null || TextUtils.isEmpty(uriScheme) || !data.toString().startsWith(uriScheme)
                || data.equals(handledCallback)) {
            return;
        }
        // Marked handled before the source is checked, so a callback without a source shows its
        // error only once.
        handledCallback = data;

        String sourceId = data.getQueryParameter("source");
        if (TextUtils.isEmpty(sourceId)) {
            showError(getText(R.string.alipay_add_failed));
            return;
        }
        showLoading();
        // The source id fills two of the arguments and no bin is sent, unlike AddCardActivity,
        // which sends a bin and no source.
        paymentSubmitter.addPaymentMethod(sourceId, null, sourceId, false,
                getString(R.string.alipay), null);
    }

    /**
     * The token arrives in onGooglePayToken; a failure or a sheet that is not available shows an
     * error, and a closed sheet does nothing.
     */
    public void startGooglePay(@NonNull String merchantName, @NonNull String amount) {
        PaymentDataRequest request =
                GooglePayHelper.INSTANCE.createPaymentDataRequest(merchantName, amount);
        // A null request from GooglePayHelper means the sheet cannot be built, so no task is
        // started.
        if (request == null) {
            showError(getText(R.string.google_pay_unavailable));
            return;
        }
        PaymentsClient client = GooglePayHelper.INSTANCE.getPaymentsClient(this);
        // resolveTask shows the sheet and delivers its outcome to onActivityResult under
        // REQUEST_GOOGLE_PAY.
        AutoResolveHelper.resolveTask(client.loadPaymentData(request), this, REQUEST_GOOGLE_PAY);
    }

    /**
     * The Google Pay token for the payment in progress. The base starts no payment of its own,
     * so it has nothing to complete; screens that call startGooglePay override this.
     */
    @Override
    public void onGooglePayToken(@NonNull String id) {
    }

    /**
     * Posts the form built by PaymentSubmitter: either the Alipay source request or the new
     * payment method.
     */
    @Override
    public void postPaymentMethod(@NonNull String url, @NonNull HashMap<String, String> params) {
        // Captured once, so the response handler acts on the kind of request that was sent even if
        // sourcePending changes before the answer arrives.
        final boolean sourceRequest = sourcePending;
        if (sourceRequest) {
            // returnUrl gives the backend the address the Alipay redirect comes back to, which
            // handleAlipayCallback later matches by prefix.
            params.put("returnUrl", uriScheme);
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideLoading();
                        if (sourceRequest) {
                            sourcePending = false;
                            openAlipayRedirect(response);
                        } else {
                            onMethodAdded();
                        }
                    }
                },
                new ApiErrorListener(this) {
                    @Override
                    protected boolean isLocallyHandled(VolleyError error) {
                        // The default error display runs after the loading state is cleared.
                        sourcePending = false;
                        hideLoading();
                        return false;
                    }
                });
        request.setSendCookies(true);
        request.setSendDeviceHeaders(true);
        request.setShouldCache(false);
        App.getInstance().getRequestQueue().add(request);
    }

    private void openAlipayRedirect(JSONObject source) {
        // A response without a redirect object or url is reported as a failed add, the same as
        // having no app to open the URL.
        JSONObject redirect = source.optJSONObject("redirect");
        String redirectUrl = redirect == null ? "" : redirect.optString("url");
        if (TextUtils.isEmpty(redirectUrl)) {
            showError(getText(R.string.alipay_add_failed));
            return;
        }
        try {
            // Opened with startActivityForResult so that the browser or Alipay app returns to this
            // activity; ActivityNotFoundException means nothing on the device handles the URL.
            startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl)),
                    REQUEST_ALIPAY_REDIRECT);
        } catch (ActivityNotFoundException e) {
            showError(getText(R.string.alipay_add_failed));
        }
    }

    private void onMethodAdded() {
        ServiceScheduler.scheduleCardListUpdate(false);
        // RESULT_OK is set before either branch, so the caller sees success whether the screen
        // finishes now or after the dialog.
        setResult(RESULT_OK);
        if (this instanceof ConfirmDialog.DismissCallback) {
            new ConfirmDialog()
                    .withMessage(getText(R.string.alipay_added), this, false)
                    .show(getSupportFragmentManager(), "AlipayAdded");
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Google Pay request code is handled here; a closed sheet, RESULT_CANCELED,
        // passes without any message.
        if (requestCode == REQUEST_GOOGLE_PAY) {
            if (resultCode == RESULT_OK) {
                paymentSubmitter.handleGooglePayResult(data);
            } else if (resultCode == AutoResolveHelper.RESULT_ERROR) {
                showError(getText(R.string.google_pay_unavailable));
            }
        }
    }
}
