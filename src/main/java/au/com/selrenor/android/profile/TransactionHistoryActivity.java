/*
 * Lists the user's transactions through two loaders on one LoaderManager. LOADER_TRANSACTIONS
 * reads the list when the screen is created, and LOADER_DETAIL reads one transaction per tap. Both
 * read their caches in loadInBackground, and their callbacks run on the main thread, where the
 * list or the detail screen is shown. Bus updates can replace the list at any time. pendingItem
 * links a tap to its detail result: it is set before the detail load, cleared when the result
 * arrives, and blocks further taps in between.
 */
package au.com.selrenor.android.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.selrenor.android.BaseActivity;
import au.com.selrenor.android.R;
import au.com.selrenor.android.home.CreditHistoryCache;
import au.com.selrenor.android.home.TransactionAdapterBase;
import au.com.selrenor.android.home.TransactionCache;
import au.com.selrenor.android.home.TransactionHistoryAdapter;
import au.com.selrenor.android.model.CouponHistoryItem;
import au.com.selrenor.android.model.Transaction;
import au.com.selrenor.android.net.model.PlaceListHolder;
import au.com.selrenor.android.payment.TransactionDetailActivity;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * The user's transactions, grouped by day, from TransactionCache. A tap on an active row loads
 * that transaction through CreditHistoryCache and opens its invoice in TransactionDetailActivity.
 */
public class TransactionHistoryActivity extends BaseActivity
        implements TransactionAdapterBase.OnItemClickListener {

    /**
     * The two ids must differ, because the LoaderManager keys this activity's loaders by id.
     */
    private static final int LOADER_TRANSACTIONS = 1;
    private static final int LOADER_DETAIL = 2;

    private static final String ARG_TRANSACTION_ID = "transactionId";

    /**
     * Type 7 rows are Foodollars purchases, whose invoice shows price, bonus and credit.
     */
    private static final int TYPE_FOODOLLARS_PURCHASE = 7;

    private TransactionHistoryAdapter adapter;

    /**
     * The row whose transaction is being loaded, or null.
     */
    private CouponHistoryItem pendingItem;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_transaction_history;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_activity_use_history;
    }

    @Override
    protected int getScreenNameRes() {
        return R.string.screen_use_history;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Rows show only the time: the day is in the header above them.
        adapter = new TransactionHistoryAdapter(this, true);
        adapter.setOnItemClickListener(this);
        RecyclerView list = findViewById(R.id.transaction_history_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        // The spinner stays until transactionCallbacks.onLoadFinished hides it.
        showLoading();
        // initLoader reuses a loader that already exists under this id. After a configuration
        // change, the last list is delivered again instead of a new read being started.
        LoaderManager.getInstance(this).initLoader(LOADER_TRANSACTIONS, null, transactionCallbacks);
    }

    private void showTransactions(@Nullable ArrayList<CouponHistoryItem> items) {
        // The adapter gets its own copy, so later changes to the list passed in do not reach it. A
        // null list shows as empty.
        adapter.setItems(items != null ? new ArrayList<>(items) : new ArrayList<CouponHistoryItem>());
        adapter.notifyDataSetChanged();
    }

    /**
     * Posted by TransactionCache.refresh (the UpdatedTransactions job) with the fresh list.
     */
    @Subscribe
    public void onTransactionsUpdated(PlaceListHolder holder) {
        showTransactions(holder.historyItems);
    }

    /**
     * Rows that are not active (CouponHistoryItem.isActive) have no invoice and ignore taps.
     */
    @Override
    public void onItemClick(CouponHistoryItem item) {
        // A second tap while a detail is loading is dropped, so at most one detail screen opens
        // per load.
        if (!item.isActive() || pendingItem != null) {
            return;
        }
        pendingItem = item;
        Bundle args = new Bundle();
        args.putLong(ARG_TRANSACTION_ID, item.transactionId);
        showLoading();
        // restartLoader replaces any earlier detail load, so the result that arrives belongs to
        // the transaction just tapped.
        LoaderManager.getInstance(this).restartLoader(LOADER_DETAIL, args, detailCallbacks);
    }

    private void openDetail(CouponHistoryItem item, @Nullable Transaction transaction) {
        // A null result shows the general error and opens nothing.
        if (transaction == null) {
            showError(R.string.error_general);
            return;
        }
        Intent intent = new Intent(this, TransactionDetailActivity.class);
        intent.putExtra("creditHistory", transaction);
        // For example, a row of type 7 opens the invoice with isFoodollars true, and every other
        // type passes false.
        intent.putExtra("isFoodollars", item.type == TYPE_FOODOLLARS_PURCHASE);
        startActivity(intent);
    }

    private final LoaderManager.LoaderCallbacks<ArrayList<CouponHistoryItem>> transactionCallbacks =
            new LoaderManager.LoaderCallbacks<ArrayList<CouponHistoryItem>>() {
                @NonNull
                @Override
                public Loader<ArrayList<CouponHistoryItem>> onCreateLoader(int id, @Nullable Bundle args) {
                    return new TransactionListLoader(TransactionHistoryActivity.this);
                }

                @Override
                public void onLoadFinished(@NonNull Loader<ArrayList<CouponHistoryItem>> loader,
                                           ArrayList<CouponHistoryItem> data) {
                    // Hides the spinner shown in onCreate. A null list is still shown, as an empty
                    // one.
                    hideLoading();
                    showTransactions(data);
                }

                @Override
                public void onLoaderReset(@NonNull Loader<ArrayList<CouponHistoryItem>> loader) {
                }
            };

    private final LoaderManager.LoaderCallbacks<Transaction> detailCallbacks =
            new LoaderManager.LoaderCallbacks<Transaction>() {
                @NonNull
                @Override
                public Loader<Transaction> onCreateLoader(int id, @Nullable Bundle args) {
                    // Without arguments the loader reads id 0. onItemClick always passes the
                    // tapped row's id.
                    long transactionId = args != null ? args.getLong(ARG_TRANSACTION_ID) : 0;
                    return new TransactionLoader(TransactionHistoryActivity.this, transactionId);
                }

                @Override
                public void onLoadFinished(@NonNull Loader<Transaction> loader, Transaction data) {
                    hideLoading();
                    // Read and cleared before navigating, so taps are accepted again as soon as
                    // the result is in, even when it is an error.
                    CouponHistoryItem item = pendingItem;
                    pendingItem = null;
                    // Destroyed so the result is not delivered again when the screen returns.
                    LoaderManager.getInstance(TransactionHistoryActivity.this).destroyLoader(LOADER_DETAIL);
                    // With no pending row, the result is dropped and nothing opens.
                    if (item != null) {
                        openDetail(item, data);
                    }
                }

                @Override
                public void onLoaderReset(@NonNull Loader<Transaction> loader) {
                }
            };

    /**
     * TransactionCache blocks on the network when nothing is cached, so it is read off the main
     * thread.
     */
    private static class TransactionListLoader extends AsyncTaskLoader<ArrayList<CouponHistoryItem>> {
        TransactionListLoader(Context context) {
            super(context);
        }

        @Override
        protected void onStartLoading() {
            // Calling forceLoad on every start reads the cache again each time the screen is
            // started, rather than reusing the last result.
            forceLoad();
        }

        @Override
        public ArrayList<CouponHistoryItem> loadInBackground() {
            // Runs on a background thread. A null return reaches showTransactions and shows as an
            // empty list.
            return TransactionCache.getInstance().getItems(false);
        }
    }

    private static class TransactionLoader extends AsyncTaskLoader<Transaction> {
        /**
         * Fixed when the loader is built. Each tap builds a new loader through restartLoader.
         */
        private final long transactionId;

        TransactionLoader(Context context, long transactionId) {
            super(context);
            this.transactionId = transactionId;
        }

        @Override
        protected void onStartLoading() {
            // This would reload on every start while the loader exists. onLoadFinished destroys it
            // after the first result, so a later start does not reload.
            forceLoad();
        }

        @Override
        public Transaction loadInBackground() {
            // A null return makes openDetail show the error.
            return CreditHistoryCache.getHistory(transactionId, false);
        }
    }
}
