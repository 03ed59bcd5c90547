/*
 * Keeps three copies of the feedback text in step: the EditText, the fragment's own text property
 * and the FeedbackActivity host. onCreateView only inflates the layout. onViewCreated puts the
 * kept text back into the field and reports it to the host before the user types anything. It then
 * attaches a watcher that repeats that report after every edit.
 */
package au.com.selrenor.android.media

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import au.com.selrenor.android.R
import au.com.selrenor.android.profile.FeedbackActivity

/**
 * Step 2 of the feedback form: free text. Every change goes to the host, and Next is enabled
 * while the text is not blank.
 */
class FeedbackTextFragment : Fragment() {

    /**
     * The host replaces this fragment when the step changes but keeps the instance, so the text
     * typed so far is shown again when the user comes back to this step.
     */
    private var text = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_feedback_text, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With any other host the field is shown but nothing is restored, reported or watched.
        val host = activity as? FeedbackActivity ?: return
        val input = view.findViewById<EditText>(R.id.feedback_text_input)
        input.setText(text)
        // setText above runs before the watcher exists, so the host has to be told directly here.
        // For example, returning with "  " leaves Next disabled because isNotBlank is false.
        host.setFeedbackText(text)
        host.setNextEnabled(text.isNotBlank())
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                text = s?.toString() ?: ""
                host.setFeedbackText(text)
                host.setNextEnabled(text.isNotBlank())
            }
        })
    }
}
