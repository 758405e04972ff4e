/*
 * Takes the activation code for the phone number that RegisterActivity passed in and checks it
 * with the shared push client. When the server's reply holds a true "result", it stores the number
 * in default shared preferences. It then registers or re-registers the push user, depending on the
 * reRegister flag carried through the intents, and opens MainActivity. Retry sends the same flag
 * back to RegisterActivity so a new code can be requested. The progress bar is shown while a check
 * runs and hidden again when it returns.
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
import com.lorredex.core.widget.Button;
import com.lorredex.core.widget.EditText;
import com.lorredex.core.widget.CustomDialogBuilder;
import com.lorredex.push.AdpPushClient;
import com.lorredex.push.Callback;
import com.crashlytics.android.Crashlytics;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivationActivity extends Activity {
    private EditText codeEditText;
    private ProgressBar progressIndicator;
    /**
     * Stays null when the intent has no "phoneNo" extra. It is sent with the code as it is and
     * saved once the code is accepted.
     */
    private String phoneNumber;
    /**
     * Picks register or reRegister after a valid code, and goes back unchanged on retry. It keeps
     * false unless the extra is present.
     */
    private boolean reRegister = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Object phoneObj = bundle.get("phoneNo");
            if (phoneObj != null)
                phoneNumber = (String) phoneObj;
            // Checking get() first means a missing key keeps the default false rather than relying
            // on getBoolean's fallback.
            if (bundle.get("reRegister") != null)
                reRegister = bundle.getBoolean("reRegister");
        }

        codeEditText = (EditText) findViewById(R.id.codeEditText);
        progressIndicator = (ProgressBar) findViewById(R.id.progressBar);

        findViewById(R.id.doneButton).setOnClickListener(doneClickListener);
        ((Button) findViewById(R.id.retryButton)).setOnClickListener(retryClickListener);

        codeEditText.addTextChangedListener(new NumberTextWatcher(codeEditText));


    }

    /**
     * go back to registration to resend the activation code
     */
    View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ActivationActivity.this, RegisterActivity.class);
            // finish() below removes this screen, so Back from the registration screen does not
            // return to a code for an old request.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("reRegister", reRegister);
            startActivity(intent);
            finish();
        }
    };

    /**
     * verify user mobile no
     */
    View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shown before validation so one indicator covers both local rejection and the network
            // call. Every early return must hide it again.
            progressIndicator.setVisibility(View.VISIBLE);
            String code = TransactionUtils.persianToDecimal(codeEditText.getText().toString());
            // matches() must consume the whole string, so only exactly five ASCII digits pass
            // after the digit conversion above. For example, "12345" passes, while "1234",
            // "123456" and "12a45" are rejected without any network call.
            if (code.equals("") || !code.matches("^[0-9]{5}")) {
                progressIndicator.setVisibility(View.INVISIBLE);
                new CustomDialogBuilder(ActivationActivity.this
                        , getString(R.string.invalid_activation_code)).create().show();
                return;
            }
            // The client is the one held by PushApplication, so register or reRegister later acts
            // on that same instance.
            final AdpPushClient client = ((PushApplication) getApplication()).getPushClient();
            client.verifyUserCode(phoneNumber, code, new Callback() {
                @Override
                public void onSuccess(Object object) {

                    try {

                        progressIndicator.setVisibility(View.INVISIBLE);
                        // Only a true "result" in the response counts as a valid code. A reply
                        // without it throws JSONException and shows the unknown-error dialog.
                        if (new JSONObject(object.toString()).getBoolean("result")) {
                            // Saving "phone_no" is what lets RegisterActivity skip straight to
                            // MainActivity on later launches.
                            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ActivationActivity.this);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("phone_no", phoneNumber);
                            editor.apply();
                            // The number is sent in international form (PushApplication.userIdOf).
                            // Both branches subscribe to the same topics.
                            if (reRegister)
                                client.reRegister(PushApplication.userIdOf(phoneNumber), new String[]{"alert", "public/+"});
                            else
                                client.register(PushApplication.userIdOf(phoneNumber), new String[]{"alert", "public/+"});
                            // CLEAR_TOP together with finish() keeps this screen and the
                            // registration steps from staying under MainActivity.
                            Intent intent = new Intent(ActivationActivity.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        } else {
                            // A false result leaves the user here with the same number, so they
                            // can correct the code or press retry.
                            new CustomDialogBuilder(ActivationActivity.this, getString(R.string.invalid_activation_code)).create().show();
                        }
                    } catch (JSONException e) {
                        // The parse failure is reported to Crashlytics before the generic error
                        // dialog, so malformed replies can be traced.
                        Crashlytics.logException(e);
                        e.printStackTrace();
                        new CustomDialogBuilder(ActivationActivity.this, getString(R.string.invalid_unknown)).create().show();
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    progressIndicator.setVisibility(View.INVISIBLE);
                    // A failure can arrive after the activity has begun finishing, and showing a
                    // dialog on a finishing window is skipped.
                    if (!isFinishing())
                        new CustomDialogBuilder(ActivationActivity.this
                                , getString(R.string.invalid_unknown)).create().show();
                }
            });
        }
    };
}
