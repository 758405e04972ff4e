/*
 * Button that draws its text in the app font, loaded from the assets.
 */
package com.lorredex.core.widget;

import app.constants.AppConstants;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class Button extends android.widget.Button{

	public Button(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.buttonStyle);
		// Skipped in the layout editor's preview, where isInEditMode is true.
		if (!isInEditMode()){
	        this.setTypeface(Typeface.createFromAsset(context.getAssets(), AppConstants.APPLICATION_FONT));
		}
	}

}
