package com.lorredex.core.activity;

import util.TransactionUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorredex.citybankpush.R;
import com.lorredex.core.PushApplication;
import com.lorredex.core.widget.Button;
import com.lorredex.core.widget.TextView;
import com.lorredex.push.AdpPushClient;
import com.lorredex.push.BadgeUpdate;
import com.lorredex.push.ConnectionStatus;
import com.lorredex.push.PushMessage;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import adapter.InboxCardViewAdapter;
import adapter.TransactionCardAdapter;

import app.db.AppDao;
import app.db.MessageDbHelper;
import app.model.Message2;

/**
 * Root of the activity hierarchy. It opens the shared DAO and keeps the current activity
 * registered as the push client's listener while it is in the foreground. The static lists and
 * adapters are shared by every screen in the process.
 */
public class ZeroActivity extends AppCompatActivity {
    public static String TAG;
    public List<Message2> itemData_inbox;
    public static List<Message2> withdrawalItems;
    public static List<Message2> depositItems;
    public static List<Message2> allItems;
    public List<String> inboxServerIds;
    public static List<String> withdrawalNewMessages = new ArrayList<>();
    public static List<String> depositNewMessages = new ArrayList<>();
    public static AppDao dao;
    static TextView transactionBadgeView;
    static TextView normalBadgeView;
    public InboxCardViewAdapter inboxRecycleViewAdapter;

    public static TransactionCardAdapter withdrawalAdapter = null;

    public static TransactionCardAdapter depositAdapter;
    public static TransactionCardAdapter allAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // dao is static and is reassigned by each activity created; all subclasses read it
        // afterwards.
        dao = MessageDbHelper.getInstance(ZeroActivity.this);
        registerPushListener();
    }

    protected void updateConnectionStatus(final ConnectionStatus connectionStatus) {
        RelativeLayout status = (RelativeLayout) findViewById(R.id.status_image);
        // If the layout has no status_image or no status is known yet, the indicator is left
        // unchanged. Enum values not listed also leave it unchanged.
        if (status != null && connectionStatus != null) {
            switch (connectionStatus) {
                case CONNECTED:
                    status.setBackgroundColor(getResources().getColor(R.color.connected_statues));
                    break;

                case CONNECTING:
                    status.setBackgroundColor(getResources().getColor(R.color.connecting_statues));
                    break;

                case DISCONNECTED:
                    status.setBackgroundColor(getResources().getColor(R.color.disconnected_statues));
                    break;

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers again on every resume because onPause removes the listener. The client's badge
        // is reset whenever any screen comes to the foreground.
        registerPushListener();
        ((PushApplication) getApplication()).getPushClient().resetBadge();

    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterPushListener();
    }

    @Override
    protected void onDestroy() {
        // Repeats the removal done in onPause before the activity is torn down.
        unregisterPushListener();
        super.onDestroy();
    }

    private void registerPushListener() {
        AdpPushClient pushClient = ((PushApplication) getApplication()).getPushClient();
        if (pushClient != null) {
            pushClient.setPushListener(this);
        }


        // Fetches the status right after registering, so the indicator shows a value without
        // waiting for a change event.
        fetchAndUpdateConnectionStatus();


    }

    private void unregisterPushListener() {
        AdpPushClient pushClient = ((PushApplication) getApplication()).getPushClient();
        if (pushClient != null) {
            pushClient.removePushListener(this);
        }
    }


    /**
     * Each push callback posts to the UI thread before touching views or adapters.
     */
    public void onEvent(final PushMessage message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handlePushMessage(message);
            }
        });
    }

    public void onEvent(final ConnectionStatus connectionStatus) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateConnectionStatus(connectionStatus);
            }
        });
    }

    public void onEvent(final BadgeUpdate badge) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // badge updates are not shown here
            }
        });

    }


    /**
     * Counts come from the database, not from the badge argument. A zero count hides a badge with
     * INVISIBLE, which keeps its layout space.
     */
    public void generateMainActivityBadges(int badge) {
        int unreadMessageCount = dao.getNormalUnreadMessagesCount();
        int transactionUnreadCount = dao.getTransactionUnreadMessagesCount(3, null);

        if (transactionBadgeView != null) {
            if (transactionUnreadCount != 0) {
                transactionBadgeView.setVisibility(View.VISIBLE);
                transactionBadgeView.setText(String.valueOf(transactionUnreadCount));
            } else {
                transactionBadgeView.setVisibility(View.INVISIBLE);
            }
        }

        if (normalBadgeView != null) {
            if (unreadMessageCount != 0) {
                normalBadgeView.setVisibility(View.VISIBLE);
                normalBadgeView.setText(String.valueOf(unreadMessageCount));
            } else {
                normalBadgeView.setVisibility(View.INVISIBLE);
            }
        }


        Intent i = new Intent(PushApplication.currentActivity, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    protected void fetchAndUpdateConnectionStatus() {
        AdpPushClient pushClient = ((PushApplication) getApplication()).getPushClient();
        if (pushClient != null) {
            pushClient.getStatus(new com.lorredex.push.Callback<ConnectionStatus>() {
                @Override
                public void onSuccess(ConnectionStatus connectionStatus) {
                    updateConnectionStatus(connectionStatus);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    Log.i(TAG, "errrror ");
                }
            });
        }

    }


    /**
     * Inflated on PushApplication.currentActivity. A null or blank message keeps the layout's
     * default text; otherwise the message is rendered as HTML.
     */
    public void showConfirmDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PushApplication.currentActivity);
        View view = ((LayoutInflater) PushApplication.currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_confirm_dialog, null);

        if (message != null && !message.trim().equals("")) {
            ((TextView) view.findViewById(R.id.message)).setText(Html.fromHtml(message));
        }


        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        Button confirmButton = (Button) view.findViewById(R.id.confirmButton);
        Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // doOnConfirm runs before the dialog is dismissed.
                doOnConfirm();
                alertDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Hook for subclasses; by default confirming only closes the dialog.
     */
    protected void doOnConfirm() {
    }

    /**
     * Acts only on a screen that has set inboxRecycleViewAdapter.
     */
    private void handlePushMessage(PushMessage pushMessage) {

        // only messages without data are added to the inbox list
        if (pushMessage.getData() == null && inboxRecycleViewAdapter != null) {
            String pushData = null;
            long amount = 0;
            int type = -1;
            if (pushMessage.getData() != null) {
                pushData = pushMessage.getData().toString();
                amount = Long.valueOf(pushMessage.getData().optString("amount").replaceAll(",", ""));
                type = Integer.parseInt(pushMessage.getData().optString("type").trim());
            }

            // Only the topic part after the first "/" is kept, so "a/b/c" becomes "b/c". With no
            // slash, indexOf returns -1 and the whole name is kept.
            Message2 m = new Message2(pushMessage.getId(),
                    pushMessage.getBody(),
                    new Timestamp(pushMessage.getCreatedAt()),
                    new Timestamp(new Date().getTime()),
                    false, pushData, pushMessage.getTopicName().substring(pushMessage.getTopicName().indexOf("/") + 1),
                    amount, type);
            // The newest message goes to index 0 and is the only one flagged as header; the
            // previous first item loses the flag.
            m.setHeader(true);
            if (itemData_inbox != null) {
                itemData_inbox.add(0, m);
                if (itemData_inbox.size() > 1) {
                    itemData_inbox.get(1).setHeader(false);

                }
            }

            inboxRecycleViewAdapter.notifyDataSetChanged();


            // inboxServerIds must be non-null whenever inboxRecycleViewAdapter is set.
            inboxServerIds.add(pushMessage.getId());

            TransactionUtils.ring(ZeroActivity.this);
        }

    }
}
