/*
 * Robolectric tests of the menu screen and of the tabbed transaction list, together with static
 * helpers that `TransactionDetailAndSearchTest` imports. `data` builds the JSON payload of a
 * transaction, `digits` reads a `TextView` as decimal digits, `list` switches the `ViewPager` page
 * and returns the visible fragment's `RecyclerView`, and `laidOut` forces a layout so that rows
 * get view holders. Messages are injected with `receive`, screens are built, and results are
 * checked in the views and in `PushApplication.dao`. In these tests pages 0, 1 and 2 hold the
 * type-12/13 rows, the type-3 rows and all rows.
 */
package com.lorredex.core.activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorredex.Host;
import com.lorredex.citybankpush.R;
import com.lorredex.core.PushApplication;
import com.lorredex.core.activity.transactionMessages.MenuSelectActivity;
import com.lorredex.core.activity.transactionMessages.TransactionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import adapter.TransactionCardAdapter;
import app.model.Message2;
import util.TransactionUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TransactionsTest extends Host {
    /**
     * A tag name written as Unicode escapes. The tests treat it only as an opaque label: it is
     * stored with `saveCardTags` and matched as text.
     */
    static final String PETROL = "\u0628\u0646\u0632\u06cc\u0646";

    /**
     * The arguments are concatenated into the JSON without escaping, so they must not contain
     * quotes. Date and time are fixed. For example, `data(12, "1,000", "atm", "5,000")` gives
     * `{"type":"12","amount":"1,000","title":"atm","balance":"5,000",...}`.
     */
    public static String data(int type, String amount, String title, String balance) {
        return "{\"type\":\"" + type + "\",\"amount\":\"" + amount + "\",\"title\":\"" + title + "\",\"balance\":\"" + balance
                + "\",\"date\":\"1403/01/02\",\"time\":\"10:30\"}";
    }

    /**
     * Converts the digits shown on screen to decimal ones. Signs and commas stay in place, which
     * lets asserts compare against text such as "-1,500".
     */
    static String digits(View view) {
        return TransactionUtils.persianToDecimal(((TextView) view).getText().toString());
    }

    /**
     * Idling the main looper after `setCurrentItem` lets the page's fragment be created and marked
     * user-visible. The last fragment that has both a view and the visible hint wins. If none
     * matches, `list` stays null and `laidOut` fails.
     */
    static RecyclerView list(TransactionActivity activity, int page) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(page);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView list = null;
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getView() != null && fragment.getUserVisibleHint()) {
                list = fragment.getView().findViewById(R.id.rv_with);
            }
        }
        return laidOut(list);
    }

    /** Lays the list out tall enough that each row has a view holder. */
    static RecyclerView laidOut(RecyclerView list) {
        // The exact 480×4000 measure is tall enough for every row to be bound.
        // `findViewHolderForAdapterPosition` returns null for rows that are not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /**
     * Returns the tab badge as decimal text while it is visible and "" while it is hidden, so ""
     * means that tab has no unread badge.
     */
    static String badge(TransactionActivity activity, int tab) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        TextView badge = tabs.getTabAt(tab).getCustomView().findViewById(R.id.badgeTextView);
        return badge.getVisibility() == View.VISIBLE ? TransactionUtils.persianToDecimal(badge.getText().toString()) : "";
    }

    /**
     * Child 0 is the all-items menu with 2 rows. Child 1 is the `PETROL` tag menu holding only w1:
     * count 1 and sum -1,000. The "5," prefix accepts either seeded balance, 5,000 or 5,400.
     */
    @Test
    public void menusWithTransactionsShowSumCountAndLastBalance() {
        receive("w1", "atm", "alert", data(12, "1,000", "atm", "5,000"));
        receive("d1", "salary", "alert", data(3, "400", "salary", "5,400"));
        PushApplication.dao.saveCardTags(PETROL, "w1");
        MenuSelectActivity menus = Robolectric.buildActivity(MenuSelectActivity.class).setup().get();
        LinearLayout content = menus.findViewById(R.id.linearLayout_content_menu_select_activity);
        assertEquals(2, content.getChildCount());
        assertEquals("2", digits(content.getChildAt(0).findViewById(R.id.menu_count)));
        assertEquals("1", digits(content.getChildAt(1).findViewById(R.id.menu_count)));
        assertEquals("-1,000", digits(content.getChildAt(1).findViewById(R.id.menu_sum)));
        assertEquals(3, ((android.view.ViewGroup) ((android.view.ViewGroup) content.getChildAt(1)
                .findViewById(R.id.relative_layout_colors_holder)).getChildAt(0)).getChildCount());
        assertTrue(digits(menus.findViewById(R.id.last_balance)).startsWith("5,"));

        content.getChildAt(1).performClick();
        Intent open = shadowOf(menus).getNextStartedActivity();
        assertEquals(TransactionActivity.class.getName(), open.getComponent().getClassName());
        // Opening the tag menu passes the tag name to `TransactionActivity` under `TAG_EXTRA`.
        assertTrue(open.getStringExtra(MenuSelectActivity.TAG_EXTRA).contains(PETROL));
    }

    /**
     * With no tag saved, the all-items entry is the only menu, so the screen starts the list at
     * once and finishes itself.
     */
    @Test
    public void onlyAllItemsOpensTheListDirectly() {
        receive("d1", "salary", "alert", data(3, "400", "salary", "5,400"));
        MenuSelectActivity menus = Robolectric.buildActivity(MenuSelectActivity.class).setup().get();
        assertEquals(TransactionActivity.class.getName(), shadowOf(menus).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menus.isFinishing());
    }

    /**
     * p1 has no data, so it stays a plain message and is not counted in any tab. The all-rows sum
     * is -1,000 - 500 + 400 = -1,100, and the withdrawals alone give -1,500.
     */
    @Test
    public void tabsShowSumsCountsAndUnreadBadgesAndLeavingMarksTheTabRead() {
        receive("w1", "atm", "alert", data(12, "1,000", "atm", "5,000"));
        receive("w2", "pos", "alert", data(13, "500", "pos", "4,500"));
        receive("d1", "salary", "alert", data(3, "400", "salary", "4,900"));
        receive("p1", "hello", "alert", null);
        ActivityController<TransactionActivity> controller = Robolectric.buildActivity(TransactionActivity.class).setup();
        TransactionActivity activity = controller.get();
        assertEquals("2", badge(activity, 0));
        assertEquals("1", badge(activity, 1));
        assertEquals("3", badge(activity, 2));
        assertEquals(3, list(activity, 2).getAdapter().getItemCount());
        assertEquals("3", digits(activity.findViewById(R.id.custom_tab_trans_count)));
        assertEquals("-1,100", digits(activity.findViewById(R.id.custom_tab_trans_sum)));

        assertEquals(2, list(activity, 0).getAdapter().getItemCount());
        assertEquals("2", digits(activity.findViewById(R.id.custom_tab_trans_count)));
        assertEquals("-1,500", digits(activity.findViewById(R.id.custom_tab_trans_sum)));
        assertEquals(1, list(activity, 1).getAdapter().getItemCount());

        // Page 0 is shown just before the pause, so leaving marks that page read. The unread count
        // for 1 drops to 0, the one for 2 stays at 1, and the plain p1 stays unread. After resume,
        // tab 0 shows no badge.
        list(activity, 0);
        controller.pause();
        assertEquals(0, PushApplication.dao.getTransactionUnreadMessagesCount(1, null));
        assertEquals(1, PushApplication.dao.getTransactionUnreadMessagesCount(2, null));
        assertEquals(1, PushApplication.dao.getNormalUnreadMessagesCount());
        controller.resume();
        assertEquals("", badge(activity, 0));
        // The call is expected to report success even with an empty list.
        assertTrue(PushApplication.dao.updateReadStateServerMessageByType(2, new java.util.ArrayList<String>()));
    }

    /**
     * The context menu acts on the static adapter position, which stays 0 for both the description
     * and the later single delete.
     */
    @Test
    public void multiSelectAndContextMenuDeleteAndDescribe() {
        receive("w1", "atm", "alert", data(12, "1,000", "atm", "5,000"));
        receive("w2", "pos", "alert", data(13, "500", "pos", "4,500"));
        receive("d1", "salary", "alert", data(3, "400", "salary", "4,900"));
        TransactionActivity activity = Robolectric.buildActivity(TransactionActivity.class).setup().get();
        list(activity, 2);
        // Position 0 of the all-rows list is d1, as the description check against d1 shows.
        TransactionCardAdapter.setPosition(0);
        activity.onContextItemSelected(new RoboMenuItem(R.id.add_description));
        View form = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((TextView) form.findViewById(R.id.description)).setText("rent");
        form.findViewById(R.id.confirmButton).performClick();
        assertEquals("rent", PushApplication.dao.getMessageDescription("d1"));

        // In multi-delete mode, a click on a card selects it instead of opening the detail. The
        // bin button then deletes the selection after a confirm, leaving two rows that include d1.
        shadowOf(activity).clickMenuItem(R.id.action_multi_delete);
        list(activity, 2).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cv).performClick();
        activity.findViewById(R.id.fab_bin).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.confirmButton).performClick();
        List<Message2> left = PushApplication.dao.getTransactionMessages(3, new java.util.ArrayList<String>());
        assertEquals(2, left.size());
        assertTrue(left.stream().anyMatch(message -> message.getServerId().equals("d1")));

        // The static position is still 0 from the earlier call, so this deletes the newest
        // remaining row and leaves one.
        activity.onContextItemSelected(new RoboMenuItem(R.id.delete));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.confirmButton).performClick();
        assertEquals(1, list(activity, 2).getAdapter().getItemCount());
        assertEquals(1, PushApplication.dao.getTransactionMessages(3, new java.util.ArrayList<String>()).size());

        // Entering multi-delete again shows the bin button. Mark-all followed by the bin empties
        // both the dao and the list.
        shadowOf(activity).clickMenuItem(R.id.action_multi_delete);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_bin).getVisibility());
        activity.findViewById(R.id.fab_markAll).performClick();
        activity.findViewById(R.id.fab_bin).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.confirmButton).performClick();
        assertEquals(0, PushApplication.dao.getTransactionMessages(3, new java.util.ArrayList<String>()).size());
        assertEquals(0, list(activity, 2).getAdapter().getItemCount());
    }

    /**
     * A message received while the activity is open updates the deposit badge and the all-rows
     * list without rebuilding the activity.
     */
    @Test
    public void aNewTransactionRefreshesTheTabs() {
        receive("w1", "atm", "alert", data(12, "1,000", "atm", "5,000"));
        TransactionActivity activity = Robolectric.buildActivity(TransactionActivity.class).setup().get();
        assertEquals(1, list(activity, 2).getAdapter().getItemCount());
        receive("d1", "salary", "alert", data(3, "400", "salary", "5,400"));
        assertEquals("1", badge(activity, 1));
        assertEquals(2, list(activity, 2).getAdapter().getItemCount());
    }
}
