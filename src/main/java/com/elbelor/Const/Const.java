/*
 * Holds app-wide static values: storage paths worked out once when the class loads, numeric
 * text-state codes, shared-preference keys, server host strings and the action strings that Event
 * objects and broadcasts carry. Alongside the constants it holds mutable session and sync state
 * (login flags, the current user, paging counters, offline-message counters and per-plate sync
 * flags) that any class in the process can read and write directly. Nothing guards that state, so
 * callers decide the order of writes themselves. getNowTime and setNowTime share the interval
 * field, which keeps a server clock offset.
 */
package com.elbelor.Const;

import android.graphics.Bitmap;
import android.os.Environment;

import com.elbelor.user.User;
import com.elbelor.util.Utils;

public class Const {
	public static boolean IS_DEBUG = true;
	/**
	 * Static initializers run when Const is first used, so PATH and FILE_PATH take whatever Utils
	 * returns at that moment and never change later. Utils and its context must be usable before
	 * any code touches Const.
	 */
	public final static String PATH = Utils.getInstance().getExtPath()+"/"+Utils.getPackegeName()+"/images";
	public final static String FILE_PATH = Utils.getInstance().getFilesPath(Utils.getContext());
	public final static String SAVE_IMG_PATH = Environment.getExternalStorageDirectory().toString();
	/**
	 * Java runs static initializers in textual order, so FILE_PATH is already set when this line
	 * reads it. Moving this line above FILE_PATH would give a path beginning with "null".
	 */
	public final static String SAVE_SOUND_PATH = FILE_PATH + "/sounds";


	/**
	 * The codes do not follow declaration order (ADD 1, EDIT 2, DEL 3) and the share variants are
	 * 21 and 22. Compare against these constants rather than relying on numeric ranges.
	 */
	public static final int TEXT_STATE_ADD = 1;
	public static final int TEXT_STATE_DEL = 3;
	public static final int TEXT_STATE_EDIT = 2;
	public static final int TEXT_STATE_EDIT_SHARE_USER = 21;
	public static final int TEXT_STATE_EDIT_SHARE_GROUP = 22;
	public static final int TEXT_STATE_FINISH = 6;
	public static final int TEXT_STATE_TEMP = 5;
	public static final int TEXT_STATE_DEFALT = 0;
	public static final int TEXT_STATE_NetAddOrEdit = 4;
	

	public static String MARK = "§";
	/**
	 * MARK is not final and ChessMark is built from it once, at class load. Changing MARK later
	 * does not change ChessMark.
	 */
	public static String ChessMark =  "Bolaaw"+MARK+":MoveChess";
	
	/**
	 * Plain public statics with no volatile or locking. Their value is whatever the last writer
	 * set, on any thread.
	 */
	public static boolean isLogin = false;
	public static boolean isLogging = false;
	public static User blUser = null;

	public static Bitmap caBitmap = null;

	public static String PWD = "";
	public static String TEST = "";
	public static String TMP_USER_NAME = "";
	public static String DATING_ID = "";

	/**
	 * Paging cursor state shared by every screen that reads it. All three start at 0.
	 */
	public static int mCurPos = 0;
	public static int mCurPage = 0;
	public static int mTotalPage = 0;

	public static boolean isMute = true;

	public static String meaning = "0";
	public static String efficiency = "0";
	
	public static boolean isTestVersion = false;
	public static int Temp_Version = 1010;

	public static boolean loginSuc = false;

	public static boolean isSyning = false;
	public static boolean isImgSyning = false;


	public static String lastOffLineMsgID = "";
	public static boolean isOffLining = false;
	public static boolean isGetingOffMsg = false;
	public static boolean openCheckMsgID = false;
	public static int newMsgNum = 0;

	public static boolean isGetMSG = false;


	public static boolean isSender = false;

	public static boolean canJoinRoom = true;
	public static boolean canSynStroy = true;
	
	public static boolean isFirstLogin = true;
	
	public static boolean isClearCached = false;
	
	public static int score = 0;
	public static int score_add_friend = 0;
	
	public static long leak_msg_time = 0;
	public static long leak_msg_time_tmp = 0;
	public static long check_leak_begin_time = 0;

	public static int  leak_msgid_num = 100;
	
	public static int offline_msg_num = 0;

	public static int storyPosition = 0;
	
	public static boolean isInForeground = false;
	public static boolean isConnectListener  = false;
	
	public static String PUSH_FILE_NAME  = "BolaawPushFileName";
	public static String TOKEN_FILE_NAME  = "BolaawTokenFileName";
	
	/**
	 * Returns the local clock corrected by the offset stored in interval. For example, with a
	 * local clock of 1,000,500 and a server time of 1,000,000 passed to setNowTime, interval is
	 * 500, so this returns local time minus 500. Until setNowTime is called, interval is 0 and
	 * this is the plain local clock.
	 */
	public static long getNowTime(){
		return System.currentTimeMillis() - interval;
	}
	
	/**
	 * Stores local minus server time. A later call replaces the offset; the offsets are not
	 * averaged.
	 */
	public static void setNowTime(long net_now_time){
		interval = System.currentTimeMillis() - net_now_time;
	}
	
	/**
	 * Declared after the methods that use it. That is legal for static fields, and it starts at 0.
	 */
	public static long interval = 0;

	public static String ABO_HAPPY_PLATE_PERSON = "person";
	public static String ABO_HAPPY_PLATE_VALUE = "value";
	public static String ABO_HAPPY_PLATE_MONEY = "money";
	public static String ABO_HAPPY_PLATE_HELP = "help";
	public static String ABO_HAPPY_PLATE_MEANING = "meaning";
	public static String ABO_HAPPY_PLATE_EFFICIENCY = "efficiency";
	public static String ABO_HAPPY_PLATE_FAMILY = "family";
	public static String ABO_HAPPY_PLATE_FRIEND = "friend";
	public static String ABO_HAPPY_PLATE_HOBBY = "hobby";
	
	public static String ABO_PLATE_WISDOM = "Wisdom";
	public static String ABO_PLATE_STRATEGY = "Strategy";
	public static String ABO_PLATE_GOAL = "Goal";
	public static String ABO_PLATE_STORY_NOTE = "StoryNote";
	public static String ABO_PLATE_ABO12 = "Abo12";
	public static String ABO_PLATE_RESULTS = "Results";
	public static String ABO_PLATE_TODO = "Todo";

	
	public static boolean StoryNote_Is_Syned = false;
	public static boolean Abo12_Is_Syned = false;
	public static boolean Results_Is_Syned = false;
	public static boolean Wisdom_Is_Syned = false;
	public static boolean Strategy_Is_Syned = false;
	public static boolean Goal_Is_Syned = false;
	public static boolean Todo_Is_Syned = false;
	
	public static final String SERVER_CHINA_HOST = "app.cnhost.example";
		public static final String SERVER_NAME = "localhost";
	public static final String SERVER_EN_HOST = "app.enhost.example";
	/**
	 * Built only from SERVER_EN_HOST with port 8080. SERVER_CHINA_HOST and SERVER_NAME play no
	 * part in this URL.
	 */
	public static final String SERVER_SERVLET_URL = "http://"+SERVER_EN_HOST+":8080/EBookServlet/api";
	/**
	 * SHARED_PREFERENCES is the preferences file name, and the strings below it are the keys
	 * stored inside that file.
	 */
	public static final String SHARED_PREFERENCES = "openfile";
	public static final String LOGIN_ACCOUNT = "account";
	public static final String TMP_LOGIN_ACCOUNT = "tmp_account";
	public static final String LOGIN_PWD = "pwd";
	public static final String LOGIN_CHECK = "check";
	public static final String ACCOUNT_OTHER_LOGIN = "account_other_login";

	
	/**
	 * These fields stay null until some caller assigns them. Readers must handle null.
	 */
	public static String hbFamily;
	public static String hvFamily;
	public static String hbFriend;
	public static String hvFriend;
	public static String hbHobby;
	public static String hvHobby;
	public static String hbHelp;
	public static String hvHelp;
	public static String hbMoney;
	public static String hvMoney;
	public static String hbPerson;
	public static String hvPerson;
	public static String happyvalue;
	public static String hasMobile;
	public static String hasEmail;
	public final static int UPDATE_TIME = 60000;
	public final static int ADR_UPDATE_TIME = 30000;

	public static String COUNTRY = "China";
	/**
	 * These values are compared with equals against Event.action, for example
	 * TTD_UPDATE_TEAMTODO_ACTION in NewTTDActivity.sendPub. Because they are not final,
	 * reassigning one at runtime would stop senders and subscribers from matching.
	 */
	public static String ABO_EVENT_FINISH_GET_FROM_WEB = "abo_event_finish_get_from_web";
	public static String ABO_EVENT_FINISH_SAVE_ABO = "abo_event_finish_save_abo";
	public static String ABO_EVENT_FINISH_DELETE_ABO = "abo_event_finish_delete_abo";
	public static String ABO_HAPPY_EVENT_FINISH_GET_FROM_WEB = "abo_happy_event_finish_get_from_web";
	public static String ABO_HAPPY_EVENT_FINISH_SAVE_HAPPY = "abo_happy_event_finish_save_happy";
	public static String GET_COUNTRY_SUCCESS = "get_country_success";
	public static String LOGIN_EVENT_LOGIN_SUCCESS = "login_event_login_success";
	public static String APP_UPDATE = "app_update";
	public static String TIKTOK_GET_USER_DATAS = "tiktok_get_user_datas";
	public static String TIKTOK_GET_RANDOM_DATAS = "tiktok_get_random_datas";
	public static String TIKTOK_GET_PAGE_DATAS = "tiktok_get_page_datas";
	public static String TIKTOK_GET_PAGE_DATAS_SUCCESS = "tiktok_get_page_datas_success";
	public static String TIKTOK_EDIT_SUCCESS = "tiktok_edit_success";
	public static String TIKTOK_REFRESH_UPLOAD_PROGRESS = "tiktok_refresh_upload_progress";
	public static String TIKTOK_UPLOAD_SUCCESS = "tiktok_upload_success";
	public static String TIKTOK_SET_PLAY = "tiktok_set_play";
	public static String TIKTOK_SET_LIKE = "tiktok_set_like";
	public static String TIKTOK_SET_COLLECT = "tiktok_set_collect";
	public static String TIKTOK_SET_COMMENT = "tiktok_set_comment";
	public static String TIKTOK_SET_SHARE = "tiktok_set_share";
	public static String TIKTOK_SET_MUTE = "tiktok_set_mute";
	public static String PLAYER_REFRESH_PLAY = "player_refresh_play";
	public static String MESSAGE_REFRESH_MESSAGE = "message_refresh_message";
	public static String MESSAGE_REFRESH_UNREAD = "message_refresh_unread";
	public static String MESSAGE_REFRESH_ALL_MESSAGE = "message_refresh_all_message";
	public static String MESSAGE_REFRESH_CENTER = "message_refresh_center";
	public static String MESSAGE_REFRESH_OFFLINE_MESSAGE = "message_refresh_offline_message";
	public static String MESSAGE_REFRESH_ROOM_INFO = "message_refresh_room_info";
	public static String MESSAGE_REFRESH_UPLOAD_PROGRESS = "message_refresh_upload_progress";
	public static String MESSAGE_REFRESH_PROGRESS_VIEW = "message_refresh_progress_view";
	public static String MESSAGE_UPDATA_MESSAGE = "message_updata_message";
	public static String MESSAGE_DELETE_MESSAGE = "message_delete_message";
	public static String STORY_REFRESH_STORY = "story_refresh_story";
	public static String ACTION_UPDATE_USERINFO = "action_update_userinfo";
	public static String OTHER_CHANGE_PASSWORD = "other_change_password";
	/**
	 * Unlike the event names above, these two are final and carry a package-style prefix.
	 */
	public static final String ACTION_UP_USER_DATA = "com.android.bolaaw.up_user_data";
	public static final String ACTION_UP_HAPPY_DATA = "com.android.bolaaw.up_happy_data";
	

	public static String TTD_UPDATE_TEAMTODO_ACTION = "ttd_update_teamtodo_action";
	public static String TTD_NEW_TODO_ACTIVITY_ACTION = "ttd_new_todo_activity_action";
	public static String TTD_TODO_ACTIVITY_ACTION = "ttd_todo_activity_action";
	public static String TTD_TODO_GET_TODOS_FOR_TEAMID = "ttd_todo_get_todos_for_teamid";
	public static String TTD_TEAM_ACTIVITY_ACTION = "ttd_team_activity_action";

	public static String LOCATION_GET_USER_LOCATION_FINISH = "location_get_user_location_finish";
	public static String LOCATION_REAL_TIME_POSITION = "location_real_time_position";
	public static String LOCATION_GET_USER_IFNO_FINISH = "location_get_user_info_finish";
	public static String LOCATION_GET_USER_CLOCK_IN_FINISH = "location_get_user_clock_in_finish";
	public static String LOCATION_LOCATION_AUTHORIZED = "location_location_authorized";
	public static String LOCATION_LOCATION_SWITCH = "location_location_switch";

	public static String LOCATION_GET_ALL_USER_LOCATION_FINISH = "location_get_all_user_location_finish";
	public static String LOCATION_GET_USER_ALL_CLOCK_IN= "location_get_user_all_clock_in";
	public static String LOCATION_GET_USER_ALL_TRAIL= "location_get_user_all_trail";

}
