/*
 * Shows the details of one transaction message and lets the user share, delete, describe or tag
 * it. onCreate reads the launching Intent's extras into fields, then fillDetails shows or hides
 * one row per field. Deleting removes the message from storage by serverId and then from in-memory
 * lists held as statics by ZeroActivity or SearchResultActivity; position indexes one of those
 * lists. The description dialog and the tag screen both key on serverId and refresh their row
 * after a change.
 */
package com.lorredex.core.activity.transactionMessages;

import util.TransactionUtils;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorredex.citybankpush.R;
import com.lorredex.core.PushApplication;
import com.lorredex.core.activity.BaseActivity;
import com.lorredex.core.activity.ZeroActivity;
import com.lorredex.core.activity.search.SearchResultActivity;
import com.lorredex.core.activity.tags.ManageTagsActivity;
import com.lorredex.core.widget.Button;
import com.lorredex.core.widget.EditText;
import com.lorredex.core.widget.TextView;

import app.model.Message2;
import app.model.ScreenType;

public class TransactionDetailActivity extends BaseActivity {
    /**
     * Every field starts as an empty string, so fillDetails and shareIt still have values to test
     * when the Intent carries no extras; readExtras overwrites them only when an extras bundle
     * exists.
     */
    public String data_amount = "", data_date = "", data_time = "", data_balance = "", data_desc = "", data_title = "", data_deposit_number = "", data_bill_id = "", data_payment_id = "", data_payment_code = "";
    public String tags = "";
    public String my_description = "";
    /**
     * Decides the amount label in fillDetails; the default of 0 gives the deposit label.
     */
    public int data_type = 0;
    /**
     * Key of the message for deletion, for the saved personal description, and for tag lookup and
     * management.
     */
    String serverId;
    String actionLabel;
    /**
     * Index of this message in the list that launched the screen; deleteIt removes the item at
     * this index, so it must match that list's current order.
     */
    int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transaction_detail);
        // Must run before fillDetails and initializeActionBarTitle, because both read the fields
        // it fills; setContentView must come first so fillDetails can find the views.
        readExtras();
        fillDetails();
        setActionBarType(ScreenType.SUB_MENU);
        initActionBar();
        this.initializeActionBarTitle(data_title);
    }

    /**
     * Each optional value shows its row only when it is not blank and not the text "null";
     * otherwise the row is set to GONE, so it takes no space. The amount, tags and personal
     * description rows follow their own rules, noted below.
     */
    private void fillDetails() {

        TextView amount_title = ((TextView) findViewById(R.id.amount_value_title));

        // types of 10 and above are withdrawals, lower ones deposits
        if (data_type >= 10) {
            actionLabel = getResources().getString(R.string.action_withdrawal);

        } else if (data_type < 10) {
            actionLabel = getResources().getString(R.string.action_deposite);
        }

        // The two conditions above cover every int, so actionLabel is always set here: type 12
        // gets the withdrawal label, and type 3 or a negative type gets the deposit label.
        amount_title.setText(actionLabel);


        TextView amount_value = (TextView) findViewById(R.id.amount_value);
        // Only the amount text is hidden, not a surrounding layout. Unlike the rows below, only a
        // blank value hides it; the text "null" is not treated as empty here.
        if (!this.data_amount.trim().equals("")) {
            amount_value.setVisibility(View.VISIBLE);
            amount_value.setText(this.data_amount);
        } else
            amount_value.setVisibility(View.GONE);


        TextView balance_value = (TextView) findViewById(R.id.balance_value);
        RelativeLayout balance_layout = (RelativeLayout) findViewById(R.id.balance_layout);
        // Hiding the layout rather than the value removes the balance label along with its value.
        if (!this.data_balance.trim().equals("")) {
            balance_layout.setVisibility(View.VISIBLE);
            balance_value.setText(this.data_balance);
        } else
            balance_layout.setVisibility(View.GONE);


        TextView date_value = (TextView) findViewById(R.id.date_value);
        if (!this.data_date.trim().equals("") && !this.data_date.trim().equals("null")) {
            date_value.setVisibility(View.VISIBLE);
            String dateWithTime = data_date;
            // The time is appended only when the date itself is shown. For example, date "D" with
            // time "T" shows "D T", while date "D" with time "null" shows "D" alone.
            if (!data_time.trim().equals("") && !data_time.trim().equals("null")) {
                dateWithTime = dateWithTime + " " + data_time;
            }
            date_value.setText(dateWithTime);
        } else
            date_value.setVisibility(View.GONE);

        TextView desc_value = (TextView) findViewById(R.id.desc_value);
        RelativeLayout desc_layout = (RelativeLayout) findViewById(R.id.desc_layout);
        if (!this.data_desc.trim().equals("") && !this.data_desc.trim().equals("null")) {
            desc_layout.setVisibility(View.VISIBLE);
            desc_value.setText(this.data_desc);
        } else
            desc_layout.setVisibility(View.GONE);


        TextView deposit_number_value = (TextView) findViewById(R.id.deposit_number_value);
        RelativeLayout deposit_number_layout = (RelativeLayout) findViewById(R.id.deposit_number_layout);
        if (!this.data_deposit_number.trim().equals("") && !data_deposit_number.trim().equals("null")) {
            deposit_number_layout.setVisibility(View.VISIBLE);
            deposit_number_value.setText(this.data_deposit_number);
        } else
            deposit_number_layout.setVisibility(View.GONE);

        TextView payment_code_value = (TextView) findViewById(R.id.payment_code_value);
        RelativeLayout payment_code_layout = (RelativeLayout) findViewById(R.id.payment_code_layout);
        if (!data_payment_code.trim().equals("") && !data_payment_code.trim().equals("null")) {
            payment_code_layout.setVisibility(View.VISIBLE);
            payment_code_value.setText(data_payment_code);
        } else
            payment_code_layout.setVisibility(View.GONE);


        TextView bill_id_value = (TextView) findViewById(R.id.bill_id_value);
        // The layout is looked up in each branch rather than once; bill id and payment id follow
        // the same show-or-hide rule as the rows above.
        if (!data_bill_id.trim().equals("") && !data_bill_id.trim().equals("null")) {
            ((RelativeLayout) findViewById(R.id.bill_id_layout)).setVisibility(View.VISIBLE);
            bill_id_value.setText(data_bill_id);
        } else
            ((RelativeLayout) findViewById(R.id.bill_id_layout)).setVisibility(View.GONE);

        TextView payment_id_value = (TextView) findViewById(R.id.payment_id_value);
        if (!data_payment_id.trim().equals("") && !data_payment_id.trim().equals("null")) {
            ((RelativeLayout) findViewById(R.id.payment_id_layout)).setVisibility(View.VISIBLE);
            payment_id_value.setText(data_payment_id);
        } else
            ((RelativeLayout) findViewById(R.id.payment_id_layout)).setVisibility(View.GONE);


        TextView tags_value = (TextView) findViewById(R.id.tags_value);
        // Tags are rendered as HTML through Html.fromHtml. An empty tag string does not hide the
        // row but shows the no-tag text instead.
        if (!tags.trim().equals("") && !tags.trim().equals("null")) {
            tags_value.setSkipPersianStyle(true);
            tags_value.setText(Html.fromHtml(tags));

        } else
            tags_value.setText(getString(R.string.fld_no_tag));

        TextView my_desc_value = (TextView) findViewById(R.id.my_desc_value);
        // The personal description has no emptiness check, so an empty value simply leaves the
        // text view blank.
        my_desc_value.setText(my_description);
    }

    /**
     * Values are read only when an extras bundle is present. The integer extras type and position
     * fall back to 0 when their keys are absent.
     */
    private void readExtras() {
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            data_amount = intent.getStringExtra("amount");
            data_date = intent.getStringExtra("date");
            data_time = intent.getStringExtra("time");
            data_balance = intent.getStringExtra("balance");
            data_desc = intent.getStringExtra("desc");
            data_title = intent.getStringExtra("title");
            serverId = intent.getStringExtra("serverId");
            data_type = intent.getIntExtra("type", 0);
            position = intent.getIntExtra("position", 0);

            data_bill_id = intent.getStringExtra("shgh");
            data_payment_id = intent.getStringExtra("shp");
            data_payment_code = intent.getStringExtra("kp");
            data_deposit_number = intent.getStringExtra("aId");
            tags = intent.getStringExtra("tags");
            my_description = intent.getStringExtra("my_desc");
        }
    }

    @Override
    public void onBackPressed() {
        // Going back always passes through the overridden finish, so the slide-out animation
        // plays.
        super.onBackPressed();
        finish();
    }

    /**
     * Builds plain text that starts with the title, followed by one line for each non-empty field;
     * the amount and balance lines end with the rial label. For example, title "T" and amount
     * "500", with all other fields empty, give "T", a newline, then the amount label, "500" and
     * the rial label. These checks do not trim, so a value of spaces is still shared.
     */
    public void shareIt(View view) {
        String shareText = "";
        if (!data_title.equals(""))
            shareText += data_title;
        if (!data_deposit_number.equals(""))
            shareText += "\n" + getResources().getString(R.string.action_depositNo) + " " + data_deposit_number;
        if (!data_amount.equals(""))
            shareText += "\n" + getResources().getString(R.string.action_amount) + " " + data_amount + " " + getString(R.string.fld_rial);
        if (!data_date.equals(""))
            shareText += "\n" + getResources().getString(R.string.fld_date) + " " + data_date + (data_time.equals("") ? "" : " " + data_time);
        if (!data_bill_id.equals(""))
            shareText += "\n" + getResources().getString(R.string.action_bill_id) + " " + data_bill_id;
        if (!data_payment_id.equals(""))
            shareText += "\n" + getResources().getString(R.string.action_payment_id) + " " + data_payment_id;
        if (!data_payment_code.equals(""))
            shareText += "\n" + getResources().getString(R.string.action_payment_code) + " " + data_payment_code;
        if (!data_balance.equals(""))
            shareText += "\n" + getResources().getString(R.string.action_balance) + " " + data_balance + " " + getString(R.string.fld_rial);
        if (!data_desc.equals(""))
            shareText += "\n" + data_desc;

        // An implicit ACTION_SEND of type text/plain lets the system offer any app that accepts
        // shared text.
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        shareIntent.setType("text/plain");
        startActivity(shareIntent);
    }

    /**
     * Takes a View so it can serve as a click handler, and behaves exactly like the back button.
     */
    public void exit(View view) {
        onBackPressed();
    }


    public void deleteIt(View view) {

        // Showing a dialog on an activity that is finishing would fail to attach its window, so
        // the dialog is skipped in that case.
        if (!isFinishing()) {
            final android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
            LayoutInflater mInflater = (LayoutInflater) PushApplication.currentActivity.getSystemService(LAYOUT_INFLATER_SERVICE);
            final View dialogview = mInflater.inflate(R.layout.fragment_confirm_dialog, null);
            alert.setView(dialogview);
            final android.app.AlertDialog dialog = alert.create();
            // A transparent window background lets the inflated layout supply its own look.
            // Clearing the dim flag below keeps the screen behind the dialog at full brightness.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.show();

            Button confirmButton = (Button) dialogview.findViewById(R.id.confirmButton);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is deleted until the user confirms. The check is repeated because
                    // the activity may have started finishing while the dialog was open.
                    if (!isFinishing()) {
                        // The message is removed from storage first, by serverId, before any
                        // in-memory list is touched.
                        ZeroActivity.dao.deleteMessage(serverId);

                        Log.d("TransactionDetailActivi", "onClick: data_list_position: " + position);

                        Message2 message = null;
                        // Opened from the search result, position indexes that list. Otherwise
                        // position indexes the list of the current transaction page.
                        if (getIntent().getBooleanExtra("fromSearch", false)) {
                            SearchResultActivity.itemData.remove(position);
                            SearchResultActivity.recycleViewAdapter.notifyItemRemoved(position);
                            // After the item is removed, the views from position onward are
                            // rebound so their indexes line up with the shortened list.
                            SearchResultActivity.recycleViewAdapter.notifyItemRangeChanged(position, SearchResultActivity.itemData.size());
                            SearchResultActivity.recycleViewAdapter.notifyDataSetChanged();

                        } else {
                            // Pages 0 and 1 remove by position from the withdrawal or deposit
                            // adapter, then by id from the all adapter. Page 2 removes by position
                            // from the all adapter, then by id from the withdrawal or deposit one.
                            // Any other page value removes nothing from the lists but still shows
                            // the toast and closes.
                            switch (TransactionActivity.currentPage) {
                                case 0:
                                    message = removeFromWithdrawalAdapter();
                                    removeFromAdapters(message);
                                    break;
                                case 1:
                                    message = removeFromDepositAdapter();
                                    removeFromAdapters(message);

                                    break;
                                case 2:
                                    removeFromAdapters(null);
                                    break;
                            }

                        }
                        // The toast, dismiss and finish run on every branch, including a page
                        // value that matched no case.
                        Toast.makeText(TransactionDetailActivity.this, getResources().getString(R.string.deleted_successfully), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        finish();
                    }
                }
            });
            Button cancelButton = (Button) dialogview.findViewById(R.id.cancelButton);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    // With no message given, the item is taken out of the all adapter and then out of the
    // withdrawal or deposit one; otherwise the given message is taken out of the all adapter.
    private void removeFromAdapters(Message2 message) {
        // A null message means position indexes the all adapter (page 2), so the item is removed
        // there by index and its id is then used to find it in the per-type adapter.
        if (message == null) {

            message = ZeroActivity.allAdapter.remove(position);
            // Type 1 messages are taken out of the withdrawal adapter by id. Every other type is
            // taken out of the deposit one.
            if (message.getType() == 1 && withdrawalAdapter != null) {
                Log.d("TransactionDetailActivi", "updateAdapter3: remove from Adapter1: " + ZeroActivity.withdrawalAdapter.removeById(message.getId()));

            } else {
                if (depositAdapter != null)
                    Log.d("TransactionDetailActivi", "updateAdapter3: remove from Adapter2: " + ZeroActivity.depositAdapter.removeById(message.getId()));
            }
        } else {

            // The message was already removed by index from a per-type adapter, so only its id is
            // needed to drop the same message from the all adapter.
            Log.d("TransactionDetailActivi", "updateAdapter3: remove from Adapter3: " + ZeroActivity.allAdapter.removeById(message.getId()));
        }


    }


    /**
     * Returns the removed message so that its id can be used to remove it from the all adapter as
     * well.
     */
    private Message2 removeFromDepositAdapter() {
        return ZeroActivity.depositAdapter.remove(position);
    }

    private Message2 removeFromWithdrawalAdapter() {
        return ZeroActivity.withdrawalAdapter.remove(position);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that the left-to-right transition replaces the default exit
        // animation.
        this.overridePendingTransition(R.anim.in_left_2_right, R.anim.out_left_2_right);
    }

    /**
     * Prefills the editor with the description stored for serverId. Confirm saves the text, even
     * when it is empty, and updates both my_description and its view; cancel discards the edit.
     */
    public void showDescriptionDialog(View view) {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
        LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogview = mInflater.inflate(R.layout.add_description, null);
        final EditText description = (EditText) dialogview.findViewById(R.id.description);
        String description_text = dao.getMessageDescription(serverId);
        description.setText(description_text);
        alert.setView(dialogview);

        final android.app.AlertDialog dialog = alert.create();
        dialog.show();

        Button confirmButton = (Button) dialogview.findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = description.getText().toString();
                ZeroActivity.dao.saveOrUpdateMessageDescription(str, serverId);
                dialog.dismiss();
                // The field is updated as well as the view so that my_description matches what was
                // saved.
                my_description = str;
                TextView my_desc_value = (TextView) findViewById(R.id.my_desc_value);
                my_desc_value.setText(my_description);
            }
        });
        Button cancelButton = (Button) dialogview.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The tag screen receives serverId as messageId, and its return is handled in onActivityResult
     * under REQUEST_CODE.
     */
    public void showTagManagement(View view) {

        Intent intent = new Intent(this, ManageTagsActivity.class);
        intent.putExtra("messageId", serverId);
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Identifies the tag-management request when its result comes back.
     */
    public static final int REQUEST_CODE = 3;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so tags are reloaded from storage whenever the tag screen
        // returns, whether or not anything changed.
        if (requestCode == REQUEST_CODE) {
            TextView tags_value = (TextView) findViewById(R.id.tags_value);

            // Rebuilds the tag string from storage rather than from the Intent extras, so the row
            // reflects edits made on the tag screen; the display rules match those in fillDetails.
            tags = TransactionUtils.prepareTagsForShowInDetail(dao, dao.getCardTags(serverId));

            if (!tags.trim().equals("") && !tags.trim().equals("null")) {
                tags_value.setSkipPersianStyle(true);
                tags_value.setText(Html.fromHtml(tags));
            } else
                tags_value.setText(getString(R.string.fld_no_tag));

        }
    }

}
