// Stand-in for Braze's com.appboy.models.cards.BannerImageCard (Braze Android SDK, not served by
// any registry): a content card showing one image, with that image's width/height ratio.
package com.appboy.models.cards;

import java.util.Map;

public class BannerImageCard extends Card {

    private final float aspectRatio;

    public BannerImageCard(long created, Map<String, String> extras, float aspectRatio) {
        super(created, extras);
        this.aspectRatio = aspectRatio;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }
}
