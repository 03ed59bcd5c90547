/*
 * Shows one editorial as a list with a header row followed by one row per merchant, shifting
 * merchant positions by one. The editorial is swapped by setEditorial and clearEditorial under a
 * lock, while readers copy the field once into a local. Location updates are filtered before they
 * trigger a redraw, and refreshItem rebinds a single visible merchant row in place.
 */
package au.com.selrenor.android.home;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import au.com.selrenor.android.R;
import au.com.selrenor.android.model.Feature;
import au.com.selrenor.android.listing.adapter.ItemListAdapter;
import au.com.selrenor.android.merchant.detail.model.Merchant;
import au.com.selrenor.android.util.DateUtils;
import au.com.selrenor.android.util.ViewUtils;

public class EditorialMerchantAdapter extends ItemListAdapter {
    private final Object lock = new Object();
    private Feature editorial;

    public EditorialMerchantAdapter(Context context) {
        this.context = context;
        // distanceTolerance and accuracyRatio are used in setLocation as the distance limit and the
        // accuracy divisor.
        distanceTolerance = context.getResources().getInteger(R.integer.max_update_distance_tolerant);
        accuracyRatio = context.getResources().getInteger(R.integer.accuracy_distance_ratio);
    }

    private void onMerchantClick(Merchant merchant, View view) {
        // Opens the merchant's profile with an empty Intent for extras.
        merchant.startProfileActivityWithExtras(context, new Intent());
    }

    public void clearEditorial() {
        synchronized (lock) {
            this.editorial = null;
        }
        notifyDataSetChanged();
    }

    @Override
    public Merchant getItem(int position) {
        // Position 0 is the header and has no merchant; merchant positions are shifted by one, so
        // position 3 returns merchants.get(2).
        if (position == 0) {
            return null;
        }
        // The field is read once into a local, so a concurrent clear cannot make it null between
        // the check and the get.
        Feature editorial = this.editorial;
        return editorial == null ? null : editorial.merchants.get(position - 1);
    }

    public void setEditorial(Feature editorial) {
        synchronized (lock) {
            this.editorial = editorial;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        Feature editorial = this.editorial;
        // No editorial means an empty list with no header either; 4 merchants give a count of 5.
        return (editorial == null) ? 0 : editorial.merchants.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        Merchant merchant = getItem(position);
        // The header row, and any position without a merchant, gets id 0.
        return merchant == null ? 0 : merchant.branchId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        View view = convertView;
        if (view == null) {
            // The layout is chosen by row type; the two types reported by getViewTypeCount keep a
            // recycled header from being handed to a merchant row.
            view = LayoutInflater.from(context).inflate(
                    viewType == 0 ? R.layout.editorial_list_header : R.layout.merchant_list_item,
                    parent, false
            );
        }
        if (viewType == 0) {
            TextView title = ViewUtils.findView(view, R.id.editorial_list_title);
            // The header shows the title, the subtitle, a short date, the author inserted into an
            // HTML string resource, and the trimmed description.
            title.setText(editorial.title);

            TextView subtitle = ViewUtils.findView(view, R.id.editorial_list_subtitle);
            subtitle.setText(editorial.subtitle);

            TextView date = ViewUtils.findView(view, R.id.editorial_list_date);
            date.setText(DateUtils.formatShortDate(editorial.date));

            TextView author = ViewUtils.findView(view, R.id.editorial_list_author);
            author.setText(Html.fromHtml(context.getString(R.string.editorial_list_author, editorial.author)));

            TextView introduction = ViewUtils.findView(view, R.id.editorial_list_introduction);
            introduction.setText(editorial.description.trim());
        } else {
            bindMerchantItem(view, position);
        }

        return view;
    }

    public void onDistanceChanged(double newDistance) {}

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public void setLocation(Location newLocation) {
        // A new fix is taken when there is none yet or it moved at least min(distanceTolerance,
        // accuracy / accuracyRatio) metres. E.g. a limit of 100, a divisor of 2 and 60 m accuracy need a 30 m
        // move. The list is redrawn only when an editorial is loaded.
        if (newLocation != null) {
            // Ignore updates closer than the tolerated distance for the new fix's accuracy
            if (location == null || !(location.distanceTo(newLocation) < Math.min(distanceTolerance, newLocation.getAccuracy() / accuracyRatio))) {
                location = newLocation;
                if (editorial != null) {
                    notifyDataSetChanged();
                }
            }
        }
    }

    public void bindMerchantItem(View itemView, int position) {
        final Merchant merchant = getItem(position);
        // bindView fills the row from the superclass; the click listener is set on each bind so a
        // recycled row opens the merchant it now shows.
        bindView(position, itemView);
        itemView.setOnClickListener(v -> onMerchantClick(merchant, v));
    }

    public void refreshItem(ListView listView, long merchantId) {
        if (listView != null) {
            int firstVisible = listView.getFirstVisiblePosition();
            int last = listView.getLastVisiblePosition();
            // Only visible rows are scanned, and the first one whose branch id matches is rebound.
            for (int position = firstVisible; position <= last; position++) {
                Merchant merchant = (Merchant) listView.getItemAtPosition(position);
                if (merchant != null && merchantId == merchant.branchId) {
                    // The on-screen child is passed back as convertView, so the row is refilled in
                    // place; the child index is position minus the first visible, so position 7
                    // with 5 first visible is child 2.
                    getView(position, listView.getChildAt(position - firstVisible), listView);
                    break;
                }
            }
        }
    }
}
