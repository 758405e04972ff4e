/*
 * Robolectric tests that drive the transaction detail screen and the search screens against the
 * shared `PushApplication.dao`. Each test seeds the same three transactions through
 * `threeTransactions`, opens `TransactionActivity`, and follows each screen change by building the
 * next activity from the intent the previous one started. Dialogs are reached through the latest
 * `AlertDialog`, so every confirm click must come right after the call that opened that dialog.
 * Each edit or deletion is checked twice: once in the views and once in the dao.
 */
package com.lorredex.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorredex.Host;
import com.lorredex.citybankpush.R;
import com.lorredex.core.PushApplication;
import com.lorredex.core.activity.search.SearchActivity;
import com.lorredex.core.activity.search.SearchResultActivity;
import com.lorredex.core.activity.tags.ManageTagsActivity;
import com.lorredex.core.activity.transactionMessages.TransactionActivity;
import com.lorredex.core.activity.transactionMessages.TransactionDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Date;

import adapter.TransactionCardAdapter;
import app.model.MessageList;
import util.DateUtils;

import static com.lorredex.core.activity.TransactionsTest.PETROL;
import static com.lorredex.core.activity.TransactionsTest.data;
import static com.lorredex.core.activity.TransactionsTest.digits;
import static com.lorredex.core.activity.TransactionsTest.laidOut;
import static com.lorredex.core.activity.TransactionsTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TransactionDetailAndSearchTest extends Host {

    /**
     * Returns the content view of the most recently shown `AlertDialog`. Each call looks the
     * dialog up again, so after a new dialog opens it reaches the new one and never a dismissed
     * one.
     */
    private static View dialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    /**
     * Seeds two type-12/13 rows (w1 for 1,000 and w2 for 500) and a type-3 row d1 for 400, then
     * tags w2 with `PETROL`. The search sums below follow from these amounts; for example, the two
     * withdrawals give -1,500.
     */
    private void threeTransactions() {
        receive("w1", "atm", "alert", data(12, "1,000", "atm", "5,000"));
        receive("w2", "pos", "alert", data(13, "500", "pos", "4,500"));
        receive("d1", "salary", "alert", data(3, "400", "salary", "4,900"));
        PushApplication.dao.saveCardTags(PETROL, "w2");
    }

    @Test
    public void detailShowsSharesDescribesTagsAndDeletes() {
        threeTransactions();
        // Page 2 of the pager is the list holding all three rows.
        TransactionActivity transactions = Robolectric.buildActivity(TransactionActivity.class).setup().get();
        RecyclerView all = list(transactions, 2);
        // The asserts on the detail screen show that row 1 of this list is w2: it has amount 500
        // and the `PETROL` tag.
        all.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cv).performClick();
        Intent open = shadowOf(transactions).getNextStartedActivity();
        assertEquals(TransactionDetailActivity.class.getName(), open.getComponent().getClassName());

        // The detail is built from the captured intent, so it only sees the extras the list put
        // into that intent.
        TransactionDetailActivity detail = Robolectric.buildActivity(TransactionDetailActivity.class, open).setup().get();
        assertEquals("500", digits(detail.findViewById(R.id.amount_value)));
        assertEquals(detail.getString(R.string.action_withdrawal), ((TextView) detail.findViewById(R.id.amount_value_title)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.tags_value)).getText().toString().contains(PETROL));
        // The share intent's text must start with the message title "pos" and contain the amount.
        detail.shareIt(null);
        String shared = shadowOf(detail).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.startsWith("pos") && shared.contains("500"));

        // The typed description is confirmed and then checked both in the detail field and in the
        // dao row for w2.
        detail.showDescriptionDialog(null);
        ((TextView) dialog().findViewById(R.id.description)).setText("fuel card");
        dialog().findViewById(R.id.confirmButton).performClick();
        assertEquals("fuel card", ((TextView) detail.findViewById(R.id.my_desc_value)).getText().toString());
        assertEquals("fuel card", PushApplication.dao.getMessageDescription("w2"));

        // Tag management must be started for a result, with the message id as an extra.
        detail.showTagManagement(null);
        Intent tags = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(ManageTagsActivity.class.getName(), tags.getComponent().getClassName());
        assertEquals("w2", tags.getStringExtra("messageId"));
        // The tags are cleared straight in the dao, not through `ManageTagsActivity`. The detail
        // is then expected to reload them even though the result is `RESULT_CANCELED`.
        PushApplication.dao.saveCardTags("", "w2");
        shadowOf(detail).receiveResult(tags, Activity.RESULT_CANCELED, null);
        assertEquals(detail.getString(R.string.fld_no_tag), ((TextView) detail.findViewById(R.id.tags_value)).getText().toString());

        // After the delete is confirmed, the detail finishes and the list it was opened from drops
        // from 3 rows to 2. The dao query with 3 and an empty tag list, which these tests use to
        // count all stored transactions, also gives 2.
        detail.deleteIt(null);
        dialog().findViewById(R.id.confirmButton).performClick();
        assertTrue(detail.isFinishing());
        assertEquals(2, all.getAdapter().getItemCount());
        assertEquals(2, PushApplication.dao.getTransactionMessages(3, new ArrayList<String>()).size());
    }

    /**
     * Opens search through the `action_search` menu item and builds `SearchActivity` from the
     * intent that click started.
     */
    private SearchActivity search(TransactionActivity transactions) {
        shadowOf(transactions).clickMenuItem(R.id.action_search);
        return Robolectric.buildActivity(SearchActivity.class, shadowOf(transactions).getNextStartedActivity()).setup().get();
    }

    /**
     * Confirms the current filter, asserts that the results screen was started, and builds it from
     * the same intent, so the filter travels only through that intent.
     */
    private SearchResultActivity results(SearchActivity search) {
        search.findViewById(R.id.confirmButton).performClick();
        Intent result = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), result.getComponent().getClassName());
        return Robolectric.buildActivity(SearchResultActivity.class, result).setup().get();
    }

    /** Opens the detail of a row and deletes the transaction there. */
    private static void deleteInDetail(Activity opener, RecyclerView rows, int row) {
        // The rows are laid out again before the lookup, because earlier deletions may have
        // changed them. The detail is built from whatever `opener` started last.
        laidOut(rows).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.cv).performClick();
        TransactionDetailActivity detail = Robolectric.buildActivity(TransactionDetailActivity.class,
                shadowOf(opener).getNextStartedActivity()).setup().get();
        detail.deleteIt(null);
        dialog().findViewById(R.id.confirmButton).performClick();
    }

    /**
     * A deletion made from a detail opened in the search results must update the results list. The
     * main list is updated only by a detail opened from the main list.
     */
    @Test
    public void aDetailDeletesFromTheListItWasOpenedFrom() {
        threeTransactions();
        TransactionActivity transactions = Robolectric.buildActivity(TransactionActivity.class).setup().get();
        RecyclerView all = list(transactions, 2);
        // A search with no filter set matches all three rows.
        SearchResultActivity result = results(search(transactions));
        RecyclerView found = result.findViewById(R.id.rv_search);
        assertEquals(3, found.getAdapter().getItemCount());
        deleteInDetail(result, found, 0);
        assertEquals(2, found.getAdapter().getItemCount());
        // The results screen is closed before the test goes back to the main list.
        result.finish();

        // The main list still held three rows after the deletion made through search, so deleting
        // here takes it to 2. The dao has now lost two rows and reports 1.
        deleteInDetail(transactions, all, 1);
        assertEquals(2, all.getAdapter().getItemCount());
        assertEquals(1, PushApplication.dao.getTransactionMessages(3, new ArrayList<String>()).size());
    }

    /**
     * Counts the messages in the `MessageList` passed as the "result" extra. It is used where the
     * test checks the search outcome without building the results screen.
     */
    private static int found(Intent result) {
        return ((MessageList) result.getExtras().get("result")).getMessages().size();
    }

    /**
     * Walks through the search filters one at a time and checks the row count and signed sum that
     * each filter gives.
     */
    @Test
    public void searchFiltersTransactionsAndShowsTheirSum() {
        threeTransactions();
        TransactionActivity transactions = Robolectric.buildActivity(TransactionActivity.class).setup().get();
        SearchActivity search = search(transactions);
        // The amount range section is visible as soon as the search screen opens.
        assertEquals(View.VISIBLE, search.findViewById(R.id.amount_layout).getVisibility());

        // Withdrawal type together with the `PETROL` tag leaves only w2, which gives count 1 and
        // sum -500.
        search.findViewById(R.id.radio_withdraw).performClick();
        search.findViewById(R.id.tag_layout).performClick();
        ListView tags = dialog().findViewById(R.id.list_item_view);
        // Tag rows are made through the adapter's `getView` because this `ListView` is never laid
        // out. Rows are matched by their title, not by their position.
        for (int i = 0; i < tags.getAdapter().getCount(); i++) {
            View row = tags.getAdapter().getView(i, null, tags);
            if (((TextView) row.findViewById(R.id.tag_title)).getText().toString().equals(PETROL)) {
                row.findViewById(R.id.tag_item_main_layout).performClick();
            }
        }
        dialog().findViewById(R.id.confirmButton).performClick();
        assertEquals(PETROL, ((TextView) search.findViewById(R.id.selected_tags)).getText().toString());
        SearchResultActivity result = results(search);
        assertEquals("1", digits(result.findViewById(R.id.search_result_trans_count)));
        assertEquals("-500", digits(result.findViewById(R.id.search_result_trans_sum)));

        // Clearing the filter asks for confirmation, and the selected tags empty only after the
        // confirm click.
        search.clearFilter(null);
        dialog().findViewById(R.id.confirmButton).performClick();
        assertEquals("", ((TextView) search.findViewById(R.id.selected_tags)).getText().toString());
        // Both ends of the date range are set to today and the minimum amount to 450. The 400
        // deposit falls below that bound, so only the 1,000 and 500 withdrawals remain: count 2
        // and sum -1,500.
        String today = DateUtils.getSolarDate(search, new Date(), false);
        ((TextView) search.findViewById(R.id.fromDate)).setText(today);
        ((TextView) search.findViewById(R.id.toDate)).setText(today);
        ((TextView) search.findViewById(R.id.fromAmount)).setText("450");
        // The limit dialog is confirmed without a change; the assert shows its default is 10.
        search.findViewById(R.id.limit_count).performClick();
        dialog().findViewById(R.id.confirmButton).performClick();
        assertEquals("10", digits(search.findViewById(R.id.limit_count)));
        result = results(search);
        assertEquals("2", digits(result.findViewById(R.id.search_result_trans_count)));
        assertEquals("-1,500", digits(result.findViewById(R.id.search_result_trans_sum)));

        search.clearFilter(null);
        dialog().findViewById(R.id.confirmButton).performClick();
        ((TextView) search.findViewById(R.id.toDate)).setText("1399/01/01");
        // With only an early upper date set, the search still starts the results intent, but that
        // intent carries no messages.
        search.findViewById(R.id.confirmButton).performClick();
        assertEquals(0, found(shadowOf(search).getNextStartedActivity()));

        search.clearFilter(null);
        dialog().findViewById(R.id.confirmButton).performClick();
        // Position 2 in the type dialog is expected to be the salary row. Its title is asserted
        // before the click, so a reordered list fails at the assert rather than on a wrong filter.
        search.findViewById(R.id.type_layout).performClick();
        ListView types = dialog().findViewById(R.id.list_item_view);
        View salary = types.getAdapter().getView(2, null, types);
        assertEquals("salary", ((TextView) salary.findViewById(R.id.title)).getText().toString());
        salary.findViewById(R.id.item_main_layout).performClick();
        dialog().findViewById(R.id.confirmButton).performClick();
        // Only d1 is left, and deposits are shown with a plus sign: +400.
        result = results(search);
        assertEquals("1", digits(result.findViewById(R.id.search_result_trans_count)));
        assertEquals("+400", digits(result.findViewById(R.id.search_result_trans_sum)));

        // The context menu acts on the static position held by `TransactionCardAdapter`. Position
        // 0 of the results is d1, the only row.
        TransactionCardAdapter.setPosition(0);
        result.onContextItemSelected(new RoboMenuItem(R.id.add_description));
        ((TextView) dialog().findViewById(R.id.description)).setText("pay");
        dialog().findViewById(R.id.confirmButton).performClick();
        assertEquals("pay", PushApplication.dao.getMessageDescription("d1"));
        // Deleting d1 from the results sets the on-screen count to 0, and the dao keeps w1 and w2.
        result.onContextItemSelected(new RoboMenuItem(R.id.delete));
        dialog().findViewById(R.id.confirmButton).performClick();
        assertEquals("0", digits(result.findViewById(R.id.search_result_trans_count)));
        assertEquals(2, PushApplication.dao.getTransactionMessages(3, new ArrayList<String>()).size());
    }
}
