/*
 * Lists offers as restaurant rows and filters them by name through an android Filter. The filter
 * changes the shown list in place, while allRestaurants holds the unfiltered copy taken on the
 * first filtering after each new list. One lock guards both lists and the query across the
 * filter's worker thread and the UI thread. A new list is filtered again whenever a query is
 * active.
 */
package au.com.selrenor.android.home

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import au.com.selrenor.android.R
import au.com.selrenor.android.model.Offer
import au.com.selrenor.android.widget.NetworkImageView
import java.util.Locale

class VoucherRestaurantAdapter(private val context: Context) : RecyclerView.Adapter<VoucherRestaurantAdapter.RestaurantViewHolder>(), Filterable {
    var listener: OnRestaurantClickListener? = null
    var locationId: Long = 0L
    /**
     * The setter empties the outgoing list object itself, so a caller still holding it sees it
     * cleared; the same list given again is kept as it is.
     */
    var restaurants: ArrayList<Offer>? = null
        set(value) {
            // Emptying allRestaurants makes the next filtering take its copy from the new list
            // instead of the old one.
            synchronized(lock) {
                if (field != null && field !== value)
                    field!!.clear()
                field = value
                allRestaurants.clear()
            }
            // With a query active, the new list is narrowed by that same query, so the rows still
            // match it.
            if (query.isEmpty())
                notifyDataSetChanged()
            else
                searchFilter?.filter(query)
        }

    private var searchFilter: Filter? = null
    private var query = ""
    val allRestaurants: ArrayList<Offer> = arrayListOf()
    private val lock = Any()

    inner class RestaurantViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(restaurant: Offer) {
            // The city line is hidden whenever locationId is positive and shown for zero or below.
            itemView.findViewById<NetworkImageView>(R.id.restaurant_list_banner).clearImage().setImageUrl(restaurant.banner)
            itemView.findViewById<TextView>(R.id.restaurant_list_city).text = restaurant.getZonesText()
            itemView.findViewById<TextView>(R.id.restaurant_list_city).visibility = if (locationId > 0) View.GONE else View.VISIBLE
            itemView.findViewById<TextView>(R.id.restaurant_list_title).text = restaurant.name
            itemView.findViewById<TextView>(R.id.restaurant_list_slogan).text = restaurant.slogan
            itemView.findViewById<ImageView>(R.id.is_voucher_promo).visibility = if (restaurant.promoApplicable) View.VISIBLE else View.GONE
            // The click listener is set again on each bind, so it reports the offer now shown in
            // the row.
            itemView.setOnClickListener {
                listener?.onRestaurantClick(restaurant)
            }
        }
    }

    interface OnRestaurantClickListener {
        fun onRestaurantClick(restaurant: Offer)
    }

    /**
     * One filter is created lazily and reused, so the restaurants setter can filter again with it.
     */
    override fun getFilter(): Filter {
        if (searchFilter != null) {
            return searchFilter!!
        }
        searchFilter = SearchFilter()
        return searchFilter as SearchFilter
    }

    // keeps an unfiltered copy of the restaurants to search in
    private fun populateAllRestaurants() {
        if (allRestaurants.isEmpty() && restaurants != null)
            allRestaurants.addAll(restaurants!!)
    }

    inner class SearchFilter : Filter() {
        override fun performFiltering(sequence: CharSequence?): FilterResults {
            // The lists and the query are shared with the UI thread, which replaces them meanwhile.
            synchronized(lock) {
                populateAllRestaurants()
                // The query is trimmed and lower-cased in the default locale, so " Pizza " becomes
                // "pizza" and matches a name such as "Pizzeria Roma".
                query = sequence?.toString()?.trim()?.toLowerCase(Locale.getDefault()) ?: ""

                val results: FilterResults
                val filteredData: MutableList<Offer> = mutableListOf()

                if (TextUtils.isEmpty(query)) {
                    filteredData.addAll(allRestaurants)
                } else {
                    for (r in allRestaurants) {
                        // A null name is compared as empty text, so it never matches a non-empty
                        // query.
                        if ((r.name ?: "").toLowerCase(Locale.getDefault()).contains(query)) {
                            filteredData.add(r)
                        }
                    }
                }

                results = FilterResults()
                results.count = filteredData.size
                results.values = filteredData

                return results
            }
        }

        /**
         * Runs on the UI thread; the shown list object is refilled rather than replaced, so
         * allRestaurants stays the only full copy.
         */
        override fun publishResults(sequence: CharSequence?, results: FilterResults?) {
            synchronized(lock) {
                restaurants?.clear()
                restaurants?.addAll(results?.values as Collection<Offer>)
                notifyDataSetChanged()
            }
        }

    }

    override fun getItemCount(): Int {
        return if (restaurants != null) restaurants!!.size else 0
    }

    /**
     * Positions index the current list, which may be filtered.
     */
    override fun onBindViewHolder(holder: RestaurantViewHolder, position: Int) {
        restaurants?.get(position)?.let { holder.bind(it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RestaurantViewHolder {
        val v: View = LayoutInflater.from(context).inflate(R.layout.item_layout_restaurant, parent, false)
        return RestaurantViewHolder(v)
    }
}
