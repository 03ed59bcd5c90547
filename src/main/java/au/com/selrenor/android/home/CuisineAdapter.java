/*
 * Binds cuisines into image tiles. Each tile shows a name, and tapping it opens the merchant list
 * filtered by that cuisine. The compact flag switches between two modes. Compact mode uses the
 * item_cuisine layout, grid-based square sizing, 18sp titles and a different cover drawable. Full
 * mode uses the home row layout, a square sized from screen width, and wrap-content params with a
 * trailing margin on the last tile. imageSize is fixed in the constructor and applied to every
 * holder.
 */
package au.com.selrenor.android.home;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.selrenor.android.MerchantListAllActivity;
import au.com.selrenor.android.R;
import au.com.selrenor.android.model.Cuisine;
import au.com.selrenor.android.util.ScreenUtils;
import au.com.selrenor.android.widget.NetworkImageView;

public class CuisineAdapter extends BaseHomeAdapter<CuisineAdapter.CuisineViewHolder> {

  /**
   * The side length of both the square image and the cover overlay drawn on top of it.
   */
  private final int imageSize;
  private final boolean compact;

  public CuisineAdapter(Context context, boolean compact) {
    super(context);
    this.compact = compact;
    float margin = context.getResources().getDimension(R.dimen.common_padding);
    // Compact mode computes the size with getGridSpacing from the common padding and 3. Full mode
    // uses getScaledWidth with ratio 0.4.
    imageSize = compact ? ScreenUtils.getGridSpacing(margin, 3)
        : ScreenUtils.getScaledWidth(0.0F, 0.4);
  }

  @Override public CuisineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(context)
        .inflate(compact ? R.layout.item_cuisine : R.layout.home_merchant_item_cuisine, parent,
            false);
    return new CuisineViewHolder(itemView);
  }

  @Override public void onBindViewHolder(final CuisineViewHolder holder, int position) {

    // Assumes every element in items is a Cuisine.
    final Cuisine cuisine = (Cuisine) items.get(position);

    holder.titleView.setText(cuisine.name);

    // The image loads when the view attaches, or at once when it is already attached. It is
    // cleared first so a recycled view does not briefly show the previous cuisine. The holder keeps
    // one listener, for its last cuisine.
    holder.imageView.removeOnAttachStateChangeListener(holder.bannerLoader);
    holder.bannerLoader = new View.OnAttachStateChangeListener() {
      @Override public void onViewAttachedToWindow(View v) {
        holder.imageView
            .clearImage()
            .setImageUrl(cuisine.banner);
      }

      @Override public void onViewDetachedFromWindow(View v) {

      }
    };
    holder.imageView.addOnAttachStateChangeListener(holder.bannerLoader);
    if (holder.imageView.isAttachedToWindow()) {
      holder.bannerLoader.onViewAttachedToWindow(holder.imageView);
    }

    // Passes the cuisine's name and id to MerchantListAllActivity. The category name is always the
    // cuisine section's title string.
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(context, MerchantListAllActivity.class);
        intent.putExtra("cuisine", cuisine.name);
        intent.putExtra("cuisine_id", cuisine.id);
        intent.putExtra("category_name", context.getString(R.string.home_cuisine_2));
        context.startActivity(intent);
      }
    });

    // Only the full-size row uses wrap-content params with a trailing margin on the last
    // tile.
    if (!compact) {
      RecyclerView.LayoutParams params =
          new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
      applyItemMargins(params, holder.itemView, position == getItemCount() - 1);
    }
  }

  @Override public int getItemCount() {
    // Returns 0 until items has been filled through replaceItems.
    return items == null ? 0 : items.size();
  }

  /**
   * Caches the tile views and the current banner listener, so each bind can swap the listener out.
   */
  class CuisineViewHolder extends RecyclerView.ViewHolder {
    NetworkImageView imageView;
    View coverView;
    TextView titleView;
    View.OnAttachStateChangeListener bannerLoader;

    CuisineViewHolder(View view) {
      super(view);

      imageView = view.findViewById(R.id.editorial_item_image);
      coverView = view.findViewById(R.id.home_merchant_item_cover);
      titleView = view.findViewById(R.id.home_merchant_item_title);

      // The image and cover get the same square size, so the cover overlays the whole image.
      imageView.setLayoutParams(
          new FrameLayout.LayoutParams(imageSize, imageSize));
      coverView.setLayoutParams(
          new FrameLayout.LayoutParams(imageSize, imageSize));

      // Only compact tiles override the text size and cover background. Full-size tiles keep the
      // values from their layout.
      if (compact) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        coverView.setBackgroundResource(R.drawable.cuisine_list_banner_cover);
      }
    }
  }
}
