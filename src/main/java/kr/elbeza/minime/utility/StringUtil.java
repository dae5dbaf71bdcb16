package kr.elbeza.minime.utility;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.R;
import kr.elbeza.minime.common.ServiceLocator;

public class StringUtil {

	private static final String EMAIL_PATTERN =
		"[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";

	private final static String checkCharSet = "Shift-JIS";
	private static String clinetPrivateKey = null;
	private static InputFilter lineFeedDisableFilter;

	public static boolean checkKoreanHasTail(final String str) {
		boolean tail = false;
		// Hangul syllables U+AC00–U+D7A3 are built as base + lead*588 + vowel*28 + tail. A zero
		// remainder mod 28 means no final consonant: 가 (U+AC00) gives false and 각 (U+AC01) gives
		// true. Any other last character gives false, and an empty string throws.
		final int uni = str.codePointAt(str.length() - 1);
		if (uni >= 0xAC00 && uni <= 0xD7A3) {
			tail = (uni - 0xAC00) % 28 == 0 ? false : true;
		}
		return tail;
	}

	public static boolean isEmailValidator(final String email) {
		Matcher matcher = null;
		boolean valid = false;
		matcher = Pattern.compile(EMAIL_PATTERN).matcher(email);
		valid = matcher.matches();
		return valid;
	}

	public static boolean isEmptyString(final String validatorString) {
		return !(validatorString != null && validatorString.length() >= 1);
	}

	public static byte[] createChecksum(final byte[] bytes) throws Exception {

		MessageDigest complete = MessageDigest.getInstance("MD5");
		complete.update(bytes);
		return complete.digest();
	}

	public static String getMD5Checksum(final byte[] bytes) throws Exception {

		byte[] b = createChecksum(bytes);
		String result = "";
		for (int i = 0; i < b.length; i++) {
			// Adding 0x100 forces three hex digits so substring(1) keeps the leading zero. Byte
			// 0x0A becomes "10a" and then "0a", so 16 bytes give 32 characters.
			result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
		}
		return result;
	}

	/**
	 * "yyyy.MM.dd HH:mm" 형식의 시각을 현재 기준의 상대 시간 문자열로 변환한다.
	 *
	 * @param dateString 변환할 시각 문자열
	 */
	public static String getTimeStringWithResistTime(final String dateString) {
		String result = "";
		final Context ctx = ServiceLocator.getInstance().getApplication();
		final Resources res = ctx.getResources();
		try {
			final SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
			final Date date = format.parse(dateString);
			final Calendar cal = Calendar.getInstance();
			final Calendar nCal = Calendar.getInstance();
			long diff = 0;
			nCal.setTime(date);
			diff = cal.getTimeInMillis() - date.getTime();
			// Future times are clamped and show as 0 minutes.
			if (diff < 0) diff = 0;
			if (diff < 60000L) {
				result = res.getString(R.string.f_ago_minites, 0);
			} else if (diff < 1000L * 60L * 60L)//60분 전 이면
			{
				// Truncates: 150000 ms gives 2 minutes.
				result = res.getString(R.string.f_ago_minites,
					(int) (1.0f * diff / (1000L * 60L)));
			} else if (diff < 1000L * 60L * 60L * 24L)//24시간 미만이면
			{
				result = res.getString(R.string.f_ago_hours,
					(int) (1.0f * diff / (1000L * 60L * 60L)));
			} else {
				cal.set(Calendar.HOUR, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				nCal.set(Calendar.HOUR, 0);
				nCal.set(Calendar.MINUTE, 0);
				nCal.set(Calendar.SECOND, 0);
				nCal.set(Calendar.MILLISECOND, 0);
				// One day is 86400000 ms. The 24–48 h range shows yesterday and 48–72 h the day
				// before yesterday. From 72 h up to 30 days the whole-day count is shown: 100 h =
				// 360000000 ms gives 4. Later times show the date.
				if (diff > 86400000L && diff < 172800000) {//48시간 미만
					result = res.getString(R.string.f_ago_yesterday);
				}
				else if (diff > 172800000L && diff < 259200000)//72 시간 미만 //86400000으로 나누면 일이 된다.
				{
					result = res.getString(R.string.f_ago_beforeyesterday);
				}
				else if (diff > 172800000 && diff < 2592000000L)//30일 하루는 86400000ms이다.
				{
					result = res.getString(R.string.f_ago_days,
						(int) ((double) diff / (1000L * 60L * 60L * 24L)));
				} else//30일 이후 부터는 날짜를 보여준다.
				{
					result = new SimpleDateFormat("yyyy.MM.dd").format(date);
				}
			}
		} catch (ParseException e) {
			// Unparseable input is only logged, and the result stays "".
			DebugManager.printLog(dateString);
		}
		return result;
	}

	/**
	 * function to generate a random string of length n
	 *
	 * @param length
	 * @return String with specific length.
	 */
	public static String generateRandomStringWithLenth(final int length) {

		final StringBuffer sb = new StringBuffer();
		final char[] chars = letters.toCharArray();
		final Random rand = new SecureRandom();
		for (int idx = 0; idx < length; ++idx) {
			sb.append(chars[rand.nextInt(chars.length)]);
		}

		return sb.toString();
	}

	public static final String letters =
		"abcdefghijklmnopqrstuvwxyz" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "0123456789";

	/**
	 *
	 * @return Random generated String.
	 */
	public static String getRandomEncKey() {
		// Generated once and then reused for the life of the process.
		if (clinetPrivateKey == null) {
			clinetPrivateKey = generateRandomStringWithLenth(8);
		}
		return clinetPrivateKey;
	}

	/**
	 * EditText 에 사용하여 줄바꿈 입력을 방지
	 */

	public static InputFilter getTextViewLineFeedDisableFilter() {
		if (lineFeedDisableFilter == null) {
			lineFeedDisableFilter = new InputFilter() {

				@Override public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {

					if (source.length() > 0) {

						// Every inserted character is checked. If any is a line feed (10)
						// the whole insertion is dropped. Returning null keeps the source
						// unchanged.
						for (int currentPos = start; currentPos < end; currentPos++) {

							int cp = source.charAt(currentPos);

							if (cp == 10) {
								return "";
							}
						}
					}

					return null;
				}
			};
		}
		return lineFeedDisableFilter;
	}

	/**
	 * 전각문자 개수를 검사하는 함수.
	 *
	 * @param str 검사할 문자열.
	 * @param maxLen 전각 문자의 최대 개수
	 * @return 문자열이 비어 있지 않고 전각 문자 수가 최대 개수 이하이면 true 아니면 false
	 */

	public static boolean isValidFullWidthWord(String str, int maxLen) {

		if (isEmptyString(str)) {
			return false;
		}

		byte[] ar = str.getBytes(Charset.forName(checkCharSet));
		if (ar != null && ar.length >= 1) {

			int cnt = 0;
			for (int i = 0; i < ar.length; i++) {
				// These bounds are the Shift-JIS lead-byte ranges 0x81–0x9F and 0xE0–0xEF. A
				// lead byte followed by a valid trail byte counts one character and skips the
				// trail byte.
				if ((ar[i] >= -127 && ar[i] <= -97) || (ar[i] >= -32 && ar[i] <= -17)) {
					if (i + 1 < ar.length && ((ar[i + 1] >= 64 && ar[i + 1] <= 126)
						|| (ar[i + 1] >= -128 && ar[i + 1] <= -4))) {
						i++;
						cnt++;

						if (cnt > maxLen) return false;
					}
				}
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * 첫 전각 문자 이전까지의 반각 문자 길이를 검사하는 함수.
	 *
	 * @param str 검사할 문자열.
	 * @param maxLen 반각 문자의 최대 개수
	 * @return 문자열이 비어 있지 않고 최대 길이를 넘지 않으면 true 아니면 false
	 */

	public static boolean isValidHalfWidthWord(String str, int maxLen) {

		if (isEmptyString(str)) {
			return false;
		}

		byte[] ar = str.getBytes(Charset.forName(checkCharSet));
		if (ar != null && ar.length >= 1) {
			// True needs at most maxLen bytes before the first lead byte that is followed by a
			// valid trail byte. With maxLen 3, "abc" passes and "abcd" fails.
			int cnt = 0;
			for (int i = 0; i < ar.length; i++) {
				if ((ar[i] >= -127 && ar[i] <= -97) || (ar[i] >= -32 && ar[i] <= -17)) {
					if (i + 1 < ar.length && ((ar[i + 1] >= 64 && ar[i + 1] <= 126)
						|| (ar[i + 1] >= -128 && ar[i + 1] <= -4))) {
						break;
					}
				}
				cnt++;
				if (cnt > maxLen) return false;
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * EditText에 사용하여 입력길이를 제한한다.
	 *
	 * @param maxLength 최대 길이
	 */
	public static InputFilter getTextViewCheckLengthFilter(int maxLength) {
		return getTextViewCheckLengthFilter(null, maxLength);
	}

	/**
	 * EditText에 사용하여 입력길이를 제한한다.
	 *
	 * @param activity 작용대상
	 * @param maxLength 최대 길이
	 */
	public static InputFilter getTextViewCheckLengthFilter(Activity activity,
		final int maxLength) {
		InputFilter filter = new InputFilter() {

			@Override public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
				// The text after insertion is tested. An empty result always accepts. Deletions
				// still apply, because "" is the replacement they already use.
				String output = dest.subSequence(0, dstart).toString()
					+ source.subSequence(start, end) + dest.subSequence(dend, dest.length());
				if (output.length() > 0
					&& !isValidHalfWidthWord(output, maxLength)) {
					return "";
				}

				return null;
			}
		};
		return filter;
	}

	/**
	 * 유니코드 기준으로 공백 문자열 제거
	 *
	 * @param str 제거할 문자열
	 * @return String
	 */
	public static String trimUni(String str) {

		int len = str.length();
		int firstSend = 0;

		char[] val = str.toCharArray();
		int st = 0;
		// Any char up to U+0020 and the ideographic space U+3000 count as blanks. The same
		// instance is returned when nothing is trimmed.
		while ((st < len) && (val[st] <= ' ' || val[st] == '　')) {
			st++;
		}
		while ((st < len) && (val[len - 1] <= ' ' || val[len - 1] == '　')) {
			len--;
		}
		return ((st > firstSend) || (len < str.length()))
			? str.substring(st, len)
			: str;
	}

	/**
	 * 공백 문자열만 제거
	 *
	 * @param str 제거할 문자열
	 * @return String
	 */
	public static String trimOnlySpace(String str) {
		int len = str.length();

		char[] val = str.toCharArray();
		int st = 0;
		while ((st < len) && (val[st] <= ' ' || val[st] == '　')) {
			st++;
		}
		// The original string is returned untrimmed unless it is all blanks.
		return (st == len) ? "" : str;
	}


	/**
	 * Shift-JIS 바이트 단위로 최대 길이를 제한하는 필터
	 */

	public static class LimitLengthFilter implements InputFilter {

		protected Context context;
		protected View view;
		protected int mMaxByte;

		public LimitLengthFilter(int max, View view, Context context) {
			super();
			this.mMaxByte = max;
			this.view = view;
			this.context = context;
		}

		@Override public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {

			String pre = new String();
			pre += dest.subSequence(0, dstart);

			String inserted = new String();
			inserted += source.subSequence(start, end);

			String post = new String();
			post += dest.subSequence(dend, dest.length());

			String output = pre + inserted + post;

			// At or over the byte limit the soft keyboard is hidden and shown again. The insertion
			// is still limited below.
			if (getByteLength(dest.toString()) >= mMaxByte
				|| getByteLength(output) >= mMaxByte) {
				forceEnter();
			}

			// Allowed characters equal mMaxByte minus the extra bytes of multi-byte characters.
			// With mMaxByte 10 and output "あいb" (5 bytes, 3 chars) that is 10 - 2 = 8 characters.
			int maxOrg = calculateMaxLength(output);
			// keep is the allowed count minus the dest characters that stay outside the replaced
			// range. Zero or less rejects the insert, and a smaller count than the source
			// truncates it.
			int keep = maxOrg - (dest.length() - (dend - dstart));

			if (keep <= 0) {
				return "";
			} else if (keep >= end - start) {
				return null; // keep original
			} else {
				return source.subSequence(start, start + keep);
			}
		}

		protected int calculateMaxLength(String output) {

			int byteLen = getByteLength(output);
			int reRed = output.length();

			return mMaxByte - (byteLen - reRed);
		}

		private int getByteLength(String str) {
			int len = 0;
			try {

				len = str.getBytes(checkCharSet).length;
			} catch (UnsupportedEncodingException e) {
				// If the charset is missing, length counts as 0. The limit then becomes mMaxByte
				// characters and the keyboard is never reset.
				len = 0;
			}
			return len;
		}

		private void forceEnter() {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(
				Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.view.getApplicationWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
			imm.showSoftInput(this.view, 0);
		}

	}

}
