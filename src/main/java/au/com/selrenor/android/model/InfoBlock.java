/*
 * Builds a title and detail pair from JSON; fromJson returns null only for a null input, because
 * neither read here throws a checked exception.
 */
package au.com.selrenor.android.model;

import java.io.Serializable;

import org.json.JSONObject;

import au.com.selrenor.android.util.TextHelper;

public class InfoBlock implements Serializable {
    public String title; // title for thi infoblock
    public String detail; // details to be readed in this infoblock

    private InfoBlock() {
    }

    public static InfoBlock fromJson(JSONObject obj) {
        if (obj == null)
            return null;

        InfoBlock block = new InfoBlock();

        block.title = TextHelper.getJsonString(obj, "title");
        block.detail = TextHelper.getJsonString(obj, "detail");

        return block;
    }
}
