/*
 * Shows one message's text and date from the launching intent and lets the user share it as plain
 * text, close it, or delete it. Deletion removes the row from the list and adapter taken from
 * InboxActivity's static recyclerView, so the inbox reflects the change without reloading.
 */
package com.lorredex.core.activity.normalMessages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lorredex.citybankpush.R;
import com.lorredex.core.activity.ZeroActivity;
import com.lorredex.core.widget.TextView;

import java.util.ArrayList;

import adapter.InboxCardViewAdapter;

public class InboxDetailActivity extends ZeroActivity {
    public int data_type = 0;
    String serverId;
    int position;
    private String text;
    private String date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox_detail);
        readIntentExtras();
        showMessage();
        // delete works on the list and adapter of the inbox that opened this screen
        inboxRecycleViewAdapter = (InboxCardViewAdapter) InboxActivity.recyclerView.getAdapter();
        itemData_inbox = inboxRecycleViewAdapter.getItems();
        inboxServerIds = new ArrayList<>();


    }

    // Shows the message text and date
    private void showMessage() {
        TextView text_tv = (TextView) findViewById(R.id.inbox_text_value);
        TextView date_tv = (TextView) findViewById(R.id.inbox_date_value);
        TextView time_tv = (TextView) findViewById(R.id.inbox_time_value);
        text_tv.setText(text);
        date_tv.setText(date);
    }


    // Reads the message details from the intent extras
    private void readIntentExtras() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            text = intent.getStringExtra("text");
            date = intent.getStringExtra("date");
            serverId = intent.getStringExtra("serverId");
            // A missing position defaults to 0, and deleteIt then removes that index.
            position = intent.getIntExtra("position", 0);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void shareIt(View view) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The shared text is the bank name string, a blank line, then the message text.
        sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.bank_name) + "\n\n" + text);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    public void exit(View view) {
        onBackPressed();
    }

    public void deleteIt(View view) {

        dao.deleteMessage(serverId);
        // Removes that index from the list taken from the adapter, then notifies the adapter so
        // the rows after it are rebound.
        itemData_inbox.remove(position);
        inboxRecycleViewAdapter.notifyItemRemoved(position);
        inboxRecycleViewAdapter.notifyItemRangeChanged(position, itemData_inbox.size());
        Toast.makeText(this, getResources().getString(R.string.deleted_successfully), Toast.LENGTH_SHORT)
                .show();
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
