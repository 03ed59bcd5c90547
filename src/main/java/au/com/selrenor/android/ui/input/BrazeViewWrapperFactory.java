/*
 * Gives the in-app messaging library a factory that wraps each in-app message view in
 * FullScreenInAppMessageView. Both overloads pass their arguments straight through, in the same
 * order. The longer one also hands over the button views and the image view.
 */
package au.com.selrenor.android.ui.input;

import android.view.View;
import android.view.animation.Animation;

import com.appboy.models.IInAppMessage;
import com.appboy.ui.inappmessage.IInAppMessageViewWrapper;
import com.appboy.ui.inappmessage.IInAppMessageViewWrapperFactory;
import com.appboy.ui.inappmessage.listeners.IInAppMessageViewLifecycleListener;
import com.braze.configuration.BrazeConfigurationProvider;

import java.util.List;

public class BrazeViewWrapperFactory implements IInAppMessageViewWrapperFactory {
    @Override
    public IInAppMessageViewWrapper createInAppMessageViewWrapper(View inAppMessageView, IInAppMessage inAppMessage, IInAppMessageViewLifecycleListener inAppMessageViewLifecycleListener, BrazeConfigurationProvider configurationProvider, Animation openingAnimation, Animation closingAnimation, View clickableInAppMessageView) {
        return new FullScreenInAppMessageView(inAppMessageView, inAppMessage, inAppMessageViewLifecycleListener, configurationProvider, openingAnimation, closingAnimation, clickableInAppMessageView);
    }

    /**
     * This overload differs only in the button list and image view, which are passed on to the
     * wrapper unchanged.
     */
    @Override
    public IInAppMessageViewWrapper createInAppMessageViewWrapper(View inAppMessageView, IInAppMessage inAppMessage, IInAppMessageViewLifecycleListener inAppMessageViewLifecycleListener, BrazeConfigurationProvider configurationProvider, Animation openingAnimation, Animation closingAnimation, View clickableInAppMessageView, List<View> messageButtonViews, View messageImageView) {
        return new FullScreenInAppMessageView(inAppMessageView, inAppMessage, inAppMessageViewLifecycleListener, configurationProvider, openingAnimation, closingAnimation, clickableInAppMessageView, messageButtonViews, messageImageView);

    }
}
