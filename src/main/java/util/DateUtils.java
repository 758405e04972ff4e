/*
 * Date helpers for whole days and for the Jalali calendar. getDateNoTime and differDate work
 * through a Calendar in the default time zone. getSolarDate takes the Gregorian year, month and
 * day of a date from such a Calendar, converts them with gregorianToJalali and adds the time from
 * getTimeNoDateNoSecond when asked. jalaliToGregorian does the reverse conversion.
 */
package util;

import android.content.Context;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Days without their time, and Jalali (solar) dates.
 */
public final class DateUtils {
    /**
     * Days of a common year before each month, indexed by month minus 1; for example, March has 31
     * + 28 = 59 days before it.
     */
    private static final int[] GREGORIAN_DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    private DateUtils() {
    }

    /**
     * The start of the day the timestamp falls on.
     */
    public static Date getDateNoTime(Timestamp timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(timestamp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * The date moved by the given number of days.
     */
    public static Date differDate(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add carries over into the month and year, so moving 1 March back by one day
        // gives the last day of February.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * The Jalali date "yyyy/MM/dd", with " HH:mm" after it when withTime.
     */
    public static String getSolarDate(Context context, Date date, boolean withTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.MONTH counts from zero, hence the +1 that gives the 1 to 12 the conversion
        // expects.
        int[] j = gregorianToJalali(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        // Locale.US keeps ASCII digits in the date, and the time is added with persianDigits
        // false, so the whole text uses ASCII digits.
        String solar = String.format(Locale.US, "%04d/%02d/%02d", j[0], j[1], j[2]);
        return withTime ? solar + " " + getTimeNoDateNoSecond(new Timestamp(date.getTime()), false) : solar;
    }

    /**
     * The time "HH:mm", in Persian digits when persianDigits.
     */
    public static String getTimeNoDateNoSecond(Timestamp timestamp, boolean persianDigits) {
        String time = new SimpleDateFormat("HH:mm", Locale.US).format(timestamp);
        return persianDigits ? TransactionUtils.toPersianNumber(time) : time;
    }

    static int[] gregorianToJalali(int gy, int gm, int gd) {
        int jy;
        if (gy > 1600) {
            jy = 979;
            gy -= 1600;
        } else {
            jy = 0;
            gy -= 621;
        }
        // From March on the next year is used for the leap counts, so the current year's leap day
        // is counted once February has passed.
        int gy2 = gm > 2 ? gy + 1 : gy;
        int days = 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 - 80 + gd + GREGORIAN_DAYS_BEFORE_MONTH[gm - 1];
        // The day count is taken down in 12053-day blocks of 33 years, then in 1461-day blocks of
        // 4 years, that is, 4 × 365 plus one leap day.
        jy += 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        // After the first 366 days of a 4-year block the rest are 365-day years; the -1 removes
        // that extra leap day.
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        // Days 0 to 185 fall in the first six months of 31 days each, later days in 30-day months;
        // for example, days = 40 gives month 1 + 40/31 = 2 and day 1 + 40%31 = 10.
        int jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        int jd = days < 186 ? 1 + days % 31 : 1 + (days - 186) % 30;
        return new int[]{jy, jm, jd};
    }

    static int[] jalaliToGregorian(int jy, int jm, int jd) {
        int gy;
        if (jy > 979) {
            gy = 1600;
            jy -= 979;
        } else {
            gy = 621;
        }
        // The last term is the number of days before month jm: 31 for each of the first six
        // months, then 186 plus 30 for each later month.
        int days = 365 * jy + (jy / 33) * 8 + ((jy % 33) + 3) / 4 + 78 + jd + (jm < 7 ? (jm - 1) * 31 : (jm - 7) * 30 + 186);
        // A 400-year Gregorian block has 146097 days. After the first century of a block, each
        // century has 36524 days, one fewer than the first.
        gy += 400 * (days / 146097);
        days %= 146097;
        if (days > 36524) {
            gy += 100 * (--days / 36524);
            days %= 36524;
            if (days >= 365) {
                days++;
            }
        }
        gy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            gy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int gd = days + 1;
        boolean leap = (gy % 4 == 0 && gy % 100 != 0) || gy % 400 == 0;
        int[] monthDays = {31, leap ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int gm = 0;
        // Walks the day of the year through the month lengths; for example, gd = 60 in a common
        // year leaves 29 after January and 1 after February, which gives 1 March.
        while (gm < 12 && gd > monthDays[gm]) {
            gd -= monthDays[gm];
            gm++;
        }
        return new int[]{gy, gm + 1, gd};
    }
}
