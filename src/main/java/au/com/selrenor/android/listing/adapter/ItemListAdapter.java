/*
 * Gives merchant list adapters shared settings and a bindView that fills a row from the Merchant
 * at a position, using MerchantCardBinder.
 */
package au.com.selrenor.android.listing.adapter;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.widget.BaseAdapter;

import au.com.selrenor.android.home.ItemSelectListener;
import au.com.selrenor.android.merchant.list.MerchantCardBinder;
import au.com.selrenor.android.merchant.detail.model.Merchant;

abstract public class ItemListAdapter extends BaseAdapter {

    protected ItemSelectListener callbacks;
    protected int accuracyRatio;
    protected int distanceTolerance;
    protected int imageHeight;
    protected Context context;
    protected Location location;

    protected void bindView(int position, View itemView) {
        // A subclass's getItem must return a Merchant here, or the cast throws.
        Merchant item = (Merchant) getItem(position);
        // The binder is built only for its effect on itemView and is not kept.
        new MerchantCardBinder(context, position, itemView, item, callbacks, imageHeight);
    }

    public void setCallbacks(ItemSelectListener callbacks) {
        this.callbacks = callbacks;
    }
}
