/*
 * Narrows Glide's RequestBuilder so that each chained call returns ImageRequestBuilder instead of
 * the base type. Every override only calls the parent and casts the result. ImageRequestManager.as
 * creates these builders, so chains started from that manager keep this type from load through to
 * the transforms.
 */
package au.com.selrenor.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

/**
 * Each cast only holds while the parent returns this builder or a copy of the same runtime class.
 * If it returns anything else, a ClassCastException is thrown.
 */
public class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private; ImageRequestManager.as creates these with itself as manager and the caller's
     * resource class.
     */
    ImageRequestBuilder(com.bumptech.glide.Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> listener) {
        // Appends a listener to any already set. In contrast, listener(...) replaces all earlier
        // listeners.
        return (ImageRequestBuilder<TranscodeType>) super.addListener(listener);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> apply(com.bumptech.glide.request.BaseRequestOptions<?> option) {
        // Merges the given options into this builder's options, and later values win.
        return (ImageRequestBuilder<TranscodeType>) super.apply(option);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> clone() {
        // Gives a separate builder to branch from, so changes to the copy don't affect this one.
        return (ImageRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
        // Sets which resource class to decode into before transcoding to TranscodeType.
        return (ImageRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
        // Chooses which forms of the image are written to and read from Glide's disk cache.
        return (ImageRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> downsample(DownsampleStrategy strategy) {
        return (ImageRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> error(int errorId) {
        // Shown when the load fails; this overload takes a resource id and the next one takes a
        // Drawable.
        return (ImageRequestBuilder<TranscodeType>) super.error(errorId);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> error(Drawable errorPlaceholder) {
        return (ImageRequestBuilder<TranscodeType>) super.error(errorPlaceholder);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> listener) {
        // Replaces every listener added so far with this one.
        return (ImageRequestBuilder<TranscodeType>) super.listener(listener);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> load(Uri uri) {
        return (ImageRequestBuilder<TranscodeType>) super.load(uri);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> load(File file) {
        return (ImageRequestBuilder<TranscodeType>) super.load(file);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> load(Object model) {
        // The generic overload: Glide picks a loader from the model's runtime type.
        return (ImageRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> load(String string) {
        return (ImageRequestBuilder<TranscodeType>) super.load(string);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean flag) {
        // When true, the request fails rather than fetching from the network or source.
        return (ImageRequestBuilder<TranscodeType>) super.onlyRetrieveFromCache(flag);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> optionalCenterCrop() {
        // The optional transforms are skipped for resource types they can't transform, instead of
        // failing the load.
        return (ImageRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> optionalCenterInside() {
        return (ImageRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> optionalFitCenter() {
        return (ImageRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> override(int width, int height) {
        // Target size in pixels, used instead of the view's measured size.
        return (ImageRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> placeholder(int placeholderId) {
        return (ImageRequestBuilder<TranscodeType>) super.placeholder(placeholderId);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> placeholder(Drawable drawable) {
        // Drawable overload; the image shown while the load is in progress.
        return (ImageRequestBuilder<TranscodeType>) super.placeholder(drawable);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> priority(com.bumptech.glide.Priority priority) {
        // Changes the order among queued loads, not the result.
        return (ImageRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    public <Y> ImageRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
        // Attaches a typed decoder option, keyed by the Option object.
        return (ImageRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> signature(com.bumptech.glide.load.Key key) {
        // Extra cache key data, so changes the URL alone can't reveal give a new cache entry.
        return (ImageRequestBuilder<TranscodeType>) super.signature(key);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        // Scales the target size, for example 0.5 for half size; Glide expects a value between 0
        // and 1.
        return (ImageRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        // True skips the memory cache but still allows the disk cache.
        return (ImageRequestBuilder<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> thumbnail(RequestBuilder<TranscodeType> thumbnailRequest) {
        // Loads the given request at the same time and shows it until this one completes.
        return (ImageRequestBuilder<TranscodeType>) super.thumbnail(thumbnailRequest);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        // A required bitmap transform, applied after decoding.
        return (ImageRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> transition(
            com.bumptech.glide.TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        // Sets the animation used when the result is shown.
        return (ImageRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> useAnimationPool(boolean flag) {
        // Runs the load on Glide's separate executor for animated resources.
        return (ImageRequestBuilder<TranscodeType>) super.useAnimationPool(flag);
    }
}
