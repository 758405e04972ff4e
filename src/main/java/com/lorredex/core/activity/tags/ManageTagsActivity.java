/*
 * Lists every stored tag and lets the user add tags or mark which ones apply to a message. The tag
 * list, its adapter and justAddedTagTitles are static, so TagAlertDialogActivity can insert new
 * tags and refresh this screen without a result callback. When launched with extras, the screen
 * works for one messageId. It ticks the tags already saved for that message plus any just added,
 * and saves the ticked set as a comma-separated string on back. Without extras it is read-only.
 */
package com.lorredex.core.activity.tags;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lorredex.citybankpush.R;
import com.lorredex.core.PushApplication;
import com.lorredex.core.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import adapter.TagAdapter;

import app.db.AppDao;
import app.db.MessageDbHelper;
import app.model.ScreenType;
import app.model.Tag;

public class ManageTagsActivity extends BaseActivity {

    /**
     * Static state shared with TagAlertDialogActivity. adapter and list are replaced in onCreate
     * and onResume, and justAddedTagTitles is emptied after each save.
     */
    public static TagAdapter adapter;
    public static List<Tag> list;
    public static List<String> justAddedTagTitles = new ArrayList<>();
    private AppDao tagRepository;

    /**
     * Passed to TagAdapter, and it controls whether tags are marked as used for the current
     * message.
     */
    boolean readOnly = false;
    private String messageId;
    private int selectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_tags);
        PushApplication.currentActivity = this;
        setActionBarType(ScreenType.SUB_MENU);

        // Init Actionbar
        initActionBar();
        initializeActionBarTitle(getTitle().toString());

        tagRepository = MessageDbHelper.getInstance(this);
        getExtra();

        // Loaded once per creation. onResume rebinds this same list object, so in-place changes
        // such as inserts from the add dialog survive a resume.
        list = tagRepository.getAllTags();

    }

    @Override
    protected void onResume() {
        super.onResume();
        bindTagList();
    }

    private void bindTagList() {
        if (!readOnly) {
            // Marking only ever sets used to true, so flags set during an earlier pass, or through
            // the adapter, stay set.
            markUsedTags(list);
        }

        // A fresh adapter is built on every resume over the shared list and published through the
        // static field, so the add dialog notifies the adapter currently attached to the list
        // view.
        adapter = new TagAdapter(this, R.layout.fragment_tag_item, list, readOnly);
        final ListView listView = (ListView) findViewById(R.id.listView_tags);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();


        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAddTagDialog();
            }
        });

        /*Hide Fab button on scroll down*/
        final Animation animFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);


        // ABSOLUTE deltas give a vertical slide from 120 px below the button's position back to 0.
        // setFillAfter keeps the end position once the animation completes.
        final TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 120f, Animation.ABSOLUTE, 0f);
        translateAnimation.setFillAfter(true);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            private int previousFirstItem;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                Log.i("ManageTags", "scroll ---");

                // Direction comes from comparing the first visible index with the last call's
                // value, which starts at 0. Going from 3 to 5 counts as scrolling down, from 5 to
                // 3 as scrolling up, and an unchanged index attaches nothing.
                if (previousFirstItem < firstVisibleItem) {
                    Log.i("SCROLLING DOWN", "TRUE");
                    fab.setAnimation(translateAnimation);

                }
                if (previousFirstItem > firstVisibleItem) {
                    Log.i("SCROLLING UP", "TRUE");
                    fab.setAnimation(animFadeIn);

                }
                previousFirstItem = firstVisibleItem;
            }
        });
        fab.setVisibility(View.VISIBLE);

    }

    private void openAddTagDialog() {
        Intent intent = new Intent(ManageTagsActivity.this, TagAlertDialogActivity.class);
        intent.putExtra("messageId", messageId);
        startActivity(intent);
    }

    /**
     * A tag counts as used when its title is in justAddedTagTitles or appears among the message's
     * saved card tags. Matching uses exact title equality.
     */
    private void markUsedTags(List<Tag> alltags) {
        List<String> tagList = tagRepository.getCardTags(messageId);
        for (int i = 0; i < alltags.size(); i++) {
            if (justAddedTagTitles.contains(alltags.get(i).getTitle())) {
                alltags.get(i).setUsed(true);
            }
            for (int j = 0; j < tagList.size(); j++) {
                if (alltags.get(i).getTitle().equals(tagList.get(j))) {
                    alltags.get(i).setUsed(true);
                }
            }
        }
    }

    public void getExtra() {
        Intent intent = getIntent();
        // Any extras at all switch on edit mode, even when messageId is absent and therefore null.
        if (intent.getExtras() != null) {
            messageId = intent.getStringExtra("messageId");
            readOnly = false;
        } else {
            readOnly = true;
        }
    }

    /**
     * Returns the titles of used tags in list order. Unused tags are skipped, and an empty input
     * gives an empty list.
     */
    public List<String> getTagsFromUi(List<Tag> all) {
        List<String> ret = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).isUsed()) {
                ret.add(all.get(i).getTitle());
            }
        }
        return ret;
    }

    public void saveUserTags() {
        String csvTags = "";
        // Every used title gets a leading comma, and the first one is cut off afterwards. With A
        // used, B unused and C used, the loop builds ",A,C" and saves "A,C". With no tags used, an
        // empty string is saved.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isUsed()) {
                csvTags += "," + list.get(i).getTitle();
            } else {
                csvTags += "";
            }
        }
        if (!csvTags.equals("")) {
            csvTags = csvTags.substring(1);
        }
        tagRepository.saveCardTags(csvTags, messageId);
        // Cleared after saving, so titles added for this message are not pre-ticked on a later
        // visit.
        justAddedTagTitles.clear();
    }


    @Override
    public void onBackPressed() {
        // Saving happens only when a messageId came in through the extras. The read-only mode
        // never writes tags.
        if (messageId != null) {
            saveUserTags();
        }
        super.onBackPressed();
    }

}
