/*
 * Animates a batch of emoji bitmaps falling down the view. startRain sets the drawable and the
 * running flag, spawns the batch and asks for a redraw. Each onDraw then moves every emoji one
 * step and draws it scaled, and it keeps invalidating while any emoji is still above the bottom
 * edge. Once every emoji has passed it, the batch is cleared.
 */
package au.com.selrenor.android.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

import au.com.selrenor.android.R
import au.com.selrenor.android.widget.model.EmojiItem

import java.util.Random

/**
 * A view that draw a rain of emoji bitmap.
 */
class RainView(context: Context, attributeSet: AttributeSet?): View(context, attributeSet) {

    private lateinit var paint: Paint
    private lateinit var emojiList: MutableList<EmojiItem>
    private lateinit var random: Random
    private var running = false
    private lateinit var myMatrix: Matrix
    private var emojiResId: Int = R.drawable.ic_care_package
    // True while the emojis draw a BitmapDrawable's own bitmap, which the resource cache shares.
    private var bitmapShared = false

    init{ init() }

    private fun spawnEmojis() {
        recycleEmojis()
        // The range 0..10 is inclusive, so each spawn makes 11 emojis; nextInt needs a positive
        // bound, so the view must be wider than 200 px and taller than 0.
        for (i in 0..10) {
            val emoji = EmojiItem()
            emoji.bitmap = bitmap
            // x falls between 100 and width - 100, y between one view height above the top and 0,
            // and dx in -2..1; scale runs from 0.80 to 1.19, for example nextInt(40) = 39 gives
            // 119 / 100.
            emoji.x = random.nextInt(getWidth() - 200) + 100
            emoji.y = -random.nextInt(getHeight())
            emoji.dx = random.nextInt(4) - 2
            emoji.dy = 24
            emoji.scale = (80 + random.nextInt(40)) / 100f
            emojiList.add(emoji)
        }
    }

    private fun init() {
        paint = Paint()
        paint.apply {
            isAntiAlias = true
            isFilterBitmap = true
            isDither = true
        }
        random = Random()
        emojiList = ArrayList()
        myMatrix = Matrix()
    }

    private fun recycleEmojis() {
        if (emojiList.isNotEmpty()) {
            for (emojiItem in emojiList) {
                val bitmap = emojiItem.bitmap
                // Bitmaps from a BitmapDrawable are skipped because the resource cache shares
                // them; bitmapShared still describes the previous spawn here, since spawnEmojis
                // recycles before it reads bitmap again.
                if (bitmap != null && !bitmap.isRecycled && !bitmapShared) emojiItem.bitmap?.recycle()
            }
            emojiList.clear()
        }
    }

    private val bitmap: Bitmap
        get() {
            // This is read once per emoji, so a drawable that is not a bitmap is drawn into a new
            // ARGB_8888 bitmap for each one.
            val drawable: Drawable = resources.getDrawable(emojiResId, null)
            bitmapShared = drawable is BitmapDrawable
            if (drawable is BitmapDrawable) {
                return drawable.bitmap
            }
            val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            return bitmap
        }

    fun startRain(canvasOn: Boolean, emoji: Int) {
        // Spawning and invalidating happen even when canvasOn is false; onDraw then draws nothing.
        running = canvasOn
        emojiResId = emoji
        spawnEmojis()
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        if(running){
            var animating = false
            for (emojiItem in emojiList) {
                myMatrix.reset()
                myMatrix.setScale(emojiItem.scale, emojiItem.scale)
                emojiItem.x = emojiItem.x + emojiItem.dx
                emojiItem.y = emojiItem.y + emojiItem.dy
                // With dy 24 and a view 1000 px tall, an emoji starting at y = -500 passes the
                // bottom after 63 frames, since -500 + 24 × 63 = 1012.
                if (emojiItem.y <= getHeight()) {
                    animating = true
                }
                // The scale is applied about the origin first, then the translation places the
                // bitmap's top-left corner at (x, y).
                myMatrix.postTranslate(emojiItem.x.toFloat(), emojiItem.y.toFloat())
                emojiItem.bitmap?.let {
                    canvas?.drawBitmap(it, myMatrix, paint)
                }
            }
            if (animating) {
                postInvalidate()
            } else {
                recycleEmojis()
            }
        }
    }
}
