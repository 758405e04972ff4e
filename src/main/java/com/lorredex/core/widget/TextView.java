package com.lorredex.core.widget;

import app.constants.AppConstants;
import util.TransactionUtils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

/**
 * Label with the bundled font; setText converts via TransactionUtils.toPersianNumber unless
 * skipPersianStyle is set.
 */
public class TextView extends android.widget.TextView {
	
	private boolean skipPersianStyle;

	public TextView(Context context) {
		super(context);
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), AppConstants.APPLICATION_FONT));
	}

	public TextView(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), AppConstants.APPLICATION_FONT));
	}

	public TextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), AppConstants.APPLICATION_FONT));
	}

	public boolean isSkipPersianStyle() {
		return skipPersianStyle;
	}

	public void setSkipPersianStyle(boolean skipPersianStyle) {
		this.skipPersianStyle = skipPersianStyle;
	}

    /**
     * This also runs inside the super constructor while skipPersianStyle is still false, so text
     * from XML is always converted. toString drops any spans; null is passed on as it is.
     */
    @Override
    public void setText(CharSequence text, android.widget.TextView.BufferType type) {
        CharSequence persianNumber = text;
        if (!isSkipPersianStyle() && text != null) {
        	persianNumber = TransactionUtils.toPersianNumber(text.toString());
        }
        super.setText(persianNumber, type);
    }
}
