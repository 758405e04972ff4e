/*
 * Binds inbox messages into RecyclerView cards and tracks which messages the user has ticked. Each
 * bind draws a date band for rows flagged as headers, an optional topic label, the HTML-rendered
 * body, the sent time and an unread marker, then wires the tap, share, delete and checkbox
 * handlers. Selection mode comes from the public visibility field, which callers set before
 * refreshing the list. Ticked messages live in selectedItems keyed by message id rather than by
 * position, so a tick follows its message through list reloads and row recycling. Opening details
 * and deleting single messages are handed to the hosting InboxActivity.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorredex.citybankpush.R;
import com.lorredex.core.activity.normalMessages.InboxActivity;
import com.lorredex.core.activity.normalMessages.InboxDetailActivity;
import com.lorredex.core.widget.TextView;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.constants.AppConstants;
import app.model.Message2;
import util.DateUtils;

public class InboxCardViewAdapter extends RecyclerView.Adapter<InboxCardViewAdapter.InboxViewHolder> {

    /**
     * Applied to every row's checkbox on bind. VISIBLE means selection mode, which also hides the
     * share button and stops the per-row delete button from acting.
     */
    public int visibility = View.GONE;
    /**
     * Initial checked state given to each checkbox on bind; later in the same bind the value from
     * selectedItems is applied and decides what the row shows.
     */
    public boolean checked = false;
    private Context context;
    private List<Message2> items;
    /**
     * Set by callers through setPosition; getServerId reads the message at this index.
     */
    private int position;
    /**
     * Recomputed from visibility on every bind and read by the delete handler.
     */
    private boolean selectionMode = false;

    // Selection state keyed by message id
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    /**
     * Keeps the given list by reference, so addAll and remove also change the caller's list. The
     * size log means a null list throws here.
     */
    public InboxCardViewAdapter(List<Message2> items, Context context) {
        this.context = context;
        this.items = items;
        Log.d("InboxCardViewAdapter", "InboxCardViewAdapter: items size: "+this.items.size());
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public List<Message2> getItems() {
        return items;
    }

    /**
     * Throws IndexOutOfBoundsException when position is not a valid index of the current list, for
     * example the default 0 on an empty list.
     */
    public String getServerId() {
        return items.get(position).getServerId();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public InboxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_inbox_item, parent, false);
        return new InboxViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final InboxViewHolder holder, final int index) {

        holder.selectCheckBox.setVisibility(visibility);
        holder.shareButton.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
        holder.selectCheckBox.setChecked(checked);

        selectionMode = visibility == View.VISIBLE;

        // Only rows flagged as headers show a date band. The received date without its time is
        // compared with today and with today shifted by -1 through DateUtils.differDate. A match
        // shows the today or yesterday string; any other date shows the string from
        // DateUtils.getSolarDate.
        if (!items.get(index).isHeader()) {
            holder.dateLayout.setVisibility(View.GONE);
        } else {
            holder.dateLayout.setVisibility(View.VISIBLE);
            if (DateUtils.getDateNoTime(new Timestamp(new Date().getTime())).equals(DateUtils.getDateNoTime(items.get(index).getReceivedDate())))
                holder.groupDate.setText(context.getString(R.string.today));
            else if (DateUtils.differDate(DateUtils.getDateNoTime(new Timestamp(new Date().getTime())), -1).equals(DateUtils.getDateNoTime(items.get(index).getReceivedDate())))
                holder.groupDate.setText(context.getString(R.string.yesterday));
            else
                holder.groupDate.setText(DateUtils.getSolarDate(context, new Date(items.get(index).getReceivedDate().getTime()), false));
        }

        // An empty label from getTopicLabel hides both the topic text and its separator line.
        if (!getTopicLabel(items.get(index).getTopic()).equals("")) {
            holder.messageTopic.setText(getTopicLabel(items.get(index).getTopic()));
            holder.messageTopic.setVisibility(View.VISIBLE);
            holder.separatorLine.setVisibility(View.VISIBLE);
        } else {
            holder.messageTopic.setVisibility(View.GONE);
            holder.separatorLine.setVisibility(View.GONE);
        }

        // Html.fromHtml treats a newline as plain whitespace, so each newline becomes a break tag
        // first: a body of two lines joined by a newline becomes the same lines joined by <br/>
        // and still shows on two lines.
        String message = items.get(index).getMessage().replaceAll("\\n", "<br/>");

        holder.messageBody.setSkipPersianStyle(true);
        holder.messageBody.setText(Html.fromHtml(message));
        // Makes links in the rendered HTML clickable inside the card.
        holder.messageBody.setMovementMethod(LinkMovementMethod.getInstance());
        holder.sentDate.setText(DateUtils.getTimeNoDateNoSecond(items.get(index).getSentDate(), false));
        // INVISIBLE keeps the marker's space, so read and unread cards keep the same layout.
        if (items.get(index).isRead()) {
            holder.newMessageView.setVisibility(View.INVISIBLE);
        } else {
            holder.newMessageView.setVisibility(View.VISIBLE);
        }

        holder.bodyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In selection mode a tap on the card acts as a tap on its checkbox. callOnClick
                // needs API 15 and runs the checkbox listener set below, which picks the new state
                // from selectedItems. Below API 15 a card tap in selection mode does nothing.
                if (visibility == View.VISIBLE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    holder.selectCheckBox.callOnClick();
                } else if (visibility != View.VISIBLE && context instanceof InboxActivity) {
                    // Outside selection mode a tap opens the message; the inbox keeps its list.
                    InboxActivity.goto_detail = true;
                    // The detail screen receives the raw message text, the sent date formatted by
                    // getSolarDate, the server id and this adapter index.
                    context.startActivity(new Intent(context, InboxDetailActivity.class)
                            .putExtra("text", items.get(index).getMessage())
                            .putExtra("date", DateUtils.getSolarDate(context, items.get(index).getSentDate(), true))
                            .putExtra("serverId", items.get(index).getServerId())
                            .putExtra("position", index));
                }
            }
        });
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the bank_name string, a blank line, then the stored message
                // text with no HTML conversion.
                shareIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.bank_name) + "\n\n" + items.get(index).getMessage());
                shareIntent.setType("text/plain");
                context.startActivity(shareIntent);
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single message can be deleted only outside selection mode and only when the
                // context is an InboxActivity, which receives the server id and the index.
                if (!selectionMode)
                    if (context instanceof InboxActivity) {
                        ((InboxActivity) context).onDeleteSelected(items.get(index).getServerId(), index);
                    }
            }
        });

        // Clearing the change listener means the setChecked call below fires no callback left over
        // from a recycled row.
        holder.selectCheckBox.setOnCheckedChangeListener(null);
        // Keys are ids cast to int, so ids outside the int range wrap around. Ids
        // never selected read as false.
        holder.selectCheckBox.setChecked(selectedItems.get((int) items.get(index).getId()));
        // The row background follows the checkbox: selected_row_color when ticked,
        // message_back_ground otherwise. The resource call after the color call sets the
        // background the row ends up with.
        holder.bodyLayout.setBackgroundColor(ContextCompat.getColor(context, holder.selectCheckBox.isChecked() ?
                R.color.selected_row_color : R.color.message_back_ground));
        holder.bodyLayout.setBackgroundResource(holder.selectCheckBox.isChecked() ?
                R.color.selected_row_color : R.color.message_back_ground);

        holder.selectCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedItems, not the box's own toggled state, decides the result: an id not
                // yet selected is stored as true and the box ticked; a selected id is deleted and
                // the box cleared. Because ids are deleted rather than set to false, every stored
                // value stays true.
                if (!selectedItems.get((int) items.get(index).getId())) {
                    selectedItems.append((int) items.get(index).getId(), true);
                    holder.selectCheckBox.setChecked(true);
                    holder.bodyLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.selected_row_color));
                    holder.bodyLayout.setBackgroundResource(R.color.selected_row_color);
                } else {
                    selectedItems.delete((int) items.get(index).getId());
                    holder.selectCheckBox.setChecked(false);
                    holder.bodyLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.message_back_ground));
                    holder.bodyLayout.setBackgroundResource(R.color.message_back_ground);
                }
            }
        });
    }

    // Maps a topic key to its display label; empty when the topic is unknown
    private String getTopicLabel(String topic) {
        String topicLabel = "";
        if (topic != null && !topic.equals("")) {
            // messageFilters and messageFiltersMeaning are read as parallel lists: the topic's
            // index in the first picks its label in the second, so both must keep the same length
            // and order. A null or empty topic returns the empty label.
            if (AppConstants.messageFilters.contains(topic)) {
                int topicIndex = AppConstants.messageFilters.indexOf(topic);
                topicLabel = AppConstants.messageFiltersMeaning.get(topicIndex);
                Log.i("Arash", topicIndex + "|" + topicLabel);
            }

        }
        return topicLabel;
    }

    /**
     * Empties the selection and rebinds every row so all checkboxes clear.
     */
    public void clearSelections() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Stores every message id as selected. It does not notify the RecyclerView, so rows show the
     * ticks when they are next bound.
     */
    public void markAll() {
        for (Message2 message : items) {
            selectedItems.append((int) message.getId(), true);
        }
    }

    /**
     * Returns the int-cast ids of ticked messages, not positions, in SparseBooleanArray's
     * ascending key order.
     */
    public List<Integer> getSelectedItems() {
        List items = new ArrayList(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.valueAt(i))
                items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces the shared list's contents in place and rebinds all rows. selectedItems is left
     * untouched, so ids still present stay ticked.
     */
    public void addAll(List<Message2> items) {
        this.items.clear();
        this.items.addAll(items);
        Log.d("InboxCardViewAdapter", "addAll: items.size:"+this.items.size());
        notifyDataSetChanged();
    }

    /**
     * Indexes at or past the end are ignored. The removed message's id stays in selectedItems.
     */
    public void remove(int index) {
        if (index < items.size()) {
            Message2 item = items.remove(index);
            notifyDataSetChanged();
            Log.d("InboxCardViewAdapter", "remove: item removed: "+item.getId());
        }
    }

    /**
     * Finds each card's child views once when the item layout is inflated, so later binds reuse
     * the references.
     */
    public static class InboxViewHolder extends RecyclerView.ViewHolder {

        LinearLayout bodyLayout;
        TextView groupDate;
        RelativeLayout dateLayout;
        ImageView shareButton, deleteButton;
        CheckBox selectCheckBox;
        TextView messageBody, messageTopic, sentDate;
        View newMessageView;
        RelativeLayout separatorLine;

        InboxViewHolder(View itemView) {
            super(itemView);

            bodyLayout = (LinearLayout) itemView.findViewById(R.id.message_body_layout);
            dateLayout = (RelativeLayout) itemView.findViewById(R.id.date_layout);
            groupDate = (TextView) itemView.findViewById(R.id.groupDateTextView);
            messageBody = (TextView) itemView.findViewById(R.id.messageBodyTextView);
            messageTopic = (TextView) itemView.findViewById(R.id.messageTopicTextView);
            separatorLine = (RelativeLayout) itemView.findViewById(R.id.separatorLine);
            sentDate = (TextView) itemView.findViewById(R.id.sentDateTextView);
            newMessageView = itemView.findViewById(R.id.new_message_view);
            shareButton = (ImageView) itemView.findViewById(R.id.imageView_share);
            deleteButton = (ImageView) itemView.findViewById(R.id.imageView_bin);
            selectCheckBox = (CheckBox) itemView.findViewById(R.id.checkBox_item_select);
        }
    }
}
