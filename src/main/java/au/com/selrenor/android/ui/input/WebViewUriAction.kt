package au.com.selrenor.android.ui.input

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import au.com.selrenor.android.util.DeepLinkHandler
import au.com.selrenor.android.util.IntentRouter
import com.appboy.ui.actions.UriAction

class WebViewUriAction: UriAction {

    constructor(originalUriAction: UriAction) : super(originalUriAction)

    /**
     * The original action is copied first, then its web view choice is replaced by useWebView.
     */
    constructor(originalUriAction: UriAction, useWebView: Boolean) : this(originalUriAction) {
        this.setUseWebView(useWebView)
    }

    override fun getActionViewIntent(context: Context?, uri: Uri?, extras: Bundle?): Intent {
        // Hand the link data over to the app's own handler instead of opening it directly
        if(uri != null || extras != null) {
            // With a null uri but some extras, null is passed so that the extras are read.
            DeepLinkHandler.getInstance().handleLaunchData(extras, uri?.toString())
        }
        // The browser intent is returned in every case, even when both uri and extras are null.
        return IntentRouter.createBrowserIntent(context)
    }


}
