/*
 * Caches chat-room membership rows in the SQLite table tb_member, keyed by room name and username,
 * with integer flags for chatting, video, visibility, info, abo and story sharing. A single lazily
 * built instance holds the writable database from DBHelper, and every method works on it.
 * saveMember and clear hand their writes to ThreadManager's long pool, while the lookups and
 * deleteMemberForUsername run on the caller's thread, so a read issued right after saveMember may
 * run before the write lands. Failures are caught, and callers get whatever result had been built,
 * which is empty or default when nothing was read.
 */
package com.elbelor.chat.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elbelor.chat.model.Member;
import com.elbelor.helper.DBHelper;
import com.elbelor.thread.ThreadManager;

import java.util.ArrayList;
import java.util.List;

public class MemberDAO {
	/**
	 * Public and volatile, so the double-checked getInstance can read it without taking the lock
	 * and still see a fully constructed object.
	 */
	public static volatile MemberDAO mInstance;
	private SQLiteDatabase db = null;
	private DBHelper helper = null;	
	private MemberDAO(){
		helper = DBHelper.getInstance();
		try {
			// If this throws, db stays null but the instance is still cached by getInstance, so
			// every later call in the process sees a null db; each method's catch then yields its
			// empty result, and getMemberForUsername returns early.
			db = helper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static MemberDAO getInstance(){
		if(mInstance==null){
			// The second null check under the lock stops two threads that both saw null from each
			// building an instance.
			synchronized (Object.class) {
				if(mInstance==null){
					mInstance = new MemberDAO();
				}
			}
		}
		return mInstance;
	}
	/**
	 * The member's fields are read when the pool task runs, not at the call, so changing the
	 * object after calling saveMember can change what gets stored.
	 */
	public void saveMember(final Member member){
		// The Thread object only serves as a task for the pool's execute, whose worker calls run;
		// super.run does nothing because this Thread has no target.
		ThreadManager.getLongPool().execute(new Thread() {		
			@Override
			public void run() {
				super.run();
				// Deleting the old row first, inside the same task, leaves one row per roomName
				// and username whatever keys tb_member has; sharing one task keeps the delete
				// ahead of the replace.
				deleteMemberForUsername(member.roomName, member.username);
				try {
					ContentValues values = new ContentValues();
					values.put("roomName", member.roomName);
					values.put("roomID", member.roomID);
					values.put("username", member.username);
					values.put("nickname", member.nickname);
					values.put("avatar", member.avatar);
					values.put("can_chat",member.can_chat);
					values.put("send_video", member.send_video);
					values.put("hide_in_member", member.hide_in_member);
					values.put("can_see_info",member.can_see_info);
					values.put("close_info", member.close_info);
					values.put("can_see_abo",member.can_see_abo);					
					values.put("close_abo", member.close_abo);
					values.put("share_story", member.share_story);
					values.put("create_time", member.create_time);
					// replace inserts the row, or overwrites one that clashes on a unique key;
					// "id" is only the column set to NULL for an empty value set, and this one
					// never is empty.
					db.replace("tb_member", "id",values);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	public Member getMemberForUsername(String roomName, String username){
		Member member = new Member();
		// Only this lookup checks for a null db; it then returns a Member holding just what its
		// constructor sets.
		if(db == null) return member;		
		Cursor cursor = null;
		try {
			String sql = "select roomName,roomID,username,nickname,avatar,can_chat,send_video,"
					+"hide_in_member,can_see_info,close_info,can_see_abo,close_abo,share_story,create_time"
					+" from tb_member where roomName=? and username=?" ;
			cursor = db.rawQuery(sql, new String[]{roomName,username});
			// The loop reads only the first matching row and then breaks, so extra rows for the
			// same room and username are ignored.
			while (cursor.moveToNext()) {
				member.roomName = cursor.getString(cursor.getColumnIndex("roomName"));
				member.roomID = cursor.getInt(cursor.getColumnIndex("roomID"));
				member.username = cursor.getString(cursor.getColumnIndex("username"));
				member.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
				member.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
				member.can_chat = cursor.getInt(cursor.getColumnIndex("can_chat"));
				member.send_video = cursor.getInt(cursor.getColumnIndex("send_video"));
				member.hide_in_member = cursor.getInt(cursor.getColumnIndex("hide_in_member"));
				member.can_see_info = cursor.getInt(cursor.getColumnIndex("can_see_info"));
				member.close_info = cursor.getInt(cursor.getColumnIndex("close_info"));
				member.can_see_abo = cursor.getInt(cursor.getColumnIndex("can_see_abo"));
				member.close_abo = cursor.getInt(cursor.getColumnIndex("close_abo"));
				member.share_story = cursor.getInt(cursor.getColumnIndex("share_story"));
				member.create_time = cursor.getString(cursor.getColumnIndex("create_time"));
				break;
			}
		} catch (Exception e) {
			// A failure part way through the row returns a Member with some columns copied and the
			// rest as constructed.
			e.printStackTrace();
			return member;
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return member;
	}

	public List<Member> getAllMembers(String roomName){
		List<Member> es= new ArrayList<Member>();
		Cursor cursor = null;
		try {
			// Rows whose hide_in_member is 1 are dropped, and a NULL hide_in_member drops the row
			// too, because NULL<>1 is not true in SQL; values such as 0 or 2 stay in the list.
			String sql = "select roomName,roomID,username,nickname,avatar,can_chat,send_video,"
					+"hide_in_member,can_see_info,close_info,can_see_abo,close_abo,share_story,create_time"
					+ " from tb_member where hide_in_member<>1 and roomName=?";
			cursor = db.rawQuery(sql, new String[]{roomName});

			while (cursor.moveToNext()) {
				Member member = new Member();
				member.roomName = cursor.getString(cursor.getColumnIndex("roomName"));
				member.roomID = cursor.getInt(cursor.getColumnIndex("roomID"));
				member.username = cursor.getString(cursor.getColumnIndex("username"));
				member.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
				member.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
				member.can_chat = cursor.getInt(cursor.getColumnIndex("can_chat"));
				member.send_video = cursor.getInt(cursor.getColumnIndex("send_video"));
				member.hide_in_member = cursor.getInt(cursor.getColumnIndex("hide_in_member"));
				member.can_see_info = cursor.getInt(cursor.getColumnIndex("can_see_info"));
				member.close_info = cursor.getInt(cursor.getColumnIndex("close_info"));
				member.can_see_abo = cursor.getInt(cursor.getColumnIndex("can_see_abo"));
				member.close_abo = cursor.getInt(cursor.getColumnIndex("close_abo"));
				member.share_story = cursor.getInt(cursor.getColumnIndex("share_story"));
				member.create_time = cursor.getString(cursor.getColumnIndex("create_time"));
				es.add(member);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return es;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return es;
	}

	public boolean canChatToRoom(String roomName, String username){
		// True only when the first matching row has can_chat equal to 1; no row, any other value,
		// or a failure all give false.
		boolean isDowload = false;
		Cursor cursor = null;
		try {
			String sql = "select can_chat from tb_member where roomName=? and username=?";
			cursor = db.rawQuery(sql, new String[]{roomName,username});
			while (cursor.moveToNext()) {
				int can_dowload_video = cursor.getInt(cursor.getColumnIndex("can_chat"));
				if(can_dowload_video == 1){
					isDowload = true;
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return isDowload;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isDowload;
	}

	public boolean canSendVideoToRoom(String username,String roomName){
		// Arguments come username first and roomName second, the reverse of canChatToRoom; true
		// only when the first matching row has send_video equal to 1.
		boolean canSend = false;
		Cursor cursor = null;
		String sql = "select send_video from tb_member where username=? and roomName=? ";
		try {
			cursor = db.rawQuery(sql, new String[]{username,roomName});
			while (cursor.moveToNext()) {
				int video = cursor.getInt(cursor.getColumnIndex("send_video"));
				if(video == 1){
					canSend = true;
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return canSend;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return canSend;
	}

	public List<String> shareStoryToRoom(String username){
		// Scans this user's rows across all rooms and collects each roomName whose share_story is
		// 1, in cursor order; two qualifying rows for one room add it twice.
		List<String> rooms = new ArrayList<>();
		Cursor cursor = null;
		String sql = "select roomName,share_story from tb_member where username=?";
		try {
			cursor = db.rawQuery(sql,new String[]{username});
			while (cursor.moveToNext()){
				String roomName = cursor.getString(cursor.getColumnIndex("roomName"));
				int isShare     = cursor.getInt(cursor.getColumnIndex("share_story"));
				if (isShare == 1)
					rooms.add(roomName);
			}
		}catch (Exception exp){
			exp.printStackTrace();
			return rooms;
		}finally {
			if (cursor != null)
				cursor.close();
		}
		return rooms;
	}

	public List<String> getAllMemberUsernames(String roomName){
		// Unlike getAllMembers, rows with hide_in_member 1 are included here.
		List<String> usernames = new ArrayList<>();
		Cursor cursor = null;
		try {
			String sql = "select username from tb_member where roomName=?";
			cursor = db.rawQuery(sql, new String[]{roomName});
			while (cursor.moveToNext()) {
				usernames.add(cursor.getString(cursor.getColumnIndex("username")));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return usernames;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return usernames;
	}

	public void deleteMemberForUsername(String roomName, String username){
		// Runs on the caller's thread and discards any exception without printing it; saveMember
		// calls it to remove the old row before writing.
		try {
			String where = "roomName=? and username=?";
			db.delete("tb_member", where, new String[]{roomName,username});
		} catch (Exception e) {}
	}
	public void clear(){
		ThreadManager.getLongPool().execute(new Thread() {
			
			@Override
			public void run() {
				super.run();
				try {
					// Removes every row whose id is above 0, across all rooms, later on the pool
					// like saveMember.
					String where = "id>?";
					db.delete("tb_member", where, new String[]{"0"});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
