// Stand-in for Braze's com.appboy.models.outgoing.AppboyProperties (Braze Android SDK, not served
// by any registry): the properties of a custom event, kept in the order they were added.
package com.appboy.models.outgoing;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppboyProperties {

    private final Map<String, String> properties = new LinkedHashMap<>();

    public AppboyProperties() {
    }

    /** A later value for the same key replaces the earlier one. */
    public AppboyProperties addProperty(String key, String value) {
        properties.put(key, value);
        return this;
    }

    /** Read-back for tests: the properties added so far. */
    public Map<String, String> getProperties() {
        return Collections.unmodifiableMap(properties);
    }
}
