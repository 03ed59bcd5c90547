/*
 * Models one branch of a merchant parsed from JSON, with its location, contact details and weekly
 * opening periods, and answers distance and open-now questions about it. fromJson fills the
 * fields, falling back to merchant-level email and phone, and builds a list of OpeningHours sorted
 * by day and start time. The distance methods go through distanceTo, which yields metres or -1
 * when no distance can be computed. OpeningHours handles periods that close after midnight and day
 * ranges that wrap past Sunday.
 */
package au.com.selrenor.android.model;

import android.location.Location;
import android.text.TextUtils;

import au.com.selrenor.android.util.DateUtils;
import au.com.selrenor.android.util.ErrorLogger;
import au.com.selrenor.android.util.TextHelper;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantBranch implements Serializable {

    public long id;
    public String address;
    private String displayAddress;
    public String suburb;
    public String postcode;

    public String name;  // not a merchant name

    /**
     * -999 lies outside every valid coordinate range, so an unset longitude or latitude makes
     * hasValidCoordinates false.
     */
    public double longitude = -999;
    public double latitude = -999;

    public String email;
    public String phone;
    public double rating;
    /**
     * Null when the JSON has no openingHours key; otherwise it holds only the periods that parsed,
     * in compareTo order.
     */
    public ArrayList<OpeningHours> openingHours;
    public String map;

    private MerchantBranch() {

    }

    /**
     * Branch-level email and phone win; the passed merchant values fill in when the key is absent
     * or its value is empty. A JSONException, such as openingHours not being an array, drops the
     * whole branch and returns null.
     */
    public static MerchantBranch fromJson(JSONObject json, String email, String phone) {
        if (json == null) {
            return null;
        }
        MerchantBranch branch = new MerchantBranch();
        try {
            branch.id = json.optLong("id", 0);
            branch.address = TextHelper.getJsonString(json, "address");
            branch.displayAddress = TextHelper.getJsonString(json, "address_display");
            branch.suburb = TextHelper.getJsonString(json, "suburb");
            branch.postcode = TextHelper.getJsonString(json, "postcode");
            branch.name = TextHelper.getJsonString(json, "name");

            branch.longitude = json.optDouble("longitude", -999);
            branch.latitude = json.optDouble("latitude", -999);

            branch.email = json.optString("email", email);
            branch.phone = json.optString("phone", phone);
            branch.rating = json.optDouble("rating", 4.5);

            if (branch.email.isEmpty()) {
                branch.email = email;
            }
            if (branch.phone.isEmpty()) {
                branch.phone = phone;
            }

            branch.map = json.optString("map");

            if (json.has("openingHours")) {
                branch.openingHours = new ArrayList<>();
                JSONArray openingHours = json.getJSONArray("openingHours");
                for (int i = 0 ; i < openingHours.length() ; i++) {
                    OpeningHours hours = OpeningHours.fromJson(openingHours.optJSONObject(i));
                    if (hours != null) {
                        branch.openingHours.add(hours);
                    }
                }
                // Sorts by start day, then start time, so Monday 09:00 comes before Monday 17:00
                // and both come before Tuesday.
                Collections.sort(branch.openingHours);
            }

            return branch;
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
        return null;
    }

    /**
     * Falls back from name to suburb to an empty string, so the result is never null.
     */
    public String getDisplayName() {
        return name == null ? (suburb == null ? "" : suburb) : name;
    }

    /**
     * An empty display name, as when name and suburb are both null or name is "", gives the
     * address instead.
     */
    public String getLabel() {
        return TextUtils.isEmpty(getDisplayName()) ? address : getDisplayName();
    }

    public String getDisplayAddress() {
        return TextUtils.isEmpty(displayAddress) ? address : displayAddress;
    }

    public boolean hasValidCoordinates() {
        return longitude >= -180 && longitude <= 180 && latitude >= -90 && latitude <= 90;
    }

    /**
     * distanceBetween writes metres into slot 0 and the initial bearing into slot 1; the method
     * returns -1 when a coordinate is out of range or other is null.
     */
    public float distanceTo(Location other) {
        if (hasValidCoordinates() && other != null) {
            float[] distanceResult = new float[2];
            Location.distanceBetween(this.latitude, this.longitude, other.getLatitude(), other.getLongitude(), distanceResult);

            return distanceResult[0];
        }
        return -1;
    }

    /**
     * Copies this branch's coordinates into the caller's temp Location before formatting the
     * distance from origin.
     */
    public String formatDistanceFrom(Location origin, Location temp) {
        temp.setLatitude(this.latitude);
        temp.setLongitude(this.longitude);
        return formatDistance(origin);
    }

    /**
     * An unknown distance of -1 rounds to -1, and a null origin passes -1 as the accuracy; both
     * values go on to TextHelper.
     */
    public String formatDistance(Location origin) {
        return TextHelper.formatDistance(Math.round(distanceTo(origin)), origin == null ? -1 : origin.getAccuracy());
    }

    /**
     * The radius is the location's accuracy plus 200 metres, but never below 500: accuracy 400
     * gives 600 metres, and accuracy 50 gives 500.
     */
    public boolean isWithinRange(Location location) {
        float distance = distanceTo(location);
        // -1 means no distance is known, which is not within range.
        return distance >= 0 && distance <= Math.max(location == null ? 0 : location.getAccuracy() + 200, 500);
    }

    public boolean isOpenNow() {
        for (int i = 0 ; i < openingHours.size() ; i++) {
            boolean openNow = openingHours.get(i).isOpenNow();
            if (openNow) {
                return true;
            }
        }
        return false;
    }

    public boolean isNearby(Location location) {
        float distance = distanceTo(location);
        // Nearby means within 100 metres; -1 means no distance is known.
        return distance >= 0 && distance <= 100;
    }

    /**
     * Same fallback as getDisplayName, except that a null suburb gives the address.
     */
    @Override
    public String toString() {
        return name == null ? (suburb == null ? address : suburb) : name;
    }

    /**
     * One opening period covering a span of weekdays, numbered Monday 1 to Sunday 7, with open and
     * close times compared as minutes of the day. When late is set, the close time is shown as a
     * label supplied by the caller.
     */
    public static class OpeningHours extends BranchItem implements Comparable<OpeningHours> {
        public int startDay = 0;
        public int endDay = 0;
        int startHour = 0;
        int endHour = 0;
        int startMinute = 0;
        int endMinute = 0;
        boolean late = false;

        /**
         * day, openTime and closeTime are required, and a missing one throws and is logged. Times
         * must be HH:mm from 00:00 to 23:59, so "9:00" or "24:00" give null. endDay defaults to
         * day, making a single-day period.
         */
        public static OpeningHours fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            try {
                OpeningHours hours = new OpeningHours();
                hours.startDay = json.getInt("day");
                hours.endDay = json.optInt("endDay", hours.startDay);
                hours.late = json.optBoolean("late");

                String openTime = json.getString("openTime");
                String closeTime = json.getString("closeTime");
                if (openTime.matches("^(?:[01][0-9]|2[0-3]):[0-5][0-9]$")
                        && closeTime.matches("^(?:[01][0-9]|2[0-3]):[0-5][0-9]$")) {

                    String[] start = openTime.split(":");
                    hours.startHour = Integer.parseInt(start[0]);
                    hours.startMinute = Integer.parseInt(start[1]);

                    String[] end = closeTime.split(":");
                    hours.endHour = Integer.parseInt(end[0]);
                    hours.endMinute = Integer.parseInt(end[1]);

                    return hours;
                }
            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
            return null;
        }

        // Monday is 1 through Sunday is 7
        private int getWeekdayIndex(Calendar calendar) {
            switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.MONDAY:
                    return 1;
                case Calendar.TUESDAY:
                    return 2;
                case Calendar.WEDNESDAY:
                    return 3;
                case Calendar.THURSDAY:
                    return 4;
                case Calendar.FRIDAY:
                    return 5;
                case Calendar.SATURDAY:
                    return 6;
                case Calendar.SUNDAY:
                    return 7;
            }
            return 0;
        }

        private int getStartMinutes() {
            return toMinutes(startHour, startMinute);
        }

        private int getEndMinutes() {
            return toMinutes(endHour, endMinute);
        }

        /**
         * Orders by start day, then by minutes after midnight of the opening time.
         */
        @Override
        public int compareTo(OpeningHours another) {
            if (startDay != another.startDay) {
                return startDay - another.startDay;
            } else {
                return getStartMinutes() - another.getStartMinutes();
            }
        }

        /**
         * Formats the start and close times in the device's 12- or 24-hour style and lower-cases
         * the result, e.g. "9:30 am - 5:00 pm". A late period shows the given label in place of
         * the close time, and that label is lower-cased too.
         */
        public String formatHours(String late) {
            String pattern;
            if (DateUtils.is24HourFormat()) {
                pattern = "H:mm";
            } else {
                pattern = "h:mm a";
            }
            // Locale.US keeps the AM/PM marker in English whatever the device locale, so
            // lower-casing gives am or pm.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);

            Calendar start = Calendar.getInstance();
            start.set(Calendar.HOUR_OF_DAY, startHour);
            start.set(Calendar.MINUTE, startMinute);

            if (this.late) {
                return (format.format(start.getTime()) + " - " + late).toLowerCase(Locale.ENGLISH);
            } else {
                Calendar end = Calendar.getInstance();
                end.set(Calendar.HOUR_OF_DAY, endHour);
                end.set(Calendar.MINUTE, endMinute);
                return (format.format(start.getTime()) + " - "
                        + format.format(end.getTime())).toLowerCase(Locale.ENGLISH);
            }
        }

        /**
         * A close time not after the open time marks a period running past midnight, so 18:00 to
         * 02:00 becomes 1080 to 1560 minutes. An equal open and close time spans a full 24 hours.
         */
        public boolean isOpenNow() {
            int fromMinutes = getStartMinutes();
            int toMinutes = getEndMinutes();

            if (toMinutes <= fromMinutes) {
                toMinutes += 24 * 60;   // Consider after 00:00 and add 24 hours to compare
            }

            Calendar today = Calendar.getInstance();
            int nowMinutes = toMinutes(today.get(Calendar.HOUR_OF_DAY), today.get(Calendar.MINUTE));

            // Before the opening time, only the period that opened the day before can still be
            // open: 01:00 counts as 1500 minutes of that day.
            if (nowMinutes < fromMinutes) {
                nowMinutes += 24 * 60;
                today.add(Calendar.DAY_OF_MONTH, -1);
            }
            // Checks the day the period opened on, which is yesterday after the shift above.
            if (!isActiveToday(today)) {
                return false;
            }

            // The close time is exclusive: a period ending at 17:00 is closed at 17:00.
            return fromMinutes <= nowMinutes && toMinutes > nowMinutes;
        }

        /**
         * When endDay is below startDay the range wraps past Sunday. For example, startDay 6 and
         * endDay 1 cover Saturday, Sunday and Monday, so today 7 passes through startDay <=
         * todayIndex.
         */
        boolean isActiveToday(Calendar today) {
            int todayIndex = getWeekdayIndex(today);
            return (endDay >= startDay && startDay <= todayIndex && endDay >= todayIndex)
                    || (endDay < startDay && (endDay >= todayIndex || startDay <= todayIndex));
        }

        private int toMinutes(int hours, int minutes) {
            return hours * 60 + minutes;
        }

    }
}
