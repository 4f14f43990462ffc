/*
 * Date helpers built on SimpleDateFormat. convertDateFormat, formatRelativeDate and
 * formatDateWithYear parse strings in DATE_FORMAT, yyyy-MM-dd HH:mm, while prettyFormatTime needs
 * seconds as well. Weekday names and words such as today or yesterday come from string resources.
 * Each method builds its own formatter, so no formatter is shared between calls.
 */
package com.melvenix.android.util;

import com.dornemex.eas.eclite.ui.utils.PrettyDateFormat;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.common.util.ResourceIds;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/** The date in the given SimpleDateFormat pattern (device locale); a null date gives "". */
	public static String formatDateWith(java.util.Date date, String pattern) {
		if (date == null || pattern == null) {
			return "";
		}
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}


	public static String DATE_FORMAT = "yyyy-MM-dd HH:mm";
	
	public static String DATE_FORMAT_FULL = "EEE MMM dd HH:mm:ss.SSS z yyyy";

	public static String MINUTE_SECOND_FORMAT = "mm:ss";

	public static String DATE_ONLY_FORMAT = "yyyy-MM-dd";
	
	public static String SHORT_DATE_TIME_FORMAT = "MM-dd HH:mm";
	  
	public static String TIME_ONLY_FORMAT = "HH:mm";
	
	public static String ISO_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss Z";
	
	public static String DATE_TIME_SECONDS_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
	 * 转换日期格式
	 * 
	 * @param dateTime
	 *            DATE_FORMAT格式的日期字符串
	 * @param format
	 *            java 日期格式
	 */
	public static String convertDateFormat(String dateTime, String format) {
		if (dateTime == null) {
			return null;
		}
		if (format == null) {
			return dateTime;
		}
		// Parsing uses Locale.US and output the default locale. A string that fails to parse is
		// returned unchanged. An input whose time part is 09:05, with format HH:mm, gives 09:05.
		SimpleDateFormat fmt = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		try {
			Date date = fmt.parse(dateTime);
			fmt = new SimpleDateFormat(format);
			dateTime = fmt.format(date);
		} catch (ParseException e) {}
		return dateTime;
	}

	/**
	 * 获取用于展示的时间
	 */
	public static String formatTimestamp(long time) {
        // time is milliseconds since the epoch, shown in the default time zone.
        Date createDate = new Date(time);
		SimpleDateFormat fmt = new SimpleDateFormat(DATE_TIME_SECONDS_FORMAT, Locale.ENGLISH);
		return fmt.format(createDate);
	}
	
	public static String formatDateTime(Date time) {
		SimpleDateFormat fmt = new SimpleDateFormat(DATE_TIME_SECONDS_FORMAT, Locale.ENGLISH);
		return fmt.format(time);
	}

	/**
	 * 获取日期是星期几
	 */
	public static String getWeekdayName(Date date) {

		Calendar cd = Calendar.getInstance();
		cd.setTime(date);

		String weekday = "unKnow";
		// DAY_OF_WEEK runs from Calendar.SUNDAY (1) to SATURDAY (7); unKnow stays only if no case
		// sets resId.
		int n = cd.get(Calendar.DAY_OF_WEEK);
		int resId = 0;
		switch (n) {
		case Calendar.SUNDAY:
			resId = ResourceIds.string.common_util_sunday;
			break;
		case Calendar.MONDAY:
			resId = ResourceIds.string.common_util_monday;
			break;
		case Calendar.TUESDAY:
			resId = ResourceIds.string.common_util_tuesday;
			break;
		case Calendar.WEDNESDAY:
			resId = ResourceIds.string.common_util_wednesday;
			break;
		case Calendar.THURSDAY:
			resId = ResourceIds.string.common_util_thursday;
			break;
		case Calendar.FRIDAY:
			resId = ResourceIds.string.common_util_friday;
			break;
		case Calendar.SATURDAY:
			resId = ResourceIds.string.common_util_saturday;
		break;
		}
		if(resId != 0){
			weekday = StringResolver.getString(resId);
		}
		return weekday;

	}

	public static String prettyFormatTime(String time){
		// Seconds are required in the input; an empty or unparsable time gives an empty string.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.US);

		String strTime = "";
		PrettyDateFormat sf = new PrettyDateFormat("# HH:mm",
				StringResolver.getString(ResourceIds.string.common_util_m_month_d_day));
		try {
			if (!StringUtils2.isEmpty(time)) {
				strTime = sf.format(format.parse(time));
			}
		} catch (Exception e) {

		}
		return strTime;
	}

	public static String formatTime(String dateTime) {
		return convertDateFormat(dateTime, TIME_ONLY_FORMAT);
	}

	/**
	 * 获取相对当前时间的日期格式
	 */
	public static String formatRelativeDate(String dateStr) {
		final SimpleDateFormat fmt = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		String strDate = null;
		try {
			Date date = fmt.parse(dateStr);
			final Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			final Calendar curCalendar = Calendar.getInstance();
			final SimpleDateFormat dateFmt = new SimpleDateFormat(DATE_ONLY_FORMAT, Locale.US);
			String curDateStr = dateFmt.format(curCalendar.getTime());

			String availDateStr = dateFmt.format(calendar.getTime());
			// Days are compared as yyyy-MM-dd strings, so the time of day does not matter.
			if (curDateStr.equals(availDateStr)) {
				int resId=ResourceIds.string.common_util_today_text;
				return AppContextHolder.getAppContext().getString(resId);
			}
			// 再判断日期是不是昨天
			long currentTime = curCalendar.getTimeInMillis();
			// Yesterday and the day before are found by stepping back 24 hours from now and
			// formatting that instant as a day string.
			long time2minusOneDay = currentTime - 24 * 60 * 60 * 1000;
			curCalendar.setTimeInMillis(time2minusOneDay);
			curDateStr = dateFmt.format(curCalendar.getTime());
			if (curDateStr.equals(availDateStr)) {
				return StringResolver.getString(ResourceIds.string.common_util_yesterday_text);
			}

			// 最后判断日期是不是前天
			time2minusOneDay = time2minusOneDay - 24 * 60 * 60 * 1000;
			curCalendar.setTimeInMillis(time2minusOneDay);
			curDateStr = dateFmt.format(curCalendar.getTime());
			if (curDateStr.equals(availDateStr)) {
				return StringResolver.getString(ResourceIds.string.common_util_the_day_before);
			}
		} catch (ParseException e) {
		}

		// Reached for other dates and on parse failure; formatDateWithYear then returns the input
		// unchanged if it cannot parse it either.
		strDate = formatDateWithYear(dateStr);

		return strDate;
	}


	/**
	 * 按是否当年格式化日期
	 */
	public static String formatDateWithYear(String dateStr) {
		if (dateStr == null) {
			return null;
		}
		String strDate = dateStr;
		SimpleDateFormat fmt = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		try {
			Date date = fmt.parse(strDate);
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			int year = c.get(Calendar.YEAR);
			// Calendar months are 0-based, so March arrives as 2 and is shown as 3.
			int month = c.get(Calendar.MONTH) + 1;
			int day = c.get(Calendar.DAY_OF_MONTH);
			int currYear = Calendar.getInstance().get(Calendar.YEAR);
			// A date in the current year shows month and day only; any other year adds the year.
			if (currYear == year) {
				strDate = StringResolver.formatString(ResourceIds.string.common_util_new_date1, new Object[]{month, day});
			
			} else {
				strDate = StringResolver.formatString(ResourceIds.string.common_util_new_date2, new Object[]{year, month, day});
			}
		} catch (ParseException e) {}
		return strDate;
	}

}
