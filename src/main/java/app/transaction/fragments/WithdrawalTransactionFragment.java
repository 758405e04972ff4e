/*
 * Withdrawal list. initializeData loads type-1 messages into ZeroActivity.withdrawalItems.
 * initializeAdapter wraps them in a TransactionCardAdapter. calculateData writes the withdrawal
 * total and count into TransactionActivity's header, always in red.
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

public class WithdrawalTransactionFragment extends BaseTransactionFragment {

  public static WithdrawalTransactionFragment getInstance() {
    return new WithdrawalTransactionFragment();
  }

  @Override
  public void initializeAdapter() {
    // The static adapter is replaced even when rv is null; only attaching it depends on rv.
    ZeroActivity.withdrawalAdapter = new TransactionCardAdapter(ZeroActivity.withdrawalItems, TransactionActivity.activity);
    if (rv != null) {
      rv.setAdapter(ZeroActivity.withdrawalAdapter);
    }
  }

  @Override
  public void initializeData() {
    // message type 1: withdrawals
    ZeroActivity.withdrawalItems = dao.getTransactionMessages(1, TransactionActivity.tag_list);
    // Replaces the raw DAO list with its prepared form before the adapter or the sums use it.
    ZeroActivity.withdrawalItems = TransactionUtils.prepareData(ZeroActivity.withdrawalItems);
  }

  @Override public void initializeSumAmounts() {
    initializeData();
    calculateData();
  }

  @Override public void calculateData() {
    TransactionSummary transactionSummary = TransactionUtils.calculateTransactionAmountSum(ZeroActivity.withdrawalItems);
    // "-" is put in front of the sum as returned, so a sum of 2500 is shown as "-" followed by the
    // separated 2500. A zero sum gets no sign.
    String sign = transactionSummary.getSum() == 0 ? "" : "-";
    TransactionActivity.transSum.setText(sign + TransactionUtils.addAmountSeparator(String.valueOf(transactionSummary.getSum())));
    // Always red, including when the sum is zero.
    TransactionActivity.transSum.setTextColor(ContextCompat.getColor(TransactionActivity.activity, R.color.sum_red_color));
    TransactionActivity.transCount.setText(String.valueOf(transactionSummary.getCount()));
  }

  @Override
  public void decideToShowNoTransactionIcon() {
    if (noTransactionLayout != null) {
      // Relies on initializeData having set withdrawalItems.
      noTransactionLayout.setVisibility(ZeroActivity.withdrawalItems.size() > 0 ? View.GONE : View.VISIBLE);
    }

  }
}
