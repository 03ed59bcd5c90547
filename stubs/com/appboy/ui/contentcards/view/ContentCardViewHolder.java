// Stand-in for Braze's com.appboy.ui.contentcards.view.ContentCardViewHolder (Braze Android SDK,
// not served by any registry): the RecyclerView holder of one content card's view.
package com.appboy.ui.contentcards.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ContentCardViewHolder extends RecyclerView.ViewHolder {

    public ContentCardViewHolder(View view) {
        super(view);
    }
}
