// Stand-in for Braze's com.appboy.IAppboyNavigator (Braze Android SDK, not served by any
// registry): the app's hook for feed and link actions. Nothing in this stand-in calls it.
package com.appboy;

import android.content.Context;

import com.appboy.ui.actions.NewsfeedAction;
import com.appboy.ui.actions.UriAction;

public interface IAppboyNavigator {

    void gotoNewsFeed(Context context, NewsfeedAction newsfeedAction);

    void gotoUri(Context context, UriAction uriAction);

    int getIntentFlags(IntentFlagPurpose intentFlagPurpose);

    /** Why an intent's flags are asked for. The app names no purpose, so none is listed here. */
    enum IntentFlagPurpose {
    }
}
