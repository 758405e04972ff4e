/*
 * Settings screen that shows the stored phone number and the app version name, and toggles the
 * push client's subscription to the public/+ topic. The edit-number and clear-data buttons each
 * record a pending action before opening a shared confirmation dialog. doOnConfirm acts on
 * whichever action was recorded last. Help opens in its own activity with a slide transition.
 */
package com.lorredex.core.activity.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import app.model.ScreenType;

import com.lorredex.citybankpush.R;
import com.lorredex.core.PushApplication;
import com.lorredex.core.activity.BaseActivity;
import com.lorredex.core.activity.registartion.RegisterActivity;
import com.lorredex.core.widget.TextView;
import com.lorredex.push.AdpPushClient;
import com.lorredex.push.Callback;
import com.crashlytics.android.Crashlytics;
import com.kyleduo.switchbutton.SwitchButton;

public class SettingActivity extends BaseActivity {

    protected static final String CLEAR_DATA_ACTION = "clearData";
    protected static final String EDIT_NUMBER_ACTION = "editNumber";
    /**
     * Starts empty, and then doOnConfirm matches neither action and does nothing. Each later
     * button press overwrites it, so only the most recent choice counts.
     */
    private String pendingAction = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TAG = "SettingActivity";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        PushApplication.currentActivity = this;
        setActionBarType(ScreenType.SUB_MENU);
        // Init Actionbar
        initActionBar();
        initializeActionBarTitle(getTitle().toString());

        setUpPhoneAndSubscription();
        showVersion();
    }

    private void setUpPhoneAndSubscription() {
        final AdpPushClient client = ((PushApplication) getApplication()).getPushClient();
        final SwitchButton switchButton = (SwitchButton) findViewById(R.id.switch2);

        String phoneNo = myPref.getString("phone_no", "");
        TextView phoneTextView = (TextView) findViewById(R.id.phone_no);
        phoneTextView.setText(phoneNo);

        String[] subscriptions = client.getSubscriptions();
        // The switch starts checked only when some subscription, after trim, is exactly public/+.
        // Otherwise it keeps its layout default, because this loop never unchecks it.
        for (String subscribe : subscriptions) {
            if (subscribe.trim().equals("public/+")) {
                switchButton.setChecked(true);
            }
        }

        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isChecked is read inside the click handler, so a switch left on subscribes to
                // public/+ and one left off unsubscribes. Both callbacks are empty, so the outcome
                // of the call has no effect on this screen.
                if (switchButton.isChecked()) {
                    client.subscribe("public/+", false, new Callback() {
                        @Override
                        public void onSuccess(Object o) {
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                        }
                    });
                } else {
                    client.unsubscribe("public/+", new Callback() {
                        @Override
                        public void onSuccess(Object o) {
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                        }
                    });
                }
            }
        });

    }

    private void showVersion() {
        try {
            // versionName is read from this package's PackageInfo and placed into the
            // R.string.version format.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            TextView versionText = (TextView) findViewById(R.id.version_text);
            versionText.setText(String.format(getString(R.string.version), versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the exception is logged to Crashlytics and the version
            // text keeps its layout content.
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Public with a single View parameter, the signature a layout onClick handler needs. It points
     * PushApplication.currentActivity back at this screen before opening the dialog.
     */
    public void gotoEditPhone(View v) {
        PushApplication.currentActivity = this;
        pendingAction = EDIT_NUMBER_ACTION;
        showConfirmDialog(getString(R.string.msg_edit_number));
    }

    public void goToHelp(View v) {
        Intent i = new Intent(this, HelpActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.in_left_2_right, R.anim.out_left_2_right);
    }

    public void clearData(View v) {
        PushApplication.currentActivity = this;
        pendingAction = CLEAR_DATA_ACTION;
        showConfirmDialog(getString(R.string.msg_app_clear_data_confirm));
    }

    @Override
    protected void doOnConfirm() {
        if (pendingAction.equals(CLEAR_DATA_ACTION)) {
            dao.clearData();
        } else if (pendingAction.equals(EDIT_NUMBER_ACTION)) {
            // Confirming an edit opens RegisterActivity with reRegister set to true and leaves
            // this screen on the stack.
            Intent i = new Intent(this, RegisterActivity.class);
            i.putExtra("reRegister", true);
            startActivity(i);
        }
    }

}
