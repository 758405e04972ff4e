/*
 * Edit field that loads the app font from assets in each constructor, and overrides setText so
 * that text given to it is converted by TransactionUtils.toPersianNumber before it is shown.
 */
package com.lorredex.core.widget;

import app.constants.AppConstants;
import util.TransactionUtils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class EditText extends android.widget.EditText{

	public EditText(Context context) {
		super(context);
        // A new Typeface is created from the assets for every instance.
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), AppConstants.APPLICATION_FONT));
	}

	public EditText(Context context, AttributeSet attrs) {
		// Passing editTextStyle as the default style attribute keeps the theme's edit-field look
		// for fields inflated from XML.
		super(context, attrs, android.R.attr.editTextStyle);
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), AppConstants.APPLICATION_FONT));
	}

	public EditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), AppConstants.APPLICATION_FONT));
	}

    /**
     * toString drops any spans, so styled text arrives here as plain text. null is passed on as it
     * is.
     */
    @Override
    public void setText(CharSequence text, android.widget.TextView.BufferType type) {
        super.setText(text == null ? null : TransactionUtils.toPersianNumber(text.toString()), type);
    }
}
