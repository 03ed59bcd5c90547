/*
 * Navigator for Braze actions. News feed actions run unchanged. URI actions are rewrapped in
 * WebViewUriAction, whose web view flag comes from KeyboardUtils.isUrl on the URI text.
 */
package au.com.selrenor.android.ui.input

import android.content.Context
import android.content.Intent
import au.com.selrenor.android.util.KeyboardUtils
import com.appboy.IAppboyNavigator
import com.appboy.ui.actions.NewsfeedAction
import com.appboy.ui.actions.UriAction

class InAppNavigator : IAppboyNavigator {

    override fun gotoNewsFeed(context: Context?, newsfeedAction: NewsfeedAction?) {
        newsfeedAction?.execute(context)
    }

    override fun gotoUri(context: Context?, uriAction: UriAction) {
        WebViewUriAction(uriAction, KeyboardUtils.isUrl(uriAction.uri.toString())).execute(context)
    }

    override fun getIntentFlags(purpose: IAppboyNavigator.IntentFlagPurpose?): Int {
        // The same flag is returned for every purpose, including null.
        return Intent.FLAG_ACTIVITY_NEW_TASK
    }

}
