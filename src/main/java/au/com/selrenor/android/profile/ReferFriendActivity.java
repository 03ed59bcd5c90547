/*
 * Shows the user's referral code and credit texts, and shares a short referral link. onCreate
 * loads the code and ImageSize.current() and then fills the views. onResume reuses a link cached
 * in AccountManager or requests a new Branch short URL asynchronously. The link is stored in
 * shareUrl and AccountManager for shareApp and later visits. Until the callback succeeds, shareApp
 * sends the initial default value.
 */
package au.com.selrenor.android.profile;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import au.com.selrenor.android.BaseActivity;
import au.com.selrenor.android.R;
import au.com.selrenor.android.data.AccountManager;
import au.com.selrenor.android.model.ImageSize;
import au.com.selrenor.android.util.AnalyticsTracker;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

public class ReferFriendActivity extends BaseActivity {

    private String referralCode;
    private ImageSize referralInfo;
    /**
     * Replaced once a link is cached or generated. If generation fails, it keeps this initial
     * value.
     */
    private String shareUrl = "https://d.app.example";

    private void populateViews() {
        TextView codeView = findViewById(R.id.refer_friend_code);
        codeView.setText(AccountManager.getInstance().getReferCode());

        TextView titleView = findViewById(R.id.refer_friend_refer);
        String title = getString(R.string.refer_friend_subtitle, referralInfo.getReferrerCreditText(),
                referralInfo.getReferredCreditText());
        titleView.setText(title);

        TextView descView = findViewById(R.id.refer_friend_desc);
        String desc = getString(R.string.refer_friend_description, referralInfo.getReferrerCreditText(),
                referralInfo.getReferredCreditText());
        descView.setText(desc);
    }

    private void generateShareLink() {
        LinkProperties properties = new LinkProperties();
        // The referral code goes into both the refer parameter and the end of the in-app deep
        // link.
        properties.addControlParameter("refer", referralCode);
        properties.addControlParameter("source", "qr"); // source of link
        properties.addControlParameter("selrenor_uri", "com.example.app://wallet/promo_codes/" + referralCode);

        new BranchUniversalObject().setTitle(getString(R.string.app_name))
                .setContentDescription(getString(R.string.share_app_branch, AccountManager.getInstance().getFirstName(),
                        referralInfo.getReferrerCreditText())).generateShortUrl(this, properties,
                new Branch.BranchLinkCreateListener() {
                    @Override
                    public void onLinkCreate(String url, BranchError error) {
                        // On error nothing is stored, so the next onResume tries again because the
                        // cached link is still empty.
                        if (error == null) {
                            shareUrl = url;
                            AccountManager.getInstance().setQrCodeLink(url);
                        }
                    }
                });
    }

    /**
     * Takes a View so it can serve as a click handler. The toast and analytics event fire even
     * when no clipboard service is returned and nothing was copied.
     */
    public void copyReferCode(View view) {
        ClipData clip = ClipData.newPlainText("code", referralCode);

        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }

        showShortToast(R.string.refer_friend_code_copied);
        AnalyticsTracker.getInstance(this).logCustomEvent(
                getString(R.string.event_referral_code_click), null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_refer_friend);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        referralCode = AccountManager.getInstance().getReferCode();
        // Must be assigned before populateViews, which reads its credit texts.
        referralInfo = ImageSize.current();

        AnalyticsTracker.getInstance(this).logScreen(
                getString(R.string.screen_referral), null);
        populateViews();
    }

    @Override
    protected int getTitleResId() {
        return R.string.screen_refer_friend;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cached links skip the network call. Only an empty or missing cached link triggers
        // generation.
        if (TextUtils.isEmpty(AccountManager.getInstance().getQrCodeLink())) {
            generateShareLink();
        } else {
            shareUrl = AccountManager.getInstance().getQrCodeLink();
        }
    }

    public void shareApp(View view) {
        shareLink(shareUrl, null);
    }
}
