/*
 * Static helpers turn epoch milliseconds into display strings in the default time zone, and
 * getCountTimeByLong turns a millisecond duration into an hours:minutes:seconds string. Each call
 * creates its own SimpleDateFormat and applies a pattern to it, so no formatter is shared between
 * calls or threads. Most date helpers choose a month-name pattern when Utils.isEnglishLanguage()
 * is true and a pattern with Chinese year, month and day marks otherwise; the rest use a fixed
 * pattern. MMM month names are rendered in the default locale's language, which need not match the
 * English check.
 */
package com.dc.wifi.charger.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    //年月 日 时 分 秒
    public static String getyyyyMMddHHmmssTime(final long time) {
        // getInstance supplies default locale and time zone; applyPattern then replaces its
        // default pattern entirely.
        SimpleDateFormat format = (SimpleDateFormat) SimpleDateFormat.getInstance();
        if (Utils.isEnglishLanguage()) {
            format.applyPattern("MMM dd/yyyy HH:mm:ss");
        } else {
            format.applyPattern("yyyy年MM月dd日 HH:mm:ss");
        }
        return format.format(new Date(time));
    }

    /**
     * Fixed numeric pattern, the same whichever language is active.
     */
    public static String getyyyyMMddHHmmssTimeCN(final long time) {
        SimpleDateFormat format = (SimpleDateFormat) SimpleDateFormat.getInstance();
        format.applyPattern("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(time));
    }

    //年月 日 时 分
    public static String getyyyyMMddHHmmTime(final long time) {
        SimpleDateFormat format = (SimpleDateFormat) SimpleDateFormat.getInstance();
        if (Utils.isEnglishLanguage()) {
            format.applyPattern("MMM dd/yyyy HH:mm");
        } else {
            format.applyPattern("yyyy-MM-dd HH:mm");
        }
        // DateFormat.format(Object) accepts a Number and treats it as milliseconds, so passing the
        // long directly matches wrapping it in a Date.
        return format.format(time);
    }

    //月 日 时 分 秒
    public static String getMMddHHmmssTime(final long time) {
        SimpleDateFormat format = (SimpleDateFormat) SimpleDateFormat.getInstance();
        if (Utils.isEnglishLanguage()) {
            // The English pattern puts two spaces between the day and the time.
            format.applyPattern("MMM dd  HH:mm:ss");
        } else {
            format.applyPattern("MM月dd日 HH:mm:ss");
        }
        return format.format(time);
    }

    //时 分
    public static String getHHmmTime(final long time) {
        SimpleDateFormat format = (SimpleDateFormat) SimpleDateFormat.getInstance();
        // HH is the 24-hour clock, 00 to 23, with no AM or PM marker.
        format.applyPattern("HH:mm");
        return format.format(new Date(time));
    }

    //时 分 秒
    public static String getHHmmssTime(final long time) {
        SimpleDateFormat format = (SimpleDateFormat) SimpleDateFormat.getInstance();
        format.applyPattern("HH:mm:ss");
        return format.format(new Date(time));
    }

    //时
    public static String getHHTime(final long time) {
        SimpleDateFormat format = (SimpleDateFormat) SimpleDateFormat.getInstance();
        format.applyPattern("HH");
        return format.format(new Date(time));
    }

    //年 月 日
    public static String getyyyyMMddTime(final long time) {
        SimpleDateFormat format = (SimpleDateFormat) SimpleDateFormat.getInstance();
        if (Utils.isEnglishLanguage()) {
            format.applyPattern("MMM dd/yyyy");
        } else {
            format.applyPattern("yyyy年MM月dd日");
        }
        return format.format(new Date(time));
    }

    //xx:xx:xx年月日
    public static String getyyyyMMddHHmmss2HistoryDetailTime(final long time) {
        SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
        if (Utils.isEnglishLanguage()) {
            // The embedded newline puts the time on one line and the date on the next.
            dateFormat.applyPattern("HH:mm:ss\nMMM dd/yyyy");
        } else {
            dateFormat.applyPattern("HH:mm:ss\nyyyy年MM月dd日");
        }
        return dateFormat.format(new Date(time));
    }

    //类似   (xx:xx:xx xx月xx日
    public static String getMMddHHmmss2HistoryDetailLeftTime(final long time) {
        SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
        if (Utils.isEnglishLanguage()) {
            // Opens a parenthesis that getMMddHHmmss2HistoryDetailRightTime closes, so the two
            // strings are meant to be shown together as a range.
            dateFormat.applyPattern("(HH:mm:ss\nMMM dd");
        } else {
            dateFormat.applyPattern("(HH:mm:ss\nMM月dd日");

        }
        return dateFormat.format(new Date(time));
    }

    //类似   xx:xx:xx) xx月xx日
    public static String getMMddHHmmss2HistoryDetailRightTime(final long time) {
        SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
        if (Utils.isEnglishLanguage()) {
            dateFormat.applyPattern("HH:mm:ss)\nMMM dd");
        } else {
            dateFormat.applyPattern("HH:mm:ss)\nMM月dd日");
        }
        return dateFormat.format(new Date(time));
    }

    //年
    public static String getYyyy(final long time) {
        SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
        dateFormat.applyPattern("yyyy");
        return dateFormat.format(new Date(time));
    }

    //年月
    public static String getYyyyMM(final long time) {
        SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
        // No separator, giving six digits with the month zero-padded, e.g. month 3 gives the year
        // followed by 03.
        dateFormat.applyPattern("yyyyMM");
        return dateFormat.format(new Date(time));
    }

    //年月
    public static String getyyyyMMTime(final long time) {
        SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
        // The Chinese pattern is set first and replaced only when the English check passes.
        dateFormat.applyPattern("yyyy年MM月");
        if (Utils.isEnglishLanguage()) {
            dateFormat.applyPattern("MMM yyyy");
        }
        return dateFormat.format(new Date(time));
    }

    public static String getyyyyMMTimeForCN(final long time) {
        SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
        dateFormat.applyPattern("yyyy-MM");
        return dateFormat.format(new Date(time));
    }

    public static String getyyyyTimeForCN(final long time) {
        SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
        dateFormat.applyPattern("yyyy");
        return dateFormat.format(new Date(time));
    }

    public static String getyyyyMMddTimeForCN(final long time) {
        SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
        dateFormat.applyPattern("yyyy-MM-dd");
        return dateFormat.format(new Date(time));
    }

    //月
    public static String getMMTime(final long time) {
        SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
        // Single M does not pad, so March gives 3月.
        dateFormat.applyPattern("M月");
        if (Utils.isEnglishLanguage()) {
            dateFormat.applyPattern("MMM");
        }
        return dateFormat.format(new Date(time));
    }

    //日
    public static String getddTime(final long time) {
        SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
        // dd pads to two digits (5 gives 05), while getdTime's single d gives 5.
        dateFormat.applyPattern("dd");
        return dateFormat.format(new Date(time));
    }

    public static String getdTime(final long time) {
        SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
        dateFormat.applyPattern("d");
        return dateFormat.format(new Date(time));
    }

    //秒
    public static String getssTime(final long time) {
        SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
        // Seconds within the minute only, 00 to 59.
        dateFormat.applyPattern("ss");
        return dateFormat.format(new Date(time));
    }

    //月 日 时 分
    public static String getMMddHHmmTime(final long time) {
        SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
        dateFormat.applyPattern("MM月dd日 HH:mm");
        if (Utils.isEnglishLanguage()) {
            dateFormat.applyPattern("MMM dd HH:mm");
        }
        return dateFormat.format(new Date(time));
    }

    //月 日
    public static String getMMddTime(final long time) {
        SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
        dateFormat.applyPattern("MM月dd日");
        if (Utils.isEnglishLanguage()) {
            dateFormat.applyPattern("MMM dd");
        }
        return dateFormat.format(new Date(time));
    }

    //月/日
    public static String getMMddTimeCN(final long time) {
        SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
        // Same numeric month/day pattern for both languages.
        dateFormat.applyPattern("MM/dd");
        return dateFormat.format(new Date(time));
    }

    /**
     * 通过Long毫秒 获得 时长  时:分:秒
     */
    public static String getCountTimeByLong(long time) {
        // Integer division drops leftover milliseconds, and the int cast limits the input to
        // Integer.MAX_VALUE seconds; e.g. 3,725,000 ms gives 3725 s, then hour 1 with 125 s left,
        // minute 2 with 5 s left, so 01:02:05.
        int totalTime = (int) (time / 1000);//秒
        int hour = 0;
        int minute = 0;
        int second = 0;
        // Hours are not wrapped at 24, so 90,000 s gives 25:00:00.
        if (3600 <= totalTime) {
            hour = totalTime / 3600;
            totalTime = totalTime - 3600 * hour;
        }
        if (60 <= totalTime) {
            minute = totalTime / 60;
            totalTime = totalTime - 60 * minute;
        }
        // A negative duration fails all three checks and leaves every field at zero, giving
        // 00:00:00.
        if (0 <= totalTime) {
            second = totalTime;
        }
        StringBuilder sb = new StringBuilder();
        // Pads to two digits only; 100 hours or more prints all three digits.
        if (hour < 10) {
            sb.append("0").append(hour).append(":");
        } else {
            sb.append(hour).append(":");
        }
        if (minute < 10) {
            sb.append("0").append(minute).append(":");
        } else {
            sb.append(minute).append(":");
        }
        if (second < 10) {
            sb.append("0").append(second);
        } else {
            sb.append(second);
        }
        return sb.toString();
    }
}
