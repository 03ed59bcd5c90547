/*
 * Binds a card-section header: constructing the binder writes the section title, chosen by item
 * type, into the holder.
 */
package au.com.selrenor.android.payment.h

import android.view.View
import android.widget.TextView
import au.com.selrenor.android.R
import au.com.selrenor.android.ResourceIds
import au.com.selrenor.android.payment.placeholder.PaymentViewHolder

class CardMethodBinder(holder: CardMethodHolder, type: Int) {

    class CardMethodHolder(itemView: View) : PaymentViewHolder(itemView) {
        val title: TextView = itemView.findViewById(ResourceIds.method_title)
    }

    init {
        // Section title by item type
        when (type) {
            // Other types leave the title untouched, so any recycled text stays.
            2 -> holder.title.setText(R.string.payment_lvn_lcp_title)
            3 -> holder.title.setText(R.string.payment_card_title)
        }

    }
}
