/*
 * Help menu whose four handlers each pack a title and two paragraphs into an intent for
 * HelpContentActivity, which renders the paragraphs with Html.fromHtml. Paragraph parts are
 * therefore joined with "<br>" rather than newlines, and the financial help also wraps its section
 * headings in strong tags.
 */
package com.lorredex.core.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorredex.citybankpush.R;
import com.lorredex.core.PushApplication;
import com.lorredex.core.activity.BaseActivity;

import app.model.ScreenType;

public class HelpActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        PushApplication.currentActivity = this;
        this.setActionBarType(ScreenType.SUB_MENU);
        initActionBar();
        initializeActionBarTitle(getTitle().toString());
    }

    /**
     * Takes a View so it fits the signature of a layout onClick handler; the view itself is not
     * read, here or in the other three handlers.
     */
    public void goToTransactionHelp(View view){
        Intent intent = new Intent(this,HelpContentActivity.class);
        intent.putExtra("title",getString(R.string.menu_item_transaction));
        intent.putExtra("firstParagraph",getString(R.string.help_transaction_p1));

        // The second paragraph is two strings joined by an HTML line break.
        String secondParagraph = getString(R.string.help_transaction_p2);
        secondParagraph += "<br>";
        secondParagraph += getString(R.string.help_transaction_p2_2);
        intent.putExtra("secondParagraph",secondParagraph);
        startActivity(intent);
    }

    /**
     * Inbox help passes both resource strings unchanged, with no added markup.
     */
    public void goToInboxHelp(View view){
        Intent intent = new Intent(this,HelpContentActivity.class);
        intent.putExtra("title",getString(R.string.menu_item_inbox));
        intent.putExtra("firstParagraph",getString(R.string.help_inbox_p1));

        String secondParagraph = getString(R.string.help_inbox_p2);
        intent.putExtra("secondParagraph",secondParagraph);
        startActivity(intent);
    }

    public void goToFinancialHelp(View view){
        Intent intent = new Intent(this,HelpContentActivity.class);
        intent.putExtra("title",getString(R.string.title_activity_financial));

        String firstParagraph = getString(R.string.help_financial_p1);
        firstParagraph += "<br>";
        // Headings inside the financial text are built as HTML strong elements with an inline
        // style, so they render bold through Html.fromHtml in HelpContentActivity.
        firstParagraph += "<strong style=\"font-size: 200%;\">";
        firstParagraph += getString(R.string.help_financial_p1_title);
        firstParagraph +="</strong>";
        firstParagraph += "<br>";
        firstParagraph += getString(R.string.help_financial_p1_content_1);
        firstParagraph += "<br>";
        firstParagraph += getString(R.string.help_financial_p1_content_2);

        // Starts empty so the second section opens directly with its heading.
        String secondParagraph= "";
        secondParagraph += "<strong style=\"font-size: 200%;\">";
        secondParagraph += getString(R.string.help_financial_p2_title);
        secondParagraph +="</strong>";
        secondParagraph += "<br>";
        secondParagraph += getString(R.string.help_financial_p2_content_1);
        secondParagraph += "<br>";
        secondParagraph += getString(R.string.help_financial_p2_content_2);


        intent.putExtra("firstParagraph",firstParagraph);
        intent.putExtra("secondParagraph",secondParagraph);
        // Only this help page sets skipPersian, which HelpContentActivity passes to
        // setSkipPersianStyle on both paragraph views.
        intent.putExtra("skipPersian",true);
        startActivity(intent);
    }

    public void goToSettingHelp(View view){
        Intent intent = new Intent(this,HelpContentActivity.class);
        intent.putExtra("title",getString(R.string.menu_item_setting));


        // The settings text builds only the second paragraph, from seven strings separated by
        // "<br>"; the first paragraph is a single resource string.
        String secondParagraph = getString(R.string.help_setting_p2_line1);
        secondParagraph +="<br>";
        secondParagraph += getString(R.string.help_setting_p2_line2);
        secondParagraph +="<br>";
        secondParagraph += getString(R.string.help_setting_p2_line3);
        secondParagraph +="<br>";
        secondParagraph += getString(R.string.help_setting_p2_sub1);
        secondParagraph +="<br>";
        secondParagraph += getString(R.string.help_setting_p2_sub2);
        secondParagraph +="<br>";
        secondParagraph += getString(R.string.help_setting_p2_sub3);
        secondParagraph +="<br>";
        secondParagraph += getString(R.string.help_setting_p2_sub4);
        intent.putExtra("firstParagraph",getString(R.string.help_setting_p1));
        intent.putExtra("secondParagraph",secondParagraph);
        startActivity(intent);
    }
}
