// Stand-in for Braze's com.appboy.ui.inappmessage.DefaultInAppMessageViewWrapper (Braze Android
// SDK, not served by any registry). open() adds the message's view, full size, to the view group
// getParentViewGroup picks (the activity's content view) and starts the opening animation; close()
// removes the view at once and tells the listener. The app's FullScreenInAppMessageView extends it.
package com.appboy.ui.inappmessage;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;

import com.appboy.models.IInAppMessage;
import com.appboy.ui.inappmessage.listeners.IInAppMessageViewLifecycleListener;
import com.braze.configuration.BrazeConfigurationProvider;

import java.util.List;

public class DefaultInAppMessageViewWrapper implements IInAppMessageViewWrapper {

    protected final IInAppMessage mInAppMessage;
    private final View mInAppMessageView;
    private final IInAppMessageViewLifecycleListener mInAppMessageViewLifecycleListener;
    private final Animation mOpeningAnimation;

    private boolean open;

    /**
     * The configuration, closing animation, clickable view, button views and close button are
     * accepted for the callers' sake; this stand-in does not use them.
     */
    public DefaultInAppMessageViewWrapper(View inAppMessageView,
            IInAppMessage inAppMessage,
            IInAppMessageViewLifecycleListener inAppMessageViewLifecycleListener,
            BrazeConfigurationProvider configurationProvider,
            Animation openingAnimation,
            Animation closingAnimation,
            View clickableInAppMessageView,
            List<View> buttonViews,
            View closeButton) {
        mInAppMessageView = inAppMessageView;
        mInAppMessage = inAppMessage;
        mInAppMessageViewLifecycleListener = inAppMessageViewLifecycleListener;
        mOpeningAnimation = openingAnimation;
    }

    @Override
    public void open(Activity activity) {
        if (open) {
            return;
        }
        ViewGroup parent = getParentViewGroup(activity);
        parent.addView(mInAppMessageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        open = true;
        if (mOpeningAnimation != null) {
            mInAppMessageView.startAnimation(mOpeningAnimation);
        }
        if (mInAppMessageViewLifecycleListener != null) {
            mInAppMessageViewLifecycleListener.afterOpened(mInAppMessageView, mInAppMessage);
        }
    }

    /** Removes the view without playing the closing animation; a second call does nothing. */
    @Override
    public void close() {
        if (!open) {
            return;
        }
        open = false;
        mInAppMessageView.clearAnimation();
        ViewParent parent = mInAppMessageView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(mInAppMessageView);
        }
        if (mInAppMessageViewLifecycleListener != null) {
            mInAppMessageViewLifecycleListener.afterClosed(mInAppMessage);
        }
    }

    /** The activity's content view (android.R.id.content). */
    protected ViewGroup getParentViewGroup(Activity activity) {
        return activity.getWindow().getDecorView().findViewById(android.R.id.content);
    }
}
