/*
 * Covers the settings, help and number-edit screens. A connected user is created through
 * Host.connect, and SettingActivity is checked for the stored number and the version. The
 * public-topics switch is toggled against the push client's subscriptions and the server's
 * deliveries, and clearData and gotoEditPhone are confirmed through the shared dialog. `confirm`
 * and `dialogText` both act on the latest AlertDialog, so each must follow the action that shows
 * the dialog. `numberEdit` wraps typing a number, pressing done and confirming the dialog that
 * follows.
 */
package com.lorredex.core.activity;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.lorredex.Host;
import com.lorredex.citybankpush.R;
import com.lorredex.core.PushApplication;
import com.lorredex.core.activity.registartion.ActivationActivity;
import com.lorredex.core.activity.registartion.RegisterActivity;
import com.lorredex.core.activity.settings.HelpActivity;
import com.lorredex.core.activity.settings.HelpContentActivity;
import com.lorredex.core.activity.settings.NumberEditActivity;
import com.lorredex.core.activity.settings.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import app.model.Tag;
import util.TransactionUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends Host {

    /**
     * Clicks confirmButton in the custom view of the latest dialog; the lookup goes by recency, so
     * any older dialog is ignored.
     */
    private static void confirm() {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.confirmButton).performClick();
    }

    private static String dialogText() {
        return ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.dialog_text)).getText().toString();
    }

    @Test
    public void settingsShowTheNumberSwitchTopicsEditAndClearData() throws Exception {
        final String user = connect("09125556667");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("09125556667", TransactionUtils.persianToDecimal(((TextView) settings.findViewById(R.id.phone_no)).getText().toString()));
        // The version text is digit-normalised before the suffix check, so only its ending "1.0"
        // is asserted.
        assertTrue(TransactionUtils.persianToDecimal(((TextView) settings.findViewById(R.id.version_text)).getText().toString()).endsWith("1.0"));
        SwitchButton publicTopics = settings.findViewById(R.id.switch2);
        assertTrue(publicTopics.isChecked());

        // Turning the switch off must drop public/+ from the client's subscriptions at once.
        // Broadcast b1 is delivered while it is off and must not reach the DAO, which the count of
        // one further down shows.
        publicTopics.performClick();
        assertFalse(Arrays.asList(((PushApplication) app()).getPushClient().getSubscriptions()).contains("public/+"));
        settle(800);
        server().deliver(APP_ID, "public/news", message("b1", "broadcast", null));
        settle(800);
        publicTopics.performClick();
        assertTrue(Arrays.asList(((PushApplication) app()).getPushClient().getSubscriptions()).contains("public/+"));
        settle(800);
        server().deliver(APP_ID, "public/news", message("b2", "for all", null));
        // Only b2, sent after resubscribing, is stored, so the message list holds exactly one
        // entry with text "for all".
        waitFor(() -> PushApplication.dao.getMessages(null).size() == 1);
        assertEquals("for all", PushApplication.dao.getMessages(null).get(0).getMessage());

        // A user tag is added before clearing. The later count of tags - 1 shows that clearData
        // removes exactly this added tag and keeps the rest, while five menus remain and every
        // message is gone.
        Tag mine = new Tag();
        mine.setTitle("mine");
        mine.setColor("#0079BF");
        PushApplication.dao.saveTag(mine);
        int tags = PushApplication.dao.getAllTags().size();
        // clearData only opens a confirmation dialog; the deletions follow confirm(), which is why
        // the counts are read after it.
        settings.clearData(null);
        confirm();
        assertEquals(tags - 1, PushApplication.dao.getAllTags().size());
        assertEquals(5, PushApplication.dao.getAllMenus().size());
        assertEquals(0, PushApplication.dao.getMessages(null).size());

        // Confirming the edit-phone dialog starts RegisterActivity with reRegister set to true.
        settings.gotoEditPhone(null);
        confirm();
        Intent register = shadowOf(settings).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertTrue(register.getBooleanExtra("reRegister", false));
        settings.goToHelp(null);
        assertEquals(HelpActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpTopicsOpenTheirContent() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // The four topics are started in one go. The titles array lists them in reverse order of
        // these calls, matching the order in which the loop reads the started intents back.
        help.goToTransactionHelp(null);
        help.goToInboxHelp(null);
        help.goToFinancialHelp(null);
        help.goToSettingHelp(null);
        String[] titles = {help.getString(R.string.menu_item_setting), help.getString(R.string.title_activity_financial),
                help.getString(R.string.menu_item_inbox), help.getString(R.string.menu_item_transaction)};
        for (String title : titles) {
            Intent topic = shadowOf(help).getNextStartedActivity();
            assertEquals(title, topic.getStringExtra("title"));
            HelpContentActivity content = Robolectric.buildActivity(HelpContentActivity.class, topic).setup().get();
            // Each started topic is opened in HelpContentActivity, and its first paragraph must
            // not be empty.
            assertFalse(((TextView) content.findViewById(R.id.p1_text_content)).getText().toString().isEmpty());
        }
        // Explicit extras show that firstParagraph and secondParagraph are displayed verbatim in
        // p1_text_content and p2_text_content.
        HelpContentActivity inbox = Robolectric.buildActivity(HelpContentActivity.class, new Intent(app(), HelpContentActivity.class)
                .putExtra("title", "t").putExtra("firstParagraph", "one").putExtra("secondParagraph", "two")).setup().get();
        assertEquals("one", ((TextView) inbox.findViewById(R.id.p1_text_content)).getText().toString());
        assertEquals("two", ((TextView) inbox.findViewById(R.id.p2_text_content)).getText().toString());
    }

    private NumberEditActivity numberEdit(String typed) {
        NumberEditActivity edit = Robolectric.buildActivity(NumberEditActivity.class).setup().get();
        // The field is clicked before typing, and confirm() answers the dialog that done opens;
        // callers read the refusal dialog or the started activity only after this.
        edit.findViewById(R.id.phoneEditText).performClick();
        ((TextView) edit.findViewById(R.id.phoneEditText)).setText(typed);
        edit.findViewById(R.id.doneButton).performClick();
        confirm();
        return edit;
    }

    @Test
    public void numberEditRefusesTheSameOrABadNumberAndActivatesANewOne() throws Exception {
        // The stored number equals the one typed first, so that attempt must be refused with
        // equal_phone_number. Each dialogText call reads the newest dialog, so the checks run in
        // sequence.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("phone_no", "09121110000").commit();
        NumberEditActivity same = numberEdit("09121110000");
        assertEquals(same.getString(R.string.equal_phone_number), dialogText());
        NumberEditActivity bad = numberEdit("0912");
        assertEquals(bad.getString(R.string.invalid_phone_no), dialogText());

        // A valid, different number leads to ActivationActivity with reRegister true, and the
        // server must hold a fresh five-character code for the new number.
        final NumberEditActivity next = numberEdit("09122220000");
        waitFor(() -> next.isFinishing());
        Intent activation = shadowOf(next).getNextStartedActivity();
        assertEquals(ActivationActivity.class.getName(), activation.getComponent().getClassName());
        assertTrue(activation.getBooleanExtra("reRegister", false));
        assertEquals(5, server().codeFor("09122220000").length());
    }
}
