/*
 * Shows one user's profile page: avatar, nickname, counters and a tabbed pager of that user's
 * short-video works, opened with a username extra. onCreate builds the action bar, content views,
 * fragments and pager, fills the profile from UserDAO, and then asks TikTokManager for the works.
 * The reply arrives later as an EventBus Event, which onMessageEvent parses as JSON and pushes
 * into the WorksFragment pages and count labels. Tapping a work opens TikTokActivity with the
 * whole list and the tapped position. The EventBus registration made in onCreate is released in
 * onDestroy.
 */
package com.elbelor.TikTok.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;
import com.hjq.toast.Toaster;
import com.elbelor.Const.ActivityManager;
import com.elbelor.Const.Const;
import com.elbelor.R;
import com.elbelor.TikTok.TikTokActivity;
import com.elbelor.TikTok.TikTokManager;
import com.elbelor.TikTok.TiktokBean;
import com.elbelor.main.BaseActivity;
import com.elbelor.user.User;
import com.elbelor.user.UserDAO;
import com.elbelor.util.Event;
import com.elbelor.util.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TiktokListActivity extends BaseActivity {

    /**
     * These lists are replaced, not mutated, by onMessageEvent; the item callbacks read the field
     * when tapped, so they always pass the latest list.
     */
    private List<TiktokBean> userWorks = new ArrayList<>();
    private List<TiktokBean> collectWorks = new ArrayList<>();
    private List<TiktokBean> likeWorks = new ArrayList<>();

    private WorksFragment userWorksFragment;
    /**
     * Stays null unless initFragments builds the owner-only tabs; onMessageEvent checks the same
     * condition before calling setData on it.
     */
    private WorksFragment collectWorksFragment;
    private WorksFragment likeWorksFragment;

    private String username;
    private User user;

    private WorksFragment.OnClickListenerInterface listener;

    private ImageView ivAvatar, ivBack, ivSettings;

    private TextView tvUsername, tvUserId, tvLikesCount,
            tvMutualFollowCount, tvFollowingCount, tvFollowersCount,
            tvEditProfile;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String[] tabTitles;
    private List<Fragment> fragments;

    private ImageButton back_btn;
    private TextView titleView;

    /**
     * The username extra is required, because onCreate and initActionBar read it and call equals
     * on it.
     */
    public static void startActivity(Context context, String username) {
        Intent intent = new Intent(context, TiktokListActivity.class);
        intent.putExtra("username", username);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before getDataFromWeb, so the asynchronous reply cannot arrive
        // while nothing is subscribed.
        EventBus.getDefault().register(this);

        username = getIntent().getStringExtra("username");
        // The publish button's click handler reads user.level from this lookup.
        user = UserDAO.getInstance().getUserByUsername(username);

        // 初始化数据
        initActionBar();
        // Order matters: initViews sets the layout and tabTitles, initFragments reads tabTitles,
        // and setupViewPager needs both viewPager and the fragment list.
        initViews();
        initUserData();
        initFragments();
        setupViewPager();
        setupListeners();
        loadUserInfo();
        // The request is sent last, because the reply handler writes into userWorksFragment and
        // the counter TextViews, which must already exist.
        getDataFromWeb();
    }

    private void getDataFromWeb() {
        // Nothing is returned here; the result comes back through onMessageEvent with the action
        // Const.TIKTOK_GET_USER_DATAS.
        TikTokManager.getInstance().getUserTikToks(username);
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // The buttons and title come from the action bar's custom view, not from the content
        // layout, which is why this runs before initViews.
        back_btn = (ImageButton) actionBar.getCustomView().findViewById(R.id.left_btn1);
        titleView = (TextView)actionBar.getCustomView().findViewById(R.id.title);
        titleView.setText(getResources().getString(R.string.tiktok_title));

        // 返回按钮本身就是不可见
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.getInstance().finishActivity();
            }
        });

        // 发布作品按钮，仅在自己的主页显示
        ImageButton right_button = (ImageButton) actionBar.getCustomView().findViewById(R.id.right_btn1);
        // The publish button appears only when the profile's username matches the logged-in
        // username.
        if ( username.equals(Utils.getUsername())) {
            right_button.setBackground(getDrawable(R.drawable.icon_add));
            right_button.setVisibility(View.VISIBLE);
        }
        else {
            right_button.setVisibility(View.GONE);
        }

        right_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A level above 14 blocks publishing with a toast. For example, level 15 shows the
                // toast, while level 14 opens the publish screen.
                if (user.level>14) {
                    Toaster.show(R.string.tiktok_not_publish_video);
                }
                else {
                    Intent intent = new Intent(TiktokListActivity.this, TiktokPublishActivity.class);
                    // Request code 100 is the one onActivityResult checks for a successful
                    // publish.
                    startActivityForResult(intent, 100);
                }
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.tiktok_list_activity);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        ivAvatar = findViewById(R.id.iv_avatar);
        tvUsername = findViewById(R.id.tv_username);
        tvUserId = findViewById(R.id.tv_user_id);
        tvLikesCount = findViewById(R.id.tv_likes_count);
        tvMutualFollowCount = findViewById(R.id.tv_mutual_follow_count);
        tvFollowingCount = findViewById(R.id.tv_following_count);
        tvFollowersCount = findViewById(R.id.tv_followers_count);

        // 配置标签页标题
        tabTitles = new String[]{
                getString(R.string.tab_my_works)
        };

    }

    private void initUserData() {
    }

    private void loadUserInfo() {
        // The user is fetched again rather than reusing the field, so a return with request 101
        // shows the updated avatar and nickname.
        user = UserDAO.getInstance().getUserByUsername(username);
        // 加载用户头像
        Glide.with(this)
                .load(Utils.getServerImagesUrl() + user.avatar)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.default_avatar)
                        .circleCrop())
                .circleCrop()
                .into(ivAvatar);

        // 设置用户信息
        tvUsername.setText(user.nickname);

    }

    /**
     * Shortens a count with a unit suffix. 999 gives "999", 1500 gives "1.5K", 25000 is divided by
     * ten thousand to give "2.5W", and 1234567 gives "1.23M" through the "#.##" pattern. "%.1f"
     * rounds, so 9999 becomes "10.0K". The decimal separator follows the default locale.
     */
    private String formatNumber(int count) {
        if (count < 1000) {
            return String.valueOf(count);
        } else if (count < 10000) {
            double value = count / 1000.0;
            return String.format(Locale.getDefault(), "%.1fK", value);
        } else if (count < 1000000) {
            double value = count / 10000.0;
            return String.format(Locale.getDefault(), "%.1fW", value);
        } else {
            DecimalFormat df = new DecimalFormat("#.##M");
            double value = count / 1000000.0;
            return df.format(value);
        }
    }


    /**
     * Index 0 is always the user's own works. Indices 1 and 2 are added only for the owner when
     * more than one tab title exists; with the single title set in initViews, only the works page
     * is built.
     */
    private void initFragments() {
        fragments = new ArrayList<>();

        // 我的作品
        userWorksFragment = WorksFragment.newInstance(0, new WorksFragment.OnClickListenerInterface() {
            @Override
            public void onItemClicked(TiktokBean work, int position) {
                // The callback ignores the work argument and passes the whole list field with the
                // position, so TikTokActivity can page through every item.
                onClicked(userWorks, position);
            }
        });
        fragments.add(userWorksFragment);

        // 只有查看自己的数据且有多个标签页时，才添加收藏和喜欢
        if (Utils.getUsername().equals(username) && tabTitles.length>1) {


            // 收藏
            collectWorksFragment = WorksFragment.newInstance(1, new WorksFragment.OnClickListenerInterface() {
                @Override
                public void onItemClicked(TiktokBean work, int position) {
                    onClicked(collectWorks, position);
                }
            });

            fragments.add(collectWorksFragment);

            // 喜欢
            likeWorksFragment = WorksFragment.newInstance(2, new WorksFragment.OnClickListenerInterface() {
                @Override
                public void onItemClicked(TiktokBean work, int position) {
                    onClicked(likeWorks, position);
                }
            });
            fragments.add(likeWorksFragment);
        }
    }

    private void setupViewPager() {
        // getPageTitle indexes tabTitles by pager position, so tabTitles needs at least as many
        // entries as fragments.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
        });
        // The tabs are created from the adapter's page count and titles, so this must follow
        // setAdapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupListeners() {

        // 互相关注
        tvMutualFollowCount.setOnClickListener(v -> {
            // TODO 跳转到互相关注列表
        });

        // 关注
        tvFollowingCount.setOnClickListener(v -> {
            // TODO 跳转到关注列表
        });

        // 粉丝/
        tvFollowersCount.setOnClickListener(v -> {
            // TODO 跳转到粉丝列表
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 is the publish screen. Code 101 with returned data makes loadUserInfo reread
        // the profile.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            WorksFragment fragment = (WorksFragment) fragments.get(0);
        } else if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            // 有数据返回时，重新加载用户信息
            loadUserInfo();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate, so the finished activity no longer receives
        // events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * MAIN delivery lets the handler update views and fragments directly from the network reply.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        // Events with no action are dropped, and any action other than the user-data one is
        // ignored.
        if (event.action == null)
            return;

        if (event.action.equals(Const.TIKTOK_GET_USER_DATAS)) {
            System.out.println("---TIKTOK_GET_USER_DATAS----event.data:"+event.data);
            // 1. 解析字符串为 JSONObject
            JSONObject jsonObject = JSON.parseObject(event.data);
            JSONArray userWorksArray = jsonObject.getJSONArray("userWorks");
            // The array is serialized again and parsed into TiktokBean objects, and the new list
            // replaces the field that the item callbacks read.
            userWorks = JSON.parseArray(userWorksArray.toJSONString(), TiktokBean.class);
            userWorksFragment.setData(userWorks);

            // 如果是看自己数据，则可以看到收藏以及喜欢，如果是查看别人的数据，则只能看到作品
            if (Utils.getUsername().equals(username) && tabTitles.length>1) {
                // 互相关注
                int mutualFollowCount = (int)jsonObject.get("mutualFollowCount");
                tvMutualFollowCount.setText(formatNumber(mutualFollowCount));
                JSONArray collectWorksArray = jsonObject.getJSONArray("collectWorks");
                collectWorks = JSON.parseArray(collectWorksArray.toJSONString(), TiktokBean.class);
                collectWorksFragment.setData(collectWorks);
                JSONArray likeWorksArray = jsonObject.getJSONArray("likeWorks");
                likeWorks = JSON.parseArray(likeWorksArray.toJSONString(), TiktokBean.class);
                likeWorksFragment.setData(likeWorks);
            }

            // 获赞
            int likeCount = (int)jsonObject.get("likeCount");
            tvLikesCount.setText(formatNumber(likeCount));

            // 关注
            int followCount = (int)jsonObject.get("followCount");
            tvFollowingCount.setText(formatNumber(followCount));

            // 粉丝/
            int followersCount = (int)jsonObject.get("followersCount");
            tvFollowersCount.setText(formatNumber(followersCount));


        }
    }

    public void onClicked(List<TiktokBean> datas, int position) {
        Intent intent = new Intent(this, TikTokActivity.class);
        // The cast requires datas to be an ArrayList, and TiktokBean must be Parcelable for the
        // list to travel in the Intent.
        intent.putParcelableArrayListExtra("datas", (ArrayList<? extends Parcelable>) datas);
        intent.putExtra("position", position);
        // The username goes along with the list and the start position, so TikTokActivity knows
        // whose works it is showing.
        intent.putExtra("username", username);
        startActivity(intent);
    }
}
