/*
 * Narrows Glide's RequestOptions so that chained calls keep returning ImageRequestOptions. Each
 * override calls the parent and casts its result. ImageRequestManager.setRequestOptions depends on
 * apply keeping this type when it wraps plain options, and the class is final so no subclass can
 * change that.
 */
package au.com.selrenor.android.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Each cast only holds while the parent returns this object or a copy of the same runtime class.
 * Otherwise a ClassCastException is thrown.
 */
public final class ImageRequestOptions extends RequestOptions implements Cloneable{
    @Override
    public ImageRequestOptions optionalFitCenter() {
        // Applied only to resource types it can transform; other types load unchanged.
        return (ImageRequestOptions) super.optionalFitCenter();
    }

    @Override
    public ImageRequestOptions override(int width, int height) {
        // Fixes the target size in pixels, used instead of the view's measured size.
        return (ImageRequestOptions) super.override(width, height);
    }

    @Override
    public ImageRequestOptions placeholder(int placeholderId) {
        // Resource-id overload; the Drawable version follows.
        return (ImageRequestOptions) super.placeholder(placeholderId);
    }

    @Override
    public ImageRequestOptions placeholder(Drawable drawable) {
        return (ImageRequestOptions) super.placeholder(drawable);
    }

    /**
     * Affects queue order only.
     */
    @Override
    public ImageRequestOptions priority(Priority priority) {
        return (ImageRequestOptions) super.priority(priority);
    }

    @Override
    public <Y> ImageRequestOptions set(Option<Y> option, Y value) {
        // Typed option read by decoders, keyed by the Option instance.
        return (ImageRequestOptions) super.set(option, value);
    }

    @Override
    public ImageRequestOptions signature(com.bumptech.glide.load.Key key) {
        // Extra cache-key data, so a changed resource behind the same model gets a new cache
        // entry.
        return (ImageRequestOptions) super.signature(key);
    }

    @Override
    public ImageRequestOptions sizeMultiplier(float sizeMultiplier) {
        // Scales the target size; Glide expects a value between 0 and 1.
        return (ImageRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public ImageRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        // True bypasses the memory cache only.
        return (ImageRequestOptions) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    public ImageRequestOptions transform(Transformation<Bitmap> transformation) {
        // Required bitmap transform, applied after decoding.
        return (ImageRequestOptions) super.transform(transformation);
    }

    @Override
    public ImageRequestOptions useAnimationPool(boolean flag) {
        return (ImageRequestOptions) super.useAnimationPool(flag);
    }

    /**
     * ImageRequestManager.setRequestOptions calls this on a fresh instance with plain options, so the result must
     * stay this type.
     */
    @Override
    public ImageRequestOptions apply(com.bumptech.glide.request.BaseRequestOptions<?> option) {
        return (ImageRequestOptions) super.apply(option);
    }

    @Override
    public ImageRequestOptions centerCrop() {
        // Required, unlike optionalCenterCrop: a resource type it can't transform makes the load
        // fail.
        return (ImageRequestOptions) super.centerCrop();
    }

    @Override
    public ImageRequestOptions clone() {
        // Copies the options, so changes to the copy don't affect this instance.
        return (ImageRequestOptions) super.clone();
    }

    @Override
    public ImageRequestOptions decode(Class<?> resourceClass) {
        // Sets the resource class to decode into.
        return (ImageRequestOptions) super.decode(resourceClass);
    }

    @Override
    public ImageRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        // Sets which forms of the image the disk cache keeps.
        return (ImageRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public ImageRequestOptions downsample(DownsampleStrategy strategy) {
        return (ImageRequestOptions) super.downsample(strategy);
    }

    @Override
    public ImageRequestOptions error(int errorId) {
        // Shown when the load fails.
        return (ImageRequestOptions) super.error(errorId);
    }

    @Override
    public ImageRequestOptions error(Drawable errorPlaceholder) {
        return (ImageRequestOptions) super.error(errorPlaceholder);
    }

    @Override
    public ImageRequestOptions format(com.bumptech.glide.load.DecodeFormat format) {
        // Preferred bitmap configuration for decoding, traded against memory.
        return (ImageRequestOptions) super.format(format);
    }

    @Override
    public ImageRequestOptions lock() {
        // Glide then rejects further changes to this instance; clone it first to change a copy.
        return (ImageRequestOptions) super.lock();
    }

    @Override
    public ImageRequestOptions onlyRetrieveFromCache(boolean flag) {
        // Fail rather than fetch when the image isn't cached.
        return (ImageRequestOptions) super.onlyRetrieveFromCache(flag);
    }

    @Override
    public ImageRequestOptions optionalCenterCrop() {
        // Crops only resource types it can transform.
        return (ImageRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public ImageRequestOptions optionalCenterInside() {
        return (ImageRequestOptions) super.optionalCenterInside();
    }

}
