/*
 * Shows one help page whose title, two HTML paragraphs and skipPersian flag arrive as intent
 * extras, as HelpActivity sends them.
 */
package com.lorredex.core.activity.settings;

import android.os.Bundle;
import android.text.Html;

import com.lorredex.citybankpush.R;
import com.lorredex.core.PushApplication;
import com.lorredex.core.activity.BaseActivity;
import com.lorredex.core.widget.TextView;

import app.model.ScreenType;

public class HelpContentActivity extends BaseActivity {

    private String title  = "";
    private boolean skipPersian = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_content);
        PushApplication.currentActivity = this;
        // Extras are read before initializeActionBarTitle so the title passed there comes from the
        // intent; with no title extra it stays empty.
        readIntentExtras();
        this.setActionBarType(ScreenType.SUB_MENU);
        initActionBar();
        initializeActionBarTitle(title);
    }

    // Reads the title and paragraphs from the intent extras
    @SuppressWarnings("deprecation")
    private void readIntentExtras() {
        // skipPersian is read before the paragraphs so both paragraph views get it before their
        // text is set; the single-argument Html.fromHtml is the deprecated call the annotation
        // covers.
        if(getIntent().getExtras() != null){
            if(getIntent().getExtras().getString("title") != null){
                title = getIntent().getExtras().getString("title");
            }
            if(getIntent().getExtras().get("skipPersian") != null){
                skipPersian = getIntent().getExtras().getBoolean("skipPersian");
            }
            // A missing paragraph extra leaves that view as the layout defines it.
            if(getIntent().getExtras().getString("firstParagraph") != null){
                TextView textView = (TextView) findViewById(R.id.p1_text_content);
                textView.setSkipPersianStyle(skipPersian);
                textView.setText(Html.fromHtml(getIntent().getExtras().getString("firstParagraph")));
            }
            if(getIntent().getExtras().getString("secondParagraph") != null){
                TextView textView = (TextView) findViewById(R.id.p2_text_content);
                textView.setSkipPersianStyle(skipPersian);
                textView.setText(Html.fromHtml(getIntent().getExtras().getString("secondParagraph")));
            }
        }
    }
}
