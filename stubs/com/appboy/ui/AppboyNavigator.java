// Stand-in for Braze's com.appboy.ui.AppboyNavigator (Braze Android SDK, not served by any
// registry): holds the app's custom navigator. Nothing in the stand-ins calls it.
package com.appboy.ui;

import com.appboy.IAppboyNavigator;

public class AppboyNavigator {

    private static IAppboyNavigator customNavigator;

    public static synchronized void setAppboyNavigator(IAppboyNavigator navigator) {
        customNavigator = navigator;
    }

    /** The navigator last set, or null. */
    public static synchronized IAppboyNavigator getAppboyNavigator() {
        return customNavigator;
    }
}
