/*
 * Holds app-wide settings and state as static fields. These include server addresses, storage
 * paths, preference keys, event and broadcast action names, and text-editing state codes. There is
 * also a large set of mutable flags and values that any class can read and overwrite. A server
 * time offset, stored by setNowTime, lets getNowTime report server-aligned time.
 */
package com.elbelor.main;

import android.graphics.Bitmap;
import android.os.Environment;

import com.elbelor.user.User;
import com.elbelor.util.Utils;

public class Const {
    public static final String SERVER_IMG_URL = "http://app.example/images";
    public static final String SERVER_VOICE_URL = "http://app.example";
    public static final String SERVER_FILE_URL = "http://app.example/OffLineFiles/";
    public static final String ACCOUNT_OTHER_LOGIN = "account_other_login";
    public static final String URL_GET_ADR = "http://app.example:9090/plugins/ElbelorPlugin/getadr";
    public static final String URL_EXIT_ROOM = "http://app.example:9090/plugins/ElbelorPlugin/exitroom";
    public static final String URL_EXIST_ROOM = "http://app.example:9090/plugins/ElbelorPlugin/existroom";
    public static final int ADR_UPDATE_TIME = 30000;
    public static final int UPDATE_TIME = 60000;
    public static String MARK = "§";
    /**
     * Built once when the class loads, so a later change to MARK does not change ChessMark.
     */
    public static String ChessMark = "Bolaaw" + MARK + ":MoveChess";

    /**
     * The non-final fields from here on are plain mutable statics with no locking here; each
     * reader sees whatever the last writer stored.
     */
    public static boolean isLogin = false;
    public static boolean isLogging = false;
    public static Bitmap caBitmap = null;
    public static boolean IS_DEBUG = true;
    public static String PWD = "";
    /**
     * PATH and FILE_PATH are evaluated once, when Const is first loaded. They keep whatever Utils
     * returns at that moment, so touching Const before Utils can resolve its context or paths
     * fixes those values for the rest of the process.
     */
    public static final String PATH = Utils.getInstance().getExtPath() + "/" + Utils.getPackegeName()
            + "/" + "images";
    public static final String FILE_PATH = Utils.getInstance().getFilesPath(Utils.getContext());
    public static final String SAVE_IMG_PATH = Environment.getExternalStorageDirectory().toString();
    /**
     * Derived from FILE_PATH, which is not a compile-time constant, so it must stay declared after
     * FILE_PATH or static initialisation would see it as null.
     */
    public static final String SAVE_SOUND_PATH = FILE_PATH + "/sounds";
    public static String DATING_ID = "";
    public static String hasMobile;
    public static String hasEmail;//是否有手机和邮箱账号
    /**
     * Keys for the saved account, password and remember flag; SHARED_PREFERENCES holds the
     * preferences file name.
     */
    public static final String LOGIN_ACCOUNT = "account";
    public static final String LOGIN_PWD = "pwd";
    public static final String LOGIN_CHECK = "check";
    public static final String SHARED_PREFERENCES = "openfile";
    public static String meaning = "0";
    public static String efficiency = "0";
    public static boolean loginSuc = false;
    public static boolean isSyning = false;
    public static boolean isImgSyning = false;
    public static String lastOffLineMsgID = "";
    public static boolean isOffLining = false;
    public static boolean isGetingOffMsg = false;

    public static boolean isTestVersion = false;
    public static int Temp_Version = 1010;

    public static boolean openCheckMsgID = false;
    public static int newMsgNum = 0;
    public static boolean isGetMSG = false;
    public static boolean isSender = false;
    public static boolean canJoinRoom = true;
    public static boolean canSynStroy = true;

    public static String TEST = "";
    public static boolean isFirstLogin = true;
    public static boolean isClearCached = false;
    public static String TMP_USER_NAME = "";
    /**
     * The six hb fields and the six hv fields line up one to one with the six plate keys family,
     * friend, person, money, hobby and help declared further down.
     */
    public static String  hbFamily;
    public static String  hbFriend;
    public static String  hbPerson;
    public static String  hbMoney;
    public static String  hbHobby;
    public static String  hbHelp;

    public static String  hvFamily;
    public static String  hvFriend;
    public static String  hvPerson;
    public static String  hvMoney;
    public static String  hvHobby;
    public static String  hvHelp;
    public static String  happyvalue;

    public static User blUser = null;
    public static int score = 0;
    public static int score_add_friend = 0;
    public static long leak_msg_time = 0;
    public static long leak_msg_time_tmp = 0;
    public static int leak_msgid_num = 100;
    public static int offline_msg_num = 0;
    public static int storyPosition = 0;
    public static boolean isConnectListener = false;
    /**
     * Local clock minus server clock, set by setNowTime. It defaults to 0, so getNowTime returns
     * plain local time until a server time has been recorded.
     */
    public static long interval;
    public static String PUSH_FILE_NAME = "BolaawPushFileName";
    public static String TOKEN_FILE_NAME = "BolaawTokenFileName";

    /**
     * Subtracts the stored offset from the local clock. For example, with interval 500, a local
     * time of 1002000 yields 1001500.
     */
    public static long getNowTime() {
        return System.currentTimeMillis() - interval;
    }

    /**
     * Must be called with a fresh server timestamp. If the local clock reads 1000500 when the
     * server sends 1000000, interval becomes 500.
     */
    public static void setNowTime(long serverTime) {
        interval = (System.currentTimeMillis() - serverTime);
    }

    //外部分类事件
    public static String ABO_EVENT_FINISH_GET_FROM_WEB = "abo_event_finish_get_from_web";
    //更新或创建本地（或网上）ABO事件
    public static String ABO_EVENT_FINISH_SAVE_ABO = "abo_event_finish_save_abo";
    //删除本地（或网上）ABO事件
    public static String ABO_EVENT_FINISH_DELETE_ABO = "abo_event_finish_delete_abo";
    //外部分类事件
    public static String ABO_HAPPY_EVENT_FINISH_GET_FROM_WEB = "abo_happy_event_finish_get_from_web";
    //更新或创建本地（或网上）幸福指数事件
    public static String ABO_HAPPY_EVENT_FINISH_SAVE_HAPPY = "abo_happy_event_finish_save_happy";
    //外部登陆登录事件
    public static String LOGIN_EVENT_LOGIN_SUCCESS = "login_event_login_success";
    //刷新消息
    public static String MESSAGE_REFRESH_MESSAGE = "message_refresh_message";
    //更新消息
    public static String MESSAGE_UPDATA_MESSAGE = "message_updata_message";
    //删除消息
    public static String MESSAGE_DELETE_MESSAGE = "message_delete_message";
    //刷新未读
    public static String MESSAGE_REFRESH_UNREAD = "message_refresh_unread";
    //刷新Story
    public static String STORY_REFRESH_STORY = "story_refresh_story";
    // 幸福看板板块名称
    public static String ABO_HAPPY_PLATE_FAMILY = "family";
    /**
     * Lowercase keys, paired with the hb and hv fields above.
     */
    public static String ABO_HAPPY_PLATE_FRIEND = "friend";
    public static String ABO_HAPPY_PLATE_PERSON = "person";
    public static String ABO_HAPPY_PLATE_MONEY = "money";
    public static String ABO_HAPPY_PLATE_HOBBY = "hobby";
    public static String ABO_HAPPY_PLATE_HELP = "help";

    public static String ABO_HAPPY_PLATE_MEANING = "meaning";
    public static String ABO_HAPPY_PLATE_EFFICIENCY = "efficiency";
    public static String ABO_HAPPY_PLATE_VALUE = "value";
    // 幸福指数内部板块名称
    public static String ABO_PLATE_TODO = "Todo";
    /**
     * These names are capitalised, unlike the lowercase happy-plate keys above, so the two sets of
     * strings are not interchangeable.
     */
    public static String ABO_PLATE_WISDOM = "Wisdom";
    public static String ABO_PLATE_GOAL = "Goal";
    public static String ABO_PLATE_ABO12 = "Abo12";
    public static String ABO_PLATE_RESULTS = "Results";
    //添加显示形式之间的通信
    public static final String ACTION_UP_USER_DATA = "com.android.bolaaw.up_user_data";
    /**
     * Broadcast action strings; senders and receivers must use exactly these values for an intent
     * to match.
     */
    public static final String ACTION_UP_HAPPY_DATA = "com.android.bolaaw.up_happy_data";
    //文本编辑区状态定义
    public static final int TEXT_STATE_DEFALT = 0;   //主界面状态
    /**
     * The codes 0 to 6 are distinct states. Several of them carry one meaning on the edit page and
     * another on the list page, so the meaning depends on which screen reads them.
     */
    public static final int TEXT_STATE_ADD = 1;      //添加新项
    public static final int TEXT_STATE_EDIT = 2;     //编辑待办事项或回复
    public static final int TEXT_STATE_DEL = 3;      //该状态表示文本编辑和审核页面的删除按钮按下状态，列表页面表示网络操作状态
    public static final int TEXT_STATE_NetAddOrEdit = 4;
    public static final int TEXT_STATE_TEMP = 5;     //该状态表示文本编辑和审核页面的暂存按钮按下状态，列表页面表示添加项已保存到本地
    public static final int TEXT_STATE_FINISH = 6;   //该状态表示文本编辑和审核页面的订正完成按钮按下状态，列表页面表示编辑项已保存到本地
    // 团队目标中修改为什么状态
    public static final int TEXT_STATE_EDIT_SHARE_USER = 21;
    public static final int TEXT_STATE_EDIT_SHARE_GROUP = 22;
    // 团队目标发送广播用
    public static String TTD_UPDATE_TEAMTODO_ACTION = "ttd_update_teamtodo_action";
    public static String TTD_NEW_TODO_ACTIVITY_ACTION = "ttd_new_todo_activity_action";
    public static String TTD_TODO_ACTIVITY_ACTION = "ttd_todo_activity_action";
    public static String TTD_TEAM_ACTIVITY_ACTION = "ttd_team_activity_action";
    // 发送页面修改
    public static String ACTION_UPDATE_USERINFO = "action_update_userinfo";
}
