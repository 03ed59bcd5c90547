/*
 * Volley Cache that splits entries between two disk stores by key. Keys ending in a common image
 * extension go to an 80 MB image store, and everything else goes to a 20 MB data store. put, get,
 * invalidate and remove all route through isImageUrl, so every operation on a given key reaches
 * the same store.
 */
package au.com.selrenor.android.net.request;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;
import java.util.Locale;

/**
 * Keeps images and other data in separate disk caches.
 */
public class TieredImageCache implements Cache {
    private DiskBasedCache dataCache;
    private DiskBasedCache imageCache;

    /**
     * The sizes are in bytes, so 1024 * 1024 * 20 is 20,971,520 bytes.
     */
    public TieredImageCache(File dataCacheDir, File imageCacheDir) {
        // Data cache is 20MB
        dataCache = new DiskBasedCache(dataCacheDir, 1024 * 1024 * 20);

        // Image cache is 80MB
        imageCache = new DiskBasedCache(imageCacheDir, 1024 * 1024 * 80);
    }

    private boolean isImageUrl(String url) {
        // Locale.US lower-casing makes the test case-insensitive, so "PHOTO.JPG" counts as an
        // image. A query after the extension, as in "a.png?w=100", does not match, so that key
        // goes to the data store.
        String lowerUrl = url.toLowerCase(Locale.US);
        return lowerUrl.endsWith(".webp")
                || lowerUrl.endsWith(".jpg")
                || lowerUrl.endsWith(".png")
                || lowerUrl.endsWith(".jpeg")
                || lowerUrl.endsWith(".gif");
    }

    @Override
    public void put(String key, Entry entry) {
        if (isImageUrl(key)) {
            imageCache.put(key, entry);
        } else {
            dataCache.put(key, entry);
        }
    }

    // Only the data cache is cleared
    @Override
    public void clear() {
        // Dropping a cached image requires remove or invalidate on its key.
        dataCache.clear();
    }

    @Override
    public Entry get(String key) {
        if (isImageUrl(key)) {
            return imageCache.get(key);
        } else {
            return dataCache.get(key);
        }
    }

    @Override
    public void initialize() {
        // Both stores must be initialized before use; Volley's cache dispatcher calls this on its
        // own thread.
        dataCache.initialize();
        imageCache.initialize();
    }

    @Override
    public void invalidate(String key, boolean fullExpire) {
        // invalidate uses the same routing, so the entry marked stale is the one get would return.
        if (isImageUrl(key)) {
            imageCache.invalidate(key, fullExpire);
        } else {
            dataCache.invalidate(key, fullExpire);
        }
    }

    @Override
    public void remove(String key) {
        if (isImageUrl(key)) {
            imageCache.remove(key);
        } else {
            dataCache.remove(key);
        }
    }
}
