/*
 * Exercises the promo-code screens against the test backend: redeeming a code after its
 * confirmation dialog, the sign-in and add-card screens started for a result, the server's
 * rejection message, the credit detail screen and local input checks. enter opens the screen,
 * waits until either the hint or the list title is visible so the first load has settled, types
 * the code and fires the enter action; confirm then presses the positive button of the latest
 * dialog. Results are checked by awaiting text on screen, by the shadow's started intents and
 * result code, or by querying the credits endpoint directly.
 */
package au.com.selrenor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.selrenor.android.payment.AddCardActivity;
import au.com.selrenor.android.merchant.detail.MerchantProfileActivity;
import au.com.selrenor.android.promo.PromoCodeActivity;
import au.com.selrenor.android.promo.PromoCodeDetailActivity;

import com.android.volley.Request;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PromoTest {
    @Rule
    public final TestBackend backend = new TestBackend();

    /** The promo code screen as the profile opens it, with the code typed and entered. */
    private PromoCodeActivity enter(String code) {
        PromoCodeActivity activity = backend.open(PromoCodeActivity.class, new Intent(RuntimeEnvironment.getApplication(), PromoCodeActivity.class));
        // Either view becoming visible means the screen has settled on its empty or listed state;
        // the wait's result is not asserted, so a timeout still goes on to typing.
        TestBackend.await(null, () -> activity.findViewById(ResourceIds.promo_hint).getVisibility() == View.VISIBLE
                || activity.findViewById(ResourceIds.list_title).getVisibility() == View.VISIBLE);
        ((EditText) activity.findViewById(ResourceIds.redeem_voucher_code)).setText(code);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_enter));
        // Idles the main looper so the dialog raised by the enter action exists before confirm
        // looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aRedeemedCodeIsListed() {
        backend.signIn("promo@example.com", "secret123");
        PromoCodeActivity activity = enter("WELCOME10");
        View root = activity.getWindow().getDecorView();
        confirm();
        assertTrue(TestBackend.awaitText(root, "$10 welcome credit"));
        // A successful redemption sets RESULT_OK for whoever started the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The credits endpoint stores the code in the upper case it was typed in.
        assertEquals("WELCOME10", TestBackend.request(Request.Method.GET, "https://api.example/v3/account/local/credits", null).optJSONObject("promoCredit").optString("code"));
    }

    @Test
    public void aGuestIsSentToSignInAndTheCodeIsAppliedOnReturn() {
        // The code comes as a lower-case extra instead of being typed, and the test expects the
        // same welcome credit as "WELCOME10".
        PromoCodeActivity activity = backend.open(PromoCodeActivity.class, new Intent(RuntimeEnvironment.getApplication(), PromoCodeActivity.class).putExtra("code", "welcome10"));
        // Advances the main looper's clock by 500 ms so delayed posted work runs, then waits for
        // the login screen to be started for a result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(TestBackend.await(null, () -> shadowOf(activity).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(StartLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The exact request code is asserted, so changing it in the activity breaks this test.
        assertEquals(20901, login.requestCode);
        backend.signIn("later@example.com", "secret123");
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        assertTrue(TestBackend.awaitText(activity.getWindow().getDecorView(), "$10 welcome credit"));
    }

    @Test
    public void aCodeUsedBeforeShowsTheServersMessage() {
        backend.signIn("twice@example.com", "secret123");
        enter("WELCOME10");
        confirm();
        // Waits for the first redemption to reach the server so that the second entry counts as a
        // repeat; the wait's result is not asserted.
        TestBackend.await(null, () -> TestBackend.request(Request.Method.GET, "https://api.example/v3/account/local/credits", null).has("promoCredit"));
        PromoCodeActivity activity = enter("WELCOME10");
        confirm();
        // The rejection shows as a dialog with the server's message text, polled until it is
        // showing.
        assertTrue(TestBackend.await(null, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && TestBackend.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "You have already used this code.")));
        // A rejected code starts no screen.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aCodeThatNeedsACardOpensTheAddCardScreenAndIsAppliedAfter() {
        backend.signIn("lotus@example.com", "secret123");
        PromoCodeActivity activity = enter("LOTUS20");
        confirm();
        assertTrue(TestBackend.await(null, () -> shadowOf(activity).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult addCard = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(20903, addCard.requestCode);
        AddCardActivity card = addCard(addCard.intent);
        // The finished add-card screen's own result code and intent are handed back as the system
        // would, after which the pending code is applied.
        shadowOf(activity).receiveResult(addCard.intent, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        assertTrue(TestBackend.awaitText(activity.getWindow().getDecorView(), "$20 at Golden Lotus"));
    }

    @Test
    public void aCreditsDetailsListItsRestaurant() {
        backend.signIn("detail@example.com", "secret123");
        // A card is saved beforehand, so entering LOTUS20 redeems directly with no add-card
        // detour.
        addCard(new Intent(RuntimeEnvironment.getApplication(), AddCardActivity.class));
        PromoCodeActivity list = enter("LOTUS20");
        confirm();
        assertTrue(TestBackend.awaitText(list.getWindow().getDecorView(), "$20 at Golden Lotus"));
        ListView credits = list.findViewById(android.R.id.list);
        // Taps the first credit row, at position 0.
        credits.performItemClick(credits.getChildAt(0), 0, 0);
        Intent detailIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(PromoCodeDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        // The detail screen is opened with the exact intent the list built, so anything missing
        // from that intent shows up here.
        PromoCodeDetailActivity detail = backend.open(PromoCodeDetailActivity.class, detailIntent);
        View root = detail.getWindow().getDecorView();
        assertTrue(TestBackend.awaitText(root, "LOTUS20"));
        assertTrue(TestBackend.shows(root, "$20.00"));
        RecyclerView places = detail.findViewById(R.id.location_lv);
        assertTrue(TestBackend.awaitText(places, "Golden Lotus"));
        // Taps the list's second child; the started merchant screen must carry 102 as its long
        // "ID" extra, and getLongExtra's default of 0 means a missing extra fails the check.
        places.getChildAt(1).performClick();
        Intent merchant = shadowOf(detail).getNextStartedActivity();
        assertEquals(MerchantProfileActivity.class.getName(), merchant.getComponent().getClassName());
        assertEquals(102L, merchant.getLongExtra("ID", 0));
    }

    @Test
    public void anEmptyCodeIsNotSent() {
        backend.signIn("empty@example.com", "secret123");
        PromoCodeActivity activity = backend.open(PromoCodeActivity.class, new Intent(RuntimeEnvironment.getApplication(), PromoCodeActivity.class));
        EditText field = activity.findViewById(ResourceIds.redeem_voucher_code);
        field.setText("  ");
        // A code of only spaces is rejected on the IME done action: the field shows the
        // invalid-code error and no dialog appears, so the code never reaches the confirm step.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(activity.getString(R.string.error_redeem_voucher_code_invalid), String.valueOf(field.getError()));
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    /** Adds a card on the add-card screen started with the intent; returns the finished screen. */
    private AddCardActivity addCard(Intent intent) {
        // Fills number, expiry and CVC and saves; the screen finishing marks the save as done, and
        // the caller reads its result from the returned activity.
        AddCardActivity card = backend.open(AddCardActivity.class, intent);
        ((EditText) card.findViewById(R.id.add_card_number)).setText("4242424242424242");
        ((EditText) card.findViewById(R.id.add_card_expiry)).setText("12/40");
        ((EditText) card.findViewById(R.id.add_card_cvc)).setText("123");
        card.findViewById(R.id.add_card_save).performClick();
        assertTrue(TestBackend.await(null, card::isFinishing));
        return card;
    }

    /** Proceeds past the notice that a code voids the new-member offer. */
    private static void confirm() {
        // Presses the positive button of the dialog raised by the enter action, then idles so the
        // work that follows runs.
        TestBackend.latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void creditsReloadedAsNothingLeaveNoRowToTap() {
        backend.signIn("reload@example.com", "secret123");
        PromoCodeActivity activity = enter("WELCOME10");
        confirm();
        assertTrue(TestBackend.awaitText(activity.getWindow().getDecorView(), "$10 welcome credit"));
        // Passing null replaces the loaded credits, and the adapter must then report zero rows.
        activity.showPromoCodes(null);
        assertEquals(0, ((ListView) activity.findViewById(android.R.id.list)).getAdapter().getCount());
    }
}
