/*
 * Shows the signed-in user's happiness data as ring views, line charts and percentage labels, and
 * sets up the shared action bar with a team button and a menu that opens the per-plate list
 * screens. onCreateView registers with EventBus, binds the views and draws everything from the
 * local HappyDAO copy. It then asks HappyManager to fetch the base and value records from the web.
 * When an event reports that a fetch or a save has finished, onMessageEvent runs initData again,
 * which rebuilds every view from the DAO. The fields hold the view references and the last loaded
 * data that these methods share.
 */
package com.elbelor.main.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.elbelor.Const.Const;
import com.elbelor.R;
import com.elbelor.TeamTodo.TTDDao;
import com.elbelor.TeamTodo.TTDteamActivity;
import com.elbelor.abo.AboListActivity;
import com.elbelor.abo.AboManager;
import com.elbelor.basic.PlateItem;
import com.elbelor.happy.HappyActivity;
import com.elbelor.happy.HappyBaseItem;
import com.elbelor.happy.HappyDAO;
import com.elbelor.happy.HappyManager;
import com.elbelor.happy.HappyValueItem;
import com.elbelor.happy.LoopView;
import com.elbelor.happy.NewLineChartView;
import com.elbelor.user.CheckPermission;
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

public class AboFragment extends Fragment {
    /**
     * One ring view per measure. initData sets each ring's text from the last value record and
     * gives it a fixed colour and label.
     */
    private LoopView meaning_loopview; // 意义比例
    private LoopView efficiency_loopview; // 效率比例
    private LoopView happy_loopview; // Happy比例
    private LoopView family_loopview; // family比例
    private LoopView friend_loopview; // friend比例
    private LoopView help_loopview; // help比例
    private LoopView person_loopview; // person比例
    private LoopView money_loopview; // money比例
    private LoopView hobby_loopview; // hobby比例

    /**
     * Each container holds one line chart. initData empties the containers before drawCurve adds a
     * fresh chart, so repeated reloads do not stack charts.
     */
    private LinearLayout value_curve_layout; // value折线图
    private LinearLayout meaning_curve_layout; // 意义折线图
    private LinearLayout efficiency_curve_layout; // 效率折线图
    private LinearLayout family_curve_layout; // family折线图
    private LinearLayout friend_curve_layout; // friend折线图
    private LinearLayout help_curve_layout; // help折线图
    private LinearLayout person_curve_layout; // person折线图
    private LinearLayout money_curve_layout; // money折线图
    private LinearLayout hobby_curve_layout; // hobby折线图

    /**
     * These labels show the base percentages from hbItem, or a blank "  %" when no base record is
     * stored.
     */
    private TextView hb_person_tv; // person百分比
    private TextView hb_family_tv; // family百分比
    private TextView hb_friend_tv; // friend百分比
    private TextView hb_help_tv; // help百分比
    private TextView hb_money_tv; // money百分比
    private TextView hb_hobby_tv; // hobby百分比

    /**
     * Value records for the current user as returned by HappyDAO. The list is replaced on every
     * initData call, and its last element feeds the ring views.
     */
    private List<HappyValueItem> hvItems = new ArrayList<>();
    /**
     * Base record for the current user. initData may set it to null, and then shows blank
     * percentages.
     */
    private HappyBaseItem hbItem = new HappyBaseItem();

    /**
     * Set to true only when the team button is made visible in initActionBarView. Nothing in this
     * class sets it back to false.
     */
    private boolean isAllow;
    /**
     * Public no-argument constructor, which the Android framework needs to recreate the fragment
     * after a configuration change or process restart.
     */
    public AboFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The guard stops a second onCreateView on the same instance, for example when the view is
        // rebuilt from the back stack, from registering twice. The matching unregister is in
        // onDestroy, not onDestroyView.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        View v = inflater.inflate(R.layout.main_abo_fragment, container, false);
        initActionBarView();
        initView(v);
        // Local data is drawn first so the screen fills at once. The subscriber below redraws when
        // a finished-fetch event arrives after the two web requests that follow.
        initData();
        HappyManager.getInstance().getHappyBaseFromWeb(Utils.getUsername());
        HappyManager.getInstance().getHappyItemsFromWeb(Utils.getUsername());
        return v;
    }

    /**
     * Configures the custom action bar owned by the host activity. The host must be an
     * AppCompatActivity whose custom view contains title, left_btn1 and right_btn1. CenterFragment
     * sets the same buttons, so their visibility and icons are set explicitly here rather than
     * assumed.
     */
    private void initActionBarView(){
        ActionBar mActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        mActionBar.show();

        TextView title = (TextView) mActionBar.getCustomView().findViewById(R.id.title);
        title.setText(getResources().getString(R.string.main_frag_abo));

        // The left button is hidden first. It is shown only if the user has the add-team
        // permission or already has at least one stored team id.
        ImageButton tl = (ImageButton)mActionBar.getCustomView().findViewById(R.id.left_btn1);
        tl.setBackground(getResources().getDrawable(R.drawable.icon_group));
        tl.setVisibility(View.GONE);
        List<String> ttdList =  TTDDao.getInstance().getAllTeamIds(Utils.getUsername());
        // Example: with no permission but two stored team ids, size 2 > 0, so the button shows and
        // isAllow becomes true.
        if(CheckPermission.checkTeamTodo(PlateItem.PLATE_TEAM_TODO_ADD_TEAM) || ttdList.size()>0){
            tl.setVisibility(View.VISIBLE);
            isAllow = true;
        }else {
            tl.setVisibility(View.GONE);
        }
        // The listener is attached even when the button is hidden, because a GONE button receives
        // no clicks. A click opens TTDteamActivity.
        tl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(),TTDteamActivity.class);
                startActivity(intent);
            }
        });

        // The menu button is always visible on this screen. It builds a new PopupMenu on every
        // click, so the hidden story entry and the click listener are applied again each time.
        ImageButton tr = (ImageButton)mActionBar.getCustomView().findViewById(R.id.right_btn1);
        tr.setBackground(getResources().getDrawable(R.drawable.icon_menu));
        tr.setVisibility(View.VISIBLE);
        tr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(getContext(),view);
                popup.inflate(R.menu.abo_nav_menu);

                Menu m = popup.getMenu();
                // Only the plain story entry is hidden. The story-note entry stays visible.
                MenuItem items = m.findItem(R.id.abo_menu_story);
                items.setVisible(false);

                // 通过反射让弹出菜单显示图标
                try {
                    // Looks up the private PopupMenu field named mPopup and calls
                    // setForceShowIcon(true) on the object it holds. If the field is absent or any
                    // reflective step throws, the stack trace is printed and the menu still opens,
                    // only without icons.
                    Field[] fields = popup.getClass().getDeclaredFields();
                    for (Field field : fields) {
                        if ("mPopup".equals(field.getName())) {
                            field.setAccessible(true);
                            Object menuPopupHelper = field.get(popup);
                            Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                            Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                            setForceIcons.invoke(menuPopupHelper, true);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Each plate entry first asks AboManager to load that plate's records from the web
                // for the current user. It then opens AboListActivity with chatName and username
                // both set to the current user and plate set to the plate constant. The Happy
                // entry only opens HappyActivity. Any other id returns false, so the click is not
                // consumed.
                popup.setOnMenuItemClickListener(menuItem -> {
                    int item = menuItem.getItemId();
                    if(item == R.id.abo_menu_story_note){
                        System.out.println("------点击StoryNote----------");
                        AboManager.getInstance().getAllAbosFromWeb(Const.ABO_PLATE_STORY_NOTE,Utils.getUsername());
                        Intent intent = new Intent(getContext(),AboListActivity.class);
                        intent.putExtra("chatName",Utils.getUsername());
                        intent.putExtra("username",Utils.getUsername());
                        intent.putExtra("plate",Const.ABO_PLATE_STORY_NOTE);
                        startActivity(intent);
                        return true;
                    }else if(item == R.id.abo_menu_goal){
                        System.out.println("------点击Goal----------");
                        AboManager.getInstance().getAllAbosFromWeb(Const.ABO_PLATE_GOAL,Utils.getUsername());
                        Intent intent = new Intent(getContext(),AboListActivity.class);
                        intent.putExtra("chatName",Utils.getUsername());
                        intent.putExtra("username",Utils.getUsername());
                        intent.putExtra("plate",Const.ABO_PLATE_GOAL);
                        startActivity(intent);
                        return true;
                    }else if(item == R.id.abo_menu_strategy){
                        System.out.println("------点击Strategy----------");
                        AboManager.getInstance().getAllAbosFromWeb(Const.ABO_PLATE_STRATEGY,Utils.getUsername());
                        Intent intent = new Intent(getContext(),AboListActivity.class);
                        intent.putExtra("chatName",Utils.getUsername());
                        intent.putExtra("username",Utils.getUsername());
                        intent.putExtra("plate",Const.ABO_PLATE_STRATEGY);
                        startActivity(intent);
                        return true;
                    }else if(item == R.id.abo_menu_abo){
                        System.out.println("------点击ABO12----------");
                        AboManager.getInstance().getAllAbosFromWeb(Const.ABO_PLATE_ABO12,Utils.getUsername());
                        Intent intent = new Intent(getContext(),AboListActivity.class);
                        intent.putExtra("chatName",Utils.getUsername());
                        intent.putExtra("username",Utils.getUsername());
                        intent.putExtra("plate",Const.ABO_PLATE_ABO12);
                        startActivity(intent);
                        return true;
                    }else if(item == R.id.abo_menu_result){
                        System.out.println("------点击Result----------");
                        AboManager.getInstance().getAllAbosFromWeb(Const.ABO_PLATE_RESULTS,Utils.getUsername());
                        Intent intent = new Intent(getContext(),AboListActivity.class);
                        intent.putExtra("chatName",Utils.getUsername());
                        intent.putExtra("username",Utils.getUsername());
                        intent.putExtra("plate",Const.ABO_PLATE_RESULTS);
                        startActivity(intent);
                        return true;
                    }else if(item == R.id.abo_menu_todo){
                        System.out.println("------点击Todo----------");
                        AboManager.getInstance().getAllAbosFromWeb(Const.ABO_PLATE_TODO,Utils.getUsername());
                        Intent intent = new Intent(getContext(),AboListActivity.class);
                        intent.putExtra("username",Utils.getUsername());
                        intent.putExtra("chatName",Utils.getUsername());
                        intent.putExtra("plate",Const.ABO_PLATE_TODO);
                        startActivity(intent);
                        return true;
                    }else if(item == R.id.abo_menu_wisdom){
                        System.out.println("------点击Wisdom----------");
                        AboManager.getInstance().getAllAbosFromWeb(Const.ABO_PLATE_WISDOM,Utils.getUsername());
                        Intent intent = new Intent(getContext(),AboListActivity.class);
                        intent.putExtra("chatName",Utils.getUsername());
                        intent.putExtra("username",Utils.getUsername());
                        intent.putExtra("plate",Const.ABO_PLATE_WISDOM);
                        startActivity(intent);
                        return true;
                    }else if(item == R.id.abo_menu_happy){
                        System.out.println("------点击Happy----------");
                        Intent intent = new Intent(getContext(),HappyActivity.class);
                        startActivity(intent);
                        return true;
                    }else{
                        return false;
                    }
                });
                popup.show();
            }
        });

    }

    /**
     * Caches view references from the inflated layout. It must run before initData, which uses
     * every one of them.
     */
    private void initView(View v) {
        meaning_loopview = (LoopView) v.findViewById(R.id.meaning_loopview);
        efficiency_loopview = (LoopView) v.findViewById(R.id.efficiency_loopview);
        happy_loopview = (LoopView) v.findViewById(R.id.happy_loopview);
        family_loopview = (LoopView) v.findViewById(R.id.family_loopview);
        friend_loopview = (LoopView) v.findViewById(R.id.friend_loopview);
        help_loopview = (LoopView) v.findViewById(R.id.help_loopview);
        person_loopview = (LoopView) v.findViewById(R.id.person_loopview);
        money_loopview = (LoopView) v.findViewById(R.id.money_loopview);
        hobby_loopview = (LoopView) v.findViewById(R.id.hobby_loopview);

        value_curve_layout = (LinearLayout) v.findViewById(R.id.value_curve_layout);
        meaning_curve_layout = (LinearLayout) v.findViewById(R.id.meaning_curve_layout);
        efficiency_curve_layout = (LinearLayout) v.findViewById(R.id.efficiency_curve_layout);
        person_curve_layout = (LinearLayout) v.findViewById(R.id.person_curve_layout);
        family_curve_layout = (LinearLayout) v.findViewById(R.id.family_curve_layout);
        friend_curve_layout = (LinearLayout) v.findViewById(R.id.friend_curve_layout);
        help_curve_layout = (LinearLayout) v.findViewById(R.id.help_curve_layout);
        money_curve_layout = (LinearLayout) v.findViewById(R.id.money_curve_layout);
        hobby_curve_layout = (LinearLayout) v.findViewById(R.id.hobby_curve_layout);

        hb_person_tv = (TextView) v.findViewById(R.id.hb_person_tv);
        hb_family_tv = (TextView) v.findViewById(R.id.hb_family_tv);
        hb_friend_tv = (TextView) v.findViewById(R.id.hb_friend_tv);
        hb_help_tv = (TextView) v.findViewById(R.id.hb_help_tv);
        hb_money_tv = (TextView) v.findViewById(R.id.hb_money_tv);
        hb_hobby_tv = (TextView) v.findViewById(R.id.hb_hobby_tv);
    }

    /** 初始化各个比率和折线图 **/
    private void initData() {
        // Reads the base and value records from HappyDAO and redraws every ring, chart and label.
        // It runs at creation and again after each handled event.
        hbItem = HappyDAO.getInstance().getHappyBase(Utils.getUsername());
        hvItems = HappyDAO.getInstance().getHappyItems(Utils.getUsername());
        // With no value records the rings get no text here, only colour and label. The charts are
        // still redrawn, and they are empty.
        if (hvItems.size() > 0) {
            // Only the last element of the list feeds the rings. drawCurve uses the whole list.
            HappyValueItem hvItem = hvItems.get(hvItems.size() - 1);
            happy_loopview.setText(hvItem.value);
            meaning_loopview.setText(hvItem.meaning);
            efficiency_loopview.setText(hvItem.efficiency);
            person_loopview.setText(hvItem.person);
            family_loopview.setText(hvItem.family);
            friend_loopview.setText(hvItem.friend);
            help_loopview.setText(hvItem.help);
            money_loopview.setText(hvItem.money);
            hobby_loopview.setText(hvItem.hobby);
        }
        // Happy is green, meaning is red, efficiency is yellow and the six other rings are blue.
        // Each label is the part of its string resource before the first space; for example, a
        // resource "Happy ratio" gives "Happy". invalidate makes each ring redraw with its new
        // text, colour and label.
        happy_loopview.setcolor(Color.GREEN);
        happy_loopview.setstring(getResources().getString(R.string.abo_happy_happy_ratio).split(" ")[0]);
        happy_loopview.invalidate();
        meaning_loopview.setcolor(Color.RED);
        meaning_loopview.setstring(getResources().getString(R.string.abo_happy_meaning_ratio).split(" ")[0]);
        meaning_loopview.invalidate();
        efficiency_loopview.setcolor(Color.YELLOW);
        efficiency_loopview.setstring(getResources().getString(R.string.abo_happy_efficiency_ratio).split(" ")[0]);
        efficiency_loopview.invalidate();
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

        // Clearing must come before drawCurve, which only adds views. Without it, each reload
        // would append another chart after the old one.
        value_curve_layout.removeAllViews();
        meaning_curve_layout.removeAllViews();
        efficiency_curve_layout.removeAllViews();
        person_curve_layout.removeAllViews();
        family_curve_layout.removeAllViews();
        friend_curve_layout.removeAllViews();
        help_curve_layout.removeAllViews();
        money_curve_layout.removeAllViews();
        hobby_curve_layout.removeAllViews();
        drawCurve(value_curve_layout, hvItems, Const.ABO_HAPPY_PLATE_VALUE); // 初始化折线图
        drawCurve(meaning_curve_layout, hvItems, Const.ABO_HAPPY_PLATE_MEANING);
        drawCurve(efficiency_curve_layout, hvItems, Const.ABO_HAPPY_PLATE_EFFICIENCY);
        drawCurve(person_curve_layout, hvItems, Const.ABO_HAPPY_PLATE_PERSON);
        drawCurve(family_curve_layout, hvItems, Const.ABO_HAPPY_PLATE_FAMILY);
        drawCurve(friend_curve_layout, hvItems, Const.ABO_HAPPY_PLATE_FRIEND);
        drawCurve(help_curve_layout, hvItems, Const.ABO_HAPPY_PLATE_HELP);
        drawCurve(money_curve_layout, hvItems, Const.ABO_HAPPY_PLATE_MONEY);
        drawCurve(hobby_curve_layout, hvItems, Const.ABO_HAPPY_PLATE_HOBBY);
        // A null base record shows two spaces followed by a percent sign for each of the six
        // categories.
        if(hbItem == null){
            hb_person_tv.setText("  %");
            hb_family_tv.setText("  %");
            hb_friend_tv.setText("  %");
            hb_help_tv.setText("  %");
            hb_money_tv.setText("  %");
            hb_hobby_tv.setText("  %");
        }else {
            hb_person_tv.setText(hbItem.person+"%");
            hb_family_tv.setText(hbItem.family+"%");
            hb_friend_tv.setText(hbItem.friend+"%");
            hb_help_tv.setText(hbItem.help+"%");
            hb_money_tv.setText(hbItem.money+"%");
            hb_hobby_tv.setText(hbItem.hobby+"%");
        }
    }

    /** 画图 **/
    private void drawCurve(LinearLayout parent, List<HappyValueItem> list, String happy_plate) {
        // Builds one chart for one measure. The x labels come from the record dates, values maps
        // each label to that measure's number, and the y axis is fixed.
        List<String> x = new ArrayList<String>();
        List<Integer> y = new ArrayList<Integer>();
        HashMap<String, Float> values = new HashMap<String, Float>();
        String date = "";
        String time = "";
        String value = "";
        String lastTime = "";
        int count = 1;
        for (int i = 0; i < list.size(); i++) {
            HappyValueItem item = list.get(i);
            // edit_time is in milliseconds and is formatted to month and day only, so records from
            // the same day in different years get the same date text.
            date = DateUtil.timeMillisToDateStr(item.edit_time, "MM-dd");
            // 同一天的多条记录按序号区分
            if (!lastTime.equals(date)) {
                count = 1;
            }
            // count restarts at 1 whenever a record's date differs from the previous record's
            // date. For example, records dated 03-05, 03-05 and 03-06 get the labels 03-05(1),
            // 03-05(2) and 03-06(1).
            time = date + "(" + count + ")";
            count++;
            x.add(time);
            // Picks the field for the requested measure. It starts with item.value for the VALUE
            // plate and an empty string otherwise, and then the matching check below overwrites it
            // for the other plates.
            value = happy_plate.equals(Const.ABO_HAPPY_PLATE_VALUE) ? item.value : "";
            if (happy_plate.equals(Const.ABO_HAPPY_PLATE_PERSON)) {
                value = item.person;
            }
            if (happy_plate.equals(Const.ABO_HAPPY_PLATE_FAMILY)) {
                value = item.family;
            }
            if (happy_plate.equals(Const.ABO_HAPPY_PLATE_FRIEND)) {
                value = item.friend;
            }
            if (happy_plate.equals(Const.ABO_HAPPY_PLATE_HELP)) {
                value = item.help;
            }
            if (happy_plate.equals(Const.ABO_HAPPY_PLATE_MONEY)) {
                value = item.money;
            }
            if (happy_plate.equals(Const.ABO_HAPPY_PLATE_HOBBY)) {
                value = item.hobby;
            }
            if (happy_plate.equals(Const.ABO_HAPPY_PLATE_MEANING)) {
                value = item.meaning;
            }
            if (happy_plate.equals(Const.ABO_HAPPY_PLATE_EFFICIENCY)) {
                value = item.efficiency;
            }
            // Labels are the map keys, so the map holds one value per label. Float.valueOf parses
            // the stored string.
            values.put(time, Float.valueOf(value));
            lastTime = date;
        }
        // The y axis ticks are fixed at 0, 25, 50, 75 and 100.
        for (int i = 0; i < 5; i++) {
            y.add(25 * i);
        }
        // Each call creates a new chart view with the fragment's context and appends it to parent.
        NewLineChartView newLineChartView = new NewLineChartView(getContext());
        newLineChartView.setValue(values, x, y);
        parent.addView(newLineChartView);
    }

    /**
     * Runs on the main thread, so initData can touch views directly. A finished web fetch and a
     * finished save both reload everything from the DAO, and other actions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if(event.action.equals(Const.ABO_HAPPY_EVENT_FINISH_GET_FROM_WEB)){
            initData();
        }else if(event.action.equals(Const.ABO_HAPPY_EVENT_FINISH_SAVE_HAPPY)){
            initData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreateView, so the subscription lasts for the fragment's
        // whole life, across re-creations of its view.
        EventBus.getDefault().unregister(this);
    }
}
