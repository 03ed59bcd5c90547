// Stand-in for Braze's com.appboy.ui.actions.NewsfeedAction (Braze Android SDK, not served by any
// registry): the "open the news feed" action. This stand-in has no news feed screen, so execute()
// only counts how often it was asked to open it, for a test to see.
package com.appboy.ui.actions;

import android.content.Context;

public class NewsfeedAction {

    private int executeCount;

    public NewsfeedAction() {
    }

    public void execute(Context context) {
        executeCount++;
    }

    /** Read-back for tests: how many times execute() ran. */
    public int getExecuteCount() {
        return executeCount;
    }
}
