/*
 * Keeps the local account data in step with the server's "user" endpoint. It pulls one user's
 * profile, details and permissions, and pushes edited profile data. It also mirrors the friend
 * list into FriendDAO, changes the password, validates the stored login and polls presence. Most
 * methods build xUtils RequestParams with a "type" value that picks the server operation, send
 * them with x.http(), parse the reply with BlJSON and write rows through UserDAO or FriendDAO.
 * Results reach screens mainly as EventBus Event posts or toasts. A friend sync fans out into one
 * getUserFromWeb request per other user in the list.
 */
package com.elbelor.user;

import android.content.Intent;
import android.widget.Toast;

import com.hjq.toast.Toaster;
import com.elbelor.Const.ActivityManager;
import com.elbelor.Const.Const;
import com.elbelor.R;
import com.elbelor.TikTok.TikTokManager;
import com.elbelor.bljson.BlJSON;
import com.elbelor.chat.dao.FriendDAO;
import com.elbelor.chat.model.Friend;
import com.elbelor.main.LoginActivity;
import com.elbelor.service.CalawaService;
import com.elbelor.thread.ThreadManager;
import com.elbelor.util.Event;
import com.elbelor.util.ImageUtils;
import com.elbelor.util.Utils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jxmpp.stringprep.XmppStringprepException;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Lazily created singleton with no per-request fields, so concurrent calls never share params or
 * callbacks; each call builds its own request and anonymous CommonCallback.
 */
public class UserManager {
    /**
     * The single shared instance, left null until the first getInstance call creates it.
     */
    private static UserManager BLCOMM_MANAGER;
    private final String TAG = "UserManager";
    /**
     * Private so the only way to get an instance is through getInstance.
     */
    private UserManager() {
    }

    /**
     * Returns the shared instance, constructing it on the first call and handing back that same
     * object on every later call.
     */
    public static UserManager getInstance() {
        if (BLCOMM_MANAGER == null)
            BLCOMM_MANAGER = new UserManager();

        return BLCOMM_MANAGER;
    }

    /**
     * Fetches one user's profile, details and permissions and stores them through UserDAO. "from"
     * picks which event onFinished posts: "XmppPacket", "UserInfoActivity" or "Location"; any other
     * value posts none.
     */
    public void getUserFromWeb(final String username,final String from) {
        // The body runs on a pooled thread from ThreadManager.getLongPool rather than the caller's
        // thread. Because x.http().get is itself asynchronous, run returns as soon as the request
        // is queued, and the callbacks below fire later.
        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                // This catch covers only failures while building and queuing the request, for
                // example from Utils.getServerPluginUrl. Exceptions thrown inside the callbacks
                // happen after run has returned, so they are not caught here.
                try {
                    String server_plugin_url = Utils.getServerPluginUrl();
                    // Every operation in this class except checkOnLine targets this one URL, the
                    // plugin base plus "user"; the "type" parameter is what selects
                    // getUserFromWeb, getFriends, saveUserToWeb, changePassword or checkAccount on
                    // the server side.
                    String url = server_plugin_url + "user";
                    RequestParams params = new RequestParams(url);
                    params.addParameter("type", "getUserFromWeb");
                    params.addParameter("username", username);
                    // GET request with type and username sent as query parameters; the whole reply
                    // body arrives in onSuccess as one String.
                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String re) {
                            // The reply is a single flat JSON object that carries the User fields,
                            // the UserInfo fields, the permission fields and now_time side by
                            // side. The same parsed object feeds all three records below.
                            BlJSON json = new BlJSON(re);
                            //保存用户信息
                            User user = new User();
                            user.username = json.getStr("username");//用户唯一的名称
                            user.nickname = json.getStr("nickname");//用户昵称
                            user.plate = json.getInt("plate");//头部形象
                            user.mobile = json.getStr("mobile");//手机号
                            user.sex = json.getInt("sex");//性别
                            user.born = json.getStr("born");//出生年月
                            user.marital = json.getInt("marital");//婚恋状态
                            user.avatar = json.getStr("avatar");//头像
                            user.locked = json.getInt("locked");//状态
                            user.roleid = json.getInt("roleid");//角色ID
                            user.score = json.getInt("score");//积分
                            user.level = json.getInt("level");//等级
                            user.create_time = json.getStr("create_time");//建档时间
                            user.edit_time = json.getStr("edit_time");//最近更新时间
                            // Each record is saved as soon as it is filled. If a later getInt or
                            // getStr call throws, this User row stays written while the UserInfo
                            // and UserPerm rows for the same reply are not.
                            UserDAO.getInstance().saveUser(user);

                            // UserInfo is keyed by the same username as the User row above, so
                            // both describe the same account.
                            UserInfo userInfo = new UserInfo();
                            userInfo.username = json.getStr("username");
                            userInfo.id_card = json.getStr("id_card");
                            userInfo.intro = json.getStr("intro");//介绍
                            userInfo.my_goal = json.getStr("my_goal");//我的目标
                            userInfo.support_mission = json.getStr("support_mission");//支持使命
                            userInfo.height = json.getStr("height");//身高

                            userInfo.weight = json.getStr("weight");//体重
                            userInfo.shape = json.getInt("shape");//身材
                            userInfo.disposition = json.getInt("disposition");//性格

                            userInfo.now_address = json.getStr("now_address");
                            userInfo.born_address = json.getStr("born_address");
                            userInfo.origin = json.getInt("origin");//籍贯来源
                            userInfo.nation = json.getInt("nation");//民族
                            userInfo.country = json.getInt("country");//国家
                            userInfo.city = json.getInt("city");//城市
                            userInfo.constellation = json.getInt("constellation");//星座
                            userInfo.profession = json.getInt("profession");//职业
                            userInfo.education = json.getInt("education");//学历

                            userInfo.sport = json.getInt("sport");//运动
                            userInfo.movie = json.getInt("movie");//电影
                            userInfo.music = json.getInt("music");//音乐

                            userInfo.isSmoke = json.getInt("isSmoke");//是否吸烟
                            userInfo.isDrink = json.getInt("isDrink");//是否喝酒
                            userInfo.salary = json.getInt("salary");//月薪
                            userInfo.isChildren = json.getInt("isChildren");//是否有子女
                            userInfo.house = json.getInt("house");//房子
                            userInfo.car = json.getInt("car");//车子

                            userInfo.howMarital = json.getInt("howMarital");//结婚
                            userInfo.wantChildren = json.getInt("wantChildren");//要小孩
                            userInfo.houseword = json.getInt("houseword");//家务活
                            userInfo.pet = json.getInt("pet");//宠物

                            userInfo.temper = json.getInt("temper");//定制性格


                            // Detail record saved before the server time is stored and the avatar
                            // is preloaded. The avatar URL is the images base URL with the stored
                            // avatar value appended.
                            UserDAO.getInstance().saveUserInfo(userInfo);
                            //获取服务器时间
                            Const.setNowTime(json.getLong("now_time"));
                            //预缓存图像
                            ImageUtils.preloadImage(Utils.getServerImagesUrl() + user.avatar);


                            //保存用户权限
                            UserPerm perm = new UserPerm();
                            // The permission record uses the same username key again, making a
                            // third row for this account alongside User and UserInfo.
                            perm.username = json.getStr("username");//用户唯一的名称
                            perm.close_all = json.getInt("close_all");//所有人都不能对我可见
                            perm.close_info = json.getInt("close_info");//【我的信息】不可见
                            perm.close_happy = json.getInt("close_happy");//"我的开心一刻"不可见
                            perm.close_all_abo = json.getInt("close_all_abo");//全部“我的披露”不可见
                            perm.close_goal = json.getInt("close_goal");//【我的目标】不可见
                            perm.close_story_note = json.getInt("close_story_note");//【我的故事与笔记】不可见
                            perm.close_strategy = json.getInt("close_strategy");//【我的成长与策略】不可见
                            perm.close_abo12 = json.getInt("close_abo12");//【弈金铜银】【良王满慧】不可见
                            perm.close_todo = json.getInt("close_todo");//【日程与安排】不可见
                            //结果速呈
                            perm.close_result = json.getInt("close_result");//【我的成果】不可见
                            perm.close_wisdom = json.getInt("close_wisdom");//【我的真善美】不可见
                            perm.close_story = json.getInt("close_story");//【故事真言】不可见

                            perm.single_chat = json.getInt("single_chat");//可以主动单聊
                            perm.send_video = json.getInt("send_video");//可以发视频图片
                            perm.can_change_other_abo = json.getInt("can_change_other_abo");//可以主动查看对方弈金铜银
                            perm.can_save = json.getInt("can_save");//可以新建目标计划故事智慧
                            perm.can_del = json.getInt("can_del");//可以删除自己的对象
                            //群来令
                            perm.can_add_ttd = json.getInt("can_add_ttd");//可以新建群来令
                            perm.can_rename_ttd = json.getInt("can_rename_ttd");//可以重命名群来令
                            perm.can_del_ttd = json.getInt("can_del_ttd");//可以删除群来令
                            perm.can_share_user_ttd = json.getInt("can_share_user_ttd");//可以向用户分享群来令
                            perm.can_share_group_ttd = json.getInt("can_share_group_ttd");//可以向群分享群来令

                            perm.send_lecture = json.getInt("send_lecture");//可以发送导师解答讲座
                            //分布地图
                            perm.can_see_all_location = json.getInt("can_see_all_location");//可以观察小地图所有好友
                            // Unlike the flag fields above, which are read with getInt, this field
                            // and see_user and see_room are read as strings.
                            perm.can_see_user_location = json.getStr("can_see_user_location");//可以观察的指定用户

                            perm.see_user = json.getStr("see_user");//可以主动查看指定用户弈金铜银
                            perm.see_room = json.getStr("see_room");//可以查看指定群目标计划智慧里面的讲座

                            // Last of the three saves; it only runs when every permission field
                            // above has been read without an exception.
                            UserDAO.getInstance().saveUserPerm(perm);
                        }

                        // Errors and cancellation are ignored here. xUtils still calls onFinished
                        // after them, so the caller's event is posted even when nothing was saved
                        // and listeners must not assume fresh data.
                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {
                        }

                        @Override
                        public void onFinished() {
                            // equals is called on from itself, so from must be non-null or
                            // onFinished throws. The three values differ, so at most one branch
                            // posts. A value such as "UserManager_getFriendsFromServer" matches
                            // none and posts nothing.
                            if (from.equals("XmppPacket")) {
                                Event<String> event = new Event<String>();
                                event.action = Const.MESSAGE_REFRESH_ALL_MESSAGE;
                                EventBus.getDefault().post(event);
                            }
                            if (from.equals("UserInfoActivity")) {
                                Event<String> event = new Event<String>();
                                event.action = Const.ACTION_UPDATE_USERINFO;
                                EventBus.getDefault().post(event);
                            }
                            // Example: getUserFromWeb("bob", "Location") ends with an event whose
                            // action is LOCATION_GET_USER_IFNO_FINISH and whose data is "bob".
                            if (from.equals("Location")) {
                                Event<String> event = new Event<String>();
                                event.action = Const.LOCATION_GET_USER_IFNO_FINISH;
                                // Only this branch sets event.data. It lets the receiver tell
                                // which user's fetch has just finished.
                                event.data=username;
                                EventBus.getDefault().post(event);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Only logs; the caller gets no event for a failure at this stage, because no
                    // request was queued and onFinished never runs.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uploads a User, a UserInfo or both, then stores whatever the server echoes back. Either
     * argument may be null, and a null one contributes no fields and no flag. Like the other
     * fetches, the work runs on the long pool and returns right away.
     */
    public void saveUserToWeb(final User user,final UserInfo userInfo) {
        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    String server_plugin_url = Utils.getServerPluginUrl();
                    String url = server_plugin_url + "user";
                    // All fields go into one JSON body that is later sent as the single jsonStr
                    // form value, not as separate request parameters.
                    BlJSON json = new BlJSON();
                    // The boolean "user" attribute is added only when user is non-null, so it
                    // marks the presence of this section in the body.
                    if (user != null) {
                        json.addAttrib("user", true);
                        json.addAttrib("username", user.username);//用户唯一的名称
                        json.addAttrib("nickname", user.nickname);//用户昵称
                        json.addAttrib("plate", user.plate);//头部形象
                        json.addAttrib("mobile", user.mobile);//手机号
                        json.addAttrib("sex", user.sex);//性别
                        json.addAttrib("born", user.born);//出生年月
                        json.addAttrib("marital", user.marital);//婚恋状态
                        json.addAttrib("avatar", user.avatar);//头像
                        json.addAttrib("locked", user.locked);//状态
                        json.addAttrib("roleid", user.roleid);//角色ID
                        json.addAttrib("score", user.score);//积分
                        json.addAttrib("level", user.level);//等级
                        json.addAttrib("create_time", user.create_time);
                        json.addAttrib("edit_time", user.edit_time);//最近更新时间
                    }
                    // Same pattern as above: a "userInfo" flag is added only when the second
                    // section is present. Both sections write a "username" attribute.
                    if (userInfo != null) {
                        json.addAttrib("userInfo", true);
                        json.addAttrib("username", userInfo.username);//用户唯一的名称
                        json.addAttrib("id_card", userInfo.id_card);
                        json.addAttrib("intro", userInfo.intro);//介绍
                        json.addAttrib("my_goal", userInfo.my_goal);//我的目标
                        json.addAttrib("support_mission", userInfo.support_mission);//支持使命
                        json.addAttrib("height", userInfo.height);//身高
                        json.addAttrib("weight", userInfo.weight);//体重
                        json.addAttrib("shape", userInfo.shape);//身材
                        json.addAttrib("disposition", userInfo.disposition);//性格
                        json.addAttrib("now_address", userInfo.now_address);
                        json.addAttrib("born_address", userInfo.born_address);
                        json.addAttrib("origin", userInfo.origin);//籍贯来源
                        json.addAttrib("nation", userInfo.nation);//民族
                        json.addAttrib("country", userInfo.country);//国家
                        json.addAttrib("city", userInfo.city);//城市
                        json.addAttrib("constellation", userInfo.constellation);//星座
                        json.addAttrib("profession", userInfo.profession);//职业
                        json.addAttrib("education", userInfo.education);//学历
                        json.addAttrib("sport", userInfo.sport);//运动
                        json.addAttrib("movie", userInfo.movie);//电影
                        json.addAttrib("music", userInfo.music);//音乐
                        json.addAttrib("isSmoke", userInfo.isSmoke);//是否吸烟
                        json.addAttrib("isDrink", userInfo.isDrink);//是否喝酒
                        json.addAttrib("salary", userInfo.salary);//月薪
                        json.addAttrib("isChildren", userInfo.isChildren);//是否有子女
                        json.addAttrib("house", userInfo.house);//房子
                        json.addAttrib("car", userInfo.car);//车子
                        json.addAttrib("howMarital", userInfo.howMarital);//结婚
                        json.addAttrib("wantChildren", userInfo.wantChildren);//要小孩
                        json.addAttrib("houseword", userInfo.houseword);//家务活
                        json.addAttrib("pet", userInfo.pet);//宠物
                        json.addAttrib("temper", userInfo.temper);//定制性格
                    }
                    RequestParams params = new RequestParams(url);
                    params.addParameter("type", "saveUserToWeb");
                    // The body is serialized only after both optional sections are added, so it
                    // holds exactly the non-null arguments.
                    params.addParameter("jsonStr", json.toString());

                    // POST, so the jsonStr body travels in the request form data rather than in
                    // the URL.
                    x.http().post(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String re) {
                            // This json shadows the request body built above, and the user and
                            // userInfo locals below shadow the method parameters. Everything saved
                            // locally comes from the server's reply, not from the objects the
                            // caller passed in.
                            BlJSON json = new BlJSON(re);
                            //保存用户信息
                            User user = new User();
                            user.username = json.getStr("username");//用户唯一的名称
                            user.nickname = json.getStr("nickname");//用户昵称
                            user.plate = json.getInt("plate");//头部形象
                            user.mobile = json.getStr("mobile");//手机号
                            user.sex = json.getInt("sex");//性别
                            user.born = json.getStr("born");//出生年月
                            user.marital = json.getInt("marital");//婚恋状态
                            user.avatar = json.getStr("avatar");//头像
                            user.locked = json.getInt("locked");//状态
                            user.roleid = json.getInt("roleid");//角色ID
                            user.score = json.getInt("score");//积分
                            user.level = json.getInt("level");//等级
                            user.create_time = json.getStr("create_time");//建档时间
                            user.edit_time = json.getStr("edit_time");//最近更新时间
                            // Overwrites the local User row with the server's version, which may
                            // differ from what was sent.
                            UserDAO.getInstance().saveUser(user);
                            UserInfo userInfo = new UserInfo();
                            userInfo.username = json.getStr("username");
                            userInfo.id_card = json.getStr("id_card");
                            userInfo.intro = json.getStr("intro");//介绍
                            userInfo.my_goal = json.getStr("my_goal");//我的目标
                            userInfo.support_mission = json.getStr("support_mission");//支持使命
                            userInfo.height = json.getStr("height");//身高
                            userInfo.weight = json.getStr("weight");//体重

                            userInfo.shape = json.getInt("shape");//身材
                            userInfo.disposition = json.getInt("disposition");//性格
                            userInfo.now_address = json.getStr("now_address");
                            userInfo.born_address = json.getStr("born_address");
                            userInfo.origin = json.getInt("origin");//籍贯来源
                            userInfo.nation = json.getInt("nation");//民族
                            userInfo.country = json.getInt("country");//国家
                            userInfo.city = json.getInt("city");//城市
                            userInfo.constellation = json.getInt("constellation");//星座
                            userInfo.profession = json.getInt("profession");//职业
                            userInfo.education = json.getInt("education");//学历
                            userInfo.sport = json.getInt("sport");//运动
                            userInfo.movie = json.getInt("movie");//电影
                            userInfo.music = json.getInt("music");//音乐
                            userInfo.isSmoke = json.getInt("isSmoke");//是否吸烟
                            userInfo.isDrink = json.getInt("isDrink");//是否喝酒
                            userInfo.salary = json.getInt("salary");//月薪
                            userInfo.isChildren = json.getInt("isChildren");//是否有子女
                            userInfo.house = json.getInt("house");//房子
                            userInfo.car = json.getInt("car");//车子
                            userInfo.howMarital = json.getInt("howMarital");//结婚
                            userInfo.wantChildren = json.getInt("wantChildren");//要小孩
                            userInfo.houseword = json.getInt("houseword");//家务活
                            userInfo.pet = json.getInt("pet");//宠物
                            userInfo.temper = json.getInt("temper");//定制性格
                            // Unlike getUserFromWeb, this reply handler stores no UserPerm record
                            // and preloads no avatar.
                            UserDAO.getInstance().saveUserInfo(userInfo);
                            //获取服务器时间
                            Const.setNowTime(json.getLong("now_time"));
                            // ACTION_UPDATE_USERINFO is posted from onSuccess, so listeners hear
                            // about it only after both rows are saved. getUserFromWeb instead
                            // posts the same action from onFinished.
                            Event<String> event = new Event<String>();
                            event.action = Const.ACTION_UPDATE_USERINFO;
                            EventBus.getDefault().post(event);
                        }

                        // A failure is shown to the user as a toast of the exception text, and no
                        // local rows change.
                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ex.printStackTrace();
                            Toaster.show(ex.toString());
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {
                        }

                        // Nothing is posted here, so a failed or cancelled save produces only the
                        // toast or no signal at all.
                        @Override
                        public void onFinished() {

                        }
                    });
                } catch (Exception e) {
                    // Only logs; no toast or event reports a failure to queue the request.
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Mirrors the server's friend list for username into FriendDAO. The reply stores one string
     * per column, each holding every friend's value joined by Const.MARK. The i-th piece of each
     * column belongs to the same friend. Example: friends "a" MARK "b" with can_chats "1" MARK "0"
     * gives friend a can_chat 1 and friend b can_chat 0.
     */
    public void getFriendsFromServer(final String username, final String from) {
        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    String server_plugin_url = Utils.getServerPluginUrl();
                    String url = server_plugin_url + "user";
                    RequestParams params = new RequestParams(url);
                    params.addParameter("type", "getFriends");
                    params.addParameter("username", username);
                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String re) {
                            BlJSON json = new BlJSON(re);

                            // When result is anything other than "true", no rows are deleted or
                            // saved, but onFinished still posts its event for XmppPacket callers.
                            if (json.getString("result").equals("true")) {
                                // Every column below is split on the same Const.MARK separator, so
                                // the value of any single friend field must never contain that
                                // separator.
                                String[] friend_ids = json.getString("friend_ids").split(Const.MARK);//好友用户ID

                                String[] usernames = json.getString("usernames").split(Const.MARK);//所属用户名称
                                String[] friends = json.getString("friends").split(Const.MARK);//好友名称
                                String[] friend_names = json.getString("friend_names").split(Const.MARK);//别名

                                String[] hide_friends = json.getString("hide_friends").split(Const.MARK);//对好友隐藏

                                String[] can_chats = json.getString("can_chats").split(Const.MARK);//可以主动单聊

                                String[] send_videos = json.getString("send_videos").split(Const.MARK);//可以发视频图片

                                String[] see_hims = json.getString("see_hims").split(Const.MARK);//可以主动查看对方弈金铜银

                                String[] see_goals = json.getString("see_goals").split(Const.MARK);//可以查看目标
                                String[] see_happys = json.getString("see_happys").split(Const.MARK);//可以查看开心事
                                String[] see_plans = json.getString("see_plans").split(Const.MARK);//可以查看计划
                                String[] see_abos = json.getString("see_abos").split(Const.MARK);//可以查看披露
                                String[] see_results = json.getString("see_results").split(Const.MARK);//可以查看成果
                                String[] see_wisdoms = json.getString("see_wisdoms").split(Const.MARK);//可以查看真善美

                                String[] ic_notes = json.getString("ic_notes").split(Const.MARK);//使用微型系统笔记
                                String[] inside_notes = json.getString("inside_notes").split(Const.MARK);//使用内部群系统笔记


                                String[] close_mes = json.getString("close_mes").split(Const.MARK);//对好友屏蔽

                                String[] create_times = json.getString("create_times").split(Const.MARK);//创建时间

                                // Before saving, Utils.getDeletedID is given the locally stored
                                // ids and the server's ids. Each id it returns is removed with
                                // deleteFriendForFriendID, and the remaining friends are then
                                // saved again in the loop below.
                                if (friend_ids.length > 0) {
                                    List<String> deletedIdArr = Utils.getDeletedID(FriendDAO.getInstance().getAllFriendId(), friend_ids);
                                    for (int j = 0; j < deletedIdArr.size(); j++) {
                                        FriendDAO.getInstance().deleteFriendForFriendID(deletedIdArr.get(j));
                                    }
                                }
                                // The loop runs to friends.length and indexes every other column
                                // with the same i. Each column must therefore split into at least
                                // that many pieces; otherwise the indexing throws and the friends
                                // after that point are not saved.
                                for (int i = 0; i < friends.length; i++) {
                                    Friend friend = new Friend();
                                    friend.friend_id = friend_ids[i];//好友用户ID

                                    friend.username = usernames[i];//所属用户名称
                                    friend.friend = friends[i];//好友名称

                                    friend.friend_name = friend_names[i];//别名


                                    // Flag columns must hold integer text. Integer.parseInt throws
                                    // NumberFormatException on anything else, which stops the loop
                                    // at that friend.
                                    friend.hide_friend = Integer.parseInt(hide_friends[i]);//对好友隐藏
                                    friend.can_chat = Integer.parseInt(can_chats[i]);//可以主动单聊
                                    friend.send_video = Integer.parseInt(send_videos[i]);//可以发视频图片
                                    friend.see_him = Integer.parseInt(see_hims[i]);//可以主动查看对方弈金铜银

                                    friend.see_goal = Integer.parseInt(see_goals[i]);//可以查看目标
                                    friend.see_happy = Integer.parseInt(see_happys[i]);//可以查看开心事
                                    friend.see_plan = Integer.parseInt(see_plans[i]);//可以查看计划
                                    friend.see_abo = Integer.parseInt(see_abos[i]);//可以查看披露
                                    friend.see_result = Integer.parseInt(see_results[i]);//可以查看成果
                                    friend.see_wisdom = Integer.parseInt(see_wisdoms[i]);//可以查看真善美

                                    friend.ic_note = Integer.parseInt(ic_notes[i]);//使用微型系统笔记
                                    friend.inside_note = Integer.parseInt(inside_notes[i]);//使用内部群系统笔记
                                    friend.close_me = Integer.parseInt(close_mes[i]);//对该用户屏蔽


                                    friend.create_time = create_times[i];//创建时间
                                    // The friend row is saved before its profile fetch starts, so
                                    // the row exists whether or not that fetch succeeds.
                                    FriendDAO.getInstance().saveFriend(friend);
                                    // The logged-in user's own entry is skipped. Each other friend
                                    // triggers a separate pooled getUserFromWeb request, and with
                                    // this from value none of those requests posts an event.
                                    if (!Utils.getUsername().equals(friend.friend)) {
                                        UserManager.getInstance().getUserFromWeb(friend.friend, "UserManager_getFriendsFromServer");

                                        int user_ic_note = friend.ic_note;
                                        int user_inside_note = friend.inside_note;

                                    }
                                }
                            }
                        }

                        // Errors and cancellation are ignored; the friend table is left as it was
                        // before the call.
                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {
                        }

                        @Override
                        public void onFinished() {
                            // For XmppPacket callers, MESSAGE_REFRESH_MESSAGE is posted when this
                            // request ends, whether it succeeded or not. The per-friend profile
                            // fetches started above may still be in flight at that moment.
                            if (from.equals("XmppPacket")) {
                                Event<String> event = new Event<String>();
                                event.action = Const.MESSAGE_REFRESH_MESSAGE;
                                EventBus.getDefault().post(event);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Unlike the fetches above, this builds and sends the request on the calling thread with no
     * pool; x.http().request is asynchronous, so the method returns right away. The body names the
     * logged-in user from Utils.getUsername.
     */
    public void changePassword(String password) {
        String url = Utils.getServerPluginUrl() + "user";
        RequestParams params = new RequestParams(url);
        BlJSON json = new BlJSON();
        json.addAttrib("username", Utils.getUsername());
        json.addAttrib("password", password);
        params.addParameter("type", "changePassword");
        // Username and new password travel together as one JSON string in the jsonStr form field.
        params.addParameter("jsonStr", json.toJSONString());
        // POST through the generic request method; it has the same effect as the x.http().post
        // used in saveUserToWeb.
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String res) {
                System.out.println("-------发送成功-----result:" + res);
                Event<String> event = new Event<String>();
                event.action = Const.OTHER_CHANGE_PASSWORD;
                // The raw reply text is passed through unparsed, so listeners for
                // OTHER_CHANGE_PASSWORD decide what the server's answer means.
                event.data = res;
                EventBus.getDefault().post(event);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors and cancellation are only printed. No event is posted for them, so a
                // listener waiting on OTHER_CHANGE_PASSWORD hears nothing when the request fails.
                System.out.println("-------发送错误-----ex:" + ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                System.out.println("-------发送取消-----cex:" + cex.toString());
            }

            @Override
            public void onFinished() {
                System.out.println("-------发送完成-----");

            }
        });
    }

    /**
     * Checks the stored login against the server. Depending on the reply, it logs out a locked
     * account, refreshes the local User row, or shows a toast with the reason. Credentials come
     * from Utils, not from arguments. The checked XmppStringprepException can only come from
     * building the request, because the callbacks cannot throw checked exceptions.
     */
    public void checkAccount() throws XmppStringprepException {
        BlJSON json = new BlJSON();
        json.addAttrib("account", Utils.getUsername());
        json.addAttrib("password", Utils.getPassword());
        // The resource object is sent as its toString text alongside the account and password.
        json.addAttrib("resource", Utils.getBlResource().toString());
        json.addAttrib("AppName", "Elbelor");
        String url = Utils.getServerPluginUrl() + "user";
        RequestParams params = new RequestParams(url);
        params.addParameter("type", "checkAccount");
        params.addParameter("jsonStr", json.toJSONString());
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String re) {
                System.out.println("-------发送成功-----re:" + re);
                BlJSON json = new BlJSON(re);
                // The result value picks one of four outcomes: success, fail, mobile_error or
                // pwd_error. Any other string matches no branch and leaves no toast, event or
                // saved data.
                String str = json.getStr("result");
                if (str.equals("success")) {
                    // Server time is stored before the lock check, so it updates even when the
                    // account turns out to be locked.
                    Const.setNowTime(json.getLong("now_time"));
                    // A locked value of 1 forces a logout in this order: LoginActivity is started
                    // from the app context, the logged-out state is stored, then every activity
                    // tracked by ActivityManager is finished. No User row is saved in this case.
                    if (json.getInt("locked") == 1) {
                        Toaster.show(R.string.login_toast_locked);
                        Intent intent = new Intent(Utils.getContext(), LoginActivity.class);
                        Utils.getContext().startActivity(intent);
                        Utils.setLogoutedData();
                        ActivityManager.getInstance().finishAllActivity();
                    } else {
                        // Only the base User row is refreshed on login; the UserInfo and UserPerm
                        // rows are left as they were.
                        User user = new User();
                        user.username = json.getStr("username");//用户唯一的名称
                        user.nickname = json.getStr("nickname");//用户昵称
                        user.plate = json.getInt("plate");//头部形象
                        user.mobile = json.getStr("mobile");//手机号
                        user.sex = json.getInt("sex");//性别
                        user.born = json.getStr("born");//出生年月
                        user.marital = json.getInt("marital");//婚恋状态
                        user.avatar = json.getStr("avatar");//头像
                        user.locked = json.getInt("locked");//状态
                        user.roleid = json.getInt("roleid");//角色ID
                        user.score = json.getInt("score");//积分
                        user.level = json.getInt("level");//等级
                        user.create_time = json.getStr("create_time");//建档时间
                        user.edit_time = json.getStr("edit_time");//最近更新时间
                        UserDAO.getInstance().saveUser(user);

                        //拉取TikTok列表
                        if (CalawaService.tiktokArr.size() == 0) {
                            // The page fetch runs only when the service's cached list is empty, so
                            // repeated account checks do not request the list again once it holds
                            // items.
                            TikTokManager.getInstance().getPageTikToks();
                        }

                        // The success event is posted after the User row is saved, so listeners
                        // that read UserDAO in response see the new data.
                        Event<String> event = new Event<String>();
                        event.action = Const.LOGIN_EVENT_LOGIN_SUCCESS;
                        EventBus.getDefault().post(event);
                        ImageUtils.preloadImage(Utils.getServerImagesUrl() + user.avatar);
                    }
                } else if (str.equals("fail")) {
                    // Each failure reason maps to its own string resource; none of these branches
                    // touches stored data.
                    Toaster.show(R.string.login_toast_login_fail);
                } else if (str.equals("mobile_error")) {
                    Toaster.show(R.string.login_toast_mobile_error);
                } else if (str.equals("pwd_error")) {
                    Toaster.show(R.string.login_toast_password_error);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                System.out.println("-------发送错误-----ex:" + ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                System.out.println("-------发送取消-----cex:" + cex.toString());
            }

            @Override
            public void onFinished() {
                System.out.println("-------发送完成-----");
            }
        });
    }


    /**
     * Sends the given credentials to the same checkAccount operation, but as separate form
     * parameters instead of a jsonStr body. The raw reply is shown in a long Toast through
     * x.app(). The return value is produced without waiting for the reply, so the request's
     * outcome reaches only the toast and the console.
     */
    public boolean CheckAppAllow(String account, String password) throws XmppStringprepException {

        String url = Utils.getServerPluginUrl() + "user";
        RequestParams params = new RequestParams(url);

        params.addParameter("type", "checkAccount");
        params.addParameter("username", account);
        params.addParameter("password", password);
        // The resource object is converted with toString, the same way checkAccount sends it.
        params.addParameter("resource", Utils.getBlResource().toString());
        params.addParameter("AppName", "HappyHome");
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("-------发送成功-----result:" + result);
                Toast.makeText(x.app(), result, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors and cancellation are printed to the console only; nothing is shown to the
                // user.
                System.out.println("-------发送错误-----ex:" + ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

                System.out.println("-------发送取消-----cex:" + cex.toString());
            }

            @Override
            public void onFinished() {
                System.out.println("-------发送完成-----");

            }
        });

        return true;
    }

    public void setUserToWeb() {

    }

    /**
     * Asks a presence status page on port 9090 of the server about the JID built from username.
     * When the page reports the user as unavailable, the app believes it is logged in and no login
     * is already running, it starts an XMPP login through CalawaService.
     */
    public boolean checkOnLine(String username) {
        // One-element array so the anonymous callback can write the flag; captured locals must be
        // effectively final, but an array element may still change.
        final boolean[] result = { false };
        String url = Utils.getServerUrl() + ":9090/plugins/presence/status";
        RequestParams params = new RequestParams(url);
        params.addParameter("type", "text");
        // The JID is the given username with "@localhost" appended, for example "bob" becomes
        // "bob@localhost".
        params.addParameter("jid", username + "@localhost");
        x.http().request(HttpMethod.GET, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String re) {
                // contains is case-sensitive. For a body "Unavailable", contains("Available") is
                // false because the capital A never occurs, so only the second branch runs for
                // that body.
                if (re.contains("Available")) {
                    System.out.println("---checkOnLine----isOnline:true");
                    result[0] = true;
                }
                if (re.contains("Unavailable")) {
                    System.out.println("---checkOnLine----isOnline:false");
                    result[0] = false;  //此用户在线状态为离线
                    // Const.isLogging is set before loginToXmpp is called, so a second Unavailable
                    // reply that arrives while the login is under way does not start another one.
                    if (Utils.getIsLogined() && Const.isLogging == false) {
                        System.out.println("----checkOnLine---连接状态-------登录中");
                        Const.isLogging = true;
                        CalawaService.loginToXmpp();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
        return result[0];
    }

}
