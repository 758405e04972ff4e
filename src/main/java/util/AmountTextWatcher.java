package util;

import android.widget.EditText;

import app.constants.AppConstants;

/**
 * Keeps an amount field's digits grouped in threes as they are typed.
 */
public class AmountTextWatcher extends NumberTextWatcher {

    public AmountTextWatcher(EditText editText) {
        super(editText);
    }

    @Override
    protected String format(String text) {
        String digits = TransactionUtils.persianToDecimal(text).replace(AppConstants.AMOUNT_SEPARATOR, "");
        return TransactionUtils.toPersianNumber(TransactionUtils.addAmountSeparator(digits));
    }
}
