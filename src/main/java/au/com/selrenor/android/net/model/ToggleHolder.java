/*
 * Carries one boolean set only at construction and read through isEnabled, so it can't change
 * afterwards.
 */
package au.com.selrenor.android.net.model;

public class ToggleHolder {
    private boolean enabled;

    public ToggleHolder(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
