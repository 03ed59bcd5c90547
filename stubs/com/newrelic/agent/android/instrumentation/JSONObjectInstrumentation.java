// Stand-in for New Relic's com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation
// (New Relic Android agent, not served by any registry): toString(o) is o.toString(), nothing more.
package com.newrelic.agent.android.instrumentation;

import org.json.JSONObject;

public final class JSONObjectInstrumentation {

    private JSONObjectInstrumentation() {
    }

    public static String toString(JSONObject jsonObject) {
        // Records no trace, unlike New Relic's agent.
        return jsonObject.toString();
    }
}
