package com.galvonex.ui.view.cn.qqtheme.framework.lunarcalendar;

import java.util.GregorianCalendar;

/**
 * A Gregorian date together with its date in the Chinese lunar calendar (from the platform's ICU
 * Chinese calendar). Lunar years are counted like Gregorian ones: the lunar year that starts in
 * Gregorian year Y is Y.
 */
public class ChineseCalendar extends GregorianCalendar {
    /** ICU counts Chinese years from 2637 BCE: extended year 4627 is the year that starts in 1990. */
    private static final int EXTENDED_YEAR_OFFSET = 2637;
    private static final String[] MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DIGITS = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    /** month is 0-based, as in Calendar. */
    public ChineseCalendar(int year, int month, int day) {
        super(year, month, day);
    }

    /**
     * A lunar date: month is 1-based and negative for a leap month (-4 is the leap fourth month).
     */
    public ChineseCalendar(boolean isLunar, int lunarYear, int lunarMonth, int lunarDay) {
        super();
        android.icu.util.ChineseCalendar chinese = lunar(lunarYear, lunarMonth, lunarDay);
        clear();
        setTimeInMillis(chinese.getTimeInMillis());
    }

    static android.icu.util.ChineseCalendar lunar(int lunarYear, int lunarMonth, int lunarDay) {
        android.icu.util.ChineseCalendar chinese = new android.icu.util.ChineseCalendar();
        chinese.clear();
        chinese.set(android.icu.util.ChineseCalendar.EXTENDED_YEAR, lunarYear + EXTENDED_YEAR_OFFSET);
        chinese.set(android.icu.util.ChineseCalendar.MONTH, Math.abs(lunarMonth) - 1);
        chinese.set(android.icu.util.ChineseCalendar.IS_LEAP_MONTH, lunarMonth < 0 ? 1 : 0);
        chinese.set(android.icu.util.ChineseCalendar.DAY_OF_MONTH, lunarDay);
        return chinese;
    }

    private android.icu.util.ChineseCalendar toChinese() {
        android.icu.util.ChineseCalendar chinese = new android.icu.util.ChineseCalendar();
        chinese.setTimeInMillis(getTimeInMillis());
        return chinese;
    }

    public int getLunarYear() {
        return toChinese().get(android.icu.util.ChineseCalendar.EXTENDED_YEAR) - EXTENDED_YEAR_OFFSET;
    }

    /** 1-based; negative for a leap month. */
    public int getLunarMonth() {
        android.icu.util.ChineseCalendar chinese = toChinese();
        int month = chinese.get(android.icu.util.ChineseCalendar.MONTH) + 1;
        return chinese.get(android.icu.util.ChineseCalendar.IS_LEAP_MONTH) == 1 ? -month : month;
    }

    public int getLunarDay() {
        return toChinese().get(android.icu.util.ChineseCalendar.DAY_OF_MONTH);
    }

    /** e.g. "1990年正月十五", "2020年闰四月初一". */
    public String getLunarDetailString() {
        return getLunarYear() + "年" + getMonthName(getLunarMonth()) + getDayName(getLunarDay());
    }

    /** 1-based month, negative for a leap month: -4 gives "闰四月". */
    public static String getMonthName(int month) {
        return (month < 0 ? "闰" : "") + MONTH_NAMES[Math.abs(month) - 1] + "月";
    }

    /** 1 gives "初一", 20 "二十", 21 "廿一", 30 "三十". */
    public static String getDayName(int day) {
        if (day <= 10) {
            return "初" + (day == 10 ? "十" : DIGITS[day]);
        }
        if (day < 20) {
            return "十" + DIGITS[day % 10];
        }
        if (day == 20 || day == 30) {
            return DIGITS[day / 10] + "十";
        }
        return "廿" + DIGITS[day % 10];
    }
}
