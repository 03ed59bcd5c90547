/*
 * Shows a row of content cards on the home screen. Cards whose subtitle is "merchant" get a
 * merchant layout, and the content cards binding handler creates and binds every other card.
 * replaceItems keeps the base list of CardItem objects beside a list of their Card objects, which
 * the handler reads by the same position, so both lists must keep the same length and order.
 */
package au.com.selrenor.android.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import au.com.selrenor.android.R
import au.com.selrenor.android.data.AccountManager
import au.com.selrenor.android.model.CardItem
import au.com.selrenor.android.merchant.detail.model.Merchant
import au.com.selrenor.android.merchant.list.MerchantCardBinder
import au.com.selrenor.android.util.NetworkUtils
import com.appboy.models.cards.Card
import com.appboy.ui.contentcards.handlers.DefaultContentCardsViewBindingHandler
import com.appboy.ui.contentcards.view.ContentCardViewHolder

class ContentCardsAdapter(context: Context) : BaseHomeAdapter<RecyclerView.ViewHolder>(context) {
    private val bindingHandler: DefaultContentCardsViewBindingHandler = DefaultContentCardsViewBindingHandler()
    private val cards = ArrayList<Card>()

    var ratio = 1.0f

    /**
     * Each element must be a CardItem, or the cast fails; a null list leaves cards empty.
     */
    override fun replaceItems(list: ArrayList<*>?) {
        super.replaceItems(list)
        cards.clear()
        list?.forEach {
            cards.add((it as CardItem).mCard)
        }
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    /**
     * Type 1001 is matched again in onCreateViewHolder, so both checks must stay in step; the test
     * ignores case, so "Merchant" also counts.
     */
    override fun getItemViewType(position: Int): Int {
        val cardItem = items[position] as CardItem
        // merchant cards use their own layout instead of a content card view
        return if (cardItem.subtitle != null && cardItem.subtitle.equals("merchant", true)) 1001
        else bindingHandler.getItemViewType(context, cards, position)
    }

    /**
     * Uses the same subtitle test as getItemViewType, so the holder casts hold only while both
     * tests agree.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val cardItem = items[position] as CardItem
        if (cardItem.subtitle != null && cardItem.subtitle.equals("merchant", true)) {
            bindMerchant(holder as MerchantViewHolder, cardItem, position)
        }
        else {
            applyCardLayout(holder)
            bindingHandler.onBindViewHolder(context, cards, holder as ContentCardViewHolder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1001) {
            val v: View = LayoutInflater.from(context).inflate(R.layout.home_merchant_item_merchant, parent, false)
            MerchantViewHolder(v)
        }
        else
            bindingHandler.onCreateViewHolder(context, cards, parent, viewType)
    }

    /**
     * If the card has no merchant, nothing is bound and a recycled holder keeps what it showed
     * before; the like click uses the position captured at bind time.
     */
    private fun bindMerchant(holder: MerchantViewHolder, cardItem: CardItem, position: Int) {
        cardItem.merchant?.let { merchant: Merchant ->
            MerchantCardBinder(context, -1, holder.itemView, merchant, null, panelHeight)
            holder.like.setOnClickListener {
                toggleStash(position, merchant.branchId)
            }
            holder.itemView.setOnClickListener {
                merchant.startProfileActivity(context)
            }
        }
    }

    /**
     * With several items, panelWidth 600 and ratio 1.5 give a minimum height of 400; a ratio of
     * exactly 1.0 leaves the height alone.
     */
    private fun applyMinHeight(view: View, ratio: Float) {
        if (ratio != 1.0f)
            view.minimumHeight = ((if(itemCount <= 1) itemSpacing else panelWidth)/ratio).toInt()
    }

    /**
     * A single card fills the parent's width, and with several each is itemSpacing wide; margins
     * are extraPadding on the left, top and right and zero at the bottom.
     */
    private fun applyCardLayout(holder: RecyclerView.ViewHolder) {
        val params = if (itemCount <= 1) RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        else RecyclerView.LayoutParams(itemSpacing, RecyclerView.LayoutParams.WRAP_CONTENT)
        params.setMargins(extraPadding, extraPadding, extraPadding, 0)

        applyMinHeight(holder.itemView, ratio)
        holder.itemView.layoutParams = params
    }

    /**
     * Network is checked before login, so an offline guest sees only the connection message; the
     * row is refreshed with payload 1 only after the toggle is asked for.
     */
    private fun toggleStash(position: Int, id: Long) {
        if (!NetworkUtils.isNetworkConnected()) {
            Toast.makeText(context, R.string.error_require_internet_connection, Toast.LENGTH_LONG).show()
        } else if (AccountManager.getInstance().isGuest) {
            Toast.makeText(context, R.string.merchant_add_stash_require_login, Toast.LENGTH_LONG).show()
        } else {
            AccountManager.getInstance().toggleMerchantStash(id)
            notifyItemChanged(position, 1)
        }
    }

    inner class MerchantViewHolder(itemView: View): MerchantItemHolder(itemView) {
        /**
         * Sizes are fixed once, from itemCount when the holder is created, so a holder reused
         * after the count changes keeps its old size.
         */
        init {
            var params = LinearLayout.LayoutParams(itemSpacing, RecyclerView.LayoutParams.WRAP_CONTENT)
            var imageParams = FrameLayout.LayoutParams(panelWidth, panelHeight)

            if (itemCount <= 1) {
                params = LinearLayout.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                imageParams = FrameLayout.LayoutParams(itemSpacing, panelHeight)
                params.marginEnd = extraPadding
            }

            image.layoutParams = imageParams
            itemView.layoutParams = params
        }
    }
}
