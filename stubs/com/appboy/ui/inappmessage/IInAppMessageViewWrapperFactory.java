// Stand-in for Braze's com.appboy.ui.inappmessage.IInAppMessageViewWrapperFactory (Braze Android
// SDK, not served by any registry): makes the wrapper for an in-app message's view. The app's
// ui/input/BrazeViewWrapperFactory implements both forms.
package com.appboy.ui.inappmessage;

import android.view.View;
import android.view.animation.Animation;

import com.appboy.models.IInAppMessage;
import com.appboy.ui.inappmessage.listeners.IInAppMessageViewLifecycleListener;
import com.braze.configuration.BrazeConfigurationProvider;

import java.util.List;

public interface IInAppMessageViewWrapperFactory {

    IInAppMessageViewWrapper createInAppMessageViewWrapper(View inAppMessageView,
            IInAppMessage inAppMessage,
            IInAppMessageViewLifecycleListener inAppMessageViewLifecycleListener,
            BrazeConfigurationProvider configurationProvider,
            Animation openingAnimation,
            Animation closingAnimation,
            View clickableInAppMessageView);

    IInAppMessageViewWrapper createInAppMessageViewWrapper(View inAppMessageView,
            IInAppMessage inAppMessage,
            IInAppMessageViewLifecycleListener inAppMessageViewLifecycleListener,
            BrazeConfigurationProvider configurationProvider,
            Animation openingAnimation,
            Animation closingAnimation,
            View clickableInAppMessageView,
            List<View> buttonViews,
            View closeButton);
}
