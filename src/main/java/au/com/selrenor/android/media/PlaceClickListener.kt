package au.com.selrenor.android.media

import android.view.View
import com.google.android.libraries.places.api.model.AutocompletePrediction

/**
 * Passes the clicked autocomplete prediction to the place search fragment.
 */
internal class PlaceClickListener(private val mPrediction: AutocompletePrediction, private val mPlaceSearchFragment: PlaceSearchFragment) : View.OnClickListener {
    /**
     * Passes both the fragment and the prediction bound at construction to the fragment's static
     * handler.
     */
    override fun onClick(v: View?) {
        PlaceSearchFragment.onPlaceSelected(mPlaceSearchFragment, mPrediction)
    }

}
