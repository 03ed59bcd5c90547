// Stand-in for New Relic's com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation
// (New Relic Android agent, not served by any registry): toString(a) is a.toString(), nothing more.
package com.newrelic.agent.android.instrumentation;

import org.json.JSONArray;

public final class JSONArrayInstrumentation {

    private JSONArrayInstrumentation() {
    }

    public static String toString(JSONArray jsonArray) {
        // Records no trace, unlike New Relic's agent.
        return jsonArray.toString();
    }
}
