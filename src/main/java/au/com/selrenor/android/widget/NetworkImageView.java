/*
 * Volley image view that loads URLs through the App's shared ImageLoader. The first bitmap it
 * receives fades in from transparent, and later bitmaps are set directly. The URL setters differ
 * only in whether a default image is set before loading.
 */
package au.com.selrenor.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;

import au.com.selrenor.android.App;

public class NetworkImageView extends com.android.volley.toolbox.NetworkImageView {

    /**
     * Set to false after the first fade, and nothing here sets it back, so later loads, even after
     * clearImage, appear at once.
     */
    private boolean fadeInPending = true;

    public NetworkImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public NetworkImageView clearImage() {
        // A null URL makes Volley cancel any pending request and show the default image, if one is
        // set; returns this for chaining.
        super.setImageUrl(null, App.getInstance().getImageLoader());
        return this;
    }

    public void setImageUrlWithDefault(String url, int defaultImageId) {
        // The default goes in first, so it is shown while the URL loads and when the load fails.
        super.setDefaultImageResId(defaultImageId);
        super.setImageUrl(url, App.getInstance().getImageLoader());
    }

    public void setDPImageUrl(String url) {
        super.setImageUrl(url, App.getInstance().getImageLoader());
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (fadeInPending) {
            TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{
                    new ColorDrawable(getResources().getColor(android.R.color.transparent)),
                    new BitmapDrawable(getContext().getResources(), bitmap)
            });
            transitionDrawable.setCrossFadeEnabled(true);
            setImageDrawable(transitionDrawable);
            // The crossfade from transparent to the bitmap takes 120 ms.
            transitionDrawable.startTransition(120);
            fadeInPending = false;
        }
        else {
            super.setImageBitmap(bitmap);
        }
    }

    public void setImageUrl(String url) {
        super.setImageUrl(url, App.getInstance().getImageLoader());
    }

}
