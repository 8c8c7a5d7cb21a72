// Stand-in for the chat UI library com.stfalcon.chatkit (not served here): only what the app calls.
package com.stfalcon.chatkit.messages;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The chat's rows, newest first: index 0 is drawn at the bottom (MessagesList lays out reversed).
 * Each day's messages are followed (above them on screen) by a date header Wrapper whose data is a
 * Date. Holders come from {@link MessageHolders}.
 */
public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** The rows; data is a MESSAGE or a Date (day header). */
    public List<Wrapper> items = new ArrayList<>();

    private final String senderId;
    private final MessageHolders holders;
    private final ImageLoader imageLoader;
    private RecyclerView.LayoutManager layoutManager;

    private OnMessageViewClickListener<MESSAGE> onMessageViewClickListener;
    private OnMessageLongClickListener<MESSAGE> onMessageLongClickListener;
    OnLoadMoreListener loadMoreListener;
    private final SparseArray<OnMessageViewClickListener<MESSAGE>> viewClickListeners = new SparseArray<>();

    public MessagesListAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.holders = holders;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getItemViewType(int position) {
        return holders.getViewType(items.get(position).data, senderId);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return holders.createHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Wrapper wrapper = items.get(position);
        if (wrapper.data instanceof IMessage) {
            // listeners first, so a holder's own listeners (set in onBind) win on the same view
            final MESSAGE message = (MESSAGE) wrapper.data;
            View itemView = holder.itemView;
            itemView.setOnClickListener(v -> {
                if (onMessageViewClickListener != null) onMessageViewClickListener.onMessageViewClick(v, message);
            });
            View.OnLongClickListener longClick = v -> {
                if (onMessageLongClickListener == null) return false;
                onMessageLongClickListener.onMessageLongClick(message);
                return true;
            };
            itemView.setOnLongClickListener(longClick);
            for (int i = 0; i < viewClickListeners.size(); i++) {
                final OnMessageViewClickListener<MESSAGE> listener = viewClickListeners.valueAt(i);
                View v = itemView.findViewById(viewClickListeners.keyAt(i));
                if (v != null) {
                    v.setOnClickListener(view -> listener.onMessageViewClick(view, message));
                    v.setOnLongClickListener(longClick);
                }
            }
        }
        holders.bind(holder, wrapper.data, wrapper.isSelected, imageLoader);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Adds a new (newest) message at the bottom; scroll moves the list to it. A null message is ignored. */
    public void addToStart(MESSAGE message, boolean scroll) {
        if (message == null) return;
        int added = 1;
        Date day = message.getCreatedAt();
        if (day != null && !DateFormatter.isSameDay(day, newestDate())) {
            items.add(0, new Wrapper(day));
            added++;
        }
        items.add(0, new Wrapper(message));
        notifyItemRangeInserted(0, added);
        if (scroll && layoutManager != null) layoutManager.scrollToPosition(0);
    }

    /** Adds older messages at the top. The list is newest first; reverse says it is oldest first. */
    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        if (messages == null || messages.isEmpty()) return;
        List<MESSAGE> list = new ArrayList<>(messages);
        if (reverse) Collections.reverse(list);
        for (MESSAGE message : list) {
            if (message == null) continue;
            Date day = message.getCreatedAt();
            int last = items.size() - 1;
            // the same day continues above its messages: move that day's header past the new one
            if (last >= 0 && items.get(last).data instanceof Date && DateFormatter.isSameDay((Date) items.get(last).data, day)) {
                items.remove(last);
            }
            items.add(new Wrapper(message));
            if (day != null) items.add(new Wrapper(day));
        }
        notifyDataSetChanged();
    }

    /** Replaces the shown message that has the same getMessageID(); false when none does. */
    public boolean update(MESSAGE message) {
        if (message == null) return false;
        int position = indexOf(message.getMessageID());
        if (position < 0) return false;
        items.get(position).data = message;
        notifyItemChanged(position);
        return true;
    }

    /** Removes the shown message that has the same getMessageID(), and its day header if the day is left empty. */
    public void delete(MESSAGE message) {
        if (message == null) return;
        int position = indexOf(message.getMessageID());
        if (position < 0) return;
        items.remove(position);
        notifyItemRemoved(position);
        if (position < items.size() && items.get(position).data instanceof Date
                && (position == 0 || items.get(position - 1).data instanceof Date)) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    @SuppressWarnings("unchecked")
    public ArrayList<MESSAGE> getSelectedMessages() {
        ArrayList<MESSAGE> selected = new ArrayList<>();
        for (Wrapper w : items) {
            if (w.isSelected && w.data instanceof IMessage) selected.add((MESSAGE) w.data);
        }
        return selected;
    }

    /** A click on the row's view with this id goes to the listener with that view. */
    public void registerViewClickListener(int viewId, OnMessageViewClickListener<MESSAGE> listener) {
        viewClickListeners.put(viewId, listener);
    }

    /** A click on a whole row goes to the listener with the row's view. */
    public void setOnMessageViewClickListener(OnMessageViewClickListener<MESSAGE> listener) {
        this.onMessageViewClickListener = listener;
    }

    public void setOnMessageLongClickListener(OnMessageLongClickListener<MESSAGE> listener) {
        this.onMessageLongClickListener = listener;
    }

    /** Called by MessagesList when the oldest rows come near the top of the screen. */
    public void setLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    int getMessagesCount() {
        int count = 0;
        for (Wrapper w : items) if (w.data instanceof IMessage) count++;
        return count;
    }

    private Date newestDate() {
        for (Wrapper w : items) {
            if (w.data instanceof IMessage) return ((IMessage) w.data).getCreatedAt();
        }
        return null;
    }

    private int indexOf(String messageId) {
        if (messageId == null) return -1;
        for (int i = 0; i < items.size(); i++) {
            Object data = items.get(i).data;
            if (data instanceof IMessage && messageId.equals(((IMessage) data).getMessageID())) return i;
        }
        return -1;
    }

    /** One row: a message or a Date (day header). */
    public static class Wrapper {
        public Object data;
        public boolean isSelected;

        Wrapper(Object data) {
            this.data = data;
        }
    }

    public interface OnMessageViewClickListener<MESSAGE extends IMessage> {
        void onMessageViewClick(View view, MESSAGE message);
    }

    public interface OnMessageLongClickListener<MESSAGE extends IMessage> {
        void onMessageLongClick(MESSAGE message);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }

    public interface SelectionListener {
        void onSelectionChanged(int count);
    }
}
