package com.selderio.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * @category Common utils for convenient, handy...etc
 * 
 */
public class CommonUtils {

	public static boolean isBlank(String str) {
		// trim strips every char up to ' ', so a string of control characters counts as blank.
		return ( str == null || str.trim().length() == 0 ? Boolean.TRUE : Boolean.FALSE );
	}

	public static String convertFloat2String (float data, String format) {
		return new DecimalFormat(format).format(data);
	}

	/**
	 * Both times must be "H:M" with a colon, or this throws. Extra fields such as seconds are
	 * ignored. Returns -1, 0 or 1.
	 */
	public static int compareHourMinute24(String time1, String time2){
		String[] time1Arr = time1.split(":");
		String[] time2Arr = time2.split(":");
		int hOne = Integer.valueOf(time1Arr[0].trim());
		int mOne = Integer.valueOf(time1Arr[1].trim());
		int hTwo = Integer.valueOf(time2Arr[0].trim());
		int mTwo = Integer.valueOf(time2Arr[1].trim());

		if (hOne < hTwo)
			return -1;
		if (hOne > hTwo)
			return 1;
		if (mOne < mTwo)
			return -1;
		if (mOne > mTwo)
			return 1;

		return 0;
	}

	/**
	 * 
	 * @param str
	 * @return true if str is not blank
	 */
	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * check str is numeric or not
	 * @param str
	 * @return
	 */
	public static boolean isNumeric(String str) {
		if (str == null) {
			return false;
		}
		int sz = str.length();
		if (sz == 0) {
			return false;
		}
		for (int i = 0; i < sz; i++) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}
	/**
	 * check str is numeric or not with fractional support
	 * @param str
	 * @return
	 */
	public static boolean isDecimal(String str) {
		if (str == null) {
			return false;
		}
		int sz = str.length();
		if (sz == 0) {
			return false;
		}
		// At most one '.' is allowed anywhere, so ".5" and "5." pass while signs and exponents
		// fail. isDigit also accepts non-ASCII digits.
		int stateOfDecimal = 0;
		for (int i = 0; i < sz; i++) {
			if (!Character.isDigit(str.charAt(i)) ) {
				if (str.charAt(i) == '.') {
					stateOfDecimal++;
				} else {
					return false;
				}
			}
		}
		if (stateOfDecimal > 1) {
			return false;
		}
		return true;
	}

	/**
	 * check str is numeric or not with fractional and negative
	 * @param str
	 * @return
	 */
	public static boolean isDecimalOrNegative(String str) {
		if (str == null) {
			return false;
		}
		int sz = str.length();
		if (sz == 0) {
			return false;
		}
		// The '-' is stripped only when a digit follows, so "-.5" is rejected and "-5.2" is
		// checked as "5.2".
		if (sz > 1 && str.charAt(0) == '-' && Character.isDigit(str.charAt(1))) {
			return CommonUtils.isDecimal(str.substring(1));
		} else {
			return CommonUtils.isDecimal(str);
		}
	}

	/**
	 * check phone no str is valid or not
	 * @param str
	 * @return boolean if format ok
	 */
	public static boolean isValidPhoneNo(String str) {
		if (isBlank(str)) {
			return false;
		} else {
			int sz = str.length();
			for (int i = 0; i < sz; i++) {
				// Digits, whitespace, '-' and '+' pass in any order and count. Length is not
				// checked.
				if (!Character.isDigit(str.charAt(i)) && !Character.isSpace(str.charAt(i))
						 && str.charAt(i) != '-' && str.charAt(i) != '+') {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Check str is Float or not
	 * @param str parameter to check float
	 * @return
	 */
	public static boolean isFloat(String str) {
		boolean isOK = true;
		try {
			// parseFloat also accepts "NaN", "Infinity", exponents, a trailing 'f' or 'd', and
			// surrounding whitespace.
			Float.parseFloat(str);
		} catch (NumberFormatException ex) {
			isOK = false;
		}
		return isOK;
	}
	
	/**
	 * Check a List is empty or not
	 * @param data
	 * @return
	 */
	public static boolean isNotEmptyList(List data) {
		return data != null && data.size() > 0;
	}

	/**
	 * Trimming the leading and trailing characters of input string
	 * @param str : Input string
	 * @return null if str is null else trimmed string of input
	 */
	public static String trim(String str) {
		return (str == null ? null : str.trim());
	}
	/**
	 * Convert date or datetime string to date data type
	 * @param date
	 * @param formatStr
	 * @return
	 */
	public static Date convertString2Date(String date,String formatStr){
		if (isBlank(date)) {
			return null;
		}
		// Uses the default locale, so month and day names must match it. A new formatter is made
		// per call because SimpleDateFormat keeps state between calls. parse reads a leading match
		// and ignores trailing text.
		SimpleDateFormat format = new SimpleDateFormat(formatStr);
		Date dResult = null;
		try {
			dResult = format.parse(date);
		} catch (ParseException e) {
			return null;
		}
		return dResult;
	}

	public static Calendar convertString2Calendar(String dateStr, String fmt) {
		Date date = convertString2Date(dateStr, fmt);
		// dateStr must parse with fmt, because setTime is given the parsed Date.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}
	/**
	 * Convert date or datetime string to date data type
	 * @return Date
	 */
	public static Date convertString2Date(String date){
		// DATE_TIME_FORMAT has no year field, so parsed dates fall in 1970.
		return convertString2Date(date, DATE_TIME_FORMAT);
	}

	/**
	 * Convert date or datetime data type to string
	 * @param date
	 * @param formatStr
	 * @return
	 */
	public static String convertDate2String(Date date,String formatStr){
		// Any failure, including a null date or a bad pattern, returns null.
		try{
			SimpleDateFormat format = new SimpleDateFormat(formatStr);
			return format.format(date);
		}catch(Exception ex){	
		}
		return null;
	}
	
	/**
	 * Convert date or datetime long castable to string
	 * @param date
	 * @return
	 */
	public static String convertLong2Date(Long date){
		try{
			// A null Long fails on unboxing and returns null.
			return new SimpleDateFormat(DATE_TIME_FORMAT,Locale.getDefault()).format(new Date(date));
		}catch(Exception ex){	
		}
		return null;
	}
	
	/**
	 * Convert TimePicker data type to string
	 * @param tp
	 * @param formatStr
	 * @return
	 */
	public static String convertTimePicker2String(TimePicker tp,String formatStr){
		try{
			SimpleDateFormat format = new SimpleDateFormat(formatStr);
			Calendar cal = Calendar.getInstance();
			// The date, seconds and milliseconds come from the current time. Only the hour and
			// minute come from the picker.
			cal.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
			cal.set(Calendar.MINUTE, tp.getCurrentMinute());
			return format.format(cal.getTime());
		}catch(Exception ex){	
		}
		return null;
	}
	/**
	 * Convert DatePicker data type to string
	 * @param dp
	 * @param formatStr
	 * @return
	 */
	public static String convertDatePicker2String(DatePicker dp,String formatStr){
		try{
			SimpleDateFormat format = new SimpleDateFormat(formatStr);
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.DATE, dp.getDayOfMonth());
			// DatePicker months are 0-based like Calendar.MONTH, so no shift is needed. The time
			// of day is the current time.
			cal.set(Calendar.MONTH, dp.getMonth());
			cal.set(Calendar.YEAR, dp.getYear());
			return format.format(cal.getTime());
		}catch(Exception ex){	
		}
		return null;
	}
	/**
	 * Convert Date data type to string with default format
	 * @param date
	 * @return
	 */
	public static String convertDate2String(Date date){
		return convertDate2String(date, DATE_TIME_FORMAT);
	}
	/**
	 * Convert BigDecimal to String
	 * @param bigDecimalVal
	 * @return
	 */
	public static String convertBigDecimal2String(BigDecimal bigDecimalVal) {
		if (bigDecimalVal == null) {
			return "";
		}
		// toString may use exponent form: new BigDecimal("1E+3") gives "1E+3".
		return String.valueOf(bigDecimalVal);
	}
	/**
	 * Convert BigDecimal to String with format precision ###.#####
	 * @param bigDecimalVal
	 * @param precision
	 * @return
	 */
	public static String convertBigDecimal2String(BigDecimal bigDecimalVal, int precision) {
		if (bigDecimalVal == null) {
			return "";
		} else {
			// The "#" places drop trailing zeros, and rounding is half-even. With precision 2,
			// 1234.5 becomes "1,234.5" and 1234.567 becomes "1,234.57". Precision 0 or less gives
			// whole numbers.
			StringBuffer format = new StringBuffer("#,###");
			if (precision > 0) {
				format.append(".");
				for (int i = 0; i < precision; i++) {
					format.append("#");
				}
			}
			DecimalFormat decimalFormat = new DecimalFormat(format.toString());
			return decimalFormat.format(bigDecimalVal);
		}
	}
	/**
	 * Convert and add format number (xxx,xxx,xxx.xxxx)
	 * @param result
	 * @return
	 */
	public static String formatDecimal(String result) {
		if (isBlank(result)) {
			return "";
		} else {
			int length = 0;
			int residual = 0;
			int dotIdx = 0;
			if (result.indexOf(".") > -1) {
				dotIdx = result.length() - result.indexOf(".");
			}
			// The extra -1 keeps the minus sign out of the digit count. "-123" gets no comma;
			// without it the result would be "-,123".
			if (result.indexOf("-") > -1) {
				length = (result.length() - dotIdx - 1 - 1) / 3;
			} else {
				// The -1 keeps a comma from going in front of a full group: six digits give
				// (6-1)/3 = 1 comma, "123,456".
				length = (result.length() - dotIdx - 1) / 3;
			}
			residual = dotIdx;
			// Each pass inserts one comma, counting back from the dot or the end. dotIdx is the
			// length of the dot plus the fraction, and i*4 skips the three digits and comma
			// already placed. For "1234567.89", dotIdx is 3 and two commas go in, cut at 4 then at
			// 1, giving "1,234,567.89".
			for (int i = 0; i < length; i++) {
				StringBuffer sbResult = new StringBuffer(result);
				int location = sbResult.length() - i * 4 - 3 - residual;
				result = sbResult.substring(0, location) + "," + sbResult.substring(location, sbResult.length());
			}
			return result;
		}
	}
	/**
	 * Add an item to array of String
	 * @param arrayToBeAdd
	 * @param item
	 * @return
	 */
	public static String[] addItem2Array(String[] arrayToBeAdd, String item) {
		String[] rsAry = null;
		// A null array returns null, not a one-element array.
		if (arrayToBeAdd == null) {
			return rsAry;
		}
		int orginalLength = arrayToBeAdd.length;
		rsAry = new String[orginalLength + 1];
		for (int i = 0; i < orginalLength; i++) {
			rsAry[i] = arrayToBeAdd[i];
		}
		rsAry[orginalLength] = item;
		return rsAry;
	}

	/**
	 * Convert local datetime to UTC datetime
	 * @param date is datetime
	 * @return Calendar datetime is UTC
	 */
	public static Calendar converLocalTimeZone2UTC (Date date) {
		Calendar cal = Calendar.getInstance( TimeZone.getTimeZone("GMT"));
		cal.setTime(date);
		// Shifts the instant itself by the local offset rather than only relabelling the zone.
		cal.add( Calendar.MINUTE, -getMinuteOffsetInLocalTimeZone(date));
		return cal;
	}
	/**
	 * Convert UTC datetime to local datetime
	 * @param date is UTC datetime
	 * @return Calendar datetime is local time zone
	 */
	public static Calendar convertUTC2LocalTimeZone (Date date) {
		Calendar cal = Calendar.getInstance( TimeZone.getTimeZone("GMT"));
		cal.setTime(date);
		cal.add( Calendar.MINUTE, getMinuteOffsetInLocalTimeZone(date));
		return cal;
	}
	/**
	 * calculate the offset between local time zone and UTC at that date
	 * @return minutes is offset, DST included: +05:30 is 330
	 */
	private static int getMinuteOffsetInLocalTimeZone(Date date) {
		TimeZone tz = Calendar.getInstance().getTimeZone();
		return tz.getOffset(date.getTime()) / (1000 * 60);
	}
	/**
	 * Compare date (dd/mm/yyyy) to currently date
	 * @param date is dd/MM/yyyy string or dateFormat
	 * @param dateFormat
	 * @return 1 if after currently date, -1 if before, 0 if equal to currently date
	 */
	public static int compareDateToCurrentDate(String date, String dateFormat){
		// Today is formatted and reparsed with the same pattern. Fields the pattern leaves out,
		// such as the time, are dropped on both sides, so the comparison runs at the pattern's
		// precision.
		Date currently = convertString2Date(convertDate2String(new Date(), dateFormat),dateFormat);
		// date must parse with dateFormat, since the result is dereferenced below.
		Date compare = convertString2Date(date, dateFormat);
		if (compare.after(currently)) {
			return 1;
		}
		if (compare.before(currently)) {
			return -1;
		}
		if (compare.equals(currently)) {
			
		}
		return 0;
	}
	/**
	 * Compare date to date
	 * @param date1
	 * @param date2
	 * @param dateFormat
	 * @return 1 if date1 is after date2, -1 if before, 0 if equal
	 */
	public static int compareDatesString(String date1, String date2, String dateFormat){
		// Both strings must parse with dateFormat, or the comparison below dereferences null.
		Date sDate = convertString2Date(date1, dateFormat);
		Date eDate = convertString2Date(date2, dateFormat);
		if (sDate.after(eDate)) {
			return 1;
		}
		if (sDate.before(eDate)) {
			return -1;
		}
		if (sDate.equals(eDate)) {
			
		}
		return 0;
	}
	/**
	 * Get drawable from url
	 * @param url
	 * @return
	 * @throws IOException
	 */
	public static Drawable drawableFromUrl(String url) throws IOException {
		// This is a blocking network read on the calling thread, and Android rejects network
		// access on the main thread. decodeStream returns null when the data is not an image.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.connect();
			try (InputStream in = connection.getInputStream()) {
				Bitmap bm = BitmapFactory.decodeStream(in);
				return new BitmapDrawable(bm);
			}
		} finally {
			connection.disconnect();
		}
	}
	/**
	 * convert DP to pixels according to density
	 * @param dp
	 * @param context
	 * @return
	 */
	public static float convertDpToPixels(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// 160 dpi is the baseline density. At 480 dpi, 10 dp is 30 px.
		return dp * (metrics.densityDpi / 160f);
	}
	/**
	 * convert pixels to DP according to density
	 * @param px
	 * @param context
	 * @return
	 */
	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// At 480 dpi, 30 px is 10 dp.
		return px / (metrics.densityDpi / 160f);
	}
	public static Calendar getCurrentTimeOfHanoi() {
		return Calendar.getInstance(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
	}
	
	/**
	 * Generate time in recent time Ex: a second ago, a hour ago,...
	 * @param timeFmt
	 * @param format
	 * @return
	 */
	public static String generateRecentTime(String timeFmt, String format){
		Date aDate = convertString2Date(timeFmt, format);
		// The parsed time is treated as UTC and shifted by the local offset before it is bucketed.
		Calendar aDateCal = convertUTC2LocalTimeZone(aDate);
		Calendar yesterdayEOD = Calendar.getInstance();
		yesterdayEOD.set(Calendar.HOUR_OF_DAY, 23);
		yesterdayEOD.set(Calendar.MINUTE, 59);
		yesterdayEOD.set(Calendar.SECOND, 59);
		yesterdayEOD.set(Calendar.MILLISECOND, 999);
		// Each boundary is the last millisecond of a past local day. At Wed 10:00 they fall on
		// Tue, Mon and the previous Thu at 23:59:59.999. A time after Tue counts as today and gets
		// an elapsed count. A time on Mon counts as yesterday, and Fri to Sun show a weekday.
		yesterdayEOD.add(Calendar.DAY_OF_YEAR, -1);
		Calendar twoDayAgoEOD = Calendar.getInstance();
		twoDayAgoEOD.set(Calendar.HOUR_OF_DAY, 23);
		twoDayAgoEOD.set(Calendar.MINUTE, 59);
		twoDayAgoEOD.set(Calendar.SECOND, 59);
		twoDayAgoEOD.set(Calendar.MILLISECOND, 999);
		twoDayAgoEOD.add(Calendar.DAY_OF_YEAR, -2);
		Calendar oneWeekAgoEOD = Calendar.getInstance();
		oneWeekAgoEOD.set(Calendar.HOUR_OF_DAY, 23);
		oneWeekAgoEOD.set(Calendar.MINUTE, 59);
		oneWeekAgoEOD.set(Calendar.SECOND, 59);
		oneWeekAgoEOD.set(Calendar.MILLISECOND, 999);
		oneWeekAgoEOD.add(Calendar.DAY_OF_YEAR, -6);
		Date today = new Date();
		if (aDateCal.after(yesterdayEOD)) {
			long diff = today.getTime() - aDateCal.getTime().getTime();
			// Each unit is truncated, so 119 minutes reads "a hour ago".
			if (diff >= 60 * 60 * 1000) {
				int hourAgo = (int) (diff / (60 * 60 * 1000));
				if (hourAgo == 1) {
					return "a hour ago"; 
				}
				return String.valueOf(hourAgo+" hours ago");
			} else if (diff >= 60 * 1000) {
				int minuteAgo = (int) (diff / (60 * 1000));
				if (minuteAgo == 1) {
					return "a minute ago";
				}
				return String.valueOf(minuteAgo+" minutes ago");
			} else {
				int secondAgo = (int) (diff / (1000));
				if (secondAgo == 1) {
					return "a second ago";
				}
				return String.valueOf(secondAgo+" seconds ago");
			}
		} else if (aDateCal.after(twoDayAgoEOD)) {
			return convertDate2String(aDateCal.getTime(), "HH:mm")+ " yesterday";
		} else if (aDateCal.after(oneWeekAgoEOD)) {
			return convertDate2String(aDateCal.getTime(), "HH:mm EEEEE");
		} else {
			return convertDate2String(aDateCal.getTime(), "HH:mm dd/MM/yy");
		}
	}
	
	/**
	 * Generate time in recent time (a second ago, a hour ago,...) from a datetime in Hanoi time
	 * @param timeFmtUTC
	 * @param format
	 * @return
	 */
	public static String generateRecentTimeHanoi(String timeFmtUTC, String format) {
		Calendar aDateCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		aDateCal.setTime(convertString2Date(timeFmtUTC, format));
		aDateCal.add(Calendar.HOUR, -7); //Hanoi vs UTC
		// The boundaries and "now" are built on the same shifted GMT calendar as aDateCal, so the
		// comparisons and diff share one frame.
		Calendar yesterdayEOD = converLocalTimeZone2UTC(new Date());
		yesterdayEOD.set(Calendar.HOUR_OF_DAY, 23);
		yesterdayEOD.set(Calendar.MINUTE, 59);
		yesterdayEOD.set(Calendar.SECOND, 59);
		yesterdayEOD.set(Calendar.MILLISECOND, 999);
		yesterdayEOD.add(Calendar.DATE, -1);
		Calendar twoDayAgoEOD = converLocalTimeZone2UTC(new Date());
		twoDayAgoEOD.set(Calendar.HOUR_OF_DAY, 23);
		twoDayAgoEOD.set(Calendar.MINUTE, 59);
		twoDayAgoEOD.set(Calendar.SECOND, 59);
		twoDayAgoEOD.set(Calendar.MILLISECOND, 999);
		twoDayAgoEOD.add(Calendar.DATE, -2);
		Calendar oneWeekAgoEOD = converLocalTimeZone2UTC(new Date());
		oneWeekAgoEOD.set(Calendar.HOUR_OF_DAY, 23);
		oneWeekAgoEOD.set(Calendar.MINUTE, 59);
		oneWeekAgoEOD.set(Calendar.SECOND, 59);
		oneWeekAgoEOD.set(Calendar.MILLISECOND, 999);
		oneWeekAgoEOD.add(Calendar.DATE, -6);
		Date today = converLocalTimeZone2UTC(new Date()).getTime();
		if (aDateCal.after(yesterdayEOD)) {
			long diff = today.getTime() - aDateCal.getTime().getTime();
			if (diff >= 60 * 60 * 1000) {
				int hourAgo = (int) (diff / (60 * 60 * 1000));
				if (hourAgo == 1) {
					return "a hour ago";
				}
				return String.valueOf(hourAgo+" hours ago");
			} else if (diff >= 60 * 1000) {
				int minuteAgo = (int) (diff / (60 * 1000));
				if (minuteAgo == 1) {
					return "a minute ago";
				} 
				return String.valueOf(minuteAgo+" minutes ago");
			} else {
				int secondAgo = (int) (diff / (1000));
				if (secondAgo == 1) {
					return "a second ago";
				} 
				return String.valueOf(secondAgo+" seconds ago");
			}
		} else if (aDateCal.after(twoDayAgoEOD)) {
			// The local offset is added back only for display.
			return convertDate2String(convertUTC2LocalTimeZone(aDateCal.getTime()).getTime(), "HH:mm")+ " yesterday";
		} else if (aDateCal.after(oneWeekAgoEOD)) {
			return convertDate2String(convertUTC2LocalTimeZone(aDateCal.getTime()).getTime(), "HH:mm EEEEE");
		} else {
			return convertDate2String(convertUTC2LocalTimeZone(aDateCal.getTime()).getTime(), "HH:mm dd/MM/yy");
		}
	}
	/**
	 * Get Host Name from a url
	 * @param strURL
	 * @return hostname - String
	 */
	public static String getHostFromUrl(String strURL) {
		try {
			// A URL without a host, such as "file:/x", gives "".
			URL url = new URL(strURL);
			return url.getHost();
		} catch (MalformedURLException e) {
			return "";
		}
	}
	/**
	 * Convert camel case string to words
	 * @param camelCaseStr
	 * @return
	 */
	public static String convertCamelCaseToWords(String camelCaseStr) {
		if (isBlank(camelCaseStr)) {
			return "";
		}
		// A run of capitals stays together: "myURLParser" becomes "my URLParser", and "fooBar"
		// becomes "foo Bar".
		String regex = "([a-z])([A-Z]+)";
		String replacement = "$1 $2";
		return camelCaseStr.replaceAll(regex, replacement).trim();
	}
	/**
	 * Make a badge string value if bage number greater than the digits describe
	 * @param numberAsInput is number input
	 * @param howManyDigits is how many digits the method be considered
	 * @return 99+
	 */
	public static String makeBadgeNumber(int numberAsInput, int howManyDigits){
		// For (150, 2), checkPoint is 100 and the result is "99+", while 99 stays "99".
		int checkPoint = (int) Math.pow(10, howManyDigits);
		if (numberAsInput >= checkPoint) {
			return String.valueOf(checkPoint-1)+"+";
		}
		return String.valueOf(numberAsInput);
	}
	/**
	 * Remove duplicate item in a list (a list had been a sorted)
	 * @param listData
	 */
	public static void removeDuplicates(List<String> listData) {
		int size = listData != null ? listData.size() : 0;
		// Only neighbours are compared, so every duplicate goes only when the list is already
		// sorted. After a removal, i steps back and size shrinks, so the new neighbour is checked
		// and the index stays in range.
		for (int i = 0; i < size; i++) {
			if (i+1 < size) {
				// TextUtils.equals treats two nulls as equal.
				if (TextUtils.equals(listData.get(i), listData.get(i+1))) {
					listData.remove(i);
					i--;
					size--;
				}
			}
		}
		if (listData != null) {
			Collections.sort(listData);
		}
	}
	/**
	 * Get a List of String which has removed the duplicate item 
	 * @param listData
	 * @return a sorted List
	 */
	public static List<String> getRemovedDuplicates(List<String> listData) {
		List<String> newData = new ArrayList<String>();
		int size = listData != null ? listData.size() : 0;
		for (int i = 0; i < size; i++) {
			// Items are trimmed before the check, so " a" and "a" merge. Each element must be
			// non-null. contains scans linearly, so this is quadratic in list size.
			if (!newData.contains(listData.get(i).trim())) {
				newData.add(listData.get(i).trim());
			}
		}
		Collections.sort(newData);
		return newData;
	}
	/**
	 * Generate a random unique ID
	 * @return ID
	 */
	public static String generateUniqueID() {
		return UUID.randomUUID().toString();
	}
	/**
	 * Get a file name from url
	 * @param url
	 * @return substring of url from last "/" to end length
	 */
	public static String getFileNameURL(String url) {
		if (isBlank(url)) {
			return "";
		}
		// With no '/' the whole string comes back. A trailing '/' gives "", and any query string
		// is kept.
		return url.substring(url.lastIndexOf('/') + 1, url.length());
	}
	/**
	 * Format:Thursday, 15/05/2014
	 */
	public static final String DATE_ENTER_FORMAT = "EEEE, dd/MM/yyyy";

	/**
	 * Format:15/05/2014
	 */
	public static final String DATE_ENTER_FORMAT_VN = "dd/MM/yyyy";

	/**
	 * Format: 14-Jun, 18:17
	 */
	public static final String DATE_TIME_FORMAT = "dd-MMM, HH:mm";

	/**
	 * Format: 06:17 PM
	 */
	public static final String TIME_FORMAT_SCHE = "hh:mm a";

	/**
	 * Format: 31/07/2014
	 */
	public static final String DATE_FORMAT = "dd/MM/yyyy";

	/**
	 * Format: 20140522
	 */
	public static final String DATE_FORMAT_BIZ = "yyyyMMdd";

	public static final String DATE_PICKER_FORMAT = "dd/MM/yyyy";

	// Full name of the day of week
	public static final String DAY_FULL_FORMAT = "EEEE";

	/* format time picker */
	public static final String TIME_PICKER_FORMAT = "HH:mm:ss";

}
