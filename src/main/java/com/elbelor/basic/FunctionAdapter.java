/*
 * Flattens a list of Function groups into one ListView sequence, where each group contributes
 * getItemCount() rows and the first row of every group is drawn as a header that cannot be
 * clicked. getCount, getItem and getItemViewType all walk the groups with a running offset to turn
 * a flat position into a group and an index inside it. getView uses the view type to inflate or
 * recycle one of two row layouts. It fills the text in Chinese or English according to the app
 * language read when the adapter is built.
 */
package com.elbelor.basic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hjq.language.MultiLanguages;
import com.elbelor.R;
import com.elbelor.basic.model.Function;
import com.elbelor.basic.model.FunctionItem;
import com.elbelor.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class FunctionAdapter extends BaseAdapter {

    private static final int TYPE_CATEGORY_ITEM = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * Read once per adapter instance, so a later language change only shows in a new adapter; null
     * or "zh" shows Chinese text.
     */
    private String language = MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();

    private List<Function> mListData;

    private LayoutInflater mInflater;
    public FunctionAdapter(Context context, ArrayList<Function> pData) {
        mListData = pData;
        mInflater = LayoutInflater.from(context);
    }
    /**
     * Returns 0 when the list is null, which leaves the ListView empty.
     */
    public int getCount() {
        int count=0;
        if(mListData!=null){
            for (Function Function : mListData) {
                count+=Function.getItemCount();
            }
        }
        return count;
    }
    public FunctionItem getItem(int position) {
        FunctionItem Function=null;
        if(mListData!=null && position>=0 && position<=getCount()){
            int c=0;
            for (com.elbelor.basic.model.Function item : mListData) {
                final int n=item.getItemCount();
                // c counts the rows of earlier groups. With groups of 3 and 4 rows, position 5
                // fails 5-0<3 and c becomes 3; then 5-3=2<4 returns the second group's item at
                // index 2.
                if(position-c<n){
                    Function=item.getItem(position-c);
                    break;
                }
                c+=n;
            }
        }
        return Function;
    }

    public long getItemId(int position) {
        return position;
    }

    public int getItemViewType(int position) {
        int vt=TYPE_ITEM;
        if(mListData!=null && position>=0 && position<=getCount()){
            int c=0;
            for (Function item : mListData) {
                final int n=item.getItemCount();
                // Only a position equal to a group's starting offset is a header: with groups of 3
                // and 4 rows, positions 0 and 3 are headers and the rest are plain items.
                if(position-c==0){
                    vt=TYPE_CATEGORY_ITEM;
                    break;
                }
                c+=n;
            }
        }
        return vt;
    }

    public int getViewTypeCount() {
        // Matches the two view type constants, so ListView keeps separate recycle pools and never
        // hands a header view to an item row.
        return 2;
    }


    public boolean isEnabled(int position) {
        // Header rows cannot be clicked, so the activity's click listener only ever sees entry
        // rows.
        return getItemViewType(position) != TYPE_CATEGORY_ITEM;
    }
    public boolean areAllItemsEnabled() {
        return false;
    }
    private class ViewHolder {
        TextView  content;
        ImageView contentIcon;
        TextView header;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case TYPE_CATEGORY_ITEM:
                    convertView = mInflater.inflate(
                            R.layout.listview_item_header, null);
                    holder.header= (TextView) convertView
                            .findViewById(R.id.header);
                    convertView.setTag(holder);
                    break;
                case TYPE_ITEM:
                    convertView = mInflater.inflate(
                            R.layout.listview_item, null);
                    holder.content = (TextView) convertView
                            .findViewById(R.id.content);
                    convertView.setTag(holder);
                    break;
            }
        } else {
            // The recycled view comes from the pool for this same type, so its holder already has
            // the matching TextView set.
            holder = (ViewHolder) convertView.getTag();
        }
        switch (type) {
            case TYPE_CATEGORY_ITEM:
                // Both row types take their text from the FunctionItem at this position, using the
                // same language rule.
                if(language!=null && !language.equals("zh")){
                    holder.header.setText(getItem(position).function_en);
                }else{
                    holder.header.setText(getItem(position).function_zh);
                }
                break;
            case TYPE_ITEM:
                if(language!=null && !language.equals("zh")){
                    holder.content.setText(getItem(position).function_en);
                }else{
                    holder.content.setText(getItem(position).function_zh);
                }
                break;
        }
        return convertView;
    }

    /**
     * Swaps in a new group list and asks the ListView to redraw, which makes it recompute counts
     * and positions.
     */
    public void refreshList(List<Function> items) {
        mListData = items;
        this.notifyDataSetChanged();
    }

}
