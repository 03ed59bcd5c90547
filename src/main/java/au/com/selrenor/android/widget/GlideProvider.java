/*
 * Returns Glide's manager for a context, cast to this package's ImageRequestManager type.
 */
package au.com.selrenor.android.widget;

import android.content.Context;

public final class GlideProvider {

    public static ImageRequestManager getRequestManager(Context context) {
        // The cast throws ClassCastException unless Glide is set up to create ImageRequestManager
        // instances.
        return (ImageRequestManager) com.bumptech.glide.Glide.with(context);
    }
}
