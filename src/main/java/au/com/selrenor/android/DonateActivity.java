/*
 * The list is built from the intent extras and filled when FundraiserListLoader returns. A row tap
 * records the fundraiser's id and checks the row, which enables the donate button. The adapter
 * calls back into applyScrollOffset once its title row has a height. onDonate posts the selected
 * id with Volley and turns the response into the activity result. selectedFundraiserId is the
 * shared state: zero means nothing chosen, and onDonate does nothing until a row sets it.
 */
package au.com.selrenor.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import au.com.selrenor.android.api.CouponUrls;
import au.com.selrenor.android.home.DonateFundraiserAdapter;
import au.com.selrenor.android.home.FundraiserListLoader;
import au.com.selrenor.android.merchant.detail.model.Merchant;
import au.com.selrenor.android.model.DonationRecipient;
import au.com.selrenor.android.net.request.ApiErrorListener;
import au.com.selrenor.android.net.request.JsonObjectRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Gives the cashback of a paid bill to a fundraiser. Started by PayBillSuccessActivity with its
 * own intent: "savedAmount" is the cashback, "donationRecipient" the fundraiser chosen before (or
 * the merchant's preferred one), "merchant" and "merchantName" the merchant, which may lock the
 * choice to its own fundraiser. The fundraisers come from FundraiserListLoader. The whole cashback
 * is donated (CouponUrls.donateUrl, 100 percent); the result is RESULT_OK with "donatedAmount"
 * (double) and "donationRecipient" (long).
 */
public class DonateActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<ArrayList<DonationRecipient>> {

    private static final int LOADER_FUNDRAISERS = 11;
    /**
     * Percentage path segment for CouponUrls.donateUrl.
     */
    private static final String DONATE_ALL = "100";

    private ListView listView;
    private View donateButton;
    private DonateFundraiserAdapter adapter;
    /**
     * Zero means no fundraiser chosen yet; onDonate treats any value of zero or below as no
     * choice.
     */
    private long selectedFundraiserId = 0;
    /**
     * Guards applyScrollOffset so the list is positioned at most once per activity instance.
     */
    private boolean scrollOffsetApplied = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_donate;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_activity_donate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        Merchant merchant = (Merchant) intent.getSerializableExtra("merchant");
        long defaultFundraiserId = intent.getLongExtra("donationRecipient", 0);
        // An explicit earlier choice wins; only when the extra is missing or not positive does the
        // merchant's preferred fundraiser become the default.
        if (defaultFundraiserId <= 0 && merchant != null) {
            defaultFundraiserId = merchant.getPreferredFundraiser();
        }
        boolean locked = merchant != null && merchant.getLockinFundraiser();

        listView = findViewById(R.id.donate_list);
        donateButton = findViewById(R.id.donate_confirm);
        // The button stays disabled until selectFundraiser accepts a row, so a donation cannot be
        // sent without a recipient.
        donateButton.setEnabled(false);
        adapter = new DonateFundraiserAdapter(this, intent.getDoubleExtra("savedAmount", 0),
                defaultFundraiserId, locked, intent.getStringExtra("merchantName"));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter gets the tapped row id before selectFundraiser validates the
                // position. A tap on the title row still reaches the adapter, but it is then
                // ignored for the donation.
                adapter.setSelectedFundraiserId(id);
                selectFundraiser(position);
            }
        });
        // The last rows stay clear of the donate button laid over the list's bottom.
        donateButton.post(new Runnable() {
            @Override
            public void run() {
                // post defers the read until the button has been laid out; before that getHeight
                // returns 0.
                adapter.setBottomPadding(donateButton.getHeight());
            }
        });

        LoaderManager.getInstance(this).initLoader(LOADER_FUNDRAISERS, null, this);
    }

    /**
     * Marks the fundraiser row at adapterPosition (1 and up; 0 is the title) as the one to donate
     * to.
     */
    public void selectFundraiser(int adapterPosition) {
        // Example: with a title and four fundraisers the count is 5, so positions 1 to 4 are
        // accepted and 0 or 5 are ignored.
        if (adapterPosition < 1 || adapterPosition >= adapter.getCount()) {
            return;
        }
        selectedFundraiserId = adapter.getItemId(adapterPosition);
        listView.setItemChecked(adapterPosition, true);
        donateButton.setEnabled(true);
    }

    /**
     * Called with the title row's height (px) when it is bound. The first time it is known, the
     * list is positioned so the chosen fundraiser sits right below the title; later calls change
     * nothing, so binding the title again does not move the list under the user.
     */
    public void applyScrollOffset(int px) {
        if (px <= 0 || scrollOffsetApplied) {
            return;
        }
        // The flag is set before checking for a selection, so if no row is checked yet, later
        // calls still do nothing.
        scrollOffsetApplied = true;
        int checked = listView.getCheckedItemPosition();
        // checked is ListView.INVALID_POSITION (-1) when nothing is selected, and 0 would be the
        // title, so only a real fundraiser row is scrolled to. It is placed px pixels from the
        // list top, just under the title.
        if (checked > 0) {
            listView.setSelectionFromTop(checked, px);
        }
    }

    public void onDonate(View view) {
        if (selectedFundraiserId <= 0) {
            return;
        }
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("fundraiser", String.valueOf(selectedFundraiserId));
        // A missing or non-positive coupon_ID leaves the couponId parameter out.
        long couponId = getIntent().getLongExtra("coupon_ID", 0);
        if (couponId > 0) {
            params.put("couponId", String.valueOf(couponId));
        }
        // Copied so the result reports the fundraiser that was sent, even if another row is tapped
        // while the request is in flight.
        final long fundraiserId = selectedFundraiserId;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                CouponUrls.donateUrl(DONATE_ALL), params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideLoading();
                        Intent data = new Intent();
                        // A null response or a missing donatedAmount field reports 0.
                        data.putExtra("donatedAmount", response == null ? 0 : response.optDouble("donatedAmount", 0));
                        data.putExtra("donationRecipient", fundraiserId);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                },
                new ApiErrorListener(this) {
                    @Override
                    protected boolean isLocallyHandled(VolleyError error) {
                        hideLoading();
                        return false;
                    }
                });
        request.setSendCookies(true);
        request.setSendDeviceHeaders(true);
        // A donation must reach the server every time, so Volley's response cache is bypassed;
        // IMMEDIATE places it ahead of lower-priority requests in the queue.
        request.setShouldCache(false);
        request.setPriority(Request.Priority.IMMEDIATE);
        App.getInstance().getRequestQueue().add(request);
    }

    @NonNull
    @Override
    public Loader<ArrayList<DonationRecipient>> onCreateLoader(int id, @Nullable Bundle args) {
        return new FundraiserListLoader(this);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<ArrayList<DonationRecipient>> loader, ArrayList<DonationRecipient> data) {
        adapter.setFundraisers(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<ArrayList<DonationRecipient>> loader) {
        // Drops the loader's list so the adapter holds no data the loader no longer owns.
        adapter.clear();
    }
}
