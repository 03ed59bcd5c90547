// Stand-in for New Relic's com.newrelic.agent.android.api.v2.TraceFieldInterface (New Relic
// Android agent, not served by any registry): a class that can be handed a Trace. Nothing in this
// stand-in hands one out.
package com.newrelic.agent.android.api.v2;

import com.newrelic.agent.android.tracing.Trace;

public interface TraceFieldInterface {

    void _nr_setTrace(Trace trace);
}
