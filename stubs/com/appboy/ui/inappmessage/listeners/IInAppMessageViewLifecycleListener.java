// Stand-in for Braze's com.appboy.ui.inappmessage.listeners.IInAppMessageViewLifecycleListener
// (Braze Android SDK, not served by any registry). Reduced to the two calls the stand-in
// DefaultInAppMessageViewWrapper makes: after its view was added, and after it was removed.
package com.appboy.ui.inappmessage.listeners;

import android.view.View;

import com.appboy.models.IInAppMessage;

public interface IInAppMessageViewLifecycleListener {

    void afterOpened(View inAppMessageView, IInAppMessage inAppMessage);

    void afterClosed(IInAppMessage inAppMessage);
}
