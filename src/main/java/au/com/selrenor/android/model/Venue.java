/*
 * Maps one zone JSON object to a Venue with public fields. fromJson is the only parser, and it
 * returns null instead of throwing.
 */
package au.com.selrenor.android.model;

import org.json.JSONException;
import org.json.JSONObject;

import au.com.selrenor.android.util.ErrorLogger;
import au.com.selrenor.android.util.TextHelper;

/**
 * A zone (city area) the app lists merchants for, as served by the country zone list.
 */
public class Venue {
    public long id; // zone id; 0 is the synthetic "All" zone of ZoneManager
    public String name; // zone name, also matched against universal-link paths
    public double latitude; // zone centre
    public double longitude;

    public Venue() {
    }

    /**
     * Converts json object into POJO
     * @return null if obj isn't supplied or conversion failed
     */
    public static Venue fromJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        try {
            // id is required; a missing or non-numeric id is logged and gives null. name is never
            // null (missing gives ""), and a missing centre is 0,0.
            Venue venue = new Venue();
            // getLong throws JSONException for a missing id, which the catch below turns into
            // null; org.json also accepts a numeric string such as "12".
            venue.id = obj.getLong("id");
            venue.name = TextHelper.getJsonString(obj, "name");
            // optDouble also parses numeric strings, and a value that is not a number falls back
            // to 0.
            venue.latitude = obj.optDouble("latitude", 0);
            venue.longitude = obj.optDouble("longitude", 0);
            return venue;
        } catch (JSONException e) {
            ErrorLogger.logException(e);
            return null;
        }
    }
}
