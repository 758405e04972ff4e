/*
 * Shared constants for the app, declared as interface fields so each is implicitly public, static
 * and final. They cover bundle and JSON keys, preference names, notification channel names,
 * input-validation patterns, a color palette, broadcast action names and a crash-report endpoint.
 */
package app.constants;

import java.util.Arrays;
import java.util.List;

public interface AppConstants {
  String Key_TEXT = "text";
  String IMAGE_URL = "adUrl";
  String KEY_DESCRIPTION = "my_desc";
  String KEY_TITLE = "title";
  String KEY_TYPE = "type";
  String KEY_DESC = "desc";
  String KEY_TAGS = "tags";
  String EXP_DATE = "expDate";
  String KEY_SERVER_ID = "serverId";
  String KEY_DEPOSIT_NUMBER = "aId";
  String KEY_BILL_ID = "shgh";
  String KEY_PAYMENT_ID = "shp";
  String KEY_PAYMENT_CODE = "kp";
  String KEY_DATA = "data";
  String KEY_TIME = "time";
  String KEY_DATE = "date";
  String KEY_AMOUNT = "amount";
  String KEY_BALANCE = "balance";

  String APPLICATION_FONT = "fonts/IRANSans.ttf";

  String PREFERENCE_PHONE_NO = "phone_no";

  String NORMAL_KEY = "normal_message";
  String LAST_BALANCE = "balance";

  String LAST_BALANCE_DATE = "balance_date";

  String CHANNEL_NAME_DEPOSITE_KEY = "alert";
  String CHANNEL_NAME_GENERAL_KEY = "public/+";

  String DEPOSIT_KEY = "deposit";
  String WITHDRAWAL_KEY = "withdrawal";

  /**
   * Both filter lists have seven entries, so index i in this list lines up with index i in
   * messageFiltersMeaning. Arrays.asList gives fixed-size lists, so add or remove throws
   * UnsupportedOperationException.
   */
  List<String> messageFilters = Arrays.asList("saham", "ghati", "shoab", "khadamat", "bashgah", "ghore", "tashilat");
  List<String> messageFiltersMeaning = Arrays.asList("\u0633\u0647\u0627\u0645",
      "\u0642\u0637\u0639\u06cc \u062e\u062f\u0645\u0627\u062a", "\u0634\u0639\u0628",
      "\u062e\u062f\u0645\u0627\u062a \u0646\u0648\u06cc\u0646",
      "\u0628\u0627\u0634\u06af\u0627\u0647 \u0645\u0634\u062a\u0631\u06cc\u0627\u0646",
      "\u0642\u0631\u0626\u0647 \u06a9\u0634\u06cc \u0648 \u062c\u0648\u0627\u06cc\u0632",
      "\u062a\u0633\u0647\u06cc\u0644\u0627\u062a");

  /**
   * With String.matches, which must match the whole input, this accepts exactly five digits. With
   * Matcher.find, only the first five characters are checked.
   */
  String ACTIVATION_CODE_REGEX = "^[0-9]{5}";
  /**
   * Requires a leading 0, then 9, then nine more digits, eleven characters in all, for example
   * 09123456789.
   */
  String MOBILE_NO_REGEX = "^[0][9][0-9]{9}";
  String APP_PREVIOUSLY_STARTED = "app_previously_started";
  String MENU_PREVIOUSLY_STARTED = "menu_previously_started";
  String TAG_PREVIOUSLY_STARTED = "tag_previously_started";
  String TRANSACTION_PREVIOUSLY_STARTED = "transaction_previously_started";

  /**
   * Twelve hex color strings, in a form that Color.parseColor accepts.
   */
  List<String> myColorlist = Arrays.asList("#41C200", "#FAD900", "#FF9F19", "#F54747", "#A632DB", "#0079BF", "#00C2E0", "#ffd500", "#45E660", "#00ceb1", "#FF78CB", "#4D4D4D");

  String MSG_SAVED_2_DB = "com.adp.ansar.newmessage_saved_2_db";
  String MSG_SAVED_2_DB_EXTRA = "com.adp.ansar.newmessage_saved_2_db_EXTRA";
  String AMOUNT_SEPARATOR = ",";
  String CRASH_REPORT_BASE_URL = "https://push.example/api/crashReports?access_token=YOUR_ACCESS_TOKEN";
}
