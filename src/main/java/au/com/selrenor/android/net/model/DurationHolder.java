package au.com.selrenor.android.net.model;

public class DurationHolder {
    public long duration;

    /**
     * Stored as given; this class sets no unit for the duration.
     */
    public DurationHolder(long duration) {
        this.duration = duration;
    }
}
