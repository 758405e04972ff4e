/*
 * Alert dialog builder whose content view, set in the constructor, is an inflated layout that
 * shows the given text.
 */
package com.lorredex.core.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorredex.citybankpush.R;

/**
 * Customized Alert Dialog box for app with IRAN Sans font
 * 
 */
public class CustomDialogBuilder extends AlertDialog.Builder {

	public CustomDialogBuilder(Activity activity , String dialogText) {
		super(activity);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.fragment_custom_dialog,
                       (ViewGroup) activity.findViewById(R.id.layout_dialog_root));
 
        // TextView here is this package's class, so the dialog_text view must be one, and its
        // setText passes the text through TransactionUtils.toPersianNumber.
        TextView text = (TextView) layout.findViewById(R.id.dialog_text);
        text.setText(dialogText);
        
        super.setView(layout);
	}

}
