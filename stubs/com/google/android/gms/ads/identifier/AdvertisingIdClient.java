// Stand-in for the advertising ID client (play-services-ads-identifier, not served by any registry):
// the id comes from the system property stubs.advertisingId, else it is a random UUID kept for the
// life of the process; ad tracking is never limited.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {

    private static final String PROCESS_ID = UUID.randomUUID().toString();

    /**
     * Works on any thread and throws nothing, unlike the real client, which throws
     * IllegalStateException on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        String id = System.getProperty("stubs.advertisingId");
        return new Info(id != null && !id.isEmpty() ? id : PROCESS_ID, false);
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
