/*
 * Converts between epoch milliseconds and local-time day numbers, and tests whether a date falls
 * in the current year. The local start of the current year is cached both as millis and as a day
 * number. Each isThisYear call first refreshes that cache once the cached start of next year has
 * passed.
 */
package com.prisatra.aldiov2engine.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateUtil {
    private static long thisYearMillis;
    private static long nextYearMillis;
    private static int thisYearDays;

    static {
        updateYearData();
    }

    private DateUtil() {
    }

    private static void updateYearData() {
        // The cache is still valid here; on the first call nextYearMillis is 0, so the values are
        // computed then.
        if (nextYearMillis > System.currentTimeMillis()) {
            return;
        }

        // Resets the calendar to midnight on January 1 of the current year in the default zone;
        // adding one to YEAR afterwards gives the next year's start.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.DAY_OF_YEAR, 1);
        thisYearMillis = cal.getTimeInMillis();
        thisYearDays = toDays(thisYearMillis);
        cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + 1);
        nextYearMillis = cal.getTimeInMillis();
    }

    public static int toDays(long dateTime) {
        TimeZone tz = TimeZone.getDefault();

        // Adds the zone offset in force at that instant, daylight saving included, before
        // truncating, so the result counts local calendar days.
        return (int) TimeUnit.MILLISECONDS.toDays(dateTime + tz.getOffset(dateTime));
    }

    public static Date toDate(int days) {
        return new Date(toMillis(days));
    }

    public static long toMillis(int days) {
        TimeZone tz = TimeZone.getDefault();

        // Subtracts only the raw zone offset, with no daylight saving shift.
        return TimeUnit.DAYS.toMillis(days) - tz.getRawOffset();
    }

    public static boolean isThisYear(Date date) {
        updateYearData();
        // Any instant from the local start of the current year onward, later years included, gives
        // true.
        return date.getTime() >= thisYearMillis;
    }

    public static boolean isThisYear(int days) {
        updateYearData();
        // Compares against the day number of January 1 that toDays produced when the cache was
        // filled.
        return days >= thisYearDays;
    }
}
