/*
 * Binds editorial collections into a horizontal row of banner cards, each showing a title, a
 * subtitle and a banner image. Tapping a card opens that collection's list screen and logs an
 * analytics event. Card width comes from the base class's itemSpacing, and image size comes from
 * panelWidth by panelHeight.
 */
package au.com.selrenor.android.home;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.selrenor.android.EditorialListActivity;
import au.com.selrenor.android.R;
import au.com.selrenor.android.model.EditorialList;
import au.com.selrenor.android.util.AnalyticsTracker;
import au.com.selrenor.android.widget.NetworkImageView;

public class CollectionAdapter extends BaseHomeAdapter<CollectionAdapter.CollectionViewHolder> {

  CollectionAdapter(Context context) {
    super(context);
  }

  @Override
  public CollectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(context)
        .inflate(R.layout.home_merchant_item_collection, parent, false);
    return new CollectionViewHolder(itemView);
  }

  @Override public void onBindViewHolder(CollectionViewHolder holder, int position) {

    // Assumes every element in items is an EditorialList. Any other element type fails the cast.
    final EditorialList item = (EditorialList) items.get(position);

    holder.titleView.setText(item.title);
    holder.contentView.setText(item.subtitle);

    // The banner loads on attach (at once for a card already attached) and is cleared first, so
    // recycled cards do not show a stale image. The holder keeps one listener, for its last item.
    holder.imageView.removeOnAttachStateChangeListener(holder.bannerLoader);
    holder.bannerLoader = new View.OnAttachStateChangeListener() {
      @Override public void onViewAttachedToWindow(View v) {
        holder.imageView
            .clearImage()
            .setImageUrl(item.banner);
      }

      @Override public void onViewDetachedFromWindow(View v) {

      }
    };
    holder.imageView.addOnAttachStateChangeListener(holder.bannerLoader);
    if (holder.imageView.isAttachedToWindow()) {
      holder.bannerLoader.onViewAttachedToWindow(holder.imageView);
    }

    // The lambda captures this bind's item, so a recycled card opens the collection it shows now.
    holder.itemView.setOnClickListener((v) -> {
      openCollection(item, v);
    });

    // The width is itemSpacing (panel plus padding), so each card carries its own gap. Height
    // wraps the card's content.
    RecyclerView.LayoutParams params =
        new RecyclerView.LayoutParams(itemSpacing, RecyclerView.LayoutParams.WRAP_CONTENT);
    // Only the final position gets the extra right margin. For example, with 5 items only position
    // 4 matches getItemCount() - 1.
    applyItemMargins(params, holder.itemView, position == getItemCount() - 1);
  }

  @Override public int getItemCount() {
    // Reports 0 until replaceItems has been called at least once.
    return items == null ? 0 : items.size();
  }

  /**
   * Passes the collection's id and title to EditorialListActivity, along with a source string. It
   * then logs a click event whose properties give the collection name, the container and the
   * screen.
   */
  private void openCollection(EditorialList item, View view) {

    context.startActivity(new Intent(context, EditorialListActivity.class)
        .putExtra("id", item.id)
        .putExtra("title", item.title)
        .putExtra("source", context.getString(R.string.collection_source_explore)));

    AnalyticsTracker.getInstance(context)
        .logCustomEvent(context.getString(R.string.event_home_collections_click), new com.segment.analytics.Properties().putValue(
            context.getString(R.string.attr_collection_name), item.title)
            .putValue(context.getString(R.string.attr_container_name), context.getString(R.string.home_collection))
            .putValue(context.getString(R.string.screen_in_app), context.getString(R.string.screen_explore)));
  }

  /**
   * Looks up the views once per inflated card. It also holds the current banner listener so the
   * next bind can unregister it.
   */
  class CollectionViewHolder extends RecyclerView.ViewHolder {
    NetworkImageView imageView;
    TextView titleView;
    TextView contentView;
    View.OnAttachStateChangeListener bannerLoader;

    CollectionViewHolder(View view) {
      super(view);
      imageView = view.findViewById(R.id.editorial_item_image);
      titleView = view.findViewById(R.id.editorial_item_title);
      contentView = view.findViewById(R.id.editorial_item_content);

      // Sets a fixed image size on every holder, so all cards match no matter what the image's
      // natural size is.
      imageView.setLayoutParams(
          new FrameLayout.LayoutParams(panelWidth, panelHeight));
    }
  }
}
