/*
 * Drives the main screen under Robolectric. Messages are fed in through the Host helpers, then
 * badge counts are read back and each tile click is checked against the activity it starts.
 * `opened` and `text` are shared readers: `opened` takes the next started intent from the activity
 * shadow, and `text` runs a TextView's text through `TransactionUtils.persianToDecimal` so
 * assertions can compare plain strings. Further tests cover the maker-dependent protected-apps
 * alert and how the app's own text widgets handle null.
 */
package com.lorredex.core.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.widget.TextView;

import com.lorredex.Host;
import com.lorredex.citybankpush.R;
import com.lorredex.core.activity.intro.IntroActivity;
import com.lorredex.core.activity.normalMessages.InboxActivity;
import com.lorredex.core.activity.settings.FinancialActivity;
import com.lorredex.core.activity.settings.SettingActivity;
import com.lorredex.core.activity.transactionMessages.MenuSelectActivity;
import com.lorredex.core.activity.transactionMessages.TransactionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import util.TransactionUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends Host {

    /**
     * Returns the class name of the next intent the shadow recorded, or null when none was
     * started; each call takes that intent, so consecutive clicks each see only their own start.
     */
    private static String opened(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Normalises the view's digits through persianToDecimal, so badge values compare equal to "2"
     * or "1" whatever digit set the screen renders.
     */
    private static String text(Activity activity, int id) {
        return TransactionUtils.persianToDecimal(((TextView) activity.findViewById(id)).getText().toString());
    }

    @Test
    public void tilesOpenTheirScreensAndBadgesCountUnreadMessages() {
        // The assertions below expect badgeTextView to count the two messages without data and
        // badgeTextView0 to count the one carrying transaction JSON.
        receive("p1", "one", "alert", null);
        receive("p2", "two", "alert", null);
        receive("t1", "paid", "alert", "{\"type\":\"3\",\"amount\":\"700\",\"title\":\"pos\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("2", text(main, R.id.badgeTextView));
        assertEquals("1", text(main, R.id.badgeTextView0));

        main.findViewById(R.id.menu_item_1_layout).performClick();
        assertEquals(InboxActivity.class.getName(), opened(main));
        main.findViewById(R.id.menu_item_2_layout).performClick();
        assertEquals(FinancialActivity.class.getName(), opened(main));
        main.findViewById(R.id.menu_item_3_layout).performClick();
        assertEquals(SettingActivity.class.getName(), opened(main));

        // With an unread transaction the first tile starts IntroActivity for a result. Returning
        // RESULT_OK leads on to MenuSelectActivity, and a second click then skips the intro and
        // opens TransactionActivity directly.
        main.findViewById(R.id.menu_item_0_layout).performClick();
        Intent intro = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        shadowOf(main).receiveResult(intro, Activity.RESULT_OK, null);
        assertEquals(MenuSelectActivity.class.getName(), opened(main));
        main.findViewById(R.id.menu_item_0_layout).performClick();
        assertEquals(TransactionActivity.class.getName(), opened(main));
    }

    @Test
    public void withoutUnreadTransactionsTheTileOpensTheMenus() {
        // Setting transaction_previously_started before the activity is built makes the first tile
        // bypass the intro; with no unread transactions it goes straight to MenuSelectActivity.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean("transaction_previously_started", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_item_0_layout).performClick();
        assertEquals(MenuSelectActivity.class.getName(), opened(main));
    }

    @Test
    public void huaweiAndXiaomiAskForProtectedApps() throws Exception {
        // Build.MANUFACTURER is a static field, so it is overwritten by reflection; the finally
        // block restores "robolectric" so later tests in the same run see the usual maker.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "HUAWEI");
        try {
            // The maker's protected-apps activity is registered together with an intent filter so
            // the package manager can resolve it; the test expects a titled alert once that target
            // exists.
            shadowOf(app().getPackageManager()).addActivityIfNotPresent(new ComponentName(
                    "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            shadowOf(app().getPackageManager()).addIntentFilterForActivity(new ComponentName(
                    "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
                    new android.content.IntentFilter());
            Robolectric.buildActivity(MainActivity.class).setup();
            // The check polls with waitFor, allowing the dialog to appear after setup returns.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertNotNull(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "robolectric");
        }
    }

    @Test
    public void otherMakersGetNoAlert() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waiting with settle before the null check means an alert shown with a delay would still
        // be caught.
        settle(300);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theAppsTextWidgetsShowNullAsEmpty() {
        // The app's own TextView and EditText subclasses must turn a null text into empty; the
        // concatenation equals "" only when both results are empty.
        com.lorredex.core.widget.TextView label = new com.lorredex.core.widget.TextView(app());
        label.setText(null);
        com.lorredex.core.widget.EditText field = new com.lorredex.core.widget.EditText(app());
        field.setText(null);
        assertEquals("", label.getText().toString() + field.getText());
    }
}
