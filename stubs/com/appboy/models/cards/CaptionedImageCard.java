// Stand-in for Braze's com.appboy.models.cards.CaptionedImageCard (Braze Android SDK, not served by
// any registry): a content card with an image and a caption, reduced to the image's width/height
// ratio, the only property the app reads.
package com.appboy.models.cards;

import java.util.Map;

public class CaptionedImageCard extends Card {

    private final float aspectRatio;

    public CaptionedImageCard(long created, Map<String, String> extras, float aspectRatio) {
        super(created, extras);
        this.aspectRatio = aspectRatio;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }
}
