/*
 * Wraps a long named zoneId in a public field that can be reassigned.
 */
package au.com.selrenor.android.net.model;

public class TimeHolder {
    public long zoneId;

    public TimeHolder(long zoneId) {
        this.zoneId = zoneId;
    }
}
