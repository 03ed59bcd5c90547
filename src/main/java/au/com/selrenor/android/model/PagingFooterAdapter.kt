/*
 * Adds one footer row after the paged items to show load failures with a retry. The footer exists
 * while loadState is non-null and not equal to NetworkState.running(). setLoadState stores the new
 * state and sends the matching insert, remove or change notice. Subclasses supply the content
 * holder and a content view type, which must differ from R.layout.layout_load_failed, because both
 * when branches test the content type first.
 */
package au.com.selrenor.android.model

import android.content.Context
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import au.com.selrenor.android.R
import au.com.selrenor.android.home.BindableViewHolder
import au.com.selrenor.android.paging.NetworkState

abstract class PagingFooterAdapter<T>(val context: Context,
                                      private val retryCallback: () -> Unit,
                                      diffCallback: DiffUtil.ItemCallback<T>) :
        PagedListAdapter<T, RecyclerView.ViewHolder>(diffCallback) {

    /**
     * Example: 20 paged items with a failed state give 21 rows.
     */
    open override fun getItemCount(): Int {
        return super.getItemCount().plus(if (hasFooter()) 1 else 0)
    }

    private var loadState: NetworkState? = null

    private fun hasFooter(): Boolean {
        return loadState != null && loadState != NetworkState.running()
    }

    override fun getItemViewType(position: Int): Int {
        // itemCount includes the footer, so the footer is always the last position.
        return if (hasFooter() && position == itemCount - 1) {
            R.layout.layout_load_failed
        } else {
            getContentViewType()
        }
    }

    fun setLoadState(newLoadState: NetworkState?) {
        val oldState = loadState
        // The footer flag is read before and after the assignment, so the notice matches the real
        // change in row count.
        val hadFooter = hasFooter()
        this.loadState = newLoadState
        val hasFooter = hasFooter()
        if (hadFooter != hasFooter) {
            if (hadFooter) {
                // super.getItemCount() counts only paged items. That is the footer's position both
                // before removal and after insertion.
                notifyItemRemoved(super.getItemCount())
            } else {
                notifyItemInserted(super.getItemCount())
            }
        } else if (hasFooter && oldState != newLoadState) {
            // Refreshes the footer in place when it stays but its state changes, for example from
            // one failure message to another.
            notifyItemChanged(itemCount - 1)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemViewType = getItemViewType(position)
        // Content positions map straight to paged items because the footer always comes after
        // them.
        if (itemViewType == getContentViewType()) {
            (holder as BindableViewHolder<T>).bind(getItem(position), position)
        } else if (itemViewType == R.layout.layout_load_failed) {
            (holder as LoadFailedViewHolder).bind(loadState)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            getContentViewType() -> createContentViewHolder(parent)
            R.layout.layout_load_failed -> LoadFailedViewHolder.create(parent, retryCallback)
            else -> throw IllegalArgumentException("unknown view type $viewType")
        }
    }

    abstract fun createContentViewHolder(parent: ViewGroup): BindableViewHolder<T>
    abstract fun getContentViewType(): Int
}
