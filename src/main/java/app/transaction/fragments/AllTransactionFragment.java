/*
 * Shows every transaction type in one list. initializeData loads type-3 messages into the shared
 * ZeroActivity.allItems. initializeAdapter wraps that list in a TransactionCardAdapter.
 * calculateData writes a signed, colored total and a count into TransactionActivity's static
 * header views. BaseTransactionFragment calls these in a fixed order: data, then adapter, then the
 * empty-state check on view creation, with calculateData added on refresh.
 */
package app.transaction.fragments;

import util.TransactionUtils;

import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import app.model.TransactionSummary;

import com.lorredex.citybankpush.R;
import com.lorredex.core.activity.ZeroActivity;
import com.lorredex.core.activity.transactionMessages.TransactionActivity;

import adapter.TransactionCardAdapter;

public class AllTransactionFragment extends BaseTransactionFragment {
  public static AllTransactionFragment getInstance() {
    return new AllTransactionFragment();
  }

  @Override public void initializeAdapter() {
    // Wraps whatever allItems holds now, so initializeData must run first. The static adapter is
    // replaced even when rv is null; only the attach step is skipped.
    ZeroActivity.allAdapter = new TransactionCardAdapter(ZeroActivity.allItems, TransactionActivity.activity);
    if (rv != null) {
      rv.setAdapter(ZeroActivity.allAdapter);
      ZeroActivity.allAdapter.notifyDataSetChanged();
      rv.requestLayout();
    }
    Log.d("AllTransactionFragment", "initializeAdapter: setAdapter");
  }

  @Override public void initializeData() {
    // message type 3: all transactions
    ZeroActivity.allItems = dao.getTransactionMessages(3, TransactionActivity.tag_list);
    // The prepared list replaces the raw DAO result, so the adapter and the sums both see prepared
    // items.
    ZeroActivity.allItems = TransactionUtils.prepareData(ZeroActivity.allItems);
    Log.d("AllTransactionFragment", "initializeData: all items size: " + (ZeroActivity.allItems != null ? ZeroActivity.allItems.size() : 0));
  }

  @Override public void initializeSumAmounts() {
    // Reloads from the DAO before summing, so the header reflects the database rather than
    // whatever list was last held.
    initializeData();
    calculateData();
  }

  @Override public void calculateData() {
    // Uses the total variant rather than calculateTransactionAmountSum, and the branches below
    // allow the sum to be positive, negative or zero.
    TransactionSummary transactionSummary = TransactionUtils.calculateTotalTransactionAmountSum(ZeroActivity.allItems);
    // A zero sum is shown as a plain "0" in gray, with no sign and no separator.
    if (transactionSummary.getSum() == 0) {
      TransactionActivity.transSum.setText("0");
      TransactionActivity.transSum.setTextColor(ContextCompat.getColor(TransactionActivity.activity, R.color.sum_gray_color));
      TransactionActivity.transCount.setText(String.valueOf(transactionSummary.getCount()));
    } else {
      // Only positive sums get a "+". A negative sum already carries "-" from String.valueOf, so
      // -1500 goes to addAmountSeparator as "-1500".
      String sign = transactionSummary.getSum() > 0 ? "+" : "";
      TransactionActivity.transSum.setText(sign + TransactionUtils.addAmountSeparator(String.valueOf(transactionSummary.getSum())));
      // Green for a net positive sum, red for a net negative one.
      TransactionActivity.transSum.setTextColor(ContextCompat.getColor(TransactionActivity.activity, transactionSummary.getSum() > 0 ? R.color.sum_green_color : R.color.sum_red_color));
      TransactionActivity.transCount.setText(String.valueOf(transactionSummary.getCount()));
    }
  }

  @Override public void decideToShowNoTransactionIcon() {
    if (noTransactionLayout != null) {
      // Relies on initializeData having set allItems.
      noTransactionLayout.setVisibility(ZeroActivity.allItems.size() > 0 ? View.GONE : View.VISIBLE);
    }

  }
}
