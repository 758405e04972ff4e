package com.lorredex.core;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.lorredex.core.activity.MainActivity;
import com.lorredex.core.activity.SplashActivity;
import com.lorredex.core.activity.registartion.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensRegisterThenMainOnceANumberIsStored() {
        assertNotNull(PushApplication.dao);
        assertNotNull(((PushApplication) RuntimeEnvironment.getApplication()).getPushClient());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        assertEquals(null, shadowOf(register).getNextStartedActivity());

        PreferenceManager.getDefaultSharedPreferences(register).edit().putString("phone_no", "09121234567").commit();
        ActivityController<RegisterActivity> again = Robolectric.buildActivity(RegisterActivity.class, next).setup();
        assertEquals(MainActivity.class.getName(), shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
