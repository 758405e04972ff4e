/*
 * Tests tag and menu management against PushApplication.dao. Tags are added, renamed and deleted
 * through TagAlertDialogActivity and ManageTagsActivity, and each rename is checked in menus and
 * in a message's card tags. Menus are created, edited and removed in MenuAddactivity. The helpers
 * read the latest AlertDialog view or query the DAO directly, so assertions see stored state;
 * `row` forces layout on a ListView so its rows can be clicked. FinancialActivity's entries are
 * checked to show their intro only on the first click.
 */
package com.lorredex.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorredex.Host;
import com.lorredex.citybankpush.R;
import com.lorredex.core.PushApplication;
import com.lorredex.core.activity.intro.IntroActivity;
import com.lorredex.core.activity.settings.FinancialActivity;
import com.lorredex.core.activity.settings.MenuAddactivity;
import com.lorredex.core.activity.tags.ManageTagsActivity;
import com.lorredex.core.activity.tags.TagAlertDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.model.Menu2;
import app.model.Tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TagsAndMenusTest extends Host {
    /**
     * The tag title shared with TransactionsTest; the menu checked after the rename below carries
     * this tag, so the rename can be traced to it.
     */
    static final String PETROL = TransactionsTest.PETROL;

    private static View dialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    /**
     * Measuring at 480 by 6000 and laying out makes the ListView create its child views; the tall
     * height lets rows far down the list exist, and subtracting getFirstVisiblePosition turns an
     * adapter position into a child index.
     */
    private static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 6000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Exact-title linear search over all stored tags, returning null when absent, which the delete
     * checks rely on.
     */
    private static Tag tag(String title) {
        for (Tag each : PushApplication.dao.getAllTags()) {
            if (each.getTitle().equals(title)) {
                return each;
            }
        }
        return null;
    }

    private static Menu2 menu(String title) {
        for (Menu2 each : PushApplication.dao.getAllMenus()) {
            if (each.getTitle().equals(title)) {
                return each;
            }
        }
        return null;
    }

    /**
     * Opens the tag dialog from the given intent, types the title, taps the colour swatch at index
     * `colour` unless it is negative, and confirms. The activity is returned so callers can check
     * isFinishing or read its strings.
     */
    private TagAlertDialogActivity tagDialog(Intent intent, String title, int colour) {
        TagAlertDialogActivity add = Robolectric.buildActivity(TagAlertDialogActivity.class, intent).setup().get();
        View form = dialog();
        ((TextView) form.findViewById(R.id.editText_tag_title)).setText(title);
        if (colour >= 0) {
            ((ViewGroup) form.findViewById(R.id.color_linear_layout)).getChildAt(colour).performClick();
        }
        form.findViewById(R.id.confirmButton).performClick();
        return add;
    }

    @Test
    public void tagsAreAddedEditedAndDeletedAcrossMenusAndMessages() {
        receive("w1", "atm", "alert", TransactionsTest.data(12, "100", "atm", "900"));
        ManageTagsActivity manage = Robolectric.buildActivity(ManageTagsActivity.class).setup().get();
        // ManageTagsActivity.list is static; it is compared with the adapter here and later used
        // to find row positions.
        int count = ManageTagsActivity.list.size();
        assertEquals(count, ((ListView) manage.findViewById(R.id.listView_tags)).getAdapter().getCount());

        manage.findViewById(R.id.fab).performClick();
        Intent addIntent = shadowOf(manage).getNextStartedActivity();
        // Swatch 5 must give the saved gym tag the colour #0079BF, and a successful save finishes
        // the dialog activity.
        assertTrue(tagDialog(addIntent, "gym", 5).isFinishing());
        assertEquals("#0079BF", tag("gym").getColor());
        assertEquals(count + 1, ManageTagsActivity.list.size());
        // A title of spaces only is refused with invalid_tag_title.
        TagAlertDialogActivity blank = tagDialog(addIntent, "  ", -1);
        assertEquals(blank.getString(R.string.invalid_tag_title),
                ((TextView) dialog().findViewById(R.id.dialog_text)).getText().toString());
        // "gym " with a trailing space is refused as a duplicate of gym, so titles must be
        // compared after trimming.
        TagAlertDialogActivity twice = tagDialog(addIntent, "gym ", -1);
        assertEquals(twice.getString(R.string.duplicate_tag_title),
                ((TextView) dialog().findViewById(R.id.dialog_text)).getText().toString());

        // Attaching PETROL to message w1 first lets the rename be checked on both the menu and the
        // message's card tags.
        PushApplication.dao.saveCardTags(PETROL, "w1");
        // Passing the existing tag as the item extra makes the dialog an edit; after renaming to
        // fuel, both that menu and w1's first card tag must read fuel.
        Intent edit = new Intent(app(), TagAlertDialogActivity.class).putExtra("item", tag(PETROL));
        tagDialog(edit, "fuel", -1);
        assertTrue(menu("\u0645\u0627\u0634\u06cc\u0646").getTags().contains("fuel"));
        assertEquals("fuel", PushApplication.dao.getCardTags("w1").get(0));

        // A menu whose only tag is gym; deleting gym must warn by naming this menu and then remove
        // the menu as well.
        Menu2 onlyGym = new Menu2();
        onlyGym.setTitle("sport");
        onlyGym.setTags("gym");
        onlyGym.setIconName("ico_default");
        PushApplication.dao.saveMenu(onlyGym);
        // Rebuilt so the adapter and the static tag list include the tags saved since the first
        // build.
        manage = Robolectric.buildActivity(ManageTagsActivity.class).setup().get();
        ListView list = manage.findViewById(R.id.listView_tags);
        row(list, indexOf("gym")).findViewById(R.id.imageButton_tag_delete).performClick();
        assertTrue(((TextView) dialog().findViewById(R.id.message)).getText().toString().contains("sport"));
        dialog().findViewById(R.id.confirmButton).performClick();
        assertEquals(null, tag("gym"));
        assertEquals(null, menu("sport"));
    }

    private static int indexOf(String title) {
        List<Tag> list = ManageTagsActivity.list;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getTitle().equals(title)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void tagsChosenForAMessageAreSavedOnBack() {
        // The same message is received, then ManageTagsActivity is opened with messageId w1, so
        // taps select tags for that message.
        receive("w1", "atm", "alert", TransactionsTest.data(12, "100", "atm", "900"));
        Intent forMessage = new Intent(app(), ManageTagsActivity.class).putExtra("messageId", "w1");
        ManageTagsActivity manage = Robolectric.buildActivity(ManageTagsActivity.class, forMessage).setup().get();
        ListView list = manage.findViewById(R.id.listView_tags);
        row(list, indexOf(PETROL)).findViewById(R.id.tag_item_main_layout).performClick();
        // The selection is expected to be saved by onBackPressed; afterwards w1's first card tag
        // must be PETROL.
        manage.onBackPressed();
        assertEquals(PETROL, PushApplication.dao.getCardTags("w1").get(0));
    }

    @Test
    public void menusAreListedAddedEditedAndDeleted() {
        MenuAddactivity screen = Robolectric.buildActivity(MenuAddactivity.class).setup().get();
        ListView menus = screen.findViewById(R.id.listView_menu);
        // Five menus exist before any change, and the first row must render at least one tag chip.
        assertEquals(5, menus.getAdapter().getCount());
        assertTrue(((ViewGroup) row(menus, 0).findViewById(R.id.tag_list_in_menu_linear_layout)).getChildCount() > 0);

        screen.findViewById(R.id.menu_fab).performClick();
        // Confirming with an empty title shows the first asserted toast and keeps the dialog open;
        // a title without a selected tag shows a second toast, so a menu needs both.
        dialog().findViewById(R.id.confirmButton).performClick();
        assertEquals("\u0639\u0646\u0648\u0627\u0646 \u0646\u0645\u06cc \u062a\u0648\u0627\u0646\u062f \u062e\u0627\u0644\u06cc \u0628\u0627\u0634\u062f", ShadowToast.getTextOfLatestToast());
        ((TextView) dialog().findViewById(R.id.editText_menu_title)).setText("trips");
        dialog().findViewById(R.id.confirmButton).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("\u0644\u0637\u0641\u0627"));
        // Selecting the first tag in the dialog's own list and confirming adds the menu, raising
        // the count to six, with exactly one tag.
        ListView tags = dialog().findViewById(R.id.tag_select_for_menu_listview);
        row(tags, 0).findViewById(R.id.tag_item_main_layout).performClick();
        dialog().findViewById(R.id.confirmButton).performClick();
        assertEquals(6, menus.getAdapter().getCount());
        Menu2 trips = menu("trips");
        assertEquals(1, trips.getTagsList().size());

        // A second menu with the same title is refused with a different toast, even with another
        // tag chosen.
        screen.findViewById(R.id.menu_fab).performClick();
        ((TextView) dialog().findViewById(R.id.editText_menu_title)).setText("trips");
        row((ListView) dialog().findViewById(R.id.tag_select_for_menu_listview), 1).findViewById(R.id.tag_item_main_layout).performClick();
        dialog().findViewById(R.id.confirmButton).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("\u062f\u0633\u062a\u0647"));

        // Row 0 holds trips here, since renaming it removes trips. Renaming it to travel keeps the
        // same id, so the edit updates the stored menu instead of inserting a new one.
        row(menus, 0).findViewById(R.id.edit_menu_layout).performClick();
        ((TextView) dialog().findViewById(R.id.editText_menu_title)).setText("travel");
        dialog().findViewById(R.id.confirmButton).performClick();
        assertEquals(null, menu("trips"));
        assertEquals(trips.getId(), menu("travel").getId());

        // The list view is looked up again before deleting; removing row 0 deletes travel and
        // brings the count back to five.
        menus = screen.findViewById(R.id.listView_menu);
        row(menus, 0).findViewById(R.id.image_button_delete).performClick();
        dialog().findViewById(R.id.confirmButton).performClick();
        assertEquals(null, menu("travel"));
        assertEquals(5, PushApplication.dao.getAllMenus().size());
    }

    @Test
    public void financialEntriesShowTheirIntroOnceThenOpenTheScreens() {
        FinancialActivity financial = Robolectric.buildActivity(FinancialActivity.class).setup().get();
        // The first click starts IntroActivity for a result. Skipping finishes the intro, and even
        // a RESULT_CANCELED result leads on to ManageTagsActivity; a second click then opens that
        // screen directly.
        financial.findViewById(R.id.financial_menu_item_1_layout).performClick();
        Intent intro = shadowOf(financial).getNextStartedActivityForResult().intent;
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        IntroActivity slides = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        slides.onSkipPressed(null);
        assertTrue(slides.isFinishing());
        shadowOf(financial).receiveResult(intro, Activity.RESULT_CANCELED, null);
        assertEquals(ManageTagsActivity.class.getName(), shadowOf(financial).getNextStartedActivity().getComponent().getClassName());
        financial.findViewById(R.id.financial_menu_item_1_layout).performClick();
        assertEquals(ManageTagsActivity.class.getName(), shadowOf(financial).getNextStartedActivity().getComponent().getClassName());

        // The second entry follows the same pattern, using done and RESULT_OK and ending at
        // MenuAddactivity, while FinancialActivity itself stays open throughout.
        financial.findViewById(R.id.financial_menu_item_2_layout).performClick();
        intro = shadowOf(financial).getNextStartedActivityForResult().intent;
        slides = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        slides.onDonePressed(null);
        shadowOf(financial).receiveResult(intro, Activity.RESULT_OK, null);
        assertEquals(MenuAddactivity.class.getName(), shadowOf(financial).getNextStartedActivity().getComponent().getClassName());
        financial.findViewById(R.id.financial_menu_item_2_layout).performClick();
        assertEquals(MenuAddactivity.class.getName(), shadowOf(financial).getNextStartedActivity().getComponent().getClassName());
        assertFalse(financial.isFinishing());
    }
}
