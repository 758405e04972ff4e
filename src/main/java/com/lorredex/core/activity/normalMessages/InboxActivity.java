/*
 * Shows the stored normal messages as a card list, or a fixed list handed over in a "result"
 * extra, and lets the user delete one message or a selected set. Messages are reloaded in onResume
 * unless the static goto_detail flag is set, and again when a local broadcast reports that a
 * normal message was saved. Multi-select mode is tied to the two floating buttons: doOnConfirm and
 * onBackPressed check the bin button's visibility to tell a bulk delete from a single one. The
 * list view is kept in a static field so the detail screen can reach the same adapter.
 */
package com.lorredex.core.activity.normalMessages;

import util.TransactionUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorredex.citybankpush.R;
import com.lorredex.core.PushApplication;
import com.lorredex.core.activity.BaseActivity;
import com.lorredex.core.activity.MainActivity;
import com.lorredex.core.activity.ZeroActivity;
import com.lorredex.core.activity.search.SearchActivity;

import java.util.ArrayList;
import java.util.List;

import adapter.InboxCardViewAdapter;

import app.constants.AppConstants;
import app.model.MessageList;
import app.model.ScreenType;

public class InboxActivity extends BaseActivity {

    /**
     * Read and cleared in onResume: when true, the next resume skips reloading the list, and it is
     * reset to false on every resume.
     */
    public static boolean goto_detail = false;
    /**
     * Null until loadMessages first runs, so every handler checks it before use.
     */
    public static RecyclerView recyclerView;
    public BroadcastReceiver receiver;
    /**
     * Last unread count read from the dao; it is set to zero once those messages are marked read.
     */
    int unreadCount = 0;
    private RelativeLayout noTransactionLayout;
    private FloatingActionButton fabBin;
    private FloatingActionButton fabMarkAll;
    /**
     * Position and server id of the message chosen for single deletion; -1 means none was chosen,
     * which doOnConfirm checks before removing a row.
     */
    private int selectedPosition = -1;
    private String selectedServerId = "";
    /**
     * True when the list came from the intent; then the dao is not queried, the options menu is
     * hidden and back simply closes the screen.
     */
    private boolean hasResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TAG = "InboxActivity";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox);
        PushApplication.currentActivity = this;
        setActionBarType(ScreenType.SUB_MENU);
        initActionBar();
        initializeActionBarTitle(getTitle().toString());
        noTransactionLayout = (RelativeLayout) findViewById(R.id.no_transaction_layout);
        // Get the message from the intent
        if (getIntent().getExtras() != null && getIntent().getExtras().get("result") != null) {
            hasResult = true;
            // A supplied list replaces the inherited list, and an empty one still opens the screen
            // but shows a toast.
            itemData_inbox = ((MessageList) getIntent().getExtras().get("result")).getMessages();
            if (itemData_inbox.size() == 0) {
                Toast.makeText(this, "برای فیلتر انتخاب شده موردی یافت نشد.", Toast.LENGTH_SHORT).show();
            }
        }

        fabBin = (FloatingActionButton) findViewById(R.id.fab_bin);
        fabMarkAll = (FloatingActionButton) findViewById(R.id.fab_markAll);
        fabBin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bin button is visible only in multi-select mode, so when doOnConfirm runs it
                // takes the bulk-delete branch.
                showConfirmDialog(null);

            }
        });
        fabMarkAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recyclerView != null) {

                    // The adapter's checked flag acts as a toggle: the first press selects every
                    // row, the next clears every selection, and so on.
                    if (!((InboxCardViewAdapter) recyclerView.getAdapter()).checked) {
                        ((InboxCardViewAdapter) recyclerView.getAdapter()).checked = true;
                        ((InboxCardViewAdapter) recyclerView.getAdapter()).markAll();
                    } else {
                        ((InboxCardViewAdapter) recyclerView.getAdapter()).checked = false;
                        ((InboxCardViewAdapter) recyclerView.getAdapter()).clearSelections();
                    }
                    recyclerView.getAdapter().notifyDataSetChanged();

                }
            }
        });
        // Created here but registered only between onStart and onStop, so broadcasts sent while
        // the screen is stopped do not reach it.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String messageType = intent.getStringExtra(AppConstants.MSG_SAVED_2_DB_EXTRA);
                onMessageReceive(messageType);
                Log.i(TAG, "******* received  messageType=" + messageType);
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();

        IntentFilter filter = new IntentFilter(AppConstants.MSG_SAVED_2_DB);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        ((PushApplication) getApplication()).clearMessages();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PushApplication.currentActivity = this;
        ((PushApplication) getApplication()).clearMessages();
        fabBin.setVisibility(View.GONE);
        fabMarkAll.setVisibility(View.GONE);
        setMultiSelectMode(false);
        // When goto_detail is set the list is not rebuilt; the flag is then cleared so the
        // following resume reloads.
        if (!goto_detail) {
            loadMessages();
        }
        goto_detail = false;
        // Any unread normal messages are marked read right after the screen resumes, through
        // updateReadState(false, null) on the shared dao, and unreadCount is zeroed inside the
        // posted runnable.
        unreadCount = dao.getNormalUnreadMessagesCount();
        if (unreadCount > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ZeroActivity.dao.updateReadState(false, null);
                    unreadCount = 0;
                }
            });

        }
        // The empty-state layout is shown exactly when the list has no items.
        noTransactionLayout.setVisibility(itemData_inbox.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.overflow, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Stays true for the two items handled here; it turns false only when multi-delete is
        // refused for an empty list, and other items defer to the superclass.
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.action_multi_delete:

                // Multi-select is entered only if there is something to delete; otherwise a toast
                // is shown and the click is reported as unhandled.
                if (itemData_inbox != null && itemData_inbox.size() > 0) {
                    setMultiSelectMode(true);
                    fabBin.setVisibility(View.VISIBLE);
                    fabMarkAll.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(this, "موردی برای حذف وجود ندارد.", Toast.LENGTH_SHORT).show();
                    handled = false;
                }

                break;
            case R.id.action_search:
                Intent intent = new Intent(this, SearchActivity.class);
                intent.putExtra("mode", "normal");
                startActivity(intent);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Switching off also clears every selection, so re-entering multi-select starts with nothing
     * checked; before the list is first loaded this does nothing.
     */
    private void setMultiSelectMode(boolean isMultiSelectMode) {
        if (recyclerView != null) {
            InboxCardViewAdapter adapter = ((InboxCardViewAdapter) recyclerView.getAdapter());
            adapter.visibility = isMultiSelectMode ? View.VISIBLE : View.GONE;
            if (adapter.visibility == View.GONE) {
                adapter.clearSelections();
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false hides the menu, so a screen showing a supplied list offers neither
        // multi-delete nor search.
        return !hasResult;
    }

    /**
     * Every broadcast first leaves multi-select mode; the list is reloaded only for type
     * "normal_message" and only when the dao reports unread messages, which are then marked read.
     */
    protected void onMessageReceive(String messageType) {
        fabBin.setVisibility(View.GONE);
        fabMarkAll.setVisibility(View.GONE);
        setMultiSelectMode(false);
        if (messageType.equals("normal_message")) {
            unreadCount = dao.getNormalUnreadMessagesCount();
            if (unreadCount > 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "run: onMessageReceive");
                        loadMessages();
                        ZeroActivity.dao.updateReadState(false, null);
                        unreadCount = 0;
                    }
                });
            }

        }

    }

    /**
     * Loads the messages and binds them to the inbox list.
     */
    private void loadMessages() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_inbox);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        // With a supplied list the intent's data is kept and only passed through prepareData;
        // otherwise messages are read from the dao newest first by receivedDate.
        if (!hasResult) {
            itemData_inbox = dao.getMessages("receivedDate DESC");
        }
        inboxServerIds = new ArrayList<>();
        itemData_inbox = TransactionUtils.prepareData(itemData_inbox);
        Log.i(TAG, "update_read_messages_UI, itemData_inbox =" + itemData_inbox.size());
        noTransactionLayout.setVisibility(itemData_inbox.size() > 0 ? View.GONE : View.VISIBLE);
        // The adapter is created once and then reused, and later loads hand it the new list
        // through addAll instead of setting a new adapter.
        if (inboxRecycleViewAdapter == null) {
            inboxRecycleViewAdapter = new InboxCardViewAdapter(itemData_inbox, this);
            recyclerView.setAdapter(inboxRecycleViewAdapter);
        } else {
            inboxRecycleViewAdapter.addAll(itemData_inbox);
            recyclerView.requestLayout();
        }

        ((PushApplication) getApplication()).clearMessages();
    }

    @Override
    public void onBackPressed() {
        // Back has three cases: a supplied list just closes, multi-select mode is left without
        // closing, and otherwise MainActivity is started with CLEAR_TOP before this screen closes.
        if (hasResult) {
            super.onBackPressed();
        } else if (fabBin.getVisibility() == View.VISIBLE) {
            setMultiSelectMode(false);
            fabBin.setVisibility(View.GONE);
            fabMarkAll.setVisibility(View.GONE);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            super.onBackPressed();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen marks messages read and resets the app badge.
        dao.updateReadState(false, null);
        ((PushApplication) getApplication()).getPushClient().resetBadge();
    }

    /**
     * Called with a row's server id and position; it stores them and asks for confirmation, and
     * doOnConfirm later deletes that one message.
     */
    public void onDeleteSelected(String serverId, int position) {
        this.selectedPosition = position;
        this.selectedServerId = serverId;
        showConfirmDialog(null);
    }

    @Override
    protected void doOnConfirm() {


        // A visible bin button means a confirmed bulk delete from the selection, and a hidden one
        // means the single message stored by onDeleteSelected.
        if (fabBin.getVisibility() == View.VISIBLE) {
            deleteItems();
            setMultiSelectMode(false);
            fabBin.setVisibility(View.GONE);
            fabMarkAll.setVisibility(View.GONE);
            // After a bulk delete the list is loaded again so the deleted rows disappear.
            loadMessages();
        } else {
            dao.deleteMessage(selectedServerId);
            // The bounds check avoids removing a row when no position was stored or the list has
            // since become shorter.
            if (selectedPosition != -1 && selectedPosition < itemData_inbox.size()) {
                inboxRecycleViewAdapter.remove(selectedPosition);
            }
            inboxRecycleViewAdapter.notifyItemRemoved(selectedPosition);
            // Rows from the removed position onward are rebound so each shows its new position.
            inboxRecycleViewAdapter.notifyItemRangeChanged(selectedPosition, itemData_inbox.size());
        }
        Toast.makeText(this, getResources().getString(R.string.deleted_successfully), Toast.LENGTH_SHORT)
                .show();


        // Uses the adapter's count, which reflects the deletion in either branch.
        noTransactionLayout.setVisibility(inboxRecycleViewAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);

    }

    /**
     * Passes the adapter's selected items to the dao in one call and leaves multi-select; a null
     * or empty selection changes nothing.
     */
    public void deleteItems() {
        if (recyclerView != null) {
            InboxCardViewAdapter adapter = ((InboxCardViewAdapter) recyclerView.getAdapter());
            List<Integer> integers = adapter.getSelectedItems();
            if (integers != null && integers.size() > 0) {
                dao.deleteMessages(integers);
                adapter.clearSelections();
                adapter.visibility = View.GONE;
                adapter.notifyDataSetChanged();
            }
        }
    }
}
