/*
 * Starts registration: it checks that the entered mobile number has 11 digits and begins with 09,
 * then asks the push client to send a verification code. On success, it passes the number and the
 * reRegister flag to ActivationActivity and closes itself. When reRegister is false and a
 * "phone_no" entry already exists in default preferences, it opens MainActivity instead.
 * ActivationActivity writes that entry after a code is accepted.
 */
package com.lorredex.core.activity.registartion;

import util.NumberTextWatcher;
import util.TransactionUtils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;

import com.lorredex.citybankpush.R;
import com.lorredex.core.PushApplication;
import com.lorredex.core.activity.MainActivity;
import com.lorredex.core.widget.EditText;
import com.lorredex.core.widget.TextView;
import com.lorredex.core.widget.CustomDialogBuilder;
import com.lorredex.push.AdpPushClient;
import com.lorredex.push.Callback;

public class RegisterActivity extends Activity {
    EditText phoneEditText;
    ProgressBar progressIndicator;
    /**
     * True only when the launching intent sets it, as ActivationActivity's retry does. It turns
     * off the stored-number shortcut below.
     */
    private boolean reRegister = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        if (this.getIntent().getExtras() != null && this.getIntent().getExtras().get("reRegister") != null)
            reRegister = this.getIntent().getExtras().getBoolean("reRegister");

        if (!reRegister) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // Either an existing key or a non-empty stored value counts as already verified.
            if (prefs.contains("phone_no") || !"".equals(prefs.getString("phone_no", "")))
                openMainActivity();
        }

        phoneEditText = (EditText) findViewById(R.id.phoneEditText);
        progressIndicator = (ProgressBar) findViewById(R.id.progressBar);

        phoneEditText.addTextChangedListener(new NumberTextWatcher(phoneEditText));
        findViewById(R.id.doneButton).setOnClickListener(doneClickListener);

        setTitleText();
    }

    /**
     * get phone no and try to get verification code
     */
    View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            progressIndicator.setVisibility(View.VISIBLE);
            // Declared final because the callback reuses it as the "phoneNo" extra.
            final String phone = TransactionUtils.persianToDecimal(phoneEditText.getText().toString());
            // The regex must match the whole string: "09123456789" passes, while "9123456789" (10
            // digits) or "+989123456789" fail before any request is sent.
            if (phone.equals("") || !phone.matches("^[0][9][0-9]{9}")) {
                progressIndicator.setVisibility(View.INVISIBLE);
                new CustomDialogBuilder(RegisterActivity.this, getString(R.string.invalid_phone_no)).create().show();
                return;
            }
            AdpPushClient client = ((PushApplication) getApplication()).getPushClient();
            client.requestVerificationCode(phone, new Callback() {
                @Override
                public void onSuccess(Object object) {
                    progressIndicator.setVisibility(View.INVISIBLE);
                    Intent intent = new Intent(RegisterActivity.this, ActivationActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // These keys are the ones ActivationActivity reads in onCreate. Changing
                    // either name here requires the same change there.
                    intent.putExtra("phoneNo", phone);
                    intent.putExtra("reRegister", reRegister);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    progressIndicator.setVisibility(View.INVISIBLE);
                    // The dialog is skipped once the activity is finishing, because its window may
                    // already be going away.
                    if (!isFinishing())
                        new CustomDialogBuilder(RegisterActivity.this
                                , getString(R.string.invalid_unknown)).create().show();
                }
            });
        }
    };

    /**
     * set title string
     */
    private void setTitleText() {
        ((TextView) findViewById(R.id.titleTextView)).setText(getString(R.string.title_activity_register));
    }

    /**
     * open main activity
     */
    private void openMainActivity() {
        // CLEAR_TOP with finish() leaves MainActivity without this screen beneath it.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
