/*
 * Static helpers that convert between date strings, Date, Calendar and Timestamp values and format
 * them, using SimpleDateFormat in the device's default time zone and locale. Most string inputs
 * are expected as "yyyy-MM-dd HH:mm:ss" and go through parseToMillis, which returns 0 for empty or
 * unparseable text. formatToMinute, formatToDate and formatDateWithPattern build on that 0 as
 * their "no date" signal. Each call makes a fresh SimpleDateFormat, so no formatter is shared
 * between threads. Other helpers compare dates with today, give Chinese weekday names, shift by
 * days or months, and convert day counts to milliseconds.
 */
package com.drarinor.applib.utils;

import android.text.TextUtils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 日期工具类
 */
public class DateUtils {

    /**
     * These pattern fields are public and not final, so reassigning one changes every method that
     * reads it, such as getDayOfMonthText and getToday.
     */
    public static String DATE_FORMAT = "yyyy-MM-dd";
    public static String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static String SLASH_DATE_FORMAT = "yyyy/MM/dd";
    public static String CHINESE_DATE_TIME_FORMAT = "MM月dd日  HH:mm";
    /**
     * 中国式的日期格式
     */
    public static String CHINESE_DATE_FORMAT = "MM月dd日";
    public static String SLASH_DATE_MINUTE_FORMAT = "yyyy/MM/dd HH:mm";

    /**
     * 格式化Calendar
     *
     * @param calendar
     * @param pattern
     * @return
     */
    public static String formatCalendar(Calendar calendar, String pattern) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }

        if (pattern == null || pattern.equals("")) {
            // An empty pattern falls back to year, month and day with Chinese unit characters plus
            // the time; a null calendar formats the current moment.
            pattern = "yyyy年MM月dd日 HH:mm:ss";
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.format(calendar.getTime());
    }

    /**
     * 转换为Calendar
     *
     * @param timestamp
     * @return
     */
    public static Calendar toCalendar(Timestamp timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(timestamp);
        return calendar;
    }

    /**
     * 解析成毫秒值
     *
     * @param pattern
     * @param date
     * @return
     */
    public static long parseToMillis(String pattern, String date) {
        if (TextUtils.isEmpty(pattern) || TextUtils.isEmpty(date)) {
            return 0;
        }
        // SimpleDateFormat is lenient by default, and parse(String) may stop before the end of the
        // text. So "2010-02-30 10:00:00" rolls over to 2 March, and trailing characters are
        // ignored. A failure is logged and yields 0, the same value as the epoch itself.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern.trim());
        long millis = 0;
        try {
            Date d = dateFormat.parse(date.trim());
            Timestamp timestamp = toTimestamp(d);
            millis = timestamp.getTime();
        } catch (ParseException e) {
            LogUtils.logError("", e);
        }
        return millis;
    }

    /**
     * 判断一个日期时间是否符合规定的格式
     *
     * @param pattern
     * @param date
     * @return
     */
    public static boolean isValidDateTime(String pattern, String date) {
        if (!TextUtils.isEmpty(pattern) && !TextUtils.isEmpty(date)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(pattern.trim());
            long millis = 0;
            try {
                Date d = dateFormat.parse(date.trim());
                Timestamp timestamp = toTimestamp(d);
                millis = timestamp.getTime();
            } catch (ParseException e) {
                LogUtils.logError("", e);
            }
            // Only results after the epoch count as valid, so a well-formed string at or before
            // 1970-01-01 00:00 UTC gives false, as does any parse failure.
            return millis > 0l;
        } else {
            return false;
        }
    }

    /**
     * 转成换Timestamp
     *
     * @param date
     * @return
     */
    public static Timestamp toTimestamp(Date date) {
        // A null date throws NullPointerException; toTimestamp(String, String) returns null
        // instead whenever parseDate fails.
        return new Timestamp(date.getTime());
    }

    /**
     * 转成换Date
     *
     * @param date
     * @param pattern
     * @return
     */
    public static Date parseDate(String date, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        try {
            return dateFormat.parse(date);
        } catch (ParseException e) {
            LogUtils.logError("", e);
            return null;
        }
    }

    /**
     * 转成换Timestamp
     *
     * @param date
     * @param pattern
     * @return
     */
    public static Timestamp toTimestamp(String date, String pattern) {
        Date d = parseDate(date, pattern);
        // Returns null when parseDate could not parse the text, rather than throwing.
        return d == null ? null : toTimestamp(d);
    }

    /**
     * 格式化日期
     *
     * @param date
     * @param pattern
     * @return
     */
    public static String formatDate(Date date, String pattern) {
        if (null != date) {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            return sdf.format(date);
        }
        return "";
    }

    /**
     * 格式化到分钟
     *
     * @param dateValue
     * @return
     */
    public static String formatToMinute(String dateValue) {
        // 获取格式化对象
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateString = "";
        try {
            long millis = parseToMillis("yyyy-MM-dd HH:mm:ss", dateValue);
            if (millis == 0) {
                return "";
            }
            // For example, "2010-01-12 10:10:11" becomes "2010-01-12 10:10". The catch only sees
            // exceptions other than ParseException, which parseToMillis handles itself, and then
            // formats the current time.
            dateString = f.format(new Date(millis));
        } catch (Exception e) {
            LogUtils.logError("", e);
            dateString = f.format(new Date());
        }

        return dateString;
    }

    /**
     * 格式化日期的格式
     *
     * @param dateValue 2010-01-12 10:10:11
     * @return
     */
    public static String formatDateWithPattern(String dateValue, String pattern) {
        // 获取格式化对象
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        String dateString = "";

        try {
            // There is no 0 check here, so unparseable input becomes new Date(0), formatted in the
            // local zone. Only the exact text "1970-01-01" is blanked below, so pattern "HH:mm" in
            // UTC+8 gives "08:00", and in zones west of UTC the date pattern gives "1969-12-31".
            long millis = parseToMillis("yyyy-MM-dd HH:mm:ss", dateValue);
            Date d = new Date(millis);
            dateString = f.format(d);
        } catch (Exception e) {
            LogUtils.logError("", e);
            dateString = f.format(new Date());
        }
        if (dateString.equals("1970-01-01")) {//处理日期不存在
            dateString = "";
        }
        return dateString;
    }

    /**
     * 格式化到日的格式
     *
     * @param dateValue
     * @return
     */
    public static String formatToDate(String dateValue) {
        // 获取格式化对象
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = "";

        try {
            // Unparseable input gives millis 0, which is returned as "".
            long millis = parseToMillis("yyyy-MM-dd HH:mm:ss", dateValue);
            if (millis == 0) {
                return "";
            }
            Date d = new Date(millis);
            dateString = f.format(d);
        } catch (Exception e) {
            LogUtils.logError("", e);
            dateString = f.format(new Date());
        }

        return dateString;
    }

    /**
     * 将yyyy-MM-dd HH:mm:ss格式的时间解析成毫秒值，失败时返回0
     *
     * @param string
     * @return
     */
    public static long parseToMillisOrZero(String string) {
        long time = 0;
        try {
            // parseToMillis already returns 0 on empty or unparseable text; this catch covers
            // other runtime exceptions.
            time = parseToMillis("yyyy-MM-dd HH:mm:ss", string);
        } catch (Exception e) {
            LogUtils.logError("", e);
        }
        return time;
    }

    /**
     * 获取两个日期相差的天数
     *
     * @param smdate
     * @param bdate
     * @return
     */
    public static int daysBetween(Date smdate, Date bdate) {
        if (smdate == null || bdate == null) {
            return -1;
        }
        long time1 = smdate.getTime();
        long time2 = bdate.getTime();
        // The result is bdate minus smdate, positive when the later date comes second, and the
        // division truncates toward zero: +36 h gives 1 and -36 h gives -1. The null result -1 is
        // the same value as one day the other way.
        long between_days = (time2 - time1) / (1000 * 3600 * 24);
        return (int) between_days;
    }

    /**
     * 获取当前日期时间
     *
     * @return
     */
    public static String getCurrentDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }

    /**
     * 获取n天后的日期
     *
     * @param days
     * @return
     */
    public static Date getDateAfterDays(int days) {
        Calendar ca = Calendar.getInstance();
        // Keeps the current time of day; a negative count moves backwards, and Calendar carries
        // over month and year ends.
        ca.add(Calendar.DAY_OF_YEAR, days);
        return ca.getTime();
    }

    /**
     * 获取简写的中文星期
     *
     * @param time
     * @return
     */
    public static String getChineseWeekdayShort(Date time) {
        String[] weekdays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar c = Calendar.getInstance();
        c.setTime(time);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so x is 0 to 6 and indexes the
        // array starting from Sunday.
        int x = c.get(Calendar.DAY_OF_WEEK) - 1;
        if (x < 0) {
            x = 0;
        }
        return weekdays[x];
    }

    /**
     * 获取中文星期
     *
     * @param time
     * @return
     */
    public static String getChineseWeekday(Date time) {
        String[] weekdays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar c = Calendar.getInstance();
        c.setTime(time);
        int x = c.get(Calendar.DAY_OF_WEEK) - 1;
        if (x < 0) {
            x = 0;
        }
        return weekdays[x];
    }

    /**
     * 获取几号
     *
     * @return
     */
    public static String getDayOfMonthText(Date time) {
        // formatDate gives "yyyy-MM-dd", and characters 8 to 10 are the day, which castInt turns
        // into an int before it becomes text again. A null date gives "", and substring then
        // throws StringIndexOutOfBoundsException.
        return CastUtils.castInt(DateUtils.formatDate(time, DATE_FORMAT).substring(8, 10), 0) + "";
    }

    /**
     * 获取当前小时
     *
     * @return
     */
    public static int getCurrentHour() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        String hourStr = sdf.format(new Date());
        // The HH pattern yields 00 to 23, so the result is 0 to 23 in the default time zone.
        return Integer.parseInt(hourStr);
    }

    public static long getCurrentMillis() {
        Calendar calendar = Calendar.getInstance();
        long millis = calendar.getTimeInMillis();// 从格林尼治时间(1970-01-01)到现在为止所经历的毫秒数
        return millis;
    }

    public static String getToday() {
        // Formatting today's date and parsing it back drops the time of day; the result is the
        // Chinese weekday name, not a date.
        String todayStr = DateUtils.formatDate(DateUtils.getDateAfterDays(0),
                DateUtils.DATE_FORMAT);
        Date today = DateUtils.parseDate(todayStr, DateUtils.DATE_FORMAT);
        return DateUtils.getChineseWeekday(today);
    }

    /**
     * 获取今天的日期的x月
     *
     * @return
     */
    public static String getMonthDayText() {
        Date time = new Date();
        return new SimpleDateFormat("MM/dd").format(time);
    }

    /**
     * 格式化相对时间
     *
     * @return
     */
    public static String formatRelativeTime(String time) {
        Calendar calendar = Calendar.getInstance();
        String todayDate = DateUtils.formatCalendar(calendar, DateUtils.DATE_FORMAT);

        // Setting DATE one lower relies on the lenient Calendar: on the 1st, day 0 rolls back to
        // the last day of the previous month, so 1 March becomes 28 or 29 February.
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 1);
        String yesterdayDate = DateUtils.formatCalendar(calendar, DateUtils.DATE_FORMAT);

        String formatTime = DateUtils.formatDateWithPattern(time, "yyyy-MM-dd HH:mm");

        String timeDate = DateUtils.formatDateWithPattern(time, DateUtils.DATE_FORMAT);

        // Unparseable input leaves timeDate as "" after blanking, which matches neither day, so
        // formatTime built from the epoch is returned.
        if (todayDate.equals(timeDate)) {
            return "今天 " + DateUtils.formatDateWithPattern(time, "HH:mm");
        } else if (yesterdayDate.equals(timeDate)) {
            return "昨天 " + DateUtils.formatDateWithPattern(time, "HH:mm");
        } else {
            return formatTime;
        }
    }

    /**
     * 判断是否不是同一天
     *
     * @param curTime
     * @return
     */
    public static boolean isDifferentDay(long curTime) {
        Date curDate = new Date(curTime);
        Date preDate = new Date(System.currentTimeMillis());
        // Year, month and day are compared.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return !sdf.format(curDate).equals(sdf.format(preDate));
    }

    /**
     * 判断是否为同一天
     *
     * @param curTime
     * @return
     */
    public static boolean isSameDay(long curTime) {
        // Like isDifferentDay, this compares year, month and day.
        Date curDate = new Date(curTime);
        Date preDate = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        if (sdf.format(curDate).equals(sdf.format(preDate))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取相对于今天的天数
     *
     * @param expiredAt
     * @return
     */
    public static String getRelativeDayLabel(String expiredAt, String defaultVaule) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            if (TextUtils.isEmpty(expiredAt)) {
                return defaultVaule;
            }
            Date expiredAtDate = df.parse(expiredAt);
            Date todayDate = new Date(System.currentTimeMillis());
            String today = df.format(todayDate);
            // Yesterday is taken as exactly 24 hours before now, then reduced to its date.
            String yesterday = df.format(new Date(todayDate.getTime() - 60 * 60 * 24 * 1000l));
            String expiredDate = df.format(expiredAtDate);
            // The comparison is on formatted dates, and parse ignores text after the date, so any
            // time part of expiredAt has no effect. Future dates and parse failures return
            // defaultVaule.
            if (expiredDate.equals(today)) {
                return "今天";
            } else if (expiredDate.equals(yesterday)) {
                return "昨天";
            } else {
                return defaultVaule;
            }
        } catch (ParseException e) {
            LogUtils.logError("", e);
        }
        return defaultVaule;
    }

    /**
     * 根据yyyy-MM-dd格式的日期生成之后若干年的“年-月”列表
     *
     * @return
     */
    public static List<String> buildYearMonthList(String registedDate) {
        List<String> list = new ArrayList<String>();
        if (!StringUtils.isNotEmpty(registedDate)) {
            return list;
        }
        // Expects at least three tokens separated by '-'; fewer make nextToken throw
        // NoSuchElementException. The third token is read and discarded.
        StringTokenizer st = new StringTokenizer(registedDate, "-");
        String yearS = st.nextToken();
        String monthS = st.nextToken();
        st.nextToken();
        int year = CastUtils.castInt(yearS, 0);
        // From "2015-06-20" the list is 2017-06, 2019-06 and 2021-06, then 2022-06 to 2030-06, 12
        // entries in all. A year that castInt gives as 1900 or less yields an empty list.
        if (year > 1900) {
            for (int i = 1; i < 4; i++) {
                year += 2;
                list.add(year + "-" + monthS);
            }
            for (int i = 1; i < 10; i++) {
                year += 1;
                list.add(year + "-" + monthS);
            }
        }
        return list;
    }

    /**
     * 获取上个月的第一天
     *
     * @return
     */
    public static Date getFirstDayOfLastMonth() {
        Calendar calendar = Calendar.getInstance();
        // Going back a month first clamps the day, so 31 March becomes 28 or 29 February, and
        // setting day 1 then gives 1 February; the time of day stays the current one.
        calendar.add(Calendar.MONTH, -1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    /**
     * 获取上个月的最后一天
     *
     * @return
     */
    public static Date getLastDayOfLastMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Moving to the 1st and back one day lands on the previous month's last day whatever its
        // length, such as 29 February in a leap year; the time of day is kept.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return calendar.getTime();
    }

    /**
     * 天数转换为毫秒数
     *
     * @param days
     * @return
     */
    public static long daysToMillis(int days) {
        // The 24L makes the product long, so 30 days gives 2,592,000,000 instead of overflowing
        // int.
        return days * 24L * 60 * 60 * 1000;
    }
}
