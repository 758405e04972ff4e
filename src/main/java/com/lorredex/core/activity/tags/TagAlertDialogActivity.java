/*
 * Activity without a content view that hosts an AlertDialog for creating or editing a tag. An
 * Extras item selects edit mode, and messageId ties a new tag to a message. The user types a title
 * and picks a color from a row of tiles built from AppConstants.myColorlist, and a preview swatch
 * tracks the chosen color. Adding saves through the repository, inserts the tag into
 * ManageTagsActivity's static list and refreshes its adapter. Editing updates the tag and
 * relaunches ManageTagsActivity. Dismissing the dialog by any route finishes this activity with a
 * fade transition.
 */
package com.lorredex.core.activity.tags;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.constants.AppConstants;
import app.db.AppDao;
import app.db.MessageDbHelper;
import app.model.Tag;

import com.lorredex.citybankpush.R;
import com.lorredex.core.PushApplication;
import com.lorredex.core.activity.ZeroActivity;
import com.lorredex.core.widget.Button;
import com.lorredex.core.widget.CustomDialogBuilder;
import com.lorredex.core.widget.EditText;

public class TagAlertDialogActivity extends ZeroActivity {

    private AppDao tagRepository;
    private String messageId;
    private AlertDialog dialog;
    /**
     * Kept so the confirm handler and addNewTag can read the title field from the inflated layout.
     */
    private View dialogView;
    private Tag editingTag;
    /**
     * Defaults to the first palette color and changes only when a tile is clicked.
     */
    private String selectedColor = AppConstants.myColorlist.get(0);
    /**
     * Edit mode needs this flag because selectedColor defaults to the first palette color. Without
     * the check, saving an edit where the user picked no tile would overwrite the tag's color with
     * that default.
     */
    private boolean colorChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushApplication.currentActivity = this;
        tagRepository = MessageDbHelper.getInstance(this);

        // read the tag being edited and the message id from extras
        if (getIntent().getExtras() != null) {

            // The item extra is cast straight to Tag. Its presence alone switches the dialog into
            // edit mode.
            if (getIntent().getExtras().get("item") != null) {
                editingTag = (Tag) getIntent().getExtras().get("item");
            }

            if (getIntent().getExtras().getString("messageId") != null) {
                messageId = getIntent().getExtras().getString("messageId");
            }
        }
        showAddTagDialog();
    }

    private void showAddTagDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        dialogView = inflater.inflate(R.layout.fragment_add_tag, null, false);
        if (editingTag != null) {
            ((EditText) dialogView.findViewById(R.id.editText_tag_title)).setText(editingTag.getTitle());
        }
        mBuilder.setView(dialogView);
        dialog = mBuilder.create();
        dialog.show();

        final RelativeLayout selectedColorView = (RelativeLayout) dialogView.findViewById(R.id.relativeLayout_selected_color);
        final Drawable selectedDrawable = ContextCompat.getDrawable(this, R.drawable.color_shape);

        // The preview starts on the edited tag's own color, or on the first palette color for a
        // new tag.
        String initialColor;
        if (editingTag != null) {
            initialColor = editingTag.getColor();
        } else {
            initialColor = AppConstants.myColorlist.get(0);
        }

        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so both
        // stored tag colors and palette entries must be in a form it accepts.
        selectedDrawable.setColorFilter(Color.parseColor(initialColor), PorterDuff.Mode.SRC_ATOP);
        // View.setBackground exists from API 16 (JELLY_BEAN). Below that, setBackgroundColor
        // replaces the shape resource just set, so the swatch is a plain color block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            selectedColorView.setBackground(selectedDrawable);
        } else {
            selectedColorView.setBackgroundResource(R.drawable.color_shape);
            selectedColorView.setBackgroundColor(Color.parseColor(initialColor));
        }

        LinearLayout colorLinearLayout = (LinearLayout) dialogView.findViewById(R.id.color_linear_layout);
        // One tile per palette entry, added at index i, so on-screen order follows myColorlist.
        for (int i = 0; i < AppConstants.myColorlist.size(); i++) {
            final Drawable drawable = ContextCompat.getDrawable(this, R.drawable.color_shape);
            drawable.setColorFilter(Color.parseColor(AppConstants.myColorlist.get(i)), PorterDuff.Mode.SRC_ATOP);
            LinearLayout colorTile = new LinearLayout(this);
            colorTile.setLayoutParams(colorTileParams());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                colorTile.setBackground(drawable);
            } else {
                colorTile.setBackgroundResource(R.drawable.color_shape);
                colorTile.setBackgroundColor(Color.parseColor(AppConstants.myColorlist.get(i)));
            }
            // A final copy of the loop index lets each tile's listener look up its own palette
            // color.
            final int index = i;
            colorTile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click records the chosen color and marks it as changed, then re-tints the
                    // shared preview drawable and reapplies it to the preview view.
                    selectedColor = AppConstants.myColorlist.get(index);
                    colorChanged = true;
                    selectedDrawable.setColorFilter(Color.parseColor(selectedColor), PorterDuff.Mode.SRC_ATOP);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        selectedColorView.setBackground(selectedDrawable);
                    } else {
                        selectedColorView.setBackgroundResource(R.drawable.color_shape);
                        selectedColorView.setBackgroundColor(Color.parseColor(selectedColor));
                    }
                }
            });
            colorLinearLayout.addView(colorTile, i);
        }

        Button addButton = (Button) dialogView.findViewById(R.id.confirmButton);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editingTag != null) {
                    // Without a tile click the tag keeps its current color.
                    editingTag.setColor(colorChanged ? selectedColor : editingTag.getColor());
                    String inputText = ((EditText) dialogView.findViewById(R.id.editText_tag_title)).getText().toString();
                    // The title is replaced only when the input is non-blank and different. Blank
                    // input keeps the old title. Unlike new tags, the edited text is not trimmed
                    // or collapsed.
                    if (!inputText.trim().equals("") && !inputText.equals(editingTag.getTitle())) {
                        editingTag.setTitle(inputText);
                    }
                    updateExistingTag();
                } else {
                    addNewTag();
                }
            }
        });
        Button cancelDialog = (Button) dialogView.findViewById(R.id.cancelButton);
        cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });


        // Any dismissal, including an outside touch or the cancel button, also finishes the
        // hosting activity, so the dialog never stays without it or the reverse.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });


    }

    private LinearLayout.LayoutParams colorTileParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins and size are in raw pixels: a 70 by 70 tile with 16 on each side.
        params.setMargins(16, 16, 16, 16);
        params.width = 70;
        params.height = 70;
        return params;
    }

    private void addNewTag() {
        EditText inputText = (EditText) dialogView.findViewById(R.id.editText_tag_title);
        Tag tag = new Tag();

        // Runs of whitespace collapse to one space after trimming, so "  my   tag " becomes "my
        // tag". That normalized title is the one checked for blanks and duplicates.
        tag.setTitle(inputText.getText().toString().trim().replaceAll("\\s+", " "));
        tag.setColor(selectedColor);

        if (!tag.getTitle().trim().equals("")) {
            // A duplicate title shows an error and leaves the dialog open so the user can type a
            // different one.
            if (tagRepository.checkDuplicateTag(tag.getTitle())) {
                new CustomDialogBuilder(this, getString(R.string.duplicate_tag_title)).create().show();
            } else {
                // The stored tag returned by saveTag goes to the front of the shared list. This
                // assumes ManageTagsActivity has already set its static list and adapter.
                ManageTagsActivity.list.add(0, tagRepository.saveTag(tag));

                // Recording the title lets ManageTagsActivity's markUsedTags tick the new tag for
                // the message on its next resume.
                if (messageId != null && !messageId.isEmpty()) {
                    ManageTagsActivity.justAddedTagTitles.add(0, tag.getTitle());
                }

                ManageTagsActivity.adapter.notifyDataSetChanged();
                dialog.dismiss();
                finish();
            }
        } else {
            new CustomDialogBuilder(this, getString(R.string.invalid_tag_title)).create().show();
        }
    }

    private void updateExistingTag() {
        // After the database update, ManageTagsActivity is started with CLEAR_TOP and NEW_TASK so
        // that activities above it in its task are removed.
        tagRepository.updateTag(editingTag);
        final Intent intent = new Intent(TagAlertDialogActivity.this, ManageTagsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        dialog.dismiss();
        finish();
    }

    /**
     * Skips the default back handling and finishes at once, which also drops the dialog.
     */
    @Override
    public void onBackPressed() {

        finish();//force close activity
    }

    /**
     * Every finish, whether from a button, back or dismissal, applies the fade-in and fade-out
     * transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
