package com.lorredex.core.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;

import com.lorredex.citybankpush.R;
import com.lorredex.core.PushApplication;
import com.lorredex.core.widget.Button;
import com.lorredex.core.widget.TextView;

import app.model.ScreenType;

/**
 * Base for screens with the shared toolbar. It adds a process-wide preferences handle, the choice
 * of toolbar layout and the exit dialog.
 */
public class BaseActivity extends ZeroActivity {
    public static String TAG;

    public static SharedPreferences myPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // myPref is static, so only the first activity created in the process fetches the default
        // preferences. Later activities reuse that instance.
        if (myPref == null) {
            myPref = PreferenceManager.getDefaultSharedPreferences(this);
        }
    }

    private ScreenType actionBarType;

    public ScreenType getActionBarType() {
        return actionBarType;
    }

    public void setActionBarType(ScreenType actionBarType) {
        this.actionBarType = actionBarType;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being displayed, even though
        // onCreateOptionsMenu inflates it.
        return false;
    }

    /**
     * Needs a Toolbar with id actionBar in the current layout. Call setActionBarType first: with
     * no type set, a null custom view is passed to the action bar.
     */
    protected void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.actionBar);
        setSupportActionBar(toolbar);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        View mCustomView = null;

        if (getActionBarType() != null) {
            switch (getActionBarType()) {
                case LOGIN:
                    mCustomView = getLayoutInflater().inflate(R.layout.fragment_actionbar, null);
                    break;
                case HOME_PAGE:
                    mCustomView = getLayoutInflater().inflate(R.layout.fragment_actionbar, null);
                    break;
                // SUB_MENU is the only type with its own layout. LOGIN, HOME_PAGE and any other
                // value share fragment_actionbar.
                case SUB_MENU:
                    mCustomView = getLayoutInflater().inflate(R.layout.fragment_actionbar_sub, null);
                    break;
                default:
                    mCustomView = getLayoutInflater().inflate(R.layout.fragment_actionbar, null);
                    break;
            }
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setCustomView(mCustomView, layoutParams);
        }
    }

    /**
     * Call only after initActionBar has installed a custom view that contains titleTextView.
     */
    public void initializeActionBarTitle(String title) {
        TextView titleTextView = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.titleTextView);
        titleTextView.setText(title);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.in_right_2_left, R.anim.out_right_2_left);
        finish();
    }

    public static AlertDialog dialog;


    /**
     * The dialog is built on PushApplication.currentActivity, not on this, and is kept in the
     * static dialog field for the listeners below. Confirming finishes that current activity.
     */
    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PushApplication.currentActivity);
        View view = ((LayoutInflater) PushApplication.currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_exit_dialog, null);
        builder.setView(view);
        dialog = builder.create();
        dialog.show();
        Button confirmButton = (Button) view.findViewById(R.id.confirmButton);
        Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PushApplication.currentActivity.finish();
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               dialog.dismiss();
            }
        });

    }


}
