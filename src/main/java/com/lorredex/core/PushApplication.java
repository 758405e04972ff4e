package com.lorredex.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.lorredex.core.activity.MainActivity;
import com.lorredex.core.activity.ZeroActivity;
import com.lorredex.push.AdpPushClient;
import com.lorredex.push.PushMessage;

import org.json.JSONObject;

import java.sql.Timestamp;
import java.util.Date;

import app.constants.AppConstants;
import app.db.AppDao;
import app.db.MessageDbHelper;
import app.model.Message2;

/**
 * The application: it opens the database, starts the push client and stores every message the
 * client receives, then tells the open screens that it was saved.
 */
public class PushApplication extends Application {
    /**
     * The push server account of this app.
     */
    static final String APP_ID = "citybank/100200300";
    static final String API_KEY = "citybank-api-key";
    static final String USERNAME = "citybank";
    static final String PASSWORD = "citybank-password";

    public static Activity currentActivity;
    public static AppDao dao;
    private AdpPushClient pushClient;

    @Override
    public void onCreate() {
        super.onCreate();
        dao = MessageDbHelper.getInstance(this);
        pushClient = AdpPushClient.init(this, MainActivity.class, APP_ID, API_KEY, USERNAME, PASSWORD);
        pushClient.addListener(this);
        // a later launch registers the stored number's user again, with the topics it keeps
        String phoneNumber = PreferenceManager.getDefaultSharedPreferences(this).getString("phone_no", null);
        if (phoneNumber != null)
            pushClient.register(userIdOf(phoneNumber));
    }

    /**
     * The push user of a phone number, in international form: the leading 0 is dropped and "98"
     * is prefixed, so "09123456789" becomes "989123456789".
     */
    public static String userIdOf(String phoneNumber) {
        return "98" + (phoneNumber.startsWith("0") ? phoneNumber.substring(1) : phoneNumber);
    }

    public AdpPushClient getPushClient() {
        return pushClient;
    }

    /**
     * A message is a transaction when it carries data.
     */
    public static boolean isTransactionType(String data) {
        return data != null && !data.equals("");
    }

    public void clearMessages() {
        ZeroActivity.withdrawalNewMessages.clear();
        ZeroActivity.depositNewMessages.clear();
    }

    /**
     * Saves a received message as plain (type 0), withdrawal (1, data type 10 and above) or
     * deposit (2) and broadcasts which kind it was. It runs on the main thread, as the screens
     * that read the database do.
     */
    public void onEventMainThread(PushMessage pushMessage) {
        JSONObject data = pushMessage.getData();
        String pushData = null;
        long amount = 0;
        int dataType = -1;
        if (data != null) {
            pushData = data.toString();
            amount = Long.valueOf(data.optString("amount").replaceAll(",", ""));
            dataType = Integer.parseInt(data.optString("type").trim());
        }
        Message2 message = new Message2(pushMessage.getId(),
                pushMessage.getBody(),
                new Timestamp(pushMessage.getCreatedAt()),
                new Timestamp(new Date().getTime()),
                false, pushData, pushMessage.getTopicName().substring(pushMessage.getTopicName().indexOf("/") + 1),
                amount, dataType);
        int type = data == null ? 0 : dataType >= 10 ? 1 : 2;
        dao.saveMessage(message, type);

        String kind = AppConstants.NORMAL_KEY;
        if (type == 1) {
            kind = AppConstants.WITHDRAWAL_KEY;
            ZeroActivity.withdrawalNewMessages.add(pushMessage.getId());
        } else if (type == 2) {
            kind = AppConstants.DEPOSIT_KEY;
            ZeroActivity.depositNewMessages.add(pushMessage.getId());
        }
        Intent intent = new Intent(AppConstants.MSG_SAVED_2_DB);
        intent.putExtra(AppConstants.MSG_SAVED_2_DB_EXTRA, kind);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
