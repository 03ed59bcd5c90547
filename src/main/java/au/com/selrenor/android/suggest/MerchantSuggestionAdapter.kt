/*
 * RecyclerView adapter that lists merchant branch suggestions, optionally followed by a single
 * "See All" row that opens the full merchant list. updateBranches replaces the list and the flag
 * together and redraws every row. Until it is called, the adapter reports no items. The view types
 * are layout resource ids, so onCreateViewHolder inflates the viewType directly and picks the
 * holder class from it. Branch rows open the merchant profile and log an analytics event, while
 * the See All row's click is wired once in its holder.
 */
package au.com.selrenor.android.suggest

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import au.com.selrenor.android.App
import au.com.selrenor.android.MerchantListAllActivity
import au.com.selrenor.android.R
import au.com.selrenor.android.model.MerchantPin
import au.com.selrenor.android.util.AnalyticsTracker
import au.com.selrenor.android.widget.NetworkImageView
import com.segment.analytics.Properties

class MerchantSuggestionAdapter(private val context: Context) :
    androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
    /**
     * Stays null until the first update, which keeps the item count at zero.
     */
    private var branches: List<MerchantPin>? = null
    private var showSeeAll: Boolean = false

    @SuppressLint("NotifyDataSetChanged")
    fun updateBranches(branches: List<MerchantPin>, showSeeAll: Boolean) {
        this.branches = branches
        this.showSeeAll = showSeeAll
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // Add 1 for the "See All" row when needed
        return when {
            // For example, three branches with showSeeAll give four rows: positions 0 to 2 are
            // branches and position 3 is See All.
            branches != null -> branches!!.size + (if (showSeeAll) 1 else 0)
            else -> 0
        }
    }

    override fun getItemViewType(position: Int): Int {
        // "See All" row is the last item when showSeeAll is true
        return if (showSeeAll && branches != null && position == branches!!.size) {
            R.layout.item_see_all
        } else {
            R.layout.item_merchantlist_suggestion
        }
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        if (holder is BranchViewHolder) {
            // Branch holders only occur at positions below branches.size, given the view type
            // mapping, so this lookup stays in range.
            val branch = branches?.get(position)
            if (branch != null) {
                holder.bind(branch)
                // The listener is replaced on each bind, so a recycled holder always opens the
                // branch it currently shows.
                holder.itemView.setOnClickListener {
                    branch.openMerchantProfile(context, "")
                    trackMerchantClick(branch.branchId)
                }
            }
        }
        // "See All" row needs no binding
    }

    private fun trackMerchantClick(merchantId: Long) {
        val tracker = AnalyticsTracker.getInstance(context)
        // The branch id is logged under the merchant id attribute, together with a fixed container
        // value.
        val attributes: Properties = Properties()
            .putValue(context.getString(R.string.attr_merchant_id), merchantId)
            .putValue(
                context.getString(R.string.attr_container),
                context.getString(R.string.value_genie_merchant_container)
            )
        tracker.logCustomEvent(
            context.getString(R.string.event_merchant_click),
            attributes
        )
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.item_see_all -> {
                // Because viewType is itself a layout id, it is inflated directly.
                val view = LayoutInflater.from(context).inflate(viewType, parent, false)
                SeeAllViewHolder(view)
            }
            else -> {
                // Any view type other than the See All layout becomes a branch row.
                val view = LayoutInflater.from(context).inflate(viewType, parent, false)
                BranchViewHolder(view)
            }
        }
    }

    inner class BranchViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        /**
         * Child views are looked up once per holder and reused on every bind.
         */
        private val merchantName: TextView = itemView.findViewById(R.id.suggestion_item_merchant)
        private val branchName: TextView = itemView.findViewById(R.id.suggestion_item_branch)
        private val cuisine: TextView = itemView.findViewById(R.id.suggestion_item_cuisine)
        private val distance: TextView = itemView.findViewById(R.id.suggestion_item_distance)
        private val image: NetworkImageView = itemView.findViewById(R.id.item_branch_image)

        fun bind(branchMerchant: MerchantPin) {
            val app = App.getInstance()
            val location = app.getLastLocation()
            image.clearImage().setImageUrl(branchMerchant.merchantLogo)
            merchantName.setText(branchMerchant.displayName)
            branchName.setText(branchMerchant.branchName)
            cuisine.setText(branchMerchant.cuisines)
            // The distance is shown only for a positive branch id with a known location. Otherwise
            // it is cleared so a recycled row does not keep an old distance.
            if (branchMerchant.branchId > 0 && location != null) {
                distance.setText(branchMerchant.formatDistance(location))
            } else {
                distance.setText("")
            }
        }
    }

    inner class SeeAllViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        init {
            // The row carries no data, so its listener is set once at creation rather than on each
            // bind.
            itemView.setOnClickListener {
                val intent = Intent(context, MerchantListAllActivity::class.java)
                // The nearby title string is passed as the "category_name" extra to the opened
                // activity.
                intent.putExtra("category_name", context.getString(R.string.home_nearby_4))
                context.startActivity(intent)
            }
        }
    }
}
