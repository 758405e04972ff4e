/*
 * Lets the user change the registered phone number. Tapping the field turns it into an editable
 * number input and reveals the done button. The done button opens a confirmation dialog through
 * showConfirmDialog, and the overridden doOnConfirm then runs the checks. A number that passes
 * validation and differs from the stored phone_no is sent to the push client's
 * requestVerificationCode. On success the screen hands over to ActivationActivity. On a failed
 * check or a failed request it shows an error dialog and hides the progress bar again.
 */
package com.lorredex.core.activity.settings;

import util.NumberTextWatcher;
import util.TransactionUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import app.model.ScreenType;

import com.lorredex.citybankpush.R;
import com.lorredex.core.PushApplication;
import com.lorredex.core.activity.BaseActivity;
import com.lorredex.core.activity.registartion.ActivationActivity;
import com.lorredex.core.widget.Button;
import com.lorredex.core.widget.CustomDialogBuilder;
import com.lorredex.core.widget.EditText;
import com.lorredex.push.AdpPushClient;
import com.lorredex.push.Callback;

public class NumberEditActivity extends BaseActivity {

    private ProgressBar progressBar;
    private EditText phoneEditText;
    private Button doneButton;
    private InputMethodManager inputMethodManager;
    /**
     * Set to the view that triggered the done click. doOnConfirm uses its window token to hide the
     * soft keyboard, so it must be assigned before the confirmation dialog is shown.
     */
    private View internalView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TAG = "NumberEditActivity";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_edit);
        PushApplication.currentActivity = this;
        setActionBarType(ScreenType.SUB_MENU);

        // Init Actionbar
        initActionBar();
        initializeActionBarTitle(getTitle().toString());

        // Text Fields
        phoneEditText = (EditText) findViewById(R.id.phoneEditText);
        doneButton = (Button) findViewById(R.id.doneButton);
        phoneEditText.addTextChangedListener(new NumberTextWatcher(phoneEditText));
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // The stored number fills the field, or an empty string when phone_no has never been
        // saved.
        String phone = myPref.getString("phone_no", "");
        phoneEditText.setText(phone);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        phoneEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing is switched on only on tap: the cursor, focus in touch mode and numeric
                // input type are enabled here, and the done button appears together with a forced
                // soft keyboard.
                phoneEditText.setCursorVisible(true);
                phoneEditText.setFocusableInTouchMode(true);
                phoneEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                phoneEditText.requestFocus();
                doneButton.setVisibility(View.VISIBLE);
                inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
            }
        });

        // Confirm Button
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded first so doOnConfirm has a view to take a window token from.
                setInternalView(v);
                showConfirmDialog(getString(R.string.msg_edit_number));
            }
        });

    }

    @Override
    protected void doOnConfirm() {

        // The bar is shown up front, so each of the three branches below must hide it again: on
        // the spot for the two dialogs, or in a callback for the request.
        progressBar.setVisibility(View.VISIBLE);

        // The raw text passes through TransactionUtils.persianToDecimal, so both the pattern check
        // and the request use the converted string.
        final String phone = TransactionUtils.persianToDecimal(phoneEditText.getText().toString());

        // matches() needs the whole string to fit: exactly 11 digits starting with 09. For example
        // 09123456789 passes, while 9123456789 (10 digits) and 091234567890 (12 digits) fail.
        if (!"".equals(phone) && phone.matches("^[0][9][0-9]{9}")) {
            doneButton.setVisibility(View.INVISIBLE);
            inputMethodManager.hideSoftInputFromWindow(getInternalView().getWindowToken(), 0);
            // Resubmitting the number already stored under phone_no sends no request and shows the
            // equal_phone_number message instead.
            if (!phone.equals(myPref.getString("phone_no", ""))) {
                AdpPushClient client = ((PushApplication) getApplication()).getPushClient();
                client.requestVerificationCode(phone, new Callback() {
                    @Override
                    public void onSuccess(Object o) {
                        progressBar.setVisibility(View.INVISIBLE);
                        Intent i = new Intent(NumberEditActivity.this, ActivationActivity.class);
                        // CLEAR_TOP together with finish() leaves this screen off the back stack
                        // once activation begins.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("phoneNo", phone);
                        // ActivationActivity receives the new number under phoneNo and the
                        // reRegister flag set to true.
                        i.putExtra("reRegister", true);
                        startActivity(i);
                        finish();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        progressBar.setVisibility(View.INVISIBLE);
                        new CustomDialogBuilder(NumberEditActivity.this, getString(R.string.invalid_unknown)).create().show();
                    }
                });
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                new CustomDialogBuilder(this, getString(R.string.equal_phone_number)).create().show();
            }
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            new CustomDialogBuilder(this, getString(R.string.invalid_phone_no)).create().show();
        }
    }

    public View getInternalView() {
        return internalView;
    }

    public void setInternalView(View internalView) {
        this.internalView = internalView;
    }

}
