/*
 * Feeds the donate panel's list: one title row followed by donation recipient rows. setFundraisers
 * filters the incoming list and records where the default recipient sits, and getItem then moves
 * that recipient to the first row. getView inflates the title layout or one of two recipient
 * layouts, chosen by the lock flag, and reports selection and scroll height back to
 * DonateActivity. List rebuilds run under a private lock object, and notifyDataSetChanged is
 * called after the lock is released.
 */
package au.com.selrenor.android.home;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import au.com.selrenor.android.DonateActivity;
import au.com.selrenor.android.R;
import au.com.selrenor.android.model.DonationRecipient;

import java.util.ArrayList;

public class DonateFundraiserAdapter extends BaseAdapter {

    /**
     * When true, at most one recipient row is shown, using the locked layout, and setFundraisers
     * also keeps the default recipient even if it does not accept donations.
     */
    private boolean locked;
    private long defaultFundraiserId;
    /**
     * Index of the default recipient within the filtered fundraisers list, or -1 when it is
     * absent; getItem uses it to reorder rows.
     */
    private int selectedPosition = -1;
    /**
     * Compared with each unlocked row in getView to decide which row is reported as selected; only
     * defaultFundraiserId drives ordering.
     */
    private long selectedFundraiserId = 0;
    private int bottomPadding = 0;
    private double amount;
    private String merchantName;
    private final DonateActivity activity;
    private ArrayList<DonationRecipient> fundraisers;
    private final Object lock = new Object();

    public DonateFundraiserAdapter(DonateActivity activity, double amount, long defaultFundraiserId,
                                   boolean donateFundraiserLocked, String merchantName) {
        this.activity = activity;
        this.amount = amount;
        this.defaultFundraiserId = defaultFundraiserId;
        locked = donateFundraiserLocked;
        this.merchantName = merchantName;
        setSelectedFundraiserId(defaultFundraiserId);
    }

    /**
     * Type 0 is the title row. Recipient rows get the locked or the option layout, and locked is
     * only set in the constructor, so every recipient row shares one layout and recycled views
     * match.
     */
    private @LayoutRes int getLayoutId(int viewType) {
        return viewType == 0 ? R.layout.verify_use_donate_panel_title : locked ? R.layout.verify_use_fundraiser_locked : R.layout.verify_use_fundraiser_option ;
    }

    public void clear() {
        synchronized (lock) {
            selectedPosition = -1;
            if (fundraisers != null)
                fundraisers.clear();
            fundraisers = null;
        }
        notifyDataSetChanged();
    }

    @Override
    public DonationRecipient getItem(int rawPosition) {
        int position = rawPosition - 1;
        if (position == 0 && selectedPosition >= 0)
            return fundraisers.get(selectedPosition);
        return fundraisers.get(position <= selectedPosition ? position - 1 : position);
    }

    public void setFundraisers(ArrayList<DonationRecipient> newList) {
        synchronized (lock) {
            selectedPosition = -1;

            // Clear existing data if present
            if (fundraisers == null) {
                fundraisers = new ArrayList<>();
            } else {
                fundraisers.clear();
            }

            if (newList != null && newList.size() > 0) {
                int count = newList.size();
                for (int i = 0; i < count; i++) {
                    DonationRecipient fundraiser = newList.get(i);
                    // Recipients that do not accept donations are dropped, except the default one
                    // on a locked panel, so its single row can still show it.
                    if (fundraiser.acceptDonation || (locked && fundraiser.id == defaultFundraiserId)) {
                        fundraisers.add(fundraiser);
                        if (fundraiser.id == defaultFundraiserId) {
                            // Taken after the add, so the index points into the filtered list, not
                            // newList.
                            selectedPosition = fundraisers.indexOf(fundraiser);
                        }
                    }
                }
            }
        }

        notifyDataSetChanged();
    }

    public void setBottomPadding(int padding) {
        if (padding > 0) {
            bottomPadding = padding;
            notifyDataSetChanged();
        }
    }

    public void setSelectedFundraiserId(long id) {
        selectedFundraiserId = id;
    }

    /**
     * The title text is formatted from amount inside getView, so notifying is enough to refresh
     * it.
     */
    public void setAmount(double amount) {
        this.amount = amount;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Title plus every fundraiser, or title plus at most one row when locked. Only the title
        // appears before a list is set.
        return fundraisers == null ? 1 : (locked ? Math.min(1, fundraisers.size()) : fundraisers.size()) + 1;
    }

    @Override
    public long getItemId(int position) {
        // The title row reports id 0; other rows use the recipient id, which keeps ids stable as
        // hasStableIds promises.
        return position < 1 ? 0 : getItem(position).id;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(getLayoutId(viewType), parent, false);
        }

        if (viewType == 1) {
            DonationRecipient fundraiser = getItem(position);
            convertView.setTag(R.id.fundraiser_id, fundraiser.id);
            convertView.setTag(R.id.fundraiser_remember_selection, fundraiser.rememberSelection);
            if (locked) {
                ((TextView) convertView.findViewById(R.id.verify_use_fundraiser_locked_fundraiser)).setText(fundraiser.name);
                ((TextView) convertView.findViewById(R.id.verify_use_fundraiser_locked_fundraiser_merchant)).setText(activity.getString(R.string.verify_use_donate_fundraiser_options_locked, merchantName));
                // A locked panel shows a single row, so binding it always reports it as the
                // selection.
                activity.selectFundraiser(position);
            } else {
                ((CheckedTextView) convertView).setText(fundraiser.name);
                if (fundraiser.id == selectedFundraiserId) {
                    activity.selectFundraiser(position);
                }
            }
        } else {
            ((TextView) convertView.findViewById(R.id.verify_use_donate_title)).setText(Html.fromHtml(activity.getString(R.string.cashback_donate_title, amount)));
            // On a freshly inflated view the height is still 0 until layout has run.
            activity.applyScrollOffset(convertView.getHeight());
            // Padding is reapplied on each bind so a recycled title picks up the latest
            // setBottomPadding value.
            convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(), convertView.getPaddingRight(), bottomPadding);
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < 1 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

}
