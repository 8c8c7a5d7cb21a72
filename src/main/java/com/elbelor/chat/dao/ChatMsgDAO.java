/*
 * Keeps chat messages in the SQLite table tb_msg and reads them back, all through one shared
 * instance that opens a writable database from DBHelper when it is created. Writers insert or
 * replace one message or a batch, patch a message's msg payload or state, and delete rows by
 * message_id or chatName. Readers turn cursor rows into ChatItem objects, often attaching the
 * sender's User from UserDAO, and the dialog builders group rows per chatName into Dialog objects
 * with unread counts. State 1 marks unread incoming (inOrOut 1) or unsent outgoing (inOrOut 0)
 * rows, state 0 marks read or sent rows, and checkOffLineState turns state 2 back into 1. Database
 * calls sit in try blocks that print the exception and fall back to an empty list, null, 0 or an
 * empty string.
 */
package com.elbelor.chat.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.elbelor.Const.Const;
import com.elbelor.bljson.BlModel;
import com.elbelor.chat.model.ChatItem;
import com.elbelor.chat.model.Dialog;
import com.elbelor.helper.DBHelper;
import com.elbelor.service.CalawaService;
import com.elbelor.user.User;
import com.elbelor.user.UserDAO;
import com.elbelor.user.UserManager;
import com.elbelor.util.Event;
import com.elbelor.util.ImageUtils;
import com.elbelor.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Description：消息数据库操作</br>
 */
public class ChatMsgDAO {
 
    private final String TAG = "ChatMsgDAO";
    /**
     * Row limit spliced into the getChatMsg query, so a chat screen first shows at most this many
     * of the newest messages.
     */
    private int SHOW_MSG_COUNT = 20;
    private final int MORE_MSG_COUNT = 20;

    /**
     * Monitor used only by getInstance to create the single instance.
     */
    private static final Object LOCK = new Object();
    /**
     * Volatile so that double-checked locking in getInstance never hands another thread a
     * reference to a partly constructed object.
     */
    public static volatile ChatMsgDAO mInstance = null;
    /**
     * Shared by every method. It stays null if getWritableDatabase throws in the constructor; the
     * unread-count and id-list methods check for null and return 0 or an empty string in that
     * case.
     */
    private SQLiteDatabase db = null;
    private DBHelper helper = null;

    /**
     * Private so that instances only come from getInstance, which means the database is opened
     * once per process.
     */
    private ChatMsgDAO() {
		helper = DBHelper.getInstance();
		try {
			// A failure here is printed and swallowed, so the instance still exists with a null
			// db.
			this.db = helper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
   }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two threads that both saw null from each building
     * an instance.
     */
    public static ChatMsgDAO getInstance() {
        if(mInstance == null){
        	synchronized (LOCK) {
        		if (mInstance == null) {
        			mInstance = new ChatMsgDAO();
        		}
			}
        }
        return mInstance;
    }
  
    /**
     * save a chat statement.
     */
    public void saveChatMsg(ChatItem chatItem) {
		// Writes by column name, so column order in the table does not matter here. The whos
		// column comes from the logged-in user via Utils.getUsername, not from chatItem.whos.
		ContentValues values = new ContentValues();
		try {
			values.put("message_id", chatItem.message_id);
			values.put("chatName", chatItem.chatName);
			values.put("chatType", chatItem.chatType);
			values.put("sender", chatItem.sender);
			values.put("msg", chatItem.msg);
			values.put("msgType", chatItem.msgType);
			values.put("inOrOut", chatItem.inOrOut);
			values.put("state", chatItem.state);
			values.put("whos", Utils.getUsername());
			values.put("create_time", chatItem.create_time);
			values.put("edit_time", chatItem.edit_time);
			
			// replace inserts a new row, or first removes an existing row that would break a
			// unique constraint on the table; "id" is the column set to NULL if values were empty.
			db.replace("tb_msg", "id", values);
			// Inside the try after the write, so an exception while building values or writing
			// skips updating the last message id.
			Utils.setLastMsgID(chatItem.message_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    /**
     * Writes a batch in one transaction, so either every row is committed or none is.
     */
    public void saveChatMsgs(List<ChatItem> mList) {
		try {
			// The statement has no column list, so the eleven placeholders must follow the table's
			// column order after id: message_id, chatName, chatType, msg, msgType, sender, whos,
			// inOrOut, state, create_time, edit_time. The leading null lets SQLite assign id.
			SQLiteStatement stat = db.compileStatement("replace into tb_msg values(null,?,?,?,?,?,?,?,?,?,?,?)");
			db.beginTransaction();
			ChatItem chatItem;
			for (int i = 0; i < mList.size(); i++) {
				chatItem = mList.get(i);
				// Changes the caller's ChatItem too, before it is bound, so outgoing messages are
				// stored with state 0.
				if(chatItem.inOrOut == 0){//发出的消息设置为已发送
					chatItem.state=0;
				}
				// Android's bindString throws on a null value, so a null string field ends the
				// loop in the catch; setTransactionSuccessful is then skipped and endTransaction
				// rolls the whole batch back.
				stat.bindString(1, chatItem.message_id);
				stat.bindString(2, chatItem.chatName);
				// Numeric fields are bound as text; the queries below compare create_time with
				// (create_time+0) to force numeric order.
				stat.bindString(3, "" + chatItem.chatType);
				stat.bindString(4, chatItem.msg);
				stat.bindString(5, "" + chatItem.msgType);
				stat.bindString(6, chatItem.sender);
				// Unlike saveChatMsg, whos comes from the item itself.
				stat.bindString(7, chatItem.whos);
				stat.bindString(8, "" + chatItem.inOrOut);
				stat.bindString(9, "" + chatItem.state);
				stat.bindString(10, "" + chatItem.create_time);
				stat.bindString(11, "" + chatItem.edit_time);
				stat.execute();
				//图片预加载
				if (chatItem.msgType == 7) {
					// For msgType 7 the msg text is appended to the server images URL and that
					// image is preloaded.
					String imgpath = Utils.getServerImagesUrl() + chatItem.msg;
					ImageUtils.preloadImage(imgpath);
				} 
				// For msgType 24 and 25 the msg text is parsed as a BlModel and its img_path
				// attribute is appended to the server URL for preloading.
				if(chatItem.msgType == 24 || chatItem.msgType == 25){
					BlModel blModel = new BlModel(chatItem.msg);
					String img_path =blModel.getStr("img_path");
					ImageUtils.preloadImage(Utils.getServerUrl() + img_path);
				}
			}
			db.setTransactionSuccessful();// 设置事务处理成功，不设置会自动回滚不提交
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();// 处理完成
		}
    }
    
    /**
     * 上传状态，添加id
     * @param message_id
     * 			消息ID
     * @param upload_id
     * 			上传成功后，返回的新ID
     */
    public void  addUploadIdToMsg(String message_id,String upload_id){
    	// The message must exist: a null result makes chatItem.msg throw outside the try, so the
    	// exception reaches the caller.
    	ChatItem chatItem = getMsgForMessageID(message_id);
    	// Parses the stored msg payload, adds the upload_id attribute and writes the serialized
    	// model back, keeping the other attributes.
    	BlModel blModel = new BlModel(chatItem.msg);
    	blModel.addAttrib("upload_id",upload_id);
    	
    	ContentValues values = new ContentValues();
		values.put("msg", blModel.toString());
		try {
			// Updates every row with this message_id.
			db.update("tb_msg", values, "message_id = ?",
					new String[] { message_id });
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
    /**
     * 设置消息标记为已读
     * 
     */
    public void setRead(String chatName) {
		// Clears only incoming unread rows (inOrOut 1, state 1) for this chatName, for any whos.
		ContentValues values = new ContentValues();
		values.put("state", 0);
		try {
			db.update("tb_msg", values, "chatName = ? and inOrOut=1 and state = 1",
					new String[] { chatName });
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		// Posted even when the update failed, so listeners recount unread messages after every
		// call.
		Event<String> event = new Event<String>();
		event.action = Const.MESSAGE_REFRESH_UNREAD;
		EventBus.getDefault().post(event);
    }

    /**
     * 设置消息状态
     * 
     */
    public void setState(int id,int state) {
		// Matches the row id column, not message_id.
		ContentValues values = new ContentValues();
		values.put("state", state);
		try {
			db.update("tb_msg", values, "id = ?",
					new String[] {id + ""});
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
    /**
     * 检查离线时,一些发送不成功的信息
     * 
     */
    public void checkOffLineState() {
		// Every row in state 2, for any user, goes to state 1; outgoing ones among them are then
		// returned by getOffLineMsgs, which selects inOrOut 0 and state 1.
		ContentValues values = new ContentValues();
		values.put("state", 1);
		try {
			db.update("tb_msg", values, "state = 2",null);
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
    /**
     * Builds one Dialog per conversation of the current user, in the newest-first order of
     * getMsgListChat, using the latest row of each conversation as the last message.
     */
    public ArrayList<Dialog> getDialogs(){
		ArrayList<Dialog> dialogList= new ArrayList<Dialog>();
		ArrayList<ChatItem> listChat = getMsgListChat(Utils.getUsername());
		ArrayList<User> users= new ArrayList<User>();
		for (int i = 0; i < listChat.size(); i++) {
			ChatItem chatItem = listChat.get(i);
			Dialog dialog = new Dialog();
			// The dialog id is the tb_msg row id of that latest row.
			dialog.setId(""+chatItem.id);
			// Chat names containing "center" or "group" are not looked up as contacts. Each
			// dialog gets its own users list, holding the contact only when it is found.
			if(!(chatItem.chatName.contains("center") || chatItem.chatName.contains("group")) ){
				User acontact = UserDAO.getInstance().getUserByUsername(chatItem.chatName);
				if (acontact != null) {
					dialog.setDialogName(acontact.nickname);
					dialog.setDialogPhoto(acontact.avatar);
				}
				users = new ArrayList<User>();
				if (acontact != null) {
					users.add(acontact);
				}
				dialog.setUsers(users);
			}
			// The sender's User comes from the local UserDAO store and may be null.
			chatItem.setUser( UserDAO.getInstance().getUserByUsername(chatItem.sender));
			dialog.setLastMessage(chatItem);
			// getUnReadCount filters by chatName only, so the count covers that chatName for any
			// whos.
			dialog.setUnreadCount(getUnReadCount(chatItem.chatName));
			dialogList.add(dialog);
			Log.i(TAG, "chatName:" + listChat.get(i).chatName);
		}
		return dialogList;
    }
    /**
     * Same steps as getDialogs, but the rows come from getCenterListChat, so only chatType 2
     * conversations appear.
     */
    public ArrayList<Dialog> getCenterDialogs(){
		ArrayList<Dialog> dialogList= new ArrayList<Dialog>();
		ArrayList<ChatItem> listChat = getCenterListChat(Utils.getUsername());
		ArrayList<User> users= new ArrayList<User>();
		for (int i = 0; i < listChat.size(); i++) {
			ChatItem chatItem = listChat.get(i);
			Dialog dialog = new Dialog();
			dialog.setId(""+chatItem.id);
			// The same chatName test as getDialogs decides whether a contact lookup is made.
			if(!(chatItem.chatName.contains("center") || chatItem.chatName.contains("group")) ){
				User acontact = UserDAO.getInstance().getUserByUsername(chatItem.chatName);
				if (acontact != null) {
					dialog.setDialogName(acontact.nickname);
					dialog.setDialogPhoto(acontact.avatar);
				}
				users = new ArrayList<User>();
				if (acontact != null) {
					users.add(acontact);
				}
				dialog.setUsers(users);
			}
			chatItem.setUser( UserDAO.getInstance().getUserByUsername(chatItem.sender));
			dialog.setLastMessage(chatItem);
			dialog.setUnreadCount(getUnReadCount(chatItem.chatName));
			dialogList.add(dialog);
			Log.i(TAG, "chatName:" + listChat.get(i).chatName);
		}
		return dialogList;
    }

    /**
     * 查询本地聊天记录
     * 
     * @param chatName
     */
    public List<ChatItem> getChatMsg(String chatName) {
    	// Returns rows oldest to newest for display; an empty list means no messages or an empty
    	// chatName.
    	List<ChatItem> listChat = new ArrayList<ChatItem>();
		// A null or empty chatName (per Utils.isEmpty) returns before any query.
		if (Utils.isEmpty(chatName)) {
			return listChat;
		}

		// The inner query takes the newest SHOW_MSG_COUNT rows for this chat and user with a
		// non-empty msg; the outer query re-sorts them ascending. Example: 25 rows with
		// create_time 1 to 25 give the inner rows 25 down to 6, returned as 6 up to 25.
		final String sql = "select a.id,a.message_id,a.chatName,a.chatType,a.msg,a.msgType,a.inOrOut,a.state,a.sender,a.whos,a.create_time,a.edit_time  from(select * from tb_msg where chatName = ? and whos = ? and msg IS NOT NULL AND msg <>'' order by (create_time+0) desc LIMIT "
				+ SHOW_MSG_COUNT + ") a order by (a.create_time+0)";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { chatName,  Utils.getUsername()});
			while (cursor.moveToNext()) {
				ChatItem chatItem = new ChatItem();
				chatItem.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
				chatItem.message_id = cursor.getString(cursor.getColumnIndexOrThrow("message_id"));
				chatItem.chatName = cursor.getString(cursor.getColumnIndexOrThrow("chatName"));
				chatItem.chatType = cursor.getInt(cursor.getColumnIndexOrThrow("chatType"));
				chatItem.msg = cursor.getString(cursor.getColumnIndexOrThrow("msg"));
				chatItem.msgType = cursor.getInt(cursor.getColumnIndexOrThrow("msgType"));
				chatItem.sender = cursor.getString(cursor.getColumnIndexOrThrow("sender"));
				chatItem.inOrOut = cursor.getInt(cursor.getColumnIndexOrThrow("inOrOut"));
				chatItem.state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
				chatItem.whos = cursor.getString(cursor.getColumnIndexOrThrow("whos"));
				chatItem.create_time = cursor.getLong(cursor
						.getColumnIndexOrThrow("create_time"));
				chatItem.edit_time = cursor.getLong(cursor
						.getColumnIndexOrThrow("edit_time"));
				listChat.add(chatItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return listChat;
    }
    
    /**
     * 根据chatName获取更早的消息
     * @param chatName
     */
    public ArrayList<ChatItem> getMoreMessages(String chatName,Long startDate){
		// Pages backwards from startDate, newest first, for any whos, with each sender's User
		// attached.
		ArrayList<ChatItem> results = new ArrayList<ChatItem>();
		
		ChatItem msg = null;
		
		
		// startDate is spliced in as text and compared numerically. Example: rows at times 10, 20
		// ... 150 with startDate 100 return 90, 80 ... 10 (nine rows, at most ten). A null
		// startDate becomes "<null", which matches no row.
		String sql = "select id,message_id,chatName,chatType,msg,msgType,sender,whos,inOrOut,state,create_time,edit_time from tb_msg where chatName=?"
				+ " and (create_time+0)<"
				+ startDate
				+" order by (create_time+0) desc Limit 10";

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql,new String[] { chatName });
			while (cursor.moveToNext()) {
				msg = new ChatItem();
				msg.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
				msg.message_id = cursor.getString(cursor.getColumnIndexOrThrow("message_id"));
				msg.chatName = cursor.getString(cursor.getColumnIndexOrThrow("chatName"));
				msg.chatType = cursor.getInt(cursor.getColumnIndexOrThrow("chatType"));
				msg.msg = cursor.getString(cursor.getColumnIndexOrThrow("msg"));
				msg.msgType = cursor.getInt(cursor.getColumnIndexOrThrow("msgType"));
				msg.sender = cursor.getString(cursor.getColumnIndexOrThrow("sender"));
				msg.inOrOut = cursor.getInt(cursor.getColumnIndexOrThrow("inOrOut"));
				msg.state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
				msg.whos = cursor.getString(cursor.getColumnIndexOrThrow("whos"));
				msg.create_time = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
				msg.edit_time = cursor.getLong(cursor.getColumnIndexOrThrow("edit_time"));
				
				int msgType = msg.msgType;

				// A sender not yet in CalawaService.AllUser is added first and then requested
				// through UserManager, so each sender is requested at most once while that
				// collection keeps it.
				if(!CalawaService.AllUser.contains(msg.sender)){//获取用户判断
					CalawaService.AllUser.add(msg.sender);
					UserManager.getInstance().getUserFromWeb(msg.sender,"XmppPacket");
				}
				
				// Reads the local store; the User may be null.
				msg.setUser( UserDAO.getInstance().getUserByUsername(msg.sender));
				
				results.add(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return results;
    
    }
    
    /**
     * 根据chatName获取更新的消息
     * @param chatName
     */
    public ArrayList<ChatItem> getNewsMoreMessages(String chatName,Long startDate){
		// Returns every row of the chat strictly newer than startDate, oldest first, with no limit
		// and for any whos.
		ArrayList<ChatItem> results = new ArrayList<ChatItem>();
		
		ChatItem msg = null;
		
		
		// Ascending order here, unlike getMoreMessages, so the result can be appended after the
		// current last message.
		String sql = "select id,message_id,chatName,chatType,msg,msgType,sender,whos,inOrOut,state,create_time,edit_time from tb_msg where chatName=?"
				+ " and (create_time+0)>"
				+ startDate
				+" order by (create_time+0)";

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql,new String[] { chatName });
			while (cursor.moveToNext()) {
				msg = new ChatItem();
				msg.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
				msg.message_id = cursor.getString(cursor.getColumnIndexOrThrow("message_id"));
				msg.chatName = cursor.getString(cursor.getColumnIndexOrThrow("chatName"));
				msg.chatType = cursor.getInt(cursor.getColumnIndexOrThrow("chatType"));
				msg.msg = cursor.getString(cursor.getColumnIndexOrThrow("msg"));
				msg.msgType = cursor.getInt(cursor.getColumnIndexOrThrow("msgType"));
				msg.sender = cursor.getString(cursor.getColumnIndexOrThrow("sender"));
				msg.inOrOut = cursor.getInt(cursor.getColumnIndexOrThrow("inOrOut"));
				msg.state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
				msg.whos = cursor.getString(cursor.getColumnIndexOrThrow("whos"));
				msg.create_time = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
				msg.edit_time = cursor.getLong(cursor.getColumnIndexOrThrow("edit_time"));
				
				int msgType = msg.msgType;

				// Same once-per-sender request as in getMoreMessages.
				if(!CalawaService.AllUser.contains(msg.sender)){//获取用户判断
					CalawaService.AllUser.add(msg.sender);
					UserManager.getInstance().getUserFromWeb(msg.sender,"XmppPacket");
				}
				msg.setUser( UserDAO.getInstance().getUserByUsername(msg.sender));
				results.add(msg);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return results;
    
    }
    /**
     * 根据message_id获取msg
     * @param message_id
     */
    public ChatItem getMsgForMsgID(String message_id){
		// Returns the first row with this message_id, with the sender's User attached, or null
		// when no row matches.
		ChatItem msg = null;

		String sql = "select id,message_id,chatName,chatType,msg,msgType,sender,whos,inOrOut,state,create_time,edit_time from tb_msg where message_id=?";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql,new String[] { message_id });
			if (cursor.moveToNext()) {
				msg = new ChatItem();
				msg.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
				msg.message_id = cursor.getString(cursor.getColumnIndexOrThrow("message_id"));
				msg.chatName = cursor.getString(cursor.getColumnIndexOrThrow("chatName"));
				msg.chatType = cursor.getInt(cursor.getColumnIndexOrThrow("chatType"));
				msg.msg = cursor.getString(cursor.getColumnIndexOrThrow("msg"));
				msg.msgType = cursor.getInt(cursor.getColumnIndexOrThrow("msgType"));
				msg.sender = cursor.getString(cursor.getColumnIndexOrThrow("sender"));
				msg.inOrOut = cursor.getInt(cursor.getColumnIndexOrThrow("inOrOut"));
				msg.state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
				msg.whos = cursor.getString(cursor.getColumnIndexOrThrow("whos"));
				msg.create_time = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
				msg.edit_time = cursor.getLong(cursor.getColumnIndexOrThrow("edit_time"));
				
				// Unlike getMsgForMessageID, this lookup also requests unknown senders through
				// UserManager.
				if(!CalawaService.AllUser.contains(msg.sender))//获取用户判断
				{
					CalawaService.AllUser.add(msg.sender);
					UserManager.getInstance().getUserFromWeb(msg.sender,"XmppPacket");
				}
				
				msg.setUser( UserDAO.getInstance().getUserByUsername(msg.sender));
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return msg;
    }
    /**
     * 获取最后的一条msg
     * @param chatName
     */
    public ChatItem getLastMessage(String chatName){
		// Returns the newest row of the chat by numeric create_time, for any whos and including
		// rows with an empty msg, or null when the chat has none.
		ChatItem msg = null;

		String sql = "select id,message_id,chatName,chatType,msg,msgType,sender,whos,inOrOut,state,create_time,edit_time from tb_msg where chatName=?"
				+ " order by (create_time+0) desc";

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql,new String[] { chatName });
			// Only the first row of the descending result is read.
			if (cursor.moveToNext()) {
				msg = new ChatItem();
				msg.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
				msg.message_id = cursor.getString(cursor.getColumnIndexOrThrow("message_id"));
				msg.chatName = cursor.getString(cursor.getColumnIndexOrThrow("chatName"));
				msg.chatType = cursor.getInt(cursor.getColumnIndexOrThrow("chatType"));
				msg.msg = cursor.getString(cursor.getColumnIndexOrThrow("msg"));
				msg.msgType = cursor.getInt(cursor.getColumnIndexOrThrow("msgType"));
				msg.sender = cursor.getString(cursor.getColumnIndexOrThrow("sender"));
				msg.inOrOut = cursor.getInt(cursor.getColumnIndexOrThrow("inOrOut"));
				msg.state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
				msg.whos = cursor.getString(cursor.getColumnIndexOrThrow("whos"));
				msg.create_time = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
				msg.edit_time = cursor.getLong(cursor.getColumnIndexOrThrow("edit_time"));
				
				if(!CalawaService.AllUser.contains(msg.sender))//获取用户判断
				{
					CalawaService.AllUser.add(msg.sender);
					UserManager.getInstance().getUserFromWeb(msg.sender,"XmppPacket");
				}
				
				msg.setUser( UserDAO.getInstance().getUserByUsername(msg.sender));
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return msg;
    }
    

    /**
     * 获取该用户消息记录中最大的create_time,无记录时为0
     * 
     * @param position
     */
    public long getMsgLastTime(String position) {
		// The position argument is matched against whos. An aggregate with no GROUP BY always
		// yields one row, so moveToNext succeeds even when the user has no messages.
		String sql = "select  max(create_time+0) from tb_msg where whos=?";

		long last_time = 0;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { position });
			if (cursor.moveToNext()) {
				last_time = cursor.getLong(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return last_time;
	}

    /**
     * Lists one row per conversation of the given whos, newest conversation first, with
     * chatItem.nickname filled from the user or room.
     */
    public ArrayList<ChatItem> getMsgListChat(String whos) {
		ArrayList<ChatItem> listChat = new ArrayList<ChatItem>();

		ChatItem chatItem;

		Cursor cursor = null;
		try {
			// With a single max() in a GROUP BY query, SQLite takes the bare columns (id, msg,
			// state ...) from the row holding that maximum, so each result row is the latest
			// message of its chatName. Rows with a null or empty msg are left out.
			cursor = db.rawQuery("SELECT id,message_id,chatName,chatType,msg,msgType,inOrOut,state,sender,whos,max(create_time) as max_create_time,edit_time FROM tb_msg WHERE whos = ? and msg IS NOT NULL AND msg <>'' GROUP BY chatName ORDER BY (create_time+0) DESC",
					new String[] { whos });
			while (cursor.moveToNext()) {
				chatItem = new ChatItem();
				chatItem.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
				chatItem.message_id = cursor.getString(cursor.getColumnIndexOrThrow("message_id"));
				chatItem.chatName = cursor.getString(cursor.getColumnIndexOrThrow("chatName"));
				chatItem.chatType = cursor.getInt(cursor.getColumnIndexOrThrow("chatType"));
				chatItem.msg = cursor.getString(cursor.getColumnIndexOrThrow("msg"));
				chatItem.msgType = cursor.getInt(cursor.getColumnIndexOrThrow("msgType"));
				chatItem.sender = cursor.getString(cursor.getColumnIndexOrThrow("sender"));
				chatItem.inOrOut = cursor.getInt(cursor.getColumnIndexOrThrow("inOrOut"));
				chatItem.state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
				chatItem.whos = cursor.getString(cursor.getColumnIndexOrThrow("whos"));
				// create_time is read from the max_create_time alias, not the create_time column.
				chatItem.create_time = cursor.getLong(cursor
						.getColumnIndexOrThrow("max_create_time"));
				chatItem.edit_time = cursor.getLong(cursor
						.getColumnIndexOrThrow("edit_time"));
				// chat name来label，获取名字昵称
				if (chatItem.chatType == 0) {// 用户消息
					User chatUser = UserDAO.getInstance().getUserByUsername(chatItem.chatName);
					if (chatUser != null) {
						chatItem.nickname = chatUser.nickname;
					}
				} else {// 其他消息
					// RoomDAO.mInstance is read directly, so no room nickname is set until that
					// instance exists. getRoom is called twice, once for the check and once for
					// the value.
					if (RoomDAO.mInstance != null && RoomDAO.mInstance.getRoom(chatItem.chatName, Utils.getUsername()) != null) {
						chatItem.nickname = RoomDAO.mInstance.getRoom(chatItem.chatName, Utils.getUsername()).nickname;
					}
				}
				listChat.add(chatItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return listChat;
    }

    /**
     * 根据chatName获取chatItem
     * @param chatName
     */
    public ChatItem getChatLastMsg(String chatName) {

		// The method returns this object, never null; when an exception occurs before any field is
		// read it comes back with default field values.
		ChatItem chatItem = new ChatItem();
		Cursor cursor = null;
		try {
			// With max() and no GROUP BY the query returns exactly one row, taken from the newest
			// message of the chat; if nothing matches, that single row holds NULLs and the fields
			// are read from it.
			cursor = db.rawQuery("SELECT id,message_id,chatName,chatType,msg,msgType,inOrOut,state,sender,whos,max(create_time) as max_create_time,edit_time FROM tb_msg WHERE chatName = ? and msg IS NOT NULL AND msg <>'' ORDER BY (create_time+0) DESC",
					new String[] { chatName });
			if (cursor.moveToNext()) {
				
				chatItem.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
				chatItem.message_id = cursor.getString(cursor.getColumnIndexOrThrow("message_id"));
				chatItem.chatName = cursor.getString(cursor.getColumnIndexOrThrow("chatName"));
				chatItem.chatType = cursor.getInt(cursor.getColumnIndexOrThrow("chatType"));
				chatItem.msg = cursor.getString(cursor.getColumnIndexOrThrow("msg"));
				chatItem.msgType = cursor.getInt(cursor.getColumnIndexOrThrow("msgType"));
				chatItem.sender = cursor.getString(cursor.getColumnIndexOrThrow("sender"));
				chatItem.inOrOut = cursor.getInt(cursor.getColumnIndexOrThrow("inOrOut"));
				chatItem.state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
				chatItem.whos = cursor.getString(cursor.getColumnIndexOrThrow("whos"));
				chatItem.create_time = cursor.getLong(cursor
						.getColumnIndexOrThrow("max_create_time"));
				chatItem.edit_time = cursor.getLong(cursor
						.getColumnIndexOrThrow("edit_time"));
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return chatItem;
    }
    
    /**
     * 判断与该用户的单聊消息是否存在
     * @param username
     */
    public boolean isInMsgList(String username) {

		// True when any chatType 0 row, for any whos, has this username as chatName or sender. An
		// exception returns false.
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT message_id FROM tb_msg WHERE chatType=0 and (chatName = ? OR sender=?)",
					new String[] { username,username});
			// The finally block closes the cursor before either return value reaches the caller.
			if(cursor.moveToNext()){
				return true;
			}else{
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
    }
    
    /**
     * 根据whos获取chatType为2的会话列表
     * @param whos
     */
    public ArrayList<ChatItem> getCenterListChat(String whos) {
    	// Same grouping as getMsgListChat, limited to chatType 2, and without the nickname lookup.
    	ArrayList<ChatItem> listChat = new ArrayList<ChatItem>();
		ChatItem chatItem;

		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT id,message_id,chatName,chatType,msg,msgType,inOrOut,state,sender,whos,max(create_time) as max_create_time,edit_time FROM tb_msg WHERE whos = ? and chatType=2 and msg IS NOT NULL AND msg <>'' GROUP BY chatName ORDER BY (create_time+0) DESC",
					new String[] { whos });
			while (cursor.moveToNext()) {
				chatItem = new ChatItem();
				chatItem.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
				chatItem.message_id = cursor.getString(cursor.getColumnIndexOrThrow("message_id"));
				chatItem.chatName = cursor.getString(cursor.getColumnIndexOrThrow("chatName"));
				chatItem.chatType = cursor.getInt(cursor.getColumnIndexOrThrow("chatType"));
				chatItem.msg = cursor.getString(cursor.getColumnIndexOrThrow("msg"));
				chatItem.msgType = cursor.getInt(cursor.getColumnIndexOrThrow("msgType"));
				chatItem.sender = cursor.getString(cursor.getColumnIndexOrThrow("sender"));
				chatItem.inOrOut = cursor.getInt(cursor.getColumnIndexOrThrow("inOrOut"));
				chatItem.state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
				chatItem.whos = cursor.getString(cursor.getColumnIndexOrThrow("whos"));
				chatItem.create_time = cursor.getLong(cursor
						.getColumnIndexOrThrow("max_create_time"));
				chatItem.edit_time = cursor.getLong(cursor
						.getColumnIndexOrThrow("edit_time"));
				listChat.add(chatItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return listChat;
    }

    /**
     * Counts unread incoming rows for whos equal to position; moveToNext only checks for at least
     * one row, and getCount then gives the total.
     */
    public int getAllUnReadCount(String position) {
		if (db == null) {
			return 0;
		}
	
		Cursor cursor = null;
		try {
			// Selecting one column is enough because only the row count is used.
			cursor = db.rawQuery("select state from tb_msg where inOrOut=1 and state = 1 and whos = ?",
							new String[] { position });
			if (cursor.moveToNext()) {
				return cursor.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return 0;
	}

    /**
     * Counts unread incoming rows for chatName across every whos; 0 when db is null, none match or
     * the query fails.
     */
    public int getUnReadCount(String chatName) {
		if (db == null) {
			return 0;
		}

		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select state from tb_msg where inOrOut=1 and state = 1 and chatName = ?",
							new String[] { chatName });
			if (cursor.moveToNext()) {
				return cursor.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return 0;
	}
 
	/**
	 * 获取最近的200条信息的id
	 */
	public String getMsgIDs() {
		// Returns a comma-separated list of up to 200 message_ids newer than the install time,
		// newest first, skipping ids that contain "local".
		if (db == null) {
			return "";
		}
		String sql = "select message_id,create_time as send_time from tb_msg where message_id not like '%local%' and create_time >"
				+ Utils.getIntallTime()
				+ " order by create_time desc limit 200";
		String ids = "";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				ids = ids + cursor.getString(cursor.getColumnIndexOrThrow("message_id")) + ",";
				// Rows come newest first, so the last row is the oldest of the batch; its time is
				// stored in Const.check_leak_begin_time. With no rows that field keeps its
				// previous value.
				if (cursor.isLast()) {// 最后一条
					Const.check_leak_begin_time = cursor.getLong(cursor
							.getColumnIndexOrThrow("send_time"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Drops the trailing comma, e.g. "a,b," becomes "a,b"; with no rows the empty string is
		// returned.
		if (ids.length() > 0) {
			return ids.substring(0, ids.length() - 1);
		} else {
			return ids;
		}
		
	}
	
	//根据时间获取id
	public String getMsgIDs(long time){
		// Returns up to Const.leak_msgid_num message_ids newer than time, oldest first, as a
		// comma-separated string.
		if (db == null) {
			return "";
		}
		String sql = "select message_id,create_time as send_time from tb_msg where message_id not like '%local%' and create_time >"
				 + time
				+ " order by create_time limit "+Const.leak_msgid_num;

		String ids = "";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql,null);
			while (cursor.moveToNext()) {
				// Columns are read by position: 0 is message_id and 1 is the send_time alias.
				ids=ids+cursor.getString(0)+",";
				// Rows ascend, so after the loop this holds the newest time in the batch; passing
				// that value back as time selects the rows strictly after it.
				Const.leak_msg_time_tmp=cursor.getLong(1);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		if(ids.length()>0){
			return ids.substring(0, ids.length()-1);
		}else{
			return ids;
		}
		
	}
	/**
	 * Same single-row lookup as getMsgForMsgID but without requesting unknown senders from the
	 * web; addUploadIdToMsg relies on it.
	 */
	public ChatItem getMsgForMessageID(String message_id){
		String sql = "select id,message_id,chatName,chatType,msg,msgType,sender,whos,inOrOut,state,create_time,edit_time from tb_msg where message_id=?";

		ChatItem chatItem = null;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql,new String[] { message_id });
			if (cursor.moveToNext()) {
				chatItem = new ChatItem();
				chatItem.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
				chatItem.message_id = cursor.getString(cursor.getColumnIndexOrThrow("message_id"));
				chatItem.chatName = cursor.getString(cursor.getColumnIndexOrThrow("chatName"));
				chatItem.chatType = cursor.getInt(cursor.getColumnIndexOrThrow("chatType"));
				chatItem.msg = cursor.getString(cursor.getColumnIndexOrThrow("msg"));
				chatItem.msgType = cursor.getInt(cursor.getColumnIndexOrThrow("msgType"));
				chatItem.sender = cursor.getString(cursor.getColumnIndexOrThrow("sender"));
				chatItem.inOrOut = cursor.getInt(cursor.getColumnIndexOrThrow("inOrOut"));
				chatItem.state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
				chatItem.whos = cursor.getString(cursor.getColumnIndexOrThrow("whos"));
				chatItem.create_time = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
				chatItem.edit_time = cursor.getLong(cursor.getColumnIndexOrThrow("edit_time"));
				
				chatItem.setUser( UserDAO.getInstance().getUserByUsername(chatItem.sender));
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return chatItem;
	}
	/**
	 * 获得删除的chat
	 * @param message_id
	 */
	public ChatItem delAndGetChatForMessageID(String message_id){
		// Reads the first matching row before deleting, so the caller gets the removed message, or
		// null when none matched.
		String sql = "select id,message_id,chatName,chatType,msg,msgType,sender,whos,inOrOut,state,create_time,edit_time from tb_msg where message_id=?";

		ChatItem chatItem = null;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql,new String[] { message_id });
			if (cursor.moveToNext()) {
				chatItem = new ChatItem();
				chatItem.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
				chatItem.message_id = cursor.getString(cursor.getColumnIndexOrThrow("message_id"));
				chatItem.chatName = cursor.getString(cursor.getColumnIndexOrThrow("chatName"));
				chatItem.chatType = cursor.getInt(cursor.getColumnIndexOrThrow("chatType"));
				chatItem.msg = cursor.getString(cursor.getColumnIndexOrThrow("msg"));
				chatItem.msgType = cursor.getInt(cursor.getColumnIndexOrThrow("msgType"));
				chatItem.sender = cursor.getString(cursor.getColumnIndexOrThrow("sender"));
				chatItem.inOrOut = cursor.getInt(cursor.getColumnIndexOrThrow("inOrOut"));
				chatItem.state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
				chatItem.whos = cursor.getString(cursor.getColumnIndexOrThrow("whos"));
				chatItem.create_time = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
				chatItem.edit_time = cursor.getLong(cursor.getColumnIndexOrThrow("edit_time"));
				
			}
			// Deletes every row with this message_id; an exception while reading the row skips the
			// delete, since both are in one try.
			db.delete("tb_msg", "message_id=?", new String[] { message_id });

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return chatItem;
	}
	
	//获取未发送的消息
	public ArrayList<ChatItem> getOffLineMsgs(){
		// Outgoing rows still in state 1 for any whos, in table order, with no User attached.
		ArrayList<ChatItem> results = new ArrayList<ChatItem>();
		ChatItem msg = null;
		
		String sql="select id,message_id,chatName,chatType,msg,msgType,sender,whos,inOrOut,state,create_time,edit_time from tb_msg where inOrOut=0 and state=1";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				msg = new ChatItem();
				msg.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
				msg.message_id = cursor.getString(cursor.getColumnIndexOrThrow("message_id"));
				msg.chatName = cursor.getString(cursor.getColumnIndexOrThrow("chatName"));
				msg.chatType = cursor.getInt(cursor.getColumnIndexOrThrow("chatType"));
				msg.msg = cursor.getString(cursor.getColumnIndexOrThrow("msg"));
				msg.msgType = cursor.getInt(cursor.getColumnIndexOrThrow("msgType"));
				msg.sender = cursor.getString(cursor.getColumnIndexOrThrow("sender"));
				msg.inOrOut = cursor.getInt(cursor.getColumnIndexOrThrow("inOrOut"));
				msg.state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
				msg.whos = cursor.getString(cursor.getColumnIndexOrThrow("whos"));
				msg.create_time = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
				msg.edit_time = cursor.getLong(cursor.getColumnIndexOrThrow("edit_time"));
				
				results.add(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
    	
		return results;
	}
	/**
	 * 根据message_id删除
	 * @param message_id
	 */
	public void removeMsgForMessageID(String message_id){
		try {
			// Removes every row with this message_id, for any whos.
			db.delete("tb_msg", "message_id=?", new String[] { message_id });

		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	//删除chat
	public void delChat(String chatName) {
		try {
			// Removes the whole conversation for every whos; callers that show unread counts get
			// no event from this method.
			db.delete("tb_msg", "chatName = ?", new String[] { chatName });

		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
}
