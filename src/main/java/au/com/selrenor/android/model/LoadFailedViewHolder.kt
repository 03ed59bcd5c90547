/*
 * Shows the paging footer row with a retry button and an error text. create inflates
 * layout_load_failed. The retry listener is set once in init, so rebinding a recycled holder adds
 * no further listeners.
 */
package au.com.selrenor.android.model

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import au.com.selrenor.android.R
import au.com.selrenor.android.paging.NetworkState
import au.com.selrenor.android.paging.Status

class LoadFailedViewHolder(view: View, private val retryCallback: () -> Unit) : RecyclerView.ViewHolder(view) {
    private val retryButton = view.findViewById<TextView>(R.id.retry_button)

    private val errorMessage = view.findViewById<TextView>(R.id.error_msg)

    init {
        retryButton.setOnClickListener { retryCallback() }
    }

    /**
     * The button shows only for the FAILED status and the text only when a message exists. A null
     * state hides both views and clears the text.
     */
    fun bind(status: NetworkState?) {
        retryButton.visibility = visibilityOf(status?.status == Status.FAILED)
        errorMessage.visibility = visibilityOf(status?.message != null)
        errorMessage.text = status?.message
    }

    companion object {
        fun create(parent: ViewGroup, retryCallback: () -> Unit): LoadFailedViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_load_failed, parent, false)
            return LoadFailedViewHolder(view, retryCallback)
        }

        /**
         * Uses GONE rather than INVISIBLE, so hidden views take no space in the row.
         */
        fun visibilityOf(visible: Boolean) = if (visible) View.VISIBLE else View.GONE
    }
}
