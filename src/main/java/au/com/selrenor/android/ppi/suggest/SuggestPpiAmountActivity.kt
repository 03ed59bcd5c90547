/*
 * Lets the user pick one suggested amount from two radio groups that act as a single choice, then
 * opens the thanks screen and logs the amount with the place id. A pick in either group clears the
 * other group, and the first real pick enables the submit button. toSubmit reads the amount from
 * the checked button's tag. When the thanks screen returns RESULT_OK, this screen returns
 * RESULT_OK to its caller and closes.
 */
package au.com.selrenor.android.ppi.suggest

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import au.com.selrenor.android.BaseActivity
import au.com.selrenor.android.R
import au.com.selrenor.android.ResourceIds
import au.com.selrenor.android.util.AnalyticsTracker
import com.segment.analytics.Properties

class SuggestPpiAmountActivity : BaseActivity() {
    override fun getTitleResId(): Int {
        // The screen view is logged as a side effect of supplying the title to the base class.
        AnalyticsTracker.getInstance(this).logResourceScreen(R.string.seg_screen_suggest_offer,null)
        return R.string.title_activity_suggest_amount
    }

    override fun getLayoutResId(): Int = R.layout.activity_suggest_ppi_amount

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        setupViews()
    }

    private fun setupViews() {
        val restaurantName: TextView = findViewById(ResourceIds.suggestMerchantName)
        // The restaurant name from the intent is placed into an HTML string resource, and
        // Html.fromHtml renders its markup.
        restaurantName.text = Html.fromHtml(getString(R.string.suggest_ppi_amount_restaurant,intent.getStringExtra(RESTAURANT_NAME)))

        findViewById<RadioGroup>(ResourceIds.amountGroup1).setOnCheckedChangeListener(
            AmountCheckedListener()
        )
        findViewById<RadioGroup>(ResourceIds.amountGroup2).setOnCheckedChangeListener(
            AmountCheckedListener()
        )
    }

    inner class AmountCheckedListener : RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
            // checkedId is -1 when a group loses its selection, so there is nothing to mirror or
            // enable.
            if (checkedId == -1) {
                return
            }

            if (group?.id == ResourceIds.amountGroup1) {
                findViewById<RadioGroup>(ResourceIds.amountGroup2).apply {
                    // The listener is detached before clearCheck so that clearing the other group
                    // does not call back into this code, and a fresh listener is attached
                    // afterwards.
                    setOnCheckedChangeListener(null)
                    clearCheck()
                    setOnCheckedChangeListener(AmountCheckedListener())
                }
            } else if (group?.id == ResourceIds.amountGroup2) {
                findViewById<RadioGroup>(ResourceIds.amountGroup1).apply {
                    setOnCheckedChangeListener(null)
                    clearCheck()
                    setOnCheckedChangeListener(AmountCheckedListener())
                }
            }

            // Submit stays disabled until the first real pick and is never disabled again here.
            val submitButton = findViewById<Button>(ResourceIds.submit)
            if (!submitButton.isEnabled) {
                findViewById<Button>(ResourceIds.submit).isEnabled = true
            }
        }
    }

    fun toSubmit(view: View){
        val group1CheckedButtonId = findViewById<RadioGroup>(ResourceIds.amountGroup1).checkedRadioButtonId
        // After a pick only one group has a checked button and the other reports -1. maxOf(-1, id)
        // returns the real view id, assuming view ids are positive.
        val radioButton =
            findViewById<RadioButton>(maxOf(group1CheckedButtonId, findViewById<RadioGroup>(ResourceIds.amountGroup2).checkedRadioButtonId))
        // The button's tag holds the amount as text, so it must parse as a float or this line
        // throws.
        val amount = radioButton.tag.toString().toFloat()
        // Request code 10000 must match the check in onActivityResult.
        startActivityForResult(Intent(this, SuggestThanksActivity::class.java),10000)

        val props = Properties()
        props.put(getString(R.string.seg_pro_place_id), intent.getStringExtra(RESTAURANT_ID))
        props.put(getString(R.string.seg_pro_amount), amount)
        AnalyticsTracker.getInstance(this).logResourceEvent(R.string.seg_event_suggest_offer_confirmed, props)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK from the thanks screen closes this screen; any other result leaves it
        // open.
        if (requestCode == 10000 && resultCode == RESULT_OK){
            setResult(RESULT_OK)
            finish()
        }
    }

    companion object {
        const val RESTAURANT_NAME = "restaurant_name"
        const val RESTAURANT_ID = "restaurant_id"
    }
}
