/*
 * Carries one mutable boolean, set at construction and kept in a public field.
 */
package au.com.selrenor.android.net.model;

public class ActiveHolder {
    public boolean active;

    public ActiveHolder(boolean active) {
        this.active = active;
    }
}
