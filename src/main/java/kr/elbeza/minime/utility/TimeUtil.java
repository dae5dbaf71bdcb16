/*
 * Turns timestamps into relative "ago" labels and into formatted calendar dates. One route buckets
 * a millisecond difference into a TimeAgo with getTimeAgo, and getDateStr(TimeAgo) renders it as a
 * localized resource string. The string and long getDateStr overloads both reduce to "yyyy.MM.dd
 * HH:mm" text and hand it to StringUtil.getTimeStringWithResistTime. The remaining helpers format
 * a Date for display or derive an age from it.
 */
package kr.elbeza.minime.utility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.R;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.ServiceLocator;
import kr.elbeza.minime.common.util.DateUtil;

public class TimeUtil {

	public static class TimeAgo {
		public enum TimeAgoType { FAR, DAYS, HOURS, MINUTES, SECONDS }

		public TimeAgoType type;
		public long value;

		public TimeAgo(TimeAgoType type, long value) {
			this.type = type;
			this.value = value;
		}
	}

	/**
	 * Each unit comes from the previous one by truncating integer division, and a negative
	 * difference is clamped to zero. For example, 90061000 ms gives 90061 s, 1501 min, 25 h and 1
	 * day, so the result is DAYS with value 1. Only more than 30 whole days gives FAR.
	 */
	public static TimeAgo getTimeAgo(long nowUtc, long utc) {
		long seconds = (nowUtc - utc) / 1000;
		if (seconds < 0) seconds = 0;

		long minutes = seconds / 60;
		long hours = minutes / 60;
		long days = hours / 24;
		if (days > 30) return new TimeAgo(TimeAgo.TimeAgoType.FAR, days);
		if (days > 0) return new TimeAgo(TimeAgo.TimeAgoType.DAYS, days);
		if (hours > 0) return new TimeAgo(TimeAgo.TimeAgoType.HOURS, hours);
		if (minutes > 0) return new TimeAgo(TimeAgo.TimeAgoType.MINUTES, minutes);

		// Reached only when minutes is 0, so seconds is already below 60.
		return new TimeAgo(TimeAgo.TimeAgoType.SECONDS, seconds % 60);
	}

	/**
	 * Parsing uses the default time zone. Any parse failure logs the input and returns an empty
	 * string.
	 */
	public static String getDateStr(long nowUtc, String dateStr) {
		SimpleDateFormat ft = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		Date date;
		try {
			date = ft.parse(dateStr);
		} catch (Exception e) {
			DebugManager.printLog(dateStr);
			return "";
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return getDateStr(nowUtc, calendar.getTimeInMillis());
	}

	/**
	 * Seconds and milliseconds of utc are dropped by the pattern. The relative label is then
	 * computed inside getTimeStringWithResistTime against the device clock.
	 */
	public static String getDateStr(long nowUtc, long utc) {
		String format = "yyyy.MM.dd HH:mm";
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date date = new Date(utc);
		String dateStr = sdf.format(date);
		return StringUtil.getTimeStringWithResistTime(dateStr);
	}

	/**
	 * FAR shows a fixed label without its day count. Every other type passes value as the format
	 * argument of its string resource.
	 */
	public static String getDateStr(TimeAgo timeAgo) {
		String dateStr = "";
		switch (timeAgo.type) {
			case FAR: {
				dateStr = ServiceLocator.getInstance().getApplication().getResources()
					.getString(R.string.l_ago_old);
				break;
			}
			case DAYS: {
				dateStr = ServiceLocator.getInstance().getApplication().getResources().getString(
					R.string.f_ago_days, timeAgo.value);
				break;
			}
			case HOURS: {
				dateStr = ServiceLocator.getInstance().getApplication().getResources().getString(
					R.string.f_ago_hours, timeAgo.value);
				break;
			}
			case MINUTES: {
				dateStr = ServiceLocator.getInstance().getApplication().getResources().getString(
					R.string.f_ago_minites, timeAgo.value);
				break;
			}
			case SECONDS: {
				dateStr = ServiceLocator.getInstance().getApplication().getResources().getString(
					R.string.f_ago_seconds, timeAgo.value);
				break;
			}
		}
		return dateStr;
	}

	/**
	 * Uses the LONG date style of the default locale. On any exception it prints the trace and
	 * returns null.
	 */
	public static String dateToLocalizedString(final Date date) {
		String result = null;

		try {
			final DateFormat df =
				DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
			result = df.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Both dates are rendered by DateUtil.dateToString and parsed as integers. Their difference is
	 * divided by 10000 with truncation, and a non-numeric rendering throws NumberFormatException.
	 */
	public static int getAgeFromDate(final Date date) {
		return (Integer.parseInt(DateUtil.dateToString(Calendar.getInstance().getTime())) - Integer
			.parseInt(DateUtil.dateToString(date))) / 10000;
	}

	public static String dateToLocalizedStringWithLang(final Date date) {
		String result = null;

		try {
			final String language = PocketColonyDirector.getInstance().getResLangCode();

			SimpleDateFormat formatter;

			// Only the exact code "kr" selects the Korean pattern. Null or any other code falls
			// back to the month-name pattern, whose month names follow the default locale.
			if (language != null && language.equals("kr")) {
				formatter = new SimpleDateFormat("yyyy년 M월 d일");
			} else {
				formatter = new SimpleDateFormat("MMMM d, yyyy");
			}

			result = formatter.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
