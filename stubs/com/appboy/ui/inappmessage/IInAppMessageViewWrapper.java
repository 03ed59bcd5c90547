// Stand-in for Braze's com.appboy.ui.inappmessage.IInAppMessageViewWrapper (Braze Android SDK, not
// served by any registry): puts an in-app message's view on an activity's screen and takes it off.
package com.appboy.ui.inappmessage;

import android.app.Activity;

public interface IInAppMessageViewWrapper {

    void open(Activity activity);

    void close();
}
