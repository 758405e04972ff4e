/*
 * Backs a RecyclerView of transaction cards built from Message2 rows: onCreateViewHolder inflates
 * a card and onBindViewHolder hands each holder its message, the shared selection set, the tag
 * repository and a listener that clears selections. The holder parses the message's JSON data into
 * fields, fills the card, colors it by type, selection and read state, draws tag dots, and wires
 * taps to the detail screen or the tag manager. Selection is kept in a SparseBooleanArray keyed by
 * message id, and the static position, set on long-press, tells getServerId which row the context
 * menu targets.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorredex.citybankpush.R;
import com.lorredex.core.PushApplication;
import com.lorredex.core.activity.search.SearchResultActivity;
import com.lorredex.core.activity.tags.ManageTagsActivity;
import com.lorredex.core.activity.transactionMessages.TransactionActivity;
import com.lorredex.core.activity.transactionMessages.TransactionDetailActivity;
import com.crashlytics.android.Crashlytics;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.DateUtils;
import util.TransactionUtils;
import app.db.AppDao;
import app.db.MessageDbHelper;
import app.model.Message2;

public class TransactionCardAdapter extends RecyclerView.Adapter<TransactionCardAdapter.TransactionViewHolder> {

    /**
     * The list passed in is kept as is, not copied; remove and removeById change it in place.
     */
    List<Message2> items;
    /**
     * Static, so one value applies to every instance: bindView sets each row's checkbox visibility
     * from visibility and its checked state from checked, and visibility VISIBLE turns on
     * selection mode.
     */
    public static boolean checked = false;
    public static int visibility = View.GONE;
    /**
     * Static row index recorded by a long-press on a card; getServerId and getPosition read it.
     */
    private static int position;
    /**
     * Selection flags keyed by message id cast to int, not by adapter position, so a row stays
     * selected when rows above it are removed.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    private final ClearSelectionListener selectionListener;
    private Context context;
    private AppDao tagRepository;

    public TransactionCardAdapter(List<Message2> items, Context context) {
        this.items = items;
        this.context = context;
        this.tagRepository = MessageDbHelper.getInstance(context);
        // Handed to every holder so a tap outside selection mode can drop all selections and
        // redraw the list before leaving it.
        this.selectionListener = new ClearSelectionListener() {
            @Override
            public void clearSelection() {
                selectedItems.clear();
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.deposite_card_view, viewGroup, false);
        return new TransactionViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(TransactionViewHolder viewHolder, int pos) {
        // The holder gets the adapter's own selection array, so its checkbox clicks change the
        // adapter's selection directly.
        viewHolder.bindView(context, selectedItems, items.get(pos), pos, tagRepository, selectionListener);
    }

    interface ClearSelectionListener {
        void clearSelection();
    }

    /**
     * Example: after a long-press on row 3 this returns items.get(3).getServerId().
     */
    public String getServerId() {
        return items.get(position).getServerId();
    }

    /**
     * A pos at or past the end returns null and changes nothing; a negative pos goes to
     * List.remove, which throws IndexOutOfBoundsException.
     */
    public Message2 remove(int pos) {
        if (pos < items.size()) {
            Message2 item = items.remove(pos);
            notifyDataSetChanged();
            return item;
        }
        return null;
    }

    /**
     * Removes only the first row with this id and returns at once, so the loop never goes on over
     * the list it just changed, which would throw ConcurrentModificationException.
     */
    public boolean removeById(long id) {
        for (Message2 item : items) {
            if (item.getId() == id) {
                final boolean removed = items.remove(item);
                notifyDataSetChanged();
                return removed;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public int getPosition() {
        return position;
    }

    public void clearSelections() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public void markAll() {
        for (Message2 item : items) {
            // Ids are cast to int, so ids above Integer.MAX_VALUE wrap; 4294967297
            // becomes 1.
            selectedItems.append((int) item.getId(), true);
        }
    }

    public static void setPosition(int position) {
        TransactionCardAdapter.position = position;
    }

    /**
     * Collects the ids whose flag is true, then maps each to its message type found by a linear
     * search; an id with no matching row maps to null. Example: flags {5=true, 9=false} give
     * {5=type of the row with id 5}.
     */
    public Map<Integer, Integer> getSelectedItems() {
        Map<Integer, Integer> result = new HashMap<>();
        List<Integer> selectedInteger = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.valueAt(i))
                selectedInteger.add(selectedItems.keyAt(i));
        }
        for (Integer key : selectedInteger) {
            int id = key.intValue();
            result.put(id, findTypeById(id));
        }
        return result;
    }

    /**
     * Compares the long id with the int id widened to long and returns the type of the first
     * match.
     */
    private Integer findTypeById(int id) {
        for (Message2 item : items) {
            if (item.getId() == id)
                return item.getType();
        }
        return null;
    }

    /**
     * Looks up the card's views once and keeps the values parsed from the bound message in fields,
     * which the click handlers read when tapped.
     */
    public static class TransactionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
        private final CardView cardView;
        private final TextView dateHeader;
        private final RelativeLayout dateLayout;
        private final TextView amountView;
        private final TextView titleView;
        private final TextView timeView;
        private final TextView balanceView;
        private final View indicator;
        private final RelativeLayout tagPlace;
        private final RelativeLayout contentLayout;
        private final RelativeLayout colorLayout;
        private final CheckBox checkBox;
        private final ImageButton tagButton;
        /**
         * Parsed values of the bound message; bindView resets them before each bind so a reused
         * holder carries none over from its previous row.
         */
        private String amount = "";
        private String date = "";
        private String time = "";
        private String balance = "";
        private String desc = "";
        private String billId = "";
        private String paymentId = "";
        private String paymentCode = "";
        private String depositNumber = "";
        private String title = "";
        private int type = -1;
        private JSONObject data;
        private boolean selectionMode = false;
        private List<String> tags = new ArrayList<>();
        private String messageDescription = "";

        TransactionViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cv);
            dateHeader = itemView.findViewById(R.id.groupDateTextView);
            dateLayout = itemView.findViewById(R.id.date_layout);
            // Registering this holder lets a long-press show the menu built in
            // onCreateContextMenu.
            itemView.setOnCreateContextMenuListener(this);
            amountView = itemView.findViewById(R.id.amount_value);
            titleView = itemView.findViewById(R.id.title_value);
            timeView = itemView.findViewById(R.id.time_value);
            balanceView = itemView.findViewById(R.id.balance_value);
            indicator = itemView.findViewById(R.id.indicator);
            tagPlace = itemView.findViewById(R.id.relative_layout_tag_place);
            contentLayout = itemView.findViewById(R.id.card_view_content_relative_Layout);
            colorLayout = itemView.findViewById(R.id.card_color_layout);
            checkBox = itemView.findViewById(R.id.checkBox_item_select);
            tagButton = itemView.findViewById(R.id.imageButton_tag);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo info) {
            menu.setHeaderTitle(R.string.title_actions);
            // Both items share group 0; the order argument puts delete (Menu.NONE, which is 0)
            // before add-description (1).
            menu.add(0, R.id.delete, Menu.NONE, R.string.action_delete);
            menu.add(0, R.id.add_description, 1, R.string.action_add_description);
        }

        @Override
        public void onClick(View v) {
        }

        /**
         * Adds one 35 by 35 pixel dot per tag whose repository color is non-empty, each 25 pixels
         * further right, so neighbouring dots overlap by 10 pixels; three tags sit at left margins
         * 0, 25 and 50. Returns true whenever the tag list is non-empty, even if no dot was drawn,
         * and adds nothing to parent for an empty list.
         */
        private boolean addTagIndicators(Context context, RelativeLayout parent, List<String> tags, AppDao tagRepository) {
            boolean overFlow = false;
            RelativeLayout relativeLayout = new RelativeLayout(context);
            if (tags.size() > 0) {
                int margin = 0;
                for (String tagId : tags) {
                    String color = tagRepository.getTagColor(tagId);
                    if (!color.equals("")) {
                        RelativeLayout tagLayout = new RelativeLayout(context);
                        Drawable tagDrawable = ContextCompat.getDrawable(context, R.drawable.color_shape);
                        // Color.parseColor throws IllegalArgumentException for a string it cannot
                        // read, and nothing here catches it.
                        tagDrawable.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(margin, 0, 0, 0);
                        params.width = 35;
                        params.height = 35;
                        tagLayout.setLayoutParams(params);
                        // setBackground exists from API 16 on; older devices use the deprecated
                        // setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            tagLayout.setBackground(tagDrawable);
                        } else {
                            tagLayout.setBackgroundDrawable(tagDrawable);
                        }
                        relativeLayout.addView(tagLayout);
                        margin += 25;
                    }
                }
                parent.addView(relativeLayout);
                overFlow = true;
            }
            return overFlow;
        }

        /**
         * Each known key fills its field and a missing key clears it, so values from an earlier
         * call do not survive. On JSONException, including a non-numeric type value, the error
         * goes to Crashlytics and fields not yet reached keep their previous values.
         */
        private void parseMessageData(Message2 message) {
            try {
                data = new JSONObject(message.getData().toString());
                if (data.has("amount"))
                    amount = data.getString("amount");
                else
                    amount = "";
                if (data.has("date"))
                    date = data.getString("date");
                else
                    date = "";
                if (data.has("title"))
                    title = data.getString("title");
                else
                    title = "";
                if (data.has("time"))
                    time = data.getString("time");
                else
                    time = "";
                if (data.has("balance"))
                    balance = data.getString("balance");
                else
                    balance = "";
                if (data.has("desc"))
                    desc = data.getString("desc");
                else
                    desc = "";
                if (data.has("type"))
                    type = data.getInt("type");
                else
                    type = -1;
                if (data.has("shgh"))
                    billId = data.getString("shgh");
                else
                    billId = "";
                if (data.has("shp"))
                    paymentId = data.getString("shp");
                else
                    paymentId = "";
                if (data.has("kp"))
                    paymentCode = data.getString("kp");
                else
                    paymentCode = "";
                if (data.has("aId"))
                    depositNumber = data.getString("aId");
                else
                    depositNumber = "";
            } catch (JSONException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }

        /**
         * Rebinds every view for message, since the holder may be reused for another row: it
         * resets parsed fields, applies the static checkbox state and redraws tag dots, then, when
         * data is present, parses it, sets colors, selection and listeners and fills the texts;
         * header rows also show a day label.
         */
        public void bindView(final Context context, final SparseBooleanArray selectedItems, final Message2 message, final int position, final AppDao tagRepository, final ClearSelectionListener listener) {
            amount = "";
            date = "";
            time = "";
            balance = "";
            desc = "";
            type = -1;
            title = "";
            billId = "";
            paymentId = "";
            paymentCode = "";
            depositNumber = "";
            // Static settings come first; for rows with data the checked state is replaced below
            // by this message's entry in selectedItems.
            checkBox.setVisibility(visibility);
            checkBox.setChecked(checked);
            selectionMode = visibility == View.VISIBLE;
            timeView.setText(message.getData());
            // Removes dots left from the row bound before, since addTagIndicators only adds views.
            tagPlace.removeAllViews();
            addTagIndicators(context, tagPlace, tagRepository.getCardTags(message.getServerId()), tagRepository);
            if (message.getData() != null) {
                data = null;
                parseMessageData(message);
                amountView.setTextColor(ContextCompat.getColor(context, R.color.inbox_message_color));
                titleView.setTextColor(ContextCompat.getColor(context, R.color.inbox_message_color));
                timeView.setTextColor(ContextCompat.getColor(context, R.color.transaction_date_color));
                balanceView.setTextColor(ContextCompat.getColor(context, R.color.transaction_balance_color));
                // Types 0 to 9 color the side strip as a withdrawal and 10 and up as a deposit,
                // e.g. 3 and 12; a negative type, including -1 for a missing key, leaves the
                // strip's previous color.
                if (type >= 0) {
                    if (type < 10) {
                        colorLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.withdrawal_color));
                    } else if (type >= 10)
                        colorLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.deposit_color));
                }

                // Clears any change listener before setChecked so restoring this row's state fires
                // nothing on the view.
                checkBox.setOnCheckedChangeListener(null);
                // SparseBooleanArray.get returns false for an absent id, so an unselected row
                // shows unchecked.
                checkBox.setChecked(selectedItems.get((int) message.getId()));
                contentLayout.setSelected(checkBox.isChecked());
                contentLayout.setBackgroundColor(ContextCompat.getColor(context,
                        checkBox.isChecked() ? R.color.selected_row_color : R.color.transaction_back_color));
                contentLayout.setBackgroundResource(checkBox.isChecked() ? R.color.selected_row_color : R.color.transaction_back_color);
                // Toggling adds or deletes the id in the shared selectedItems and recolors the row
                // at once, without asking the adapter to redraw.
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!selectedItems.get((int) message.getId())) {
                            selectedItems.append((int) message.getId(), true);
                            checkBox.setChecked(true);
                            contentLayout.setSelected(true);
                            contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.selected_row_color));
                        } else {
                            selectedItems.delete((int) message.getId());
                            checkBox.setChecked(false);
                            contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transaction_back_color));
                        }
                    }
                });
                // Runs after the selection coloring; a selected row keeps the selection color.
                if (checkBox.isChecked()) {
                    // the selection color stays
                } else if (!message.isRead()) {
                    if ("samplebank".equals("samplebank")) {
                        contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.red_primary));
                    } else {
                        indicator.setVisibility(View.VISIBLE);
                    }
                } else {
                    if ("samplebank".equals("samplebank")) {
                        contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transaction_back_color));
                    } else {
                        indicator.setVisibility(View.GONE);
                    }
                }

                // Outside selection mode a tap clears all selections, reloads tags and the
                // personal description, reparses the data and opens the detail screen with every
                // parsed value as an extra; in selection mode it toggles the row by running the
                // checkbox's click handler.
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!selectionMode) {
                            listener.clearSelection();
                            tags = tagRepository.getCardTags(message.getServerId());
                            messageDescription = tagRepository.getMessageDescription(message.getServerId());
                            parseMessageData(message);
                            Intent intent = new Intent(context, TransactionDetailActivity.class);
                            TransactionActivity.goto_detail = true;
                            intent.putExtra("amount", amount);
                            intent.putExtra("type", type);
                            intent.putExtra("title", title);
                            intent.putExtra("desc", desc);
                            intent.putExtra("balance", balance);
                            intent.putExtra("date", date);
                            intent.putExtra("time", time);
                            intent.putExtra("serverId", message.getServerId());
                            intent.putExtra("position", position);
                            // True when this adapter was built with a SearchResultActivity as its
                            // context.
                            intent.putExtra("fromSearch", context instanceof SearchResultActivity);
                            Log.d("CardViewAdapter", "onClick: position: " + position);
                            intent.putExtra("shgh", billId);
                            intent.putExtra("shp", paymentId);
                            intent.putExtra("kp", paymentCode);
                            intent.putExtra("aId", depositNumber);
                            intent.putExtra("tags", TransactionUtils.prepareTagsForShowInDetail(tagRepository, tags));
                            intent.putExtra("my_desc", messageDescription);
                            context.startActivity(intent);
                            // The slide animation is applied to the activity PushApplication holds
                            // as current, not to context.
                            PushApplication.currentActivity.overridePendingTransition(R.anim.in_right_2_left, R.anim.out_right_2_left);
                        } else {
                            // View.callOnClick exists from API 15 on; on older devices a tap in
                            // selection mode does nothing.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                checkBox.callOnClick();
                            }
                        }
                    }
                });
                cardView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning false leaves the long-press unconsumed, so the context menu
                        // still opens after the static position is recorded for getServerId.
                        setPosition(position);
                        return false;
                    }
                });
                tagButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag screen opens only outside selection mode; in selection mode the
                        // button ignores taps.
                        if (!selectionMode) {
                            listener.clearSelection();
                            Intent tagIntent = new Intent(context, ManageTagsActivity.class);
                            tagIntent.putExtra("messageId", message.getServerId());
                            context.startActivity(tagIntent);
                        }
                    }

                });
                if (!amount.equals(""))
                    amountView.setText(amount);
                else
                    amountView.setText("");
                // Date and time are joined with one space, so a row with date D and no time shows
                // 'D ' with a trailing space.
                if (time.equals("") && date.equals(""))
                    timeView.setText("");
                else
                    timeView.setText(date + " " + time);
                if (!title.equals(""))
                    titleView.setText(title);
                else
                    titleView.setText("");
                // A present balance gets a fixed label in front; a missing one hides the view with
                // INVISIBLE, which keeps its layout space, rather than GONE.
                if (!balance.equals("")) {
                    balanceView.setText(" مانده " + balance);
                    balanceView.setVisibility(View.VISIBLE);
                } else {
                    balanceView.setText("");
                    balanceView.setVisibility(View.INVISIBLE);
                }
            } else {
                // A row without data shows no values from the row bound before and opens nothing.
                cardView.setOnClickListener(null);
                cardView.setOnLongClickListener(null);
                checkBox.setOnClickListener(null);
                tagButton.setOnClickListener(null);
                amountView.setText("");
                titleView.setText("");
                balanceView.setText("");
            }
            // Rows not flagged as headers hide the date bar.
            if (!message.isHeader())
                dateLayout.setVisibility(View.GONE);
            else {
                dateLayout.setVisibility(View.VISIBLE);

                // Both sides are cut to the date without time, so a message sent at any hour today
                // gets the today label; one matching DateUtils.differDate of today with -1 gets
                // yesterday, and any other a solar calendar date.
                if (DateUtils.getDateNoTime(new Timestamp((new Date()).getTime())).equals(
                        DateUtils.getDateNoTime(message.getSentDate()))) {
                    dateHeader.setText(context.getString(R.string.today));
                } else if (DateUtils.differDate(DateUtils.getDateNoTime(new Timestamp((new Date()).getTime())), -1).equals(
                        DateUtils.getDateNoTime(message.getSentDate()))) {
                    dateHeader.setText(context.getString(R.string.yesterday));
                } else {
                    dateHeader.setText(DateUtils.getSolarDate(context, new Date(message.getSentDate().getTime()), false));
                }
            }
        }
    }
}
