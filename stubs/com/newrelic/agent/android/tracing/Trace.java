// Stand-in for New Relic's com.newrelic.agent.android.tracing.Trace (New Relic Android agent, not
// served by any registry): a trace of one unit of work. The app only stores the one it is handed,
// so this stand-in carries nothing.
package com.newrelic.agent.android.tracing;

public class Trace {

    public Trace() {
    }
}
