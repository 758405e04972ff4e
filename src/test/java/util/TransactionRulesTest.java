/*
 * Plain JUnit checks of TransactionUtils and DateUtils: conversion between Jalali and Gregorian
 * dates, whole-day arithmetic, Persian, Arabic and ASCII digits, thousands grouping, day headers
 * in message lists, and sums over transaction messages. Expected timestamps come from day(), which
 * works in the JVM's default time zone.
 */
package util;

import org.junit.Test;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.model.Message2;
import app.model.TransactionSummary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the transaction, search and inbox screens rest on.
 */
public class TransactionRulesTest {

    /**
     * clear() zeroes the minutes, seconds and milliseconds that getInstance() would carry, and
     * month - 1 maps the 1-based month to Calendar's 0-based field, so day(2024, 3, 20, 0) is
     * local midnight starting 20 March 2024.
     */
    private static Timestamp day(int year, int month, int dayOfMonth, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, dayOfMonth, hour, 0);
        return new Timestamp(calendar.getTimeInMillis());
    }

    @Test
    public void jalaliDatesConvertBothWaysAcrossMonthAndYearEdges() {
        // 1403/01/01 is 20 March 2024, and 1403/06/31, the last 31-day month day, is 21 September.
        // 1403/07/01 written in Persian digits is 22 September, so such digits are accepted.
        // 1403/12/30 exists because 1403 is a leap year, and it maps to 20 March 2025.
        assertEquals(day(2024, 3, 20, 0), TransactionUtils.convertJalaliToTimestamp("1403/01/01", false));
        assertEquals(day(2024, 9, 21, 0), TransactionUtils.convertJalaliToTimestamp("1403/06/31", false));
        assertEquals(day(2024, 9, 22, 0), TransactionUtils.convertJalaliToTimestamp("\u06f1\u06f4\u06f0\u06f3/\u06f0\u06f7/\u06f0\u06f1", false));
        assertEquals(day(2025, 3, 20, 0), TransactionUtils.convertJalaliToTimestamp("1403/12/30", false));
        // With true, the result is the day's last millisecond: the next midnight minus 1.
        assertEquals(day(2025, 3, 21, 0).getTime() - 1, TransactionUtils.convertJalaliToTimestamp("1403/12/30", true).getTime());
        assertEquals(day(2017, 3, 21, 0), TransactionUtils.convertJalaliToTimestamp("1396/01/01", false));

        // Going back, 23:00 on 20 March 2025 is still 1403/12/30 and the following midnight is
        // 1404/01/01. 19 March 2024 is 1402/12/29, since 1402 ends on day 29. With true, " HH:mm"
        // is appended.
        assertEquals("1403/12/30", DateUtils.getSolarDate(null, day(2025, 3, 20, 23), false));
        assertEquals("1404/01/01", DateUtils.getSolarDate(null, day(2025, 3, 21, 0), false));
        assertEquals("1402/12/29", DateUtils.getSolarDate(null, day(2024, 3, 19, 12), false));
        assertEquals("1403/07/01", DateUtils.getSolarDate(null, day(2024, 9, 22, 8), false));
        assertEquals("1399/01/01 07:00", DateUtils.getSolarDate(null, day(2020, 3, 20, 7), true));
    }

    @Test
    public void daysDropTheirTimeAndMoveByWholeDays() {
        // getDateNoTime drops the hour. Going back one day from 1 March 2024 lands on the leap
        // day, 29 February. The time format is 24-hour "HH:mm".
        assertEquals(day(2024, 3, 1, 0).getTime(), DateUtils.getDateNoTime(day(2024, 3, 1, 23)).getTime());
        assertEquals(day(2024, 2, 29, 0).getTime(), DateUtils.differDate(DateUtils.getDateNoTime(day(2024, 3, 1, 5)), -1).getTime());
        assertEquals("23:00", DateUtils.getTimeNoDateNoSecond(day(2024, 3, 1, 23), false));
    }

    @Test
    public void digitsGoBetweenPersianAndDecimal() {
        assertEquals("\u06f0\u06f9\u06f1\u06f2-ab", TransactionUtils.toPersianNumber("0912-ab"));
        assertEquals("0912-ab", TransactionUtils.persianToDecimal("\u06f0\u06f9\u06f1\u06f2-ab"));
        assertEquals("45", TransactionUtils.persianToDecimal("\u0664\u0665"));
        assertEquals("\u06cc\u06a9", TransactionUtils.convertArabic2Persian("\u064a\u0643"));
    }

    @Test
    public void amountsAreGroupedInThreesKeepingTheSign() {
        // Digits are grouped from the right and the minus sign stays outside the groups. A plus
        // sign is not produced, so the caller prepends it.
        assertEquals("0", TransactionUtils.addAmountSeparator("0"));
        assertEquals("999", TransactionUtils.addAmountSeparator("999"));
        assertEquals("1,000", TransactionUtils.addAmountSeparator("1000"));
        assertEquals("-1,250,000", TransactionUtils.addAmountSeparator("-1250000"));
        assertEquals("+12,345", "+" + TransactionUtils.addAmountSeparator("12345"));
    }

    /**
     * A dataType of -1 gives null data. Otherwise the type is written as a JSON string. The amount
     * also makes the id, and the sent time fills both timestamps.
     */
    private static Message2 message(Timestamp sent, long amount, int dataType) {
        String data = dataType == -1 ? null : "{\"type\":\"" + dataType + "\"}";
        return new Message2("id" + amount, "text", sent, sent, false, data, "alert", amount, 0);
    }

    @Test
    public void theFirstMessageOfEachReceivedDayIsAHeader() {
        // The list is newest first. This message's first timestamp is 28 February, but its second,
        // the received day, is 2 March, the same as its neighbours above.
        Message2 heldSinceFebruary = new Message2("held", "text", day(2024, 2, 28, 9), day(2024, 3, 2, 6), false, null, "alert", 0, 0);
        List<Message2> list = new ArrayList<>(Arrays.asList(
                message(day(2024, 3, 2, 20), 1, 1), message(day(2024, 3, 2, 8), 2, 1), heldSinceFebruary,
                message(day(2024, 3, 1, 23), 3, 1), message(day(2023, 3, 1, 23), 4, 1)));
        // Set beforehand to show that prepareData also clears stale header flags.
        list.get(1).setHeader(true);
        TransactionUtils.prepareData(list);
        // Header flags run true, false, false, true, true: 2 March opens at index 0, 1 March opens
        // at index 3, and index 4 shares day and month with index 3 but falls in 2023, so the year
        // counts.
        assertTrue(list.get(0).isHeader());
        assertFalse(list.get(1).isHeader());
        assertFalse(list.get(2).isHeader());
        assertTrue(list.get(3).isHeader());
        assertTrue(list.get(4).isHeader());
    }

    @Test
    public void sumsCountDebitsLessCreditsOrEveryAmount() {
        Timestamp now = day(2024, 3, 2, 20);
        List<Message2> list = Arrays.asList(message(now, 500, 1), message(now, 300, 2),
                message(now, 1000, 10), message(now, 200, -1));
        // The signed total is -200, while the plain sum adds every amount: 500 + 300 + 1000 + 200
        // = 2000. Both counts are 4, so every message is counted whatever its type, including the
        // one with null data.
        TransactionSummary total = TransactionUtils.calculateTotalTransactionAmountSum(list);
        assertEquals(-200, total.getSum());
        assertEquals(4, total.getCount());
        TransactionSummary plain = TransactionUtils.calculateTransactionAmountSum(list);
        assertEquals(2000, plain.getSum());
        assertEquals(4, plain.getCount());
    }
}
