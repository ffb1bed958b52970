/*
 * Formats epoch-millisecond timestamps into fixed date and time patterns for display. Every method
 * takes a fresh SimpleDateFormat, so the default time zone and locale apply and no formatter is
 * shared between threads. Several methods switch to an English layout with abbreviated month names
 * when Utils.isEnglishLanguage() is true, and otherwise use Chinese year, month and day markers.
 */
package app.util;

import com.dc.wifi.charger.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    public static String formatYearOnly(long timeInMillis) {
        // Returns the four-digit year only; formatYear gives the same output for any input.
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
        sdf.applyPattern("yyyy");
        return sdf.format(new Date(timeInMillis));
    }
    public static String formatHourMinute(long timeInMillis) {
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
        // HH is the 24-hour clock, so two in the afternoon prints as "14" rather than "2".
        sdf.applyPattern("HH:mm");
        return sdf.format(new Date(timeInMillis));
    }

    public static String formatHourMinuteSecond(long timeInMillis) {
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
        sdf.applyPattern("HH:mm:ss");
        return sdf.format(new Date(timeInMillis));
    }

    public static String formatMonth(long timeInMillis) {
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
        // The Chinese pattern is applied first and replaced when English is active, giving an
        // abbreviated month name instead of a number with the month marker.
        sdf.applyPattern("M月");
        if (Utils.isEnglishLanguage()) {
            sdf.applyPattern("MMM");
        }
        return sdf.format(new Date(timeInMillis));
    }

    public static String formatMonthDayTime(long timeInMillis) {
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
        sdf.applyPattern("MM月dd日 HH:mm");
        if (Utils.isEnglishLanguage()) {
            sdf.applyPattern("MMM dd HH:mm");
        }

        return sdf.format(new Date(timeInMillis));
    }

    public static String formatMonthDayTimeSeconds(long timeInMillis) {
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
        if (Utils.isEnglishLanguage()) {
            //如MAR 19  22:07:16
            sdf.applyPattern("MMM dd  HH:mm:ss");
        } else {
            sdf.applyPattern("MM月dd日 HH:mm:ss");
        }
        // Passes the raw long; DateFormat.format(Object) accepts a Number and treats it as
        // milliseconds, so the result matches wrapping the value in a Date.
        return sdf.format(timeInMillis);
    }

    public static String formatYear(long timeInMillis) {
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
        sdf.applyPattern("yyyy");
        return sdf.format(new Date(timeInMillis));
    }

    public static String formatYearMonthCompact(long timeInMillis) {
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
        // Compact form with no separator: four-digit year followed by a zero-padded month, so
        // March gives a year then "03".
        sdf.applyPattern("yyyyMM");
        return sdf.format(new Date(timeInMillis));
    }

    public static String formatDay(long timeInMillis) {
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
        // Two-digit day of month, zero-padded, so the fifth gives "05".
        sdf.applyPattern("dd");
        return sdf.format(new Date(timeInMillis));
    }


    public static String formatYearMonthChinese(long timeInMillis) {
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
        sdf.applyPattern("yyyy年MM月");
        if (Utils.isEnglishLanguage()) {
            sdf.applyPattern("MMM yyyy");
        }
        return sdf.format(new Date(timeInMillis));
    }
    public static String formatYearMonthDash(long timeInMillis) {
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
        sdf.applyPattern("yyyy-MM");
        return sdf.format(new Date(timeInMillis));
    }
    public static String formatYearMonthDayTimeSlash(long timeInMillis) {
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
        if (Utils.isEnglishLanguage()) {
            // English output puts the abbreviated month and day before a slash and the year,
            // unlike the year-first Chinese order.
            sdf.applyPattern("MMM dd/yyyy HH:mm:ss");
        } else {
            sdf.applyPattern("yyyy年MM月dd日 HH:mm:ss");
        }
        return sdf.format(new Date(timeInMillis));
    }

    public static String formatDateTimeSeconds(long timeInMillis) {
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
        sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
        // Fixed pattern with no language switch; fields run from year down to second, so the
        // strings sort as text in time order.
        return sdf.format(new Date(timeInMillis));
    }
    public static String formatYearMonthDay(long timeInMillis) {
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
        if (Utils.isEnglishLanguage()) {
            sdf.applyPattern("MMM dd/yyyy");
        } else {
            sdf.applyPattern("yyyy年MM月dd日");
        }
        return sdf.format(new Date(timeInMillis));
    }
}
