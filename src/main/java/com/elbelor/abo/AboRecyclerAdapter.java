/*
 * Feeds a RecyclerView with AboItem rows plus an optional trailing loading row. The adapter keeps
 * its own list, and callers change it through the set, add and remove methods, each of which sends
 * its matching notify call. While isLoading is true, one extra position at index items.size() maps
 * to the loading layout. AboViewHolder.bind fills each row with the checkbox, a Glide source icon,
 * the content's first line, and either a spinner or the formatted edit time, and it routes clicks
 * to the registered listener. Glide requests are cleared when a row is recycled or detached, and
 * the row is bound again when it is attached.
 */
package com.elbelor.abo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elbelor.Const.Const;
import com.elbelor.R;
import com.elbelor.util.DateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AboRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used both to inflate row layouts and as the scope for every Glide request this adapter
     * makes.
     */
    private Context context;
    /**
     * setItems copies into this list rather than keeping the caller's list, but getItems hands out
     * this same list, so edits made through it skip the notify calls.
     */
    private List<AboItem> items = new ArrayList<>();

    // 当前状态
    public boolean isLoading = false;

    // 监听器
    private OnItemClickListener onItemClickListener;

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_LOADING = 1;
    /**
     * Read by every bind, so setShowCB must refresh all rows for the checkboxes to appear or
     * vanish together.
     */
    private boolean showCB;

    public AboRecyclerAdapter(Context context) {
        this.context = context;
    }

    // 点击事件接口
    public interface OnItemClickListener {
        void onItemClick(AboItem item, int position);
        void onItemLongClick(AboItem item, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    // 设置显示多选框
    public void setShowCB(boolean showCB) {
        this.showCB = showCB;
        notifyDataSetChanged();
    }

    // 设置数据
    public void setItems(List<AboItem> items) {
        // Clears before copying, so the argument must not be the list returned by getItems, or
        // addAll would copy from an already emptied list and the adapter would end up empty.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    // 设置数据
    public void setItem(int position, AboItem item) {
        // Replaces an existing slot only, so position must be in 0..size-1, and it then redraws
        // every row rather than just this one.
        this.items.set(position, item);
        notifyDataSetChanged();
    }

    // 添加数据
    public void addItems(List<AboItem> items) {
        // The old size is the first new index; with 10 rows and 5 added,
        // notifyItemRangeInserted(10, 5) runs, and a visible loading row moves from position 10 to
        // 15.
        int startPosition = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(startPosition, items.size());
    }

    // 添加数据
    public void addItem(int position, AboItem item) {
        // Position may be 0..size, where size appends after the last data row and before any
        // loading row.
        this.items.add(position, item);
        notifyItemInserted(position);
    }

    // 清除所有数据
    public void clearItems() {
        this.items.clear();
        notifyDataSetChanged();
    }

    // 删除item
    public void removeItem(int index) {
        items.remove(index);
        notifyItemRemoved(index);
    }

    // 获取所有数据
    public List<AboItem> getItems() {
        return items;
    }

    /**
     * Returns null instead of throwing for indexes out of range, including the loading row's index
     * items.size().
     */
    public AboItem getItem(int index) {
        if (index >= 0 && index < items.size())
            return items.get(index);
        return null;
    }

    /**
     * 设置加载状态
     */
    public void setLoading(boolean loading) {
        // Acts only on a real change, so repeated calls do not insert or remove the footer twice;
        // with 20 items the footer is inserted or removed at position 20.
        if (isLoading != loading) {
            isLoading = loading;
            if (loading) {
                notifyItemInserted(items.size());
            } else {
                notifyItemRemoved(items.size());
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer exists only while loading and always sits one past the last data row; every
        // other position is a data row.
        if (position == items.size() && isLoading) {
            return TYPE_LOADING;
        }
        return TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADING) {
            // Passes parent for layout params but does not attach, because RecyclerView attaches
            // the view itself.
            View view = LayoutInflater.from(context).inflate(R.layout.abo_item_loading, parent, false);
            return new LoadingViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.abo_row_item, parent, false);
            return new AboViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The loading holder shows a fixed spinner, so only data rows need binding.
        if (holder instanceof AboViewHolder) {
            AboItem item = items.get(position);
            ((AboViewHolder) holder).bind(item, position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size() + (isLoading ? 1 : 0);
    }

    /**
     * 重要：当ViewHolder被回收时，清除资源
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Clears the Glide request and drops the checkbox listener before the view is reused, so a
        // late image or a checked-state change cannot reach the previous item.
        super.onViewRecycled(holder);
        if (holder instanceof AboViewHolder) {
            AboViewHolder vh = (AboViewHolder) holder;
            // 清除Glide加载
            if (vh.iv_from != null) {
                Glide.with(context).clear(vh.iv_from);
                vh.iv_from.setImageDrawable(null);
            }
            // 清除其他资源
            if (vh.check_cb != null) {
                vh.check_cb.setOnCheckedChangeListener(null);
            }
            if (vh.content_tV != null) {
                vh.content_tV.setText(null);
            }
            if (vh.edit_time_tv != null) {
                vh.edit_time_tv.setText(null);
            }
            if (vh.item_id_tv != null) {
                vh.item_id_tv.setText(null);
            }
            if (vh.item_progress != null) {
                vh.item_progress.setIndeterminate(false);
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Cancels the image request for a row leaving the screen; onViewAttachedToWindow binds the
        // row again, which restarts the load.
        super.onViewDetachedFromWindow(holder);
        // Item离开屏幕时，暂停图片加载
        if (holder instanceof AboViewHolder) {
            AboViewHolder vh = (AboViewHolder) holder;
            if (vh.iv_from != null) {
                // Only this row's request is cleared; other rows keep loading.
                Glide.with(context).clear(vh.iv_from);
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof AboViewHolder) {
            AboViewHolder vh = (AboViewHolder) holder;
            // The position can be -1 while adapter updates are pending, and the upper bound also
            // skips the loading row, so only valid data rows are bound again.
            int pos = vh.getAdapterPosition();
            if (pos >= 0 && pos < items.size()) {
                vh.bind(items.get(pos), pos);
            }
        }
    }

    // 数据列表ViewHolder
    class AboViewHolder extends RecyclerView.ViewHolder {
        TextView content_tV;
        TextView edit_time_tv;
        ProgressBar item_progress;
        CheckBox check_cb;
        ImageView iv_from;
        TextView item_id_tv;

        /**
         * Looks up each child view once, so bind and onViewRecycled reuse the same references.
         */
        AboViewHolder(@NonNull View itemView) {
            super(itemView);
            content_tV = itemView.findViewById(R.id.tv_content);
            edit_time_tv = itemView.findViewById(R.id.tv_time);
            item_progress = itemView.findViewById(R.id.item_progress);
            iv_from = itemView.findViewById(R.id.iv_from);
            item_id_tv = itemView.findViewById(R.id.tv_tkid);
            check_cb = itemView.findViewById(R.id.cb_choose);
        }

        void bind(AboItem item, int position) {
            // 重置多选框监听器，避免重复触发
            item_id_tv.setVisibility(View.GONE);
            // The listener is removed before setChecked; otherwise a reused view's old listener
            // would write this item's value into the item it showed before.
            check_cb.setOnCheckedChangeListener(null);
            check_cb.setChecked(item.checked);
            // The checkbox writes straight back into item.checked, so the model object holds the
            // selection, not the view.
            check_cb.setOnCheckedChangeListener((buttonView, isChecked) -> item.checked = isChecked);
            check_cb.setVisibility(showCB?View.VISIBLE:View.GONE);
            // 设置来源图标
            if (item.come != null && !item.come.isEmpty()) {
                iv_from.setVisibility(View.VISIBLE);
                if (item.come.equals(Const.ABO_PLATE_ABO12)) {
                    // Local drawables are allowed to use memory and disk caches, with the default
                    // avatar shown while loading and on error.
                    Glide.with(context)
                            .load(R.drawable.abo48)
                            .placeholder(R.drawable.default_avatar)
                            .error(R.drawable.default_avatar)
                            .skipMemoryCache(false)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(iv_from);
                } else if (item.come.equals(Const.ABO_PLATE_TODO)) {
                    // 待办
                    Glide.with(context)
                            .load(R.drawable.todo48)
                            .placeholder(R.drawable.default_avatar)
                            .error(R.drawable.default_avatar)
                            .skipMemoryCache(false)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(iv_from);
                } else {
                    // 清除可能的旧图片
                    Glide.with(context).clear(iv_from);
                    // Clearing alone cancels the request, and setting null also removes whatever
                    // image a reused view still shows.
                    iv_from.setImageDrawable(null);
                }
            } else {
                // item.come为空时，隐藏图标
                iv_from.setVisibility(View.GONE);
                Glide.with(context).clear(iv_from);
                iv_from.setImageDrawable(null);
            }

            item_id_tv.setText(item.number + "");
            // Only the first line is shown after tabs and carriage returns are removed, so
            // "a\tb\r\nc" becomes "ab\nc" and then "ab".
            String content = removeAllSpace(item.content);
            if(content.contains("\n")){
                String newCon = content.substring(0, content.indexOf("\n"));
                content_tV.setText(newCon);
            } else {
                content_tV.setText(content);
            }
            // Items in states 1, 2 or 5 show an indeterminate spinner in place of the edit time;
            // every other state shows the time and stops the spinner.
            if (item.state == 1 || item.state == 2 || item.state == 5) {
                // 这些状态下显示进度条而非编辑时间
                edit_time_tv.setVisibility(View.GONE);
                item_progress.setVisibility(View.VISIBLE);
                item_progress.setIndeterminate(true);
            } else {
                edit_time_tv.setVisibility(View.VISIBLE);
                item_progress.setVisibility(View.GONE);
                item_progress.setIndeterminate(false);
                if (item.edit_time != null) {
                    edit_time_tv.setText(DateUtil.formatData(item.edit_time));
                } else {
                    edit_time_tv.setText("");
                }
            }

            // 点击事件
            itemView.setOnClickListener(v -> {
                // The listener is read when the click happens, so it can be set after rows are
                // bound; the position can be -1 during a pending layout update.
                if (onItemClickListener != null) {
                    // item is captured at bind time; the position is read at click time.
                    onItemClickListener.onItemClick(item, getAdapterPosition());
                }
            });

            // 长按事件
            itemView.setOnLongClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemLongClick(item, getAdapterPosition());
                    // Returning true consumes the long press so no ordinary click follows it; with
                    // no listener the event passes on.
                    return true;
                }
                return false;
            });
        }
    }

    // 底部加载ViewHolder
    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    //去除制表符和回车符，为空时返回空字符串
    public String removeAllSpace(String content) {
        // Null input gives an empty string, so bind's contains and substring calls always have a
        // non-null value.
        String newtags = "";
        if (content != null) {
            // Matches a single tab or carriage return; spaces and newlines survive, which bind
            // depends on to split at the first "\n".
            Pattern p = Pattern.compile("\t|\r");
            Matcher m = p.matcher(content);
            newtags = m.replaceAll("");
        }
        return newtags;
    }

    public void clearAllResources() {
        // 暂停所有图片加载
        Glide.with(context).pauseRequests();
        // 清空数据
        items.clear();
        notifyDataSetChanged();
    }
}
