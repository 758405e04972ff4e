/*
 * Rewrites an edit field's text into Persian digits after each change. afterTextChanged passes the
 * text through format, and replaces it only when the result differs, so a text that is already
 * converted ends the cycle.
 */
package util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Shows the digits typed into a number field in Persian.
 */
public class NumberTextWatcher implements TextWatcher {
    private final EditText editText;

    public NumberTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String formatted = format(s.toString());
        if (!formatted.equals(s.toString())) {
            // setText fires afterTextChanged again, so the listener is taken off around it;
            // without this the method would re-enter on its own change.
            editText.removeTextChangedListener(this);
            editText.setText(formatted);
            // setText resets the cursor, so it is put back at the end of the new text. A digit
            // typed mid-text therefore moves the cursor to the end.
            editText.setSelection(formatted.length());
            editText.addTextChangedListener(this);
        }
    }

    /**
     * The text as the field shows it.
     */
    protected String format(String text) {
        return TransactionUtils.toPersianNumber(text);
    }
}
