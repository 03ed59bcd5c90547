/*
 * LRU bitmap cache whose size budget is counted in kilobytes, so maxSize is a limit in KB.
 */
package au.com.selrenor.android.net.request;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

class BitmapLruCache<K> extends LruCache<K, Bitmap> {
    BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    // Entries are measured in kilobytes
    @Override
    protected int sizeOf(K key, Bitmap bitmap) {
        // Integer division rounds down, so a 1,500-byte bitmap counts as 1 KB and one under 1,024
        // bytes counts as 0.
        return bitmap.getByteCount() / 1024;
    }
}
