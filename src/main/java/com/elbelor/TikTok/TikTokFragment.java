/*
 * Shows a vertical, full-screen pager of short videos and plays only the selected page, moving one
 * shared VideoView into that page's container each time. With no arguments it uses the
 * service-wide list and the global Const.mCurPos, and it sets up the action bar. With "from" equal
 * to "TikTokActivity" it uses the list and position passed in and tracks the position in its own
 * mPosition. Page selection calls startPlay, and scroll state pauses or resumes preloading.
 * EventBus events either swap in new list data or patch like, comment, collect, edit and mute
 * state on the attached pages, while lifecycle callbacks pause, resume and release the player.
 */
package com.elbelor.TikTok;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.elbelor.Const.Const;
import com.elbelor.R;
import com.elbelor.bljson.BlJSON;
import com.elbelor.main.fragment.BaseFragment;
import com.elbelor.service.CalawaService;
import com.elbelor.util.Event;
import com.elbelor.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xyz.doikki.videoplayer.player.ProgressManager;
import xyz.doikki.videoplayer.player.VideoView;

public class TikTokFragment extends BaseFragment {
    private static final String KEY_INDEX = "index";
    /**
     * An empty value selects global mode; it is overwritten from the "from" argument only when
     * arguments exist.
     */
    private String from = "";
    private VerticalViewPager mViewPager;
    private TiktokAdapter mTiktokAdapter;
    private VideoView mVideoView;
    private View root;
    private TikTokController mController;
    private ProgressManager mProgressManager;
    private ImageView mMute;
    private PreloadManager mPreloadManager;
    /**
     * Set through setActivity and told the scrolled position on every onPageScrolled frame.
     */
    private ICallBack iCallBack;
    /**
     * Current page index in activity mode only; global mode reads and writes Const.mCurPos
     * instead.
     */
    private int mPosition = 0;
    private TiktokAdapter.ViewHolder mCurrentView;
    /**
     * The list is reassigned by reference, not filled, so in global mode it is the same object as
     * CalawaService.tiktokArr.
     */
    public List<TiktokBean> tiktokArr = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // EventBus throws if one subscriber registers twice, so the check covers onCreateView
        // running again on the same instance while it is still registered.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // Mode and data are settled here, before initView, because the adapter and the first
        // startPlay read from, tiktokArr and mPosition.
        if (getArguments() == null)
            initActionBarView();
        else {
            from = getArguments().getString("from");
            if (from.equals("TikTokActivity")) {
                tiktokArr = getArguments().getParcelableArrayList("datas");
                mPosition = getArguments().getInt("position");
            }
        }
        root = inflater.inflate(R.layout.tiktok_fragment, container, false);
        initView(root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public TikTokFragment() {
    }

    public static TikTokFragment newInstance() {
        return new TikTokFragment();
    }

    /**
     * Sets the title of the activity's custom action bar view and hides both buttons; the menu
     * click listener does nothing.
     */
    private void initActionBarView() {
        final ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        TextView titleTextView = (TextView) bar.getCustomView().findViewById(R.id.title);
        titleTextView.setText(R.string.tab_center);
        ImageButton btn = (ImageButton) bar.getCustomView().findViewById(R.id.left_btn1);
        btn.setBackground(getResources().getDrawable(R.drawable.icon_group));
        btn.setVisibility(View.GONE);
        ImageButton menuImageButton = bar.getCustomView().findViewById(R.id.right_btn1);
        menuImageButton.setBackground(getResources().getDrawable(R.drawable.icon_menu));
        menuImageButton.setVisibility(View.GONE);
        menuImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View menuView) {
            }
        });
    }

    //init views
    private void initView(View root) {
        // A fresh inflation yields a new pager, so setup is skipped only when this root still
        // holds the pager already configured.
        if (mViewPager != null && root.findViewById(R.id.vvp) == mViewPager)
            return;

        mViewPager = root.findViewById(R.id.vvp);
        initViewPager();
        initVideoView();
        mPreloadManager = PreloadManager.getInstance(getContext());
        // The pager has no laid-out children yet, so startPlay is posted and runs after layout,
        // when the page views and their ViewHolder tags can be found.
        if (from.isEmpty())
            mViewPager.setCurrentItem(Const.mCurPos);
        else
            mViewPager.setCurrentItem(mPosition);
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                if (from.isEmpty())
                    startPlay(Const.mCurPos);
                else
                    startPlay(mPosition);
            }
        });
    }

    /**
     * 实例化VideoView
     */
    private void initVideoView() {
        // One looping player serves every page and is moved between page containers rather than
        // created per page.
        mVideoView = new VideoView(getContext());
        mVideoView.setLooping(true);
        mVideoView.setRenderViewFactory(TikTokRenderViewFactory.create());

        mController = new TikTokController(getContext());
        mVideoView.setVideoController(mController);
        // Applies the global mute flag, then reads it back so Const.isMute matches the player's
        // actual state.
        mVideoView.setMute(Const.isMute);
        Const.isMute = mVideoView.isMute();
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        // Keeps up to four pages on each side attached, and those attached children are the only
        // ones startPlay and the event handlers can reach.
        mViewPager.setOffscreenPageLimit(4);
        mTiktokAdapter = new TiktokAdapter(tiktokArr, from);
        mViewPager.setAdapter(mTiktokAdapter);
        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            // mCurItem is the page index when a drag started. mIsReverseScroll is true when
            // scrolling toward lower indexes: a drag from page 5 that reports position 4 sets it
            // true.
            private int mCurItem;
            private boolean mIsReverseScroll;


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (iCallBack != null)
                    iCallBack.sendCurrPosition(position);
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // A scrolled position equal to the start page leaves the direction flag as it was.
                if (position == mCurItem) {
                    return;
                }
                mIsReverseScroll = position < mCurItem;
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Skips the page that startPlay last recorded, so re-selecting the playing page
                // does not restart it.
                if (from.isEmpty()) {
                    if (position == Const.mCurPos) return;
                } else {
                    if (position == mPosition) return;
                }

                startPlay(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    mCurItem = mViewPager.getCurrentItem();
                }
                // Preloading resumes when scrolling settles and pauses during a drag or fling,
                // using Const.mCurPos as the reference in both modes.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    //当前页面不再滚动时，恢复预加载
                    mPreloadManager.resumePreload(Const.mCurPos, mIsReverseScroll);
                } else {
                    //滚动时，暂停预加载任务
                    mPreloadManager.pausePreload(Const.mCurPos, mIsReverseScroll);
                }

            }
        });
    }

    /**
     * 开始播放
     *
     * @param position 列表位置
     */
    private void startPlay(int position) {
        // Searches only the attached children, so a position whose page is not attached starts
        // nothing and leaves the stored position unchanged; each child's tag must be the adapter's
        // ViewHolder.
        int count = mViewPager.getChildCount();
        for (int i = 0; i < count; i++) {

            View itemView = mViewPager.getChildAt(i);
            TiktokAdapter.ViewHolder viewHolder = (TiktokAdapter.ViewHolder) itemView.getTag();
            if (viewHolder.mPosition != position) continue;
            // The player is released and detached from its previous page first, because a View
            // with a parent cannot be added to another container.
            mVideoView.release();
            Utils.removeViewFormParent(mVideoView);
            TiktokBean tiktokBean = tiktokArr.get(position);
            String playUrl = mPreloadManager.getPlayUrl(tiktokBean.getVideoPath());
            mVideoView.setUrl(playUrl);
            // The page's overlay view becomes a control component so the controller drives this
            // page's UI.
            mController.addControlComponent(viewHolder.mTikTokView, true);
            // Index 0 puts the video beneath the page's other views inside the container.
            viewHolder.mPlayerContainer.addView(mVideoView, 0);
            mVideoView.start();
            // Recording the position lets onPageSelected skip it and lets onResume restart the
            // same page.
            if (from.isEmpty())
                Const.mCurPos = position;
            else
                mPosition = position;
            break;
        }
    }

    /**
     * 保持StatusBar为透明
     */
    protected void setStatusBarTransparent() {
        // Replaces the top system inset with 0 so content draws under the status bar, then
        // requests a new inset pass and makes the bar transparent.
        View decorView = getActivity().getWindow().getDecorView();
        decorView.setOnApplyWindowInsetsListener((v, insets) -> {
            WindowInsets defaultInsets = v.onApplyWindowInsets(insets);
            return defaultInsets.replaceSystemWindowInsets(
                    defaultInsets.getSystemWindowInsetLeft(),
                    0,
                    defaultInsets.getSystemWindowInsetRight(),
                    defaultInsets.getSystemWindowInsetBottom());
        });
        ViewCompat.requestApplyInsets(decorView);
        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
    }

    //    接收EventBus发回的数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        // The action checks below are separate ifs, not else-ifs, each comparing against a
        // different constant.
        if (event.action == null)
            return;
        // A fresh random set replaces the list, jumps to page 0 without animation and plays it.
        if (event.action.equals(Const.TIKTOK_GET_RANDOM_DATAS)) {
            tiktokArr = CalawaService.tiktokArr;
            mTiktokAdapter.setAdapter(tiktokArr);
            mTiktokAdapter.notifyDataSetChanged();
            mViewPager.setCurrentItem(0, false);
            startPlay(0);
        }
        // New page data replaces the list, but the current position is kept and replayed.
        if (event.action.equals(Const.TIKTOK_GET_PAGE_DATAS_SUCCESS)) {
            tiktokArr = CalawaService.tiktokArr;
            mTiktokAdapter.setAdapter(tiktokArr);
            mTiktokAdapter.notifyDataSetChanged();
            startPlay(Const.mCurPos);
        }
        if (event.action.equals(Const.TIKTOK_SET_PLAY)) {

        }

        // Applies only in activity mode. The attached page whose bean id matches gets its title,
        // type and hide flag updated; attached pages checked before the match only get their mute
        // icon refreshed.
        if (event.action.equals(Const.TIKTOK_EDIT_SUCCESS) && from.equals("TikTokActivity")) {
            System.out.println("--TikTokFragment---event.data:" + event.data);
            BlJSON json = new BlJSON(event.data);
            int id = json.getInt("tiktok_id");
            String title = json.getString("title");
            String video_type = json.getString("video_type");
            int hide = json.getInt("hide");
            int count = mViewPager.getChildCount();
            for (int i = 0; i < count; i++) {
                View itemView = mViewPager.getChildAt(i);
                TiktokAdapter.ViewHolder viewHolder = (TiktokAdapter.ViewHolder) itemView.getTag();
                // A holder's mPosition is an index into tiktokArr.
                TiktokBean tiktokBean = tiktokArr.get(viewHolder.mPosition);
                if (tiktokBean.id == id) {
                    tiktokBean.hide = hide;
                    tiktokBean.title = title;
                    tiktokBean.video_type = video_type;
                    tiktokArr.set(viewHolder.mPosition, tiktokBean);
                    viewHolder.mTitle.setText(title);
                    break;
                } else {
                    if (Const.isMute) {
                        viewHolder.mMute.setImageDrawable(getResources().getDrawable(R.drawable.dkplayer_selector_mute_blue_button));
                    } else {
                        viewHolder.mMute.setImageDrawable(getResources().getDrawable(R.drawable.dkplayer_selector_sound_blue_button));
                    }
                }
            }
        }

        // The page is found by position for the icon and count, but beans are updated by id across
        // the adapter's whole list, so every bean with that id changes. A count of 0 shows the
        // label string instead of a number.
        if (event.action.equals(Const.TIKTOK_SET_LIKE)) {
            BlJSON json = new BlJSON(event.data);
            int isLike = json.getInt("isLike");
            int like_count = json.getInt("like_count");
            int position = json.getInt("position");
            int id = json.getInt("tiktok_id");
            int count = mViewPager.getChildCount();
            for (int i = 0; i < count; i++) {
                View itemView = mViewPager.getChildAt(i);
                TiktokAdapter.ViewHolder viewHolder = (TiktokAdapter.ViewHolder) itemView.getTag();
                if (viewHolder.mPosition == position) {
                    if (isLike == 1)
                        viewHolder.mLike.setImageDrawable(getResources().getDrawable(R.drawable.dkplayer_like_blue_button));
                    else
                        viewHolder.mLike.setImageDrawable(getResources().getDrawable(R.drawable.dkplayer_like_white_button));
                    if (like_count == 0)
                        viewHolder.mLikeCount.setText(getResources().getString(R.string.tiktok_like));
                    else
                        viewHolder.mLikeCount.setText(Utils.getTikTokCount(like_count));
                    for (int j = 0; j < mTiktokAdapter.mVideoBeans.size(); j++) {
                        TiktokBean tiktokBean = mTiktokAdapter.mVideoBeans.get(j);
                        if (tiktokBean.id == id) {
                            tiktokBean.isLike = isLike;
                            tiktokBean.like_count = like_count;
                            mTiktokAdapter.mVideoBeans.set(j, tiktokBean);
                        }
                    }
                    break;
                }
            }
        }
        // Same lookup as the like event: the position picks the page to redraw and the id picks
        // the beans to update.
        if (event.action.equals(Const.TIKTOK_SET_COMMENT)) {
            BlJSON json = new BlJSON(event.data);
            int comment_count = json.getInt("comment_count");
            int position = json.getInt("position");
            int id = json.getInt("tiktok_id");
            int count = mViewPager.getChildCount();
            for (int i = 0; i < count; i++) {
                View itemView = mViewPager.getChildAt(i);
                TiktokAdapter.ViewHolder viewHolder = (TiktokAdapter.ViewHolder) itemView.getTag();
                if (viewHolder.mPosition == position) {

                    if (comment_count == 0)
                        viewHolder.mCommentCount.setText(getResources().getString(R.string.tiktok_comment));
                    else
                        viewHolder.mCommentCount.setText(Utils.getTikTokCount(comment_count));
                    for (int j = 0; j < mTiktokAdapter.mVideoBeans.size(); j++) {
                        TiktokBean tiktokBean = mTiktokAdapter.mVideoBeans.get(j);
                        if (tiktokBean.id == id) {
                            tiktokBean.comment_count = comment_count;
                            mTiktokAdapter.mVideoBeans.set(j, tiktokBean);
                        }
                    }
                    break;
                }
            }
        }
        // Like the like event, but the outer scan has no break and keeps checking the remaining
        // attached pages after the match.
        if (event.action.equals(Const.TIKTOK_SET_COLLECT)) {
            BlJSON json = new BlJSON(event.data);
            int isCollect = json.getInt("isCollect");
            int collect_count = json.getInt("collect_count");
            int position = json.getInt("position");
            int id = json.getInt("tiktok_id");
            int count = mViewPager.getChildCount();
            for (int i = 0; i < count; i++) {
                View itemView = mViewPager.getChildAt(i);
                TiktokAdapter.ViewHolder viewHolder = (TiktokAdapter.ViewHolder) itemView.getTag();
                if (viewHolder.mPosition == position) {
                    if (isCollect == 1)
                        viewHolder.mCollect.setImageDrawable(getResources().getDrawable(R.drawable.dkplayer_collect_blue_button));
                    else
                        viewHolder.mCollect.setImageDrawable(getResources().getDrawable(R.drawable.dkplayer_collect_white_button));
                    if (collect_count == 0)
                        viewHolder.mCollectCount.setText(getResources().getString(R.string.tiktok_collect));
                    else
                        viewHolder.mCollectCount.setText(Utils.getTikTokCount(collect_count));
                    for (int j = 0; j < mTiktokAdapter.mVideoBeans.size(); j++) {
                        TiktokBean tiktokBean = mTiktokAdapter.mVideoBeans.get(j);
                        if (tiktokBean.id == id) {
                            tiktokBean.isCollect = isCollect;
                            tiktokBean.collect_count = collect_count;
                            mTiktokAdapter.mVideoBeans.set(j, tiktokBean);
                        }
                    }
                }
            }
        }
        if (event.action.equals(Const.TIKTOK_SET_MUTE)) {
            // Toggles the player's mute, stores it globally and redraws the mute icon on every
            // attached page.
            mVideoView.setMute(!mVideoView.isMute());
            Const.isMute = mVideoView.isMute();
            int count = mViewPager.getChildCount();
            for (int i = 0; i < count; i++) {
                View itemView = mViewPager.getChildAt(i);
                TiktokAdapter.ViewHolder viewHolder = (TiktokAdapter.ViewHolder) itemView.getTag();
                if (Const.isMute) {
                    viewHolder.mMute.setImageDrawable(getResources().getDrawable(R.drawable.dkplayer_selector_mute_blue_button));
                } else {
                    viewHolder.mMute.setImageDrawable(getResources().getDrawable(R.drawable.dkplayer_selector_sound_blue_button));
                }
            }
        }

    }


    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView reads arguments, so from is still empty on first
        // attach and the service list is taken; activity mode later replaces it with the passed
        // list.
        if (from.isEmpty())
            tiktokArr = CalawaService.tiktokArr;
    }

    @Override
    public void onResume() {
        super.onResume();
        // After onStop releases the player its state is idle, so the current page is started
        // again; after only a pause, playback resumes.
        if (mVideoView.getCurrentPlayState() == VideoView.STATE_IDLE)
            startPlay(from.isEmpty() ? Const.mCurPos : mPosition);
        else
            mVideoView.resume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releasing on stop frees the player, and onResume restarts it through startPlay.
        mVideoView.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        mVideoView.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView.
        EventBus.getDefault().unregister(this);
        if (mPreloadManager != null) {
            // Cancels any preload work still queued before the video cache is cleared.
            mPreloadManager.removeAllPreloadTask();
        }
        //清除视频缓存
        ProxyTikTokCacheManager.clearAllCache(getContext());
    }

    /**
     * Stores the callback that receives scroll positions.
     */
    public void setActivity(ICallBack iCallBack) {
        this.iCallBack = iCallBack;
    }


    /**
     * Implemented by the host to learn the pager position during scrolling.
     */
    interface ICallBack {
        void sendCurrPosition(int position);
    }


}
