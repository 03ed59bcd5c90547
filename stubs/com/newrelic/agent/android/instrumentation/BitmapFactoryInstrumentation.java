// Stand-in for New Relic's com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation
// (New Relic Android agent, not served by any registry): decodeResource hands the call to
// BitmapFactory.decodeResource unchanged.
package com.newrelic.agent.android.instrumentation;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapFactoryInstrumentation {

    private BitmapFactoryInstrumentation() {
    }

    public static Bitmap decodeResource(Resources res, int id) {
        // No decode trace is recorded, unlike in New Relic's agent.
        return BitmapFactory.decodeResource(res, id);
    }
}
