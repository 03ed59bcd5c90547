/*
 * Builds a horizontal row of starCount ImageViews from styled attributes and fills the first
 * rating stars with the filled drawable. Setting rating repaints the row and notifies the
 * listener, and when ratingClickable is set, tapping a star sets rating to that star's position.
 * addStars must run before rating is first assigned, because updateStars reads the child views.
 */
package au.com.selrenor.android.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import au.com.selrenor.android.R
import au.com.selrenor.android.Styleables
import kotlin.math.roundToInt

class SelrenorRatingBar(context: Context?, attributeSet: AttributeSet?): LinearLayout(context, attributeSet) {

    private var listener : OnRatingChangeListener? = null

    /**
     * Expected to stay within 0..starCount, because updateStars casts the child at every index
     * below starCount; the listener is notified even when the value is unchanged.
     */
    var rating = 0
        set(value) {
            field = value
            updateStars()
        }

    private var initialRating = 0
    private var starSize = 0.0f
    private var starCount = 0
    private var filledDrawable: Drawable? = null
    private var emptyDrawable: Drawable? = null
    private var starMargin = 0.0f
    private var clickable = false

    init {
        orientation = HORIZONTAL
        val typedArray: TypedArray? = context?.obtainStyledAttributes(
            attributeSet,
            Styleables.SelrenorRatingBar
        )
        // The stars and the initial rating are set up only inside run, so without a TypedArray the
        // bar stays empty; the listener is still null at this point, so the initial rating is not
        // reported.
        typedArray?.run {
            initialRating = getInteger(R.styleable.SelrenorRatingBar_initialRating, 0)
            starSize = getDimension(R.styleable.SelrenorRatingBar_starSize, 50f)
            starCount = getInteger(R.styleable.SelrenorRatingBar_starCount, 5)
            filledDrawable = getDrawable(R.styleable.SelrenorRatingBar_starFilled)
            emptyDrawable = getDrawable(R.styleable.SelrenorRatingBar_starEmpty)
            starMargin = getDimension(R.styleable.SelrenorRatingBar_starMargin, 10F)
            clickable = getBoolean(R.styleable.SelrenorRatingBar_ratingClickable, false)
            addStars(context)
            rating = initialRating
        }
        typedArray?.recycle()
    }

    private fun addStars(context: Context?){
        repeat(starCount){
            val starView = createStarView(context)
            starView.setOnClickListener {
                if(clickable){
                    // indexOfChild counts from 0, so tapping the third star gives rating 3.
                    rating = indexOfChild(starView)+1
                }
            }
            addView(starView)
        }

    }

    private fun updateStars(){
        listener?.onRatingChanged(rating)
        // The first `rating` children get filledDrawable and the rest get emptyDrawable. For
        // example, rating 2 of 5 gives 2 filled stars and 3 empty ones.
        repeat(rating){ index ->
            val child = getChildAt(index) as ImageView
            child.setImageDrawable(filledDrawable)
        }
        repeat(starCount-rating){ index ->
            val child = getChildAt(index+rating) as ImageView
            child.setImageDrawable(emptyDrawable)
        }
    }

    private fun createStarView(context: Context?): ImageView {
        val imageView = ImageView(context)
        // Each star takes starSize plus a margin on both sides, so the defaults of 50 and 10 give
        // 70 px per star, or 350 px for five; the size is rounded and the margins are truncated.
        imageView.layoutParams = LayoutParams(starSize.roundToInt(), starSize.roundToInt()).apply {
            setMargins(starMargin.toInt(), 0, starMargin.toInt(), 0)
        }
        // CENTER draws the drawable at its own size, unscaled, in the middle of the star's box.
        imageView.scaleType = ImageView.ScaleType.CENTER
        imageView.adjustViewBounds = true
        imageView.setImageDrawable(emptyDrawable)
        return imageView
    }

    fun setOnRatingChangeListener(listener: OnRatingChangeListener?) {
        this.listener = listener
    }

    interface OnRatingChangeListener{
        fun onRatingChanged(rating : Int)
    }

}
