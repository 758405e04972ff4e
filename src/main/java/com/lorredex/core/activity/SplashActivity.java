package com.lorredex.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lorredex.citybankpush.R;
import com.lorredex.core.activity.registartion.RegisterActivity;

/**
 * Shows the splash layout for a fixed delay, then opens RegisterActivity and finishes so that Back
 * does not return here.
 */
public class SplashActivity extends Activity {

    private final SplashHandler splashHandler = new SplashHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        Message msg = new Message();
        msg.what = 0;
        // The delay is in milliseconds, so the splash stays for 1.5 seconds.
        splashHandler.sendMessageDelayed(msg, 1500);
    }

    // Leaving before the delay ends opens nothing.
    @Override
    protected void onDestroy() {
        splashHandler.removeMessages(0);
        super.onDestroy();
    }

    private class SplashHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            int index = msg.what;
            super.handleMessage(msg);
            Intent mainIntent = new Intent(SplashActivity.this, RegisterActivity.class);
            startActivity(mainIntent);
            SplashActivity.this.finish();
        }
    }

}
