/*
 * Fills a ListView with chats shown by nickname. getView inflates pop_listview_item only when
 * there is no recycled row, then sets the nickname of the chat at that position.
 */
package com.elbelor.main.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elbelor.R;
import com.elbelor.chat.model.ChatItem;

import java.util.List;

/**
 * Rows of the forward list in BlWebViewActivity: one chat per row, shown by its nickname.
 */
public class CardPopListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The caller's list is read directly, and getCount takes its size on each call, so changes
     * show after notifyDataSetChanged.
     */
    private final List<ChatItem> data;

    public CardPopListAdapter(Context context, List<ChatItem> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ChatItem getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.pop_listview_item, parent, false);
        }
        // findViewById runs on every bind because no holder is cached; a recycled row shows its
        // old nickname until it is set here.
        TextView name = convertView.findViewById(R.id.pop_listview_item_name);
        name.setText(getItem(position).nickname);
        return convertView;
    }
}
