/*
 * Settings screen with two entries: one opens tag management and the other opens the menu editor.
 * The first click on each entry writes a per-entry flag to the default shared preferences and
 * shows a two-slide intro instead. When the intro returns, onActivityResult tells the two apart by
 * request code and opens the screen that click would have opened. Later clicks skip the intro and
 * go straight to the target screen.
 */
package com.lorredex.core.activity.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorredex.citybankpush.R;
import com.lorredex.core.PushApplication;
import com.lorredex.core.activity.BaseActivity;
import com.lorredex.core.activity.intro.IntroActivity;
import com.lorredex.core.activity.tags.ManageTagsActivity;

import java.util.ArrayList;
import java.util.List;

import app.model.IntroItem;
import app.model.IntroList;
import app.model.ScreenType;

public class FinancialActivity extends BaseActivity {

    /**
     * Request codes passed when starting the intros; onActivityResult uses them to pick which
     * screen to open afterwards.
     */
    private final int tagRequestCode = 0;
    private final int menuRequestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_financial);
        PushApplication.currentActivity = this;
        this.setActionBarType(ScreenType.SUB_MENU);
        initActionBar();
        initializeActionBarTitle(getTitle().toString());
        setUpItemClicks();



    }

    // Sets up the click handlers of the tag and menu items
    private void setUpItemClicks() {
        // The tag entry is wired only if it is found in the layout; the menu entry is used without
        // that check.
        RelativeLayout tagButton = (RelativeLayout) findViewById(R.id.financial_menu_item_1_layout);
        final RelativeLayout menuButton = (RelativeLayout) findViewById(R.id.financial_menu_item_2_layout);
        if (tagButton != null) {
            tagButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());


                    //Check if tab started before
                    if (!settings.getBoolean("tag_previously_started", false)) {
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("tag_previously_started", Boolean.TRUE);
                        // apply writes in the background, but the in-memory preferences already
                        // hold the flag for the next click.
                        editor.apply();

                        // Returns so the target screen is not opened now; it opens later from
                        // onActivityResult.
                        showTagIntro();
                        return;
                    }


                    Intent intent = new Intent(FinancialActivity.this, ManageTagsActivity.class);
                    startActivity(intent);
                    // Slides the new screen in with the same pair of animations used on every
                    // navigation path here.
                    overridePendingTransition(R.anim.in_left_2_right, R.anim.out_left_2_right);
                }
            });
        }
        assert menuButton != null;
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

                //Check if tab started before
                if (!settings.getBoolean("menu_previously_started", false)) {
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("menu_previously_started", Boolean.TRUE);
                    editor.apply();

                    showMenuIntro();
                    return;
                }

                Intent intent = new Intent(FinancialActivity.this, MenuAddactivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_left_2_right, R.anim.out_left_2_right);
            }
        });
    }

    // Shows the tag intro slides
    private void showTagIntro() {
        IntroList introList = new IntroList();
        List<IntroItem> list = new ArrayList<IntroItem>();

        String tagDescriptionParagraph1 = "";
        // The first slide's text joins three strings with newlines; the second slide uses a single
        // string.
        tagDescriptionParagraph1 += getString(R.string.intro_p1_tag_definition) + '\n';
        tagDescriptionParagraph1 += getString(R.string.intro_p1_default_tag) + "\n";
        tagDescriptionParagraph1 += getString(R.string.intro_p1_click_on_add_tag);

        String tagDescriptionParagraph2 = getString(R.string.intro_p2_insert_tag);

        // Each slide takes a title, body text and drawable; the three trailing arguments are
        // passed as 0.
        IntroItem tabInfoP1 = new IntroItem(getString(R.string.intro_p1_tag_title), tagDescriptionParagraph1, R.drawable.tag_modal_p1, 0, 0, 0);
        IntroItem tabInfoP2 = new IntroItem(getString(R.string.intro_p2_tag_title), tagDescriptionParagraph2, R.drawable.tag_modal_p2, 0, 0, 0);
        list.add(tabInfoP1);
        list.add(tabInfoP2);
        introList.setIntroObjectList(list);
        Intent intent = new Intent(FinancialActivity.this, IntroActivity.class);
        intent.putExtra("introSlide", introList);
        // Started for result with tagRequestCode so the return lands in onActivityResult and leads
        // on to tag management.
        startActivityForResult(intent, tagRequestCode);
    }

    private void showMenuIntro() {
        IntroList introList = new IntroList();
        List<IntroItem> list = new ArrayList<IntroItem>();

        String menuDescriptionParagraph1 = "";
        menuDescriptionParagraph1 += getString(R.string.intro_p1_menu_definition) + '\n';
        menuDescriptionParagraph1 += getString(R.string.intro_p1_default_menu) + "\n";
        menuDescriptionParagraph1 += getString(R.string.intro_p1_click_on_add_menu);

        String menuDescriptionParagraph2 = "";
        // Unlike the tag intro, the menu intro's second slide joins two strings with a newline.
        menuDescriptionParagraph2 += getString(R.string.intro_p2_insert_menu) + '\n';
        menuDescriptionParagraph2 += getString(R.string.intro_p2_select_tag);

        IntroItem tabInfoP1 = new IntroItem(getString(R.string.intro_p1_menu_title), menuDescriptionParagraph1, R.drawable.menu_modal_p1, 0, 0, 0);
        IntroItem tabInfoP2 = new IntroItem(getString(R.string.intro_p2_menu_title), menuDescriptionParagraph2, R.drawable.menu_modal_p2, 0, 0, 0);
        list.add(tabInfoP1);
        list.add(tabInfoP2);
        introList.setIntroObjectList(list);
        Intent intent = new Intent(FinancialActivity.this, IntroActivity.class);
        intent.putExtra("introSlide", introList);
        startActivityForResult(intent, menuRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are not read, so the follow-up screen opens however the intro ended;
        // any other request code does nothing.
        if (requestCode == tagRequestCode) {
            Intent intent = new Intent(FinancialActivity.this, ManageTagsActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.in_left_2_right, R.anim.out_left_2_right);
            return;
        }
        if (requestCode == menuRequestCode) {
            Intent intent = new Intent(FinancialActivity.this, MenuAddactivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.in_left_2_right, R.anim.out_left_2_right);
            return;
        }
    }
}
