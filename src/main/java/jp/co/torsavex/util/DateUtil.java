/*
 * Turns date strings into Date or Calendar values using SimpleDateFormat patterns, either the
 * constants here or a caller-supplied one, and then compares them. Comparison is by a millisecond
 * unit (difference), by calendar year (differenceYear) or by calendar day (diff). It can also
 * format a Calendar, pick a localized weekday label from string resources and count the days in a
 * month. Parsing and formatting use the device's default time zone throughout.
 */
package jp.co.torsavex.util;

import android.annotation.SuppressLint;
import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.co.torsavex.R;

public class DateUtil {
    /**
     * Pattern used by the three-argument difference and the two-argument differenceYear. It needs
     * strings like "2020-01-01 09:00:00".
     */
    public static final String DAY_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static final String DAY_FORMAT = "yyyy-MM-dd";

    public static final String TIME_FORMAT = "HH:mm:ss";

    /**
     * The Japanese characters in this pattern and the next are literal text, so parsed input must
     * contain them too.
     */
    public static final String YEAR_MONTH_FORMAT = "yyyy年MM月";

    public static final String DAY_YEAR_TIME_FORMAT = "yyyy年MM月dd日";

    /**
     * Unit lengths in milliseconds, passed as BASE to difference. DAY is 86,400,000.
     */
    public static final long SECOND = 1000;
    public static final long MINUTE = SECOND * 60;
    public static final long HOUR = MINUTE * 60;
    public static final long DAY = HOUR * 24;

    /**
     * Result codes of diff. FAST means the first calendar's day is later than the second's, and
     * SLOW means it is earlier.
     */
    public static final int SAME = 0;
    public static final int SLOW = 1;
    public static final int FAST = 2;


    /**
     * 時間を計算する
     *
     * @param strDayTime1 差を取る対象 1
     * @param strDayTime2 差を取る対象 2
     * @return time1 - time2
     * @throws ParseException
     */
    public static int difference(final String strDayTime1, final String strDayTime2, final long BASE) throws ParseException {
        // DateFormat.parse reads from the start of the string and ignores trailing text. It is
        // lenient by default, so "2020-13-01 00:00:00" rolls into January 2021 instead of failing.
        // Example: ("2020-01-01 10:30:00", "2020-01-01 09:00:00", HOUR) gives 90 minutes,
        // truncated to 1.
        SimpleDateFormat fmt = new SimpleDateFormat(DateUtil.DAY_TIME_FORMAT, Locale.ENGLISH);
        Date date1 = fmt.parse(strDayTime1);
        Date date2 = fmt.parse(strDayTime2);
        return difference(date1, date2, BASE);
    }

    /**
     * 時間を計算する
     *
     * @param strDayTime1 差を取る対象 1
     * @param strDayTime2 差を取る対象 2
     * @return time1 - time2
     * @throws ParseException
     */
    public static int difference(final String strDayTime1, final String strDayTime2, final long BASE, String format) throws ParseException {
        // Same as the fixed-pattern version, but both strings must follow the caller's pattern.
        SimpleDateFormat fmt = new SimpleDateFormat(format, Locale.ENGLISH);
        Date date1 = fmt.parse(strDayTime1);
        Date date2 = fmt.parse(strDayTime2);
        return difference(date1, date2, BASE);
    }

    /**
     * 時間を計算する
     *
     * @param dayTime1 差を取る対象 1
     * @param dayTime2 差を取る対象 2
     * @return time1 - time2
     */
    private static int difference(final Date dayTime1, final Date dayTime2, final long BASE) {
        // BASE is one of the unit constants above and must not be zero. The quotient is truncated
        // toward zero: 90 minutes with BASE = HOUR gives 1, and -90 minutes gives -1. With SECOND,
        // the result fits in an int only for gaps under about 68 years.
        long diff = dayTime1.getTime() - dayTime2.getTime();
        return (int) (diff / BASE);
    }


    //年差を出す
    public static int differenceYear(final String strDayTime1, final String strDayTime2) throws ParseException {
        SimpleDateFormat fmt = new SimpleDateFormat(DAY_TIME_FORMAT, Locale.ENGLISH);
        Date dayTime1 = fmt.parse(strDayTime1);
        Date dayTime2 = fmt.parse(strDayTime2);
        Calendar first = Calendar.getInstance();
        Calendar last = Calendar.getInstance();
        first.setTime(dayTime1);
        last.setTime(dayTime2);
        // Only the year fields are subtracted, so "2020-12-31 23:59:59" against "2021-01-01
        // 00:00:00" gives -1 although the gap is one second. Likewise "2021-12-31" against
        // "2020-01-01" gives 1, not a count of whole years.
        int age = first.get(Calendar.YEAR) - last.get(Calendar.YEAR);
        return age;
    }

    //年差を出す
    public static int differenceYear(final String strDayTime1, final String strDayTime2,final String format) throws ParseException {
        // Same year-field subtraction as above, with the caller's pattern.
        SimpleDateFormat fmt = new SimpleDateFormat(format, Locale.ENGLISH);
        Date dayTime1 = fmt.parse(strDayTime1);
        Date dayTime2 = fmt.parse(strDayTime2);
        Calendar first = Calendar.getInstance();
        Calendar last = Calendar.getInstance();
        first.setTime(dayTime1);
        last.setTime(dayTime2);
        int age = first.get(Calendar.YEAR) - last.get(Calendar.YEAR);
        return age;
    }

    public static int diff(final Calendar c1, final Calendar c2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        // The six-argument set below leaves milliseconds untouched, so zeroing the whole time
        // first makes two calendars on the same day compare exactly equal.
        cal1.setTimeInMillis(0);
        cal2.setTimeInMillis(0);
        // The fields are read in each input calendar's own zone and rebuilt in the default zone,
        // so only the year, month and day count. The time of day is ignored.
        cal1.set(c1.get(Calendar.YEAR), c1.get(Calendar.MONTH), c1.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        cal2.set(c2.get(Calendar.YEAR), c2.get(Calendar.MONTH), c2.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        int diff = 0;
        // compareTo is positive when cal1 is later. For example, c1 on March 2 at 08:00 and c2 on
        // March 1 at 23:00 give FAST.
        diff = cal1.compareTo(cal2);
        if (diff == 0) {
            diff = SAME;
        } else if (diff > 0)
            diff = FAST;
        else
            diff = SLOW;
        cal1.clear();
        cal2.clear();
        return diff;
    }

    /**
     * Getting the Calendar by date
     *
     * @param strDay 時間の文字列
     * @return 時間のカレンダー設定
     * @throws ParseException
     */
    @SuppressLint("SimpleDateFormat")
    public static Calendar getCalendar(final String strDay, String format) throws ParseException {
        // Throws ParseException when the start of strDay doesn't fit the pattern. The Japanese
        // locale affects locale-dependent pattern letters such as month or weekday names.
        SimpleDateFormat fmt = new SimpleDateFormat(format, Locale.JAPAN);
        Date day = fmt.parse(strDay);
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTime(day);
        return nowCal;
    }

    /**
     * Getting the Calendar by date
     *
     * @param strDay 時間の文字列
     * @return 時間のカレンダー設定
     * @throws ParseException
     */
    @SuppressLint("SimpleDateFormat")
    public static Calendar getCalendarJapanese(final String strDay, String format) throws ParseException {
        // Has the same body as getCalendar, so both return identical results for the same input.
        SimpleDateFormat fmt = new SimpleDateFormat(format, Locale.JAPAN);
        Date day = fmt.parse(strDay);
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTime(day);
        return nowCal;
    }

    public static String getString(final Calendar calendar, String format) {
        // The output is in the default time zone, not the calendar's own zone, so a calendar set
        // to another zone may print a different hour or day.
        return new SimpleDateFormat(format, Locale.ENGLISH).format(calendar.getTime());
    }


    public static String getWeek(final Calendar cal, final Context context) {
        String week = null;
        // DAY_OF_WEEK is always 1 to 7, so each value hits one of the cases below. The default
        // branch repeats the Sunday label.
        int dow = cal.get(Calendar.DAY_OF_WEEK);
        switch (dow) {
            case Calendar.SUNDAY:
                week = context.getString(R.string.sunday);
                break;
            case Calendar.MONDAY:
                week = context.getString(R.string.monday);
                break;
            case Calendar.TUESDAY:
                week = context.getString(R.string.tuesday);
                break;
            case Calendar.WEDNESDAY:
                week = context.getString(R.string.wednesday);
                break;
            case Calendar.THURSDAY:
                week = context.getString(R.string.thursday);
                break;
            case Calendar.FRIDAY:
                week = context.getString(R.string.friday);
                break;
            case Calendar.SATURDAY:
                week = context.getString(R.string.saturday);
                break;
            default:
                week = context.getString(R.string.sunday);

        }
        return week;
    }

    public static int days(final int year, final int month) {
        Calendar cal = Calendar.getInstance();
        // clear() removes the current time so only the date set below counts. The month is taken
        // as 1 to 12 and shifted to Calendar's 0-based months. For example, days(2024, 2) gives 29
        // and days(2023, 2) gives 28.
        cal.clear();
        cal.set(year, (month - 1), 1);
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);

    }
}
