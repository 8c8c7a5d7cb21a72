/*
 * Shows another user's profile screen: the avatar, score and nickname, plus detailed attribute
 * rows that appear only when the "info" permission check passes. onCreate reads the "username" and
 * "chatName" intent extras, binds the views and fills them from local UserDAO records. It then
 * builds the action bar and asks UserManager to refetch the user from the web. The activity
 * subscribes to EventBus, so each ACTION_UPDATE_USERINFO event reloads the records on the main
 * thread and redraws the screen. The action bar's chat button and popup menu check CheckPermission
 * again on each tap, using chatName, username and a per-section key, before opening chat, happy,
 * story or one of the abo plate lists.
 */
package com.elbelor.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.textfield.TextInputLayout;
import com.hjq.toast.Toaster;
import com.elbelor.Const.ActivityManager;
import com.elbelor.Const.Const;
import com.elbelor.R;
import com.elbelor.abo.AboListActivity;
import com.elbelor.abo.AboManager;
import com.elbelor.basic.dao.CarDAO;
import com.elbelor.basic.dao.CharacterDAO;
import com.elbelor.basic.dao.ConstellationDAO;
import com.elbelor.basic.dao.CountryDAO;
import com.elbelor.basic.dao.DrinkDAO;
import com.elbelor.basic.dao.EducationDAO;
import com.elbelor.basic.dao.HaveChildrenDAO;
import com.elbelor.basic.dao.HouseDAO;
import com.elbelor.basic.dao.HowMaritalDAO;
import com.elbelor.basic.dao.MaritalDAO;
import com.elbelor.basic.dao.MonthlyDAO;
import com.elbelor.basic.dao.NationDAO;
import com.elbelor.basic.dao.ProfessionDAO;
import com.elbelor.basic.dao.SexDAO;
import com.elbelor.basic.dao.ShapeDAO;
import com.elbelor.basic.dao.SmokeDAO;
import com.elbelor.basic.dao.SportDAO;
import com.elbelor.basic.dao.WantChildrenDAO;
import com.elbelor.chat.ChatActivity;
import com.elbelor.main.BaseActivity;
import com.elbelor.main.view.InfoItemView;
import com.elbelor.story.StoryListActivity;
import com.elbelor.story.StoryManager;
import com.elbelor.util.Event;
import com.elbelor.util.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserInfoActivity extends BaseActivity {
    private final String TAG = "UserInfoActivity";

    /**
     * Local record of the viewed user, reloaded from UserDAO on every setUserInfo call. It can be
     * null when no local row exists yet, and the title, the gallery request in onCreate and the
     * event handler all check for that.
     */
    private User user;
    /**
     * Extended profile record for the viewed user. When it is null, setUserInfo skips the whole
     * attribute block and the rows keep whatever values they already hold.
     */
    private UserInfo userInfo;

    private TextView exit_tv;
    private TextView tv_version;

    private TextView tv_intro_content; // 自我介绍
    private TextView tv_goal_content; // 目标
    private TextView tv_support_mission_content; // 相信使命

    /**
     * Round avatar view. Glide fills it in both setUserInfo and the event handler, falling back to
     * default_avatar while loading, on error, or when there is no user record.
     */
    private ImageView main_story_head;
    private TextView tv_score;

    /**
     * Intent extra "username". It is the key for every local DAO lookup, every permission check
     * and every web request made from this screen.
     */
    private String username;
    /**
     * Intent extra "chatName". It is passed as the first argument to every checkCanSee call and
     * forwarded unchanged to each activity started from the menu.
     */
    private String chatName;

    private final int OPEN_ALBUM_REQUEST_CODE = 200;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering happens before the web fetch below. That way an ACTION_UPDATE_USERINFO event
        // posted in answer to that fetch finds this activity as a subscriber.
        EventBus.getDefault().register(this);

        chatName = getIntent().getStringExtra("chatName");
        username = getIntent().getStringExtra("username");

        // The order matters. initView must run first because setUserInfo writes into the views it
        // binds. initActionBar runs after initData because the title reads user.nickname, which
        // setUserInfo has just loaded.
        initView();
        initData();
        initActionBar();
        // The viewed user's profile and flags are fetched again; ACTION_UPDATE_USERINFO then refreshes this screen.
        UserManager.getInstance().getUserFromWeb(username, "UserInfoActivity");

        // The gallery is requested only when a local user record existed at creation. Here user
        // reflects the state left by initData, not the later web refresh.
        if (user != null) {
            StoryManager.getInstance().getGalleryFromServer(username);
        }
    }

    /**
     * Wires the custom action bar: the title, a back button, a chat button and a menu button. Each
     * findViewById call on getCustomView() needs the action bar to carry a custom view that
     * contains these ids.
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();

        TextView tv_title = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        // Falls back to the raw username when there is no local record. The title is not updated
        // again when a later event loads the user.
        tv_title.setText(user != null ? user.nickname : username);

        ImageButton leftBtn = (ImageButton) actionBar.getCustomView().findViewById(R.id.left_btn1);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button hands closing of this screen to ActivityManager rather than
                // calling finish() directly.
                ActivityManager.getInstance().finishActivity();
            }
        });

        ImageButton rightBtn2 = (ImageButton) actionBar.getCustomView().findViewById(R.id.right_btn2);
        // The colored or grey icon is chosen once, when the bar is set up. The click handler below
        // checks the permission again at tap time, so the action still follows the current rule
        // even if the icon has gone stale.
        if (CheckPermission.checkCanChat(username)) {
            rightBtn2.setBackgroundResource(R.drawable.icon_chat);
        } else {
            rightBtn2.setBackgroundResource(R.drawable.icon_chat_gery);
        }
        rightBtn2.setVisibility(View.VISIBLE);
        rightBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckPermission.checkCanChat(username)) {
                    Toaster.show(R.string.chat_restricted_permissions_or_system_close_speak);
                    return;
                }

                // First ChatActivity is closed through ActivityManager, then a chat with the
                // viewed user is opened, then this profile screen is closed. The result is a
                // single chat screen in place of the profile.
                ActivityManager.getInstance().finishActivity(ChatActivity.class);
                ChatActivity.open(UserInfoActivity.this, username);
                ActivityManager.getInstance().finishActivity();
            }
        });

        ImageButton rightBtn = (ImageButton) actionBar.getCustomView().findViewById(R.id.right_btn1);
        rightBtn.setBackground(getResources().getDrawable(R.drawable.icon_menu));
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh PopupMenu is built on every tap. So each item's enabled state reflects
                // the permission results at the moment the menu opens.
                final PopupMenu popup = new PopupMenu(UserInfoActivity.this, v);
                popup.inflate(R.menu.abo_nav_menu);

                MenuItem abo_menu_happy = popup.getMenu().findItem(R.id.abo_menu_happy);
                MenuItem abo_menu_story = popup.getMenu().findItem(R.id.abo_menu_story);
                MenuItem abo_menu_story_note = popup.getMenu().findItem(R.id.abo_menu_story_note);
                MenuItem abo_menu_goal = popup.getMenu().findItem(R.id.abo_menu_goal);
                MenuItem abo_menu_strategy = popup.getMenu().findItem(R.id.abo_menu_strategy);
                MenuItem abo_menu_12 = popup.getMenu().findItem(R.id.abo_menu_abo);
                MenuItem abo_menu_result = popup.getMenu().findItem(R.id.abo_menu_result);
                MenuItem abo_menu_todo = popup.getMenu().findItem(R.id.abo_menu_todo);
                MenuItem abo_menu_wisdom = popup.getMenu().findItem(R.id.abo_menu_wisdom);

                // Only the happy item gets its icon and title set in code. The other items keep
                // what the abo_nav_menu resource defines.
                abo_menu_happy.setIcon(R.drawable.icon_happy);
                abo_menu_happy.setTitle(R.string.abo_happy_happy_ratio);

                if (CheckPermission.checkCanSee(chatName, username, "happy")) {
                    abo_menu_happy.setEnabled(true);
                } else {
                    abo_menu_happy.setEnabled(false);
                }

                if (CheckPermission.checkCanSee(chatName, username, "story")) {
                    abo_menu_story.setEnabled(true);
                } else {
                    abo_menu_story.setEnabled(false);
                }

                if (CheckPermission.checkCanSee(chatName, username, "story_note")) {
                    abo_menu_story_note.setEnabled(true);
                } else {
                    abo_menu_story_note.setEnabled(false);
                }

                if (CheckPermission.checkCanSee(chatName, username, "goal")) {
                    abo_menu_goal.setEnabled(true);
                } else {
                    abo_menu_goal.setEnabled(false);
                }

                if (CheckPermission.checkCanSee(chatName, username, "strategy")) {
                    abo_menu_strategy.setEnabled(true);
                } else {
                    abo_menu_strategy.setEnabled(false);
                }

                if (CheckPermission.checkCanSee(chatName, username, "abo12")) {
                    abo_menu_12.setEnabled(true);
                } else {
                    abo_menu_12.setEnabled(false);
                }

                if (CheckPermission.checkCanSee(chatName, username, "result")) {
                    abo_menu_result.setEnabled(true);
                } else {
                    abo_menu_result.setEnabled(false);
                }

                if (CheckPermission.checkCanSee(chatName, username, "todo")) {
                    abo_menu_todo.setEnabled(true);
                } else {
                    abo_menu_todo.setEnabled(false);
                }

                if (CheckPermission.checkCanSee(chatName, username, "wisdom")) {
                    abo_menu_wisdom.setEnabled(true);
                } else {
                    abo_menu_wisdom.setEnabled(false);
                }

                // PopupMenu hides item icons by default. This reflection finds its private mPopup
                // field and calls setForceShowIcon(true) on the helper object it holds, so the
                // icons set above appear. Any failure, such as a renamed field or method, is only
                // printed, and the menu still opens without icons.
                try {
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

                // Each branch checks its permission again and shows a specific toast when access
                // is denied, returning true so the tap counts as handled either way. Unknown item
                // ids return false and are left to the menu framework.
                popup.setOnMenuItemClickListener(item -> {
                    int itemId = item.getItemId();
                    if (itemId == R.id.abo_menu_happy) {
                        System.out.println("------点击Happy----------");
                        if (!CheckPermission.checkCanSee(chatName, username, "happy")) {
                            Toaster.show(R.string.chat_restricted_permissions_view_user_happy);
                            return true;
                        }

                        // Happy and story open their own activities directly. The plate branches
                        // below first call getAllAbosFromWeb and then open AboListActivity, each
                        // with its own plate constant.
                        Intent intent = new Intent(UserInfoActivity.this, UserHappyActivity.class);
                        intent.putExtra("username", user.username);
                        intent.putExtra("chatName", chatName);
                        startActivity(intent);
                        return true;
                    } else if (itemId == R.id.abo_menu_story) {
                        System.out.println("------点击Story----------");
                        if (!CheckPermission.checkCanSee(chatName, username, "story")) {
                            Toaster.show(R.string.chat_restricted_permissions_view_user_story);
                            return true;
                        }

                        Intent intent = new Intent(UserInfoActivity.this, StoryListActivity.class);
                        intent.putExtra("chatName", chatName);
                        intent.putExtra("username", user.username);
                        startActivity(intent);
                        return true;
                    } else if (itemId == R.id.abo_menu_story_note) {
                        System.out.println("------点击StoryNote----------");
                        if (!CheckPermission.checkCanSee(chatName, username, "story_note")) {
                            Toaster.show(R.string.chat_restricted_permissions_view_user_story_note);
                            return true;
                        }

                        // The fetch for the plate starts before AboListActivity opens. The request
                        // uses the username field, while the extras carry chatName and
                        // user.username from the local record.
                        AboManager.getInstance().getAllAbosFromWeb(Const.ABO_PLATE_STORY_NOTE, username);
                        Intent intent = new Intent(UserInfoActivity.this, AboListActivity.class);
                        intent.putExtra("plate", Const.ABO_PLATE_STORY_NOTE);
                        intent.putExtra("chatName", chatName);
                        intent.putExtra("username", user.username);
                        startActivity(intent);
                        return true;
                    } else if (itemId == R.id.abo_menu_goal) {
                        System.out.println("------点击Goal----------");
                        if (!CheckPermission.checkCanSee(chatName, username, "goal")) {
                            Toaster.show(R.string.chat_restricted_permissions_view_user_goal);
                            return true;
                        }

                        AboManager.getInstance().getAllAbosFromWeb(Const.ABO_PLATE_GOAL, username);
                        Intent intent = new Intent(UserInfoActivity.this, AboListActivity.class);
                        intent.putExtra("plate", Const.ABO_PLATE_GOAL);
                        intent.putExtra("chatName", chatName);
                        intent.putExtra("username", user.username);
                        startActivity(intent);
                        return true;
                    } else if (itemId == R.id.abo_menu_strategy) {
                        System.out.println("------点击Strategy----------");
                        if (!CheckPermission.checkCanSee(chatName, username, "strategy")) {
                            Toaster.show(R.string.chat_restricted_permissions_view_user_strategy);
                            return true;
                        }

                        AboManager.getInstance().getAllAbosFromWeb(Const.ABO_PLATE_STRATEGY, username);
                        Intent intent = new Intent(UserInfoActivity.this, AboListActivity.class);
                        intent.putExtra("plate", Const.ABO_PLATE_STRATEGY);
                        intent.putExtra("chatName", chatName);
                        intent.putExtra("username", user.username);
                        startActivity(intent);
                        return true;
                    } else if (itemId == R.id.abo_menu_abo) {
                        System.out.println("------点击ABO12----------");
                        if (!CheckPermission.checkCanSee(chatName, username, "abo12")) {
                            Toaster.show(R.string.chat_restricted_permissions_view_user_abo12);
                            return true;
                        }

                        // In this branch the permission key "abo12", the menu id abo_menu_abo and
                        // the constant ABO_PLATE_ABO12 all name the same section.
                        AboManager.getInstance().getAllAbosFromWeb(Const.ABO_PLATE_ABO12, username);
                        Intent intent = new Intent(UserInfoActivity.this, AboListActivity.class);
                        intent.putExtra("plate", Const.ABO_PLATE_ABO12);
                        intent.putExtra("chatName", chatName);
                        intent.putExtra("username", user.username);
                        startActivity(intent);
                        return true;
                    } else if (itemId == R.id.abo_menu_result) {
                        System.out.println("------点击Result----------");
                        if (!CheckPermission.checkCanSee(chatName, username, "result")) {
                            Toaster.show(R.string.chat_restricted_permissions_view_user_result);
                            return true;
                        }

                        // The permission key "result" maps to the plate constant
                        // ABO_PLATE_RESULTS.
                        AboManager.getInstance().getAllAbosFromWeb(Const.ABO_PLATE_RESULTS, username);
                        Intent intent = new Intent(UserInfoActivity.this, AboListActivity.class);
                        intent.putExtra("plate", Const.ABO_PLATE_RESULTS);
                        intent.putExtra("chatName", chatName);
                        intent.putExtra("username", user.username);
                        startActivity(intent);
                        return true;
                    } else if (itemId == R.id.abo_menu_todo) {
                        System.out.println("------点击Todo----------");
                        if (!CheckPermission.checkCanSee(chatName, username, "todo")) {
                            Toaster.show(R.string.chat_restricted_permissions_view_user_todo);
                            return true;
                        }

                        AboManager.getInstance().getAllAbosFromWeb(Const.ABO_PLATE_TODO, username);
                        Intent intent = new Intent(UserInfoActivity.this, AboListActivity.class);
                        intent.putExtra("plate", Const.ABO_PLATE_TODO);
                        intent.putExtra("chatName", chatName);
                        intent.putExtra("username", user.username);
                        startActivity(intent);
                        return true;
                    } else if (itemId == R.id.abo_menu_wisdom) {
                        System.out.println("------点击Wisdom----------");
                        if (!CheckPermission.checkCanSee(chatName, username, "wisdom")) {
                            Toaster.show(R.string.chat_restricted_permissions_view_user_wisdom);
                            return true;
                        }

                        AboManager.getInstance().getAllAbosFromWeb(Const.ABO_PLATE_WISDOM, username);
                        Intent intent = new Intent(UserInfoActivity.this, AboListActivity.class);
                        intent.putExtra("plate", Const.ABO_PLATE_WISDOM);
                        intent.putExtra("chatName", chatName);
                        intent.putExtra("username", user.username);
                        startActivity(intent);
                        return true;
                    } else {
                        return false;
                    }
                });
                popup.show();
            }
        });
    }

    /**
     * One InfoItemView per profile attribute. setUserInfo fills each with a display string through
     * setValue.
     */
    private InfoItemView iiv_nickname, iiv_center, iiv_level, iiv_sex, iiv_born, iiv_disposition, iiv_sport, iiv_country;
    private InfoItemView iiv_marry, iiv_city, iiv_nation, iiv_born_address, iiv_now_address, iiv_height, iiv_shape;
    private InfoItemView iiv_weight, iiv_education, iiv_profession, iiv_salary, iiv_constellation, iiv_house, iiv_car;
    private InfoItemView iiv_is_smoke, iiv_is_drink, iiv_how_marry, iiv_is_children, iiv_want_children;

    /**
     * Sets the content view and binds every view that setUserInfo and the event handler later
     * write to.
     */
    private void initView() {
        setContentView(R.layout.user_info_activity);

        main_story_head = (ImageView) findViewById(R.id.main_story_head);
        tv_score = (TextView) findViewById(R.id.tv_score);

        tv_intro_content = (TextView) findViewById(R.id.tv_intro_content);
        tv_goal_content = (TextView) findViewById(R.id.tv_goal_content);
        tv_support_mission_content = (TextView) findViewById(R.id.tv_support_mission_content);

        iiv_nickname = (InfoItemView) findViewById(R.id.iiv_nickname);
        iiv_center = (InfoItemView) findViewById(R.id.iiv_center);
        // The center row is hidden here and never filled anywhere in this class.
        iiv_center.setVisibility(View.GONE);
        iiv_level = (InfoItemView) findViewById(R.id.iiv_level);
        iiv_sex = (InfoItemView) findViewById(R.id.iiv_sex);
        iiv_born = (InfoItemView) findViewById(R.id.iiv_born);
        iiv_shape = (InfoItemView) findViewById(R.id.iiv_shape);
        iiv_disposition = (InfoItemView) findViewById(R.id.iiv_disposition);
        iiv_sport = (InfoItemView) findViewById(R.id.iiv_sport);
        iiv_country = (InfoItemView) findViewById(R.id.iiv_country);
        iiv_marry = (InfoItemView) findViewById(R.id.iiv_marry);
        iiv_city = (InfoItemView) findViewById(R.id.iiv_city);
        iiv_nation = (InfoItemView) findViewById(R.id.iiv_nation);
        iiv_born_address = (InfoItemView) findViewById(R.id.iiv_born_address);
        iiv_now_address = (InfoItemView) findViewById(R.id.iiv_now_address);
        iiv_height = (InfoItemView) findViewById(R.id.iiv_height);
        iiv_weight = (InfoItemView) findViewById(R.id.iiv_weight);
        iiv_education = (InfoItemView) findViewById(R.id.iiv_education);
        iiv_profession = (InfoItemView) findViewById(R.id.iiv_profession);
        iiv_salary = (InfoItemView) findViewById(R.id.iiv_salary);
        iiv_constellation = (InfoItemView) findViewById(R.id.iiv_constellation);
        iiv_house = (InfoItemView) findViewById(R.id.iiv_house);
        iiv_car = (InfoItemView) findViewById(R.id.iiv_car);
        iiv_is_smoke = (InfoItemView) findViewById(R.id.iiv_is_smoke);
        iiv_is_drink = (InfoItemView) findViewById(R.id.iiv_is_drink);
        iiv_how_marry = (InfoItemView) findViewById(R.id.iiv_how_marry);
        iiv_is_children = (InfoItemView) findViewById(R.id.iiv_is_children);
        iiv_want_children = (InfoItemView) findViewById(R.id.iiv_want_children);
    }

    private void initData() {
        setUserInfo();
    }

    /**
     * Loads both records again from UserDAO on every call, both at creation and on each update
     * event. The avatar, score and nickname are shown before the permission gate. The detailed
     * attributes are shown only after it.
     */
    private void setUserInfo() {
        // 读取用户信息
        user = UserDAO.getInstance().getUserByUsername(username);
        userInfo = UserDAO.getInstance().getUserInfoByUsername(username);

        if (user == null) {
            Glide.with(this).load(getResources().getDrawable(R.drawable.default_avatar)).circleCrop().into(main_story_head);
        } else {
            // Concatenating with "" produces a String. This makes sure the String overload of
            // setText is used and not the int overload, which would treat the number as a resource
            // id.
            tv_score.setText("" + user.score);

            // The avatar URL is the server image base from Utils followed by the stored avatar
            // path. RGB_565 decoding uses 2 bytes per pixel instead of 4. A thumbnail at 0.1 of
            // full size shows first, and both the source and the transformed image are cached on
            // disk.
            Glide.with(this)
                    .load(Utils.getServerImagesUrl() + user.avatar)
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .circleCrop()
                    .thumbnail(0.1f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(main_story_head);

            iiv_nickname.setValue(user.nickname);
        }

        // 判断是否有个人信息的权限
        if (!CheckPermission.checkCanSee(chatName, username, "info")) {
            // When info access is denied, the method returns after this toast. The avatar, score
            // and nickname set above stay visible, and the attribute rows keep their earlier
            // contents, which are the layout defaults on first load.
            Toaster.show(R.string.chat_restricted_permissions_view_user_info);
            return;
        }

        // The level, sex, birth and marital rows read from user, while every other row reads from
        // userInfo. The block is entered only when userInfo exists.
        if (userInfo != null) {
            iiv_level.setValue(user.level + "");
            // Each attribute is stored as a code. The DAO for that attribute turns the code into
            // its display string, and the same pattern repeats for country, shape, sport and the
            // rest below.
            iiv_sex.setValue(SexDAO.getInstance().getSexStr(user.sex));
            iiv_born.setValue(user.born + "");
            iiv_marry.setValue(MaritalDAO.getInstance().getMaritalStr(user.marital));

            // A null intro, goal or mission is written as empty text. This also clears any text
            // left from an earlier load.
            if (userInfo.intro == null) {
                tv_intro_content.setText("");
            } else {
                tv_intro_content.setText(userInfo.intro);
            }

            if (userInfo.my_goal == null) {
                tv_goal_content.setText("");
            } else {
                tv_goal_content.setText(userInfo.my_goal);
            }

            if (userInfo.support_mission == null) {
                tv_support_mission_content.setText("");
            } else {
                tv_support_mission_content.setText(userInfo.support_mission);
            }

            iiv_country.setValue(CountryDAO.getInstance().getCountryStr(userInfo.country));
            iiv_shape.setValue(ShapeDAO.getInstance().getShapeStr(userInfo.shape));
            iiv_disposition.setValue(CharacterDAO.getInstance().getCharacterStr(userInfo.disposition));
            iiv_sport.setValue(SportDAO.getInstance().getSportStr(userInfo.sport));
            // The city is stored as an area code and decoded by AreaCodeDAO into a readable place
            // string.
            iiv_city.setValue(com.elbelor.basic.dao.AreaCodeDAO.getInstance().getAreaString(userInfo.city));
            iiv_nation.setValue(NationDAO.getInstance().getNationStr(userInfo.nation));
            // Addresses, height and weight are written as their raw values, turned into text by
            // concatenation rather than by a DAO lookup.
            iiv_born_address.setValue(userInfo.born_address + "");
            iiv_now_address.setValue(userInfo.now_address + "");
            iiv_height.setValue(userInfo.height + "");
            iiv_weight.setValue(userInfo.weight + "");
            iiv_education.setValue(EducationDAO.getInstance().getEducationStr(userInfo.education));
            iiv_profession.setValue(ProfessionDAO.getInstance().getProfessionStr(userInfo.profession));
            iiv_salary.setValue(MonthlyDAO.getInstance().getMonthlyStr(userInfo.salary));
            iiv_constellation.setValue(ConstellationDAO.getInstance().getConstellationStr(userInfo.constellation));
            iiv_house.setValue(HouseDAO.getInstance().getHouseStr(userInfo.house));
            iiv_car.setValue(CarDAO.getInstance().getCarStr(userInfo.car));
            iiv_is_smoke.setValue(SmokeDAO.getInstance().getSmokeStr(userInfo.isSmoke));
            iiv_is_drink.setValue(DrinkDAO.getInstance().getDrinkStr(userInfo.isDrink));
            iiv_how_marry.setValue(HowMaritalDAO.getInstance().getHowMaritalStr(userInfo.howMarital));
            iiv_is_children.setValue(HaveChildrenDAO.getInstance().getHaveChildrenStr(userInfo.isChildren));
            iiv_want_children.setValue(WantChildrenDAO.getInstance().getWantChildrenStr(userInfo.wantChildren));
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the superclass. No request code, including OPEN_ALBUM_REQUEST_CODE, is
        // checked here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 显示一个编辑框
     *
     * @param content 内容
     * @param plate   intro, 自我介绍，goal, 目标，mission 相信使命
     */
    private void showEditDialog(String plate, String content) {
        // The dialog title depends on the plate: "intro", "goal" and "mission" each pick a string
        // resource. Any other plate leaves the title empty.
        String title = "";
        if (plate.equals("intro")) {
            title = getString(R.string.main_story_who_am_i);
        }
        if (plate.equals("goal")) {
            title = getString(R.string.main_story_my_goal);
        }
        if (plate.equals("mission")) {
            title = getString(R.string.main_story_title_earth);
        }

        LayoutInflater inflater = getLayoutInflater();
        View dialog = inflater.inflate(R.layout.dialog_text_editor, null);


        View view_movie_info = inflater.inflate(R.layout.dialog_text_editor, null);
        TextInputLayout textInputLayout = view_movie_info.findViewById(R.id.textInputLayout);
        final EditText et_content = view_movie_info.findViewById(R.id.editText);

        GradientDrawable gradientDrawable = new GradientDrawable();
        //设置对象类型
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        //设置背景色
        gradientDrawable.setColor(Color.WHITE);
        //设置边框颜色
        gradientDrawable.setStroke(2, Color.BLACK);
        //设置边框角度
        gradientDrawable.setCornerRadius(5f);
        //给布局设置背景资源
        et_content.setBackground(gradientDrawable);
        // These padding values are raw pixels, not dp. The gap between the text and the drawn
        // border therefore shrinks in physical size on denser screens.
        et_content.setPadding(4, 2, 4, 2);

        // The editor opens prefilled with the current content passed in by the caller.
        et_content.setText(content);

        String finalTitle = title;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialog)
                .setTitle(finalTitle)
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String byname = et_content.getText().toString();
                        if (plate.equals("intro")) {
                            return;
                        }
                        if (plate.equals("goal")) {
                            return;
                        }
                        if (plate.equals("mission")) {
                            return;
                        }

                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        builder.create().show();
    }


    /**
     * Runs on the main thread because it writes to views. setUserInfo reloads both records and
     * applies the permission gate. The score and avatar are then set again from the reloaded user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event.action.equals(Const.ACTION_UPDATE_USERINFO)) {
            setUserInfo();
            if (user == null) {
                // With no local record even after the reload, the handler stops here. This leaves
                // the default avatar that setUserInfo loaded.
                return;
            }

            //更新个人分数
            tv_score.setText("" + user.score);

            Glide.with(this)
                    .load(Utils.getServerImagesUrl() + user.avatar)
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .thumbnail(0.1f)
                    .circleCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(main_story_head);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This matches the register call in onCreate. Without it, EventBus would keep a reference
        // to the destroyed activity and keep delivering update events that touch its views.
        EventBus.getDefault().unregister(this);
    }
}
