/*
 * Models a discount promotion parsed from JSON and decides whether it applies now and how much it
 * takes off an order. Limits and discounts use -1 for absent. Optional TimeSlot entries restrict
 * the promotion to set weekday hours, and isApplicableNow adds the newbie and account checks.
 */
package au.com.selrenor.android.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import au.com.selrenor.android.data.AccountManager;
import au.com.selrenor.android.util.DateUtils;
import au.com.selrenor.android.util.ErrorLogger;
import au.com.selrenor.android.util.TextHelper;

public class Promotion implements Serializable {

    public long id;
    public String name;
    public String note;
    public String introduction;
    public String finePrint;

    /**
     * amountLimit caps any discount, percentOff is used when it is 0 to 100, and amountOff is a
     * fixed sum; each is -1 when absent from the JSON.
     */
    public double amountLimit;
    public double percentOff;
    private double amountOff;

    private Date startDate;
    private Date expireDate;

    public boolean newbieOnly;

    /**
     * Null when the JSON has no timeSlots key; entries that fail to parse are skipped.
     */
    private ArrayList<TimeSlot> timeSlots;

    private Promotion() {

    }

    /**
     * id is required; a missing id or a timeSlots value that is not an array throws JSONException,
     * which is logged and returns null.
     */
    public static Promotion fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            Promotion promotion = new Promotion();

            promotion.id = json.getLong("id");
            promotion.name = TextHelper.getJsonString(json, "name");
            promotion.note = TextHelper.getJsonString(json, "note");
            promotion.introduction = TextHelper.getJsonString(json, "introduction");
            promotion.finePrint = TextHelper.getJsonString(json, "finePrint");

            promotion.amountLimit = json.optDouble("amountLimit", -1);
            promotion.percentOff = json.optDouble("percentOff", -1);
            promotion.amountOff = json.optDouble("amountOff", -1);

            promotion.startDate = DateUtils.parseDateOrDefault(json.optString("startDate"), DateUtils.MIN_DATE);
            promotion.expireDate = DateUtils.parseDateOrDefault(json.optString("expireDate"), DateUtils.MAX_DATE);

            promotion.newbieOnly = json.optBoolean("isNewbieOnly");

            if (json.has("timeSlots")) {
                promotion.timeSlots = new ArrayList<>();
                JSONArray slotsJson = json.getJSONArray("timeSlots");
                for (int i = 0 ; i < slotsJson.length() ; i++) {
                    TimeSlot slot = TimeSlot.fromJson(slotsJson.optJSONObject(i));
                    if (slot != null) {
                        promotion.timeSlots.add(slot);
                    }
                }
            }

            return promotion;
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
        return null;
    }

    /**
     * No slots means no time restriction, so it returns true; otherwise any slot that is active
     * now is enough.
     */
    public boolean isWithinTimeSlots() {
        if (timeSlots == null || timeSlots.size() == 0) {
            return true;
        }
        for (TimeSlot slot : timeSlots) {
            if (slot.isActiveNow()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whole numbers drop the decimal: 25.0 gives "25%" and 12.5 gives "12.5%".
     */
    public String getPercentLabel() {
        if (percentOff == Math.round(percentOff)) {
            return Math.round(percentOff) + "%";
        } else {
            return percentOff + "%";
        }
    }

    /**
     * A valid percentOff wins over amountOff, and amountLimit then caps the result. An order of 80
     * with 25% off gives 20, or 15 with a limit of 15. With no percent, amountOff 30 on an order
     * of 20 gives 20. A negative order counts as 0.
     */
    public double discountFor(double orderValue) {
        if (orderValue < 0) {
            orderValue = 0;
        }
        double discount = 0;
        if (percentOff >= 0 && percentOff <= 100) {
            discount = orderValue * percentOff / 100;
        } else if (amountOff > 0) {
            discount = Math.min(amountOff, orderValue);
        }
        if (amountLimit > 0) {
            discount = Math.min(amountLimit, discount);
        }
        return discount;
    }

    /**
     * Requires all three: a current time slot, a newbie-only promotion and the account's newbie
     * offer flag.
     */
    public boolean isApplicableNow() {
        return isWithinTimeSlots() && newbieOnly && AccountManager.getInstance().isShowNewbieOffer();
    }

    /**
     * A single weekday, numbered Monday 1 to Sunday 7, with start and end times; unlike
     * OpeningHours it does not wrap past midnight.
     */
    private static class TimeSlot implements Serializable {
        int day = 0;
        int startHour = 0;
        int endHour = 0;
        int startMinute = 0;
        int endMinute = 0;

        /**
         * day, startTime and endTime are required, and times must be HH:mm from 00:00 to 23:59, or
         * the slot is null.
         */
        public static TimeSlot fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            try {
                TimeSlot slot = new TimeSlot();
                slot.day = json.getInt("day");

                String startTime = json.getString("startTime");
                String endTime = json.getString("endTime");
                if (startTime.matches("^(?:[01][0-9]|2[0-3]):[0-5][0-9]$")
                        && endTime.matches("^(?:[01][0-9]|2[0-3]):[0-5][0-9]$")) {

                    String[] start = startTime.split(":");
                    slot.startHour = Integer.valueOf(start[0]);
                    slot.startMinute = Integer.valueOf(start[1]);

                    String[] end = endTime.split(":");
                    slot.endHour = Integer.valueOf(end[0]);
                    slot.endMinute = Integer.valueOf(end[1]);

                    return slot;
                }
            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
            return null;
        }

        // Monday is 1 through Sunday is 7
        private int getWeekday() {
            Calendar calendar = Calendar.getInstance();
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

        /**
         * Both bounds are inclusive: a 12:00 to 14:00 slot is active at 14:00. An end time before
         * the start time never matches.
         */
        boolean isActiveNow() {
            if (getWeekday() != day) {
                return false;
            }
            Calendar today = Calendar.getInstance();
            int nowMinutes = toMinutes(today.get(Calendar.HOUR_OF_DAY), today.get(Calendar.MINUTE));

            return toMinutes(startHour, startMinute) <= nowMinutes &&
                    toMinutes(endHour, endMinute) >= nowMinutes;
        }

        private int toMinutes(int hours, int minutes) {
            return hours * 60 + minutes;
        }
    }
}
