/*
 * Lists place autocomplete predictions followed by one footer row and reports a tapped prediction
 * to the listener by its position. updatePredictions copies the given list and redraws, and the
 * footer appears only when there is at least one prediction.
 */
package au.com.selrenor.android.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import au.com.selrenor.android.R
import com.google.android.libraries.places.api.model.AutocompletePrediction

class PlacesAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val predictions: ArrayList<AutocompletePrediction> = arrayListOf()

    var listener: OnPlaceClickListener? = null

    /**
     * The given list is copied, so later changes to it don't reach the adapter; null clears the
     * rows.
     */
    fun updatePredictions(list: ArrayList<AutocompletePrediction>?) {
        predictions.clear()
        if (list != null)
            predictions.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * With three predictions there are four rows and position 3 is the footer; with none there is
     * no footer either.
     */
    override fun getItemCount(): Int {
        // one extra row for the "powered by Google" footer
        return if (predictions.size == 0) 0 else predictions.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == itemCount - 1) TYPE_POWERED_BY_GOOGLE else TYPE_LIST_ITEM
    }

    /**
     * Only prediction rows are bound, and their position indexes predictions directly because the
     * footer is last; the listener is read when the click happens, so it may be set after binding.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == TYPE_LIST_ITEM) {
            val prediction = predictions[position]
            (holder as PlaceViewHolder).bind(prediction)
            holder.itemView.setOnClickListener {
                listener?.onItemClick(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_LIST_ITEM) {
            val v: View = LayoutInflater.from(context).inflate(R.layout.item_google_place, parent, false)
            PlaceViewHolder(v)
        } else {
            val v: View = LayoutInflater.from(context).inflate(R.layout.item_powered_google, parent, false)
            PoweredGoogleViewHolder(v)
        }
    }

    inner class PlaceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(place: AutocompletePrediction) {
            // Passing null asks for the text without a style on the matched part.
            itemView.findViewById<TextView>(R.id.place_name).text = place.getPrimaryText(null).toString()
            itemView.findViewById<TextView>(R.id.place_address).text = place.getSecondaryText(null).toString()
        }
    }

    open inner class PoweredGoogleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface OnPlaceClickListener {
        fun onItemClick(position: Int)
    }

    companion object {
        private const val TYPE_LIST_ITEM = 1
        private const val TYPE_POWERED_BY_GOOGLE = 2
    }
}
