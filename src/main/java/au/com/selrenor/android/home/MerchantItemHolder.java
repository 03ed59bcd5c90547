/*
 * Looks up the views of a merchant card once per inflated row, so binding code can fill them
 * without calling findViewById again.
 */
package au.com.selrenor.android.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import au.com.selrenor.android.R;
import au.com.selrenor.android.widget.NetworkImageView;

public class MerchantItemHolder extends RecyclerView.ViewHolder {

	/**
	 * The fields are public so code outside the package can set them; a field is null when the
	 * inflated layout lacks that id.
	 */
	public NetworkImageView image;
	public TextView title;
	public TextView content;
	public ImageView like;
	public TextView reward;
	public TextView distance;
	public TextView address;
	public TextView branches;
	public TextView price;
	public TextView rating;

	MerchantItemHolder(@NonNull View itemView) {
		super(itemView);
		image = itemView.findViewById(R.id.home_merchant_item_image);
		title = itemView.findViewById(R.id.home_merchant_item_title);
		content = itemView.findViewById(R.id.home_merchant_item_content);
		like = itemView.findViewById(R.id.home_merchant_item_like);
		reward = itemView.findViewById(R.id.home_merchant_item_reward);
		distance = itemView.findViewById(R.id.home_merchant_item_distance);
		address = itemView.findViewById(R.id.home_merchant_item_address);
		branches = itemView.findViewById(R.id.home_merchant_item_branches);
		// Price and rating use merchantList ids, so a layout must include those ids for these
		// fields to be found.
		price = itemView.findViewById(R.id.merchantList_item_merchant_price);
		rating = itemView.findViewById(R.id.merchantList_item_merchant_rating);
	}
}
