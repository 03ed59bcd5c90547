/*
 * Holds mutable fields and defaults only: a new item has no bitmap, sits at 0,0, does not move and
 * draws at scale 1.
 */
package au.com.selrenor.android.widget.model

import android.graphics.Bitmap

/**
 * One falling emoji of RainView: its bitmap, top-left position, per-frame movement and scale.
 */
class EmojiItem {
    var bitmap: Bitmap? = null
    var x: Int = 0
    var y: Int = 0
    var dx: Int = 0
    var dy: Int = 0
    var scale: Float = 1f
}
