/*
 * Shows one user's happiness figures: ring views with the latest value of each measure, a line
 * chart per measure over time, and the person, family, friend, help, money and hobby base
 * percentages. onCreate reads the target user and chat from the intent, builds the action bar and
 * views, fills them from the local HappyDAO cache, and then asks HappyManager to fetch base and
 * item data from the web. When the fetch-finished event arrives on the main thread, initData runs
 * again and redraws everything from the refreshed cache. The action bar menu leads to the other
 * plates for the same user, checking view permissions first and closing this screen on each move.
 */
package com.elbelor.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hjq.toast.Toaster;
import com.elbelor.Const.ActivityManager;
import com.elbelor.Const.Const;
import com.elbelor.R;
import com.elbelor.abo.AboListActivity;
import com.elbelor.happy.HappyBaseItem;
import com.elbelor.happy.HappyDAO;
import com.elbelor.happy.HappyManager;
import com.elbelor.happy.HappyValueItem;
import com.elbelor.happy.LoopView;
import com.elbelor.happy.NewLineChartView;
import com.elbelor.main.BaseActivity;
import com.elbelor.story.StoryListActivity;
import com.elbelor.util.DateUtil;
import com.elbelor.util.Event;
import com.elbelor.util.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subscribes to EventBus for its whole lifetime, from onCreate to onDestroy, so it can redraw when
 * web data lands; the username and chatName extras drive every lookup and navigation.
 */
public class UserHappyActivity extends BaseActivity {

    /**
     * Ring views, one per measure, that show the latest recorded value; initData sets their colour
     * and label before each redraw.
     */
    private LoopView happy_loopview;
    private LoopView meaning_loopview;
    private LoopView efficiency_loopview;
    private LoopView person_loopview;
    private LoopView family_loopview;
    private LoopView friend_loopview;
    private LoopView help_loopview;
    private LoopView money_loopview;
    private LoopView hobby_loopview;

    /**
     * Containers that each hold one chart; initData empties them before drawCurve adds a new
     * chart, so repeated refreshes do not stack charts.
     */
    private LinearLayout value_curve_layout;
    private LinearLayout meaning_curve_layout;
    private LinearLayout efficiency_curve_layout;
    private LinearLayout person_curve_layout;
    private LinearLayout family_curve_layout;
    private LinearLayout friend_curve_layout;
    private LinearLayout help_curve_layout;
    private LinearLayout money_curve_layout;
    private LinearLayout hobby_curve_layout;

    /**
     * Labels for the base percentages, filled from hbItem or with a blank "  %" when there is
     * none.
     */
    private TextView hb_person_tv;
    private TextView hb_family_tv;
    private TextView hb_friend_tv;
    private TextView hb_help_tv;
    private TextView hb_money_tv;
    private TextView hb_hobby_tv;

    private String chatName;
    private String username;
    /**
     * Replaced wholesale by each initData call with whatever HappyDAO returns; the last element
     * feeds the ring views.
     */
    private List<HappyValueItem> hvItems = new ArrayList<>(); //happy_value items数据
    /**
     * Also replaced in initData and may then be null, which initData checks before reading its
     * fields.
     */
    private HappyBaseItem hbItem = new HappyBaseItem(); //happy_base项的数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before the web requests below so that the finish event they post
        // cannot arrive before this activity is listening.
        EventBus.getDefault().register(this);
        // Both extras must be read before initActionBarView, which compares username against the
        // logged-in user and passes both on through every menu intent.
        username = getIntent().getStringExtra("username");
        chatName = getIntent().getStringExtra("chatName");
        initActionBarView();
        // initView must run before initData, because initData writes into the views that initView
        // looks up after setContentView.
        initView();
        // Draws straight away from the local cache; the two web calls below then refresh the data,
        // and onMessageEvent redraws once they finish.
        initData();
        HappyManager.getInstance().getHappyBaseFromWeb(username);
        HappyManager.getInstance().getHappyItemsFromWeb(username);
    }

    /**
     * Expects the support action bar to have a custom view that contains left_btn1, left_btn,
     * title and right_btn1; each is looked up through getCustomView().
     */
    private void initActionBarView() {

        ActionBar actionBar = getSupportActionBar();

        //返回按钮
        ImageButton nav_title_btn1 = (ImageButton) actionBar.getCustomView()
                .findViewById(R.id.left_btn1);
        nav_title_btn1.setVisibility(View.VISIBLE);
        nav_title_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back is handled through the app's ActivityManager rather than finish() on this
                // instance.
                ActivityManager.getInstance().finishActivity();
            }
        });


        // 查看他人时，身份图标按钮显示被查看用户的头像

        if(!username.equals(Utils.getUsername())){
            ImageButton view_nav_title_btn = (ImageButton) actionBar.getCustomView()
                    .findViewById(R.id.left_btn);
            view_nav_title_btn.setVisibility(View.VISIBLE);

            // The user record comes from the local UserDAO cache; its avatar field is a path
            // appended to the server image base URL.
            User toChatUser = UserDAO.getInstance().getUserByUsername(username);
            String avatarPath = Utils.getServerImagesUrl() + toChatUser.avatar;

            // Glide shows default_avatar while loading and on error, decodes in RGB_565, crops to
            // a circle, loads a 10% thumbnail first and caches on disk.
            Glide.with(UserHappyActivity.this).load(avatarPath)
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .circleCrop()
                    .thumbnail(0.1f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(view_nav_title_btn);
        }


        //标题
        TextView characterParentView = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        // The title shows the main_frag_abo string.
        characterParentView.setText(getResources().getString(R.string.main_frag_abo));



        //右面菜单按钮
        ImageButton nav_title_btn = (ImageButton) actionBar.getCustomView()
                .findViewById(R.id.right_btn1);
        nav_title_btn.setBackground(getResources().getDrawable(R.drawable.icon_menu));
        nav_title_btn.setVisibility(View.VISIBLE);
        nav_title_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new popup is built on every tap, so menu state such as the disabled happy
                // entry is set afresh each time.
                PopupMenu popup = new PopupMenu(UserHappyActivity.this, view);
                popup.inflate(R.menu.abo_nav_menu);
                MenuItem item1 = popup.getMenu().findItem(R.id.abo_menu_happy);
                MenuItem item3 = popup.getMenu().findItem(R.id.abo_menu_story);
                popup.getMenu().findItem(R.id.abo_menu_goal);
                popup.getMenu().findItem(R.id.abo_menu_story_note);
                popup.getMenu().findItem(R.id.abo_menu_strategy);
                popup.getMenu().findItem(R.id.abo_menu_abo);
                popup.getMenu().findItem(R.id.abo_menu_result);
                popup.getMenu().findItem(R.id.abo_menu_todo);
                popup.getMenu().findItem(R.id.abo_menu_wisdom);

                // The happy entry gets its icon and ratio title and is disabled, so on this screen
                // it cannot be picked.
                item1.setIcon(R.drawable.icon_happy);
                item1.setTitle(R.string.abo_happy_happy_ratio);
                item1.setEnabled(false);

                // The story entry is forced visible whatever the menu resource sets.
                item3.setVisible(true);

                // PopupMenu hides item icons by default; this looks up its private mPopup helper
                // and calls setForceShowIcon(true) on it by reflection. The loop stops at the
                // first field named mPopup, and any failure, such as a missing field or method, is
                // only printed, so the menu still opens without icons.
                try {
                    //以下代码为：在菜单中加入图标，通过反射方法强制显示菜单中的图标
                    Field[] fields = popup.getClass().getDeclaredFields();
                    for (Field field : fields) {
                        if ("mPopup".equals(field.getName())) {
                            field.setAccessible(true);
                            Object menuPopupHelper = field.get(popup);
                            Class<?> classPopupHelper = Class.forName(menuPopupHelper
                                    .getClass().getName());
                            Method setForceIcons = classPopupHelper.getMethod(
                                    "setForceShowIcon", boolean.class);
                            setForceIcons.invoke(menuPopupHelper, true);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Each branch either shows a toast and stays here when the permission check fails,
                // or opens the target screen for the same chatName and username and then closes
                // the current activity through ActivityManager; returning true marks the click as
                // handled.
                popup.setOnMenuItemClickListener(item -> {
                    int id = item.getItemId();
                    if (id == R.id.abo_menu_happy) {
                        System.out.println("------点击Happy----------");
                        // Unlike the other branches, this one checks the happy permission even
                        // when the shown user is the logged-in user.
                        if(!CheckPermission.checkCanSee(chatName, username, "happy")){
                            Toaster.show(R.string.chat_restricted_permissions_view_user_happy);
                            return true;
                        }
                        // Restarts this same activity with the same extras, which reloads the page
                        // from scratch.
                        Intent intent = new Intent(UserHappyActivity.this, UserHappyActivity.class);
                        intent.putExtra("chatName", chatName);
                        intent.putExtra("username", username);
                        startActivity(intent);
                        ActivityManager.getInstance().finishActivity();
                        return true;
                    }
                    if (id == R.id.abo_menu_story) {
                        System.out.println("------点击Story----------");
                        // Viewing one's own data skips the check; for another user,
                        // CheckPermission.checkCanSee must allow the story plate within this chat.
                        if(!username.equals(Utils.getUsername())&&!CheckPermission.checkCanSee(chatName, username, "story")){
                            Toaster.show(R.string.chat_restricted_permissions_view_user_story);
                            return true;
                        }
                        Intent intent = new Intent(UserHappyActivity.this, StoryListActivity.class);
                        intent.putExtra("chatName", chatName);
                        intent.putExtra("username", username);
                        startActivity(intent);
                        ActivityManager.getInstance().finishActivity();
                        return true;
                    }
                    if (id == R.id.abo_menu_story_note) {
                        System.out.println("------点击StoryNote----------");
                        if(!username.equals(Utils.getUsername())&&!CheckPermission.checkCanSee(chatName, username, "story_note")){
                            Toaster.show(R.string.chat_restricted_permissions_view_user_story_note);
                            return true;
                        }
                        Intent intent = new Intent(UserHappyActivity.this, AboListActivity.class);
                        intent.putExtra("chatName", chatName);
                        intent.putExtra("username", username);
                        intent.putExtra("plate", Const.ABO_PLATE_STORY_NOTE);
                        startActivity(intent);
                        ActivityManager.getInstance().finishActivity();
                        return true;
                    }
                    if (id == R.id.abo_menu_goal) {
                        System.out.println("------点击Goal----------");
                        if(!username.equals(Utils.getUsername())&&!CheckPermission.checkCanSee(chatName, username, "goal")){
                            Toaster.show(R.string.chat_restricted_permissions_view_user_goal);
                            return true;
                        }
                        Intent intent = new Intent(UserHappyActivity.this, AboListActivity.class);
                        intent.putExtra("chatName", chatName);
                        intent.putExtra("username", username);
                        intent.putExtra("plate", Const.ABO_PLATE_GOAL);
                        startActivity(intent);
                        ActivityManager.getInstance().finishActivity();
                        return true;
                    }
                    if (id == R.id.abo_menu_strategy) {
                        System.out.println("------点击Strategy----------");
                        if(!username.equals(Utils.getUsername())&&!CheckPermission.checkCanSee(chatName, username, "strategy")){
                            Toaster.show(R.string.chat_restricted_permissions_view_user_strategy);
                            return true;
                        }
                        Intent intent = new Intent(UserHappyActivity.this, AboListActivity.class);
                        intent.putExtra("chatName", chatName);
                        intent.putExtra("username", username);
                        intent.putExtra("plate", Const.ABO_PLATE_STRATEGY);
                        startActivity(intent);
                        ActivityManager.getInstance().finishActivity();
                        return true;
                    }
                    if (id == R.id.abo_menu_abo) {
                        System.out.println("------点击ABO12----------");
                        if(!username.equals(Utils.getUsername())&&!CheckPermission.checkCanSee(chatName, username, "abo12")){
                            Toaster.show(R.string.chat_restricted_permissions_view_user_abo12);
                            return true;
                        }
                        Intent intent = new Intent(UserHappyActivity.this, AboListActivity.class);
                        intent.putExtra("chatName", chatName);
                        intent.putExtra("username", username);
                        intent.putExtra("plate", Const.ABO_PLATE_ABO12);
                        startActivity(intent);
                        ActivityManager.getInstance().finishActivity();
                        return true;
                    }
                    if (id == R.id.abo_menu_result) {
                        System.out.println("------点击Result----------");
                        if(!username.equals(Utils.getUsername())&&!CheckPermission.checkCanSee(chatName, username, "result")){
                            Toaster.show(R.string.chat_restricted_permissions_view_user_result);
                            return true;
                        }
                        Intent intent = new Intent(UserHappyActivity.this, AboListActivity.class);
                        intent.putExtra("chatName", chatName);
                        intent.putExtra("username", username);
                        intent.putExtra("plate", Const.ABO_PLATE_RESULTS);
                        startActivity(intent);
                        ActivityManager.getInstance().finishActivity();
                        return true;
                    }
                    if (id == R.id.abo_menu_todo) {
                        System.out.println("------点击Todo----------");
                        if(!username.equals(Utils.getUsername())&&!CheckPermission.checkCanSee(chatName, username, "todo")){
                            Toaster.show(R.string.chat_restricted_permissions_view_user_todo);
                            return true;
                        }
                        Intent intent = new Intent(UserHappyActivity.this, AboListActivity.class);
                        intent.putExtra("chatName", chatName);
                        intent.putExtra("username", username);
                        intent.putExtra("plate", Const.ABO_PLATE_TODO);
                        startActivity(intent);
                        ActivityManager.getInstance().finishActivity();
                        return true;
                    }
                    if (id == R.id.abo_menu_wisdom) {
                        System.out.println("------点击Wisdom----------");
                        if(!username.equals(Utils.getUsername())&&!CheckPermission.checkCanSee(chatName, username, "wisdom")){
                            Toaster.show(R.string.chat_restricted_permissions_view_user_wisdom);
                            return true;
                        }
                        Intent intent = new Intent(UserHappyActivity.this, AboListActivity.class);
                        intent.putExtra("chatName", chatName);
                        intent.putExtra("username", username);
                        intent.putExtra("plate", Const.ABO_PLATE_WISDOM);
                        startActivity(intent);
                        ActivityManager.getInstance().finishActivity();
                        return true;
                    }
                    // An id that matches none of the branches is left unhandled.
                    return false;
                });
                popup.show();
            }
        });
    }

    /**
     * Inflates the shared main_abo_fragment layout and caches every view that initData later
     * fills.
     */
    private void initView() {

        setContentView(R.layout.main_abo_fragment);
        meaning_loopview = (LoopView) findViewById(R.id.meaning_loopview);
        efficiency_loopview = (LoopView) findViewById(R.id.efficiency_loopview);
        happy_loopview = (LoopView) findViewById(R.id.happy_loopview);
        family_loopview = (LoopView) findViewById(R.id.family_loopview);
        friend_loopview = (LoopView) findViewById(R.id.friend_loopview);
        help_loopview = (LoopView) findViewById(R.id.help_loopview);
        person_loopview = (LoopView) findViewById(R.id.person_loopview);
        money_loopview = (LoopView) findViewById(R.id.money_loopview);
        hobby_loopview = (LoopView) findViewById(R.id.hobby_loopview);

        value_curve_layout = (LinearLayout) findViewById(R.id.value_curve_layout);
        meaning_curve_layout = (LinearLayout) findViewById(R.id.meaning_curve_layout);
        efficiency_curve_layout = (LinearLayout) findViewById(R.id.efficiency_curve_layout);
        person_curve_layout = (LinearLayout) findViewById(R.id.person_curve_layout);
        family_curve_layout = (LinearLayout) findViewById(R.id.family_curve_layout);
        friend_curve_layout = (LinearLayout) findViewById(R.id.friend_curve_layout);
        help_curve_layout = (LinearLayout) findViewById(R.id.help_curve_layout);
        money_curve_layout = (LinearLayout) findViewById(R.id.money_curve_layout);
        hobby_curve_layout = (LinearLayout) findViewById(R.id.hobby_curve_layout);

        hb_person_tv = (TextView) findViewById(R.id.hb_person_tv);
        hb_family_tv = (TextView) findViewById(R.id.hb_family_tv);
        hb_friend_tv = (TextView) findViewById(R.id.hb_friend_tv);
        hb_help_tv = (TextView) findViewById(R.id.hb_help_tv);
        hb_money_tv = (TextView) findViewById(R.id.hb_money_tv);
        hb_hobby_tv = (TextView) findViewById(R.id.hb_hobby_tv);
    }

    /**
     * Safe to call more than once: it reloads both values from HappyDAO, resets every ring view,
     * clears and rebuilds all nine charts, and rewrites the base labels.
     */
    private void initData() {
        hbItem = HappyDAO.getInstance().getHappyBase(username);
        hvItems = HappyDAO.getInstance().getHappyItems(username);

        // With an empty list the ring views keep their earlier text; only their colour and label
        // are reset below.
        if (hvItems.size() > 0) {
            // The last element of the list is taken as the current value for every measure.
            HappyValueItem lastItem = hvItems.get(hvItems.size() - 1);
            happy_loopview.setText(lastItem.value);
            meaning_loopview.setText(lastItem.meaning);
            efficiency_loopview.setText(lastItem.efficiency);
            person_loopview.setText(lastItem.person);
            family_loopview.setText(lastItem.family);
            friend_loopview.setText(lastItem.friend);
            help_loopview.setText(lastItem.help);
            money_loopview.setText(lastItem.money);
            hobby_loopview.setText(lastItem.hobby);
        }

        happy_loopview.setcolor(Color.GREEN);
        // Only the first space-separated word of each ratio string is used as the ring label; a
        // string such as "Happy ratio" would give "Happy".
        happy_loopview.setstring(getResources().getString(R.string.abo_happy_happy_ratio).split(" ")[0]);
        // invalidate() makes each ring repaint with its new colour and label.
        happy_loopview.invalidate();
        meaning_loopview.setcolor(Color.RED);
        meaning_loopview.setstring(getResources().getString(R.string.abo_happy_meaning_ratio).split(" ")[0]);
        meaning_loopview.invalidate();
        efficiency_loopview.setcolor(Color.YELLOW);
        efficiency_loopview.setstring(getResources().getString(R.string.abo_happy_efficiency_ratio).split(" ")[0]);
        efficiency_loopview.invalidate();
        // The six base measures share blue, while happy, meaning and efficiency each have their
        // own colour.
        person_loopview.setcolor(Color.BLUE);
        person_loopview.setstring(getResources().getString(R.string.abo_happy_person_ratio).split(" ")[0]);
        person_loopview.invalidate();
        family_loopview.setcolor(Color.BLUE);
        family_loopview.setstring(getResources().getString(R.string.abo_happy_family_ratio).split(" ")[0]);
        family_loopview.invalidate();
        friend_loopview.setcolor(Color.BLUE);
        friend_loopview.setstring(getResources().getString(R.string.abo_happy_friend_ratio).split(" ")[0]);
        friend_loopview.invalidate();
        money_loopview.setcolor(Color.BLUE);
        money_loopview.setstring(getResources().getString(R.string.abo_happy_money_ratio).split(" ")[0]);
        money_loopview.invalidate();
        help_loopview.setcolor(Color.BLUE);
        help_loopview.setstring(getResources().getString(R.string.abo_happy_help_ratio).split(" ")[0]);
        help_loopview.invalidate();
        hobby_loopview.setcolor(Color.BLUE);
        hobby_loopview.setstring(getResources().getString(R.string.abo_happy_hobby_ratio).split(" ")[0]);
        hobby_loopview.invalidate();

        // Clearing first matters because drawCurve only adds; without this, every refresh would
        // append another chart under the old one.
        value_curve_layout.removeAllViews();
        meaning_curve_layout.removeAllViews();
        efficiency_curve_layout.removeAllViews();
        person_curve_layout.removeAllViews();
        family_curve_layout.removeAllViews();
        friend_curve_layout.removeAllViews();
        help_curve_layout.removeAllViews();
        money_curve_layout.removeAllViews();
        hobby_curve_layout.removeAllViews();
        drawCurve(value_curve_layout, hvItems, Const.ABO_HAPPY_PLATE_VALUE);
        drawCurve(meaning_curve_layout, hvItems, Const.ABO_HAPPY_PLATE_MEANING);
        drawCurve(efficiency_curve_layout, hvItems, Const.ABO_HAPPY_PLATE_EFFICIENCY);
        drawCurve(person_curve_layout, hvItems, Const.ABO_HAPPY_PLATE_PERSON);
        drawCurve(family_curve_layout, hvItems, Const.ABO_HAPPY_PLATE_FAMILY);
        drawCurve(friend_curve_layout, hvItems, Const.ABO_HAPPY_PLATE_FRIEND);
        drawCurve(help_curve_layout, hvItems, Const.ABO_HAPPY_PLATE_HELP);
        drawCurve(money_curve_layout, hvItems, Const.ABO_HAPPY_PLATE_MONEY);
        drawCurve(hobby_curve_layout, hvItems, Const.ABO_HAPPY_PLATE_HOBBY);

        // A missing base record shows a blank "  %" in every label instead of reading fields from
        // null.
        if(hbItem == null) {
            hb_person_tv.setText("  %");
            hb_family_tv.setText("  %");
            hb_friend_tv.setText("  %");
            hb_help_tv.setText("  %");
            hb_money_tv.setText("  %");
            hb_hobby_tv.setText("  %");
        }else{
            // Base fields are shown as stored, with a percent sign appended.
            hb_person_tv.setText(hbItem.person + "%");
            hb_family_tv.setText(hbItem.family + "%");
            hb_friend_tv.setText(hbItem.friend + "%");
            hb_help_tv.setText(hbItem.help + "%");
            hb_money_tv.setText(hbItem.money + "%");
            hb_hobby_tv.setText(hbItem.hobby + "%");
        }
    }

    /**
     * Builds one line chart for the measure named by happy_plate: x labels from each item's edit
     * date, y ticks 0 to 100, and a map from each x label to that item's value.
     */
    private void drawCurve( LinearLayout curve_layout, List<HappyValueItem> hvList, String happy_plate) {
        // X轴的日期标签
        List<String> xRawDatas = new ArrayList<>();
        List<Integer> yRawDatas = new ArrayList<>();    //Y轴的数据
        HashMap<String, Float> raw_data_map = new HashMap<>();  // 日期标签到数值的映射

        String dateTemp = "";
        // Counts records within one day and restarts at 1 when the date changes from the previous
        // item.
        int dateCount = 1;
        //获得月-日，同一天的记录按序号区分
        for (int i = 0; i < hvList.size(); i++) {
            HappyValueItem hviTemp = hvList.get(i);
            // Only month and day are kept, so records from the same calendar day in different
            // years produce the same date string.
            String date = DateUtil.timeMillisToDateStr(hviTemp.edit_time, "MM-dd");
            if(!dateTemp.equals(date)){
                dateCount = 1;
            }

            // Adjacent records on one day get numbered labels; edit times on 03-05, 03-05 and
            // 03-06 give "03-05(1)", "03-05(2)" and "03-06(1)". The counter is increased after it
            // is used.
            String concatDate = date + "(" + dateCount++ + ")";

            xRawDatas.add(concatDate);

            String ratio = "";
            // Each check is independent and at most one matches a given plate; if none matches,
            // ratio stays empty.
            if(happy_plate.equals(Const.ABO_HAPPY_PLATE_VALUE)) {
                ratio = hviTemp.value;
            }

            if(happy_plate.equals(Const.ABO_HAPPY_PLATE_PERSON)) {
                ratio = hviTemp.person;
            }

            if(happy_plate.equals(Const.ABO_HAPPY_PLATE_FAMILY)) {
                ratio = hviTemp.family;
            }

            if(happy_plate.equals(Const.ABO_HAPPY_PLATE_FRIEND)) {
                ratio = hviTemp.friend;
            }

            if(happy_plate.equals(Const.ABO_HAPPY_PLATE_HELP)) {
                ratio = hviTemp.help;
            }

            if(happy_plate.equals(Const.ABO_HAPPY_PLATE_MONEY)) {
                ratio = hviTemp.money;
            }
            if(happy_plate.equals(Const.ABO_HAPPY_PLATE_HOBBY)) {
                ratio = hviTemp.hobby;
            }
            if(happy_plate.equals(Const.ABO_HAPPY_PLATE_MEANING)) {
                ratio = hviTemp.meaning;
            }
            if(happy_plate.equals(Const.ABO_HAPPY_PLATE_EFFICIENCY)) {
                ratio = hviTemp.efficiency;
            }

            // The value string is parsed as a float and stored under its label; the chart looks
            // values up through these labels, in the order held in xRawDatas.
            raw_data_map.put(concatDate, Float.valueOf(ratio));
            // Remembered so the next item can tell whether it falls on the same day.
            dateTemp = date;
        }

        //获得百分比刻度
        for(int i = 0; i < 5; i++){
            // Gives the ticks 0, 25, 50, 75 and 100, a percentage scale.
            yRawDatas.add(25 * i);
        }

        // A fresh chart view is created on every call and owned by the layout it is added to.
        NewLineChartView newLineChartView = new NewLineChartView(this);
        newLineChartView.setValue(raw_data_map, xRawDatas, yRawDatas);

        curve_layout.addView(newLineChartView);
    }

    /**
     * Delivered on the main thread because initData touches views; any other action string is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        // Raised once the web data has been fetched; initData then rebuilds the screen from the
        // refreshed cache.
        if (event.action.equals(Const.ABO_HAPPY_EVENT_FINISH_GET_FROM_WEB)) {
            initData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from reaching this activity after it is destroyed; it pairs
        // with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
