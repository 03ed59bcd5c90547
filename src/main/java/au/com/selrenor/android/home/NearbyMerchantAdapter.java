/*
 * A ListView adapter for nearby merchants. The list holds branch ids, and the keyed map holds the
 * Merchant for each id, which getView binds through MerchantCardBinder. Location and bearing
 * updates redraw the list only when they move past thresholds, and refreshItemView rebinds one
 * visible row after a change.
 */
package au.com.selrenor.android.home;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import au.com.selrenor.android.R;
import au.com.selrenor.android.merchant.detail.model.Merchant;
import au.com.selrenor.android.merchant.list.MerchantCardBinder;

public class NearbyMerchantAdapter extends KeyedListAdapter<Long, Merchant> {

	private ItemSelectListener clickListener;
	private Location location;
	/**
	 * This start value is at least 360 away from any bearing between 0 and 360, so the first
	 * setBearing always passes the 9-degree check.
	 */
	private double bearing = -360;
	private final int distanceTolerance;
	private final int accuracyRatio;
	private int imageHeight;

	public NearbyMerchantAdapter(Context context) {
		super(context);
		distanceTolerance = context.getResources().getInteger(R.integer.max_update_distance_tolerant);
		accuracyRatio = context.getResources().getInteger(R.integer.accuracy_distance_ratio);
	}

	@Override
	public Merchant getItem(int position) {
		// Scans the whole map instead of looking up a key, and returns null when no merchant has
		// that id.
		long id = items.get(position);
		for (int i = 0; i < itemsById.size(); i++) {
			Merchant item = itemsById.valueAt(i);
			if (item.branchId == id) {
				return item;
			}
		}
		return null;
	}

	public void setBearing(double bearing) {
		// Ignore bearing changes smaller than 9 degrees.
		if (Math.abs(bearing - this.bearing) < 9) {
			return;
		}

		this.bearing = bearing;
		if (items != null && items.size() > 0)
			notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.merchant_list_item, parent, false);

		Merchant merchant = getItem(position);
		// A missing merchant returns the view unbound, so a recycled row may still show its
		// previous content.
		if (merchant == null) {
			return convertView;
		}

		new MerchantCardBinder(context, position, convertView, merchant,
			clickListener, imageHeight);
		return convertView;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public void updateLocation(Location location) {
		if (location == null)
			return;

		// Skip moves smaller than the tolerance.
		if (this.location != null) {
			float distance = this.location.distanceTo(location);
			// For example, a tolerance of 50 and a ratio of 4 with 40 m accuracy give a 10 m
			// threshold, so an 8 m move is ignored.
			if (distance < Math.min(distanceTolerance, location.getAccuracy() / accuracyRatio)) {
				return;
			}
		}

		// The first location is always accepted because there is nothing to compare it with.
		this.location = location;
		notifyDataSetChanged();
	}

	public void setClickListener(ItemSelectListener clickListener) {
		this.clickListener = clickListener;
	}

	public void refreshItemView(ListView listView, long merchantId) {
		if (listView == null) {
			return;
		}

		int index = listView.getFirstVisiblePosition();
		int lastIndex = listView.getLastVisiblePosition();

		// Child views are indexed from the first visible row, hence i - index; only the first
		// matching row is redrawn.
		for (int i = index; i <= lastIndex; i++) {
			Merchant merchant = (Merchant) listView.getItemAtPosition(i);
			if (merchantId == merchant.branchId) {
				getView(i, listView.getChildAt(i - index), listView);
				return;
			}
		}
	}
}
