/*
 * Shows a list of transaction messages passed in as a search result, with their total and count,
 * and lets the user delete a row or edit its description through a context menu. onCreate copies
 * the MessageList from the "result" extra into the static itemData. onResume builds a new
 * RecyclerView adapter over that list and refreshes the totals. A context menu choice first stores
 * the row's position and server id from the adapter, and doOnConfirm and the description dialog
 * then act on that stored pair.
 */
package com.lorredex.core.activity.search;

import util.TransactionUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorredex.citybankpush.R;
import com.lorredex.core.PushApplication;
import com.lorredex.core.activity.BaseActivity;
import com.lorredex.core.activity.ZeroActivity;
import com.lorredex.core.activity.transactionMessages.TransactionActivity;
import com.lorredex.core.widget.Button;
import com.lorredex.core.widget.EditText;
import com.lorredex.core.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import adapter.TransactionCardAdapter;
import app.model.Message2;
import app.model.MessageList;
import app.model.ScreenType;
import app.model.TransactionSummary;

public class SearchResultActivity extends BaseActivity {

    public TextView transSum;
    public TextView transCount;
    /**
     * Position of the row picked from the context menu; -1 means none, and doOnConfirm then
     * deletes in the dao but leaves the list untouched.
     */
    int selectedPosition = -1;
    String selectedServerId="";
    /**
     * Static, so the list outlives one instance: when the intent carries no "result" extra,
     * onCreate keeps whatever list is already here.
     */
    public static List<Message2> itemData = new ArrayList<>();
    public static TransactionCardAdapter recycleViewAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        PushApplication.currentActivity = this;
        this.setActionBarType(ScreenType.SUB_MENU);
        initActionBar();
        initializeActionBarTitle(getTitle().toString());

        if(getIntent().getExtras() != null && getIntent().getExtras().get("result") != null){
            itemData = ((MessageList)getIntent().getExtras().get("result")).getMessages();
        }
        // This check runs once, in onCreate. An empty result also shows no_transaction_layout in
        // onResume, and so does deleting the last row.
        if(itemData.size() == 0){
            Toast.makeText(this,"تراکنشی با مشخصات فیلتر انتخاب شده یافت نشد.",Toast.LENGTH_SHORT).show();
        }

        transSum = (TextView) findViewById(R.id.search_result_trans_sum);
        transCount = (TextView) findViewById(R.id.search_result_trans_count);

    }

    @Override
    protected void onResume() {
        super.onResume();

        RecyclerView rv = (RecyclerView) findViewById(R.id.rv_search);
        LinearLayoutManager llm = new LinearLayoutManager(this);

        rv.setLayoutManager(llm);
        rv.setHasFixedSize(true);
        // Runs on every resume, so itemData is replaced by prepareData's result and a new adapter
        // is built over it each time the screen comes back.
        itemData = TransactionUtils.prepareData(itemData);
        recycleViewAdapter = new TransactionCardAdapter(itemData, SearchResultActivity.this);
        rv.setAdapter(recycleViewAdapter);
        calculateData();

        RelativeLayout noTrans = (RelativeLayout) findViewById(R.id.no_transaction_layout);

        if (itemData.size() > 0) {
            noTrans.setVisibility(View.GONE);
        } else {
            noTrans.setVisibility(View.VISIBLE);
        }
    }

    public void calculateData() {

        // Sums the static list. A zero sum shows a gray "0". A positive sum gets an explicit "+"
        // and green. A negative sum gets no added sign, because String.valueOf already yields the
        // minus, e.g. -250 becomes "-250" before the separator is applied, and it is shown in red.
        TransactionSummary transactionSummary = TransactionUtils.calculateTotalTransactionAmountSum(SearchResultActivity.itemData);

        if (transactionSummary.getSum() == 0) {
            transSum.setText("0");
            transSum.setTextColor(ContextCompat.getColor(TransactionActivity.activity, R.color.sum_gray_color));
        } else {
            String posSign = transactionSummary.getSum() > 0 ? "+" : "";
            transSum.setText(posSign.concat(TransactionUtils.addAmountSeparator(String.valueOf(transactionSummary.getSum()))));
            transSum.setTextColor(ContextCompat.getColor(TransactionActivity.activity, transactionSummary.getSum() > 0 ? R.color.sum_green_color : R.color.sum_red_color));
        }
        transCount.setText(String.valueOf(transactionSummary.getCount()));
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            // The adapter is asked for the pressed row before acting; if that throws, the error is
            // logged and the item goes to the superclass without changing the stored selection.
            selectedPosition = recycleViewAdapter.getPosition();
            selectedServerId = recycleViewAdapter.getServerId();
        } catch (Exception e) {
            Log.d(TAG, e.getLocalizedMessage(), e);
            return super.onContextItemSelected(item);
        }
        switch (item.getItemId()) {
            case R.id.delete:
                // Only opens the confirm dialog; doOnConfirm uses the server id and position
                // stored above.
                showConfirmDialog(null);
                break;
            case R.id.add_description:
                showDescriptionDialog();
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void doOnConfirm() {
        // Delete the message
        dao.deleteMessage(selectedServerId);
        // update UI
        if (selectedPosition > -1) {
            // The row leaves the list before notifyItemRemoved, then rows from that position on
            // are rebound so their positions match; e.g. deleting index 2 of 5 notifies a removal
            // at 2 and then a change from 2 with count 4, the new size.
            itemData.remove(selectedPosition);
            recycleViewAdapter.notifyItemRemoved(selectedPosition);
            //Update back the adapter
            recycleViewAdapter.notifyItemRangeChanged(selectedPosition, itemData.size());
            // Totals are recomputed from the shrunken list, and the empty panel is shown once the
            // last row goes.
            calculateData();
            if (itemData.size() == 0)
                findViewById(R.id.no_transaction_layout).setVisibility(View.VISIBLE);
        }
    }

    private void showDescriptionDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(SearchResultActivity.this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.add_description, null);
        final EditText description = (EditText) dialogLayout.findViewById(R.id.description);
        // Prefills the field with the description stored for the selected server id.
        description.setText(dao.getMessageDescription(selectedServerId));
        builder.setView(dialogLayout);
        final AlertDialog descriptionDialog = builder.create();
        descriptionDialog.show();

        Button confirmButton = (com.lorredex.core.widget.Button) dialogLayout.findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String descriptionStr = description.getText().toString();
                // Saves whatever the field holds, including an empty string, against the same
                // server id; the cancel button below closes the dialog without saving.
                ZeroActivity.dao.saveOrUpdateMessageDescription(descriptionStr, selectedServerId);
                descriptionDialog.dismiss();
            }
        });

        com.lorredex.core.widget.Button cancelButton = (com.lorredex.core.widget.Button) dialogLayout.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                descriptionDialog.dismiss();
            }
        });
    }
}
