/*
 * Deposit list. initializeData loads type-2 messages into ZeroActivity.depositItems.
 * initializeAdapter wraps them in a new TransactionCardAdapter. calculateData writes the deposit
 * total and count into TransactionActivity's header, always in green.
 */
package app.transaction.fragments;

import util.TransactionUtils;

import android.support.v4.content.ContextCompat;
import android.view.View;

import com.lorredex.citybankpush.R;
import com.lorredex.core.activity.ZeroActivity;
import com.lorredex.core.activity.transactionMessages.TransactionActivity;

import adapter.TransactionCardAdapter;
import app.model.TransactionSummary;

public class DepositTransactionFragment extends BaseTransactionFragment {

  public static DepositTransactionFragment getInstance() {
    return new DepositTransactionFragment();
  }

  @Override
  public void initializeAdapter() {
    // The static adapter is replaced even when rv is null. Unlike the all-transactions list, no
    // notify is made here.
    ZeroActivity.depositAdapter = new TransactionCardAdapter(ZeroActivity.depositItems, TransactionActivity.activity);
    if (rv != null) {
      rv.setAdapter(ZeroActivity.depositAdapter);
    }
  }

  @Override
  public void initializeData() {
    // message type 2: deposits
    ZeroActivity.depositItems = dao.getTransactionMessages(2, TransactionActivity.tag_list);
    ZeroActivity.depositItems = TransactionUtils.prepareData(ZeroActivity.depositItems);
  }

  @Override public void initializeSumAmounts() {
    initializeData();
    calculateData();
  }

  @Override public void calculateData() {
    // Uses calculateTransactionAmountSum, the same summary method as withdrawals.
    TransactionSummary transactionSummary = TransactionUtils.calculateTransactionAmountSum(ZeroActivity.depositItems);
    // "+" is added only for a nonzero sum, so a zero sum shows as "0".
    String sign = transactionSummary.getSum() == 0 ? "" : "+";
    TransactionActivity.transSum.setText(sign + TransactionUtils.addAmountSeparator(String.valueOf(transactionSummary.getSum())));
    // Always green, even for a zero sum, where the all-transactions list uses gray.
    TransactionActivity.transSum.setTextColor(ContextCompat.getColor(TransactionActivity.activity, R.color.sum_green_color));
    TransactionActivity.transCount.setText(String.valueOf(transactionSummary.getCount()));
  }

  @Override
  public void decideToShowNoTransactionIcon() {
    if (noTransactionLayout != null) {
      // Relies on initializeData having set depositItems.
      noTransactionLayout.setVisibility(ZeroActivity.depositItems.size() > 0 ? View.GONE : View.VISIBLE);
    }

  }
}
