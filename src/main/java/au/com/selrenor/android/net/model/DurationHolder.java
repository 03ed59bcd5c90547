/*
 * Wraps a long named zoneId in a public field that can be reassigned.
 */
package au.com.selrenor.android.net.model;

public class DurationHolder {
    public long zoneId;

    public DurationHolder(long zoneId) {
        this.zoneId = zoneId;
    }
}
