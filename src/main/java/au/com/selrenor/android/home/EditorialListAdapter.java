/*
 * Binds editorial list summaries to rows that show a title, a subtitle, a banner image and a
 * hidden more link, and opens EditorialListActivity for the tapped list. Rows are recycled through
 * convertView, so every bind resets the click listener, the texts, the image and the image size
 * from the current item.
 */
package au.com.selrenor.android.home;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import au.com.selrenor.android.EditorialListActivity;
import au.com.selrenor.android.R;
import au.com.selrenor.android.config.AppThresholds;
import au.com.selrenor.android.model.EditorialList;
import au.com.selrenor.android.util.ScreenUtils;
import au.com.selrenor.android.util.ViewUtils;
import au.com.selrenor.android.widget.NetworkImageView;

public class EditorialListAdapter extends ListBaseAdapter<EditorialList> {
    private final Context context;
    private final int imageHeight;

    public EditorialListAdapter(Context context) {
        this.context = context;
        // The row image height is computed once here and applied to every row in getView.
        this.imageHeight = ScreenUtils.getScaledWidth(0, AppThresholds.INSTANCE.getLowRatio());
    }

    @Override
    public EditorialList getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Each row's id is the list's own id rather than its position.
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.editorial_list_item, parent, false);
        }

        final EditorialList editorialList = getItem(position);
        // The listener is set on every bind, so a recycled row opens the item it now shows, not
        // the one it held before.
        view.setOnClickListener(v -> onItemClick(editorialList, v));
        TextView title = ViewUtils.findView(view, R.id.editorial_item_title);
        title.setText(editorialList.title);

        TextView content = ViewUtils.findView(view, R.id.editorial_item_content);
        content.setText(editorialList.subtitle);

        NetworkImageView image = ViewUtils.findView(view, R.id.editorial_item_image);
        // clearImage is called before the new URL is set, so a recycled row is reset first.
        image.clearImage().setImageUrl(editorialList.banner);

        image.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, imageHeight
        ));

        View more = ViewUtils.findView(view, R.id.editorial_item_more);
        // The more link is hidden on every row.
        more.setVisibility(View.GONE);
        return view;
    }

    private void onItemClick(EditorialList editorialList, View view) {
        // Opens the list screen with the list's id and title and a source label taken from a
        // string resource.
        context.startActivity(
                new Intent(context, EditorialListActivity.class)
                        .putExtra("id", editorialList.id)
                        .putExtra("title", editorialList.title)
                        .putExtra("source", context.getString(R.string.collection_source_collection_list))
        );
    }
}
