// Stand-in for Braze's com.appboy.ui.actions.UriAction (Braze Android SDK, not served by any
// registry): a link action. execute() starts the intent that getActionViewIntent builds (a plain
// ACTION_VIEW of the uri unless a subclass says otherwise). The web view choice is accepted and
// unused: this stand-in has no web view screen of its own.
package com.appboy.ui.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class UriAction {

    private final Uri uri;
    private final Bundle extras;

    public UriAction(Uri uri, Bundle extras) {
        this.uri = uri;
        this.extras = extras;
    }

    /** A copy of another action: same uri and extras. */
    public UriAction(UriAction originalUriAction) {
        this.uri = originalUriAction.uri;
        this.extras = originalUriAction.extras;
    }

    public Uri getUri() {
        return uri;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setUseWebView(boolean useWebView) {
    }

    /** Starts the intent; outside an activity it is started in a new task. */
    public void execute(Context context) {
        Intent intent = getActionViewIntent(context, uri, extras);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    protected Intent getActionViewIntent(Context context, Uri uri, Bundle extras) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }
}
