/*
 * Carries one boolean flag in a public field that can be changed later.
 */
package au.com.selrenor.android.net.model;

public class FlagHolder {
    public boolean enabled;

    public FlagHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
