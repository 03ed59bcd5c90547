/*
 * Wraps the default Braze in-app message view for full screen messages. getParentViewGroup
 * receives the host activity, stores it and hides its action bar. close first runs the default
 * close, then shows the bar again on the stored activity. The activity field is the only link
 * between the two calls, so close can restore a bar only if getParentViewGroup ran earlier for a
 * full screen message.
 */
package au.com.selrenor.android.ui.input

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import androidx.appcompat.app.AppCompatActivity
import au.com.selrenor.android.util.ErrorLogger
import com.appboy.enums.inappmessage.MessageType
import com.appboy.models.IInAppMessage
import com.appboy.ui.inappmessage.DefaultInAppMessageViewWrapper
import com.appboy.ui.inappmessage.listeners.IInAppMessageViewLifecycleListener
import com.braze.configuration.BrazeConfigurationProvider

/**
 * Hides the host activity's action bar while a full screen in-app message is shown
 * and shows it again when the message closes.
 */
class FullScreenInAppMessageView(view: View?,
                                 message: IInAppMessage?,
                                 listener: IInAppMessageViewLifecycleListener?,
                                 configurationProvider: BrazeConfigurationProvider?,
                                 messageAnimationIn: Animation?,
                                 messageAnimationOut: Animation?,
                                 messageClickableView: View?,
                                 messageButtonViews: List<View?>?,
                                 messageCloseButtonView: View?) :
    DefaultInAppMessageViewWrapper(view,
        message,
        listener,
        configurationProvider,
        messageAnimationIn,
        messageAnimationOut,
        messageClickableView,
        messageButtonViews,
        messageCloseButtonView) {
    /**
     * Assigned only in getParentViewGroup for full screen messages. If it is still null, close
     * reaches only null-safe calls and changes no bar.
     */
    private var activity: Activity? = null

    /**
     * Read from the message on each access. FULL and HTML_FULL both count, and any other message
     * type leaves the action bar untouched.
     */
    private val isFullScreenMessage: Boolean
        get() = mInAppMessage.messageType == MessageType.HTML_FULL || mInAppMessage.messageType == MessageType.FULL

    /**
     * For callers with no button views and no close button view, it passes null for both.
     */
    constructor(view: View?,
                message: IInAppMessage?,
                listener: IInAppMessageViewLifecycleListener?,
                configurationProvider: BrazeConfigurationProvider?,
                messageAnimationIn: Animation?,
                messageAnimationOut: Animation?,
                messageClickableView: View?) : this(view, message, listener, configurationProvider, messageAnimationIn, messageAnimationOut, messageClickableView, null, null)

    override fun getParentViewGroup(activity: Activity): ViewGroup {
        if (isFullScreenMessage) {
            this.activity = activity
            try {
                // AppCompat activities keep their bar in supportActionBar, so the platform
                // actionBar is used only for other activities. Either may be null, and then
                // nothing is hidden.
                if (activity is AppCompatActivity) {
                    activity.supportActionBar?.hide()
                } else {
                    activity.actionBar?.hide()
                }
            } catch (e: Exception) {
                // The failure is logged and not rethrown, so the parent view group is still
                // returned and the message is still shown.
                ErrorLogger.logException(e)
            }
        }
        return super.getParentViewGroup(activity)
    }

    override fun close() {
        // The default close finishes first, and the bar comes back afterwards.
        super.close()
        if (isFullScreenMessage) {
            try {
                // A mutable property can't be smart cast, so the next line casts explicitly.
                if (activity is AppCompatActivity) {
                    (activity as AppCompatActivity).supportActionBar?.show()
                } else {
                    activity?.actionBar?.show()
                }
            } catch (e: Exception) {
                // As when hiding, the error is logged and close still completes.
                ErrorLogger.logException(e)
            }
        }
    }
}
