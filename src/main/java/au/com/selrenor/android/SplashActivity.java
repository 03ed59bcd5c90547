/*
 * onCreate registers a fragment watcher and, on a fresh start, schedules background updates.
 * onStart handles the launch link once, either through a Branch session callback or directly.
 * onLinkReceived stores the link data, then either shows the terms dialog, whose detach later
 * calls openNextScreen, or calls openNextScreen at once. openNextScreen picks the tour or the main
 * screen and finishes, so the splash never stays on the back stack.
 */
package au.com.selrenor.android;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import au.com.selrenor.android.data.AccountManager;
import au.com.selrenor.android.data.AppSettings;
import au.com.selrenor.android.data.PaymentBillStore;
import au.com.selrenor.android.dialog.TermsUpdateDialog;
import au.com.selrenor.android.util.DeepLinkHandler;
import au.com.selrenor.android.util.ServiceScheduler;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONObject;

/**
 * The launcher, also opened (without extras) by the bill notification. It stores the link the app
 * was opened with in DeepLinkStore, schedules the profile and advertising-id updates, has a
 * signed-in user accept updated terms, and then opens the first-run tour or the main screen, which
 * acts on the stored link.
 */
public class SplashActivity extends BaseActivity {

    private static final String TERMS_DIALOG_TAG = "TermsUpdateDialog";

    /**
     * AppSettings seen-flag of the first-run tour.
     */
    private static final String TOUR_SEEN_ALIAS = "appTour";

    /**
     * True once the link has been handled, so a second onStart does not handle it again.
     */
    private boolean linkHandled;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the early return, so a terms dialog restored after recreation still
        // triggers openNextScreen when dismissed. false limits the watch to this manager's own
        // fragments, not nested ones.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new TermsDialogWatcher(), false);
        if (savedInstanceState != null) {
            // Recreated: the link was handled before, and a restored terms dialog moves on once
            // dismissed.
            linkHandled = true;
            return;
        }
        ServiceScheduler.scheduleProfileUpdate();
        ServiceScheduler.scheduleAdvertisingIdUpdate();
    }

    /**
     * With a Branch instance (set up by the application), the link is handled when the Branch
     * session reports its referring params; otherwise at once from the launch intent.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (linkHandled) {
            return;
        }
        // Set before the Branch call, whose callback is asynchronous, so an onStart that runs
        // again before it reports does not start a second session.
        linkHandled = true;
        if (Branch.getInstance() != null) {
            // withData passes the launch intent's URI to Branch so the session can resolve an
            // opening link.
            Branch.sessionBuilder(this).withCallback(new Branch.BranchReferralInitListener() {
                @Override
                public void onInitFinished(JSONObject referringParams, BranchError error) {
                    // Without a Branch session the link in the launch intent is still handled.
                    onLinkReceived(error != null ? new JSONObject() : referringParams);
                }
            }).withData(getIntent().getData()).init();
        } else {
            // With null referring params, only the launch intent's extras and data are stored.
            onLinkReceived(null);
        }
    }

    /**
     * handleIntent starts by clearing the store, so the launch extras and data (push or
     * notification payload: selrenor_uri, merchant, branch) are stored after it.
     */
    private void onLinkReceived(@Nullable JSONObject referringParams) {
        Intent intent = getIntent();
        DeepLinkHandler deepLinkHandler = DeepLinkHandler.Companion.getInstance();
        deepLinkHandler.handleIntent(referringParams, intent);
        // Extras may be null for a plain launcher start; handleLaunchData receives them as they
        // are.
        deepLinkHandler.handleLaunchData(intent.getExtras(), intent.getDataString());

        if (AccountManager.getInstance().isAgreeTosRequired()) {
            // The next screen opens once the dialog is dismissed (TermsDialogWatcher).
            new TermsUpdateDialog().show(getSupportFragmentManager(), TERMS_DIALOG_TAG);
        } else {
            openNextScreen();
        }
    }

    /**
     * The tour is shown once, on the first launch. A launch from the bill notification always
     * goes to the main screen, which takes the user back to the bill.
     */
    private void openNextScreen() {
        // && stops at hasBillResult: when a bill result is waiting, checkAndMarkSeen is not
        // called, so the tour is not marked seen and can still show on a later launch. Otherwise
        // the first call marks it seen and the tour opens; later calls report it seen and the main
        // screen opens.
        boolean showTour = !hasBillResult() && !AppSettings.getInstance().checkAndMarkSeen(TOUR_SEEN_ALIAS);
        startActivity(new Intent(this, showTour ? TourActivity.class : MerchantListActivity.class));
        finish();
    }

    /**
     * Whether a bill is waiting and the payment push has stored the result for its nonce.
     */
    private boolean hasBillResult() {
        PaymentBillStore billStore = PaymentBillStore.getInstance();
        if (!billStore.isWaitingBill()) {
            return false;
        }
        Intent bill = new Intent();
        // The stored nonce is read back by filling a scratch intent with the bill extras.
        billStore.putBillExtras(bill);
        // A nonce with no stored push yet gives null, so a bill still waiting on the backend does
        // not count.
        return billStore.getBillByNonce(bill.getStringExtra("nonce")) != null;
    }

    /**
     * Moves on when the terms dialog goes away through its own buttons while this screen is in
     * front, not when it is detached because this screen is being finished or destroyed.
     */
    private class TermsDialogWatcher extends FragmentManager.FragmentLifecycleCallbacks {
        @Override
        public void onFragmentDetached(@NonNull FragmentManager fm, @NonNull Fragment fragment) {
            if (fragment instanceof TermsUpdateDialog && isResumed && !isFinishing()) {
                openNextScreen();
            }
        }
    }
}
