/*
 * Parses a feature article (texts, date, author, banner) from JSON, together with the merchants it
 * lists. Reads are lenient: a missing id becomes 0 and a missing or bad date falls back to the
 * time of parsing. A malformed merchants array discards the whole feature: the exception is logged
 * and null is returned.
 */
package au.com.selrenor.android.model;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import au.com.selrenor.android.merchant.detail.model.Merchant;
import au.com.selrenor.android.util.DateUtils;
import au.com.selrenor.android.util.ErrorLogger;
import au.com.selrenor.android.util.TextHelper;

public class Feature {
    public long id;
    public String title;
    public String subtitle;
    private String banner;

    public String description;
    public Date date;
    public String author;
    public ArrayList<Merchant> merchants;

    private Feature() {
    }

    public static Feature fromJson(JSONObject obj) {
        if (null == obj)
            return null;

        Feature item = new Feature();

        try {
            // optLong means a missing or non-numeric id gives 0 instead of failing.
            item.id = obj.optLong("id");
            item.title = TextHelper.getJsonString(obj, "title");
            item.subtitle = TextHelper.getJsonString(obj, "subtitle");
            item.banner = obj.optString("banner");
            item.description = TextHelper.getJsonString(obj, "description");
            // The current time is passed as the fallback for a missing or unparsable date.
            item.date = DateUtils.parseDateOrDefault(obj.optString("date"), new Date());
            item.author = TextHelper.getJsonString(obj, "author");

            // Created before the array is read, so merchants is never null, even when "merchants"
            // is absent.
            item.merchants = new ArrayList<>();
            JSONArray merchantArray = obj.optJSONArray("merchants");
            if (merchantArray != null) {
                for (int i = 0; i < merchantArray.length(); i++) {
                    // getJSONObject throws when an element is not an object, which drops the whole
                    // Feature, not just that merchant.
                    JSONObject merchantJson = merchantArray.getJSONObject(i);
                    item.merchants.add(new Merchant(merchantJson));
                }
            }

        } catch (JSONException e) {
            ErrorLogger.logException(e);
            return null;
        }
        return item;
    }

}
