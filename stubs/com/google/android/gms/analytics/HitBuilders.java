// Stand-in for Google Analytics' HitBuilders (play-services-analytics, not served by any registry):
// build a hit as a map ("hitType", "category", "action", "label", "value").
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<>();

        /**
         * Keys here are plain names, unlike the real HitBuilders, which use Measurement Protocol
         * parameters such as &t and &ec.
         */
        public EventBuilder(String category, String action) {
            hit.put("hitType", "event");
            hit.put("category", category);
            hit.put("action", action);
        }

        public EventBuilder setLabel(String label) {
            hit.put("label", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            hit.put("value", Long.toString(value));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("hitType", "screenview");
            return hit;
        }
    }
}
