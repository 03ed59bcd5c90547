/*
 * Lays out a list of payment methods in one of several modes. Modes 1 and 4 show a single method
 * row, mode 2 shows the methods or one add row when there are none, and any other mode puts a
 * title row at position 0 and an add row last. getItemCount and getItemViewType choose each row's
 * layout id, onCreateViewHolder inflates that id into a matching holder, and onBindViewHolder
 * hands the holder to a binder. Selection lives in selectedMethod; taps update it and report
 * through listener.
 */
package au.com.selrenor.android.payment.placeholder

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import au.com.selrenor.android.R
import au.com.selrenor.android.payment.h.AddMethodBinder
import au.com.selrenor.android.payment.h.CardMethodBinder
import au.com.selrenor.android.payment.h.PaymentMethodBinder
import au.com.selrenor.android.wallet.payment.PaymentMethod

class PaymentMethodAdapter : RecyclerView.Adapter<PaymentViewHolder> {
    private val context: Context
    private val mode: Int

    private var paymentMethods: ArrayList<PaymentMethod>? = null
    private var multiSelect: Boolean = false
    /**
     * Matched against rows by toString(), so any row whose string form equals this one is shown as
     * selected.
     */
    private var selectedMethod: PaymentMethod? = null
    private var query: String? = ""
    /**
     * Written only in mode 2 inside getItemCount, so getItemViewType reads whatever the latest
     * count produced.
     */
    private var hasMethods: Boolean = false

    constructor(context: Context, mode: Int, paymentMethods: ArrayList<PaymentMethod>?) : this(context, mode) {
        this.setPaymentMethods(paymentMethods)
    }

    constructor(context: Context, mode: Int) {
        this.context = context
        this.mode = mode
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun updateSelection() {
        // Takes the first method flagged isSelected; if none is flagged, or the list is null, the
        // previous selectedMethod is kept.
        paymentMethods?.let { paymentMethods ->
            for (method in paymentMethods) {
                if (method.isSelected) {
                    selectedMethod = method
                    break
                }
            }
        }
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onBindViewHolder(holder: PaymentViewHolder, position: Int) {
        when (getItemViewType(position)) {
            R.layout.item_payment_method_add -> {
                // The tag here is an Int layout id, not a PaymentMethod, so the click handler
                // ignores taps on this row.
                holder.itemView.setTag(R.layout.item_payment_method_add)
                // The binder is created with the holder and mode and is not stored.
                AddMethodBinder(holder as AddMethodBinder.AddMethodHolder, mode)
            }
            R.layout.item_payment_method_title -> {
                holder.itemView.setTag(R.layout.item_payment_method_title)
                CardMethodBinder(holder as CardMethodBinder.CardMethodHolder, mode)
            }
            else -> {
                // These modes have no title row, so positions map straight onto the list
                val modes = arrayOf<Int?>(4, 1, 2)
                // Example: mode 0 with 3 methods has 5 rows; positions 1 to 3 map to indexes 0 to
                // 2.
                val index: Int = if (modes.contains(mode)) {
                    position
                } else {
                    position - 1
                }
                val method = paymentMethods?.get(index)
                method?.let{ method ->
                    holder.itemView.setTag(method)
                    // Recomputed on every bind, so flags left on rows that are no longer selected
                    // are reset when those rows are bound again.
                    method.isSelected = method.toString() == selectedMethod?.toString()

                    PaymentMethodBinder(context, method, holder as PaymentMethodBinder.PaymentMethodHolder, mode)
                }
            }
        }
        // Each bind replaces the row's listener; the position captured here decides at tap time
        // whether this is the add row.
        holder.itemView.setOnClickListener { view ->
            if (getItemViewType(position) != R.layout.item_payment_method_add) {
                // Only method rows carry a PaymentMethod tag, so taps on title rows are ignored.
                if (holder.itemView.tag !is PaymentMethod) return@setOnClickListener
                val method = holder.itemView.tag as PaymentMethod
                // Taps on unavailable methods do nothing, not even a refresh.
                if (method.isAvailable) {
                    // In multi-select, taps only report the method with selected=false; flags and
                    // selectedMethod stay as they are.
                    if (multiSelect) {
                        listener?.onPaymentMethodSelected(method, false)
                    } else {
                        if (!method.isSelected) {
                            method.isSelected = true
                            setSelectedMethod(method)
                            listener?.onPaymentMethodSelected(method, true)
                        } else if (method.type != 3) {
                            method.isSelected = false
                            setSelectedMethod(null)
                            listener?.onPaymentMethodSelected(method, false)
                        }
                    }
                    notifyDataSetChanged()
                }
            } else {
                listener?.onAddClicked(mode)
            }
        }
    }

    /**
     * View types are layout ids, so viewType is inflated directly; every layout other than add and
     * title gets a method holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentViewHolder {
        return when (viewType) {
            R.layout.item_payment_method_add -> {
                val view = LayoutInflater.from(context).inflate(viewType, parent, false)
                AddMethodBinder.AddMethodHolder(view)
            }
            R.layout.item_payment_method_title -> {
                val view = LayoutInflater.from(context).inflate(viewType, parent, false)
                CardMethodBinder.CardMethodHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(context).inflate(viewType, parent, false)
                PaymentMethodBinder.PaymentMethodHolder(view)
            }
        }
    }

    /**
     * With no listener, taps still change the selection but report nothing.
     */
    var listener: PaymentMethodListener? = null

    override fun getItemCount(): Int {
        val size: Int
        when (mode) {
            // Modes 1 and 4 show one row, or none for an empty list.
            1, 4 -> size = if (paymentMethods?.isEmpty() == true) 0 else 1
            // A null or empty list gives one row, which becomes the add row because hasMethods is
            // false.
            2 -> {
                hasMethods = (paymentMethods?.size ?: 0) >= 1
                // Example: 3 methods give 3 rows; 0 methods give 1.
                size = if ((paymentMethods?.size ?: 1) > 0) paymentMethods?.size ?: 1 else 1
            }
            else -> size = (paymentMethods?.size ?: 0) + 2
        }
        return size
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            arrayOf<Int?>(1, 4).contains(mode) -> {
                R.layout.item_payment_method
            }
            mode == 2 -> {
                if (!this.hasMethods) R.layout.item_payment_method_add
                else R.layout.item_payment_method
            }
            else -> {
                when (position) {
                    0 -> {
                        R.layout.item_payment_method_title
                    }
                    itemCount - 1 -> {
                        R.layout.item_payment_method_add
                    }
                    else -> {
                        R.layout.item_payment_method
                    }
                }
            }
        }
    }

    fun setPaymentMethods(paymentMethods: ArrayList<PaymentMethod>?) {
        // The list is kept by reference, with no copy.
        this.paymentMethods = paymentMethods
        updateSelection()
    }

    fun isMultiSelect(): Boolean {
        return multiSelect
    }

    fun setMultiSelect(multiSelect: Boolean) {
        this.multiSelect = multiSelect
    }

    fun setSelectedMethod(selectedMethod: PaymentMethod?) {
        // Does not refresh the list; callers must notify for the change to show.
        this.selectedMethod = selectedMethod
    }

    fun setQuery(query: String?) {
        // Null, empty and whitespace-only input are all stored as "".
        this.query = if (query.isNullOrBlank()) "" else query
    }
}
