/*
 * This is a LinearLayoutManager whose only change reports no support for predictive item
 * animations to RecyclerView.
 */
package au.com.selrenor.android.widget

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Home linear layout
 */
class HomeLinearLayoutManager(context: Context?, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    override fun supportsPredictiveItemAnimations(): Boolean {
        return false
    }
}
