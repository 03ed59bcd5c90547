package au.com.selrenor.android.home;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import au.com.selrenor.android.R;
import au.com.selrenor.android.model.CouponHistoryItem;
import au.com.selrenor.android.util.DateUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows a header row at the first position of each day's items. Pending items share a single
 * header.
 */
public class TransactionHistoryAdapter extends TransactionAdapterBase {

    /**
     * Maps a day key to the position that holds its header. getItemViewType fills it, and it is
     * reset whenever the items change.
     */
    private Map<String, Integer> headerPositions = new HashMap<>();

    public TransactionHistoryAdapter(Context context, boolean hasStableIds) {
        super(context, hasStableIds);
    }

    /**
     * Pending takes priority over the date. An item with neither gets an empty header.
     */
    private String describeDate(CouponHistoryItem item) {
        if (item.pending) {
            return context.getString(R.string.used_coupon_history_pending);
        } else if (item.date != null) {
            return DateUtils.formatDayMonth(item.date);
        } else {
            return "";
        }
    }

    @Override
    public void setItems(List<CouponHistoryItem> items) {
        super.setItems(items);
        headerPositions = new HashMap<>();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids follow positions rather than items.
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Gets the type for the list view position. Also indicates if it should be a section header.
     * @param position The position to get the type for
     * @return Whether the item is a section header
     */
    @Override
    public int getItemViewType(int position) {
        // The key is "Pending" or the ISO date. The first position of a key's run becomes its
        // header (type 1), whichever position is queried first. Other positions with the same key
        // are plain rows (type 0). This assumes items are grouped by day.
        CouponHistoryItem item = items.get(position);
        String keyDate = dayKey(item);
        boolean hasKey = headerPositions.containsKey(keyDate);
        if (!hasKey) {
            int first = position;
            while (first > 0 && keyDate.equals(dayKey(items.get(first - 1)))) {
                first--;
            }
            headerPositions.put(keyDate, first);
        }
        Integer keyPosition = headerPositions.get(keyDate);
        int displayPosition = keyPosition == null ? -1 : keyPosition;
        if (position != displayPosition) {
            return 0;
        }
        return 1;
    }

    private static String dayKey(CouponHistoryItem item) {
        return item.pending ? "Pending" : DateUtils.formatIsoDate(item.date);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CouponHistoryItem item = items.get(position);
        if (holder instanceof DividerViewHolder) {
            DividerViewHolder dividerHolder = (DividerViewHolder) holder;
            // The top divider is hidden on the first row, so the list does not open with a line.
            dividerHolder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            dividerHolder.title.setText(Html.fromHtml(describeDate(item)));
        }
        // DividerViewHolder extends ItemViewHolder, so header rows also show the transaction
        // itself.
        bindItem(item, (ItemViewHolder) holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(context).inflate(getLayoutId(viewType), parent, false);
        return viewType == 1 ? new DividerViewHolder(rowView) : new ItemViewHolder(rowView);
    }

    private @LayoutRes int getLayoutId(int itemType) {
        return itemType == 1 ? R.layout.transaction_history_divider : R.layout.transaction_history;
    }

    class DividerViewHolder extends ItemViewHolder {
        View divider;
        TextView title;

        DividerViewHolder(View rowView) {
            super(rowView);
            divider = rowView.findViewById(R.id.history_divider_top);
            title = rowView.findViewById(R.id.title);
        }
    }
}
