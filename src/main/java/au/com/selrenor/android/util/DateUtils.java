/*
 * Parses and formats dates for display with fixed patterns held in shared FastDateFormat
 * instances, and measures elapsed minutes. Plain-date parsing goes through parseDateOrDefault, and
 * parseDate also uses its fallback value as a marker for "nothing parsed". Time display follows
 * the device's 24-hour setting, read once and cached. The formatters return "" for a null date or
 * a parse failure instead of throwing.
 */
package au.com.selrenor.android.util;

import android.text.format.DateFormat;

import au.com.selrenor.android.App;

import com.google.gson.internal.bind.util.ISO8601Utils;

import org.apache.commons.lang3.time.FastDateFormat;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateUtils {
	private static final FastDateFormat ISO_DATE_FORMAT = FastDateFormat.getInstance("yyyy-MM-dd");
	private static final FastDateFormat ISO_DATE_TIME_FORMAT = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");
	private static final FastDateFormat SLASH_DATE_FORMAT = FastDateFormat.getInstance("dd/MM/yyyy");
	private static final FastDateFormat SHORT_DATE_FORMAT = FastDateFormat.getInstance("d MMM yyyy");
	private static final FastDateFormat WEEKDAY_DATE_FORMAT = FastDateFormat.getInstance("EEE, dd MMM yyyy");
	private static final FastDateFormat DAY_MONTH_FORMAT = FastDateFormat.getInstance("dd MMMMM");
	private static final FastDateFormat TIME_24_FORMAT = FastDateFormat.getInstance("H:mm");
	private static final FastDateFormat TIME_12_FORMAT = FastDateFormat.getInstance("h:mm a");
	private static final FastDateFormat DAY_MONTH_LONG_FORMAT = FastDateFormat.getInstance("d MMMM");
	private static final FastDateFormat LONG_DATE_FORMAT = FastDateFormat.getInstance("d MMMM yyyy");

	/**
	 * Both dates start from the current calendar with only year, month and day set, so they keep
	 * the time of day at which the class was loaded.
	 */
	public static final Date MIN_DATE;
	public static final Date MAX_DATE;
	static {
		Calendar c = Calendar.getInstance();
		c.set(2014, Calendar.FEBRUARY, 1);
		MIN_DATE = c.getTime();

		c = Calendar.getInstance();
		c.set(2029, Calendar.FEBRUARY, 1);
		MAX_DATE = c.getTime();
	}

	private static Boolean use24HourCache = null;

	public static String formatDateString(String date) {
		try {
			// Accepts ISO 8601 text such as "2020-03-04T10:15:00Z" and shows it as a short date
			// like "4 Mar 2020" in the device's time zone; a parse error is logged and "" is
			// returned.
			return formatShortDate(ISO8601Utils.parse(date, new ParsePosition(0)));
		} catch (ParseException e) {
			ErrorLogger.logException(e);
		}

		return "";
	}

	public static String formatTimeString(String time) {
		try {
			Date date = ISO8601Utils.parse(time, new ParsePosition(0));
			FastDateFormat format = (is24HourFormat()) ? TIME_24_FORMAT : TIME_12_FORMAT;
			return format.format(date);
		} catch (ParseException e) {
			ErrorLogger.logException(e);
		}

		return "";
	}

	public static long minutesSince(final Date date) {
		return minutesBetween(date, new Date());
	}

	public static long minutesBetween(final Date start, final Date end) {
		// The difference is truncated toward zero: 90 seconds gives 1, and minus 90 seconds gives
		// -1.
		return TimeUnit.MILLISECONDS.toMinutes(end.getTime() - start.getTime());
	}

	public static Date parseDate(final String date) {
		Date parsed = parseDateOrDefault(date, MIN_DATE);
		// MIN_DATE marks "no date": null, empty or unparseable text returns null, while
		// "2020-03-04" returns local midnight on that day.
		return (MIN_DATE.equals(parsed)) ? null : parsed;
	}

	public static Date parseDateOrDefault(final String date, final Date defaultDate) {
		try {
			if (date != null && !date.isEmpty()) {
				return ISO_DATE_FORMAT.parse(date);
			}
		} catch (ParseException pe1) {
			// Text that the date-only pattern rejects is tried as "yyyy-MM-dd HH:mm:ss". If that
			// also fails, the default is returned, and the error is logged unless the text is the
			// literal "null".
			try {
				return ISO_DATE_TIME_FORMAT.parse(date);
			} catch (ParseException pe2) {
				if (!date.equalsIgnoreCase("null")) {
					ErrorLogger.logException(pe2);
				}
			}
		}

		return defaultDate;
	}

	public static String formatIsoDate(Date date) {
		if (date == null) {
			return "";
		}
		return ISO_DATE_FORMAT.format(date);
	}

	public static String formatDayMonth(Date date) {
		if (date == null) {
			return "";
		}
		return DAY_MONTH_FORMAT.format(date);
	}

	public static String formatShortDate(Date date) {
		if (date == null) {
			return "";
		}

		return SHORT_DATE_FORMAT.format(date);
	}

	public static String formatWeekdayDate(Date origDate) {
		if (origDate == null) {
			return "";
		}
		return WEEKDAY_DATE_FORMAT.format(origDate);
	}

	public static String formatSlashDate(Date date) {
		if (date == null) {
			return "";
		}
		return SLASH_DATE_FORMAT.format(date);
	}

	public static boolean is24HourFormat() {
		// The setting is read once per process, so later changes in system settings are not seen
		// here.
		if (use24HourCache == null) {
			use24HourCache = DateFormat.is24HourFormat(App.getInstance().getAppContext());
		}

		return use24HourCache;
	}

	public static boolean isSameDay(final Date thatDate) {
		Date now = Calendar.getInstance().getTime();
		Date other = thatDate;
		try {
			// Formatting to "yyyy-MM-dd" and parsing back drops the time of day, so 09:00 and
			// 23:30 on the same date compare equal. If parsing fails, the full timestamps are
			// compared instead.
			now = ISO_DATE_FORMAT.parse(ISO_DATE_FORMAT.format(now));
			other = ISO_DATE_FORMAT.parse(ISO_DATE_FORMAT.format(thatDate));
		} catch (ParseException pe) {
			ErrorLogger.logException(pe);
		}

		return now.equals(other);
	}
}
