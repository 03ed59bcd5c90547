/*
 * Parses promotional and referral credit entries from JSON and turns each one into display text.
 * fromJson requires "type", "credit" and "useDeadline". If parsing fails it logs and returns null,
 * and fromJsonArray skips those entries. title, subtitle, content and eligible are read only for
 * types 3 and 9. buildDisplayText chooses text by type and by whether current is 0, using string
 * resources for types 1 and 2 and the parsed fields otherwise. isVisible reports type 9 as hidden.
 */
package au.com.selrenor.android.model;

import android.content.Context;

import au.com.selrenor.android.App;
import au.com.selrenor.android.R;
import au.com.selrenor.android.util.DateUtils;
import au.com.selrenor.android.util.ErrorLogger;
import au.com.selrenor.android.util.TextHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * class for promotional or applicable credits. Contains merchant, amounts and more.
 */
public class PromoCredit implements Serializable {

    public int type = 0;
    public double credit = 0.0;
    public Date useDeadline;
    public String code;
    public String eligible;
    public List<Long> merchantIds;
    public List<String> applicablePlaces;
    public String title;
    public String subtitle;
    public String content;
    public long zone;

    /**
     * A null or empty array gives an empty list, never null. Elements that are not numbers become
     * 0.
     */
    private static List<Long> parseLongs(JSONArray array) {
        List<Long> list = new ArrayList<>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++)
                list.add(array.optLong(i, 0));
        }
        return list;
    }

    /**
     * A null or empty array gives an empty list. Each element is converted with optString.
     */
    private static List<String> parseStrings(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++)
                list.add(array.optString(i));
        }
        return list;
    }

    public static PromoCredit fromJson(JSONObject obj) {
        if (obj == null)
            return null;
        PromoCredit credit = null;
        try {
            credit = new PromoCredit();
            // type, credit and useDeadline use get* calls, so if any of them is missing the credit
            // is dropped.
            credit.type = obj.getInt("type");
            credit.credit = obj.getDouble("credit");
            // A deadline that is present but cannot be parsed gives null, because null is the
            // fallback passed.
            credit.useDeadline = DateUtils.parseDateOrDefault(obj.getString("useDeadline"), null);
            credit.code = TextHelper.getJsonString(obj, "code");
            // A missing zone becomes 0.
            credit.zone = obj.optLong("zone");
            credit.merchantIds = parseLongs(obj.optJSONArray("merchants"));
            credit.applicablePlaces = parseStrings(obj.optJSONArray("applicablePlaces"));
            // For every other type these four fields stay null, so buildDisplayText's last branch
            // copies null title and content.
            if (credit.type == 3 || credit.type == 9) {
                credit.title = TextHelper.getJsonString(obj, "title");
                credit.subtitle = TextHelper.getJsonString(obj, "subtitle");
                credit.content = TextHelper.getJsonString(obj, "content");
                credit.eligible = TextHelper.getJsonString(obj, "eligible");
            }
        } catch (JSONException e) {
            ErrorLogger.logException(e);
            return null;
        }
        return credit;
    }

    /**
     * Gives null for a null array. Otherwise it gives a list, possibly empty, that leaves out
     * elements that are not objects or fail to parse.
     */
    public static List<PromoCredit> fromJsonArray(JSONArray obj) {
        if (obj == null)
            return null;
        List<PromoCredit> credits = new ArrayList<>();
        for (int i = 0; i < obj.length(); i++) {
            PromoCredit credit = fromJson(obj.optJSONObject(i));
            if (null != credit)
                credits.add(credit);
        }
        return credits;
    }


    /**
     * Starting with empty strings means any field a branch does not set comes back as "" rather
     * than null. subtitle is set only in the branch for types 3 and 9 with current 0. For example,
     * type 3 with current 1 falls through to the last branch and gets title and content but no
     * subtitle. Type 2 with current 1 gets the queued referrer title, formatted with credit.
     */
    public DisplayText buildDisplayText(int current) {
        DisplayText displayText = new DisplayText("", "", "");
        Context context = App.getInstance().getAppContext();
        // for promo credit, show content
        if ((current == 0) && (type == 3 || type == 9)) {
            displayText.title = this.title;
            displayText.subtitle = this.subtitle;
            displayText.content = this.content;
        }
        else if (type == 2) {
            if (current == 0) {
                // credit is passed as the format argument of the resource string.
                displayText.title = context.getString(R.string.promo_code_referrer_title_active,  credit);
                displayText.content = context.getString(R.string.promo_code_referrer_description_active, credit);
            } else {
                displayText.title = context.getString(R.string.promo_code_referrer_title_queued, credit);
                // Unlike the other resource strings, the queued referrer description is given no
                // credit argument.
                displayText.content = context.getString(R.string.promo_code_referrer_description_queued);
            }
        } else if (type == 1) {
            if (current == 0) {
                displayText.title = context.getString(R.string.promo_code_referred_title_active, credit);
                displayText.content = context.getString(R.string.promo_code_referred_description_active,  credit);
            } else {
                displayText.title = context.getString(R.string.promo_code_referred_title_queued, credit);
                displayText.content = context.getString(R.string.promo_code_referred_description_queued, credit);
            }
        } else {
            displayText.title = this.title;
            displayText.content = this.content;
        }

        return displayText;
    }

    /**
     * Type 9 entries are parsed and kept in lists but reported as not visible.
     */
    public boolean isVisible(){
        return (type != 9);
    }

    /**
     * A mutable holder whose fields buildDisplayText overwrites branch by branch.
     */
    public static class DisplayText {
        public String title;
        public String subtitle;
        public String content;

        public DisplayText(String title, String subtitle, String content) {
            this.title = title;
            this.subtitle = subtitle;
            this.content = content;
        }
    }
}
