// Stand-in for Braze's com.braze.configuration.BrazeConfigurationProvider (Braze Android SDK, not
// served by any registry). The app only passes it along to in-app message wrappers; this stand-in
// holds the context it was made with and reads no configuration.
package com.braze.configuration;

import android.content.Context;

public class BrazeConfigurationProvider {

    private final Context context;

    public BrazeConfigurationProvider(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
