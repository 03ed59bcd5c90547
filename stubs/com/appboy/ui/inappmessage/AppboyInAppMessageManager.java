// Stand-in for Braze's com.appboy.ui.inappmessage.AppboyInAppMessageManager (Braze Android SDK, not
// served by any registry): holds the app's custom in-app message view wrapper factory. It shows no
// messages.
package com.appboy.ui.inappmessage;

public class AppboyInAppMessageManager {

    private static AppboyInAppMessageManager instance;

    private IInAppMessageViewWrapperFactory customViewWrapperFactory;

    private AppboyInAppMessageManager() {
    }

    public static synchronized AppboyInAppMessageManager getInstance() {
        if (instance == null) {
            instance = new AppboyInAppMessageManager();
        }
        return instance;
    }

    public synchronized void setCustomInAppMessageViewWrapperFactory(IInAppMessageViewWrapperFactory factory) {
        customViewWrapperFactory = factory;
    }

    /** The factory last set, or null. */
    public synchronized IInAppMessageViewWrapperFactory getCustomInAppMessageViewWrapperFactory() {
        return customViewWrapperFactory;
    }
}
