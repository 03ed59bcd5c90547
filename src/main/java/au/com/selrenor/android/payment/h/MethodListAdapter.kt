/*
 * Shows a list of BillMethods rows in a RecyclerView, each inflated from item_bill_method. The
 * adapter reads rows by position from the list it was given. The view holder fills in the name,
 * amount, logo, optional content text and a Google Pay badge, looking up each view by id on every
 * bind.
 */
package au.com.selrenor.android.payment.h

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import au.com.selrenor.android.R
import au.com.selrenor.android.ResourceIds
import au.com.selrenor.android.payment.placeholder.BillMethods
import java.util.ArrayList

class MethodListAdapter(mData: ArrayList<BillMethods>) : RecyclerView.Adapter<MethodListAdapter.MethodViewHolder>() {
    /**
     * This is the same list object as the constructor argument, not a copy, so later changes to it
     * appear only after the adapter is notified.
     */
    private val items = mData

    override fun onBindViewHolder(holder: MethodViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MethodViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_bill_method, parent, false)
        return MethodViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class MethodViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(method: BillMethods?) {
            // A null row binds nothing, so the view keeps whatever a recycled row last showed.
            if (method != null){
                view.findViewById<TextView>(ResourceIds.method_name).text = method.methodName ?: ""
                view.findViewById<TextView>(ResourceIds.method_amount).text =
                        view.resources.getString(R.string.bill_invoice_amount,method.amount)

                val logoView = view.findViewById<ImageView>(ResourceIds.method_logo)
                logoView.setImageResource(method.iconRes)

                val contentView = view.findViewById<TextView>(ResourceIds.method_content)
                val content = method.methodContent
                contentView.text = content
                contentView.visibility = if (content.isNullOrEmpty()) View.GONE else View.VISIBLE

                // Google Pay rows drop the logo background and swap the logo for the Google badge;
                // other rows show iconBgRes behind iconRes.
                view.findViewById<FrameLayout>(ResourceIds.bg_method_logo)
                        .setBackgroundResource(if (method.isGooglePay) 0 else method.iconBgRes)

                view.findViewById<ImageView>(ResourceIds.method_google).visibility =
                        if (method.isGooglePay) View.VISIBLE else View.GONE
                logoView.visibility =
                        if (method.isGooglePay) View.GONE else View.VISIBLE
            }

        }
    }
}
