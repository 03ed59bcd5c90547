/*
 * Ties the rating step's RatingBar to FeedbackActivity. The bar starts at the host's reported
 * rating, and that value is sent straight back. Each later change is sent as a whole number, with
 * Next enabled only above zero.
 */
package au.com.selrenor.android.media

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import androidx.fragment.app.Fragment
import au.com.selrenor.android.R
import au.com.selrenor.android.profile.FeedbackActivity

/**
 * Step 1 of the feedback form: a star rating. Each pick goes to the host, and Next is enabled
 * once a rating is chosen.
 */
class RatingFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_feedback_rating, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a FeedbackActivity host the bar is shown, but nothing is restored or reported.
        val host = activity as? FeedbackActivity ?: return
        val ratingBar = view.findViewById<RatingBar>(R.id.feedback_rating_bar)
        // Coming back from step 2 shows the rating that was already reported.
        ratingBar.rating = host.getReportedRating().toFloat()
        // toInt truncates, so 3.5 stars reports 3 and 0.5 reports 0, which keeps Next disabled.
        host.setRatingValue(ratingBar.rating.toInt())
        host.setNextEnabled(ratingBar.rating.toInt() > 0)
        ratingBar.setOnRatingBarChangeListener { _, rating, _ ->
            host.setRatingValue(rating.toInt())
            host.setNextEnabled(rating.toInt() > 0)
        }
    }
}
