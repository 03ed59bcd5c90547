package au.com.selrenor.android.util;

import android.text.format.DateFormat;

import au.com.selrenor.android.App;

import d.c.b.y.n.o.a;

import k.a.a.b.f.b_2;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateUtils {
	private static final b_2 ISO_DATE_FORMAT = b_2.c("yyyy-MM-dd");
	private static final b_2 ISO_DATE_TIME_FORMAT = b_2.c("yyyy-MM-dd HH:mm:ss");
	private static final b_2 SLASH_DATE_FORMAT = b_2.c("dd/MM/yyyy");
	private static final b_2 SHORT_DATE_FORMAT = b_2.c("d MMM yyyy");
	private static final b_2 WEEKDAY_DATE_FORMAT = b_2.c("EEE, dd MMM yyyy");
	private static final b_2 DAY_MONTH_FORMAT = b_2.c("dd MMMMM");
	private static final b_2 TIME_24_FORMAT = b_2.c("H:mm");
	private static final b_2 TIME_12_FORMAT = b_2.c("h:mm a");
	private static final b_2 DAY_MONTH_LONG_FORMAT = b_2.c("d MMMM");
	private static final b_2 LONG_DATE_FORMAT = b_2.c("d MMMM yyyy");

	public static final Date MIN_DATE;
	public static final Date MAX_DATE;
	static {
		// Calendar.set keeps the current time of day, so both bounds carry the clock time from
		// when the class loaded.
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
			return formatShortDate(a.c(date, new ParsePosition(0)));
		} catch (ParseException e) {
			ErrorLogger.logException(e);
		}

		return "";
	}

	public static String formatTimeString(String time) {
		try {
			Date date = a.c(time, new ParsePosition(0));
			b_2 format = (is24HourFormat()) ? TIME_24_FORMAT : TIME_12_FORMAT;
			return format.a(date);
		} catch (ParseException e) {
			ErrorLogger.logException(e);
		}

		return "";
	}

	public static long minutesSince(final Date date) {
		return minutesBetween(date, new Date());
	}

	/**
	 * The result is negative when end precedes start. Partial minutes are truncated, e.g. 119
	 * seconds gives 1.
	 */
	public static long minutesBetween(final Date start, final Date end) {
		return TimeUnit.MILLISECONDS.toMinutes(end.getTime() - start.getTime());
	}

	/**
	 * MIN_DATE serves as a sentinel, so empty or unparseable input returns null.
	 */
	public static Date parseDate(final String date) {
		Date parsed = parseDateOrDefault(date, MIN_DATE);
		return (MIN_DATE.equals(parsed)) ? null : parsed;
	}

	/**
	 * Tries yyyy-MM-dd first, then yyyy-MM-dd HH:mm:ss. Null or empty input returns defaultDate
	 * without logging. The literal "null" also fails without logging.
	 */
	public static Date parseDateOrDefault(final String date, final Date defaultDate) {
		try {
			if (date != null && !date.isEmpty()) {
				return ISO_DATE_FORMAT.d(date);
			}
		} catch (ParseException pe1) {
			try {
				return ISO_DATE_TIME_FORMAT.d(date);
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
		return ISO_DATE_FORMAT.a(date);
	}

	public static String formatDayMonth(Date date) {
		if (date == null) {
			return "";
		}
		return DAY_MONTH_FORMAT.a(date);
	}

	public static String formatShortDate(Date date) {
		if (date == null) {
			return "";
		}

		return SHORT_DATE_FORMAT.a(date);
	}

	public static String formatWeekdayDate(Date origDate) {
		if (origDate == null) {
			return "";
		}
		return WEEKDAY_DATE_FORMAT.a(origDate);
	}

	public static String formatSlashDate(Date date) {
		if (date == null) {
			return "";
		}
		return SLASH_DATE_FORMAT.a(date);
	}

	public static boolean is24HourFormat() {
		// The setting is read once and kept for the life of the process, so later changes to the
		// system setting are not seen.
		if (use24HourCache == null) {
			use24HourCache = DateFormat.is24HourFormat(App.getInstance().getAppContext());
		}

		return use24HourCache;
	}

	public static boolean isSameDay(final Date thatDate) {
		Date now = Calendar.getInstance().getTime();
		Date other = thatDate;
		try {
			// Round-tripping through yyyy-MM-dd drops the time of day, so only the calendar dates
			// are compared. On a parse failure the raw timestamps are compared instead.
			now = ISO_DATE_FORMAT.d(ISO_DATE_FORMAT.a(now));
			other = ISO_DATE_FORMAT.d(ISO_DATE_FORMAT.a(thatDate));
		} catch (ParseException pe) {
			ErrorLogger.logException(pe);
		}

		return now.equals(other);
	}
}
