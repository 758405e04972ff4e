/*
 * Lists saved menus as ListView rows, each with its title, an icon found by name among the app's
 * drawables, and a row of colored dots for its tag colors. Row views are recycled through a
 * MenuViewHolder kept in each view's tag. The delete button opens a confirmation dialog that
 * removes the menu from MenuAddactivity's static list, refreshes that screen's adapter and deletes
 * the menu through tagRepository. The edit area opens MenuAddactivity's menu dialog for the menu
 * id.
 */
package adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorredex.citybankpush.R;
import com.lorredex.core.PushApplication;
import com.lorredex.core.activity.settings.MenuAddactivity;
import com.lorredex.core.widget.Button;
import com.lorredex.core.widget.TextView;
import com.crashlytics.android.Crashlytics;

import java.util.HashMap;
import java.util.List;

import app.model.BaseEntity;
import app.model.Menu2;

public class MenuAdapter extends DeletableListAdapter<Menu2>{

	/**
	 * Holds a row's child views, found once when the row is inflated.
	 */
	public static class MenuViewHolder {

		public TextView menu_title=null;
		public ImageButton  menu_delete=null;
        public ImageView menu_icon=null;
		public LinearLayout edit_menu_layout=null;
       	public LinearLayout tag_list_in_menu_linear_layout=null;
	}

    public int counter=1;

    /**
     * Holds the dot row most recently built by buildColorTags.
     */
    public LinearLayout item_layout;
    /**
     * Maps a menu id to the dot row last built for it; an entry is written only when the menu has
     * at least one non-empty color.
     */
    private HashMap<Integer, LinearLayout> layoutCache = new HashMap<Integer, LinearLayout>();

	private LayoutInflater inflater=null;
	public Activity activity;

	public MenuAdapter(Activity activity, int textViewResourceId, List<Menu2> objects) {
		super(activity, textViewResourceId, objects);

		inflater=LayoutInflater.from(activity);
		this.activity=activity;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Menu2 item =getItem(position);
        MenuViewHolder holder = null;
        // getItemViewType returns 0 for every position, so the case 0 branch handles every row.
        int type = getItemViewType(position);
		switch (type){
			case 0:
				if (convertView == null) {
					holder = new MenuViewHolder();
					convertView = inflater.inflate(R.layout.fragment_menu_item, null);

						holder.menu_title = (TextView) convertView.findViewById(R.id.menu_title);
						holder.menu_icon = (ImageView) convertView.findViewById(R.id.menu_item_image);

					holder.tag_list_in_menu_linear_layout = (LinearLayout) convertView.findViewById(R.id.tag_list_in_menu_linear_layout);

					holder.menu_delete = (ImageButton) convertView.findViewById(R.id.image_button_delete);
					holder.edit_menu_layout = (LinearLayout) convertView.findViewById(R.id.edit_menu_layout);

					convertView.setTag(holder);
				}
				else{
					holder = (MenuViewHolder) convertView.getTag();
				}

                // Listeners are set again on each bind because a recycled row may now show a
                // different menu; each handler captures this bind's item and position.
                holder.menu_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

                        showConfirmDialog(item, position, confirmMessage);
					}
				});

                holder.edit_menu_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

                        MenuAddactivity.showMenuDialog(item.getId());
					}
				});

                counter++;


                // Old dots are removed before the fresh row is added, so a recycled row never
                // keeps the previous menu's colors.
                holder.tag_list_in_menu_linear_layout.removeAllViews();
                holder.tag_list_in_menu_linear_layout.addView(buildColorTags(item));

                holder.menu_title.setText(item.getTitle());

                try{
                    // getIdentifier returns 0 for an unknown name, and getDrawable then throws.
                    // When that is caught, the row shows the default icon.
                    int id = activity.getResources().getIdentifier(item.getIconName(), "drawable", this.getContext().getPackageName());
                    Drawable icon =getContext().getResources().getDrawable(id);

                    holder.menu_icon.setImageResource(icon==null?R.drawable.ico_default: id);
                }
                catch (Resources.NotFoundException exc){
                    holder.menu_icon.setImageResource(R.drawable.ico_default);
                    Crashlytics.logException(exc);
                    exc.printStackTrace();
                }



                // Titles longer than 15 characters drop to text size 14.
                if(item.getTitle().length()>15){
                    holder.menu_title.setTextSize(14);
                }

                break;

		}

        return convertView;
	}

    /**
     * Builds the dialog on PushApplication.currentActivity rather than on the adapter's activity.
     * Confirming removes the entry at the position captured at bind time from MenuAddactivity.list
     * and refreshes MenuAddactivity.adapter. It then deletes the menu by id through tagRepository,
     * shows a toast and dismisses. Cancelling only dismisses.
     */
    @Override
	protected void showConfirmDialog(final BaseEntity item, final int position, String confirmMessage) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(PushApplication.currentActivity);
        LayoutInflater inflater = (LayoutInflater) PushApplication.currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.fragment_confirm_dialog, null);

        TextView message = (com.lorredex.core.widget.TextView) dialogView.findViewById(R.id.message);
        message.setText(confirmMessage);

        dialogBuilder.setView(dialogView);

        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();

        Button confirmButton = (Button) dialogView.findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MenuAddactivity.list.remove(position);
                MenuAddactivity.adapter.notifyDataSetChanged();
                tagRepository.deleteMenu(item.getId());
                Toast.makeText(PushApplication.currentActivity, PushApplication.currentActivity.getResources().getString(R.string.deleted_successfully), Toast.LENGTH_LONG).show();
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

    // Builds a row of colored dots, one per non-empty tag color of the menu
    private View buildColorTags(Menu2 menu) {

        // Each call creates a new layout and also stores it in item_layout; a menu with no
        // non-empty colors yields an empty layout.
        item_layout = new LinearLayout(getContext());

        for (int color_counter = 0; color_counter < menu.getColorList().size(); color_counter++) {
            final String color = menu.getColorList().get(color_counter);
            // Empty strings are skipped. Any other value goes to Color.parseColor, which throws
            // IllegalArgumentException for a string it cannot parse.
            if (!color.equals("")) {

                Drawable shape = ContextCompat.getDrawable(getContext(), R.drawable.color_shape);

                // SRC_ATOP paints the parsed color only over the shape's opaque pixels, so the dot
                // keeps the shape's outline.
                shape.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
                LinearLayout dot = new LinearLayout(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(5, 5, 5, 5);
                // Each dot is 40 by 40 raw pixels with 5-pixel margins, with no density scaling.
                params.width = 40;
                params.height = 40;

                // setBackground exists from API 16; older versions use setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    dot.setBackground(shape);
                else
                    dot.setBackgroundDrawable(shape);

                dot.setLayoutParams(params);
                item_layout.setGravity(Gravity.RIGHT);
                item_layout.addView(dot);
                layoutCache.put(menu.getId(), item_layout);
            }
        }
        return item_layout;
    }

    @Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}
	/**
	 * Uses the remainder, so negative odd values count too: -3 % 2 is -1, which is not 0, giving
	 * true.
	 */
	public boolean isOdd(int pos){
		if(pos%2!=0)
			return true;
		else 
			return false;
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
