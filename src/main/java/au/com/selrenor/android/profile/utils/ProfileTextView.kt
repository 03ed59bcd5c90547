/*
 * Compound row view that inflates layout_profile_item into itself and fills its icon and title
 * from the ProfileTextView styled attributes. Setting title later updates the inflated title view,
 * and findCachedView memoizes the id lookups for the two child views.
 */
package au.com.selrenor.android.profile.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import au.com.selrenor.android.R
import au.com.selrenor.android.ResourceIds
import au.com.selrenor.android.Styleables

/**
 * Profile text view
 */
class ProfileTextView : LinearLayout {

    private var titleView: TextView? = null
    private var iconView: ImageView? = null
    /**
     * Before inflation titleView is null, so the setter only stores the value; init sets the text
     * again once the view exists.
     */
    var title: CharSequence = ""
        set(value) {
            field = value
            titleView?.text = value
        }
    private var icon: Drawable? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        // The typed array is recycled in finally, so it is released even if inflation throws.
        val a = context.obtainStyledAttributes(attrs, Styleables.ProfileTextView, 0, 0)
        try {
            // index 1: text attribute, index 0: icon drawable
            title = a.getText(R.styleable.ProfileTextView_profileText)
            icon = a.getDrawable(R.styleable.ProfileTextView_profileIcon)
            LayoutInflater.from(context).inflate(R.layout.layout_profile_item, this)
            iconView = findCachedView(ResourceIds.profile_item_icon) as ImageView?
            titleView = findCachedView(ResourceIds.profile_item_title) as TextView?
            icon?.let { iconView?.setImageDrawable(it) }
            // INVISIBLE rather than GONE keeps the icon's layout space when there is no drawable.
            iconView?.visibility = if (icon == null) View.INVISIBLE else View.VISIBLE
            titleView?.text = title
        } finally {
            a.recycle()
        }
    }

    /**
     * Cache for view ID to view mapping.
     */
    private var viewCache: MutableMap<Int, View?>? = null

    /**
     * A null lookup result is stored but still counts as a miss, so an id that is not found is
     * searched again on each call.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache?.get(id)
        if (view == null) {
            view = findViewById<View>(id)
            viewCache?.put(id, view)
        }
        return view
    }
}
