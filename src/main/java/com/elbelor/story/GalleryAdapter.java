/*
 * Binds a list of StoryItem objects into a RecyclerView and shows only the first photo of each
 * item as a gallery tile, loaded with Glide from the server image base URL. onCreateViewHolder
 * inflates story_gallery_item, and onBindViewHolder picks the item by position and starts the
 * image load. onViewRecycled clears any pending Glide request, so a reused tile does not receive
 * an image meant for an earlier item. Taps on a tile go to the listener set through
 * setOnItemClickListenner, together with the holder's adapter position.
 */
package com.elbelor.story;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elbelor.R;
import com.elbelor.util.Utils;

import java.util.List;

/*
1、Adapter 必须实现 onCreateViewHolder、onBindViewHolder、getItemCount 方法
2、ViewHolder 必须继承 RecyclerView.ViewHolder 基类
3、Adapter 里定义事件接口，如：OnItemClickListenner，然后提供设置设置监听的方法
4、定义构造函数，设置数据和点击事件。
 */

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {
    private Context mContext;
    /**
     * The caller's list is kept by reference, so later changes to that list show through
     * getItemCount and onBindViewHolder.
     */
    private List<StoryItem> mGalleryData;

    public GalleryAdapter(Context mContext, List<StoryItem> data) {
        this.mContext = mContext;
        this.mGalleryData = data;
    }

    @Override
    public int getItemCount() {
        return mGalleryData.size();
    }

    /**
     * Only swaps the backing list and makes no notify call, so the caller must trigger a
     * RecyclerView refresh afterwards or item counts stay stale.
     */
    public void updateData(List<StoryItem> data) {
        this.mGalleryData = data;
    }

    //创建Holder对象返回
    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GalleryViewHolder(LayoutInflater.from(mContext).inflate(R.layout.story_gallery_item,
                parent, false), viewType);
    }

    //对ViewHolder中控件绑定数据
    @Override
    public void onBindViewHolder(final GalleryViewHolder holder, final int position) {
        StoryItem nineModel = mGalleryData.get(position);
        // Each item needs a non-empty photo list; only the first entry is shown, appended to the
        // server image base URL.
        String image = Utils.getServerImagesUrl() + nineModel.getPhotoList (). get (0);
        // The placeholder shows while loading and on failure, RGB_565 uses two bytes per pixel
        // instead of four, a 10% thumbnail loads first, and ALL caches both the source and the
        // resized result on disk.
        Glide.with(mContext)
                .load(image)
                .placeholder(R.drawable.icon_placeholder)
                .error(R.drawable.icon_placeholder)
                .format(DecodeFormat.PREFER_RGB_565)
                .thumbnail(0.1f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.mIv);
    }

    @Override
    public void onViewRecycled(GalleryViewHolder holder) {
        super.onViewRecycled(holder);
        // 取消快速滑动时异步加载
        ImageView view = holder.mIv;
        // Clearing cancels any in-flight load for this ImageView and releases its current image.
        if (view != null) {
            // 取消在执行的任务
            Glide.with(mContext).clear(view);
        }
    }

    //自定义ViewHolder
    //必须继承 RecyclerView.ViewHolder，否则编译时错误：
    class GalleryViewHolder extends RecyclerView.ViewHolder {
        //控件可设置为public，这样可以简化很多代码
        private ImageView mIv;

        public GalleryViewHolder(final View itemView, final int viewType) {
            super(itemView);
            mIv = (ImageView) itemView.findViewById(R.id.iv_gallery_item);
            mIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener may be unset. getAdapterPosition returns NO_POSITION (-1) if
                    // the item was removed before the click was handled.
                    if (onItemClickListenner != null) {
                        //这里面逻辑对于holder对象属性值的修改都可以在onBindViewHolder执行
                        onItemClickListenner.onItemClick(itemView, getAdapterPosition());
                    }
                }
            });
        }
    }

    //定义点击事件接口
    public interface OnItemClickListenner {
        void onItemClick(View view, int position);
    }

    /**
     * This field is read at click time, so it may be set after holders already exist.
     */
    private OnItemClickListenner onItemClickListenner;

    //设置OnItemClickListenner
    public void setOnItemClickListenner(OnItemClickListenner onItemClickListenner) {
        this.onItemClickListenner = onItemClickListenner;
    }
}
