/*
 * Lets a user buy a listed offer option against a spending quota, paying with the default payment
 * card. A loader with id 1 delivers a SpendQuota that fills the adapter, sets quota and shows the
 * daily-limit text. A buy tap checks the price against quota, then opens card entry or a confirm
 * dialog. Confirming calls purchase, which may first start phone verification and then posts the
 * card fingerprint to the option's buy URL. On success it updates quota and shared wallet flags
 * and opens a success screen, and results from the other screens return through onActivityResult,
 * keyed by request code.
 */
package au.com.selrenor.android.wallet.lvn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.selrenor.android.App;
import au.com.selrenor.android.BaseActivity;
import au.com.selrenor.android.R;
import au.com.selrenor.android.SuccessfullyActivity;
import au.com.selrenor.android.api.PaymentUrls;
import au.com.selrenor.android.data.AccountManager;
import au.com.selrenor.android.data.CreditCardManager;
import au.com.selrenor.android.dialog.TwoChoiceDialog;
import au.com.selrenor.android.home.BuyLvnAdapter;
import au.com.selrenor.android.home.LvnBuyLoader;
import au.com.selrenor.android.model.PaymentCard;
import au.com.selrenor.android.model.PromoOption;
import au.com.selrenor.android.model.SpendQuota;
import au.com.selrenor.android.model.WalletBalanceStore;
import au.com.selrenor.android.net.request.ApiErrorListener;
import au.com.selrenor.android.net.request.JsonObjectRequest;
import au.com.selrenor.android.payment.AddCardActivity;
import au.com.selrenor.android.payment.PaymentMethodsActivity;
import au.com.selrenor.android.util.NumberFormatter;
import au.com.selrenor.android.wallet.WalletState;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

public class BuyLVNActivity extends BaseActivity
        implements androidx.loader.app.LoaderManager.LoaderCallbacks<SpendQuota> {

    /**
     * Request codes matched in onActivityResult; they must stay distinct from each other and from
     * 20902, which is also tested there.
     */
    private static final int REQUEST_NEW_CARD = 21665;
    private static final int REQUEST_CARD_SELECT = 21664;
    private static final int REQ_SUCCESS = 21666;

    private TextView dailyLimitView;
    private BuyLvnAdapter adapter;
    /**
     * Spendable amount from the last load or purchase response. It starts at 0, so any option with
     * a positive price is refused until data arrives.
     */
    private double quota;

    private SpendQuota loadedOverview;

    private PromoOption selectedOption;
    private PaymentCard selectedPaymentMethod;
    /**
     * Set when purchase starts verification, so a later purchase call sends the request even if
     * the account still reports unverified.
     */
    private boolean authRequested = false;

    @Override
    protected int getTitleResId() {
        return R.string.screen_lvn_buy;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_buy_lvn;
    }

    private void setupViews() {
        dailyLimitView = findViewById(R.id.daily_limit);
        RecyclerView optionsView = findViewById(R.id.recycler_view);
        optionsView.setLayoutManager(new LinearLayoutManager(this));
        // The default card is read before the adapter is built so its first bind shows the card; a
        // null card makes buy taps open card entry instead.
        selectedPaymentMethod = CreditCardManager.getInstance().getDefaultCard();
        adapter = new BuyLvnAdapter(this);
        adapter.setCard(selectedPaymentMethod);
        optionsView.setAdapter(adapter);
        adapter.setListener(new BuyLvnAdapter.OnBuyClickListener() {
            @Override
            public void onBuy(PromoOption option) {
                selectedOption = option;
                // Only a strictly smaller quota is refused. For example, quota 50 with price 60
                // shows the error, while price 50 passes.
                if (quota < selectedOption.price) {
                    showError(R.string.lvn_buy_dialog_error);
                } else {
                    if (selectedPaymentMethod == null) {
                        Intent i = new Intent(BuyLVNActivity.this, AddCardActivity.class);
                        startActivityForResult(i, REQUEST_NEW_CARD);
                    } else {
                        showConfirmDialog();
                    }
                }
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // setupViews must run before initLoader, because onLoadFinished writes to the adapter and
        // dailyLimitView that it creates.
        setupViews();
        // This uses loader id 1.
        androidx.loader.app.LoaderManager.getInstance(this).initLoader(1, null, this);
    }

    @Override
    public androidx.loader.content.Loader<SpendQuota> onCreateLoader(int id, Bundle args)
    {
        return new LvnBuyLoader(this);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<SpendQuota> loader, SpendQuota data) {
        // A null result leaves quota and all views unchanged.
        if (data != null) {
            loadedOverview = data;
            quota = data.quota;
            // The stored daily limit only grows here: a quota above it replaces it, and a lower
            // quota leaves it alone.
            if (AccountManager.getInstance().getDailyLimit() < quota) {
                AccountManager.getInstance().setDailyLimit(quota);
            }
            adapter.setBalance(data.quota);
            adapter.setItems(data.options);
            // The limit text is hidden when the option list is null or empty.
            dailyLimitView.setVisibility(data.options != null && data.options.size() != 0 ?
                    View.VISIBLE : View.GONE);
            dailyLimitView.setText(Html.fromHtml(getString(R.string.lvn_buy_limit,
                    NumberFormatter.formatTwoDecimals(data.quota))));
        }
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<SpendQuota> loader) {
        adapter.setItems(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CARD_SELECT is handled whatever the result code, so backing out still re-reads
        // the default card; REQUEST_NEW_CARD needs RESULT_OK.
        if ((resultCode == Activity.RESULT_OK && requestCode == REQUEST_NEW_CARD) ||
                requestCode == REQUEST_CARD_SELECT) {
            WalletState.cardAdded = true;
            selectedPaymentMethod = CreditCardManager.getInstance().getDefaultCard();
            if (selectedPaymentMethod != null) {
                adapter.setCard(selectedPaymentMethod);
                // Only position 0 is redrawn after the card changes.
                adapter.notifyItemChanged(0);
                // Only a newly added card goes straight on to confirmation; a selected card just
                // updates the list.
                if (requestCode == REQUEST_NEW_CARD) showConfirmDialog();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 20902) {
            // If authRequested was already set, this call skips the phone check and sends the
            // request.
            purchase();
        } else if (requestCode == REQ_SUCCESS) {
            // Any result from the success screen closes this activity.
            finish();
        }
    }

    /**
     * Reads selectedOption, so it relies on onBuy having set one first.
     */
    private void showConfirmDialog() {

        TwoChoiceDialog dialog = TwoChoiceDialog.newInstance(getString(R.string.lvn_buy_dialog_confirm_title),
                getString(R.string.lvn_buy_dialog_confirm, NumberFormatter.formatTwoDecimals(selectedOption.price),
                        NumberFormatter.formatWhole((long) selectedOption.priceUnits),
                        NumberFormatter.formatWhole((long) selectedOption.savingsUnits),
                        selectedOption.savingsLabel + "%"), R.string.buy, R.string.cancel);

        dialog.setListener(new TwoChoiceDialog.Listener() {
            @Override
            public void onPositive() {
                purchase();
            }

            @Override
            public void onNegative() {

            }
        });
        dialog.show(getSupportFragmentManager(), "BuyLVNConfirmDialog");

    }

    private void purchase() {
        // Verification starts at most once per activity instance; after that, an unverified
        // account still goes on to the request.
        if (!authRequested && !AccountManager.getInstance().isPhoneVerified()) {
            authRequested = true;
            startVerification();
        } else {
            showProgress();
            HashMap<String, String> params = new HashMap<>();
            // The chosen card is sent to the server only as its fingerprint, so
            // selectedPaymentMethod must be set by now.
            params.put("fingerprint", selectedPaymentMethod.fingerprint);
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
                    PaymentUrls.buyLvnUrl(selectedOption.id),
                    params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    hideProgress();
                    // The response replaces the local quota and available credit; availableCredit
                    // falls back to 0 when it is absent.
                    quota = response.optDouble("quota");
                    AccountManager.getInstance().setAvailableCredit(response.optDouble("availableCredit", 0));
                    adapter.setBalance(quota);
                    adapter.notifyDataSetChanged();
                    dailyLimitView.setText(Html.fromHtml(getString(R.string.lvn_buy_limit,
                            NumberFormatter.formatTwoDecimals(quota))));

                    // These static flags and the store setting tell other screens to refresh or
                    // animate the balance after this purchase.
                    WalletState.purchased = true;
                    LVNDetailActivity.refreshBalanceOnResume = true;
                    WalletBalanceStore.getInstance().setShouldAnimateBalance(true);
                    showSuccessScreen();
                }
            }, new ApiErrorListener(this) {
                @Override
                protected boolean isLocallyHandled(VolleyError error) {
                    // Progress is hidden for any error, and false is returned.
                    hideProgress();
                    return false;
                }

                @Override
                protected void onErrorCode(int code) {
                    if (code == 1810) {
                        startVerification();
                    }

                }

                @Override
                protected boolean isHandledCode(int code) {
                    // 1810 is the only code marked as handled, and onErrorCode responds to it by
                    // starting verification again.
                    return code == 1810;
                }
            });
            // The POST goes out with cookies and device headers, without caching and at immediate
            // priority.
            req.setSendCookies(true);
            req.setSendDeviceHeaders(true);
            req.setShouldCache(false);
            req.setPriority(Request.Priority.IMMEDIATE);
            App.getInstance().getRequestQueue().add(req);
        }
    }

    private void showSuccessScreen() {
        Intent i = new Intent(BuyLVNActivity.this, SuccessfullyActivity.class);
        // REQ_SUCCESS makes onActivityResult finish this activity when the success screen returns.
        startActivityForResult(i, REQ_SUCCESS);
    }

    /**
     * Public so code outside this class can call it; its result arrives as REQUEST_CARD_SELECT,
     * which re-reads the default card.
     */
    public void openPaymentMethods() {
        startActivityForResult(new Intent(this, PaymentMethodsActivity.class)
                .putExtra("clickReturnCard", true), REQUEST_CARD_SELECT);
    }

}
