/*
 * Robolectric tests of the inbox of normal messages: ordering and day headers, share and delete
 * with a confirmation dialog, multi-select delete, refresh when a message arrives, search, the
 * detail screen, and the exit dialog. Messages are written straight through the dao with save
 * before the screen is built. list forces a layout so that view holders exist, and row and text
 * read the shown values from them.
 */
package com.lorredex.core.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorredex.Host;
import com.lorredex.citybankpush.R;
import com.lorredex.core.PushApplication;
import com.lorredex.core.activity.normalMessages.InboxActivity;
import com.lorredex.core.activity.normalMessages.InboxDetailActivity;
import com.lorredex.core.activity.search.SearchActivity;
import com.lorredex.core.activity.settings.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.sql.Timestamp;
import java.util.Collections;

import app.constants.AppConstants;
import app.model.Message2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InboxTest extends Host {
    /**
     * One day in milliseconds, used to place messages on earlier days.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private static void save(String id, String text, String topic, long at) {
        Timestamp time = new Timestamp(at);
        // The same instant is passed for both timestamps, so each message falls on the day of at.
        PushApplication.dao.saveMessage(new Message2(id, text, time, time, false, null, topic, 0, -1), 0);
    }

    private static RecyclerView list(InboxActivity inbox) {
        RecyclerView list = inbox.findViewById(R.id.rv_inbox);
        // A RecyclerView only creates view holders once it is laid out. Each call therefore
        // measures and lays it out at 480 by 4000 pixels, tall enough for every row these tests
        // save; without this, findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private static View row(InboxActivity inbox, int position) {
        // The position is an adapter position: 0 is the newest message, since the list is ordered
        // newest first.
        return list(inbox).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // A hidden field reads as empty, so a test can check with "" that a header or topic is not
        // shown.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    private static void confirm() {
        // Clicks the confirm button in the custom view of the most recent alert dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.confirmButton).performClick();
    }

    @Test
    public void messagesShowNewestFirstWithDayHeadersAndAreMarkedRead() {
        // Now, one day ago and three days ago give three different day headers: today, yesterday,
        // and for the oldest a Jalali yyyy/MM/dd date in Persian digits.
        long now = System.currentTimeMillis();
        save("a", "older", "saham", now - 3 * DAY);
        save("b", "yesterday's", "", now - DAY);
        save("c", "today's", "alert", now);
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        assertEquals(3, list(inbox).getAdapter().getItemCount());
        assertEquals("today's", text(row(inbox, 0), R.id.messageBodyTextView));
        assertEquals(inbox.getString(R.string.today), text(row(inbox, 0), R.id.groupDateTextView));
        assertEquals(inbox.getString(R.string.yesterday), text(row(inbox, 1), R.id.groupDateTextView));
        assertTrue(text(row(inbox, 2), R.id.groupDateTextView).matches("[\u06f0-\u06f9]{4}/[\u06f0-\u06f9]{2}/[\u06f0-\u06f9]{2}"));
        // Per these asserts, the 'saham' topic shows as filter meaning 0, and 'alert' on row 0
        // shows no topic text at all.
        assertEquals(AppConstants.messageFiltersMeaning.get(0), text(row(inbox, 2), R.id.messageTopicTextView));
        assertEquals("", text(row(inbox, 0), R.id.messageTopicTextView));
        // Opening the inbox leaves no unread normal messages.
        assertEquals(0, PushApplication.dao.getNormalUnreadMessagesCount());
    }

    @Test
    public void shareAndDeleteWithConfirmation() {
        save("a", "first", "", System.currentTimeMillis() - 1000);
        save("b", "second", "", System.currentTimeMillis());
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        // Row 1 is the older message 'first'. Its share text is the bank name, a blank line, then
        // the body.
        row(inbox, 1).findViewById(R.id.imageView_share).performClick();
        Intent share = shadowOf(inbox).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(inbox.getString(R.string.bank_name) + "\n\nfirst", share.getStringExtra(Intent.EXTRA_TEXT));

        row(inbox, 0).findViewById(R.id.imageView_bin).performClick();
        // Cancelling leaves both messages in place; only the confirm button deletes.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.cancelButton).performClick();
        assertEquals(2, PushApplication.dao.getMessages(null).size());
        row(inbox, 0).findViewById(R.id.imageView_bin).performClick();
        confirm();
        // The adapter drops the row at once, without the screen being rebuilt.
        assertEquals(1, list(inbox).getAdapter().getItemCount());
        assertEquals("first", PushApplication.dao.getMessages(null).get(0).getMessage());
    }

    @Test
    public void multiSelectDeletesWhatIsMarked() {
        // The times ascend, so row 0 is 'third', the newest.
        save("a", "first", "", 1000);
        save("b", "second", "", 2000);
        save("c", "third", "", 3000);
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        shadowOf(inbox).clickMenuItem(R.id.action_multi_delete);
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.fab_bin).getVisibility());
        // Marks only row 0, so confirming deletes 'third' and keeps two messages.
        row(inbox, 0).findViewById(R.id.checkBox_item_select).performClick();
        inbox.findViewById(R.id.fab_bin).performClick();
        confirm();
        assertEquals(2, PushApplication.dao.getMessages(null).size());
        assertEquals(2, list(inbox).getAdapter().getItemCount());

        // Multi-select is entered again after the first delete, then markAll selects both
        // remaining rows, which empties the store and shows the empty-state layout.
        shadowOf(inbox).clickMenuItem(R.id.action_multi_delete);
        inbox.findViewById(R.id.fab_markAll).performClick();
        inbox.findViewById(R.id.fab_bin).performClick();
        confirm();
        assertEquals(0, PushApplication.dao.getMessages(null).size());
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.no_transaction_layout).getVisibility());
    }

    @Test
    public void aNewMessageRefreshesTheOpenInbox() {
        save("a", "first", "", 1000);
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        // A message received while the inbox is open is added at the top of the list without
        // rebuilding the screen.
        receive("n", "fresh", "alert", null);
        assertEquals(2, list(inbox).getAdapter().getItemCount());
        assertEquals("fresh", text(row(inbox, 0), R.id.messageBodyTextView));
    }

    @Test
    public void messageSearchShowsItsResultInTheInbox() {
        save("a", "loan offer", "tashilat", 1000);
        save("b", "club news", "bashgah", 2000);
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        shadowOf(inbox).clickMenuItem(R.id.action_search);
        Intent searchIntent = shadowOf(inbox).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, searchIntent).setup().get();
        // Search opened from the inbox hides the amount field.
        assertEquals(View.GONE, search.findViewById(R.id.amount_layout).getVisibility());
        ((TextView) search.findViewById(R.id.text_content)).setText("loan");
        search.findViewById(R.id.confirmButton).performClick();
        // Confirming the search starts a new InboxActivity whose intent carries the search, and
        // that screen lists only the matching message.
        Intent result = shadowOf(search).getNextStartedActivity();
        InboxActivity found = Robolectric.buildActivity(InboxActivity.class, result).setup().get();
        assertEquals(1, list(found).getAdapter().getItemCount());
        assertEquals("loan offer", text(row(found, 0), R.id.messageBodyTextView));

        // Once message a is tagged gym, findByCondition with that tag and filter meaning 6 returns
        // exactly that one message.
        PushApplication.dao.saveCardTags("gym", "a");
        assertEquals(1, PushApplication.dao.findByCondition(null, null, null, null, "", null, "message", -1,
                Collections.singletonList("gym"), null, Collections.singletonList(AppConstants.messageFiltersMeaning.get(6))).size());
    }

    @Test
    public void aTappedRowOpensTheDetailWhoseDeleteLeavesTheInbox() {
        save("a", "first", "", System.currentTimeMillis() - 1000);
        save("b", "second", "", System.currentTimeMillis());
        ActivityController<InboxActivity> controller = Robolectric.buildActivity(InboxActivity.class).setup();
        InboxActivity inbox = controller.get();
        // Row 1 is the older 'first'; tapping its body opens the detail screen for it.
        row(inbox, 1).findViewById(R.id.message_body_layout).performClick();
        Intent open = shadowOf(inbox).getNextStartedActivity();
        assertEquals(InboxDetailActivity.class.getName(), open.getComponent().getClassName());
        // The inbox is paused, as when the detail covers it, so that resume can follow later.
        controller.pause();

        InboxDetailActivity detail = Robolectric.buildActivity(InboxDetailActivity.class, open).setup().get();
        assertEquals("first", ((TextView) detail.findViewById(R.id.inbox_text_value)).getText().toString());
        detail.findViewById(R.id.inbox_text_value);
        // shareIt and deleteIt are called directly, with a null view.
        detail.shareIt(null);
        assertTrue(shadowOf(detail).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).endsWith("first"));
        detail.deleteIt(null);
        assertTrue(detail.isFinishing());

        // On resume the inbox shows only 'second', so the deletion made in the detail is
        // reflected.
        controller.resume();
        assertEquals(1, list(inbox).getAdapter().getItemCount());
        assertEquals("second", text(row(inbox, 0), R.id.messageBodyTextView));
        assertEquals(1, PushApplication.dao.getMessages(null).size());
    }

    @Test
    public void theExitDialogFinishesTheScreenOnlyWhenConfirmed() {
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The screen is registered as the current activity before the dialog is shown.
        PushApplication.currentActivity = screen;
        screen.showExitDialog();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.cancelButton).performClick();
        // Cancel leaves the screen running; only confirming finishes it.
        assertFalse(screen.isFinishing());
        screen.showExitDialog();
        confirm();
        assertTrue(screen.isFinishing());
    }
}
