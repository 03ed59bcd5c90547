// Stand-in for Braze's com.appboy.ui.actions.NewsfeedAction (Braze Android SDK, not served by any
// registry): the "open the news feed" action. This stand-in has no news feed screen, so execute()
// does nothing.
package com.appboy.ui.actions;

import android.content.Context;

public class NewsfeedAction {

    public NewsfeedAction() {
    }

    public void execute(Context context) {
    }
}
