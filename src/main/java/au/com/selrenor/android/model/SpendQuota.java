/*
 * Parses a spend quota and its list of promo options. If "quota" is missing, quota stays 0, the
 * options are never parsed and options stays null. If "options" is missing, quota is set but
 * options stays null. Both failures are only logged.
 */
package au.com.selrenor.android.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import au.com.selrenor.android.util.ErrorLogger;

/**
 * model for the spend and save quota. Contains quota data and the option list.
 */
public class SpendQuota {

    public double quota;
    public ArrayList<PromoOption> options;

    public SpendQuota(JSONObject obj) {
        try {
            this.quota = obj.getDouble("quota");
            parseOptions(obj.getJSONArray("options"));
        }catch (JSONException e){
            ErrorLogger.logException(e);
        }
    }

    /**
     * Options that are not objects or fail to parse are dropped. options is always replaced with a
     * new list, possibly empty.
     */
    private void parseOptions(JSONArray array) {
        ArrayList<PromoOption> items = new ArrayList<PromoOption>();
        if (array != null)
            for (int i = 0; i < array.length(); i++) {
                JSONObject optionJson = array.optJSONObject(i);
                PromoOption option = PromoOption.fromJson(optionJson);
                if (null != option)
                    items.add(option);
            }
        this.options = items;
    }
}
