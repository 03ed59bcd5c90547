/*
 * Feeds a horizontal home-screen strip of merchant cards, capped by the home_horizon_merchants
 * integer resource. It works on the items, panel sizes, location and searchRadius used from
 * BaseHomeAdapter, and binding goes through MerchantCardBinder. Tapping a card opens the merchant
 * profile, and the stash control toggles it through AccountManager. sortMerchants reorders the
 * items and, once markAwaitingLocation has been called, records whether the first merchant's
 * nearest branch is nearby.
 */
package au.com.selrenor.android.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import au.com.selrenor.android.R;
import au.com.selrenor.android.data.AccountManager;
import au.com.selrenor.android.data.AppSettings;
import au.com.selrenor.android.model.MerchantBranch;
import au.com.selrenor.android.merchant.detail.model.Merchant;
import au.com.selrenor.android.merchant.list.MerchantCardBinder;
import au.com.selrenor.android.util.NetworkUtils;

import java.util.Collections;
import java.util.Comparator;

public class HomeMerchantAdapter extends BaseHomeAdapter<HomeMerchantAdapter.HomeMerchantViewHolder> {

	private final Object lock = new Object();
	private boolean awaitingLocation = false;

	HomeMerchantAdapter(Context context) {
		super(context);
	}

	class HomeMerchantViewHolder extends MerchantItemHolder {

		HomeMerchantViewHolder(View itemView) {
			super(itemView);
			image.setLayoutParams(new FrameLayout.LayoutParams(panelWidth, panelHeight));
		}
	}

	private void openMerchant(Merchant merchant, View view) {
		merchant.startProfileActivity(context);
	}

	/**
	 * Offline or guest users get a toast instead. Otherwise the row is rebound with a payload, as
	 * a partial update rather than a full rebind.
	 */
	private void toggleStash(int position, long id) {
		if (!NetworkUtils.isNetworkConnected())
			Toast.makeText(context, R.string.error_require_internet_connection, Toast.LENGTH_LONG).show();
		else if (AccountManager.getInstance().isGuest())
			Toast.makeText(context, R.string.merchant_add_stash_require_login, Toast.LENGTH_LONG).show();
		else {
			AccountManager.getInstance().toggleMerchantStash(id);
			notifyItemChanged(position, 1);
		}
	}

	@Override
	public void onBindViewHolder(@NonNull HomeMerchantViewHolder holder, int position) {
		final Merchant merchant = (Merchant) items.get(position);

		new MerchantCardBinder(context, position, holder.itemView, merchant, new ItemSelectListener() {
			@Override
			public void onItemSelected(int position, long merchantId) {
				// Uses the merchant's own branchId rather than the id the binder passes in.
				toggleStash(position, merchant.branchId);
			}
		}, panelHeight);

		holder.itemView.setOnClickListener(v -> openMerchant(merchant, v));
		// Only the final shown card gets lastItem true, for example position 4 when five cards are
		// shown.
		boolean lastItem = position == getItemCount() - 1;
		applyItemMargins(new RecyclerView.LayoutParams(itemSpacing, RecyclerView.LayoutParams.WRAP_CONTENT),
			holder.itemView, lastItem);
	}

	@NonNull
	@Override
	public HomeMerchantViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.home_merchant_item_merchant, parent, false);
		return new HomeMerchantViewHolder(view);
	}

	@Override
	public int getItemCount() {
		// The cap applies to the visible count only; for example, 12 items with a cap of 5 show 5
		// cards.
		return items == null ? 0 :
			Math.min(items.size(), context.getResources().getInteger(R.integer.home_horizon_merchants));
	}

	void markAwaitingLocation() {
		awaitingLocation = true;
	}

	@SuppressLint("NotifyDataSetChanged")
	public void sortMerchants(Comparator<Merchant> comparator) {
		if (items != null && comparator != null) {
			// Sorting happens under the lock so two sorts cannot interleave on the shared list.
			synchronized (lock) {
				Collections.sort(items, comparator);
			}
		}
		notifyDataSetChanged();

		// Checks only the first merchant after sorting; an empty list leaves the nearby setting
		// untouched.
		if (awaitingLocation && items != null && items.size() > 0) {
			Object o = items.get(0);
			if (o instanceof Merchant) {
				MerchantBranch branch = ((Merchant) o).findNearestBranch(location);
				AppSettings.getInstance().setHasNearbyVenue(
					branch != null && branch.isNearby(location)
				);
			}
		}
	}

	@SuppressLint("NotifyDataSetChanged")
	void reload(double radius) {
		searchRadius = radius;
		if (getItemCount() > 0)
			notifyDataSetChanged();
	}
}
