/*
 * Parses an editorial list header (id, title, subtitle, banner) from JSON; fromJson is the only
 * way to create one because the constructor is private. A null input gives null. A missing or
 * non-numeric "id" is logged and also gives null. A missing banner becomes an empty string through
 * optString. toString prints all four fields.
 */
package au.com.selrenor.android.model;

import org.json.JSONException;
import org.json.JSONObject;

import au.com.selrenor.android.util.ErrorLogger;
import au.com.selrenor.android.util.TextHelper;

public class EditorialList {
    public long id;
    public String title;
    public String subtitle;
    public String banner;

    private EditorialList() {
    }

    public static EditorialList fromJson(JSONObject obj) {
        if (null == obj)
            return null;

        EditorialList editorialList = new EditorialList();
        try {
            // getLong is the only required read here; title and subtitle go through TextHelper and
            // banner through optString.
            editorialList.id = obj.getLong("id");
            editorialList.title = TextHelper.getJsonString(obj, "title");
            editorialList.subtitle = TextHelper.getJsonString(obj, "subtitle");
            editorialList.banner = obj.optString("banner");
        } catch (JSONException e) {
            ErrorLogger.logException(e);
            return null;
        }
        return editorialList;
    }

    @Override
    public String toString() {
        return "EditorialList{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", banner='" + banner + '\'' +
                '}';
    }
}
