/*
 * Base fragment for the transaction lists. onCreateView inflates one shared layout with a
 * RecyclerView and an empty-state layout, then calls the subclass hooks. The hooks keep their
 * lists and adapters in static fields of ZeroActivity and write totals into TransactionActivity's
 * static views. The selection actions work on whichever TransactionCardAdapter is attached,
 * through static flags on TransactionCardAdapter that every instance shares.
 */
package app.transaction.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.db.AppDao;
import app.db.MessageDbHelper;

import com.lorredex.citybankpush.R;
import com.lorredex.core.activity.transactionMessages.TransactionActivity;

import adapter.TransactionCardAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTransactionFragment extends Fragment {
  protected RecyclerView rv;
  /**
   * Resolved when the fragment is constructed, so TransactionActivity.activity must already be set
   * before any subclass is created.
   */
  protected AppDao dao = MessageDbHelper.getInstance(TransactionActivity.activity);
  protected RelativeLayout noTransactionLayout;

  public void showHideCheckBox(boolean show) {
    if (rv != null) {
      TransactionCardAdapter mAdapter = (TransactionCardAdapter) rv.getAdapter();
      // visibility is static, so this changes checkbox visibility for every
      // TransactionCardAdapter, though only this one is notified.
      TransactionCardAdapter.visibility = show ? View.VISIBLE : View.GONE;
      mAdapter.notifyDataSetChanged();
    }
  }

  public void deleteItems() {
    if (rv != null) {
      TransactionCardAdapter mAdapter = (TransactionCardAdapter) rv.getAdapter();
      // Copies the selection map's keys and passes them to deleteMessages.
      List<Integer> selectedItems = new ArrayList<>(mAdapter.getSelectedItems().keySet());
      if (selectedItems != null && selectedItems.size() > 0) {
        dao.deleteMessages(selectedItems);
        // Clears the selection and hides the checkboxes but does not reload the list; refresh does
        // that.
        mAdapter.clearSelections();
        TransactionCardAdapter.visibility = View.GONE;
        mAdapter.notifyDataSetChanged();
      }
    }
  }

  public void markAll() {
    if (rv != null) {
      TransactionCardAdapter adapter = (TransactionCardAdapter) rv.getAdapter();
      // checked is a static toggle: one call marks every item, the next clears all selections.
      if (!TransactionCardAdapter.checked) {
        TransactionCardAdapter.checked = true;
        adapter.markAll();
      } else {
        TransactionCardAdapter.checked = false;
        adapter.clearSelections();
      }
      adapter.notifyDataSetChanged();
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override public void onResume() {
    super.onResume();
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Every subclass inflates the same layout and uses the same view ids.
    View parent = inflater.inflate(R.layout.fragment_withdrawal, container, false);
    rv = (RecyclerView) parent.findViewById(R.id.rv_with);
    noTransactionLayout = (RelativeLayout) parent.findViewById(R.id.no_transaction_layout);
    LinearLayoutManager llm = new LinearLayoutManager(getContext());
    rv.setLayoutManager(llm);
    rv.setHasFixedSize(true);

    // Data must load before the adapter wraps it, and the empty-state check reads the list's size,
    // so it runs last.
    initializeData();
    initializeAdapter();
    decideToShowNoTransactionIcon();
    return parent;
  }

  /**
   * Must only be called after onCreateView, because rv is used below without a null check.
   */
  public void refresh() {
    initializeData();
    calculateData();

    initializeAdapter();
    // By this point rv holds the adapter that initializeAdapter has just created.
    rv.getAdapter().notifyDataSetChanged();
    decideToShowNoTransactionIcon();
  }

  public abstract void initializeSumAmounts();

  public abstract void initializeData();

  public abstract void calculateData();

  public abstract void initializeAdapter();

  public abstract void decideToShowNoTransactionIcon();
}
