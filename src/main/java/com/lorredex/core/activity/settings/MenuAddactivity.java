/*
 * Lists saved menus and edits them through a dialog in which the user types a title and ticks
 * tags. State is held in static fields. The static dialog and save methods reach the screen
 * through PushApplication.currentActivity, so they act on whichever activity that field points to.
 * showMenuDialog marks tags on the static tagList, and saveMenu reads them back through
 * getTagsFromList into a comma-joined string before writing to the dao.
 */
package com.lorredex.core.activity.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.lorredex.citybankpush.R;
import com.lorredex.core.PushApplication;
import com.lorredex.core.activity.BaseActivity;
import com.lorredex.core.widget.Button;
import com.lorredex.core.widget.EditText;

import java.util.List;

import adapter.MenuAdapter;
import adapter.TagAdapter;

import app.model.Menu2;
import app.model.ScreenType;
import app.model.Tag;

public class MenuAddactivity extends BaseActivity {

    /**
     * Static so showMenuDialog and saveMenu can reach the list, its adapter and the tags shown in
     * the open dialog.
     */
    public static List<Menu2> list;
    public static MenuAdapter adapter;
    public static List<Tag> tagList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_addactivity);
        PushApplication.currentActivity = this;
        this.setActionBarType(ScreenType.SUB_MENU);
        initActionBar();
        initializeActionBarTitle(getTitle().toString());
        setUpMenuList();

    }

    // Fills the menu list and sets up the add button
    private void setUpMenuList() {
        list = dao.getAllMenus();
        adapter = new MenuAdapter(this, R.layout.fragment_menu_item, list);
        ListView listView = (ListView) findViewById(R.id.listView_menu);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.menu_fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Menu id 0 means a new menu; saveMenu takes the insert path for any id not above
                // 0.
                showMenuDialog(0);
            }
        });

        fab.setVisibility(View.VISIBLE);
    }

    public static void showMenuDialog(final int menuId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(PushApplication.currentActivity);
        LayoutInflater inflater = (LayoutInflater) PushApplication.currentActivity.getApplication().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogLayout = inflater.inflate(R.layout.fragment_add_menu, null, false);
        builder.setView(dialogLayout);
        // The created dialog goes into the shared dialog field, which saveMenu and the cancel
        // handler dismiss.
        dialog = builder.create();
        dialog.show();

        // New tag objects come from the dao each time. For an existing menu, each tag whose title
        // matches one of the menu's stored tags is marked used, and the title field is prefilled.
        tagList = dao.getAllTags();
        if (menuId > 0) {
            List<String> tags = dao.getMenuTagsById(menuId);
            for (String selectedTag : tags) {
                for (Tag tag : tagList) {
                    if (selectedTag.equals(tag.getTitle())) {
                        tag.setUsed(true);
                    }
                }
            }

            EditText title = (EditText) dialogLayout.findViewById(R.id.editText_menu_title);
            title.setText(dao.getMenuById(menuId).getTitle());
        }
        TagAdapter tagAdapter = new TagAdapter(PushApplication.currentActivity, R.layout.fragment_tag_item, tagList, false);
        // This local ListView named tagList hides the static field for the rest of the method; the
        // static list was already handed to the adapter above.
        ListView tagList = (ListView) dialogLayout.findViewById(R.id.tag_select_for_menu_listview);
        tagList.setAdapter(tagAdapter);
        tagAdapter.notifyDataSetChanged();

        Button confirmButton = (com.lorredex.core.widget.Button) dialogLayout.findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMenu(dialogLayout, menuId);
            }
        });

        Button cancelButton = (com.lorredex.core.widget.Button) dialogLayout.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public static void saveMenu(View dialogView, int menuId) {
        // Checks run in order: a title that is blank after trimming is refused first, then an
        // empty tag string, and only then is the menu written.
        EditText title = (EditText) dialogView.findViewById(R.id.editText_menu_title);
        Menu2 menu = new Menu2();
        menu.setTitle(title.getText().toString());
        menu.setTags(getTagsFromList());
        if (!menu.getTitle().trim().equals("")) {
            if (menuId > 0) {
                if (!menu.getTags().equals("")) {
                    //Save menu in DB
                    dao.updateMenu(menuId, menu);

                    //Update view
                    list = dao.getAllMenus();

                    // After an update the whole list is reloaded and a new adapter is set on the
                    // current activity's list view, rather than patching the one row.
                    adapter = new MenuAdapter(PushApplication.currentActivity, R.layout.fragment_menu_item, list);
                    ListView listView = (ListView) PushApplication.currentActivity.findViewById(R.id.listView_menu);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                } else {
                    Toast.makeText(PushApplication.currentActivity, "لطفا حد اقل یک تگ را انتخاب کنید", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (!menu.getTags().equals("")) {
                    //Check duplicate
                    if (dao.checkDuplicateMenu(menu.getTitle().trim())) {
                        Toast.makeText(PushApplication.currentActivity, "دسته ای با این نام وجود دارد", Toast.LENGTH_SHORT).show();
                    } else {
                        // New menus get the default icon name and are inserted at the top of the
                        // list, using the object the dao returns.
                        menu.setIconName("ico_default");
                        list.add(0, dao.saveMenu(menu));
                        title.setText("");
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                } else {
                    Toast.makeText(PushApplication.currentActivity, "لطفا حد اقل یک تگ را انتخاب کنید", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(PushApplication.currentActivity, "عنوان نمی تواند خالی باشد", Toast.LENGTH_SHORT).show();
        }
    }

    public static String getTagsFromList() {
        String data = "";
        for (Tag t : tagList) {
            data += t.isUsed() ? ("," + t.getTitle()) : "";
        }
        // Drops the leading comma. For example, with tags A and C used and B not, the loop builds
        // ",A,C" and this returns "A,C". With no used tags it returns an empty string, which
        // saveMenu rejects.
        data = !data.equals("") ? data.substring(1) : data;
        return data;
    }


}
