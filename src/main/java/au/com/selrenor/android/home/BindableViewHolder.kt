/*
 * Base for RecyclerView holders that fill their row from a nullable item and its position.
 */
package au.com.selrenor.android.home

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BindableViewHolder<in T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(item : T?, position: Int)
}
