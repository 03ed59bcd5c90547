/*
 * In-memory image cache for Volley's ImageLoader. It stores bitmaps under the string keys the
 * loader supplies and evicts the least recently used ones once their total size in kilobytes
 * passes the limit.
 */
package au.com.selrenor.android.net.request;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

/**
 * Implements a LRU cache for bitmaps.
 */
public class MemoryImageCache implements ImageLoader.ImageCache {
    private BitmapLruCache<String> lruCache;

    public MemoryImageCache(int maxKilobytes) {
        lruCache = new BitmapLruCache<>(maxKilobytes);
    }

    @Override
    public Bitmap getBitmap(String url) {
        // A miss returns null, which makes ImageLoader go on to fetch the image.
        return lruCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        lruCache.put(url, bitmap);
    }
}
