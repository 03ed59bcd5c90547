// Stand-in for Braze's com.appboy.ui.contentcards.handlers.DefaultContentCardsViewBindingHandler
// (Braze Android SDK, not served by any registry). It works only on the list of cards the caller
// passes in: the view type follows the card's class, a new holder gets an empty FrameLayout, and
// binding leaves it as it is.
package com.appboy.ui.contentcards.handlers;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.appboy.models.cards.BannerImageCard;
import com.appboy.models.cards.CaptionedImageCard;
import com.appboy.models.cards.Card;
import com.appboy.ui.contentcards.view.ContentCardViewHolder;

import java.util.List;

public class DefaultContentCardsViewBindingHandler {

    /** View types handed out by getItemViewType. */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_BANNER_IMAGE = 1;
    public static final int TYPE_CAPTIONED_IMAGE = 2;

    public DefaultContentCardsViewBindingHandler() {
    }

    public int getItemViewType(Context context, List<Card> cards, int adapterPosition) {
        Card card = cards.get(adapterPosition);
        if (card instanceof BannerImageCard) {
            return TYPE_BANNER_IMAGE;
        }
        if (card instanceof CaptionedImageCard) {
            return TYPE_CAPTIONED_IMAGE;
        }
        return TYPE_DEFAULT;
    }

    public ContentCardViewHolder onCreateViewHolder(Context context, List<Card> cards, ViewGroup viewGroup, int viewType) {
        FrameLayout view = new FrameLayout(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ContentCardViewHolder(view);
    }

    public void onBindViewHolder(Context context, List<Card> cards, ContentCardViewHolder viewHolder, int adapterPosition) {
    }
}
