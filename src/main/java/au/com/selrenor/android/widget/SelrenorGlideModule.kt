package au.com.selrenor.android.widget

import android.content.Context

import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions

/**
 * Glide module.
 * Makes Glide decode images as ARGB_8888 by default instead of RGB_565.
 */
@GlideModule
class SelrenorGlideModule : AppGlideModule() {
    /**
     * Applies to every request that doesn't override it. ARGB_8888 keeps alpha and uses four bytes
     * per pixel against RGB_565's two.
     */
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        builder.setDefaultRequestOptions(
            RequestOptions().format(DecodeFormat.PREFER_ARGB_8888)
        )
    }
}
