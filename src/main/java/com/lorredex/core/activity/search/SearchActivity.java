/*
 * Builds a search form for stored messages that works in one of two modes, chosen by the "mode"
 * extra on the launching intent. Transaction mode shows tag, type, amount and deposit/withdraw
 * controls; any other mode shows text and topic filters. Each multi-choice filter keeps its state
 * twice: as a list of selected titles and as the used flag on each entity. Opening a dialog
 * re-marks the entities from the titles, confirming rebuilds the titles from the flags, and
 * cancelling or clearing resets both. The confirm button gathers every field, runs one DAO query
 * and opens a result screen that depends on the mode.
 */
package com.lorredex.core.activity.search;

import util.AmountTextWatcher;
import util.TransactionUtils;

import adapter.TagAdapter;
import adapter.TransactionAdapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.constants.AppConstants;
import app.model.BaseEntity;
import app.model.Message2;
import app.model.MessageList;
import app.model.ScreenType;
import app.model.Tag;

import com.lorredex.citybankpush.R;
import com.lorredex.core.PushApplication;
import com.lorredex.core.activity.BaseActivity;
import com.lorredex.core.activity.ZeroActivity;
import com.lorredex.core.activity.normalMessages.InboxActivity;
import com.lorredex.core.widget.Button;
import com.lorredex.core.widget.EditText;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Relies on BaseActivity for the dao, the shared dialog field, showConfirmDialog and the
 * action-bar helpers used below.
 */
public class SearchActivity extends BaseActivity {

    /**
     * Compared against the "mode" extra; any other value, such as another string, selects
     * message-search mode.
     */
    private static final String TRANSACTION = "transaction";

    private TextView fromDateView;
    private TextView toDateView;
    private EditText fromAmountEdit;
    private EditText toAmountEdit;
    private TextView limitCountView;
    private EditText textContentEdit;
    /**
     * Holds whichever limit or date picker was shown last; its button listeners dismiss through
     * this field, which is assigned before the dialog can be clicked.
     */
    private AlertDialog pickerDialog;

    /**
     * Hold the titles (not the entities) picked in the three dialogs; each confirm button replaces
     * the whole list with a new one.
     */
    private List<String> selectedTags = new ArrayList<>();
    private List<String> selectedTypes = new ArrayList<>();
    private List<String> selectedTopics = new ArrayList<>();
    /**
     * Only the lists for the current mode are loaded: tags and transactionTypes in transaction
     * mode, topics otherwise; the rest stay null, which clearUsedFlags tolerates.
     */
    private List<Tag> tags;
    private List<BaseEntity> transactionTypes, topics;

    /**
     * Passed unchanged to the DAO query and used again on confirm to choose the result screen.
     */
    private String searchMode;
    // 0 = withdraw, 1 = deposit, 2 = all, -1 = not a transaction search
    private int transactionType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        PushApplication.currentActivity = this;
        setActionBarType(ScreenType.SUB_MENU);
        initActionBar();
        initializeActionBarTitle(getTitle().toString());

        // Both the extras bundle and the string are checked, so searchMode keeps its previous
        // value when either is missing.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("mode") != null) {
            searchMode = getIntent().getExtras().getString("mode");
        }

        ((RadioButton) findViewById(R.id.radio_all)).setChecked(true);

        final RelativeLayout tabLayout = (RelativeLayout) findViewById(R.id.tab_layout);
        final RelativeLayout amountLayout = (RelativeLayout) findViewById(R.id.amount_layout);
        final RelativeLayout textLayout = (RelativeLayout) findViewById(R.id.text_layout);

        final RelativeLayout tagLayout = (RelativeLayout) findViewById(R.id.tag_layout);
        final RelativeLayout typeLayout = (RelativeLayout) findViewById(R.id.type_layout);
        final RelativeLayout topicLayout = (RelativeLayout) findViewById(R.id.topic_layout);

        final View tagViewLine = findViewById(R.id.tag_view_line);
        final View typeViewLine = findViewById(R.id.type_view_line);
        final View topicViewLine = findViewById(R.id.topic_view_line);

        // Decides which controls exist for this screen; everything later that depends on mode
        // reads the same searchMode and transactionType.
        if (searchMode.equals(TRANSACTION)) {

            tags = dao.getAllTags();
            transactionTypes = dao.findAllTransactionTypes();

            tagLayout.setVisibility(View.VISIBLE);
            typeLayout.setVisibility(View.VISIBLE);
            amountLayout.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            textLayout.setVisibility(View.GONE);
            topicLayout.setVisibility(View.GONE);

            tagViewLine.setVisibility(View.VISIBLE);
            typeViewLine.setVisibility(View.VISIBLE);
            topicViewLine.setVisibility(View.GONE);

            // Starts at 2 to match radio_all, which was checked just above.
            transactionType = 2;
        } else {

            topics = createTopicList();

            tagLayout.setVisibility(View.GONE);
            typeLayout.setVisibility(View.GONE);
            amountLayout.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            textLayout.setVisibility(View.VISIBLE);
            topicLayout.setVisibility(View.VISIBLE);

            tagViewLine.setVisibility(View.GONE);
            typeViewLine.setVisibility(View.GONE);
            topicViewLine.setVisibility(View.VISIBLE);
            // The -1 marker keeps message mode recognisable; doOnConfirm preserves it when
            // resetting.
            transactionType = -1;
        }

        fromDateView = (TextView) findViewById(R.id.fromDate);
        fromDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two numbers are the lower and upper bounds of the picker's year wheel; both
                // date fields use the same bounds.
                showDatePicker(fromDateView, 1395, 1425);
            }
        });

        toDateView = (TextView) findViewById(R.id.toDate);
        toDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(toDateView, 1395, 1425);
            }
        });

        fromAmountEdit = (EditText) findViewById(R.id.fromAmount);
        // Each amount field gets its own watcher instance bound to that field.
        fromAmountEdit.addTextChangedListener(new AmountTextWatcher(fromAmountEdit));

        toAmountEdit = (EditText) findViewById(R.id.toAmount);

        textContentEdit = (EditText) findViewById(R.id.text_content);

        toAmountEdit.addTextChangedListener(new AmountTextWatcher(toAmountEdit));

        limitCountView = (TextView) findViewById(R.id.limit_count);
        limitCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLimitPicker(limitCountView);
            }
        });

        Button confirmButton = (Button) findViewById(R.id.confirmButton);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each filter stays null unless its field has text, so blank fields reach the DAO
                // as null.
                Timestamp fromDate = null;
                Timestamp toDate = null;
                Long fromAmount = null;
                Long toAmount = null;
                String textContent = null;

                if (!fromDateView.getText().toString().equals("")) {
                    // The from-date is converted with false and the to-date with true, so the two
                    // bounds are built differently from the same date format.
                    fromDate = TransactionUtils.convertJalaliToTimestamp(fromDateView.getText().toString(), false);
                }
                if (!toDateView.getText().toString().equals("")) {
                    toDate = TransactionUtils.convertJalaliToTimestamp(toDateView.getText().toString(), true);
                }
                if (!fromAmountEdit.getText().toString().equals("")) {
                    // Commas are removed before parsing, e.g. "1,250,000" becomes 1250000; any
                    // other non-digit character makes Long.valueOf throw.
                    fromAmount = Long.valueOf(fromAmountEdit.getText().toString().replaceAll(",", ""));
                }
                if (!toAmountEdit.getText().toString().equals("")) {
                    toAmount = Long.valueOf(toAmountEdit.getText().toString().replaceAll(",", ""));
                }

                if (!textContentEdit.getText().toString().equals("")) {
                    // Only the free-text filter goes through convertArabic2Persian before it
                    // reaches the query.
                    textContent = TransactionUtils.convertArabic2Persian(textContentEdit.getText().toString());
                }

                // The limit text is converted with persianToDecimal; when it is blank, that call
                // receives an empty string.
                List<Message2> results = ZeroActivity.dao.findByCondition(fromDate, toDate, fromAmount, toAmount,
                        TransactionUtils.persianToDecimal(limitCountView.getText().toString()), textContent, searchMode,
                        transactionType, selectedTags, selectedTypes, selectedTopics);

                MessageList messageList = new MessageList(results);
                Intent resultIntent;
                // Transaction searches open SearchResultActivity; every other mode reuses
                // InboxActivity to list the hits.
                if (searchMode.equals(TRANSACTION)) {
                    resultIntent = new Intent(SearchActivity.this, SearchResultActivity.class);
                } else {
                    resultIntent = new Intent(SearchActivity.this, InboxActivity.class);
                }

                // The whole result set travels inside the intent as a MessageList extra under the
                // key "result".
                resultIntent.putExtra("result", messageList);
                startActivity(resultIntent);
            }
        });

        tagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTagDialog();
            }
        });

        typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypeDialog();
            }
        });

        topicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTopicDialog();
            }
        });
    }

    /**
     * Builds one BaseEntity per entry of AppConstants.messageFiltersMeaning, in the same order,
     * with only the title set; topic matching later compares these titles.
     */
    private List<BaseEntity> createTopicList() {

        final List<BaseEntity> entities = new ArrayList<>();
        for (String value : AppConstants.messageFiltersMeaning) {
            BaseEntity entity = new BaseEntity();
            entity.setTitle(value);
            entities.add(entity);
        }

        return entities;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reasserts this screen as PushApplication.currentActivity on every return to the
        // foreground, not only on creation.
        PushApplication.currentActivity = this;
    }

    /**
     * Maps the clicked radio button's id to transactionType: withdraw gives 0, deposit 1 and all
     * 2.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.radio_withdraw:
                // The value changes only when the clicked button ends up checked.
                if (checked)
                    transactionType = 0;
                break;
            case R.id.radio_deposit:
                if (checked)
                    transactionType = 1;
                break;
            case R.id.radio_all:
                if (checked)
                    transactionType = 2;
                break;
        }
    }

    /**
     * Replaces the default action bar with the toolbar from the layout plus a custom inflated
     * view.
     */
    @Override
    protected void initActionBar() {
        Toolbar actionbarTool = (Toolbar) findViewById(R.id.actionBar);
        setSupportActionBar(actionbarTool);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        LayoutInflater mInflater = getLayoutInflater();
        View actionbarView = mInflater.inflate(R.layout.fragment_actionbar_sub, null);

        // INVISIBLE hides extra_view but keeps its space in the layout, unlike GONE.
        actionbarView.findViewById(R.id.extra_view).setVisibility(View.INVISIBLE);
        // The clear-filter icon is wired before the view is attached to the action bar.
        customizeActionBar(actionbarView);
        // getSupportActionBar can return null, so the custom view is attached only when it exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(actionbarView, params);
        }
    }

    /**
     * Shows the action-bar image and makes it open the clear-filter confirmation.
     */
    protected void customizeActionBar(View actionbarView) {

        final ImageView actionImageView = (ImageView) actionbarView.findViewById(R.id.action_bar_img);
        actionImageView.setVisibility(View.VISIBLE);
        actionImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFilter(v);
            }
        });
    }

    /**
     * Only asks for confirmation; the reset itself is done in doOnConfirm.
     */
    public void clearFilter(View view) {
        showConfirmDialog(getString(R.string.msg_app_clear_filter));
    }

    /**
     * Empties every field and all three selections.
     */
    @Override
    protected void doOnConfirm() {
        fromDateView.setText("");
        toDateView.setText("");
        fromAmountEdit.setText("");
        toAmountEdit.setText("");
        textContentEdit.setText("");
        limitCountView.setText("");

        // For each list the order is: clear the titles, refresh the summary view, then clear the
        // flags, so the next dialog opens with nothing re-marked.
        selectedTags.clear();
        updateSelectedTagsView();
        clearUsedFlags(tags);

        selectedTopics.clear();
        updateSelectedTopicsView();
        clearUsedFlags(topics);

        selectedTypes.clear();
        updateSelectedTypesView();
        clearUsedFlags(transactionTypes);

        // Message mode keeps -1; transaction mode goes back to 2, in step with radio_all being
        // checked below.
        transactionType = transactionType == -1 ? -1 : 2;
        ((RadioButton) findViewById(R.id.radio_all)).setChecked(true);
        ((RadioButton) findViewById(R.id.radio_deposit)).setChecked(false);
        ((RadioButton) findViewById(R.id.radio_withdraw)).setChecked(false);
    }

    /**
     * Resets the used flag on every entity; a null list, as in the mode that never loaded it, is
     * skipped.
     */
    private void clearUsedFlags(List<? extends BaseEntity> entities) {
        if (entities != null) {
            for (BaseEntity entity : entities) {
                entity.setUsed(false);
            }
        }
    }

    /**
     * Opens a one-wheel dialog that writes the chosen result limit into limitView as text.
     */
    private void showLimitPicker(final TextView limitView) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.fragment_number_picker, null);

        final NumberPicker numberPicker = (NumberPicker) dialogView.findViewById(R.id.np);
        // Wheel positions 0..9 index this array, so the picker shows labels while getValue returns
        // an index.
        final String[] limitOptions = new String[]{"10", "20", "30", "40", "50", "60", "70", "80", "90", "100"};

        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(limitOptions.length - 1);
        numberPicker.setDisplayedValues(limitOptions);
        // Wrapping is off, so scrolling stops at "10" and "100".
        numberPicker.setWrapSelectorWheel(false);

        // Blocking descendant focus stops the picker's inner text field from taking keyboard
        // input, so values come only from scrolling.
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        Button confirmButton = (Button) dialogView.findViewById(R.id.confirmButton);
        Button cancelButton = (Button) dialogView.findViewById(R.id.cancelButton);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = numberPicker.getValue();
                // The index is turned back into its label, e.g. position 3 writes "40".
                limitView.setText(limitOptions[position]);
                pickerDialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerDialog.dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        pickerDialog = builder.create();
        pickerDialog.show();
    }

    /**
     * Joins the selected tag titles with a two-character separator (comma mark plus space) by
     * prefixing each one, then drops the leading separator; e.g. ["a","b"] gives "، a، b" and then
     * "a، b", while an empty list gives "".
     */
    private void updateSelectedTagsView() {
        String temp = "";
        final TextView tagsView = (TextView) findViewById(R.id.selected_tags);
        for (String tag : selectedTags) {
            temp = temp.concat("، ").concat(tag);
        }
        if (temp.length() > 0) {
            temp = temp.substring(2);
        }
        tagsView.setText(temp);
    }

    /**
     * Works like the tag summary but for selectedTypes, writing into the selected_types view.
     */
    private void updateSelectedTypesView() {
        String temp = "";
        final TextView selectedTypesView = (TextView) findViewById(R.id.selected_types);
        for (String type : selectedTypes) {
            temp = temp.concat("، ").concat(type);
        }
        if (temp.length() > 0) {
            temp = temp.substring(2);
        }
        selectedTypesView.setText(temp);
    }

    /**
     * Works like the tag summary but for selectedTopics, writing into the selected_topics view.
     */
    private void updateSelectedTopicsView() {
        String temp = "";
        final TextView selectedTypesView = (TextView) findViewById(R.id.selected_topics);
        for (String topic : selectedTopics) {
            temp = temp.concat("، ").concat(topic);
        }
        if (temp.length() > 0) {
            temp = temp.substring(2);
        }
        selectedTypesView.setText(temp);
    }

    /**
     * Returns the titles of the entities whose used flag is set, in list order; this is how each
     * dialog's confirm turns flags back into a title list.
     */
    public List<String> getStructureTitleList(List<? extends BaseEntity> structures) {
        List<String> structureNames = new ArrayList<>();
        for (BaseEntity structure : structures) {
            if (structure.isUsed()) {
                structureNames.add(structure.getTitle());
            }
        }
        return structureNames;
    }

    /**
     * Opens a three-wheel year/month/day dialog that writes a yyyy/MM/dd string into dateView.
     */
    private void showDatePicker(final TextView dateView, int minYear, int maxYear) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.fragment_date_picker, null);

        final NumberPicker yearPicker = (NumberPicker) dialogView.findViewById(R.id.yearPicker);
        yearPicker.setMaxValue(maxYear);
        yearPicker.setMinValue(minYear);
        yearPicker.setWrapSelectorWheel(false);

        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        final NumberPicker monthPicker = (NumberPicker) dialogView.findViewById(R.id.monthPicker);
        // The month wheel spans 1..12 and the day wheel 1..31, both fixed.
        monthPicker.setMaxValue(12);
        monthPicker.setMinValue(1);
        monthPicker.setWrapSelectorWheel(false);

        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        final NumberPicker dayPicker = (NumberPicker) dialogView.findViewById(R.id.datePicker);
        dayPicker.setMaxValue(31);
        dayPicker.setMinValue(1);
        dayPicker.setWrapSelectorWheel(false);

        dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // Prefills the wheels by slicing the yyyy/MM/dd text written below, e.g. "1400/03/07":
        // substring(0,4)=1400, (5,7)="03" and (8)="07"; this depends on the four-digit year and
        // two-digit padding.
        if (!"".equals(dateView.getText().toString().trim())) {
            yearPicker.setValue(Integer.valueOf(dateView.getText().toString().substring(0, 4)));
            monthPicker.setValue(Integer.valueOf(dateView.getText().toString().substring(5, 7)));
            dayPicker.setValue(Integer.valueOf(dateView.getText().toString().substring(8)));
        }

        Button confirmButton = (Button) dialogView.findViewById(R.id.confirmButton);
        Button cancelButton = (Button) dialogView.findViewById(R.id.cancelButton);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Month and day are padded to two digits so the slicing above stays valid, e.g.
                // 1400, 3, 7 gives "1400/03/07".
                final String date = String.valueOf(yearPicker.getValue()) + "/" + padWithZeros(monthPicker.getValue(), 2) + "/" + padWithZeros(dayPicker.getValue(), 2);
                dateView.setText(date);
                pickerDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerDialog.dismiss();
            }
        });


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        pickerDialog = builder.create();
        pickerDialog.show();
    }

    /**
     * Shows the tag list in a dialog with checkable rows and saves or clears the tag selection.
     */
    private void showTagDialog() {
        final SearchActivity thisActivity = this;
        List<Tag> tagList = tags;
        // An empty tag list shows a short toast and returns before any dialog is built.
        if (tagList.size() == 0) {
            String hint = "موردی برای نمایش وجود ندارد.";
            Toast.makeText(SearchActivity.this, hint, Toast.LENGTH_SHORT).show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getApplication().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.fragment_search_item_dialog, null, false);
        builder.setView(dialogView);
        // The shared dialog field is set before the button listeners use it to dismiss.
        dialog = builder.create();
        dialog.show();

        // Re-marks the tags whose titles are already selected, so reopening shows the earlier
        // picks; matching is by title, so duplicate titles are all marked.
        for (String tag : selectedTags) {
            for (Tag structureTag : tags) {
                if (tag.equals(structureTag.getTitle())) {
                    structureTag.setUsed(true);
                }
            }
        }

        // The adapter receives the same tags list, so the flags just set are the state it shows.
        TagAdapter tagAdapter = new TagAdapter(thisActivity, R.layout.fragment_tag_item, tags, false);
        ListView listView = (ListView) dialogView.findViewById(R.id.list_item_view);
        listView.setAdapter(tagAdapter);
        tagAdapter.notifyDataSetChanged();

        Button confirmButton = (Button) dialogView.findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces selectedTags with the titles of whatever tags are flagged when confirm
                // is pressed.
                selectedTags = getStructureTitleList(tags);
                updateSelectedTagsView();
                dialog.dismiss();
            }
        });

        Button cancelButton = (Button) dialogView.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears the whole tag selection and all flags, rather than restoring the
                // state from before the dialog opened.
                selectedTags.clear();
                clearUsedFlags(tags);
                updateSelectedTagsView();
                dialog.dismiss();
            }
        });
    }

    /**
     * Same flow as the tag dialog, over transactionTypes and selectedTypes, using
     * TransactionAdapter.
     */
    private void showTypeDialog() {
        final SearchActivity thisActivity = this;
        List<BaseEntity> typeList = transactionTypes;
        // An empty type list shows the toast and opens no dialog.
        if (typeList.size() == 0) {
            String hint = "موردی برای نمایش وجود ندارد.";
            Toast.makeText(SearchActivity.this, hint, Toast.LENGTH_SHORT).show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getApplication().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.fragment_search_item_dialog, null, false);
        builder.setView(dialogView);
        dialog = builder.create();
        dialog.show();

        // Marks the types whose titles were chosen before so that they appear selected again.
        for (String type : selectedTypes) {
            for (BaseEntity structureType : transactionTypes) {
                if (type.equals(structureType.getTitle())) {
                    structureType.setUsed(true);
                }
            }
        }

        TransactionAdapter typeAdapter = new TransactionAdapter(thisActivity, R.layout.fragment_tag_item, transactionTypes);
        ListView listView = (ListView) dialogView.findViewById(R.id.list_item_view);
        listView.setAdapter(typeAdapter);
        typeAdapter.notifyDataSetChanged();

        Button confirmButton = (Button) dialogView.findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the new type selection from the current flags.
                selectedTypes = getStructureTitleList(transactionTypes);
                updateSelectedTypesView();
                dialog.dismiss();
            }
        });

        Button cancelButton = (Button) dialogView.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel drops every type choice, not only the changes made in this dialog.
                selectedTypes.clear();
                clearUsedFlags(transactionTypes);
                updateSelectedTypesView();
                dialog.dismiss();
            }
        });
    }

    /**
     * Same flow again, over the topics built by createTopicList and selectedTopics.
     */
    private void showTopicDialog() {
        final SearchActivity thisActivity = this;
        List<BaseEntity> typeList = topics;
        if (typeList.size() == 0) {
            String hint = "موردی برای نمایش وجود ندارد.";
            Toast.makeText(SearchActivity.this, hint, Toast.LENGTH_SHORT).show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getApplication().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.fragment_search_item_dialog, null, false);
        builder.setView(dialogView);
        dialog = builder.create();
        dialog.show();

        // Marks the topics chosen earlier, matching by title.
        for (String topic : selectedTopics) {
            for (BaseEntity structureTopic : topics) {
                if (topic.equals(structureTopic.getTitle())) {
                    structureTopic.setUsed(true);
                }
            }
        }

        TransactionAdapter topicAdapter = new TransactionAdapter(thisActivity, R.layout.fragment_tag_item, topics);
        ListView listView = (ListView) dialogView.findViewById(R.id.list_item_view);
        listView.setAdapter(topicAdapter);
        topicAdapter.notifyDataSetChanged();

        Button confirmButton = (Button) dialogView.findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the new topic selection from the current flags.
                selectedTopics = getStructureTitleList(topics);
                updateSelectedTopicsView();
                dialog.dismiss();
            }
        });

        Button cancelButton = (Button) dialogView.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears every chosen topic and its flag.
                selectedTopics.clear();
                clearUsedFlags(topics);
                updateSelectedTopicsView();
                dialog.dismiss();
            }
        });
    }

    /**
     * Left-pads the decimal form of value with zeros up to length characters, e.g. (7, 2) gives
     * "07" and (12, 2) gives "12"; longer strings are never cut.
     */
    private String padWithZeros(int value, int length) {
        String str = String.valueOf(value);
        while (str.length() < length)
            str = "0" + str;

        return str;
    }
}
