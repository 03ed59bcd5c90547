/*
 * Parses one image slide: "url" and "ratio" are required and "title" is optional. Null input or a
 * failed read gives null.
 */
package au.com.selrenor.android.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import au.com.selrenor.android.util.ErrorLogger;

public class Slide implements Serializable {
    public String url; // url to the image to display
    public double ratio; // aspect ratio of image
    public String title; // title of the slide
    private Slide() {
    }

    public static Slide fromJson(JSONObject obj) {
        if (obj == null)
            return null;

        try {
            Slide slide = new Slide();
            slide.url = obj.getString("url");
            slide.ratio = obj.getDouble("ratio");
            // A missing title becomes an empty string rather than a failure.
            slide.title = obj.optString("title");
            return slide;
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
        return null;
    }
}
