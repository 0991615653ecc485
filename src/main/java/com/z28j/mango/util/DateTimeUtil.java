/*
 * Converts millisecond timestamps to and from display text using shared static SimpleDateFormat
 * instances, and caches the start of the current local day. formatRelativeDate compares against
 * that cached start to return either the localized word for today or a month-day text followed by
 * the weekday name. SimpleDateFormat is not thread-safe, so these methods expect calls from one
 * thread at a time.
 */
package com.z28j.mango.util;

import com.app.mango.Resources2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {
    private static long cachedTodayStart = -1L;

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * The month-day pattern is read from resources when the class initializes. AppState.init must
     * therefore run before this class is first used, because getString2 returns null without a
     * context.
     */
    private static SimpleDateFormat monthDayFormat = new SimpleDateFormat(ResourceUtil.getString2(Resources2.Strings.MMdd), Locale.getDefault());
    private static SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private static SimpleDateFormat yesterdayTimeFormat = new SimpleDateFormat("昨天 HH:mm", Locale.getDefault());
    private static SimpleDateFormat dayBeforeYesterdayFormat = new SimpleDateFormat("前天 HH:mm", Locale.getDefault());
    private static final SimpleDateFormat fullDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat timeOnlyFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    /**
     * Local midnight of today: formatting to yyyy-MM-dd and parsing back drops the time of day. It
     * is computed again once a day has passed; -1 means not yet computed, and the value stays -1
     * if parsing fails.
     */
    public static long getTodayStart() {
        // If the cached start is 00:00 and the clock reaches 00:00 the next day, the difference
        // equals 86,400,000 ms and the value is recomputed; at 23:59 the cached value is reused.
        if (cachedTodayStart < 0 || System.currentTimeMillis() - cachedTodayStart >= 24 * 60 * 60 * 1000L) {
            Date current = new Date();

            String currText = DateTimeUtil.dateFormat.format(current);
            try {
                Date currDate = DateTimeUtil.dateFormat.parse(currText);
                cachedTodayStart = currDate.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return cachedTodayStart;
    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss text into epoch milliseconds; null input, unparseable text or a
     * null result all give 0.
     */
    public static long parseDateTime(String dateTime) {
        if (dateTime == null) {
            return 0L;
        }

        try {
            Date date = fullDateTimeFormat.parse(dateTime);
            if (date != null) {
                return date.getTime();
            }

        } catch (ParseException e) {
        }

        return 0L;
    }

    public static String formatRelativeDate(long date) {
        Date input = new Date(date);

        // Any time at or after today's midnight counts as today, including times in the future.
        if (date >= getTodayStart()) {
            return ResourceUtil.getString2(Resources2.Strings.today);
        }

        // Earlier days produce the month-day text, one space, then the weekday string; for
        // example, a Sunday ends with the SUNDAY resource text.
        String mdText = DateTimeUtil.monthDayFormat.format(input);

        Calendar cal = Calendar.getInstance();
        cal.setTime(input);
        int day = cal.get(Calendar.DAY_OF_WEEK);

        int strId = 0;
        switch (day) {
            case Calendar.SUNDAY:
                strId = Resources2.Strings.SUNDAY;
                break;
            case Calendar.MONDAY:
                strId = Resources2.Strings.MONDAY;
                break;
            case Calendar.TUESDAY:
                strId = Resources2.Strings.TUESDAY;
                break;
            case Calendar.WEDNESDAY:
                strId = Resources2.Strings.WEDNESDAY;
                break;
            case Calendar.THURSDAY:
                strId = Resources2.Strings.THURSDAY;
                break;
            case Calendar.FRIDAY:
                strId = Resources2.Strings.FRIDAY;
                break;
            case Calendar.SATURDAY:
                strId = Resources2.Strings.SATURDAY;
                break;
        }
        // no weekday matched: leave the weekday part empty
        String dayOfWeek = strId == 0 ? "" : ResourceUtil.getString2(strId);

        return String.format("%s %s", mdText, dayOfWeek);
    }

    public static String formatTime(long time) {
        Date date = new Date(time);
        return timeOnlyFormat.format(date);
    }

    /**
     * The output uses the same pattern that parseDateTime reads, so
     * parseDateTime(formatDateTime(t)) returns t truncated to whole seconds.
     */
    public static String formatDateTime(final long time) {
        Date date = new Date(time);
        return fullDateTimeFormat.format(date);
    }
}
