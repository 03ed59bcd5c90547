/*
 * Runs the thank-you screen after a coupon is used. On creation it sets RESULT_OK, schedules a
 * promo credits update and marks the wallet as updated; back is disabled, so the user leaves only
 * through submitRating. submitRating rounds the rating bar value and posts it for the coupon when
 * it is above zero. It then updates review and feedback settings and returns to
 * MerchantListActivity on the wallet screen.
 */
package au.com.selrenor.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import au.com.selrenor.android.api.CouponUrls;
import au.com.selrenor.android.data.AppSettings;
import au.com.selrenor.android.data.DeepLinkStore;
import au.com.selrenor.android.model.WalletBalanceStore;
import au.com.selrenor.android.payment.WaitBillPaymentActivity;
import au.com.selrenor.android.util.ServiceScheduler;
import au.com.selrenor.android.net.request.ApiErrorListener;
import au.com.selrenor.android.net.request.StringRequest;
import au.com.selrenor.android.wallet.WalletState;
import au.com.selrenor.android.widget.SelrenorRatingBar;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;

public abstract class RatingActivity extends WaitBillPaymentActivity {

    private SelrenorRatingBar ratingBar;

    private void bindViews() {
        ratingBar = findViewById(R.id.use_success_rating);
    }

    /**
     * The rating is sent and forgotten: the response is ignored and isLocallyHandled returns true
     * for every error. A missing coupon_ID extra gives 0 as the id in the URL.
     */
    private void sendRating(int rating) {
        final long couponId = getIntent().getLongExtra("coupon_ID", 0);
        HashMap<String, String> param = new HashMap<>();
        param.put("rating", Integer.toString(rating));
        StringRequest request = new StringRequest(Request.Method.POST,
                CouponUrls.rateUrl(couponId),
                param,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String object) {
                    }
                },
                new ApiErrorListener(this) {
                    @Override
                    public boolean isLocallyHandled(VolleyError error) {
                        return true;
                    }
                });
        request.setSendCookies(true);
        request.setSendDeviceHeaders(true);
        request.setShouldCache(false);
        App.getInstance().getRequestQueue().add(request);
    }

    @Override
    protected int getScreenNameRes() {
        return R.string.screen_offer_use_thank;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set at once, so the caller sees success whether or not a rating is sent.
        setResult(RESULT_OK);
        bindViews();

        ServiceScheduler.schedulePromoCreditsUpdate();
        WalletState.walletUpdated = true;

    }

    @Override
    public void onBackPressed() {
        //disable basic back
    }

    public void submitRating(View view) {
        // Rounds half up, so 2.5 stars gives 3 and 0.4 gives 0. A 0 skips the request but still
        // updates the settings and navigates.
        int rating = Math.round(ratingBar.getRating());
        if (rating > 0) {
            sendRating(rating);
        }

        AppSettings.getInstance().setShowReviewedApp(AppSettings.getInstance().shouldShowRating(rating));
        AppSettings.getInstance().markFeedbackNeeded();

        WalletBalanceStore.getInstance().setShouldAnimateBalance(true);
        DeepLinkStore.Companion.getInstance().setScreen("wallet");
        Intent intent = new Intent(this, MerchantListActivity.class);
        // CLEAR_TOP closes the activities above an existing MerchantListActivity in the task, this
        // one included, instead of stacking another on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
