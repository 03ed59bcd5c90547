package au.com.selrenor.android.net.model;

public class TimeHolder {
    public long time;

    /**
     * Stored as given; this class sets no unit for the time.
     */
    public TimeHolder(long time) {
        this.time = time;
    }
}
