/*
 * Builds a cuisine record (id, name, banner) from a server JSON object and passes it between
 * Android components as a Parcelable. fromJson fills the fields and returns null when the input is
 * null or "id" cannot be read as an int. writeToParcel and the Parcel constructor must handle the
 * fields in the same order: id, then name, then banner. CREATOR is what Parcel uses to rebuild
 * instances and arrays.
 */
package au.com.selrenor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import au.com.selrenor.android.util.ErrorLogger;
import au.com.selrenor.android.util.TextHelper;

/**
 * A cuisine entry and it's display name.
 */
public class Cuisine implements Parcelable {

    public String name; // cuisine name
    public String banner; // banner image
    public int id; // the unique id of this cuisine.

    public Cuisine() {
    }

    /**
     * Converts json object into POJO
     * @return null if obj isn't supplied or conversion failed
     */
    public static Cuisine fromJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        Cuisine cuisine = null;
        try {
            cuisine = new Cuisine();
            // "id" is read with getInt, so a missing or non-integer id throws and the whole
            // cuisine is dropped. The banner uses optString, so a missing banner becomes an empty
            // string rather than a failure.
            cuisine.id = obj.getInt("id");
            cuisine.name = TextHelper.getJsonString(obj,"name");
            cuisine.banner = obj.optString("banner");
        } catch (JSONException e) {
            ErrorLogger.logException(e);
            return null;
        }
        return cuisine;
    }

    @Override
    public String toString() {
        return "Cuisine{" +
                "cuisineID=" + id +
                ", cuisineName='" + name + '\'' +
                ", banner='" + banner + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly; swapping two writes would put
        // name and banner in each other's fields on read.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.banner);
    }

    protected Cuisine(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.banner = in.readString();
    }

    public static final Creator<Cuisine> CREATOR = new Creator<Cuisine>() {
        @Override
        public Cuisine createFromParcel(Parcel source) {
            return new Cuisine(source);
        }

        @Override
        public Cuisine[] newArray(int size) {
            return new Cuisine[size];
        }
    };
}
