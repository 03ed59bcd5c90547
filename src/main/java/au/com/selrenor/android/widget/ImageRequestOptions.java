package au.com.selrenor.android.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.g_2;
import com.bumptech.glide.load.i_2;
import com.bumptech.glide.load.n;
import com.bumptech.glide.load.o.j_2;
import com.bumptech.glide.load.q.d.l_2;
import com.bumptech.glide.r.h_2;

/**
 * Each override calls the parent method and casts the result, so chained calls keep this type. The
 * cast holds only while the parent returns this object or another ImageRequestOptions; otherwise
 * it throws ClassCastException.
 */
public final class ImageRequestOptions extends h_2 implements Cloneable{
    @Override
    public ImageRequestOptions R() {
        return (ImageRequestOptions) super.R();
    }

    @Override
    public ImageRequestOptions U(int width, int height) {
        return (ImageRequestOptions) super.U(width, height);
    }

    @Override
    public ImageRequestOptions V(int placeholderId) {
        return (ImageRequestOptions) super.V(placeholderId);
    }

    @Override
    public ImageRequestOptions W(Drawable drawable) {
        return (ImageRequestOptions) super.W(drawable);
    }

    @Override
    public ImageRequestOptions X(g_2 priority) {
        return (ImageRequestOptions) super.X(priority);
    }

    @Override
    public <Y> ImageRequestOptions b0(i_2<Y> playPropertyKey, Y playPropertyValue) {
        return (ImageRequestOptions) super.b0(playPropertyKey, playPropertyValue);
    }

    @Override
    public ImageRequestOptions c0(com.bumptech.glide.load.g_2 transformation) {
        return (ImageRequestOptions) super.c0(transformation);
    }

    @Override
    public ImageRequestOptions d0(float sizeMultiplier) {
        return (ImageRequestOptions) super.d0(sizeMultiplier);
    }

    @Override
    public ImageRequestOptions e0(boolean skipMemoryCache) {
        return (ImageRequestOptions) super.e0(skipMemoryCache);
    }

    @Override
    public ImageRequestOptions f0(n<Bitmap> transformationCallback) {
        return (ImageRequestOptions) super.f0(transformationCallback);
    }

    @Override
    public ImageRequestOptions j0(boolean flushImage) {
        return (ImageRequestOptions) super.j0(flushImage);
    }

    /**
     * ImageRequestManager.p calls this on a fresh instance with plain options, so the result must
     * stay this type.
     */
    @Override
    public ImageRequestOptions a(com.bumptech.glide.r.a<?> option) {
        return (ImageRequestOptions) super.a(option);
    }

    @Override
    public ImageRequestOptions c() {
        return (ImageRequestOptions) super.c();
    }

    /**
     * The cast relies on the copy keeping this runtime class.
     */
    @Override
    public ImageRequestOptions clone() {
        return (ImageRequestOptions) super.clone();
    }

    @Override
    public ImageRequestOptions e(Class<?> resourceClass) {
        return (ImageRequestOptions) super.e(resourceClass);
    }

    @Override
    public ImageRequestOptions f(j_2 diskCacheStrategy) {
        return (ImageRequestOptions) super.f(diskCacheStrategy);
    }

    @Override
    public ImageRequestOptions g(l_2 transformation) {
        return (ImageRequestOptions) super.g(transformation);
    }

    @Override
    public ImageRequestOptions i(int errorId) {
        return (ImageRequestOptions) super.i(errorId);
    }

    @Override
    public ImageRequestOptions j(Drawable errorPlaceholder) {
        return (ImageRequestOptions) super.j(errorPlaceholder);
    }

    @Override
    public ImageRequestOptions k(com.bumptech.glide.load.b_2 format) {
        return (ImageRequestOptions) super.k(format);
    }

    @Override
    public ImageRequestOptions N() {
        return (ImageRequestOptions) super.N();
    }

    @Override
    public ImageRequestOptions O(boolean limitCacheSize) {
        return (ImageRequestOptions) super.O(limitCacheSize);
    }

    @Override
    public ImageRequestOptions P() {
        return (ImageRequestOptions) super.P();
    }

    @Override
    public ImageRequestOptions Q() {
        return (ImageRequestOptions) super.Q();
    }

}
