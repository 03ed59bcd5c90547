/*
 * Shows a description TextView that can be clamped to a set number of lines, with a toggle
 * TextView below it that expands and collapses it; both come from the inflated layout_expand_text.
 * Construction reads the styled attributes before inflating, because the initial clamp depends on
 * maxLines. setText sets up a one-shot pre-draw check that decides, once the new text is laid out,
 * whether the toggle is needed, and reapplies the current expanded state. A click on the toggle
 * works out the new state from its label and reports it to expandListener.
 */
package au.com.selrenor.android.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import au.com.selrenor.android.R
import au.com.selrenor.android.ResourceIds
import au.com.selrenor.android.Styleables

class ExpandableTextView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * These are declared above the init block, so their initializers run before readAttributes
     * sets them; if they were declared after it, they would reset the attribute values.
     */
    private var maxLines: Int = 0
    /**
     * The click handler sets this from the toggle label, and setText reads it so that new text
     * keeps the current state.
     */
    private var expanded: Boolean = false
    var expandListener: ExpandListener? = null
    private var showMoreText: String? = ""
    private var showLessText: String? = ""
    private fun readAttributes(attrs: AttributeSet?) {
        // maxLines defaults to 5 collapsed lines, and blank or missing labels fall back to
        // defaults through setShowMore and setShowLess; the finally block recycles the TypedArray
        // even if a read throws.
        val ta = context.theme.obtainStyledAttributes(attrs, Styleables.ExpandTextView, 0, 0)
        try {
            maxLines = ta.getInt(R.styleable.ExpandTextView_collapsedMaxLines, 5)
            setShowMore(ta.getString(R.styleable.ExpandTextView_showMoreText))
            setShowLess(ta.getString(R.styleable.ExpandTextView_showLessText))
        } finally {
            ta.recycle()
        }
    }

    init {
        readAttributes(attrs)
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_expand_text, this)
        if (maxLines > 0) {
            findViewById<TextView>(ResourceIds.tvDescription)?.maxLines = maxLines
        }
        findViewById<TextView>(ResourceIds.tvToggle)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The state comes from the visible label, not from expanded: a label equal to
                // showMoreText means the next state is expanded.
                val tvText = findViewById<TextView>(ResourceIds.tvToggle)?.text.toString().trim()
                findViewById<TextView>(ResourceIds.tvDescription)?.maxLines =
                        if (showMoreText == tvText || maxLines <= 0) {
                            Integer.MAX_VALUE
                        } else {
                            maxLines
                        }
                findViewById<TextView>(ResourceIds.tvToggle)?.text =
                        if (showMoreText == tvText) {
                            showLessText
                        } else {
                            showMoreText
                        }
                expanded = (showMoreText == tvText)

                expandListener?.onExpandChanged(expanded)
            }
        })
    }

    private fun setShowLess(value: String?) {
        showLessText = if (value.isNullOrBlank()) {
            "See less"
        } else {
            value
        }
    }

    private fun setShowMore(value: String?) {
        showMoreText = if (value.isNullOrBlank()) {
            "Read all"
        } else {
            value
        }
    }

    /**
     * Touches the layout receives itself are passed to the toggle, and its result is returned, or
     * false when there is no toggle.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return findViewById<TextView>(ResourceIds.tvToggle)?.dispatchTouchEvent(event) ?: false
    }

    fun setText(sequence: CharSequence?) {
        // The listener is added before the text is set, so it runs on the next pre-draw, after
        // layout, when lineCount reflects the new text.
        findViewById<TextView>(ResourceIds.tvDescription)?.viewTreeObserver?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // It is removed on its first call, so each setText checks the line count once.
                findViewById<TextView>(ResourceIds.tvDescription)?.viewTreeObserver?.removeOnPreDrawListener(this)

                val lines = findViewById<TextView>(ResourceIds.tvDescription)?.lineCount ?: 0
                // Replacing the text keeps the current expanded state rather than resetting it.
                // A maxLines of 0 or less leaves the description unclamped, as in initView.
                if (maxLines > 0 && lines > maxLines) {
                    findViewById<TextView>(ResourceIds.tvDescription)?.maxLines =
                            if (expanded) {
                                Integer.MAX_VALUE
                            } else {
                                maxLines
                            }
                    findViewById<TextView>(ResourceIds.tvToggle)?.text =
                            if (expanded) {
                                showLessText
                            } else {
                                showMoreText
                            }
                }
                // The toggle is only shown when maxLines clamps and the text needs more lines
                findViewById<TextView>(ResourceIds.tvToggle)?.visibility =
                        if (maxLines <= 0 || lines <= maxLines) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        }
                // Returning true lets the pending draw go ahead.
                return true
            }
        })
        findViewById<TextView>(ResourceIds.tvDescription)?.text = sequence
    }

    interface ExpandListener {
        fun onExpandChanged(isExpanded: Boolean)
    }

    companion object
}
