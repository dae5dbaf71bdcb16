/*
 * Converts between Date and String with SimpleDateFormat patterns in the default locale, and
 * formats the current device time. The shorter overloads fall back to DEFAULT_PATTERN and route
 * through the two pattern-taking methods. Those methods log any exception through DebugManager and
 * return null instead of throwing.
 */
package kr.elbeza.minime.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kr.elbeza.minime.DebugManager;

public class DateUtil {
	public final static String tag = DateUtil.class.getSimpleName();
	
	// 기본 날짜format (yyyyMMdd 정보만 사용)
	public static final String DEFAULT_PATTERN = "yyyyMMdd";
	
	public static final String YYYYMM = "yyyyMM";
	public static final String YYYYMMDD = "yyyyMMdd";
	public static final String YYYYMMDDHHMISS = "yyyyMMddHHmmss";
	/**
	 * Gives text like 09:05:07:-:042, since the ':' and '-' characters are copied as literals
	 * between the fields.
	 */
	public static final String HHmmssSSS = "HH:mm:ss:-:SSS";
	
	/**
	 * 현재 단말 시간을 전달 받는다.
	 * 
	 * @return (unixtimestamp  : 밀리초단위)
	 */
	public static long getCurrentServerTime() {
		 // Reads the device clock in milliseconds since the epoch; no server is contacted.
		 return System.currentTimeMillis();
	}
	
	public static Date stringToDate(final String str) {
		return stringToDate(str, DEFAULT_PATTERN);
	}
	
	public static Date stringToDate(final String str, final String pattern) {
		Date ret = null;
		try {
			// Builds a fresh formatter per call because SimpleDateFormat keeps mutable state.
			// parse reads from the start of str and need not use all of it, so "20100821xyz" still
			// yields 21 Aug 2010.
			ret = new SimpleDateFormat(pattern, Locale.getDefault()).parse(str);
		}
		catch(Exception e) {
			DebugManager.printError(tag, "stringToDate Error!", e);
		}
		return ret;
	}
	
	public static String dateToString(final Date fromDate) {
		String ret = "";
		try {
			// The callee returns null on a formatting failure, so this method can return null as
			// well as a date string.
			ret = dateToString(fromDate, DEFAULT_PATTERN);
		}
		catch (Exception e) {
			DebugManager.printError(tag, "dateToString Error!", e);
		}
		return ret;
	}
	
	public static String dateToString(final Date fromDate, final String pattern) {
		String ret = null;
		try {
			ret = new SimpleDateFormat(pattern, Locale.getDefault()).format(fromDate);
		}
		catch (Exception e) {
			DebugManager.printError(tag, "dateToString Error!", e);
		}
		return ret;
	}
	
	/**
	 * DateString ex. sFromDate - 20100821
	 */
	public static String dateToYYYYMMDD(final Date fromDate) {
		return dateToString(fromDate);
	}
	
	/**
	 * 현재 시간을 기준으로 년월일 까지 가져온다.
	 */
	public static String currentToYYYYMMDD() {
		Date now = new Date();
		return dateToString(now);
	}
	public static String currentToYYYYMMDDHHMISS() {
		Date now = new Date();
		return dateToString(now, YYYYMMDDHHMISS);
	}
	public static String currentToHHMIssSSS() {
		Date now = new Date();
		return dateToString(now, HHmmssSSS);
	}
}
