/*
 * Holds a named place with an introduction and coordinates, parsed from JSON.
 */
package au.com.selrenor.android.model;

import au.com.selrenor.android.util.ErrorLogger;

import org.json.JSONObject;

public class Place {

    public int id;
    public String name;
    public String introduction;
    public double latitude;
    public double longitude;

    /**
     * Uses opt getters, so missing keys give 0, empty strings and NaN coordinates instead of
     * failing; null input returns null.
     */
    public static Place fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            Place place = new Place();

            place.id = json.optInt("id");
            place.name = json.optString("name");
            place.introduction = json.optString("introduction");
            place.latitude = json.optDouble("latitude");
            place.longitude = json.optDouble("longitude");

            return place;
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return null;
    }
}
