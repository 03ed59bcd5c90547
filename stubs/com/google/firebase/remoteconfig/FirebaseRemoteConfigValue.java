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

    /** "true", "1", "yes", "y" and "on" (any case) read as true; anything else as false. */
    public boolean asBoolean() {
        if (value == null) {
            return false;
        }
        switch (value.trim().toLowerCase(java.util.Locale.ROOT)) {
            case "true":
            case "1":
            case "yes":
            case "y":
            case "on":
                return true;
            default:
                return false;
        }
    }

    /** A value that is not a number throws IllegalArgumentException. */
    public double asDouble() {
        if (value == null) {
            return 0.0;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a double.", e);
        }
    }
}
