/*
 * Base activity that shares one dao and one preferences object through static fields, plus a back
 * transition and an action-bar title setter. Preferences are fetched only on the first creation,
 * while dao is reassigned on every onCreate.
 */
package com.lorredex.core.activity.transactionMessages;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.lorredex.citybankpush.R;
import com.lorredex.core.activity.ZeroActivity;
import com.lorredex.core.widget.TextView;

import app.db.AppDao;
import app.db.MessageDbHelper;

public class TabBaseActivity extends ZeroActivity {
    public static AppDao dao;
    public static SharedPreferences myPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (myPref == null)
            myPref = PreferenceManager.getDefaultSharedPreferences(this);

        dao = MessageDbHelper.getInstance(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the right-to-left exit animation after the default back handling.
        overridePendingTransition(R.anim.in_right_2_left, R.anim.out_right_2_left);
        finish();
    }

    public void initializeActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            // Expects a custom action bar view containing titleTextView; without a support action
            // bar nothing happens.
            TextView tv = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.titleTextView);
            tv.setText(title);
        }
    }
}
