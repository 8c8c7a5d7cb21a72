/*
 * Backs a RecyclerView grid whose positions 0 to n-1 are the held photos and whose position n is
 * the add cell, shown only while fewer than selectMax photos are held. Deleting goes through each
 * cell's delete button, which calls remove and then notifyItemRemoved. Taps are forwarded to the
 * listener given to setOnItemClickListener.
 */
package com.elbelor.story;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elbelor.R;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑故事的照片格子：已选照片（右上角可删除），数量未到上限时末尾多一个"添加"格。
 * 点照片回调onItemClick，点添加格回调openPicture。
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {
    /**
     * View types returned by getItemViewType; both inflate the same layout and differ only in how
     * they are bound.
     */
    private static final int TYPE_ADD = 1;
    private static final int TYPE_PICTURE = 2;

    private final LayoutInflater mInflater;
    /**
     * 自己的一份拷贝：调用方可以把传入的列表清空后再addAll到getData()
     */
    private final ArrayList<LocalMedia> list = new ArrayList<>();
    /**
     * Upper bound on photos; once the list reaches it, the add cell disappears.
     */
    private int selectMax = 9;
    private OnItemClickListener mItemClickListener;

    public GridImageAdapter(Context context, List<LocalMedia> result) {
        this.mInflater = LayoutInflater.from(context);
        this.list.addAll(result);
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    public int getSelectMax() {
        return selectMax;
    }

    public ArrayList<LocalMedia> getData() {
        return list;
    }

    /**
     * 删除一张照片，调用方随后notifyItemRemoved(position)。
     * 删除前已满（没有添加格）时，这里先通知末尾出现添加格，两次通知后数量一致。
     */
    public void remove(int position) {
        // Out-of-range positions, including the add cell's, are ignored without any notification.
        if (position < 0 || position >= list.size()) {
            return;
        }
        // Example with selectMax 9: nine photos show nine cells. Removing index 2 leaves eight,
        // notifyItemInserted(9) announces the add cell, and the caller's notifyItemRemoved(2)
        // brings the count back to nine, eight photos plus the add cell.
        boolean wasFull = list.size() >= selectMax;
        list.remove(position);
        if (wasFull) {
            notifyItemInserted(list.size() + 1);
        }
    }

    @Override
    public int getItemCount() {
        // For example, 3 photos with selectMax 9 give 4 items; 9 photos give 9.
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // This is reachable only below selectMax, since only then does getItemCount expose the
        // extra position.
        return position == list.size() ? TYPE_ADD : TYPE_PICTURE;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.gv_filter_image, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            // Cancels any photo load still pending for this recycled holder, so it cannot replace
            // the add icon.
            Glide.with(holder.itemView.getContext()).clear(holder.mImg);
            holder.mImg.setImageResource(R.drawable.add_icon);
            holder.mDel.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        mItemClickListener.openPicture();
                    }
                }
            });
            return;
        }
        holder.mDel.setVisibility(View.VISIBLE);
        holder.mDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the position at click time, because earlier removals shift it away from
                // the bound position; the size check keeps the add cell from being removed.
                int index = holder.getAbsoluteAdapterPosition();
                if (index != RecyclerView.NO_POSITION && index < list.size()) {
                    remove(index);
                    notifyItemRemoved(index);
                }
            }
        });
        LocalMedia media = list.get(position);
        Glide.with(holder.itemView.getContext())
                .load(media.getAvailablePath())
                .centerCrop()
                .placeholder(R.drawable.icon_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.mImg);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the current position, so the listener gets the photo's index after any
                // removals.
                int index = holder.getAbsoluteAdapterPosition();
                if (index != RecyclerView.NO_POSITION && mItemClickListener != null) {
                    mItemClickListener.onItemClick(v, index);
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImg;
        ImageView mDel;

        public ViewHolder(View view) {
            super(view);
            // Both cell types use these two views from gv_filter_image; mDel is hidden on the add
            // cell.
            mImg = view.findViewById(R.id.fiv);
            mDel = view.findViewById(R.id.iv_del);
        }
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.mItemClickListener = l;
    }

    public interface OnItemClickListener {
        /**
         * 点了第position张照片
         */
        void onItemClick(View v, int position);

        /**
         * 点了添加格
         */
        void openPicture();
    }
}
