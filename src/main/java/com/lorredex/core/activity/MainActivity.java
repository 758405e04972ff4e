package com.lorredex.core.activity;

import util.DeviceUtils;

import com.squareup.picasso.Picasso;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lorredex.citybankpush.R;
import com.lorredex.core.PushApplication;
import com.lorredex.core.activity.intro.IntroActivity;
import com.lorredex.core.activity.normalMessages.InboxActivity;
import com.lorredex.core.activity.settings.FinancialActivity;
import com.lorredex.core.activity.settings.SettingActivity;
import com.lorredex.core.activity.transactionMessages.MenuSelectActivity;
import com.lorredex.core.activity.transactionMessages.TransactionActivity;
import com.lorredex.core.widget.TextView;
import com.lorredex.push.BadgeUpdate;
import com.lorredex.push.PushMessage;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.model.AdImage;
import app.model.IntroItem;
import app.model.IntroList;
import app.model.ScreenType;

/**
 * Home screen with the four menu tiles and the unread-count badges for transaction and normal
 * messages.
 */
public class MainActivity extends BaseActivity {
    /**
     * Matched in onActivityResult to recognise the return from the transaction intro.
     */
    private final int introRequestCode = 2;
    /**
     * Static, so the protected-apps alert appears at most once per process, even if this activity
     * is recreated.
     */
    private static boolean huaweiAlertShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TAG = "MainActivity";
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        PushApplication.currentActivity = this;

        setActionBarType(ScreenType.HOME_PAGE);
        // actionBarType must be set before initActionBar, which picks the layout from it.
        initActionBar();



        // These fields are static in ZeroActivity, so generateMainActivityBadges reaches them from
        // any subclass.
        transactionBadgeView = (TextView) findViewById(R.id.badgeTextView0);
        normalBadgeView = (TextView) findViewById(R.id.badgeTextView);

        findViewById(R.id.menu_item_0_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                // On the first tap ever, the flag is stored and the intro is shown instead of
                // navigating. onActivityResult then opens MenuSelectActivity, and later taps go
                // straight to the transaction screens.
                boolean previouslyStarted = prefs.getBoolean("transaction_previously_started", false);
                if (!previouslyStarted) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("transaction_previously_started", Boolean.TRUE);
                    editor.apply();

                    showTransactionIntro();
                }else{
                    // The badge is visible only when generateMainActivityBadges counted unread
                    // transaction messages, so the list opens directly. Otherwise the user picks a
                    // menu first.
                    if (transactionBadgeView.getVisibility() == View.VISIBLE) {
                        Intent intent = new Intent(MainActivity.this, TransactionActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("backTo", TransactionActivity.BACK_TO_MAIN_MENU);
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_left_2_right, R.anim.out_left_2_right);
                    } else {
                        Intent intent = new Intent(MainActivity.this, MenuSelectActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    overridePendingTransition(R.anim.in_left_2_right, R.anim.out_left_2_right);

                }

            }
        });

        findViewById(R.id.menu_item_1_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MainActivity.this, InboxActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.in_left_2_right, R.anim.out_left_2_right);

            }
        });

        findViewById(R.id.menu_item_3_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.in_left_2_right, R.anim.out_left_2_right);

            }
        });

        findViewById(R.id.menu_item_2_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MainActivity.this, FinancialActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.in_left_2_right, R.anim.out_left_2_right);

            }
        });

        PushApplication.currentActivity = this;
        // Lower-cased so the contains checks below match any capitalisation of the manufacturer
        // name.
        String deviceManufacturer = DeviceUtils.getDeviceManufacturer().toLowerCase();
        if (!TextUtils.isEmpty(deviceManufacturer) && (deviceManufacturer.contains("huawei") || deviceManufacturer.contains("xiaomi"))) {
            checkProtectedApps(deviceManufacturer);
        }
    }

    /**
     * Reads the preference on a background thread and posts the alert back to the UI thread. The
     * alert is skipped once skipProtectedAppsMessage is set or it has already run in this process.
     */
    private void checkProtectedApps(final String deviceManufacturer) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPreferences = getSharedPreferences("ProtectedApps", Context.MODE_PRIVATE);
                boolean skipMessage = sharedPreferences.getBoolean("skipProtectedAppsMessage", false);
                if (!skipMessage && !huaweiAlertShown) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showHuaweiAlert(deviceManufacturer);
                        }
                    });
                }
            }
        }).start();
    }

    private void showHuaweiAlert(String deviceManufacturer) {
        huaweiAlertShown = true;
        DeviceUtils.ifHuaweiAlert(this, deviceManufacturer);
    }

    /**
     * Builds the four-page transaction intro. Pages 2 and 3 use the same title string, and every
     * page passes the same three zeros.
     */
    private void showTransactionIntro() {
        IntroList introList = new IntroList();
        List<IntroItem> introObjectList = new ArrayList<>();

        String p1_trans_def = getString(R.string.intro_p1_trans_definition);
        IntroItem transactionIntro1 = new IntroItem(getString(R.string.intro_p1_transaction_title), p1_trans_def, R.drawable.transaction_guide_item0, 0, 0, 0);


        String p2_trans_def = getString(R.string.intro_p2_trans_tag);
        IntroItem transactionIntro2 = new IntroItem(getString(R.string.intro_p2_transaction_title), p2_trans_def, R.drawable.transaction_guide_item1, 0, 0, 0);

        // Page 3 joins two strings with a newline between them.
        String p3_trans_def = getString(R.string.intro_p3_trans_define_tag) + "\n" + getString(R.string.intro_p3_trans_create_tag);
        IntroItem transactionIntro3 = new IntroItem(getString(R.string.intro_p2_transaction_title), p3_trans_def, R.drawable.transaction_guide_item2, 0, 0, 0);

        String p4_trans_def = getString(R.string.intro_p4_trans_insert_tag_name);
        IntroItem transactionIntro4 = new IntroItem(getString(R.string.intro_p4_transaction_title), p4_trans_def, R.drawable.transaction_guide_item3, 0, 0, 0);

        introObjectList.add(transactionIntro1);
        introObjectList.add(transactionIntro2);
        introObjectList.add(transactionIntro3);
        introObjectList.add(transactionIntro4);
        introList.setIntroObjectList(introObjectList);
        Intent intent = new Intent(this, IntroActivity.class);
        intent.putExtra("introSlide", introList);
        startActivityForResult(intent, introRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result with this code continues to MenuSelectActivity, whether or not the intro was
        // completed, because resultCode is not checked.
        if (requestCode == introRequestCode){
            startActivity(new Intent(this, MenuSelectActivity.class));
            overridePendingTransition(R.anim.in_left_2_right, R.anim.out_left_2_right);
        }
    }

    /**
     * @param createdAtTimeStamp expiry time to check
     * @return true if the given time has not passed yet
     */
    private boolean isNotExpired(Timestamp createdAtTimeStamp) {
        // A timestamp equal to the current time still counts as not expired.
        Timestamp now = new Timestamp(new Date().getTime());
        return (now.compareTo(createdAtTimeStamp) <= 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PushApplication.currentActivity = this;
        // Badges are recounted from the database on every resume, so they reflect messages read on
        // other screens.
        generateMainActivityBadges(0);


        if ("brandone".equalsIgnoreCase("brandtwo")) {

            ImageView newsImageView = (ImageView) findViewById(R.id.news_image_view);
            newsImageView.setVisibility(View.VISIBLE);

            AdImage ad_image = dao.getAdImage();
            String imgUrl = "";
            if (ad_image != null) {
                if (isNotExpired(ad_image.getExpDate())) {
                    imgUrl = ad_image.getUrl();
                }
            }


            Drawable drawable = getResources().getDrawable(R.drawable.main_menu_logo);
            try {
                Picasso.with(this).load(imgUrl).resize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()).noFade().into(newsImageView);
            } catch (Exception e) {

            }

        }
    }

/**
 * Both onEvent overrides only delegate to ZeroActivity.
 */
@Override
public void onEvent(final PushMessage message) {
    super.onEvent(message);
}

    @Override
    public void onEvent(final BadgeUpdate badge) {
        super.onEvent(badge);

    }
}
