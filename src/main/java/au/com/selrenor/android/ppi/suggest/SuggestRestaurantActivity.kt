/*
 * Hosts the place search fragment and holds the prediction list and search keyword, which the
 * fragment reads through the public getters. The singleChoice extra decides where submit goes.
 * With singleChoice set, submit sends the first prediction to the amount screen; without it,
 * submit goes straight to the thanks screen. Every submit logs the selected place ids. A RESULT_OK
 * from the launched screen is passed back to this screen's caller.
 */
package au.com.selrenor.android.ppi.suggest

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import au.com.selrenor.android.BaseActivity
import au.com.selrenor.android.R
import au.com.selrenor.android.ResourceIds
import au.com.selrenor.android.media.PlaceSearchFragment
import au.com.selrenor.android.util.AnalyticsTracker
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.segment.analytics.Properties

class SuggestRestaurantActivity : BaseActivity() {

    private var singleChoice = false
    private var searchFragment: PlaceSearchFragment = PlaceSearchFragment()
    /**
     * getPredictions returns this same list, not a copy, so anything a caller adds to it is what
     * onSubmit and getPlaceIds see.
     */
    private var predictions = ArrayList<AutocompletePrediction>()
    private var searchKeyword = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_suggest_restaurant)
        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Both values come from the launching intent, and a missing keyword falls back to an empty
        // string.
        singleChoice = intent.getBooleanExtra("singleChoice", false)
        searchKeyword = intent.getStringExtra("searchKeyword") ?: ""
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, searchFragment)
            .commit()
    }

    fun getPredictions(): ArrayList<AutocompletePrediction> {
        return predictions
    }

    fun getSearchKeyword(): String {
        return searchKeyword
    }

    override fun getTitleResId(): Int {
        AnalyticsTracker.getInstance(this).logResourceScreen(R.string.screen_suggest_restaurant,null)
        return R.string.screen_suggest_restaurant
    }

    fun isSingleChoice(): Boolean {
        return singleChoice
    }

    override fun onPause() {
        super.onPause()
        // In single-choice mode the selection is dropped whenever the screen pauses, including
        // when the amount screen opens. trackSelection runs earlier in the same onSubmit call, so
        // it still sees the list.
        if (singleChoice) {
            predictions.clear()
        }
    }

    fun onSubmit(view: View?) {
        // With no predictions nothing opens, but the selection event is still logged with null
        // place ids.
        if (!predictions.isNullOrEmpty()) {
            if (singleChoice) {
                // Only the first prediction is used; any others are ignored.
                val prediction = predictions[0]
                val intent = Intent(this, SuggestPpiAmountActivity::class.java)
                intent.putExtra(RESTAURANT_NAME, prediction.getPrimaryText(null).toString())
                intent.putExtra(RESTAURANT_ID, prediction.placeId)
                startActivityForResult(intent, 10000)
            } else {
                startActivityForResult(Intent(this, SuggestThanksActivity::class.java), 10000)
            }
        }
        trackSelection()
    }

    /**
     * Returns null rather than an empty array when there are no predictions. Otherwise it returns
     * one id per prediction in list order, so two predictions give a two-element array.
     */
    private fun getPlaceIds(): Array<String?>? {
        var array: Array<String?>? = null
        var i = 0
        if (!predictions.isNullOrEmpty()) {
            array = arrayOfNulls(predictions.size)
            for (prediction in predictions) {
                array[i] = prediction.placeId
                i++
            }
        }
        return array
    }

    private fun trackSelection() {
        val props = Properties()
        props.put(getString(R.string.seg_pro_place_id), getPlaceIds())
        props.put(getString(R.string.screen_in_app), getString(R.string.title_activity_suggest_merchant))
        AnalyticsTracker.getInstance(this).logResourceEvent(R.string.seg_event_suggest_restaurant_select, props)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK from the amount or thanks screen closes this screen and passes
        // RESULT_OK upward.
        if (requestCode == 10000 && resultCode == RESULT_OK){
            setResult(RESULT_OK)
            finish()
        }
    }

    companion object {
        const val RESTAURANT_NAME = "restaurant_name"
        const val RESTAURANT_ID = "restaurant_id"
    }

    fun clearText(view: View) {
        // The search field is reset only when it holds text.
        if (findViewById<EditText>(ResourceIds.inputSearch).text.toString().isNotEmpty()) {
            findViewById<EditText>(ResourceIds.inputSearch).setText("")
        }
    }
}
