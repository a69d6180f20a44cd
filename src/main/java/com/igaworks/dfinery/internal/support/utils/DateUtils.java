/*
 * Formats, parses and checks dates and times with SimpleDateFormat in Locale.US.
 * getSimpleDateFormat applies UTC unless it is given another zone, so the two parse methods read
 * their text as UTC. They return null or 0 on empty input or on failure, and they log parse errors
 * through the Dfinery logger. validate and validateDate build their own formatters in the default
 * zone. They accept text only if it survives a parse-and-format round trip. A fresh formatter is
 * built on every call, so no formatter state is shared between callers.
 */
package com.igaworks.dfinery.internal.support.utils;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.common.ObjectUtils;


import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public final class DateUtils {
    public static final String AVAILABLE_DAY_OF_WEEK_FORMAT = "EEE";
    public static final String AVAILABLE_TIME_FORMAT = "HH:mm";
    public static final String DEBUG_MODE_AUTHORIZATION_FORMAT = "yyyyMMddHHmm";
    public static final String EVENT_DATE_FORMAT = "yyyy-MM-dd";
    /**
     * The 'T' and 'Z' in these patterns are quoted literals, so the trailing Z does not by itself
     * make a formatter use UTC; the zone comes from getSimpleDateFormat.
     */
    public static final String EVENT_DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    public static final String IN_APP_MESSAGE_DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    public static final String IN_APP_MESSAGE_UNAVAILABLE_DATE_FORMAT = "yyyyMMdd";
    public static final String NOTIFICATION_WHEN_FORMAT = "a h:mm";
    public static final String TIMEZONE_UTC = "UTC";

    /**
     * Joins the date's epoch milliseconds and a random UUID with a colon, so new Date(0) gives
     * "0:" followed by the 36 UUID characters; a null date throws NullPointerException.
     */
    public static String createLogId(Date date) {
        StringBuilder sb = new StringBuilder();
        sb.append(date.getTime()).append(":").append(UUID.randomUUID().toString());
        return sb.toString();
    }

    /**
     * Produces the AM/PM marker, then the hour and minute, such as "PM 3:05". No zone is set here,
     * so the JVM default zone is used.
     */
    public static String getNotificationWhenTime() {
        return new SimpleDateFormat(NOTIFICATION_WHEN_FORMAT, Locale.US).format(Long.valueOf(new Date().getTime()));
    }

    public static long getNowDateUtc() {
        return System.currentTimeMillis();
    }

    /**
     * This overload fixes the zone to UTC, so text read or written through it ignores the device
     * zone.
     */
    public static SimpleDateFormat getSimpleDateFormat(String format) {
        return getSimpleDateFormat(format, TimeZone.getTimeZone("UTC"));
    }

    public static SimpleDateFormat getSimpleDateFormat(String format, TimeZone timeZone) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.US);
        // A null zone leaves the formatter on the JVM default zone.
        if (timeZone != null) {
            simpleDateFormat.setTimeZone(timeZone);
        }
        return simpleDateFormat;
    }

    public static boolean isWithinTimeRange(Date now, Date startTime, Date endTime) {
        // Both ends are inclusive, so a now equal to startTime or endTime counts as inside; a null
        // startTime or endTime throws NullPointerException from after or before.
        return (now.equals(startTime) || now.after(startTime)) && (now.equals(endTime) || now.before(endTime));
    }

    /**
     * Compares minutes of the UTC day and ignores the calendar date. now is shifted by
     * delayMinute, and every time becomes minutes since midnight, so 09:30 becomes 570.
     */
    public static boolean isWithinTimeRange(int delayMinute, int startHour, int startMinute, int endHour, int endMinute) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        calendar.setTime(new Date(getNowDateUtc()));
        // Field 12 is Calendar.MINUTE and field 11 is Calendar.HOUR_OF_DAY, so this adds the delay
        // and then reads a 0-23 hour. A delay that crosses midnight wraps to the next day's clock
        // time.
        calendar.add(12, delayMinute);
        int nowHour = calendar.get(11);
        int nowMinute = calendar.get(12);
        int startTime = (startHour * 60) + startMinute;
        int endTime = (endHour * 60) + endMinute;
        int nowTime = (nowHour * 60) + nowMinute;

        // A range whose end is before its start wraps past midnight
        if (endTime < startTime) {
            // For 22:00 to 06:00, start is 1320 and end is 360. A now of 01:30 (90) passes the
            // second test, while 12:00 (720) fails both tests.
            return nowTime >= startTime || nowTime <= endTime;
        }

        // Equal start and end times take this branch and match only that single minute.
        return nowTime >= startTime && nowTime <= endTime;
    }

    /**
     * Returns null for an empty string or format, or on ParseException after logging the exception
     * as a warning. parse(String) reads from the start of the text and ignores any trailing
     * characters.
     */
    public static Date parseStringToDate(String format, String dateStr) {
        Date result = null;

        if (ObjectUtils.isEmpty(dateStr)) {
            return result;
        }

        if (ObjectUtils.isEmpty(format)) {
            return result;
        }

        SimpleDateFormat simpleDateFormat = DateUtils.getSimpleDateFormat(format);

        try {
            Date localResult = simpleDateFormat.parse(dateStr);
            result = !ObjectUtils.isNull(localResult) ? localResult : null;
        } catch (ParseException e) {
            Dfinery.getInstance().getLogger().w("DateUtils", e, true);
        }

        return result;
    }

    /**
     * Takes the same steps as parseStringToDate but returns epoch milliseconds. It returns 0 for
     * empty input or failure, the same value as the epoch instant itself, and logs only the
     * exception message.
     */
    public static long parseStringToTimestamp(String format, String dateStr) {
        long result = 0;

        if (ObjectUtils.isEmpty(dateStr)) {
            return result;
        }

        if (ObjectUtils.isEmpty(format)) {
            return result;
        }

        SimpleDateFormat simpleDateFormat = DateUtils.getSimpleDateFormat(format);

        try {
            Date localResult = simpleDateFormat.parse(dateStr);
            result = !ObjectUtils.isNull(localResult) ? localResult.getTime() : 0;
        } catch (ParseException e) {
            Dfinery.getInstance().getLogger().w("DateUtils", e.getMessage(), true);
        }

        return result;
    }

    /**
     * Accepts text only if it parses and formats back to exactly the same string. This rejects
     * lenient rollover and unpadded fields: with "HH:mm", "25:00" reformats as "01:00" and "9:05"
     * as "09:05", so both fail.
     */
    public static boolean validate(String text, String format) {
        boolean result = false;

        if (ObjectUtils.isEmpty(text)) {
            return result;
        }

        if (ObjectUtils.isEmpty(format)) {
            return result;
        }

        // Unlike the parse methods, this formatter stays on the JVM default zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.US);
        Date date = null;

        try {
            date = simpleDateFormat.parse(text);
        } catch (ParseException e) {
            return result;
        }

        if (date == null) {
            return result;
        }

        if (!text.equals(simpleDateFormat.format(date))) {
            return result;
        }

        result = true;

        return result;
    }

    /**
     * month is zero-based as in Calendar, so month 0 is printed as "01". The text then gets the
     * same round-trip check as validate, using EVENT_DATE_FORMAT.
     */
    public static boolean validateDate(int year, int month, int day) {
        String text = String.format(Locale.US, "%d-%02d-%02d", year, month + 1, day);
        String format = DateUtils.EVENT_DATE_FORMAT;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.US);
        Date date = null;
        try {
            date = simpleDateFormat.parse(text);
        } catch (ParseException e) {
            return false;
        }

        // A day past the end of the month rolls over when parsed. Month 1 with day 30 gives text
        // ending in "-02-30", which reformats into March, so the method returns false.
        if (!text.equals(simpleDateFormat.format(date))) {
            return false;
        }
        return true;
    }
}
