/*
 * Stores chat rooms in the SQLite table tb_room, each row tagged with a whos value that setRoom
 * takes from Utils.getUsername(). A single lazily built instance holds DBHelper's writable
 * database. saveRoom, clear and the Handler overload of getAllRooms do their work on
 * ThreadManager's long pool, and every other method runs on the caller's thread. The list readers
 * copy each row into a Room and then call parseRoomId to derive a numeric roomid from the room
 * name; getAllGroupRooms and getAllGroups filter chatType 1, and getAllCenterRooms filters 2.
 * Failures are caught, so callers get an empty or partly filled Room or list rather than an
 * exception.
 */
package com.elbelor.chat.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.elbelor.bljson.BlJSON;
import com.elbelor.chat.model.Room;
import com.elbelor.helper.DBHelper;
import com.elbelor.thread.ThreadManager;
import com.elbelor.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class RoomDAO {
	/**
	 * Volatile, so the double-checked getInstance can read it without the lock and still see a
	 * fully constructed object.
	 */
	public volatile static RoomDAO mInstance;
	/**
	 * A private lock object, so no code outside this class can hold the monitor that guards first
	 * construction.
	 */
	private static final Object LOCK = new Object();
	private SQLiteDatabase db = null;
	private DBHelper helper = null;	

	private RoomDAO(){
		helper = DBHelper.getInstance();
		try {
			// If this throws, db stays null for the cached instance, and each method's catch turns
			// the resulting NullPointerException into its empty result.
			db = helper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static RoomDAO getInstance() {
		if(mInstance == null){
			synchronized (LOCK) {
				// The second check under the lock keeps two racing threads from each creating an
				// instance.
				if(mInstance == null){
					mInstance = new RoomDAO();
				}
			}
		}
		return mInstance;
	}

	/**
	 * The room's fields are read when the pool task runs, so later changes to the object can
	 * change what gets stored.
	 */
	public void saveRoom(final Room room){
		ThreadManager.getLongPool().execute(new Thread() {			
			@Override
			public void run() {
				super.run();
				try {
					ContentValues values = new ContentValues();
					values.put("roomName", room.roomName);
					values.put("chatType", room.chatType);
					values.put("nickname", room.nickname);
					values.put("roomId", room.roomId);
					values.put("roomJid", room.roomJid);
					values.put("avatar", room.avatar);
					values.put("members", room.members);
					values.put("manager", room.manager);
					values.put("hide_member", room.hide_member);
					values.put("close_chat", room.close_chat);
					values.put("can_chat", room.can_chat);
					values.put("whos", room.whos);
					// No delete comes before this replace, unlike MemberDAO.saveMember, so an
					// existing row is overwritten only when the values clash on a unique key of
					// tb_room; create_time and edit_time are not written, although getRoom reads
					// them.
					db.replace("tb_room", "id",values);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Copies six settings from the JSON onto the rows matching roomName and the current
	 * Utils.getUsername() as whos, on the caller's thread; update never inserts, so a room not yet
	 * saved for that user stays absent, and can_chat is stored as text while the other two flags
	 * are ints.
	 */
	public void setRoom(BlJSON bljson){
		String roomName = bljson.getStr("roomName");
		String nickname = bljson.getStr("nickname");
		String avatar = bljson.getStr("avatar");
		String manager = bljson.getStr("manager");
		int hide_member = bljson.getInt("hide_member");
		String can_chat = bljson.getStr("can_chat");
		int close_chat = bljson.getInt("close_chat");
		try {
			ContentValues values = new ContentValues();
			values.put("nickname", nickname);
			values.put("avatar", avatar);
			values.put("manager", manager);
			values.put("hide_member", hide_member);
			values.put("can_chat", can_chat);
			values.put("close_chat", close_chat);
			db.update("tb_room", values,"roomName = ? and whos=?", new String[]{roomName,Utils.getUsername()});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取群组
	 */
	public Room getRoom(String roomName,String whos){
		Room room = new Room();
		Cursor cursor = null;
		try {
			String sql = "select * from tb_room where roomName=? and whos=?";
			cursor = db.rawQuery(sql, new String[]{roomName, whos});
			// Takes the first row for this room and owner and is the only reader that fills
			// create_time and edit_time; with no match, the Room holds just its constructor
			// values.
			while (cursor.moveToNext()) {
				room.roomName          = cursor.getString(cursor.getColumnIndex("roomName"));
				room.chatType          = cursor.getInt(cursor.getColumnIndex("chatType"));
				room.nickname          = cursor.getString(cursor.getColumnIndex("nickname"));
				room.roomId            = cursor.getString(cursor.getColumnIndex("roomId"));
				room.roomJid           = cursor.getString(cursor.getColumnIndex("roomJid"));
				room.avatar            = cursor.getString(cursor.getColumnIndex("avatar"));
				room.members           = cursor.getString(cursor.getColumnIndex("members"));
				room.manager		   = cursor.getString(cursor.getColumnIndex("manager"));
				room.hide_member	   = cursor.getInt(cursor.getColumnIndex("hide_member"));
				room.close_chat		   = cursor.getInt(cursor.getColumnIndex("close_chat"));
				room.can_chat		   = cursor.getString(cursor.getColumnIndex("can_chat"));
				room.whos              = cursor.getString(cursor.getColumnIndex("whos"));
				room.create_time       = cursor.getString(cursor.getColumnIndex("create_time"));
				room.edit_time         = cursor.getString(cursor.getColumnIndex("edit_time"));
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return room;
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return room;
	}

	/**
	 * Results arrive through mHandler as message what 0 with the List<Room> as obj; rooms here
	 * skip members, create_time and edit_time, and parseRoomId is not called, so roomid is left as
	 * Room sets it, unlike getAllRooms(String).
	 */
	public void getAllRooms(final Handler mHandler, final String whos){
		ThreadManager.getLongPool().execute(new Thread() {			
			@Override
			public void run() {
				List<Room> rooms = new ArrayList<>();
				String sql = "select * from tb_room where whos=?";
				Cursor cursor = null;
				try {
					cursor = db.rawQuery(sql, new String[]{whos});
					while (cursor.moveToNext()) {
						Room room = new Room();
						room.roomName          = cursor.getString(cursor.getColumnIndex("roomName"));
						room.chatType          = cursor.getInt(cursor.getColumnIndex("chatType"));
						room.nickname          = cursor.getString(cursor.getColumnIndex("nickname"));
						room.roomId            = cursor.getString(cursor.getColumnIndex("roomId"));
						room.roomJid           = cursor.getString(cursor.getColumnIndex("roomJid"));
						room.avatar            = cursor.getString(cursor.getColumnIndex("avatar"));
						room.manager		   = cursor.getString(cursor.getColumnIndex("manager"));
						room.hide_member	   = cursor.getInt(cursor.getColumnIndex("hide_member"));
						room.close_chat		   = cursor.getInt(cursor.getColumnIndex("close_chat"));
						room.can_chat		   = cursor.getString(cursor.getColumnIndex("can_chat"));
						room.whos              = cursor.getString(cursor.getColumnIndex("whos"));
						rooms.add(room);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				// Sent after the finally block, so the cursor is closed first; after a failure the
				// message still goes out, carrying the rows read so far.
				mHandler.obtainMessage(0, rooms).sendToTarget();
			}
		});
	}

	/**
	 * 按房间名获取房间
	 * @return
	 */
	public Room getRoomForRoomName(String roomName){
		Room room = new Room();
		Cursor cursor = null;
		try {
			String sql = "select * from tb_room where roomName=?";
			cursor = db.rawQuery(sql, new String[]{roomName});
			// Matches roomName under any whos and takes the first row, filling only seven fields;
			// members, the flags and whos stay as Room sets them.
			while (cursor.moveToNext()) {
				room.roomName          = cursor.getString(cursor.getColumnIndex("roomName"));
				room.chatType          = cursor.getInt(cursor.getColumnIndex("chatType"));
				room.nickname          = cursor.getString(cursor.getColumnIndex("nickname"));
				room.roomId            = cursor.getString(cursor.getColumnIndex("roomId"));
				room.roomJid           = cursor.getString(cursor.getColumnIndex("roomJid"));
				room.avatar            = cursor.getString(cursor.getColumnIndex("avatar"));
				room.manager		   = cursor.getString(cursor.getColumnIndex("manager"));		
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return room;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return room;
	}

	/**
	 * roomid is parsed from the digits after the first "p", for example "group12": indexOf("p")
	 * is 4 and substring(5) gives "12", so 12. A name containing both words takes its value from
	 * the "center" rule below. A suffix that is not a number keeps roomid 0, and the row stays in
	 * the list.
	 */
	private static void parseRoomId(Room room) {
		try {
			// Both checks share this try, so when a group suffix fails to parse, as with "groupx",
			// the center check is skipped and roomid keeps its earlier value.
			if(room.roomName.contains("group")){
				room.roomid = Integer.valueOf(room.roomName.substring(room.roomName.indexOf("p")+1));
			}
			// For "center7", indexOf("r") is 5 and substring(6) gives "7"; indexOf finds the first
			// "r" in the whole name, which is the one in "center" only when nothing before it
			// contains an "r".
			if(room.roomName.contains("center")){
				room.roomid = Integer.valueOf(room.roomName.substring(room.roomName.indexOf("r")+1));
			}
		} catch (NumberFormatException e) {
			// Only NumberFormatException stops here; a null roomName throws NullPointerException
			// out to the list reader, whose catch ends the scan and returns the rooms read before
			// that row.
			e.printStackTrace();
		}
	}

	public List<Room> getAllCenterRooms(String whos){
		List<Room> rooms = new ArrayList<>();
		// Only rows with chatType 2 that belong to whos are read.
		String sql = "select * from tb_room where chatType=2 and whos=?";
		// Try-with-resources closes the cursor on any exit; exceptions, including those from
		// parseRoomId, are swallowed without printing, and the list built so far is returned.
		try (Cursor cursor = db.rawQuery(sql, new String[]{whos})) {
			while (cursor.moveToNext()) {
				Room room = new Room();
				room.roomName          = cursor.getString(cursor.getColumnIndex("roomName"));
				room.chatType          = cursor.getInt(cursor.getColumnIndex("chatType"));
				room.nickname          = cursor.getString(cursor.getColumnIndex("nickname"));
				room.roomId            = cursor.getString(cursor.getColumnIndex("roomId"));
				room.roomJid           = cursor.getString(cursor.getColumnIndex("roomJid"));
				room.avatar            = cursor.getString(cursor.getColumnIndex("avatar"));
				room.members           = cursor.getString(cursor.getColumnIndex("members"));
				room.manager		   = cursor.getString(cursor.getColumnIndex("manager"));
				room.hide_member	   = cursor.getInt(cursor.getColumnIndex("hide_member"));
				room.close_chat		   = cursor.getInt(cursor.getColumnIndex("close_chat"));
				room.can_chat		   = cursor.getString(cursor.getColumnIndex("can_chat"));
				room.whos              = cursor.getString(cursor.getColumnIndex("whos"));
				parseRoomId(room);
				rooms.add(room);
			}
			cursor.close();
		} catch (Exception e) {}
		return rooms;
	}

	public List<Room> getAllGroupRooms(String whos){
		List<Room> rooms = new ArrayList<>();
		// Same query and fields as getAllGroups; the two differ only in that getAllGroups prints
		// the exception it catches.
		String sql = "select * from tb_room where chatType=1 and whos=?";
		try (Cursor cursor = db.rawQuery(sql, new String[]{whos})) {
			while (cursor.moveToNext()) {
				Room room = new Room();
				room.roomName          = cursor.getString(cursor.getColumnIndex("roomName"));
				room.chatType          = cursor.getInt(cursor.getColumnIndex("chatType"));
				room.nickname          = cursor.getString(cursor.getColumnIndex("nickname"));
				room.roomId            = cursor.getString(cursor.getColumnIndex("roomId"));
				room.roomJid           = cursor.getString(cursor.getColumnIndex("roomJid"));
				room.avatar            = cursor.getString(cursor.getColumnIndex("avatar"));
				room.members           = cursor.getString(cursor.getColumnIndex("members"));
				room.manager		   = cursor.getString(cursor.getColumnIndex("manager"));
				room.hide_member	   = cursor.getInt(cursor.getColumnIndex("hide_member"));
				room.close_chat		   = cursor.getInt(cursor.getColumnIndex("close_chat"));
				room.can_chat		   = cursor.getString(cursor.getColumnIndex("can_chat"));
				room.whos              = cursor.getString(cursor.getColumnIndex("whos"));
				parseRoomId(room);
				rooms.add(room);
			}
			cursor.close();
		} catch (Exception e) {}
		return rooms;
	}

	/**
	 * 获取所有房间
	 * @return
	 */
	public List<Room> getAllRooms(String whos){
		List<Room> rooms = new ArrayList<>();
		// Reads the same columns as getAllGroupRooms but without a chatType filter, so every room
		// for whos comes back, whatever its chatType.
		String sql = "select * from tb_room where whos=?";
		try (Cursor cursor = db.rawQuery(sql, new String[]{whos})) {
			while (cursor.moveToNext()) {
				Room room = new Room();
				room.roomName          = cursor.getString(cursor.getColumnIndex("roomName"));
				room.chatType          = cursor.getInt(cursor.getColumnIndex("chatType"));
				room.nickname          = cursor.getString(cursor.getColumnIndex("nickname"));
				room.roomId            = cursor.getString(cursor.getColumnIndex("roomId"));
				room.roomJid           = cursor.getString(cursor.getColumnIndex("roomJid"));
				room.avatar            = cursor.getString(cursor.getColumnIndex("avatar"));
				room.members           = cursor.getString(cursor.getColumnIndex("members"));
				room.manager		   = cursor.getString(cursor.getColumnIndex("manager"));
				room.hide_member	   = cursor.getInt(cursor.getColumnIndex("hide_member"));
				room.close_chat		   = cursor.getInt(cursor.getColumnIndex("close_chat"));
				room.can_chat		   = cursor.getString(cursor.getColumnIndex("can_chat"));
				room.whos              = cursor.getString(cursor.getColumnIndex("whos"));
				parseRoomId(room);
				rooms.add(room);
			}
			cursor.close();
		} catch (Exception e) {}
		return rooms;
	}

	/**
	 * 获取所有圈子
	 * @param whos
	 * @return
	 */
	public List<Room> getAllGroups(String whos){
		List<Room> rooms = new ArrayList<>();
		String sql = "select * from tb_room where chatType=1 and whos=?";
		try (Cursor cursor = db.rawQuery(sql, new String[]{whos})) {
			while (cursor.moveToNext()) {
				Room room = new Room();
				room.roomName          = cursor.getString(cursor.getColumnIndex("roomName"));
				room.chatType          = cursor.getInt(cursor.getColumnIndex("chatType"));
				room.nickname          = cursor.getString(cursor.getColumnIndex("nickname"));
				room.roomId            = cursor.getString(cursor.getColumnIndex("roomId"));
				room.roomJid           = cursor.getString(cursor.getColumnIndex("roomJid"));
				room.avatar            = cursor.getString(cursor.getColumnIndex("avatar"));
				room.members           = cursor.getString(cursor.getColumnIndex("members"));
				room.manager		   = cursor.getString(cursor.getColumnIndex("manager"));
				room.hide_member	   = cursor.getInt(cursor.getColumnIndex("hide_member"));
				room.close_chat		   = cursor.getInt(cursor.getColumnIndex("close_chat"));
				room.can_chat		   = cursor.getString(cursor.getColumnIndex("can_chat"));
				room.whos              = cursor.getString(cursor.getColumnIndex("whos"));
				parseRoomId(room);
				rooms.add(room);
			}
			cursor.close();
		} catch (Exception e) {
			// Rows read before the failure are still in the returned list.
			e.printStackTrace();
		}
		return rooms;
	}

	/**
	 * 清楚群组表
	 * @param whos
	 */
	public void clear(final String whos) {
		ThreadManager.getLongPool().execute(new Thread() {
			
			@Override
			public void run() {
				super.run();
				try {
					// Deletes only the rows owned by whos, later on the pool, so a read made right
					// after clear may still see them.
					String where = "whos=?";
					db.delete("tb_room", where, new String[]{whos});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}
