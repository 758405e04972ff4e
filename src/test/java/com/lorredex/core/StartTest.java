/*
 * Robolectric tests of the launch path and of a database upgrade. show and collect print the
 * visible, non-empty texts of a screen's view tree, so a run logs what each screen displays. The
 * first test follows the splash to registration, then to the main screen once a phone number is
 * stored. The second builds a version 7 database by hand and checks that the app still saves
 * messages into it and lists its menus.
 */
package com.lorredex.core;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorredex.Host;
import com.lorredex.citybankpush.R;
import com.lorredex.core.activity.MainActivity;
import com.lorredex.core.activity.SplashActivity;
import com.lorredex.core.activity.TransactionsTest;
import com.lorredex.core.activity.registartion.RegisterActivity;
import com.lorredex.core.activity.transactionMessages.MenuSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

import app.db.MessageDbHelper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the launcher as Android opens it. It also serves as the README's start command, so
 * it prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends Host {

    /**
     * Prints the simple class name in brackets, followed by each text, each one preceded by " | ".
     */
    private static void show(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("[" + activity.getClass().getSimpleName() + "]" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is invisible or gone is skipped together with all its children, so text
        // inside a hidden layout is never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Texts are taken depth first, a view's own text before its children's, which gives
        // roughly the on-screen reading order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void splashOpensRegisterThenMainOnceANumberIsStored() {
        // Both exist as soon as the application is created, before any activity runs.
        assertNotNull(PushApplication.dao);
        assertNotNull(((PushApplication) app()).getPushClient());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash);
        // Advancing the looper clock by 1.5 seconds runs the delayed work the splash posted, which
        // starts the next screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        show(register);
        // With no number stored, registration stays open and starts nothing.
        assertNull(shadowOf(register).getNextStartedActivity());

        PreferenceManager.getDefaultSharedPreferences(register).edit().putString("phone_no", "09121234567").commit();
        // A fresh RegisterActivity is built because the stored number is read during setup; the
        // first instance would not notice the change.
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        Intent main = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        show(Robolectric.buildActivity(MainActivity.class, main).setup().get());
    }

    @Test
    public void aVersion7DatabaseIsUpgradedAndItsMenusShow() {
        // The helper singleton holds the database open, so it is closed before the file is
        // deleted. endProcess later clears the singleton.
        MessageDbHelper.getInstance(app()).close();
        app().deleteDatabase("CityPush.sqlite");
        SQLiteDatabase old = app().openOrCreateDatabase("CityPush.sqlite", 0, null);
        // Three tables in their version 7 form, with one menu row whose id is 1. setVersion 7
        // makes the next open run the upgrade from that version.
        old.execSQL("CREATE TABLE ansar_message(id INTEGER PRIMARY KEY AUTOINCREMENT, serverId VARCHAR, message VARCHAR, "
                + "sentDate INTEGER, receivedDate INTEGER, read INTEGER, data VARCHAR, type INTEGER, tagIds VARCHAR, topicName VARCHAR, amount INTEGER)");
        old.execSQL("CREATE TABLE ansar_tags(id INTEGER PRIMARY KEY AUTOINCREMENT, tTitle VARCHAR, tColor VARCHAR)");
        old.execSQL("CREATE TABLE ansar_menus(id INTEGER PRIMARY KEY AUTOINCREMENT, mTitle VARCHAR, mTags VARCHAR, mIcon VARCHAR)");
        old.execSQL("INSERT INTO ansar_menus (mTitle,mTags,mIcon) values ('trips','fuel','ico_travel')");
        old.setVersion(7);
        old.close();

        // Saving through the app reopens the database, which upgrades it before the message is
        // stored.
        receive("w1", "atm", "alert", TransactionsTest.data(12, "100", "atm", "900"));
        PushApplication.dao.saveCardTags("fuel", "w1");
        // Menu 1 is the old 'trips' row, whose tags include fuel, so the fuel-tagged message is
        // found under it.
        assertEquals(1, PushApplication.dao.getTransactionMessages(1, new ArrayList<String>()).size());
        MenuSelectActivity menus = Robolectric.buildActivity(MenuSelectActivity.class).setup().get();
        // The menu screen shows two entries in its content layout after the upgrade.
        assertEquals(2, ((ViewGroup) menus.findViewById(R.id.linearLayout_content_menu_select_activity)).getChildCount());
    }
}
