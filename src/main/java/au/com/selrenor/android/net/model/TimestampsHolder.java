package au.com.selrenor.android.net.model;

import java.util.ArrayList;

/**
 * Holds a list of Long values named merchantIds. The final field fixes the reference but not the
 * list's contents.
 */
public class TimestampsHolder {
    public final ArrayList<Long> merchantIds;

    public TimestampsHolder(ArrayList<Long> merchantIds) {
        this.merchantIds = merchantIds;
    }
}
