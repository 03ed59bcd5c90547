/*
 * Common base type that lets the adapter return all three holder kinds.
 */
package au.com.selrenor.android.payment.placeholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class PaymentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
