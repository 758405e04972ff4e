/*
 * Shows a list of transaction menus, each row with its title, icon, overlapping tag-color
 * swatches, transaction count and sum, above the last known balance. onCreate loads the menus
 * once, putting a synthetic all-items entry first, and fills the balance from preferences or,
 * failing that, from recent message data. onResume then rebuilds the rows each time the screen
 * comes back, so counts stay current. Tapping a row opens TransactionActivity with that menu's
 * tags and title. When the last row added is the all-items entry, the screen opens
 * TransactionActivity directly and closes itself.
 */
package com.lorredex.core.activity.transactionMessages;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorredex.citybankpush.R;
import com.lorredex.core.PushApplication;
import com.lorredex.core.activity.BaseActivity;
import com.lorredex.core.widget.TextView;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

import util.TransactionUtils;
import app.db.MessageDbHelper;
import app.model.Menu2;
import app.model.Message2;
import app.model.ScreenType;
import app.model.TransactionSummary;

public class MenuSelectActivity extends BaseActivity {

    /**
     * Title of the synthetic entry added at index 0; buildMenuList also compares row titles
     * against it to decide whether to skip straight to the transaction list.
     */
    final public static String ALL_ITEMS_MENU_TITLE = "همه موارد";
    /**
     * Starts true, so if no row is ever added on the first build the screen still jumps to the
     * transaction list.
     */
    private boolean allItemsSelected = true;

    /**
     * Intent extra key carrying a menu's comma-separated tag string to TransactionActivity.
     */
    public static String TAG_EXTRA = "tags_extra";

    /**
     * Filled once in onCreate and reused by every onResume rebuild, so it must be set before
     * buildMenuList runs.
     */
    private List<Menu2> menuItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_select);

        //updating current activity
        PushApplication.currentActivity = this;
        setActionBarType(ScreenType.SUB_MENU);
        initActionBar();
        this.initializeActionBarTitle(getTitle().toString());
        // Must come before loadMenusAndBalance, which reads menus and messages through dao.
        dao = MessageDbHelper.getInstance(this);
        loadMenusAndBalance();
    }

    // Loads the menus (with the "all items" entry first) and shows the last known balance.
    private void loadMenusAndBalance() {
        menuItems = dao.getAllMenus();
        Menu2 allItemsMenu = new Menu2();
        allItemsMenu.setTitle(ALL_ITEMS_MENU_TITLE);
        // Empty tags give this entry no color swatches; its total is whatever the dao returns for
        // an empty tag string.
        allItemsMenu.setTags("");
        allItemsMenu.setIconName("ico_allitems");
        menuItems.add(0, allItemsMenu);

        TextView lastBalance = (TextView) findViewById(R.id.last_balance);
        TextView lastBalanceDate = (TextView) findViewById(R.id.last_balance_date);
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // A stored balance wins; messages are only scanned when this is empty.
        String balance = share.getString("balance", "");
        String balance_date = share.getString("balance_date", "");
        JSONObject msgData;
        if (balance.isEmpty()) {
            try {
                // Takes the first message whose JSON data has a balance; date D and time T yield
                // "D T", while a missing date yields the unknown-date text even if a time exists.
                for (Message2 msg : dao.findLastMessage()) {
                    if (msg.getData() == null) continue;
                    msgData = new JSONObject(msg.getData());
                    if (msgData.has("balance")) {
                        balance = msgData.getString("balance");
                        String date = "";
                        String time = "";
                        if (msgData.has("date")) date = msgData.getString("date");
                        if (msgData.has("time")) time = msgData.getString("time");
                        balance_date = date.equals("") ? getString(
                                R.string.unknown_date) : date + " " + time;
                        break;
                    }
                }
            } catch (JSONException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }

        // Shown as the balance followed by the rial label; empty values leave the layout's text
        // unchanged.
        if (lastBalance != null && !balance.isEmpty())
            lastBalance.setText(
                    balance.concat(" ").concat(getString(R.string.fld_rial)));
        if (lastBalanceDate != null && !balance_date.isEmpty())
            lastBalanceDate.setText(
                    getString(R.string.to_date).concat(" ").concat(balance_date));
    }

    // Rebuilds the menu list, showing only menus that have transactions.
    private void buildMenuList() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout_content_menu_select_activity);
        // Cleared first because onResume calls this on every return to the screen.
        linearLayout.removeAllViews();

        // Counts only the rows actually added, so background colors alternate among visible rows.
        int i = 0;
        for (final Menu2 menu : menuItems) {
            final String menuTags = menu.getTags();
            TransactionSummary menuTransactionData = dao.calculateMenuTotalTransactionData(menuTags);
            // Menus with no transactions are skipped entirely and do not advance i.
            if (menuTransactionData.getCount() > 0L) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.fragment_menu, null, false);
                TextView menuTitle = (TextView) view.findViewById(R.id.menu_title);
                ImageView menuIcon = (ImageView) view.findViewById(R.id.menu_icon);
                TextView menuTransactionSum = (TextView) view.findViewById(R.id.menu_sum);
                TextView menuTransactionCount = (TextView) view.findViewById(R.id.menu_count);
                RelativeLayout menu_transaction_select_layout = (RelativeLayout) view.findViewById(R.id.menu_transaction_select_layout);

                // The sum gets digit separators before display.
                menuTransactionSum.setText(TransactionUtils.addAmountSeparator(String.valueOf(menuTransactionData.getSum())));
                menuTransactionCount.setText(String.valueOf(menuTransactionData.getCount()));

                //tag color indicator
                RelativeLayout tagColorShapeLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_colors_holder);
                tagColorShapeLayout.addView(createTagColorBar(menu.getTags()));

                final android.widget.TextView menuTagsTextView = (android.widget.TextView) view.findViewById(R.id.menu_tags_hiden_text);

                final String menuName = menu.getTitle();
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(MenuSelectActivity.this, TransactionActivity.class);

                        intent.putExtra(TAG_EXTRA, menuTags);
                        intent.putExtra("title", menuName);
                        intent.putExtra("backTo", TransactionActivity.BACK_TO_CATEGORY);
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_left_2_right, R.anim.out_left_2_right);
                    }
                });

                menuTitle.setText(menu.getTitle());
                // Titles longer than 15 characters drop to text size 14.
                if(menu.getTitle().length()>15)menuTitle.setTextSize(14);

                // An icon name with no drawable gives id 0, which shows the default icon.
                int iconId = getResources().getIdentifier(menu.getIconName(), "drawable", getPackageName());
                Drawable img = iconId == 0 ? null : ContextCompat.getDrawable(this, iconId);
                if(img==null)img= getResources().getDrawable(R.drawable.ico_default);
                menuIcon.setImageDrawable(img);

                menuTagsTextView.setText(menu.getTags());
                // Visible rows 0, 2, 4 get the financial color and rows 1, 3 the setting color.
                menu_transaction_select_layout.setBackgroundColor(ContextCompat.getColor(this, isEvenIndex(i) ? R.color.menu_financial_bg_color : R.color.menu_setting_bg_color));
                linearLayout.addView(view);
                // Overwritten per row, so it ends true only if the last row added carries the
                // all-items title.
                allItemsSelected = menu.getTitle().equals(ALL_ITEMS_MENU_TITLE);
                i++;
            }
        }
        // Runs after the loop so the decision uses the final flag value.
        openTransactionsIfAllSelected();
    }


    private boolean isEvenIndex(int i) {
        // True for i = 0, 2, 4 and so on.
        return (i % 2 == 0) || i == 0;
    }

    private void openTransactionsIfAllSelected() {
        if (allItemsSelected) {
            // Opens the list with no tag, title or backTo extras and finishes this screen, so Back
            // does not return here.
            startActivity(new Intent(this, TransactionActivity.class));
            this.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PushApplication.currentActivity = this;
        // Rebuilding here refreshes counts and sums whenever the activity comes back to the
        // foreground.
        buildMenuList();
    }

    private RelativeLayout createTagColorBar(String tag) {
        List<String> tagList = new ArrayList<>();
        // Splits the comma-separated tags; an empty string gives no tokens and an empty holder.
        StringTokenizer st = new StringTokenizer(tag, ",");
        int tokenLength = st.countTokens();

        for (int i = 0; i < tokenLength; i++) {
            tagList.add(st.nextToken());
        }

        int positionMargin = 0;
        RelativeLayout tageColorsHolder = new RelativeLayout(this);

        for (String tagItem : tagList) {
            // Tags with no stored color are skipped and leave no gap.
            if (dao.getTagColor(tagItem).equals("")) continue;

            Drawable img = getResources().getDrawable(R.drawable.color_shape);
            // Tints the color shape with the tag's color string, which Color.parseColor rejects
            // with IllegalArgumentException if unparsable.
            img.setColorFilter(Color.parseColor(dao.getTagColor(tagItem)), PorterDuff.Mode.SRC_ATOP);
            RelativeLayout shape = new RelativeLayout(this);
            RelativeLayout.LayoutParams btnLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            btnLP.setMargins(positionMargin, 0, 0, 0);
            btnLP.width = 35;
            btnLP.height = 35;
            shape.setLayoutParams(btnLP);
            // setBackground exists from API 16; older devices use setBackgroundDrawable.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                shape.setBackground(img);
            } else {
                shape.setBackgroundDrawable(img);
            }
            tageColorsHolder.addView(shape);

            // Each 35-pixel swatch starts 25 pixels after the previous one, so neighbors overlap
            // by 10; three colored tags sit at left margins 0, 25 and 50.
            positionMargin += 35 - 10;
        }

        return tageColorsHolder;
    }
}
