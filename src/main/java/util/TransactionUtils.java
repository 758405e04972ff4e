package util;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.constants.AppConstants;
import app.db.AppDao;
import app.model.Message2;
import app.model.TransactionSummary;

/**
 * Digits, amounts, Jalali dates and sums as the transaction and inbox screens show them.
 */
public final class TransactionUtils {
    private static final char[] PERSIAN_DIGITS = {'\u06f0', '\u06f1', '\u06f2', '\u06f3', '\u06f4', '\u06f5', '\u06f6', '\u06f7', '\u06f8', '\u06f9'};

    private TransactionUtils() {
    }

    /**
     * Persian and Arabic-Indic digits become decimal ones; everything else is kept.
     */
    public static String persianToDecimal(String text) {
        StringBuilder result = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c >= '\u06f0' && c <= '\u06f9') {
                result.append((char) ('0' + c - '\u06f0'));
            } else if (c >= '\u0660' && c <= '\u0669') {
                result.append((char) ('0' + c - '\u0660'));
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * Decimal digits become Persian ones; everything else is kept.
     */
    public static String toPersianNumber(String text) {
        StringBuilder result = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            result.append(c >= '0' && c <= '9' ? PERSIAN_DIGITS[c - '0'] : c);
        }
        return result.toString();
    }

    /**
     * Arabic yeh and kaf become their Persian forms, so a search matches either spelling.
     */
    public static String convertArabic2Persian(String text) {
        return text.replace('\u064a', '\u06cc').replace('\u0643', '\u06a9');
    }

    /**
     * A Jalali date "yyyy/MM/dd" as the start of that day, or its last millisecond when endOfDay.
     */
    public static Timestamp convertJalaliToTimestamp(String jalaliDate, boolean endOfDay) {
        String[] parts = persianToDecimal(jalaliDate).split("/");
        int[] g = DateUtils.jalaliToGregorian(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(g[0], g[1] - 1, g[2]);
        if (endOfDay) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.MILLISECOND, -1);
        }
        return new Timestamp(calendar.getTimeInMillis());
    }

    /**
     * Groups the digits in threes: "-1250000" becomes "-1,250,000".
     */
    public static String addAmountSeparator(String amount) {
        String sign = amount.startsWith("-") ? "-" : "";
        String digits = sign.isEmpty() ? amount : amount.substring(1);
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (digits.length() - i) % 3 == 0) {
                result.append(AppConstants.AMOUNT_SEPARATOR);
            }
            result.append(digits.charAt(i));
        }
        return sign + result;
    }

    /**
     * Marks the first message of each received day as a header, for a list ordered by received date.
     */
    public static List<Message2> prepareData(List<Message2> messages) {
        Date lastDay = null;
        for (Message2 message : messages) {
            Date day = DateUtils.getDateNoTime(message.getReceivedDate());
            message.setHeader(!day.equals(lastDay));
            lastDay = day;
        }
        return messages;
    }

    /**
     * The plain sum and count of the amounts.
     */
    public static TransactionSummary calculateTransactionAmountSum(List<Message2> messages) {
        TransactionSummary summary = new TransactionSummary();
        long sum = 0;
        for (Message2 message : messages) {
            sum += message.getAmount();
        }
        summary.setSum(sum);
        summary.setCount(messages.size());
        return summary;
    }

    /**
     * Debits less credits, as MessageDbHelper.calculateMenuTotalTransactionData counts them by
     * the data's type: 10 and above is a credit, a message without data (-1) is counted but not
     * summed, the rest are debits.
     */
    public static TransactionSummary calculateTotalTransactionAmountSum(List<Message2> messages) {
        TransactionSummary summary = new TransactionSummary();
        long debit = 0;
        long credit = 0;
        for (Message2 message : messages) {
            int dataType = dataType(message);
            if (dataType >= 10) {
                credit += message.getAmount();
            } else if (dataType != -1) {
                debit += message.getAmount();
            }
        }
        summary.setSum(debit - credit);
        summary.setCount(messages.size());
        return summary;
    }

    /**
     * The type in the message's data, -1 without data and 0 when the data can't be read, as the
     * database reads it.
     */
    private static int dataType(Message2 message) {
        if (message.getData() == null || message.getData().equals("")) {
            return -1;
        }
        try {
            return new JSONObject(message.getData()).getInt("type");
        } catch (JSONException e) {
            return 0;
        }
    }

    /**
     * The tags as HTML, each in its own colour.
     */
    public static String prepareTagsForShowInDetail(AppDao dao, List<String> tags) {
        StringBuilder html = new StringBuilder();
        for (String tag : tags) {
            if (html.length() > 0) {
                html.append("&nbsp;&nbsp;");
            }
            html.append("<font color='").append(dao.getTagColor(tag)).append("'>").append(tag).append("</font>");
        }
        return html.toString();
    }

    /**
     * Plays the default notification sound.
     */
    public static void ring(Context context) {
        Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) {
            ringtone.play();
        }
    }
}
