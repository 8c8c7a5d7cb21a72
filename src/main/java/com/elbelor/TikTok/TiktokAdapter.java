/*
 * Builds the pages of a vertical video pager, each showing one TiktokBean with its cover image,
 * title, author avatar and like, comment, collect, share and mute controls. instantiateItem takes
 * a recycled page view from mViewPool or inflates a new one, then binds the bean at that position.
 * It also queues the video for preloading and, on the last page of the main feed, asks
 * TikTokManager for the next page. destroyItem detaches the view, drops its preload task and
 * returns the view to the pool. Like and collect taps leave the bean unchanged and instead send a
 * BlJSON request carrying the page position to TikTokManager.
 */
package com.elbelor.TikTok;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.elbelor.Const.Const;
import com.elbelor.R;
import com.elbelor.TikTok.list.TiktokListActivity;
import com.elbelor.bljson.BlJSON;
import com.elbelor.user.User;
import com.elbelor.user.UserDAO;
import com.elbelor.util.Event;
import com.elbelor.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TiktokAdapter extends PagerAdapter {

    /**
     * Detached page views kept for reuse: destroyItem appends to this list and instantiateItem
     * takes from its front, so a new view is inflated only when the pool is empty.
     */
    private List<View> mViewPool = new ArrayList<>();
    public   List<TiktokBean> mVideoBeans;
    /**
     * An empty string marks the main feed, the only case that requests the next page. It must be
     * non-null, because instantiateItem calls isEmpty on it.
     */
    public String from;
    public TiktokAdapter(List<TiktokBean> videoBeans,String from) {
        this.from = from;
        mVideoBeans = videoBeans;
    }

    /**
     * Replaces the backing list without notifying the pager, so getCount is only re-read once the
     * caller calls notifyDataSetChanged.
     */
    public void setAdapter( List<TiktokBean>  videoBeans){
        this.mVideoBeans = videoBeans;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero pages.
        return mVideoBeans == null ? 0 : mVideoBeans.size();
    }

    @SuppressLint("ClickableViewAccessibility")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        Context context = container.getContext();
        View itemView = null;
        // A pooled view still carries the ViewHolder that its constructor stored as the tag, so
        // the cast below recovers its cached child views.
        if (mViewPool.size() > 0) {
            itemView = mViewPool.get(0);
            mViewPool.remove(0);
        }
        ViewHolder holder;
        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.tik_tok_item, container, false);
            holder = new ViewHolder(itemView);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }
        TiktokBean item =  mVideoBeans.get(position);
        //先试用缓存
        PreloadManager.getInstance(context)
                .addPreloadTask(item.getVideoPath(), position);

        // For the main feed, binding the final page requests the next page before the user reaches
        // the end. For example, with 10 beans this fires when position 9 is instantiated, which
        // can happen while it is still offscreen.
        if(from.isEmpty() && position == mVideoBeans.size()-1){
            TikTokManager.getInstance().getPageTikToks();
        }

        //加载封面图
        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(item.getImgPath()).placeholder(android.R.color.white);
        // Shows a white placeholder until the cover image has loaded.
        requestBuilder.into(holder.mThumb);

        holder.mTitle.setText(item.title);
        holder.mTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("============点击了标题================");
            }
        });

        // Looks up the author by the bean's username. A null avatar falls back to the bundled
        // default drawable; otherwise the avatar path is appended to the server image base URL.
        // Both images are cropped to a circle.
        User user =  UserDAO.getInstance().getUserByUsername(item.username);
        if(user.avatar == null ){
            RequestBuilder<Drawable> headRequestBuilder1 = Glide.with(context).load(Utils.getResources().getDrawable(R.drawable.default_avatar)).placeholder(android.R.color.white).circleCrop();
            headRequestBuilder1.into(holder.mHead);
        }else{
            RequestBuilder<Drawable> headRequestBuilder2 = Glide.with(context).load(Utils.getServerImagesUrl()+ user.avatar).placeholder(android.R.color.white).circleCrop();
            headRequestBuilder2.into(holder.mHead);
        }
         holder.mHead.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("============点击了头像================");
                // Opens the author's video list, falling back to the bean's username when the
                // looked-up user has none.
                if(user.username == null){
                    TiktokListActivity.startActivity(v.getContext(), item.username);
                }else{
                    TiktokListActivity.startActivity(v.getContext(), user.username );
                }
            }
        });





        // An isLike of 1 selects the blue (liked) icon; any other value gives the white icon.
        if(item.isLike == 1){
            holder.mLike.setImageDrawable(Utils.getResources().getDrawable(R.drawable.dkplayer_like_blue_button));
        }else{
            holder.mLike.setImageDrawable(Utils.getResources().getDrawable(R.drawable.dkplayer_like_white_button));
        }
        // A zero count shows the label string in place of the number, and nonzero counts are
        // formatted by Utils.getTikTokCount. The comment, collect and share counters below follow
        // the same rule.
        if(item.like_count == 0){
            holder.mLikeCount.setText(Utils.getResources().getString(R.string.tiktok_like));
        }else{
            holder.mLikeCount.setText(Utils.getTikTokCount(item.like_count));
        }

        // The listeners read viewHolder.mPosition when they are clicked, while item stays the bean
        // captured during this bind.
        ViewHolder  viewHolder = holder;


        holder.mLike.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("============点击了点赞================");
                // Builds a toggle request in which isLike is sent as the opposite of the bean's
                // current value (0 becomes 1, 1 becomes 0); any other value sends no isLike key.
                // The bean and icon stay unchanged here, and the request goes to
                // TikTokManager.setLkie with the page position.
                BlJSON json = new BlJSON();
                json.addAttrib("like_user",Utils.getUsername());
                json.addAttrib("position",viewHolder.mPosition);
                json.addAttrib("tiktok_id",item.id);
                if(item.isLike == 0){
                    json.addAttrib("isLike",1);
                }
                if(item.isLike == 1){
                    json.addAttrib("isLike",0);
                }
               TikTokManager.getInstance().setLkie(json);
            }
        });
        if(item.comment_count == 0){
            holder.mCommentCount.setText(Utils.getResources().getString(R.string.tiktok_comment));
        }else{
            holder.mCommentCount.setText(Utils.getTikTokCount(item.comment_count));
        }

        holder.mComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("============点击了评论================");
            }
        });


        if(item.isCollect == 1){
            holder.mCollect.setImageDrawable(Utils.getResources().getDrawable(R.drawable.dkplayer_collect_blue_button));
        }else{
            holder.mCollect.setImageDrawable(Utils.getResources().getDrawable(R.drawable.dkplayer_collect_white_button));
        }

        if(item.collect_count == 0){
            holder.mCollectCount.setText(Utils.getResources().getString(R.string.tiktok_collect));
        }else{
            holder.mCollectCount.setText(Utils.getTikTokCount(item.collect_count));
        }
        holder.mCollect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("============点击了收藏================");
                // Works like the like request: isCollect is flipped from the bean's current value
                // and sent together with the position, video id and current user.
                BlJSON json = new BlJSON();
                json.addAttrib("position",viewHolder.mPosition);
                json.addAttrib("tiktok_id",item.id);
                json.addAttrib("collect_user",Utils.getUsername());
                if(item.isCollect == 0){
                    json.addAttrib("isCollect",1);
                }
                if(item.isCollect == 1){
                    json.addAttrib("isCollect",0);
                }
                TikTokManager.getInstance().setCollect(json);
            }
        });

        if(item.share_count == 0){
            holder.mShareCount.setText(Utils.getResources().getString(R.string.tiktok_share));
        }else{
            holder.mShareCount.setText(Utils.getTikTokCount(item.share_count));
        }

        holder.mShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("============点击了分享================");
            }
        });


        // The icon is reapplied on every bind because a pooled view may last have been bound while
        // Const.isMute had a different value.
        if(Const.isMute){
            holder.mMute.setImageDrawable(Utils.getResources().getDrawable(R.drawable.dkplayer_selector_mute_blue_button));
        }else{
            holder.mMute.setImageDrawable(Utils.getResources().getDrawable(R.drawable.dkplayer_selector_sound_blue_button));
        }
        holder.mMute.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tap only posts a TIKTOK_SET_MUTE event on the default EventBus; neither
                // Const.isMute nor the icon is changed here.
                Event event = new Event();
                event.action = Const.TIKTOK_SET_MUTE;
                EventBus.getDefault().post(event);
            }
        });

        // The position is recorded so that like and collect requests report the page this view is
        // currently bound to.
        holder.mPosition = position;
        // The view itself is returned as the page key because isViewFromObject matches pages by
        // identity.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View itemView = (View) object;
        container.removeView(itemView);
        // Cancels preloading of this position's video, then pools the detached view for the next
        // instantiateItem.
        TiktokBean videoBean = mVideoBeans.get(position);
        //删除预加载
        PreloadManager.getInstance(container.getContext())
                .removePreloadTask(videoBean.getVideoPath());
        mViewPool.add(itemView);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    /**
     * Caches the child views of one page, looked up once and stored as the root view's tag so
     * recycled views skip findViewById. mPosition holds the page currently bound.
     */
    public static class ViewHolder implements  Callback{
        public TikTokView mTikTokView;
        public TextView mTitle;
        public ImageView mHead;
        public ImageView mLike;
        public TextView mLikeCount;
        public ImageView mComment;
        public TextView mCommentCount;
        public ImageView mCollect;
        public TextView mCollectCount;
        public ImageView mShare;
        public TextView mShareCount;
        public ImageView mMute;
        public ImageView mThumb;
        public FrameLayout mPlayerContainer;

        public int mPosition;
        ViewHolder(View itemView) {

            mTikTokView = itemView.findViewById(R.id.tiktok_View);
            mTitle =  mTikTokView.findViewById(R.id.tv_title);
            mHead =  mTikTokView.findViewById(R.id.head_btn);
            mLike =  mTikTokView.findViewById(R.id.like_btn);
            mLikeCount =  mTikTokView.findViewById(R.id.tv_like);
            mComment =  mTikTokView.findViewById(R.id.comment_btn);
            mCommentCount =  mTikTokView.findViewById(R.id.tv_comment);
            mCollect =  mTikTokView.findViewById(R.id.collect_btn);
            mCollectCount =  mTikTokView.findViewById(R.id.tv_collect);
            mShare =  mTikTokView.findViewById(R.id.share_btn);
            mShareCount =  mTikTokView.findViewById(R.id.tv_share);
            mMute =  mTikTokView.findViewById(R.id.mute_btn);
            mThumb = mTikTokView.findViewById(R.id.iv_thumb);

            // The player container is looked up on the root view, whereas the other controls are
            // looked up inside mTikTokView.
            mPlayerContainer = itemView.findViewById(R.id.container);
            //先统一设置全局设置
            if(Const.isMute){
                mMute.setImageDrawable(Utils.getResources().getDrawable(R.drawable.dkplayer_selector_mute_blue_button));
            }else{
                mMute.setImageDrawable(Utils.getResources().getDrawable(R.drawable.dkplayer_selector_sound_blue_button));
            }
            // instantiateItem reads this tag back when it reuses a pooled view.
            itemView.setTag(this);
        }

        @Override
        public void onTitleClik(String data) {

        }

        @Override
        public void onHeadClik(String data) {

        }

        /**
         * Of the six Callback methods, this is the only one with a body; it prints its data.
         */
        @Override
        public void onLikeClik(String data) {
            System.out.println("-----------data:"+data);
        }

        @Override
        public void onCommentClik(String data) {

        }

        @Override
        public void onCollectClik(String data) {

        }

        @Override
        public void onShareClik(String data) {

        }


    }

    /**
     * Declares one handler per page control (title, avatar, like, comment, collect, share), each
     * taking a String payload; ViewHolder implements it.
     */
    public  interface  Callback{

        public void onTitleClik(String data);
        public void onHeadClik(String data);
        public void onLikeClik(String data);
        public void onCommentClik(String data);
        public void onCollectClik(String data);
        public void onShareClik(String data);


    }

}
