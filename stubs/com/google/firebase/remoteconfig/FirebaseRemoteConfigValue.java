// Stand-in for Firebase Remote Config's value (not served by any registry): a kept default, read as a
// string, boolean or double; a key with no default reads as "", false and 0.0.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {

    private final String value;

    FirebaseRemoteConfigValue(String value) {
        this.value = value;
    }

    public String asString() {
        return value == null ? "" : value;
    }

    public boolean asBoolean() {
        // Only "true" in any case reads true; Firebase also accepts "1", "yes" and "on".
        return Boolean.parseBoolean(value);
    }

    public double asDouble() {
        return value == null ? 0.0 : Double.parseDouble(value);
    }
}
