/*
 * Hosts a three-tab transaction inbox, with tabs for withdrawal, deposit and all messages, on a
 * ViewPager backed by shared fragment singletons. Page indexes 0, 1 and 2 come from the order in
 * setupViewPager and drive every switch on the static currentPage. A local broadcast for saved
 * messages sets per-tab "new" and "needs refresh" flags. refreshMessageUi consumes those flags,
 * and markShownMessagesRead turns them into database read-state updates on pause. Tab badges, the
 * context menu, multi-select deletion and back navigation all work on whichever tab is current,
 * filtered by the comma-separated tag list from the launching intent.
 */
package com.lorredex.core.activity.transactionMessages;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.lorredex.citybankpush.R;
import com.lorredex.core.PushApplication;
import com.lorredex.core.activity.MainActivity;
import com.lorredex.core.activity.ZeroActivity;
import com.lorredex.core.activity.search.SearchActivity;
import com.lorredex.core.widget.Button;
import com.lorredex.core.widget.EditText;
import com.lorredex.core.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import app.transaction.fragments.AllTransactionFragment;
import app.transaction.fragments.DepositTransactionFragment;
import app.transaction.fragments.WithdrawalTransactionFragment;

import app.constants.AppConstants;
import app.model.Message2;

/**
 * Layouts here are inflated with a null parent, for the action bar view, the tab badge views and
 * the description dialog, which this annotation allows.
 */
@SuppressLint("InflateParams")
public class TransactionActivity extends TabBaseActivity {
    /**
     * Static handle to the live instance; onOptionsItemSelected starts the search screen through
     * it rather than through this.
     */
    public static TabBaseActivity activity;
    TransactionPagerAdapter pagerAdapter;
    int unreadAllCount;
    int unreadDepositCount;
    int unreadWithdrawalCount;
    public BroadcastReceiver receiver;
    /**
     * Static so other classes can reach the tabs; updateTabBadges looks it up again each time
     * before using it.
     */
    public static TabLayout tabLayout;
    public static TextView transCount;
    public static TextView transSum;
    /**
     * True while the current tab may hold unread messages of that type. Set by the broadcast, or
     * recomputed from database counts in refreshUnreadCounts, and consumed by
     * markShownMessagesRead.
     */
    protected boolean hadNewWithdrawalMessage = false;
    protected boolean hadNewDepositMessage = false;
    /**
     * -1 means no single row was picked from the context menu, so doOnConfirm takes the
     * multi-select path and deletes the ticked rows instead.
     */
    int selectedPosition = -1;
    String selectedServerId = "";
    /**
     * These three instances are the pages of the pager, so the calls made on them here reach the
     * visible tabs.
     */
    AllTransactionFragment allFragment = AllTransactionFragment.getInstance();
    DepositTransactionFragment depositFragment = DepositTransactionFragment.getInstance();
    WithdrawalTransactionFragment withdrawalFragment = WithdrawalTransactionFragment.getInstance();
    private FloatingActionButton markAllButton;
    private FloatingActionButton binButton;
    /**
     * Per-tab dirty flags. refreshMessageUi reloads a tab only while its flag is set and its
     * fragment is attached, then clears the flag.
     */
    private boolean withdrawalNeedsRefresh = false;
    private boolean depositNeedsRefresh = false;
    private boolean allNeedsRefresh = false;
    private boolean needsTabRefresh = false;

    private String title;
    /**
     * Compared with BACK_TO_CATEGORY in onBackPressed to choose the screen to return to.
     */
    private String backTo;

    public static final String BACK_TO_CATEGORY = "category";
    public static final String BACK_TO_MAIN_MENU = "main";

    /**
     * Tag filter passed to every dao query and update here; an empty list is what remains when the
     * intent carries no tags.
     */
    public static List<String> tag_list = new ArrayList<String>();
    /**
     * Index of the visible tab: 0 withdrawal, 1 deposit, 2 all. It is static, so onCreate resets
     * it to the all tab.
     */
    public static int currentPage = 2;
    /**
     * Set outside this class; when true and nothing new arrived, onResume skips rebuilding the
     * tabs and resets it afterwards.
     */
    public static boolean goto_detail = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction);
        // Every new instance opens on the all-transactions tab, whatever page a previous instance
        // left in the static field.
        currentPage = 2;
        PushApplication.currentActivity = this;
        activity = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar.LayoutParams params = new android.support.v7.app.ActionBar.LayoutParams(android.support.v7.app.ActionBar.LayoutParams.WRAP_CONTENT,
                android.support.v7.app.ActionBar.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        // Custom centred view replaces the default title; it is only attached when a support
        // action bar exists.
        View customNav = getLayoutInflater().inflate(R.layout.fragment_actionbar_sub, null);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setCustomView(customNav, params);
        }

        // Created here but registered only between onResume and onPause, so broadcasts arriving
        // while paused are not seen.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String messageType = intent.getStringExtra(AppConstants.MSG_SAVED_2_DB_EXTRA);
                Log.d("TransactionActivity", "onReceive: messageType: " + messageType);
                onMessageReceive(messageType);
            }
        };
        // Must run before createTabs in onResume, because tag_list filters every count and
        // read-state query.
        readIntentExtras();
        binButton = (FloatingActionButton) findViewById(R.id.fab_bin);
        markAllButton = (FloatingActionButton) findViewById(R.id.fab_markAll);
        // The bin and mark-all buttons are hidden in onResume and only shown once multi-select
        // mode starts from the menu.
        binButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // a multi-select delete works on the ticked rows, not a row a context menu chose
                selectedPosition = -1;
                selectedServerId = "";
                showConfirmDialog(null);
            }
        });
        // Marks on the fragment of the visible tab only; an unexpected page index does nothing.
        markAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (currentPage) {
                    case 0:
                        withdrawalFragment.markAll();
                        break;
                    case 1:
                        depositFragment.markAll();
                        break;
                    case 2:
                        allFragment.markAll();
                        break;
                    default:
                        break;
                }
            }
        });
        // The count and sum views are exposed statically, so code outside this activity can reach
        // them through these fields.
        transCount = (TextView) findViewById(R.id.custom_tab_trans_count);
        transSum = (TextView) findViewById(R.id.custom_tab_trans_sum);
    }

    // Reads the title, back target and comma-separated tag filter from the launching intent.
    private void readIntentExtras() {
        // Rebuilds the tag list from scratch so tags from an earlier launch do not leak into this
        // one.
        tag_list.clear();
        tag_list = new ArrayList<>();
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getStringExtra("title") != null) title = intent.getStringExtra("title");
            if (intent.getStringExtra("backTo") != null) backTo = intent.getStringExtra("backTo");
            // StringTokenizer skips empty pieces, so "a,,b" yields the two tags "a" and "b", and a
            // string made only of commas yields none.
            String tags = intent.getStringExtra(MenuSelectActivity.TAG_EXTRA);
            if (tags != null) {
                StringTokenizer tokens = new StringTokenizer(tags, ",");
                Log.i("titans", "tokens=" + tokens.countTokens());

                // The count is read once up front because countTokens shrinks as nextToken
                // consumes tokens; re-evaluating it in the loop condition would stop early.
                int len = tokens.countTokens();
                for (int i = 0; i < len; i++) {
                    String str = tokens.nextToken();
                    Log.i("titans", i + "|str=" + str);
                    tag_list.add(str);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        ((PushApplication) getApplication()).clearMessages();
        // Clears the application's pending messages before the activity stops; onResume and
        // onMessageReceive clear them as well.
        super.onStop();
    }

    /**
     * Runs on the receiver callback with the type extra of the broadcast; any type other than the
     * two keys just refreshes badges and the current tab.
     */
    protected void onMessageReceive(String messageType) {
        Log.d("TransactionActivity", "onMessageReceive: MessageType:  " + messageType);

        // A new deposit dirties both the deposit tab and the all tab, since the all tab lists both
        // types.
        if (messageType.equals(AppConstants.DEPOSIT_KEY)) {
            hadNewDepositMessage = true;
            depositNeedsRefresh = true;
            allNeedsRefresh = true;
        }

        if (messageType.equals(AppConstants.WITHDRAWAL_KEY)) {
            hadNewWithdrawalMessage = true;
            withdrawalNeedsRefresh = true;
            allNeedsRefresh = true;
        }
        // Badges are rebuilt from the database first, so the refresh below passes true to skip a
        // second badge pass.
        updateTabBadges();
        refreshMessageUi(true);
        showEmptyIcon();
        refreshSumAmounts();
        ((PushApplication) getApplication()).clearMessages();
    }

    @Override
    protected void onResume() {
        Log.d("TransactionActivity", "onResume: called");
        // Registered here and unregistered in onPause, so new-message updates only reach a resumed
        // screen.
        LocalBroadcastManager.getInstance(this).registerReceiver((receiver), new IntentFilter(AppConstants.MSG_SAVED_2_DB));
        binButton.setVisibility(View.GONE);
        markAllButton.setVisibility(View.GONE);
        // Resuming always leaves multi-select mode, matching the buttons hidden just above.
        setMultiSelectMode(false);
        ((PushApplication) getApplication()).clearMessages();
        super.onResume();
        PushApplication.currentActivity = this;
        // Returning from a detail screen with no new messages only re-checks the empty icon.
        // Otherwise the pager, tabs and badges are rebuilt from scratch.
        if (goto_detail && (!hadNewWithdrawalMessage && !hadNewDepositMessage))
            showEmptyIcon();
        else createTabs();
        goto_detail = false;
        refreshSumAmounts();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Clearing both flags lets the next onResume take the lighter path when goto_detail is
        // set.
        super.onNewIntent(intent);
        hadNewWithdrawalMessage = false;
        hadNewDepositMessage = false;
    }

    @Override
    protected void onPause() {
        // Order matters: the receiver goes first, then the shown unread messages are marked read,
        // which sets refresh flags. refreshMessageUi consumes those flags before every flag is
        // cleared.
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        // Leaving the screen counts as having seen the new messages of the current tab.
        markShownMessagesRead();
        refreshMessageUi(false);
        hadNewWithdrawalMessage = false;
        hadNewDepositMessage = false;
        withdrawalNeedsRefresh = false;
        depositNeedsRefresh = false;
        allNeedsRefresh = false;
    }

    /**
     * Builds the pager adapter, binds the tabs and selects currentPage. A fresh adapter and tab
     * binding are made on every call from onResume.
     */
    public void createTabs() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        String actBarTitle;
        // The generic all-items title, or no title at all, falls back to the activity's own label.
        if (title == null || title.equals(MenuSelectActivity.ALL_ITEMS_MENU_TITLE)) {
            actBarTitle = getTitle().toString();
        } else {
            actBarTitle = title;
        }
        initializeActionBarTitle(actBarTitle);
        updateTabBadges();

        // The listener is added after this call, so this initial selection does not run
        // onPageSelected.
        viewPager.setCurrentItem(currentPage);
        // Passing false makes this recompute the unread flags and then redraw the badges a second
        // time.
        refreshUnreadCounts(false);
        viewPager.addOnPageChangeListener(new TabPageChangeListener());
    }

    // Marks the new messages shown on the current tab as read in the database.
    private void markShownMessagesRead() {
        Log.d("TransactionActivity", "update_read_messages_DB: called");
        // Only the visible tab's messages are marked. The withdrawal tab uses type code 1 and the
        // deposit tab type code 2, as in the unread counts, while the all tab marks every message
        // matching the tags.
        switch (currentPage) {
            case 0: {
                if (hadNewWithdrawalMessage) {
                    dao.updateReadStateServerMessageByType(1, tag_list);
                    hadNewWithdrawalMessage = false;
                    withdrawalNeedsRefresh = true;
                    allNeedsRefresh = true;
                }
                break;
            }
            case 1: {
                if (hadNewDepositMessage) {
                    dao.updateReadStateServerMessageByType(2, tag_list);
                    hadNewDepositMessage = false;
                    depositNeedsRefresh = true;
                    allNeedsRefresh = true;
                }
                break;
            }
            case 2: {
                // On the all tab either kind of new message triggers one update covering both
                // types, so all three tabs are flagged for reload.
                if (hadNewWithdrawalMessage || hadNewDepositMessage) {
                    dao.updateReadState(true, tag_list);
                    hadNewWithdrawalMessage = false;
                    hadNewDepositMessage = false;
                    withdrawalNeedsRefresh = true;
                    depositNeedsRefresh = true;
                    allNeedsRefresh = true;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * A null pager leaves pagerAdapter unchanged.
     */
    private void setupViewPager(ViewPager viewPager) {
        if (viewPager != null) {
            pagerAdapter = new TransactionPagerAdapter(getSupportFragmentManager());
            // Insertion order fixes the page indexes used everywhere: withdrawal 0, deposit 1, all
            // 2.
            pagerAdapter.addFrag(withdrawalFragment, getResources().getString(R.string.title_withdrawel));
            pagerAdapter.addFrag(depositFragment, getResources().getString(R.string.title_deposite));
            pagerAdapter.addFrag(allFragment, getResources().getString(R.string.all_transactions));
            viewPager.setAdapter(pagerAdapter);
        }
    }

    /**
     * Lets the visible tab's fragment decide whether to show its no-transactions icon.
     */
    private void showEmptyIcon() {
        Log.d("TransactionActivity", "handle_seeing: currentPage: " + currentPage);
        switch (currentPage) {
            case 0:
                withdrawalFragment.decideToShowNoTransactionIcon();
                break;
            case 1:
                depositFragment.decideToShowNoTransactionIcon();
                break;
            case 2:
                allFragment.decideToShowNoTransactionIcon();
                break;
            default:
                break;
        }
    }

    /**
     * Recomputes the "new message" flags from database unread counts, so a tab with unread rows is
     * treated as new even without a broadcast. For example, 0 withdrawal and 4 deposit unread rows
     * leave only hadNewDepositMessage true.
     */
    private void refreshUnreadCounts(boolean skipBadges) {
        unreadAllCount = dao.getTransactionUnreadMessagesCount(3, tag_list);
        unreadDepositCount = dao.getTransactionUnreadMessagesCount(2, tag_list);
        unreadWithdrawalCount = dao.getTransactionUnreadMessagesCount(1, tag_list);
        // The count queried with code 3 is stored but does not feed either flag.
        hadNewWithdrawalMessage = unreadWithdrawalCount > 0;
        hadNewDepositMessage = unreadDepositCount > 0;
        Log.d("TransactionActivity", "check_new_messages: hadNewWithdrawalMessage: " + hadNewWithdrawalMessage + " , hadNewDepositMessage: " + hadNewDepositMessage);
        if (!skipBadges) updateTabBadges();
    }

    /**
     * With skipBadges false the badges are redrawn only if some tab actually reloaded, through
     * needsTabRefresh.
     */
    private void refreshMessageUi(boolean skipBadges) {
        Log.d("TransactionActivity", "updateMessageUI: called");
        // A detached fragment keeps its flag set, so it reloads later, for instance when its page
        // is selected.
        if (withdrawalNeedsRefresh && withdrawalFragment.isAdded()) {
            withdrawalFragment.initializeData();
            withdrawalFragment.initializeAdapter();
            withdrawalNeedsRefresh = false;
            needsTabRefresh = true;
        }

        if (depositNeedsRefresh && depositFragment.isAdded()) {
            depositFragment.initializeData();
            depositFragment.initializeAdapter();
            depositNeedsRefresh = false;
            needsTabRefresh = true;
        }

        if (allNeedsRefresh && allFragment.isAdded()) {
            allFragment.initializeData();
            allFragment.initializeAdapter();
            allNeedsRefresh = false;
            needsTabRefresh = true;
        }

        if (needsTabRefresh && !skipBadges) {
            updateTabBadges();
        }
    }

    /**
     * Queries the unread counts and inflates three fresh tab views every call, replacing each
     * tab's custom view.
     */
    private void updateTabBadges() {
        Log.d("TransactionActivity", "initializeBadgets_method_2: called");
        unreadAllCount = dao.getTransactionUnreadMessagesCount(3, tag_list);
        unreadDepositCount = dao.getTransactionUnreadMessagesCount(2, tag_list);
        unreadWithdrawalCount = dao.getTransactionUnreadMessagesCount(1, tag_list);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each tab gets its own inflated view, because one view cannot be the custom view of two
        // tabs.
        View view1 = inflater.inflate(R.layout.fragment_custom_tab_text, null);
        View view2 = inflater.inflate(R.layout.fragment_custom_tab_text, null);
        View view3 = inflater.inflate(R.layout.fragment_custom_tab_text, null);
        TextView txtTabTitle1 = (TextView) view1.findViewById(R.id.custom_tab_title_text);
        txtTabTitle1.setText(getResources().getString(R.string.title_withdrawel));
        TextView txtTabBadge1 = (TextView) view1.findViewById(R.id.badgeTextView);

        TextView txtTabTitle2 = (TextView) view2.findViewById(R.id.custom_tab_title_text);
        txtTabTitle2.setText(getResources().getString(R.string.title_deposite));
        TextView txtTabBadge2 = (TextView) view2.findViewById(R.id.badgeTextView);

        TextView txtTabTitle3 = (TextView) view3.findViewById(R.id.custom_tab_title_text);
        txtTabTitle3.setText(getResources().getString(R.string.all_transactions));
        TextView txtTabBadge3 = (TextView) view3.findViewById(R.id.badgeTextView);

        // The previous custom view is detached before the new one is set; with no unread rows the
        // badge text is hidden instead of showing 0.
        if (unreadWithdrawalCount > 0) {
            tabLayout.getTabAt(0).setCustomView(null);
            txtTabBadge1.setText(Integer.toString(unreadWithdrawalCount));
            tabLayout.getTabAt(0).setCustomView(view1);
        } else {
            tabLayout.getTabAt(0).setCustomView(null);
            txtTabBadge1.setVisibility(View.GONE);
            tabLayout.getTabAt(0).setCustomView(view1);
        }

        if (unreadDepositCount > 0) {
            tabLayout.getTabAt(1).setCustomView(null);
            txtTabBadge2.setText(Integer.toString(unreadDepositCount));
            tabLayout.getTabAt(1).setCustomView(view2);
        } else {
            tabLayout.getTabAt(1).setCustomView(null);
            txtTabBadge2.setVisibility(View.GONE);
            tabLayout.getTabAt(1).setCustomView(view2);
        }

        // The all-tab badge shows the withdrawal plus deposit counts, not the code-3 count. For
        // example, 3 withdrawals and 2 deposits show 3, 2 and 5.
        if (unreadWithdrawalCount > 0 || unreadDepositCount > 0) {
            tabLayout.getTabAt(2).setCustomView(null);
            txtTabBadge3.setText(Integer.toString(unreadDepositCount + unreadWithdrawalCount));
            tabLayout.getTabAt(2).setCustomView(view3);
        } else {
            tabLayout.getTabAt(2).setCustomView(null);
            txtTabBadge3.setVisibility(View.GONE);
            tabLayout.getTabAt(2).setCustomView(view3);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.overflow, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ok = true;
        // Returns false only when multi-select cannot start; unknown items go to the superclass.
        switch (item.getItemId()) {
            case R.id.action_search: {
                Intent intent = new Intent(activity, SearchActivity.class);
                intent.putExtra("mode", "transaction");
                activity.startActivity(intent);
                break;
            }
            // The bin and mark-all buttons appear only if the current tab has rows to select;
            // otherwise a short toast is shown.
            case R.id.action_multi_delete: {
                boolean state = setMultiSelectMode(true);
                if (state) {
                    binButton.setVisibility(View.VISIBLE);
                    markAllButton.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(this, "موردی برای حذف وجود ندارد.", Toast.LENGTH_SHORT).show();
                    ok = false;
                }
                break;
            }

            default:
                ok = super.onOptionsItemSelected(item);
                break;
        }
        return ok;
    }

    /**
     * Returns true only when the current tab's adapter exists and its item list is non-empty. In
     * that case the checkboxes are shown or hidden by the given mode and the selections are
     * cleared; otherwise nothing changes.
     */
    private boolean setMultiSelectMode(boolean mode) {
        boolean showCheckBox = false;
        switch (currentPage) {
            case 0: {
                // The null check reads the list through ZeroActivity, while the size check uses
                // the unqualified name.
                if (withdrawalAdapter != null
                        && ZeroActivity.withdrawalItems != null
                        && withdrawalItems.size() > 0) {
                    withdrawalFragment.showHideCheckBox(mode);
                    withdrawalAdapter.clearSelections();
                    showCheckBox = true;
                }
                break;
            }
            case 1: {
                if (depositAdapter != null
                        && depositItems != null
                        && depositItems.size() > 0) {
                    depositFragment.showHideCheckBox(mode);
                    depositAdapter.clearSelections();
                    showCheckBox = true;
                }
                break;
            }
            case 2: {
                if (allAdapter != null
                        && allItems != null
                        && allItems.size() > 0) {
                    allFragment.showHideCheckBox(mode);
                    allAdapter.clearSelections();
                    showCheckBox = true;
                }
                break;
            }
            default:
                break;
        }
        return showCheckBox;
    }

    @Override
    public void onBackPressed() {
        // A visible bin button means multi-select is active, so Back only exits that mode and
        // stays on the screen.
        if (binButton.getVisibility() == View.VISIBLE) {
            setMultiSelectMode(false);
            binButton.setVisibility(View.GONE);
            markAllButton.setVisibility(View.GONE);
        } else {
            // Unknown emptiness counts as non-empty. A null withdrawal adapter with backTo set to
            // category still opens the category menu, while an empty withdrawal adapter opens the
            // main screen.
            boolean isAdapterEmpty = (withdrawalAdapter != null) && (withdrawalAdapter.getItemCount() == 0);
            Intent newIntent = new Intent(this, BACK_TO_CATEGORY.equals(backTo) && !isAdapterEmpty ? MenuSelectActivity.class : MainActivity.class);
            // CLEAR_TOP brings an existing instance of the target forward and drops the activities
            // above it, and super.onBackPressed then finishes this one.
            newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(newIntent);
            super.onBackPressed();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Captures the row the context menu targeted from the current tab's adapter before acting
        // on it.
        try {
            switch (currentPage) {
                case 0:
                    selectedPosition = withdrawalAdapter.getPosition();
                    selectedServerId = withdrawalAdapter.getServerId();
                    break;
                case 1:
                    selectedPosition = depositAdapter.getPosition();
                    selectedServerId = depositAdapter.getServerId();
                    break;
                case 2:
                    selectedPosition = allAdapter.getPosition();
                    selectedServerId = allAdapter.getServerId();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // If any adapter call throws, the menu action is skipped and the item is passed to the
            // superclass.
            Log.d("TransactionActivity", e.getLocalizedMessage(), e);
            return super.onContextItemSelected(item);
        }
        // Both actions rely on selectedPosition and selectedServerId captured just above.
        switch (item.getItemId()) {
            case R.id.delete:
                showConfirmDialog(null);
                break;
            case R.id.add_description:
                showDescriptionDialog();
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Loads the stored description of the selected message into an editable dialog; confirm saves
     * it under the same server id and cancel discards edits.
     */
    private void showDescriptionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View form = inflater.inflate(R.layout.add_description, null);
        final EditText description = (EditText) form.findViewById(R.id.description);
        // selectedServerId is read when the dialog opens and again on confirm, so both refer to
        // the row captured by the context menu.
        description.setText(dao.getMessageDescription(selectedServerId));
        builder.setView(form);
        final AlertDialog dialog = builder.create();
        dialog.show();
        Button confirm = (Button) form.findViewById(R.id.confirmButton);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String desc = description.getText().toString();
                dao.saveOrUpdateMessageDescription(desc, selectedServerId);
                dialog.dismiss();
            }
        });
        Button cancel = (Button) form.findViewById(R.id.cancelButton);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void doOnConfirm() {
        // The database delete uses the context-menu server id; the bin button sets that id to an
        // empty string before a multi-select delete.
        dao.deleteMessage(selectedServerId);
        switch (currentPage) {
            case 0: {
                // After removing by position, the same item id is dropped from the all adapter so
                // both lists stay in step.
                if (selectedPosition > -1) {
                    Message2 item = withdrawalAdapter.remove(selectedPosition);

                    if (item != null) {
                        Log.d("TransactionActivity", "doOnConfirm: remove from Adapter1, item id: " + item.getId() + " , position: " + selectedPosition);
                        long itemId = item.getId();
                        boolean result = allAdapter.removeById(itemId);
                        Log.d("TransactionActivity", "updateAdapter3: remove from Adapter3: " + result);
                    }
                    selectedPosition = -1;
                } else {
                    // Keys of the selection map are treated as item ids, as on the all tab, and
                    // removed from the all adapter before the fragment deletes its own ticked
                    // rows.
                    Map<Integer, Integer> selectedPositions = withdrawalAdapter.getSelectedItems();
                    for (int position : selectedPositions.keySet()) {
                        int itemId = position;
                        boolean result = allAdapter.removeById(itemId);
                        Log.d("TransactionActivity", "updateAdapter3: remove from Adapter3: " + result);
                    }
                    withdrawalFragment.deleteItems();
                }
                withdrawalFragment.refresh();
                break;
            }
            case 1: {
                if (selectedPosition > -1) {
                    Message2 item = depositAdapter.remove(selectedPosition);

                    if (item != null) {
                        Log.d("TransactionActivity", "doOnConfirm: remove from Adapter2, item id: " + item.getId() + " , position: " + selectedPosition);
                        long itemId = item.getId();
                        boolean result = allAdapter.removeById(itemId);
                        Log.d("TransactionActivity", "updateAdapter3: remove from Adapter3: " + result);
                    }
                    selectedPosition = -1;
                } else {
                    Map<Integer, Integer> selectedPositions = depositAdapter.getSelectedItems();
                    for (int position : selectedPositions.keySet()) {
                        int itemId = position;
                        boolean result = allAdapter.removeById(itemId);
                        Log.d("TransactionActivity", "updateAdapter3: remove from Adapter3: " + result);
                    }
                    depositFragment.deleteItems();
                }
                depositFragment.refresh();
                break;
            }
            case 2: {
                // On the all tab the removed item's type picks the other list to update: type 1
                // goes to the withdrawal adapter, and anything else goes to the deposit adapter.
                if (selectedPosition > -1) {
                    Message2 item = allAdapter.remove(selectedPosition);

                    if (item != null) {
                        Log.d("TransactionActivity", "doOnConfirm: remove from Adapter3, item id: " + item.getId() + " , position: " + selectedPosition);
                        long itemId = item.getId();
                        // If the type is 1 but the withdrawal adapter is null, the else branch
                        // tries the deposit adapter instead.
                        if (item.getType() == 1 && withdrawalAdapter != null) {
                            boolean result = withdrawalAdapter.removeById(itemId);
                            Log.d("TransactionActivity", "updateAdapter3: remove from Adapter1: " + result);

                        } else if (depositAdapter != null) {
                            boolean result = depositAdapter.removeById(itemId);
                            Log.d("TransactionActivity", "updateAdapter3: remove from Adapter2: " + result);

                        }
                    }
                    selectedPosition = -1;
                } else {
                    // Selected items map an item id to its message type.
                    Map<Integer, Integer> selectedPositions = allAdapter.getSelectedItems();
                    // Each selected id is removed from exactly one typed adapter; continue
                    // prevents a type-1 id from also being tried on the deposit adapter.
                    for (int position : selectedPositions.keySet()) {
                        int itemId = position;
                        if (selectedPositions.get(position) == 1 && withdrawalAdapter != null) {
                            boolean result = withdrawalAdapter.removeById(itemId);
                            Log.d("TransactionActivity", "updateAdapter3: remove from Adapter1: " + result);
                            continue;
                        }
                        if (depositAdapter != null) {
                            boolean result = depositAdapter.removeById(itemId);
                            Log.d("TransactionActivity", "updateAdapter3: remove from Adapter2: " + result);
                        }
                    }
                    allFragment.deleteItems();
                }
                allFragment.refresh();
                break;
            }
            default:
                break;
        }
        // Deleting ends multi-select visually, and the badges are recounted from the database
        // after the removal.
        binButton.setVisibility(View.GONE);
        markAllButton.setVisibility(View.GONE);
        updateTabBadges();
        Toast.makeText(this, getResources().getString(R.string.deleted_successfully), Toast.LENGTH_SHORT).show();
    }

    public void colorChanged(int color) {
    }

    /**
     * Keeps fragments and titles in two parallel lists indexed by page, so addFrag must be called
     * once per page, in page order.
     */
    class TransactionPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments = new ArrayList<>();
        private List<String> titles = new ArrayList<>();

        public TransactionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Appending both values together keeps getItem and getPageTitle aligned for the same
         * index.
         */
        public void addFrag(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Keeps state in step with the selected tab: it updates currentPage, then the sums,
     * multi-select, unread flags, dirty tabs and empty icon for the new page.
     */
    public class TabPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            Log.d("TransactionActivity", "onPageSelected: OnPageChangeListener, onPageSelected : " + position);
            // Set first because every helper called below switches on currentPage.
            currentPage = position;
            refreshSumAmounts();
            setMultiSelectMode(false);
            binButton.setVisibility(View.GONE);
            markAllButton.setVisibility(View.GONE);
            // Recomputing the flags before refreshMessageUi means badges reflect the database for
            // the newly shown tab.
            refreshUnreadCounts(false);
            refreshMessageUi(false);
            showEmptyIcon();
        }
    }

    /**
     * Asks the visible tab's fragment to recompute its sum amounts; an unknown page does nothing.
     */
    private void refreshSumAmounts() {
        switch (currentPage) {
            case 0:
                withdrawalFragment.initializeSumAmounts();
                break;
            case 1:
                depositFragment.initializeSumAmounts();
                break;
            case 2:
                allFragment.initializeSumAmounts();
                break;
            default:
                break;
        }
    }
}
