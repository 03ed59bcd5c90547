/*
 * Carries one double distance in a final field that is fixed once constructed.
 */
package au.com.selrenor.android.net.model;

public class DistanceHolder {
    public final double distance;

    public DistanceHolder(double distance) {
        this.distance = distance;
    }
}
