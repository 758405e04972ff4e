package util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps an amount field's digits grouped in threes as they are typed.
 */
public class AmountTextWatcher implements TextWatcher {
    private final EditText editText;

    public AmountTextWatcher(EditText editText) {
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
        String digits = TransactionUtils.persianToDecimal(s.toString()).replace(",", "");
        String grouped = TransactionUtils.toPersianNumber(TransactionUtils.addAmountSeparator(digits));
        if (!grouped.equals(s.toString())) {
            editText.removeTextChangedListener(this);
            editText.setText(grouped);
            editText.setSelection(grouped.length());
            editText.addTextChangedListener(this);
        }
    }
}
