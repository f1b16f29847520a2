package com.net.two.nine.three.tel.telink.utils;

import android.content.Context;

import com.net.two.nine.three.tel.telink.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * 시간 처리용 클래스
 */
public class TimeManager {

	/**
	 * 현재 날짜 시간 값을 String 값으로 반환
	 * 
	 * @return String 날짜시간
	 */
	public static final String getCurrentDateTime() {

		Date today = new Date();

		// The locale is built from these strings as they stand. The pattern is numeric only and
		// prints in the default time zone.
		Locale currentLocale = new Locale("KOREAN", "KOREA");
		String pattern = "yyyy-MM-dd HH:mm:ss";

		SimpleDateFormat formatter = new SimpleDateFormat(pattern, currentLocale);

		return formatter.format(today);
	}

	/**
	 * String값을 LONG값으로 변환.
	 * 
	 * @param time String 날짜형식의 String값
	 * @param format 포맷. yyyy-MM-dd HH:mm:ss 형식으로 하면됨.
	 * @return long 유닉스시간 값 or 0 (실패)
	 */
	public static final long timeStringToLong(String time, String format) {

		long msgTime = 0;

		try {
			// Uses the default locale and time zone. Any parse failure, or a null time, returns 0.
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			msgTime = sdf.parse(time).getTime();
		}
		catch (Exception e) {
			msgTime = 0;
		}

		return msgTime;
	}

	/**
	 * 리스트에서 사용될 출력 시간용. 스트링으로 변경
	 * 
	 * @param context Context
	 * @param time long 유닉스 시간
	 * @param format String 지정 포맷 yyyy-MM-dd HH:mm:ss
	 * @return String 날짜 시간 or 빈문자열(실패시)
	 */
	public static final String timeLongToString(Context context, long time, String format) {

		String msgDate = "";

		// A zero or negative time gives an empty string instead of a 1970 date.
		if (time <= 0) {
			return msgDate;
		}

		try {
			// The language comes from the "COMMON" preferences key "LANGUAGE". The default
			// "LT0001" maps to "ko".
			String strSelectedLanguage = context.getSharedPreferences("COMMON", Context.MODE_PRIVATE).getString("LANGUAGE", "LT0001");
			String strLoc = setLocaleString(strSelectedLanguage);

			Locale loc = new Locale(strLoc);
			SimpleDateFormat sdf = new SimpleDateFormat(format, loc);
			msgDate = sdf.format(new Date(time));
		}
		catch (Exception e) {
			msgDate = "";
		}

		return msgDate;
	}

	/**
	 * 채팅창 말풍선 시간을 처리하기 위한 방법
	 * 
	 * @param time 밀리세컨드
	 * @return "HH:MM형식" 리턴
	 */
	public final static String longToChatViewString(long time) {

		Date date = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(date);
	}

	/**
	 * 채팅 추출용 시간을 보내주기 위한 로직
	 * 
	 * @param time 밀리세컨드
	 * @return yyyy-MM-dd HH:mm 출력
	 */
	public final static String longToChatExportString(long time) {

		Date date = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.format(date);
	}

	/**
	 * 지정 포맷으로 시간을 출력
	 * 
	 * @param time 밀리세컨드
	 * @param format 포맷
	 * @return 형식에 맞츠어서 출력
	 */
	public final static String getCurrentTimeFromFormat(long time, String format) {

		Date date = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat(format);

		return sdf.format(date);
	}

	/**
	 * 연도를 리턴하기 위한 로직
	 * 
	 * @param time 밀리세컨드
	 * @return yyyy 출력
	 */
	public final static String getCurrentYear(long time) {

		Date date = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		return sdf.format(date);
	}

	/**
	 * nano tick를 이용해서 날자형식 출력
	 * 
	 * @param context Context
	 * @param nanoTime long
	 * @param format String 지정 포맷 yyyy-MM-dd HH:mm:ss
	 * @return String 날짜 시간 or 빈문자열(실패시)
	 */
	public final static String nanoTimeLongToString(Context context, long nanoTime, String format) {

		// Nanoseconds are cut down to whole milliseconds, so 1,500,000 ns gives 1 ms. Anything
		// under 1,000,000 ns becomes 0 and gives an empty string.
		long msTime = TimeUnit.MILLISECONDS.convert(nanoTime, TimeUnit.NANOSECONDS);
		String msgDate = "";

		if (msTime <= 0) {
			return msgDate;
		}

		try {

			String strSelectedLanguage = context.getSharedPreferences("COMMON", Context.MODE_PRIVATE).getString("LANGUAGE", "LT0001");
			String strLoc = setLocaleString(strSelectedLanguage);
			Locale loc = new Locale(strLoc);
			SimpleDateFormat sdf = new SimpleDateFormat(format, loc);

			msgDate = sdf.format(new Date(msTime));
		}
		catch (Exception e) {
			msgDate = "";
		}

		return msgDate;
	}

	/**
	 * 채팅창 말풍선 시간을 처리하기 위한 방법
	 * 
	 * @param ntime 나노세컨드
	 * @param strLanguage 언어 코드
	 * @return "HH:MM 표시형식" 리턴
	 */
	public final static String nanoToChatViewString(long ntime, String strLanguage) {

		Locale loc = new Locale(strLanguage);
		long time = TimeUnit.MILLISECONDS.convert(ntime, TimeUnit.NANOSECONDS);
		Date date = new Date(time);

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", loc);
		return sdf.format(date);
	}

	/**
	 * 채팅 추출용 시간을 보내주기 위한 로직
	 * 
	 * @param ntime 나노세컨드
	 * @return yyyy-MM-dd HH:mm
	 */
	public final static String nanoToChatExportString(long ntime) {

		long time = TimeUnit.MILLISECONDS.convert(ntime, TimeUnit.NANOSECONDS);
		Date date = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.format(date);
	}

	/**
	 * 스트링값의 ntick을 yyyy-mm-dd 형식으로 리턴.
	 * 
	 * @param time nano tick 형식의 값
	 * @return yyyy-MM-dd HH:mm or 변환 실패시 입력값
	 */
	public final static String nanoToChatExportString(String time) {

		long ntime = 0L;

		try {
			// Input that does not parse is returned unchanged, so the caller always gets something
			// to show.
			ntime = Long.parseLong(time);
		}
		catch (Exception e) {
			return time;
		}

		ntime = TimeUnit.MILLISECONDS.convert(ntime, TimeUnit.NANOSECONDS);
		Date date = new Date(ntime);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		time = sdf.format(date);

		return time;
	}

	/**
	 * 게시물 시간정보를 처리하기 위한 로직
	 * 
	 * @param context Context
	 * @param gnTime 초 단위의 gmt 현재 시간
	 * @param anTime 게시물의 발생시간 nano type
	 * @return 출력용 시간
	 */
	public final static String caculatePageTime(Context context, String gnTime, String anTime) {

		String result = "";
		long gmtnTime = 0L;
		long reqnTime = 0L;

		try {
			gmtnTime = Long.parseLong(gnTime);
			reqnTime = Long.parseLong(anTime);
		}
		catch (Exception e) {
			return nanoToChatExportString(anTime);
		}

		// gnTime is in seconds and anTime in nanoseconds. Both are brought to milliseconds before
		// they are compared.
		gmtnTime = TimeUnit.MILLISECONDS.convert(gmtnTime, TimeUnit.SECONDS);
		reqnTime = TimeUnit.MILLISECONDS.convert(reqnTime, TimeUnit.NANOSECONDS);

		Date gdate = new Date(gmtnTime);
		Date rdate = new Date(reqnTime);

		// Only the day of the month is compared, in the default time zone. The same day number in
		// another month also counts as the same day.
		SimpleDateFormat sdf = new SimpleDateFormat("dd");
		String day1 = sdf.format(gdate);
		String day2 = sdf.format(rdate);

		if (day1.equals(day2)) {
			// Worked examples: 150 s gives "2" minutes, and 7200 s gives 2 hours. Under 60 s reads
			// as now, 60..3600 s as minutes (3600 s shows 60), and 3601..86400 s as hours. A
			// negative gap, a post in the future, also reads as now.
			int second = (int) ((gdate.getTime() - rdate.getTime()) / 1000);

			if (second < 60) {
				result = context.getString(R.string.noti_now);
			}
			else if (second >= 60 && second <= 3600) {
				int min = second / 60;
				result = String.format(context.getString(R.string.noti_minutes_ago), min);
			}
			else if (second > 3600 && second <= 86400) {
				int hour = second / 3600;
				result = String.format(context.getString(R.string.noti_hours_ago), hour);
			}
			else {
				result = nanoToChatExportString(anTime);
			}

		}
		else {
			// 하루가 넘어버렸을 경우 시간을 출력한다.
			result = nanoToChatExportString(anTime);
		}

		return result;
	}

	/**
	 * UNIX TIMESTAMP를 NANO TIme으로 변경
	 * 
	 * @param time 유닉스타임@0.001초
	 * @return 나노타임 or 0 (실패)
	 */
	public final static long milliTimeToNanoTime(long time) {

		String milliTime = "";
		String nanoTime = "";
		long makeNano = 0L;

		try {
			milliTime = new StringBuilder(String.valueOf(time)).toString();
			// Appending six zeros is the same as multiplying by 1,000,000, so 1500 gives
			// 1500000000. A value too large for long fails to parse and returns 0.
			nanoTime = milliTime + "000000";
			makeNano = Long.parseLong(nanoTime);
		}
		catch (Exception e) {

		}
		return makeNano;
	}

	/**
	 * 국가 명에 따른 날짜정보를 리턴한다.
	 * 
	 * @param Zone 표준시TimeZone
	 * @return 연-월-일 형식의 데이타
	 */
	public static final String getNationDate(String Zone) {

		TimeZone tz = TimeZone.getTimeZone(Zone);
		Calendar cal = new GregorianCalendar(tz);

		String date = "";

		date = cal.get(Calendar.YEAR) + "-";

		// MONTH is zero-based, so 1 is added. A single digit is zero-padded, as in 2024-03-07.
		if ((cal.get(Calendar.MONTH) + 1) < 10) {
			date = date + "0";
		}

		date = date + (cal.get(Calendar.MONTH) + 1) + "-";

		if (cal.get(Calendar.DATE) < 10) {
			date = date + "0";
		}

		date = date + cal.get(Calendar.DATE);

		return date;
	}

	/**
	 * 특정 지역의 현재시간
	 * 
	 * @param Zone 표준시
	 * @return "HH:MM" 형식
	 */
	public static final String getNationTime(String Zone) {

		TimeZone tz = TimeZone.getTimeZone(Zone);
		Calendar cal = new GregorianCalendar(tz);

		String time = "";

		// Prints 24-hour time with both fields zero-padded, for example 09:05.
		if (cal.get(Calendar.HOUR_OF_DAY) < 10) {
			time = "0";
		}

		time = time + cal.get(Calendar.HOUR_OF_DAY) + ":";

		if (cal.get(Calendar.MINUTE) < 10) {
			time = time + "0";
		}

		time = time + cal.get(Calendar.MINUTE);
		return time;
	}

	/**
	 * SETTING LANGUAGE
	 * 
	 * @param language 언어 코드
	 * @return 로케일 언어 코드
	 */
	public static final String setLocaleString(String language) {

		// An unknown code falls back to "en". A null language throws NullPointerException.
		if (language.equals("LT0001")) {
			return "ko";
		}
		else if (language.equals("LT0002")) {
			return "en";
		}
		else if (language.equals("LT0003")) {
			return "ja";
		}
		else if (language.equals("LT0004")) {
			return "zh";
		}
		else {
			return "en";
		}
	}

}
