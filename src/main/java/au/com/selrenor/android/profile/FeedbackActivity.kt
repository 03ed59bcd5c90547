/*
 * Runs a three-step feedback form: a rating, free text, then a place search, with each step's
 * fragment swapped into one container. The step label strings are also the tags on the Next and
 * Back views and the fragment tags, so onNext and onBack choose the next step from the tag.
 * Fragments push answers back through the setters and getPredictions. Each answer is logged when
 * the user leaves its step with Next, and the full set is logged on completion. A positive rating
 * passed in the intent skips step 1.
 */
package au.com.selrenor.android.profile

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import au.com.selrenor.android.BaseActivity
import au.com.selrenor.android.R
import au.com.selrenor.android.ResourceIds
import au.com.selrenor.android.media.FeedbackTextFragment
import au.com.selrenor.android.media.PlaceSearchFragment
import au.com.selrenor.android.media.RatingFragment
import au.com.selrenor.android.util.AnalyticsTracker
import au.com.selrenor.android.util.TextHelper
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.segment.analytics.Properties

class FeedbackActivity : BaseActivity() {

    /**
     * The current rating from the fragment, or from the intent.
     */
    private var ratingValue: Int = 0
    /**
     * The last rating that was logged, used to skip duplicate events. Starts at 0.
     */
    private var reportedRating: Int = 0
    private val step1Fragment: RatingFragment = RatingFragment()
    private val step2Fragment: FeedbackTextFragment = FeedbackTextFragment()
    private val step3Fragment: PlaceSearchFragment = PlaceSearchFragment()
    private var predictions = ArrayList<AutocompletePrediction>()
    /**
     * feedbackText holds the latest text from the fragment, and submittedFeedback holds the
     * cleaned text that was last logged.
     */
    private var feedbackText = ""
    private var submittedFeedback = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        // Step 1 is set up here directly rather than through showStep, so its label and Next tag
        // are set by hand.
        findViewById<TextView>(ResourceIds.feedbackStep).text = STEP_1
        findViewById<Button>(ResourceIds.feedbackNext).tag = STEP_1
        supportFragmentManager.beginTransaction()
                .replace(R.id.feedback_fragment, step1Fragment, STEP_1)
                .commit()
        trackStarted()
        // This runs after trackStarted, so the start event is always logged before any pre-filled
        // rating answer.
        handleHomeRating()
    }

    private fun handleHomeRating() {
        // The default of 0 means no rating was passed. A positive rating is stored, and a
        // throwaway view tagged Step 1 drives onNext, which logs the rating and moves to step 2.
        val homeRating = intent.getIntExtra(HOME_RATING, 0)
        if (homeRating > 0) {
            ratingValue = homeRating
            onNext(View(this).apply { tag = STEP_1 })
        }
    }

    fun onNext(view: View) {
        trackStepAnswer(view.tag.toString())
        // Tags are matched with equals, so STEP_3 or any unknown tag finishes the form after
        // logging.
        when (view.tag) {
            STEP_1 -> showStep(STEP_2, step2Fragment)
            STEP_2 -> showStep(STEP_3, step3Fragment)
            else -> finish()
        }
    }

    private fun trackStepAnswer(step: String) {
        // A rating is logged only if it differs from the last one reported. For example, going
        // back and pressing Next again with the same 4 logs nothing.
        if (step == STEP_1 && ratingValue != reportedRating) {
            reportedRating = ratingValue
            val props = Properties()
            props.put("question_number", 1)
            props.put("question", getString(R.string.feedback_one))
            props.put("answer", ratingValue)
            AnalyticsTracker.getInstance(this).logCustomEvent("User Feedback Form Question Answered", props)
        } else if (step == STEP_2 && !feedbackText.equals(submittedFeedback, false)) {
            feedbackText = TextHelper.cleanText(feedbackText, true)
            submittedFeedback = feedbackText
            val props = Properties()
            props.put("question_number", 2)
            props.put("question", getString(R.string.feedback_two))
            props.put("answer", feedbackText)
            AnalyticsTracker.getInstance(this).logCustomEvent("User Feedback Form Question Answered", props)
        } else if (step == STEP_3) {
            // The summary uses the last logged rating and text rather than the live values, plus
            // the place ids, or null when there are no predictions.
            val props = Properties()
            props.putAll(mapOf(
                "q1" to getString(R.string.feedback_one),
                "q1_answer" to reportedRating,
                "q2" to getString(R.string.feedback_two),
                "q2_answer" to submittedFeedback,
                "q3" to getString(R.string.feedback_three),
                "q3_answer" to getPlaceIds()
            ))
            AnalyticsTracker.getInstance(this).logCustomEvent("User Feedback Form Submitted", props)
        }
    }

    fun onBack(view: View) {
        // Back moves from step 3 to step 2 and from step 2 to step 1, and any other tag closes the
        // form.
        when (view.tag) {
            STEP_3 -> showStep(STEP_2, step2Fragment)
            STEP_2 -> showStep(STEP_1, step1Fragment)
            else -> finish()
        }
    }

    fun onCancel(view: View) {
        finish()
    }

    /**
     * Keeps the Next tag, Back tag and step label equal to the step string so that onNext and
     * onBack route correctly. The fragment is also tagged with the step string.
     */
    private fun showStep(step: String, fragment: Fragment) {
        findViewById<Button>(ResourceIds.feedbackNext).tag = step
        findViewById<ImageView>(ResourceIds.feedbackBack).tag = step
        findViewById<TextView>(ResourceIds.feedbackStep).text = step
        updateStepButtons(step)
        supportFragmentManager.beginTransaction()
                .replace(R.id.feedback_fragment, fragment, step)
                .commit()
    }

    private fun updateStepButtons(step: String) {
        // Cancel is visible only on steps 2 and 3, and Next reads "complete" only on step 3.
        when (step) {
            STEP_2 -> {
                findViewById<Button>(ResourceIds.feedbackNext).text = getString(R.string.next)
                findViewById<TextView>(ResourceIds.feedbackCancel).visibility = View.VISIBLE
            }
            STEP_3 -> {
                findViewById<Button>(ResourceIds.feedbackNext).text = getString(R.string.complete)
                findViewById<TextView>(ResourceIds.feedbackCancel).visibility = View.VISIBLE
            }
            else -> {
                findViewById<Button>(ResourceIds.feedbackNext).text = getString(R.string.next)
                findViewById<TextView>(ResourceIds.feedbackCancel).visibility = View.GONE
            }
        }
    }

    fun getReportedRating(): Int {
        return reportedRating
    }

    fun getPredictions(): ArrayList<AutocompletePrediction> {
        return predictions
    }

    /**
     * Returns null when there are no predictions; otherwise it returns the place ids in list
     * order.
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

    override fun getTitleResId(): Int = R.string.screen_feedback

    /**
     * Fragments call this to allow or block moving on from the current step.
     */
    fun setNextEnabled(enabled: Boolean) {
        findViewById<Button>(ResourceIds.feedbackNext).isEnabled = enabled
    }

    fun setFeedbackText(text: String) {
        feedbackText = text
    }

    fun setRatingValue(rating: Int) {
        ratingValue = rating
    }

    fun clearText(view: View) {
        if (findViewById<EditText>(ResourceIds.inputSearch).text.toString().isNotEmpty()) {
            findViewById<EditText>(ResourceIds.inputSearch).setText("")
        }
    }

    /**
     * System back follows the Back view's tag, so it steps backwards through the form instead of
     * always closing it.
     */
    override fun onBackPressed() {
        onBack(findViewById(ResourceIds.feedbackBack))
    }

    private fun trackStarted() {
        val props = Properties()
        props.putAll(mapOf(
            "q1" to getString(R.string.feedback_one),
            "q2" to getString(R.string.feedback_two),
            "q3" to getString(R.string.feedback_three)
        ))
        AnalyticsTracker.getInstance(this).logCustomEvent("User Feedback Form Started", props)
    }

    companion object {

        /**
         * The step strings are shown to the user and also serve as routing tags, so changing their
         * text changes only the label, provided they stay distinct.
         */
        private const val HOME_RATING = "homeRating"
        private const val STEP_1 = "Step 1/3"
        private const val STEP_2 = "Step 2/3"
        private const val STEP_3 = "Step 3/3"
    }
}
