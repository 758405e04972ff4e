/*
 * Shows tags as ListView rows in one of two modes. With editMode on, each row offers delete and
 * edit buttons; with it off, each row has a checkbox whose state is written straight into the
 * tag's used flag. Views are recycled through a TagViewHolder, and every bind reapplies the mode,
 * checked state, colors and listeners. Deleting asks for confirmation with a message that also
 * names the menus using the tag, then updates ManageTagsActivity's static list and adapter and
 * clears the tag from storage, from menus and from messages.
 */
package adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorredex.citybankpush.R;
import com.lorredex.core.activity.tags.ManageTagsActivity;
import com.lorredex.core.activity.tags.TagAlertDialogActivity;
import com.lorredex.core.widget.Button;
import com.lorredex.core.widget.TextView;

import java.util.List;

import app.db.AppDao;
import app.db.MessageDbHelper;
import app.model.BaseEntity;
import app.model.Tag;

public class TagAdapter extends DeletableListAdapter<Tag>{

	public static class TagViewHolder {

		public TextView tag_title=null;
		public CheckBox tag_check_box=null;
        public RelativeLayout tag_color=null;
		public ImageButton tag_delete=null;
        public LinearLayout tag_edit=null;
		public RelativeLayout main_layout=null;
	}

    public int counter=1;
    /**
     * Field initializers run after the superclass constructor has finished, so getContext() is
     * called only then.
     */
    AppDao tagStore = MessageDbHelper.getInstance(getContext());
	private LayoutInflater inflater=null;
    private int selectedPosition =-1;
	public Activity activity;
	public boolean editMode;
    private int mode;
	/**
	 * Leaves mode at its default of 0.
	 */
	public TagAdapter(Activity activity, int textViewResourceId, List<Tag> objects, boolean editMode) {
		super(activity, textViewResourceId, objects);
		inflater=LayoutInflater.from(activity);
		this.activity=activity;
		this.editMode=editMode;
	}

    public TagAdapter(Activity activity, int textViewResourceId, List<Tag> objects, boolean editMode, int mode) {
        super(activity, textViewResourceId, objects);
        inflater=LayoutInflater.from(activity);
        this.activity=activity;
        this.editMode=editMode;
        this.mode=mode;
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Tag item = getItem(position);
       final TagViewHolder holder;
        int type = getItemViewType(position);
		switch (type) {
		case 0:

			if (convertView == null) {
                holder=new TagViewHolder();
				convertView = inflater.inflate(R.layout.fragment_tag_item, null);
				holder.tag_title=(TextView)convertView.findViewById(R.id.tag_title);
				holder.tag_color=(RelativeLayout)convertView.findViewById(R.id.relativeLayout_tag_color);
                holder.tag_check_box=(CheckBox)convertView.findViewById(R.id.checkBox_tag_select);
                holder.main_layout=(RelativeLayout)convertView.findViewById(R.id.tag_item_main_layout);

				holder.tag_delete=(ImageButton)convertView.findViewById(R.id.imageButton_tag_delete);
                holder.tag_edit=(LinearLayout)convertView.findViewById(R.id.edit_tag_layout);

				convertView.setTag(holder);
			}else{
                holder=(TagViewHolder)convertView.getTag();
            }
                // editMode picks the controls: delete and edit buttons in edit mode, the checkbox
                // otherwise.
                if (editMode) {
                    holder.tag_check_box.setVisibility(View.GONE);
                    holder.tag_delete.setVisibility(View.VISIBLE);
                    holder.tag_edit.setVisibility(View.VISIBLE);
                }
                else {
                    holder.tag_check_box.setVisibility(View.VISIBLE);
                    holder.tag_delete.setVisibility(View.GONE);
                    holder.tag_edit.setVisibility(View.GONE);
                }

                // Clearing the change listener means setChecked from the tag's used flag fires no
                // callback left over from a recycled row.
                holder.tag_check_box.setOnCheckedChangeListener(null);
                holder.tag_check_box.setChecked(item.isUsed());
            holder.main_layout.setBackgroundColor(ContextCompat.getColor(activity,
                    holder.tag_check_box.isChecked() ? R.color.selected_row_color : R.color.transparent));

                final TagViewHolder fixedHolder = holder;
                holder.tag_check_box.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The CheckBox has already toggled itself when this runs, so its new state
                        // is copied into the tag's used flag and the row background.
                        if (fixedHolder.tag_check_box.isChecked()) {
                            item.setUsed(true);
                            fixedHolder.main_layout.setBackgroundColor(ContextCompat.getColor(activity, R.color.selected_row_color));
                        } else {
                            item.setUsed(false);
                            fixedHolder.main_layout.setBackgroundColor(ContextCompat.getColor(activity, R.color.transparent));
                        }

                }
			});
                holder.main_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Row taps act only when the checkbox is visible, that is outside edit
                        // mode. callOnClick runs the click listener without toggling, so the box
                        // is flipped first. Both steps need API 15; on older versions a row tap
                        // does nothing.
                        if (fixedHolder.tag_check_box.getVisibility()==View.VISIBLE) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                fixedHolder.tag_check_box.setChecked(!fixedHolder.tag_check_box.isChecked());
                                fixedHolder.tag_check_box.callOnClick();
                            }
                        }
                    }
                });

                holder.tag_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    // The title goes into msg_app_delete_tag wrapped in double quotes.
                    String message = getContext().getString(R.string.msg_app_delete_tag, "\"" + item.getTitle() + "\"");

                    // Also list the menus that use this tag
                    List<String> menuTitle = tagStore.getMenuTitleByTag(item.getTitle());
                    if (menuTitle != null && menuTitle.size() > 0){
                        String menus = "";
                        // Each title is followed by a two-character separator and the substring
                        // drops the last one: for titles A and B, menus becomes A, separator, B,
                        // separator, and the message keeps A, separator, B.
                        for (String title : menuTitle)
                            menus = menus.concat(title).concat("\u060c ");
                        String menuMessage = getContext().getString(R.string.msg_app_delete_menu, "\"" + menus.substring(0, menus.length()-2) + "\"");
                        message = message.concat("\n").concat(menuMessage);
                    }
                    showConfirmDialog(item, position, message);
                }
			});

			holder.tag_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

						// The edit screen receives the whole Tag as the item extra.
						Intent intent=new Intent(activity, TagAlertDialogActivity.class);
						intent.putExtra("item", item);
						activity.startActivity(intent);

				}
			});

			TagAdapter.this.counter++;


			holder.tag_title.setText(item.getTitle());
			// Color.parseColor throws IllegalArgumentException for a string it cannot parse. This
			// plain background is replaced by the tinted shape below.
			holder.tag_color.setBackgroundColor(Color.parseColor(item.getColor()));


            Drawable shape = ContextCompat.getDrawable(activity, R.drawable.color_shape);

            // SRC_ATOP tints only the shape's drawn pixels with the tag color.
            shape.setColorFilter(Color.parseColor(item.getColor()), PorterDuff.Mode.SRC_ATOP);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                holder.tag_color.setBackground(shape);
            else
                holder.tag_color.setBackgroundDrawable(shape);


			holder.tag_check_box.setChecked(item.isUsed());


            break;
        }
	return convertView;
}

    @Override
    protected void showConfirmDialog(final BaseEntity item, final int position, String confirmMessage) {
        // Confirming first removes the row at the bind-time position from ManageTagsActivity.list
        // and refreshes that screen's adapter. It then deletes the tag by id when the id is
        // positive and by title otherwise. Finally it passes the title to removeTagFromMenu and
        // removeTagFromMessages, shows a toast and dismisses. Cancelling only dismisses.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.fragment_confirm_dialog, null);

        TextView message = (TextView) dialogView.findViewById(R.id.message);
        // The confirm text is parsed as HTML before display.
        message.setText(Html.fromHtml(confirmMessage));

        dialogBuilder.setView(dialogView);

        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();

        Button confirmButton = (Button) dialogView.findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ManageTagsActivity.list.remove(position);
                ManageTagsActivity.adapter.notifyDataSetChanged();
                if (item.getId() > 0)
                    tagStore.deleteTag(item.getId());
                else
                    tagStore.deleteTagByTitle(item.getTitle());
                tagStore.removeTagFromMenu(item.getTitle());
                tagStore.removeTagFromMessages(item.getTitle());
                Toast.makeText(activity, activity.getResources().getString(R.string.deleted_successfully), Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        });
        Button cancelButton = (Button) dialogView.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
        return 0;
	}

	@Override
	public int getViewTypeCount() {

        return 3;

	}
}
