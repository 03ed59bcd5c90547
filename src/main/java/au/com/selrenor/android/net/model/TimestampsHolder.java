package au.com.selrenor.android.net.model;

import java.util.ArrayList;

public class TimestampsHolder {
    public final ArrayList<Long> timestamps;

    /**
     * Elements are boxed Longs, so an element can be null.
     */
    public TimestampsHolder(ArrayList<Long> timestamps) {
        this.timestamps = timestamps;
    }
}
