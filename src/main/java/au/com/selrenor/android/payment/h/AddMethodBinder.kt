/*
 * Sets up the title row of an add-style payment list item; the constructor does all the binding,
 * choosing the text and the left and right icons from the item type given with the holder.
 */
package au.com.selrenor.android.payment.h

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import au.com.selrenor.android.R
import au.com.selrenor.android.ResourceIds
import au.com.selrenor.android.payment.placeholder.PaymentViewHolder

class AddMethodBinder(holder: AddMethodHolder, type: Int) {

    class AddMethodHolder(itemView: View) : PaymentViewHolder(itemView) {
        val title: TextView = itemView.findViewById<AppCompatTextView>(ResourceIds.method_add)
    }

    init {
        // Item type 2 offers buying Foodollars, type 3 adding a payment method
        when (type) {
            2 -> {
                holder.title.setText(R.string.payment_buy_foodollars)
                // Drawables are passed as left, top, right, bottom, and 0 leaves a side empty. Any
                // other type changes nothing, so a recycled holder keeps its last title.
                holder.title.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_method_foodollars_with_bg, 0, R.drawable.right_arrow_merchant, 0)
            }
            3 -> {
                holder.title.setText(R.string.add_payment_method_title)
                holder.title.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_default_payment, 0, R.drawable.right_arrow_merchant, 0)
            }
        }

    }
}
