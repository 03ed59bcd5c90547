package au.com.selrenor.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.j_2;
import com.bumptech.glide.k_2;
import com.bumptech.glide.load.i_2;
import com.bumptech.glide.load.n;
import com.bumptech.glide.load.q.d.l_2;
import com.bumptech.glide.r.g_2;

import java.io.File;

/**
 * Every override delegates to the parent and casts, so chains keep returning this builder. Because
 * of erasure, the casts check only the raw ImageRequestBuilder class, never TranscodeType.
 */
public class ImageRequestBuilder<TranscodeType> extends j_2<TranscodeType> implements Cloneable {

    /**
     * Package-private; ImageRequestManager.a creates these with itself as manager and the caller's
     * resource class.
     */
    ImageRequestBuilder(com.bumptech.glide.c_2 glide, k_2 requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> k0(g_2<TranscodeType> listener) {
        return (ImageRequestBuilder<TranscodeType>) super.k0(listener);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> a(com.bumptech.glide.r.a<?> option) {
        return (ImageRequestBuilder<TranscodeType>) super.a(option);
    }

    /**
     * The copy must keep this runtime class for the cast to hold.
     */
    @Override
    public ImageRequestBuilder<TranscodeType> clone() {
        return (ImageRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> e(Class<?> resourceClass) {
        return (ImageRequestBuilder<TranscodeType>) super.e(resourceClass);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> f(com.bumptech.glide.load.o.j_2 diskCacheStrategy) {
        return (ImageRequestBuilder<TranscodeType>) super.f(diskCacheStrategy);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> g(l_2 transformation) {
        return (ImageRequestBuilder<TranscodeType>) super.g(transformation);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> i(int errorId) {
        return (ImageRequestBuilder<TranscodeType>) super.i(errorId);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> j(Drawable errorPlaceholder) {
        return (ImageRequestBuilder<TranscodeType>) super.j(errorPlaceholder);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> x0(g_2<TranscodeType> listener) {
        return (ImageRequestBuilder<TranscodeType>) super.x0(listener);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> y0(Uri uri) {
        return (ImageRequestBuilder<TranscodeType>) super.y0(uri);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> z0(File file) {
        return (ImageRequestBuilder<TranscodeType>) super.z0(file);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> A0(Object model) {
        return (ImageRequestBuilder<TranscodeType>) super.A0(model);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> B0(String resourceId) {
        return (ImageRequestBuilder<TranscodeType>) super.B0(resourceId);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> O(boolean limitCacheSize) {
        return (ImageRequestBuilder<TranscodeType>) super.O(limitCacheSize);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> P() {
        return (ImageRequestBuilder<TranscodeType>) super.P();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> Q() {
        return (ImageRequestBuilder<TranscodeType>) super.Q();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> R() {
        return (ImageRequestBuilder<TranscodeType>) super.R();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> U(int width, int height) {
        return (ImageRequestBuilder<TranscodeType>) super.U(width, height);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> V(int placeholderId) {
        return (ImageRequestBuilder<TranscodeType>) super.V(placeholderId);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> W(Drawable drawable) {
        return (ImageRequestBuilder<TranscodeType>) super.W(drawable);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> X(com.bumptech.glide.g_2 priority) {
        return (ImageRequestBuilder<TranscodeType>) super.X(priority);
    }

    @Override
    public <Y> ImageRequestBuilder<TranscodeType> b0(i_2<Y> playPropertyKey, Y playPropertyValue) {
        return (ImageRequestBuilder<TranscodeType>) super.b0(playPropertyKey, playPropertyValue);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> c0(com.bumptech.glide.load.g_2 transformation) {
        return (ImageRequestBuilder<TranscodeType>) super.c0(transformation);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> d0(float sizeMultiplier) {
        return (ImageRequestBuilder<TranscodeType>) super.d0(sizeMultiplier);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> e0(boolean skipMemoryCache) {
        return (ImageRequestBuilder<TranscodeType>) super.e0(skipMemoryCache);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> G0(j_2<TranscodeType> options) {
        return (ImageRequestBuilder<TranscodeType>) super.G0(options);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> f0(n<Bitmap> transformationCallback) {
        return (ImageRequestBuilder<TranscodeType>) super.f0(transformationCallback);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> H0(
            com.bumptech.glide.l_2<?, ? super TranscodeType> transitionOptions) {
        return (ImageRequestBuilder<TranscodeType>) super.H0(transitionOptions);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> j0(boolean flushImage) {
        return (ImageRequestBuilder<TranscodeType>) super.j0(flushImage);
    }
}
