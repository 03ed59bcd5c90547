package au.com.selrenor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import au.com.selrenor.android.api.PaymentUrls;
import au.com.selrenor.android.net.request.JsonArrayRequest;
import au.com.selrenor.android.net.request.JsonObjectRequest;
import au.com.selrenor.android.voucher.ConfirmBranchActivity;
import au.com.selrenor.android.voucher.ParticipatingLocationsActivity;
import au.com.selrenor.android.voucher.VoucherListActivity;
import au.com.selrenor.android.voucher.VoucherMineActivity;

import com.android.volley.Request;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import au.com.selrenor.android.foodollar.FoodollarFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VoucherTest {
    private TestBackend backend;
    private ActivityController<?> controller;

    @Before
    public void startBackend() {
        backend = new TestBackend();
    }

    @After
    public void stopBackend() {
        if (controller != null) controller.pause();
        backend.stop();
    }

    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup();
        controller = c;
        return c.get();
    }

    /** Saves a card on the signed-in account through the app's own request class, as the add-card screen does. */
    private void saveCard(String fingerprint) {
        Object[] result = new Object[1];
        Map<String, String> params = new HashMap<>();
        params.put("fingerprint", fingerprint);
        params.put("bin", "424242");
        params.put("paymentMethod", "card");
        params.put("last4", "4242");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, PaymentUrls.cardUrl(fingerprint), params,
                response -> result[0] = response, error -> result[0] = error);
        request.setSendCookies(true);
        request.setShouldCache(false);
        App.getInstance().getRequestQueue().add(request);
        TestBackend.await(null, () -> result[0] != null);
        assertTrue(String.valueOf(result[0]), result[0] instanceof JSONObject);
    }

    /** The signed-in account's vouchers as the server holds them. */
    private static JSONArray myVouchers() {
        Object[] result = new Object[1];
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, "https://api.app-backend.example/v3/voucher/purchase/history",
                null, response -> result[0] = response, error -> result[0] = error);
        request.setSendCookies(true);
        request.setShouldCache(false);
        App.getInstance().getRequestQueue().add(request);
        TestBackend.await(null, () -> result[0] != null);
        assertTrue(String.valueOf(result[0]), result[0] instanceof JSONArray);
        return (JSONArray) result[0];
    }

    static void dump(View v, String ind) {
        System.out.println(ind + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + " vis=" + v.isShown() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the row of a list that shows the text. */
    private static void clickRow(View root, String text) {
        assertTrue(text, TestBackend.awaitText(root, text));
        View view = withText(root, text);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latestDialog() {
        TestBackend.await(null, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void buyingAVoucherPaysWithTheDefaultCardAndOpensMyVouchers() {
        backend.signIn("ann@example.com", "secret123");
        saveCard("fp_visa");
        VoucherListActivity activity = open(VoucherListActivity.class, new Intent().putExtra("restaurantID", 101L)
                .putExtra("merchantName", "Harbour Bean").putExtra("merchantZone", 1L));
        View root = activity.getWindow().getDecorView();
        clickRow(root, "Pay $50");
        assertTrue(TestBackend.awaitText(root, "4242"));
        activity.findViewById(R.id.voucher_purchase).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TestBackend.await(null, () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult success = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SuccessfullyActivity.class.getName(), success.intent.getComponent().getClassName());
        assertEquals(31517, success.requestCode);
        assertEquals(55.0, myVouchers().optJSONObject(0).optDouble("balance"), 0.001);

        shadowOf(activity).receiveResult(success.intent, Activity.RESULT_OK, null);
        assertEquals(VoucherMineActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aChosenBranchIsCarriedToTheVoucherListAndItsSuccessClosesTheBranchScreen() {
        ConfirmBranchActivity activity = open(ConfirmBranchActivity.class, new Intent().putExtra("restaurantID", 101L)
                .putExtra("merchantName", "Harbour Bean"));
        View root = activity.getWindow().getDecorView();
        clickRow(root, "Surry Hills");
        activity.findViewById(ResourceIds.branchContinue).performClick();

        ShadowActivity.IntentForResult list = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VoucherListActivity.class.getName(), list.intent.getComponent().getClassName());
        assertEquals(ConfirmBranchActivity.VOUCHER_LIST_RC, list.requestCode);
        assertEquals(1012L, list.intent.getLongExtra("branchID", 0));
        assertEquals("Surry Hills", list.intent.getStringExtra("branchName"));
        assertEquals(101L, list.intent.getLongExtra("restaurantID", 0));

        shadowOf(activity).receiveResult(list.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theBranchScreenClosesWhenAVoucherBoughtElsewhereBroadcastsTheFinishAction() {
        ConfirmBranchActivity activity = open(ConfirmBranchActivity.class, new Intent().putExtra("restaurantID", 101L));
        // Android hands a receiver the context that registered it (Robolectric hands its ContextImpl): deliver it so.
        Intent finish = new Intent(activity.getString(R.string.action_finish_activity));
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().matchAction(finish.getAction())) wrapper.getBroadcastReceiver().onReceive(activity, finish);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void participatingLocationsListTheBranchesOfTheVoucherOnSale() {
        ParticipatingLocationsActivity activity = open(ParticipatingLocationsActivity.class, new Intent()
                .putExtra("is_branch_selectable", false).putExtra("voucher_id", 401L));
        View root = activity.getWindow().getDecorView();
        assertTrue(TestBackend.awaitText(root, "Circular Quay"));
        assertTrue(TestBackend.awaitText(root, "Surry Hills"));
        assertFalse(activity.findViewById(ResourceIds.branchContinue).isShown());
    }

    @Test
    public void theFoodollarsTabListsTheRestaurantsSellingVouchers() {
        MerchantListActivity activity = open(MerchantListActivity.class, new Intent().putExtra("selectedTab", R.id.home_foodollar));
        Fragment tab = activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(tab instanceof FoodollarFragment);
        assertTrue(TestBackend.awaitText(activity.getWindow().getDecorView(), "Golden Lotus"));
    }
}
