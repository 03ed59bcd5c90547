/*
 * Holds what coupon history RecyclerView adapters share: the item list, a holder for a row's
 * image, name, amount and time, and a click listener. Subclasses supply counts, view types and
 * holders, and call bindItem to fill a row. The stableIds flag chosen at construction both turns
 * on stable ids and controls whether a row's time includes the day.
 */
package au.com.selrenor.android.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.selrenor.android.R;
import au.com.selrenor.android.model.CouponHistoryItem;
import au.com.selrenor.android.util.DateUtils;
import au.com.selrenor.android.widget.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public abstract class TransactionAdapterBase extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<CouponHistoryItem> items = new ArrayList<>();
    public Context context;
    private boolean stableIds;
    private OnItemClickListener listener;

    /**
     * The flag is stored as well as passed to setHasStableIds because bindItem reads it.
     */
    TransactionAdapterBase(Context context, boolean hasStableIds) {
        this.context = context;
        stableIds = hasStableIds;
        setHasStableIds(hasStableIds);
    }

    void bindItem(final CouponHistoryItem item, ItemViewHolder holder) {
        final CouponHistoryItem.HistoryRow row = item.createRow(context);
        holder.nameView.setText(row.headline);
        holder.amountView.setText(row.body);

        // With stable ids, or for a date DateUtils counts as today, only the time is shown;
        // otherwise the history_time string puts the day and month first.
        if (stableIds || DateUtils.isSameDay(item.date)) {
            holder.timeView.setText(item.time);
        } else if (!stableIds) {
            holder.timeView.setText(context.getString(R.string.history_time, DateUtils.formatDayMonth(item.date), item.time));
        }

        // Type -5 always uses the local icon resource, even when an icon URL is present.
        if (!TextUtils.isEmpty(row.iconUrl) && item.type != -5) {
            // clearImage runs first because holders are recycled and may still show a previous
            // row's image.
            holder.thumbnail.clearImage().setDPImageUrl(row.iconUrl);
            holder.thumbnail.setErrorImageResId(R.drawable.history_profile_merchant);
        } else {
            holder.thumbnail.clearImage().setDefaultImageResId(row.iconRes);
        }

        // The listener is read at click time, so setOnItemClickListener also works after rows are
        // bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(item);
            }
        });
    }

    /**
     * Only swaps the list reference; no change notification is sent here.
     */
    public void setItems(List<CouponHistoryItem> items) {
        this.items = items;
    }

    @SuppressWarnings("WeakerAccess")
    class ItemViewHolder extends RecyclerView.ViewHolder {
        NetworkImageView thumbnail;
        TextView timeView;
        TextView amountView;
        TextView nameView;

        ItemViewHolder(View rowView) {
            super(rowView);
            thumbnail = rowView.findViewById(R.id.transaction_party_image);
            nameView = rowView.findViewById(R.id.transaction);
            timeView = rowView.findViewById(R.id.transaction_time);
            amountView = rowView.findViewById(R.id.transaction_status_amount);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(CouponHistoryItem item);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
