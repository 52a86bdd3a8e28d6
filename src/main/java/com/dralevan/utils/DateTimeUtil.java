/*
 * Parses and formats date-time strings, mostly in yyyy-MM-dd HH:mm:ss, and shifts them between GMT
 * and the default time zone. Parsing goes through getDateFromString, which retries with a
 * normalising fallback. Callers turn a null result into "" or 0. Each method builds its own
 * SimpleDateFormat, so no formatter state is shared between calls.
 */
package com.dralevan.utils;

import com.dralevan.common.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtil {

	private static final String TAG = "DateTimeUtil";

	public static final String DEFAULT_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static final String DISPLAY_TIME_FORMAT = "h:mm a";

	public static final String DISPLAY_DATE_TIME_FORMAT = "MMM d, yyyy h:mm a";

	public static final String DISPLAY_DATE_TIME_WITHOUT_YEAR_FORMAT = "MMM d, h:mm a";

	public static final String DISPLAY_DATE_FORMAT = "MMM d, yy";

	/**
	 * Returns null when CommonUtils.isValidString rejects the input. Otherwise it parses in the
	 * default time zone and, on any failure, returns whatever the fallback yields.
	 */
	public static Date getDateFromString(String date) {
		if (!CommonUtils.isValidString(date)) {
			return null;
		}
		DateFormat format = new SimpleDateFormat(DEFAULT_DATE_TIME_FORMAT);
		Date parsedDate = null;
		try {
			parsedDate = format.parse(date);
		} catch (Exception e) {
			Logger.error(e);
			parsedDate = getDateFromStringFallback(date);

		}
		return parsedDate;
	}

	/**
	 * Normalises the input before one more parse attempt. Slashes become dashes, and missing
	 * seconds or a missing time are padded, so yyyy/MM/dd HH:mm becomes yyyy-MM-dd HH:mm:00.
	 * Returns null if the result still does not parse.
	 */
	private static Date getDateFromStringFallback(String date) {
		if (!CommonUtils.isValidString(date)) {
			return null;
		}
		String s = date.replace("/", "-");

		// 19 minus 3 is 16, the length of a value with minutes but no seconds.
		if (s.length() == DEFAULT_DATE_TIME_FORMAT.length() - 3) {
			s = s + ":00";
		}
		// The checks run in order, so a 16-character value padded above is now 19 long and skips
		// this one.
		if (s.length() == 10) {
			s = s + " 00:00:00";
		}

		DateFormat dateFormat = new SimpleDateFormat(DEFAULT_DATE_TIME_FORMAT);
		Date parsedDate = null;
		try {
			parsedDate = dateFormat.parse(s);
		} catch (ParseException e) {
			Logger.error(e);
		}
		return parsedDate;
	}

	public static String getDisplayDateFromString(String date) {
		Date inputDate = getDateFromString(date);
		if (inputDate == null) {
			return "";
		}
		DateFormat displayFormat = new SimpleDateFormat(DISPLAY_DATE_FORMAT);
		return displayFormat.format(inputDate);

	}

	/**
	 * Parses with the English locale in the default zone and returns "" on a ParseException.
	 */
	public static String getDisplayDateTimeFromString(String date) {
		String s;
		try {
			DateFormat dateFormat = new SimpleDateFormat(DEFAULT_DATE_TIME_FORMAT, new Locale("en"));
			dateFormat.setTimeZone(Calendar.getInstance().getTimeZone());
			Date inputDate = dateFormat.parse(date);
			s = getDisplayDateTime(inputDate);
			Logger.debug(TAG, "getDisplayDateTimeFromString : date = " + date + " : " + s);
		} catch (ParseException e) {
			Logger.error(e);
			s = "";
		}
		return s;

	}

	/**
	 * Shifts the given Date by the local GMT offset and formats it for display,
	 * omitting the year when it is the current year.
	 * 
	 * @param date
	 * @return
	 */
	public static String getDisplayDateTime(Date date) {
		// getRawOffset leaves out daylight saving, so only the standard offset is added; a zone at
		// +5:30 adds 19800000 ms. The year is omitted when the shifted date falls in the current
		// year.
		String dateDisplay = "";
		try {
			Calendar calThis = Calendar.getInstance();// gets this date and time
			Date now = calThis.getTime();// now date

			// gets the difference of GMT and local time
			int GMTOffset = calThis.getTimeZone().getRawOffset();

			Calendar calThat = Calendar.getInstance();
			Logger.debug(TAG, "getDisplayDateTimeFromString : GMTOffset = " + GMTOffset);
			calThat.setTime(date);
			calThat.add(Calendar.MILLISECOND, GMTOffset);// adds the GMT offset
															// in milliseconds

			Date inputDate = calThat.getTime();// date identified from
												// millisecond
			if (inputDate.getYear() == now.getYear()) {
				DateFormat displayFormat = new SimpleDateFormat(DISPLAY_DATE_TIME_WITHOUT_YEAR_FORMAT, new Locale("en"));
				dateDisplay = displayFormat.format(inputDate);
			} else {
				DateFormat displayFormat = new SimpleDateFormat(DISPLAY_DATE_TIME_FORMAT);
				dateDisplay = displayFormat.format(inputDate);
			}
		} catch (Exception e) {
			Logger.error(e);
		}
		return dateDisplay;
	}

	public static String getDateTimeString(Date inputDate) {
		DateFormat displayFormat = new SimpleDateFormat(DEFAULT_DATE_TIME_FORMAT);
		return displayFormat.format(inputDate);
	}

	public static String getDisplayTimeFromString(String date) {
		Date inputDate = getDateFromString(date);
		if (inputDate == null) {
			return "";
		}
		DateFormat displayFormat = new SimpleDateFormat(DISPLAY_TIME_FORMAT);
		return displayFormat.format(inputDate);

	}

	/**
	 * 0 stands for an unparseable date, so isDateAfter treats such a value as earlier than any
	 * real date.
	 */
	public static long getDateMillisFromString(String date) {

		Date d = getDateFromString(date);
		if (d != null)
			return d.getTime();
		return 0;
	}

	public static String getDateFromMillis(long milliSeconds) {
		return getDateFromMillis(milliSeconds, DEFAULT_DATE_TIME_FORMAT);
	}

	public static String getDateFromMillis(long milliSeconds, String dateFormat) {
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		return formatter.format(calendar.getTime());
	}

	/**
	 * Either value being 0 gives false. The deprecated getters read day, month and year in the
	 * default time zone.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isSameDate(long m1, long m2) {
		if (m1 == 0 || m2 == 0) {
			return false;
		}
		Date d = new Date(m1);
		Date d2 = new Date(m2);

		if (d.getDate() == d2.getDate() && d.getMonth() == d2.getMonth() && d.getYear() == d2.getYear()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 
	 * @param m
	 *            : time in millis
	 * @return : days in past
	 */
	public static int getPastDayForTime(long m) {
		// Counts whole days elapsed, truncated toward zero; a time 36 hours ago gives 129600000 /
		// 86400000 = 1, and a future time gives 0 or less.
		Date d = new Date();
		Date d1 = new Date(m);
		int day = (int) ((d.getTime() - d1.getTime()) / (24 * 3600 * 1000));
		return day;
	}

	/**
	 * This method returns current time in GMT.
	 * 
	 * @return
	 */
	public static String getCurrentTimeGMTString() {
		Date dt = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_DATE_TIME_FORMAT);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT-0"));
		String currentTime = sdf.format(dt);
		return currentTime;
	}

	/**
	 * Subtracts the current zone offset, daylight saving included, so printing the result in the
	 * default zone shows GMT wall time; in a +1h zone the instant moves back 3600000 ms.
	 */
	public static Date getCurrentTimeGMT() {
		Calendar time = Calendar.getInstance();
		time.add(Calendar.MILLISECOND, -time.getTimeZone().getOffset(time.getTimeInMillis()));
		return time.getTime();
	}

	public static Date getCurrentTimeLocal() {
		Calendar time = Calendar.getInstance();
		time.add(Calendar.MILLISECOND, 0);
		return time.getTime();
	}

	/**
	 * This method returns current time in local time.
	 * 
	 * @return
	 */
	public static String getCurrentTime() {
		Date dt = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_DATE_TIME_FORMAT);
		String currentTime = sdf.format(dt);
		return currentTime;
	}

	/**
	 * Compares now as GMT wall time with the string parsed in the default zone. Returns 0 when the
	 * string cannot be parsed.
	 */
	public static long differenceFromCurrentDate(String dateString) {
		Date currentDate = getCurrentTimeGMT();
		Logger.debug(TAG, "differenceFromCurrentDate currentDate = " + currentDate);
		Date thenDate = getDateFromString(dateString);
		if (thenDate != null) {
			return currentDate.getTime() - thenDate.getTime();
		}
		return 0;// Return in millis;
	}

	/**
	 * Minutes are truncated; for example 150 minutes with duration 200 give 2hr and 30 mins. 61 to
	 * 120 minutes use hrs, and 60 or fewer give only minutes. A value at or above duration gives
	 * Time Passed.
	 */
	public static String getDisplayDuration(long millis, Integer duration) {

		long minutes = millis / (1000 * 60);
		Logger.debug(TAG, "getDisplayDuration : " + minutes);
		if (minutes < duration) {
			if (minutes > 120) {
				return (minutes / 60) + "hr and " + minutes % 60 + " mins";
			} else if (minutes > 60) {
				return (minutes / 60) + "hrs and " + minutes % 60 + " mins";
			} else {
				return minutes + " mins";
			}
		} else
			return " Time Passed";

	}

	/**
	 * Reads GMT wall time and returns it in the default zone. An empty input means now. If the GMT
	 * parse fails, the fallback parses in the default zone; if that fails too, "" is returned.
	 */
	public static String getCurrentTimeStringFromGMT(String gmtTime) {
		DateFormat formatter = new SimpleDateFormat(DEFAULT_DATE_TIME_FORMAT);
		formatter.setTimeZone(TimeZone.getTimeZone("GMT-0"));

		Logger.info(TAG, "date passed :" + gmtTime);
		if (!CommonUtils.isValidString(gmtTime)) {
			gmtTime = getCurrentTimeGMTString();
		}

		Date date;
		try {
			date = formatter.parse(gmtTime);
		} catch (Exception e) {
			date = getDateFromString(gmtTime);
		}
		Logger.info(TAG, "date final :" + date);
		if (date == null) {
			return "";
		}
		// The zone switch must come after parsing, since the same formatter reads in GMT and
		// writes in the default zone.
		formatter.setTimeZone(TimeZone.getDefault());

		String result = formatter.format(date);

		return result;
	}

	/**
	 * The reverse of getCurrentTimeStringFromGMT: local wall time in, GMT out. An empty input
	 * means now; an unreadable one gives "".
	 */
	public static String getGMTTimeStringFromCurrent(String current) {
		DateFormat formatter = new SimpleDateFormat(DEFAULT_DATE_TIME_FORMAT);
		formatter.setTimeZone(TimeZone.getDefault());

		Logger.info(TAG, "date passed :" + current);
		if (!CommonUtils.isValidString(current)) {
			current = getCurrentTime();
		}

		Date date;
		try {
			date = formatter.parse(current);
		} catch (Exception e) {
			date = getDateFromString(current);
		}
		Logger.info(TAG, "date final :" + date);
		if (date == null) {
			return "";
		}
		// As in the method above, the switch to GMT comes only after the local-time parse.
		formatter.setTimeZone(TimeZone.getTimeZone("GMT-0"));

		String result = formatter.format(date);

		return result;
	}

	public static boolean isDateAfter(String firstDate, String secondDate) {
		long d1 = getDateMillisFromString(firstDate);
		long d2 = getDateMillisFromString(secondDate);

		return d1 > d2;

	}

}
