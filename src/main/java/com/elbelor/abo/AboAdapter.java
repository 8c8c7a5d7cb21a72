/*
 * Binds AboItem entries to list rows and reuses each inflated row through a ViewHolder kept in the
 * row's tag. getView detaches the checkbox listener before setting its state, so a recycled row
 * never writes into the item it showed before. It shows a source icon when the item's come field
 * is set, shows only the first line of the content, and swaps the edit time for a progress bar
 * while the item's state is 1, 2 or 5. setShowCB shows or hides the checkbox on every row and
 * redraws the list.
 */
package com.elbelor.abo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elbelor.Const.Const;
import com.elbelor.R;
import com.elbelor.util.DateUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AboAdapter extends ArrayAdapter<AboItem> {
    Context context;
    /**
     * Read on every getView call; changed only through setShowCB, which also triggers the redraw.
     */
    boolean showCB;

    public AboAdapter(final Context context) {
        super(context, 0);
        this.context = context;
    }

    /**
     * Returns "" for null input, and removes only tab and carriage-return characters. Spaces and
     * "\n" are kept, so getView can still split on newlines: "a\tb\r\nc" becomes "ab\nc".
     */
    public String removeAllSpace(String str) {  //去除制表符和回车
        String result = "";
        if (str != null) {
            Pattern p = Pattern.compile("\t|\r");
            Matcher m = p.matcher(str);
            result = m.replaceAll("");
        }
        return result;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row, not once per bind.
     */
    static class ViewHolder{
        TextView content_tV,item_id_tv,edit_time_tv;
        ProgressBar item_progress;
        ImageView iv_from;
        CheckBox check_cb;
    }

    public void setShowCB(boolean isShow) {
        showCB = isShow;
        notifyDataSetChanged();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.abo_row_item, null);
            holder = new ViewHolder();
            holder.content_tV = (TextView) convertView.findViewById(R.id.tv_content);
            holder.edit_time_tv = (TextView) convertView.findViewById(R.id.tv_time);
            holder.item_progress = (ProgressBar) convertView.findViewById(R.id.item_progress);
            holder.iv_from = (ImageView) convertView.findViewById(R.id.iv_from);
            holder.item_id_tv = (TextView) convertView.findViewById(R.id.tv_tkid);
            holder.check_cb = (CheckBox) convertView.findViewById(R.id.cb_choose);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AboItem item = getItem(position);

        holder.item_id_tv.setVisibility(View.GONE); //取消ID显示
        // Must come before setChecked, or the listener left from the row's previous item would
        // fire and copy this item's checked value into that old item.
        holder.check_cb.setOnCheckedChangeListener(null);
        holder.check_cb.setChecked(item.checked);
        holder.check_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checked state lives on the item rather than the view, so it survives row
                // recycling and can be read back from the adapter's items.
                item.checked = isChecked;
            }
        });

        if (showCB) {
            holder.check_cb.setVisibility(View.VISIBLE);
        } else {
            holder.check_cb.setVisibility(View.GONE);
        }

        // Only two come values map to an icon. Any other non-empty value makes the view visible
        // without setting an image here.
        if (item.come != null && !item.come.isEmpty()) {
            holder.iv_from.setVisibility(View.VISIBLE);
            if (item.come.equals(Const.ABO_PLATE_ABO12)) {
                holder.iv_from.setImageResource(R.drawable.abo48);
            }
            if (item.come.equals(Const.ABO_PLATE_TODO)) {
                holder.iv_from.setImageResource(R.drawable.todo48);
            }

        } else {
            holder.iv_from.setVisibility(View.GONE);
        }
        // Filled even though the view was hidden above.
        holder.item_id_tv.setText(item.number + "");
        String content = removeAllSpace(item.content);
        // Only the text before the first newline is shown: "Buy milk\nand eggs" displays "Buy
        // milk".
        if (content.contains("\n")) {
            int position_r = content.indexOf("\n");
            String title = content.substring(0, position_r);
            holder.content_tV.setText(title);
        } else {
            holder.content_tV.setText(content);
        }
        // 状态1、2、5表示正在同步，显示进度条
        if (item.state == 1 || item.state == 2 || item.state == 5) {
            holder.edit_time_tv.setVisibility(View.GONE);
            holder.item_progress.setVisibility(View.VISIBLE);
        } else {
            holder.edit_time_tv.setVisibility(View.VISIBLE);
            holder.item_progress.setVisibility(View.GONE);
            // A null edit_time clears the text instead of leaving a recycled row's earlier time in
            // place.
            if (item.edit_time != null) {
                holder.edit_time_tv.setText(DateUtil.formatData(item.edit_time));
            } else {
                holder.edit_time_tv.setText("");
            }
        }
        return convertView;
    }

}
