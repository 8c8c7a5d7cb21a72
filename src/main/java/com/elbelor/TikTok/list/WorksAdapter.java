/*
 * Shows works in a RecyclerView, with each cell loading the cover image through Glide and a
 * compact like count. Taps are passed to the listener with the work and its position. The adapter
 * reads from the list it is given, so the owner changes that list and triggers the notifications.
 */
package com.elbelor.TikTok.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elbelor.R;
import com.elbelor.TikTok.TiktokBean;

import java.util.List;
import java.util.Locale;

public class WorksAdapter extends RecyclerView.Adapter<WorksAdapter.ViewHolder> {

    /**
     * The constructor stores the caller's list itself, so changes the caller makes show after a
     * notify call.
     */
    private List<TiktokBean> works;
    private WorksAdapter.OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(TiktokBean work, int position);
    }

    public WorksAdapter(List<TiktokBean> works, WorksAdapter.OnItemClickListener listener) {
        this.works = works;
        this.listener = listener;
    }

    @Override
    public WorksAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tiktok_item_work, parent, false);
        return new WorksAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WorksAdapter.ViewHolder holder, final int position) {
        final TiktokBean work = works.get(position);

        // 加载封面图
        Glide.with(holder.itemView.getContext())
                .load(work.getImgPath())
                .placeholder(R.drawable.icon_placeholder)
                .into(holder.ivCover);

        // 设置点赞数
        String likeText = formatLikeCount(work.like_count);
        holder.tvLikeCount.setText(likeText);

        // 点击事件
        holder.itemView.setOnClickListener(v -> {
            // With a null listener, taps on a cell do nothing.
            if (listener != null) {
                System.out.println("--WorksAdapter----onItemClick----position:"+position);
                // The position is the one captured at bind time and can become stale if items move
                // without a rebind.
                listener.onItemClick(work, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return works.size();
    }

    /**
     * Swaps the list reference without notifying, so the caller must call a notify method
     * afterwards.
     */
    public void setWorks(List<TiktokBean> newWorks) {
        this.works = newWorks;
    }

    /**
     * Below 1000 the count is shown as is. Below 10000 it uses K: 1500 gives 1.5K, and 9999 rounds
     * to 10.0K. Above that it uses W, so 25000 gives 2.5W. The decimal mark follows the default
     * locale.
     */
    private String formatLikeCount(int likeCount) {
        if (likeCount < 1000) {
            return String.valueOf(likeCount);
        } else if (likeCount < 10000) {
            return String.format(Locale.getDefault(), "%.1fK", likeCount / 1000.0);
        } else {
            return String.format(Locale.getDefault(), "%.1fW", likeCount / 10000.0);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCover;
        TextView tvLikeCount;

        public ViewHolder(View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.iv_cover);
            tvLikeCount = itemView.findViewById(R.id.tv_like_count);
        }
    }
}
