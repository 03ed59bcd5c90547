// Stand-in for Braze's com.appboy.ui.contentcards.view.ContentCardViewHolder (Braze Android SDK,
// not served by any registry): the RecyclerView holder of one content card's view. It remembers
// the card last bound to it.
package com.appboy.ui.contentcards.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.appboy.models.cards.Card;

public class ContentCardViewHolder extends RecyclerView.ViewHolder {

    private Card card;

    public ContentCardViewHolder(View view) {
        super(view);
    }

    /** The card last bound to this holder, or null before the first bind. */
    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
    }
}
