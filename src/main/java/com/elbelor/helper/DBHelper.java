/*
 * Holds the app's SQLite schema as CREATE TABLE IF NOT EXISTS strings and builds or migrates it
 * through SQLiteOpenHelper, which calls onCreate for a new file and onUpgrade when the stored
 * version is below DB_VERSION. One shared helper comes from getInstance. closeDB clears the static
 * mInstance of each listed DAO before closing it, so those DAOs are rebuilt against the next
 * helper. Both creation and upgrade also load the aPinYin.sql asset through executeSqlScript,
 * which cuts the script into statements at lines ending in a semicolon.
 */
package com.elbelor.helper;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.elbelor.TeamTodo.TTDDao;
import com.elbelor.abo.AboDAO;
import com.elbelor.chat.dao.ChatMsgDAO;
import com.elbelor.chat.dao.FriendDAO;
import com.elbelor.chat.dao.MemberDAO;
import com.elbelor.chat.dao.RoomDAO;
import com.elbelor.dkplayer.VideoDAO;
import com.elbelor.happy.HappyDAO;
import com.elbelor.location.LocationDAO;
import com.elbelor.story.StoryDAO;
import com.elbelor.user.UserDAO;
import com.elbelor.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Table names for other classes; each must match the name written as a literal inside the
	 * matching CREATE string below.
	 */
	public static final String GOAL = "tb_goal";
	public static final String ABO12 = "tb_abo12";
	public static final String RESULTS = "tb_results";
	public static final String TODO = "tb_todo";
	public static final String WISDOM = "tb_wisdom";
	public static final String STRATEGY = "tb_strategy";
	public static final String STORYNOTE = "tb_story_note";
	public static final String USER = "tb_user";
	public static final String USERINFO = "tb_user_info";
	public static final String USERPERM = "tb_user_perm";
	public static final String ROOM = "tb_room";
	public static final String MEMBER = "tb_member";
	public static final String FRIEND = "tb_friend";
	public static final String MSG = "tb_msg";
	public static final String HAPPYVALUE = "tb_happy_value";
	public static final String HAPPYBASE = "tb_happy_base";
	public static final String STORY = "tb_story";
	public static final String PHOTO = "tb_photo";
	public static final String LECTURE_LIST = "tb_lecture_list";
	public static final String TTD_TEAM = "tb_ttd_team";
	public static final String TTD_TODO = "tb_ttd_todo";
	public static final String LOCATION = "tb_location";
	public static final String PINYIN = "tb_pinyin";
	
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion, so
	 * each schema change needs a matching branch there.
	 */
	public static final int DB_VERSION = 21;
	/**
	 * volatile so that the unlocked read in getInstance sees a fully built helper.
	 */
	private static volatile DBHelper instance;
	private static final Object LOCK = new Object();

	/**
	 * Every DDL string uses IF NOT EXISTS, so running it on a file that already has the table
	 * leaves the old table and its columns untouched; only the drop-then-create pairs in onUpgrade
	 * replace a table.
	 */
	private static String msg =
			"CREATE TABLE  IF NOT EXISTS tb_msg( "
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "message_id text UNIQUE,"
					+ "chatName text,"
					+ "chatType INTEGER,"
					+ "msg text,"
					+ "msgType INTEGER,"
					+ "sender text,"
					+ "whos text,"
					+ "inOrOut INTEGER,"
					+ "state INTEGER,"
					+ "create_time text,"
					+ "edit_time text)";

	private String user =
					 "CREATE TABLE IF NOT EXISTS tb_user ( "
							+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
							+ "username text UNIQUE,"
							+ "nickname text,"
							+ "plate Integer,"
							+ "sex Integer,"
							+ "born text,"
							+ "marital Integer,"
							+ "mobile text,"
							+ "email text,"
							+ "score Integer,"
							+ "create_time text,"
							+ "edit_time text,"
							+ "locked Integer,"
							+ "avatar text,"
							+ "roleid Integer,"
							+ "level Integer)";

	private String userinfo =
			 "CREATE TABLE IF NOT EXISTS tb_user_info ( "
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "username text UNIQUE,"
					+ "id_card text,"
					+ "intro text,"
					+ "my_goal text,"
					+ "support_mission text,"
					+ "height text,"
					+ "weight text,"
					+ "education Integer,"
					+ "shape Integer,"
					+ "disposition Integer,"
					+ "now_address text,"
					+ "born_address text,"
					+ "constellation Integer,"
					+ "profession Integer,"
					+ "sport Integer,"
					+ "movie Integer,"
					+ "origin Integer,"
					+ "nation Integer,"
					+ "city Integer,"
					+ "country Integer,"
					+ "music Integer,"
					+ "isSmoke Integer,"
					+ "isDrink Integer,"
					+ "salary Integer,"
					+ "isChildren Integer,"
					+ "house Integer,"
					+ "car Integer,"
					+ "howMarital Integer,"
					+ "wantChildren Integer,"
					+ "houseword Integer,"
					+ "pet Integer,"
					+ "temper Integer)";
	
	private String userperm =
			 "CREATE TABLE IF NOT EXISTS tb_user_perm ( "
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "username text UNIQUE,"
					+ "close_all Integer,"
					+ "close_info Integer,"
					+ "close_happy Integer,"
					+ "close_all_abo Integer,"
					+ "close_goal Integer,"
					+ "close_strategy Integer,"
					+ "close_abo12 Integer,"
					+ "close_result Integer,"
					+ "close_todo Integer,"
					+ "close_wisdom Integer,"
					+ "close_story_note Integer,"
					+ "close_story Integer,"
					+ "single_chat Integer,"
					+ "send_video Integer,"
					+ "send_lecture Integer,"
					+ "can_save Integer,"
					+ "can_del Integer,"
					+ "can_add_ttd Integer,"
					+ "can_rename_ttd Integer,"
					+ "can_del_ttd Integer,"
					+ "can_share_user_ttd Integer,"
					+ "can_share_group_ttd Integer,"
					+ "can_change_other_abo Integer,"
					+ "can_see_all_location Integer,"
					+ "can_see_user_location text,"
					+ "see_user text,"
					+ "see_room text)";

	/**
	 * content_first_char, content_pinyin_first and content_sort_key are shared by the six item
	 * tables; content_sort_key has no declared type, which SQLite accepts. Tables built from these
	 * strings already carry the three columns, which is why onUpgrade skips adding them to tables
	 * it has just rebuilt.
	 */
	private String goal =
			"CREATE TABLE  IF NOT EXISTS tb_goal( "
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "item_id text UNIQUE,"
			+ "username text,"
			+ "content text,"
			+ "create_time text,"
			+ "edit_time text,"
			+ "state INTEGER,"
			+ "token text,"
			+ "author text,"
			+ "content_first_char text,"
			+ "content_pinyin_first text,"
			+ "content_sort_key)";

	private String abo12 =
			"CREATE TABLE  IF NOT EXISTS tb_abo12( "
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "item_id text UNIQUE,"
			+ "username text,"
			+ "content text,"
			+ "create_time text,"
			+ "edit_time text,"
			+ "state INTEGER,"
			+ "token text,"
			+ "author text,"
			+ "content_first_char text,"
			+ "content_pinyin_first text,"
			+ "content_sort_key)";
	
	private String results =
			"CREATE TABLE  IF NOT EXISTS tb_results( "
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "item_id text UNIQUE,"
			+ "username text,"
			+ "content text,"
			+ "create_time text,"
			+ "edit_time text,"
			+ "state INTEGER,"
			+ "token text,"
			+ "author text,"
			+ "come text,"
			+ "content_first_char text,"
			+ "content_pinyin_first text,"
			+ "content_sort_key)";
	
	private String todo =
			"CREATE TABLE  IF NOT EXISTS tb_todo( "
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "item_id text UNIQUE,"
			+ "username text,"
			+ "content text,"
			+ "create_time text,"
			+ "edit_time text,"
			+ "state INTEGER,"
			+ "token text,"
			+ "author text,"
			+ "content_first_char text,"
			+ "content_pinyin_first text,"
			+ "content_sort_key)";

	private String wisdom =
			"CREATE TABLE  IF NOT EXISTS tb_wisdom( "
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "item_id text UNIQUE,"
			+ "username text,"
			+ "content text,"
			+ "create_time text,"
			+ "edit_time text,"
			+ "state INTEGER,"
			+ "token text,"
			+ "author text,"
			+ "content_first_char text,"
			+ "content_pinyin_first text,"
			+ "content_sort_key)";
	
	private String strategy =
			"CREATE TABLE  IF NOT EXISTS tb_strategy( "
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "item_id text UNIQUE,"
			+ "username text,"
			+ "content text,"
			+ "create_time text,"
			+ "edit_time text,"
			+ "state INTEGER,"
			+ "token text,"
			+ "author text,"
			+ "content_first_char text,"
			+ "content_pinyin_first text,"
			+ "content_sort_key)";

	private String story_note =
			"CREATE TABLE  IF NOT EXISTS tb_story_note( "
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "item_id text UNIQUE,"
			+ "username text,"
			+ "content text,"
			+ "create_time text,"
			+ "edit_time text,"
			+ "state INTEGER,"
			+ "token text,"
			+ "author text,"
			+ "content_first_char text,"
			+ "content_pinyin_first text,"
			+ "content_sort_key)";

	/**
	 * hv_id is UNIQUE but username is not, so one user can have many rows here.
	 */
	private String happyvalue =
			"CREATE TABLE  IF NOT EXISTS tb_happy_value( "
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "hv_id INTEGER UNIQUE,"
			+ "username text,"
			+ "person text,"
			+ "family text,"
			+ "friend text,"
			+ "help text,"
			+ "money text,"
			+ "hobby text,"
			+ "value text,"
			+ "meaning text,"
			+ "efficiency text,"
			+ "create_time text,"
			+ "edit_time text,"
			+ "flag INTEGER)";
	
	/**
	 * username is also UNIQUE, so this table holds at most one row per user; under SQLite's
	 * default conflict rule an insert repeating a username fails.
	 */
	private String happybase =
			"CREATE TABLE  IF NOT EXISTS tb_happy_base( "
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "hb_id INTEGER UNIQUE,"
			+ "username text UNIQUE,"
			+ "person text,"
			+ "family text,"
			+ "friend text,"
			+ "help text,"
			+ "money text,"
			+ "hobby text,"

			+ "create_time text,"
			+ "edit_time text,"

			+ "flag INTEGER)";
	
	private String room =
			"CREATE TABLE  IF NOT EXISTS tb_room( "
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "roomName text UNIQUE,"
					+ "chatType text,"
					+ "nickname text,"
					+ "roomId text,"
					+ "roomJid text,"
					+ "avatar text,"
					+ "members text,"
					+ "manager text,"
					+ "hide_member INTEGER,"
					+ "close_chat INTEGER,"
					+ "can_chat text,"
					+ "whos text,"
					+ "create_time text,"
					+ "edit_time text)";
	
	private String member =
			"CREATE TABLE  IF NOT EXISTS tb_member( "
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "roomName text,"
					+ "roomID text,"
					+ "username text,"
					+ "nickname text,"
					+ "avatar text,"
					+ "can_chat text,"
					+ "send_video text,"
					+ "hide_in_member text,"
					+ "can_see_info text,"
					+ "close_info text,"
					+ "can_see_abo text,"
					+ "close_abo text,"
					+ "share_story,"
					+ "create_time text)";

	private String friend =
			"CREATE TABLE  IF NOT EXISTS tb_friend( "
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "friend_id text UNIQUE,"
					+ "username text,"
					+ "friend text,"
					+ "friend_name text,"
					+ "hide_friend text,"
					+ "can_chat text,"
					+ "send_video text,"
					+ "see_him text,"
					+ "see_goal text,"
					+ "see_happy text,"
					+ "see_plan text,"
					+ "see_abo text,"
					+ "see_result text,"
					+ "see_wisdom text,"
					+ "close_me text,"
					+ "ic_note text,"
					+ "inside_note text,"
					+ "create_time text)";

	private String story =
			"CREATE TABLE  IF NOT EXISTS tb_story( "
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "story_id INTEGER UNIQUE,"
					+ "username text,"
					+ "content text,"
					+ "story_time text,"
					+ "photos text,"
					+ "create_time text,"
					+ "edit_time text)";

	private String photo =
			"CREATE TABLE  IF NOT EXISTS tb_photo( "
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "photo_id INTEGER UNIQUE,"
					+ "username text,"
					+ "story_id INTEGER,"
					+ "sort INTEGER,"
					+ "photo_path text,"
					+ "create_time text,"
					+ "edit_time text)";

	private String lecture_list =
			"CREATE TABLE  IF NOT EXISTS tb_lecture_list( "
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "video_id text UNIQUE,"
					+ "video_name text,"
					+ "img_path text,"
					+ "video_path text,"
					+ "duration text,"
					+ "create_time text)";

	private String ttd_team =
			"CREATE TABLE  IF NOT EXISTS tb_ttd_team( "
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "team_id INTEGER,"
					+ "team_name text,"
					+ "username text,"
					+ "create_user text,"
					+ "share_user text,"
					+ "share_group text,"
					+ "edit_user text,"
					+ "flag INTEGER,"

					+ "read INTEGER,"
					+ "state INTEGER,"
					+ "token text,"

					+ "create_time text,"
					+ "edit_time text,"
					+ "refresh_time text)";

	private String ttd_todo =
			"CREATE TABLE  IF NOT EXISTS tb_ttd_todo( "
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "todo_id text,"
					+ "team_id INTEGER,"
					+ "username text,"
					+ "create_user text,"
					+ "content text,"
					+ "open_user text,"
					+ "edit_user text,"
					+ "flag INTEGER,"

					+ "read INTEGER,"
					+ "state INTEGER,"
					+ "token text,"

					+ "create_time text,"
					+ "edit_time text,"
					+ "refresh_time text,"
					+ "content_first_char text,"
					+ "content_pinyin_first text,"
					+ "content_sort_key)";

	private String location =
			"CREATE TABLE  IF NOT EXISTS tb_location( "
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "location_id text UNIQUE,"
					+ "username text,"
					+ "time text,"
					+ "provider text,"
					+ "location_type text,"
					+ "latitude text,"
					+ "longitude text,"
					+ "accuracy text,"
					+ "address text,"
					+ "country text,"
					+ "province text,"
					+ "city text,"
					+ "district,"
					+ "street text,"
					+ "street_num text,"
					+ "city_code text,"
					+ "ad_code text,"
					+ "aoi_name text,"
					+ "building_id text,"
					+ "floor text,"
					+ "gps_status text)";

	/**
	 * No id column. ch is UNIQUE, so loading aPinYin.sql again can only add rows whose ch is new;
	 * a statement repeating an existing ch raises a constraint error unless it carries a conflict
	 * clause.
	 */
	private String pinyin =
			"CREATE TABLE  IF NOT EXISTS tb_pinyin( "
					+ "ch text UNIQUE,"
					+ "pinyin_first text)";
	
	/**
	 * Context and file name come from Utils; SQLiteOpenHelper does not open the file here but on
	 * the first getWritableDatabase or getReadableDatabase call.
	 */
	public DBHelper() {
		super(Utils.getContext(), Utils.getDbName(), null, DB_VERSION);
		System.out.println("===============DB_NAME:"+Utils.getDbName());
	}

	/**
	 * Double-checked locking: the unlocked null test skips the lock once the helper exists, and
	 * the second test under LOCK stops two threads from each building one. After closeDB sets
	 * instance to null, the next call builds a fresh helper.
	 */
	public static DBHelper getInstance() {
		if (instance == null) {
			synchronized (LOCK) {
				if (instance == null) {
					instance = new DBHelper();
				}
			}
		}
		return instance;
	}

	/**
	 * Clears the cached DAO singletons first so none keeps a reference tied to the helper being
	 * closed, then closes and drops the shared instance; it works on the static instance, not
	 * this, so that instance must exist.
	 */
	public void closeDB(){
		UserDAO.mInstance = null;
		AboDAO.mInstance = null;
		HappyDAO.mInstance = null;
		RoomDAO.mInstance = null;
		MemberDAO.mInstance = null;
		FriendDAO.mInstance = null;
		ChatMsgDAO.mInstance = null;
		StoryDAO.mInstance = null;
		VideoDAO.mInstance = null;
		TTDDao.mInstance = null;
		LocationDAO.mInstance = null;
		PinyinDao.mInstance = null;

		instance.close();
		instance = null;
	}
	
	/**
	 * Runs once for a new file, inside SQLiteOpenHelper's transaction; no table declares a foreign
	 * key, so the order among tables does not matter, but the script must follow tb_pinyin.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(user);
		db.execSQL(userinfo);
		db.execSQL(userperm);
		
		db.execSQL(goal);
		db.execSQL(wisdom);
		db.execSQL(todo);
		db.execSQL(abo12);
		db.execSQL(results);
		db.execSQL(strategy);
		db.execSQL(story_note);
		
		db.execSQL(happyvalue);
		db.execSQL(happybase);

		db.execSQL(room);
		db.execSQL(member);
		db.execSQL(friend);
		db.execSQL(msg);

		db.execSQL(story);
		db.execSQL(photo);
		db.execSQL(lecture_list);
		db.execSQL(ttd_team);
		db.execSQL(ttd_todo);
		db.execSQL(location);
		db.execSQL(pinyin);

		// Script errors are caught and logged inside executeSqlScript, so a missing or bad asset
		// leaves the tables created and does not abort creation.
		executeSqlScript(db, "aPinYin.sql");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Running onCreate first adds any table an old file lacks and loads the pinyin script
		// once; existing tables keep their old columns because of IF NOT EXISTS.
		onCreate(db);
		// Branches are cumulative: each runs when oldVersion is below its bound, so a file at
		// version 10 passes through the 12, 13, 15, 17, 18 and 21 branches in order. A drop
		// discards the table's rows; the recreate gives it the current columns.
		if(oldVersion < 4) {
			db.execSQL("drop table IF EXISTS tb_results");
			db.execSQL(results);
		}
		if(oldVersion < 6) {
			db.execSQL("drop table IF EXISTS tb_user");
			db.execSQL(user);
		}
		if(oldVersion < 7) {
			db.execSQL("drop table IF EXISTS tb_strategy");
			db.execSQL(strategy);
		}
		if(oldVersion < 12) {
			db.execSQL("drop table IF EXISTS tb_room");
			db.execSQL(room);
			db.execSQL("drop table IF EXISTS tb_user_perm");
			db.execSQL(userperm);
		}
		if(oldVersion < 13) {
			db.execSQL("drop table IF EXISTS tb_story_note");
			db.execSQL(story_note);
			db.execSQL("drop table IF EXISTS tb_user_perm");
			db.execSQL(userperm);
		}
		if(oldVersion < 15) {
			db.execSQL("drop table IF EXISTS tb_user_perm");
			db.execSQL(userperm);
			db.execSQL("drop table IF EXISTS tb_room");
			db.execSQL(room);
			db.execSQL("drop table IF EXISTS tb_ttd_team");
			db.execSQL(ttd_team);
			db.execSQL("drop table IF EXISTS tb_ttd_todo");
			db.execSQL(ttd_todo);
		}
		if(oldVersion < 17) {
			db.execSQL("drop table IF EXISTS tb_location");
			db.execSQL(location);
			db.execSQL("drop table IF EXISTS tb_user_perm");
			db.execSQL(userperm);
		}
		if(oldVersion < 18) {
			db.execSQL("drop table IF EXISTS tb_user");
			db.execSQL(user);
		}

		// Runs the pinyin script a second time in the same upgrade, after the run inside onCreate
		// above.
		if(oldVersion < 21) {
			executeSqlScript(db, "aPinYin.sql");

			// tb_story_note, tb_strategy and tb_results get the columns only when oldVersion is at
			// or above the bound of the branch that rebuilds them; below it they were just
			// recreated with the columns, and adding an existing column makes SQLite throw. From
			// version 5, tb_results is kept (5 is not below 4) and altered, while tb_strategy is
			// rebuilt by the 7 branch and skipped.
			if(oldVersion >= 13) {
				db.execSQL("ALTER TABLE tb_story_note ADD COLUMN content_first_char TEXT");
				db.execSQL("ALTER TABLE tb_story_note ADD COLUMN content_pinyin_first TEXT");
				db.execSQL("ALTER TABLE tb_story_note ADD COLUMN content_sort_key TEXT");
			}

			// tb_goal, tb_abo12, tb_todo and tb_wisdom are never rebuilt above, so these ALTERs
			// need each table to exist already without the three columns; an error here is not
			// caught and propagates out of onUpgrade.
			db.execSQL("ALTER TABLE tb_goal ADD COLUMN content_first_char TEXT");
			db.execSQL("ALTER TABLE tb_goal ADD COLUMN content_pinyin_first TEXT");
			db.execSQL("ALTER TABLE tb_goal ADD COLUMN content_sort_key TEXT");

			if(oldVersion >= 7) {
				db.execSQL("ALTER TABLE tb_strategy ADD COLUMN content_first_char TEXT");
				db.execSQL("ALTER TABLE tb_strategy ADD COLUMN content_pinyin_first TEXT");
				db.execSQL("ALTER TABLE tb_strategy ADD COLUMN content_sort_key TEXT");
			}

			db.execSQL("ALTER TABLE tb_abo12 ADD COLUMN content_first_char TEXT");
			db.execSQL("ALTER TABLE tb_abo12 ADD COLUMN content_pinyin_first TEXT");
			db.execSQL("ALTER TABLE tb_abo12 ADD COLUMN content_sort_key TEXT");

			if(oldVersion >= 4) {
				db.execSQL("ALTER TABLE tb_results ADD COLUMN content_first_char TEXT");
				db.execSQL("ALTER TABLE tb_results ADD COLUMN content_pinyin_first TEXT");
				db.execSQL("ALTER TABLE tb_results ADD COLUMN content_sort_key TEXT");
			}

			db.execSQL("ALTER TABLE tb_todo ADD COLUMN content_first_char TEXT");
			db.execSQL("ALTER TABLE tb_todo ADD COLUMN content_pinyin_first TEXT");
			db.execSQL("ALTER TABLE tb_todo ADD COLUMN content_sort_key TEXT");

			db.execSQL("ALTER TABLE tb_wisdom ADD COLUMN content_first_char TEXT");
			db.execSQL("ALTER TABLE tb_wisdom ADD COLUMN content_pinyin_first TEXT");
			db.execSQL("ALTER TABLE tb_wisdom ADD COLUMN content_sort_key TEXT");
		}
	}

	/**
	 * Appends lines into one statement until a line whose trimmed text ends with a semicolon, then
	 * runs it, because execSQL takes one statement at a time. Lines are joined with no separator,
	 * so a statement split across lines needs whitespace at a line end or start to keep words
	 * apart. Text after the last semicolon is never run.
	 */
	private void executeSqlScript(SQLiteDatabase db, String assetFileName) {
		try (InputStream inputStream = Utils.getResources().getAssets().open(assetFileName);
			 BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
			StringBuilder statement = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				statement.append(line);
				if (line.trim().endsWith(";")) {  // detect end of statement
					db.execSQL(statement.toString());
					statement.setLength(0);  // reset for the next statement
				}
			}
		} catch (IOException e) {
			// Either exception ends the whole script: statements already run stay applied, the
			// rest are skipped, and the caller is not told.
			Log.e("DatabaseHelper", "Error reading SQL script", e);
		} catch (SQLiteException e) {
			Log.e("DatabaseHelper", "Error executing SQL script", e);
		}
	}
}
