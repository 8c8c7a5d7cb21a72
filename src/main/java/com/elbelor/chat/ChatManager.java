/*
 * Keeps the local chat store in step with the server's chat plugin and with XMPP. It builds dialog
 * list entries from stored messages, pages in offline messages, runs a check for missed messages,
 * loads and saves room settings, and resends messages that were queued while offline. Network work
 * runs on ThreadManager's long pool, and results reach the UI as EventBus events rather than
 * return values. The shared flags Const.isGetingOffMsg and Const.isSyning are set when a sync
 * starts and cleared in callbacks or after the resend loop. Queued video and lecture messages are
 * compressed if needed and uploaded before the XMPP send, while other queued messages are sent
 * directly.
 */
package com.elbelor.chat;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.elbelor.Const.Const;
import com.elbelor.bljson.BlJSON;
import com.elbelor.bljson.BlModel;
import com.elbelor.chat.dao.ChatMsgDAO;
import com.elbelor.chat.dao.RoomDAO;
import com.elbelor.chat.model.ChatItem;
import com.elbelor.chat.model.Dialog;
import com.elbelor.chat.model.Room;
import com.elbelor.main.LoadingDialogUtils;
import com.elbelor.service.CalawaService;
import com.elbelor.thread.ThreadManager;
import com.elbelor.upload.BlFileUploader;
import com.elbelor.user.User;
import com.elbelor.user.UserDAO;
import com.elbelor.user.UserManager;
import com.elbelor.util.Event;
import com.elbelor.util.FileUploader;
import com.elbelor.util.FileUtil;
import com.elbelor.util.ImageUtils;
import com.elbelor.util.Utils;
import com.elbelor.xmpp.XmppConnection;
import com.vincent.videocompressor.VideoCompress;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public final class ChatManager {


    /**
     * Log tag used by the Log.i calls in sendVideoMsg and upLoadFile.
     */
    private final String TAG = "ChatManager";

    /**
     * The single shared instance, created on demand by getInstance.
     */
    private static ChatManager CHAT_MANAGER;

    private ChatManager() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ChatManager getInstance() {
        if (null == CHAT_MANAGER) {
            CHAT_MANAGER = new ChatManager();
        }
        return CHAT_MANAGER;
    }

    /**
     * Makes one Dialog per chat name that getMsgListChat returns for the current user, keeping
     * that order. getDialog returns null for a chat with no stored last message, and such a null
     * is added to the list as it is.
     */
    public ArrayList<Dialog> getDialogs() {
        ArrayList<Dialog> chat_rooms = new ArrayList<>();
        String whos = Utils.getUsername();
        ArrayList<ChatItem> list = ChatMsgDAO.getInstance().getMsgListChat(whos);
        for (int i = 0; i < list.size(); i++) {
            Dialog room = getDialog(list.get(i).chatName);
            chat_rooms.add(room);
        }
        return chat_rooms;
    }

    /**
     * Chooses the title, avatar and member list from the chat name. A name containing "center" or
     * "group" is a room read from RoomDAO, and any other name is a one-to-one chat with the user
     * of that name. For example, "group12" takes the room branch, while "alice" takes the single
     * branch and uses alice's nickname and avatar. The method returns null only when the chat has
     * no stored message.
     */
    public Dialog getDialog(String chat_name) {
        ChatItem lastMsg = ChatMsgDAO.getInstance().getLastMessage(chat_name);
        if (null == lastMsg) {
            return null;
        }
        String chat_nickname = "";
        String chat_avatar = "";
        /** users taking part in the chat **/
        List<User> users = new ArrayList<>();
        // "center" is tested first, so a name containing both substrings takes this branch; both
        // room branches do the same steps anyway.
        if (chat_name.contains("center")) {
            Room room = RoomDAO.getInstance().getRoom(chat_name, Utils.getUsername());
            chat_nickname = room.nickname;
            chat_avatar = room.avatar;
            users.addAll(room.getMembersUser());
            /** fetch unknown senders from web **/
            if (!CalawaService.AllUser.contains(lastMsg.sender)) {
                // The name is added before the web request is made, so later calls for the same
                // sender do not request it again.
                CalawaService.AllUser.add(lastMsg.sender);
                UserManager.getInstance().getUserFromWeb(lastMsg.sender, "XmppPacket");
            }
            // The sender is read from the local user table right after the request, so a sender
            // seen for the first time gets whatever UserDAO holds at that moment.
            lastMsg.setUser(UserDAO.getInstance().getUserByUsername(lastMsg.sender));
        } else if (chat_name.contains("group")) {
            Room room = RoomDAO.getInstance().getRoom(chat_name, Utils.getUsername());
            chat_nickname = room.nickname;
            chat_avatar = room.avatar;
            users.addAll(room.getMembersUser());
            if (!CalawaService.AllUser.contains(lastMsg.sender)) {
                CalawaService.AllUser.add(lastMsg.sender);
                UserManager.getInstance().getUserFromWeb(lastMsg.sender, "XmppPacket");
            }
            lastMsg.setUser(UserDAO.getInstance().getUserByUsername(lastMsg.sender));
        } else {
            // In a one-to-one chat the chat name is the other person's username, so that user
            // supplies the dialog's title and avatar.
            if (!CalawaService.AllUser.contains(chat_name)) {
                CalawaService.AllUser.add(chat_name);
                UserManager.getInstance().getUserFromWeb(chat_name, "XmppPacket");
            }
            User user = UserDAO.getInstance().getUserByUsername(chat_name);
            chat_nickname = user.nickname;
            chat_avatar = user.avatar;
            if (!CalawaService.AllUser.contains(lastMsg.sender)) {
                CalawaService.AllUser.add(lastMsg.sender);
                UserManager.getInstance().getUserFromWeb(lastMsg.sender, "XmppPacket");
            }
            User sender = UserDAO.getInstance().getUserByUsername(lastMsg.sender);
            // For a one-to-one chat the member list holds only the sender of the last message.
            users.add(sender);
            lastMsg.setUser(sender);
        }
        // The unread count is passed as 0 here and then replaced with the stored count for this
        // chat.
        Dialog dialog = new Dialog(lastMsg.chatName, chat_nickname, chat_avatar, users, lastMsg, 0);
        int unReadCount = ChatMsgDAO.getInstance().getUnReadCount(lastMsg.chatName);
        dialog.setUnreadCount(unReadCount);
        return dialog;
    }

    /********** web *************/
    public void getOffLineChats(final long begin_msg_time,final boolean isCkeck) {
        // Runs in two modes. With isCkeck false it pages offline messages newer than
        // begin_msg_time. With isCkeck true it sends the IDs of local messages since
        // begin_msg_time, so the server can return the ones missing locally. Both modes set the
        // sync flags; this method clears them only when its request fails or is cancelled. The
        // chain ends in checkLeakMsgs, whose callbacks clear isSyning.
        if (isCkeck){
            System.out.println("-------------getOffLineChats--到后台检漏消息--------------------");
        }else {
            System.out.println("-------------getOffLineChats--到后台获取离线消息--------------------");
        }
        // Both flags are set before the pool task is queued, so other code sees a sync in progress
        // straight away.
        Const.isGetingOffMsg = true;
        Const.isSyning = true;
        // The Thread object is only passed to the pool as a Runnable; the pool runs it, and it is
        // never started on its own.
        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // In paging mode these stay empty and 0, and the server gets only
                    // begin_msg_time.
                    String msgIDs = "";
                    long end_msg_time= 0;
                    if (isCkeck){
                        msgIDs = ChatMsgDAO.getInstance().getMsgIDs(begin_msg_time);
                        // With no local messages since begin_msg_time there is nothing to compare,
                        // so the chain skips the request and goes straight to checkLeakMsgs.
                        if (msgIDs.isEmpty()){
                            checkLeakMsgs();
                            return;
                        }
                        // The request ends at Const.leak_msg_time_tmp, and the same value is
                        // stored as the next check start. For example, with begin 4000 and
                        // leak_msg_time_tmp 5000, this request covers 4000 to 5000 and the next
                        // check round begins at 5000.
                        end_msg_time = Const.leak_msg_time_tmp;
                        Utils.setMsgBeginCheckTime(Const.leak_msg_time_tmp);
                    }
                    // Every request in this class goes to the plugin URL plus "chat"; the "type"
                    // parameter selects the server operation.
                    String url = Utils.getServerPluginUrl() + "chat";
                    RequestParams params = new RequestParams(url);
                    params.addParameter("type", "getOffLineChats");
                    params.addParameter("username", Utils.getUsername());
                    params.addParameter("resource", Utils.getBlResource());
                    params.addParameter("begin_msg_time", begin_msg_time);
                    params.addParameter("end_msg_time", end_msg_time);
                    params.addParameter("msgIDs", msgIDs);
                    x.http().get(params, new Callback.CommonCallback<String>() {
                        // Stays 0 when the response does not parse to a list, so an unparseable
                        // reply is handled the same way as an empty one.
                        int msgSizes = 0;

                        @Override
                        public void onSuccess(String response) {
                            List<ChatItem> list = JSON.parseArray(response, ChatItem.class);
                            if (list != null) {
                                msgSizes = list.size();
                            }
                            if (msgSizes > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    ChatItem chat_item = list.get(i);
                                    String chat_user = chat_item.sender;
                                    // chatType 0 marks a one-to-one chat, the same value
                                    // saveOffLineMsg gives to names without "center" or "group".
                                    final boolean isSingle = chat_item.chatType == 0;
                                    if (isSingle) {
                                        /** Single Chat get the nickname & avatar is the other **/
                                        if (chat_item.chatName.equals(Utils.getUsername())) {
                                            chat_user = chat_item.sender;
                                        } else {
                                            // The other party is the chat name unless the chat
                                            // name is the current user. For example, if the
                                            // current user is bob, an item with chatName "bob" and
                                            // sender "alice" gives alice, and an item with
                                            // chatName "alice" also gives alice.
                                            chat_user = chat_item.chatName;
                                        }
                                    }
                                    // Each unknown user is fetched on its own pool task, and the
                                    // name is added to AllUser inside that task.
                                    if (!CalawaService.AllUser.contains(chat_user)) {
                                        final String finalUser = chat_user;
                                        ThreadManager.getLongPool().execute(new Thread() {
                                            @Override
                                            public void run() {
                                                super.run();
                                                try {
                                                    CalawaService.AllUser.add(finalUser);
                                                    UserManager.getInstance().getUserFromWeb(finalUser, "ChatManager");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                }
                                // The whole batch is saved before the next request is chosen, and
                                // the last item of the list then serves as the page end.
                                ChatMsgDAO.getInstance().saveChatMsgs(list);
                                ChatItem chat_item = list.get(list.size() - 1);
                                if (!isCkeck){
                                    System.out.println("----------拿离线--有数据-------------");
                                    // A full page of 100 means more messages may be waiting, so
                                    // paging goes on from the last item's create_time. A shorter
                                    // page ends paging and starts check mode from the stored check
                                    // time. For example, 250 offline messages come as pages of
                                    // 100, 100 and 50, and then a check round follows.
                                    if (msgSizes == 100) {
                                        System.out.println("----------拿离线--有数据等于100-------------");
                                        getOffLineChats(chat_item.create_time,false);
                                    } else {
                                        System.out.println("----------拿离线--有数据小于100---执行检漏----------");
                                        getOffLineChats(Utils.getMsgBeginCheckTime(),true);
                                    }
                                    // The refresh event is posted only in paging mode, after the
                                    // next request has already been queued.
                                    Event event = new Event();
                                    event.action = Const.MESSAGE_REFRESH_OFFLINE_MESSAGE;
                                    event.data = JSON.toJSONString(chat_item);
                                    EventBus.getDefault().post(event);
                                }
                            } else {
                                // An empty page in paging mode goes straight to check mode. An
                                // empty page in check mode falls through to the time comparison
                                // below.
                                if (!isCkeck){
                                    long beginMsgTime = Utils.getMsgBeginCheckTime();
                                    System.out.println("----------拿离线--无数据--执行检漏-----开始时间："+beginMsgTime);
                                    getOffLineChats(beginMsgTime,true);
                                }
                            }
                            if (isCkeck){
                                /** 比较检漏时间和本地最后一条消息的时间：
                                 *               相等——检漏结束
                                 *               不等——再次执行检漏
                                 * **/
                                long msgLastTime = ChatMsgDAO.getInstance().getMsgLastTime(Utils.getUsername());
                                System.out.println("----------检漏--当前本地数据库存中最后一条消息："+msgLastTime);
                                // The check repeats until the stored check time equals the time of
                                // the newest local message for this user. When they match, the
                                // chain moves on to checkLeakMsgs, whose callbacks end the sync.
                                if (Utils.getMsgBeginCheckTime() != msgLastTime){
                                    System.out.println("----------检漏--还不是最后一条--再次执行检漏---------");
                                    getOffLineChats(Utils.getMsgBeginCheckTime(),true);
                                }else {
                                    System.out.println("----------检漏--已经是最后一条-----------");
                                    checkLeakMsgs();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // A failed request ends the whole chain: both flags are cleared and
                            // checkLeakMsgs is not reached.
                            Const.isGetingOffMsg = false;
                            Const.isSyning = false;
                        }


                        @Override
                        public void onCancelled(CancelledException cex) {
                            Const.isGetingOffMsg = false;
                            Const.isSyning = false;
                        }

                        @Override
                        public void onFinished() {
                        }
                    });
                } catch (Exception e) {
                    // An exception from the DAO calls or the request setup is only printed, and
                    // the flags are not reset on this path.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the IDs from ChatMsgDAO.getMsgIDs() and a start time, then stores whatever messages
     * the server returns and posts a refresh event for the last one. This is the last step of the
     * chain started by getOffLineChats, and it can also be called directly. It sets isGetingOffMsg
     * to true, and nothing in this method sets it back to false.
     */
    public void checkLeakMsgs() {
        System.out.println("-------------checkLeakMsgs--到后台检漏200条消息--------------------");
        Const.isGetingOffMsg = true;
        Const.isSyning = true;
        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    String msgIDs = ChatMsgDAO.getInstance().getMsgIDs();
                    long beginTime = Const.check_leak_begin_time;
                    // A zero start time means none was recorded, so the check falls back to the
                    // install time and covers everything since then.
                    if (beginTime == 0) {
                        beginTime = Utils.getIntallTime();
                    }
                    String url = Utils.getServerPluginUrl() + "chat";
                    RequestParams params = new RequestParams(url);
                    params.addParameter("type", "checkLeakMsgs");
                    params.addParameter("username", Utils.getUsername());
                    params.addParameter("begin_msg_time", beginTime);
                    params.addParameter("msgIDs", msgIDs);
                    x.http().get(params, new Callback.CommonCallback<String>() {
                        int msgSizes = 0;

                        @Override
                        public void onSuccess(String response) {
                            List<ChatItem> list = JSON.parseArray(response, ChatItem.class);
                            if (list != null) {
                                msgSizes = list.size();
                            }
                            if (msgSizes > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    ChatItem chat_item = list.get(i);
                                    String chat_user = chat_item.sender;
                                    final boolean isSingle = chat_item.chatType == 0;
                                    if (isSingle) {
                                        /** Single Chat get the nickname & avatar is the other **/
                                        if (chat_item.chatName.equals(Utils.getUsername())) {
                                            chat_user = chat_item.sender;
                                        } else {
                                            chat_user = chat_item.chatName;
                                        }
                                    }
                                    // Unknown users are fetched in the same way as in
                                    // getOffLineChats, with one pool task per user.
                                    if (!CalawaService.AllUser.contains(chat_user)) {
                                        final String finalUser = chat_user;
                                        ThreadManager.getLongPool().execute(new Thread() {
                                            @Override
                                            public void run() {
                                                super.run();
                                                try {
                                                    CalawaService.AllUser.add(finalUser);
                                                    UserManager.getInstance().getUserFromWeb(finalUser, "ChatManager");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                }
                                ChatMsgDAO.getInstance().saveChatMsgs(list);
                                // The last returned item is posted so listeners can refresh from
                                // it. An empty or unparseable reply posts nothing.
                                ChatItem chat_item = list.get(list.size() - 1);
                                Event event = new Event();
                                event.action = Const.MESSAGE_REFRESH_OFFLINE_MESSAGE;
                                event.data = JSON.toJSONString(chat_item);
                                EventBus.getDefault().post(event);
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            Const.isSyning = false;
                        }


                        @Override
                        public void onCancelled(CancelledException cex) {
                            Const.isSyning = false;
                        }

                        @Override
                        public void onFinished() {
                            // xUtils calls onFinished after success, error and cancellation alike,
                            // so isSyning is cleared whatever the outcome.
                            Const.isSyning = false;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads all rooms of a user. The server sends ten strings, each split by Const.MARK. Entry i
     * of every array describes the same room, so all lists must have the same length and order, or
     * indexing runs out of range. The fields are split with limit -1, so a trailing empty field
     * is kept.
     */
    public void getRoomsFromWeb(final String username) {
        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    String url = Utils.getServerPluginUrl() + "chat";
                    RequestParams params = new RequestParams(url);
                    params.addParameter("type", "getRoomsFromWeb");
                    params.addParameter("username", username);
                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            BlJSON jsonResult = new BlJSON(response);
                            boolean result = jsonResult.getBoolean("result");
                            if (result) {
                                String roomNames = jsonResult.getString("roomNames");
                                // This array is split without the -1 limit, so trailing empty
                                // names are dropped, and its length sets the loop count. For
                                // example, "aMARKbMARK" gives 2 names here, while the same shape
                                // gives 3 entries in the arrays split with -1.
                                String[] roomNamesArr = roomNames.split(Const.MARK);
                                String naturalNames = jsonResult.getString("naturalNames");
                                String[] naturalNamesArr = naturalNames.split(Const.MARK, -1);
                                String roomIDs = jsonResult.getString("roomIDs");
                                String[] roomIDsArr = roomIDs.split(Const.MARK, -1);
                                String roomJids = jsonResult.getString("roomJids");
                                String[] roomJidsArr = roomJids.split(Const.MARK, -1);
                                String members = jsonResult.getString("members");
                                String[] membersArr = members.split(Const.MARK, -1);
                                String hideMembers = jsonResult.getString("hideMembers");
                                String[] hideMembersArr = hideMembers.split(Const.MARK, -1);
                                String closeChats = jsonResult.getString("closeChats");
                                String[] closeChatsArr = closeChats.split(Const.MARK, -1);
                                String canChats = jsonResult.getString("canChats");
                                String[] canChatsArr = canChats.split(Const.MARK, -1);
                                String managers = jsonResult.getString("managers");
                                String[] managersArr = managers.split(Const.MARK, -1);
                                String roomAvatars = jsonResult.getString("roomAvatars");
                                String[] roomAvatarsArr = roomAvatars.split(Const.MARK, -1);

                                for (int i = 0; i < roomNamesArr.length; i++) {
                                    Room room = new Room();
                                    room.roomName = roomNamesArr[i];
                                    room.roomId = roomIDsArr[i];
                                    room.roomJid = roomJidsArr[i];
                                    room.nickname = naturalNamesArr[i];
                                    room.avatar = roomAvatarsArr[i];
                                    // Integer.parseInt throws NumberFormatException on an empty or
                                    // non-numeric field, so these two fields must hold digits for
                                    // every room.
                                    room.hide_member = Integer.parseInt(hideMembersArr[i]);
                                    room.close_chat = Integer.parseInt(closeChatsArr[i]);
                                    room.can_chat = canChatsArr[i];
                                    room.members = membersArr[i];
                                    room.manager = managersArr[i];
                                    room.whos = Utils.getUsername();
                                    // The room type comes from the JID, but the number comes from
                                    // the room name. For example, roomName "group15": indexOf("p")
                                    // is 4, so "15" becomes roomid 15. A JID matching neither
                                    // substring leaves chatType and roomid at Room's defaults.
                                    if (room.roomJid.contains("bolaawgroup")) {
                                        room.chatType = 1;
                                        room.roomid = Integer.valueOf(room.roomName.substring(room.roomName.indexOf("p") + 1));
                                    } else if (room.roomJid.contains("bolaawcenter")) {
                                        room.chatType = 2;
                                        // For example, roomName "center7": indexOf("r") is 5, so
                                        // "7" becomes roomid 7.
                                        room.roomid = Integer.valueOf(room.roomName.substring(room.roomName.indexOf("r") + 1));
                                    }
                                    // Each room is saved as soon as it is built, so a parse
                                    // failure partway through leaves the earlier rooms already
                                    // stored.
                                    RoomDAO.getInstance().saveRoom(room);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                        }


                        @Override
                        public void onCancelled(CancelledException cex) {
                        }

                        @Override
                        public void onFinished() {
                            // The finish event is posted in onFinished, so listeners waiting on
                            // this load are released after an error or a cancel as well.
                            Event event = new Event();
                            event.action = Const.ABO_EVENT_FINISH_GET_FROM_WEB;
                            EventBus.getDefault().post(event);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts the room's editable settings to the server as JSON and saves the room locally only
     * when the reply has result true.
     */
    public void saveRoomToWeb(final Room room) {
        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    String url = Utils.getServerPluginUrl() + "chat";
                    BlJSON json = new BlJSON();
                    // With a null room the request is still sent, carrying an empty JSON object.
                    if (room != null) {
                        json.addAttrib("roomName", room.roomName);
                        json.addAttrib("nickname", room.nickname);
                        json.addAttrib("avatar", room.avatar);
                        json.addAttrib("manager", room.manager);
                        json.addAttrib("hide_member", room.hide_member);
                        json.addAttrib("can_chat", room.can_chat);
                        json.addAttrib("close_chat", room.close_chat);
                    }
                    RequestParams params = new RequestParams(url);
                    params.addParameter("type", "saveRoomToWeb");
                    params.addParameter("jsonStr", json.toString());
                    // x.http().post only queues the request, so the finally block below runs
                    // before any reply arrives.
                    x.http().post(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            BlJSON jsonResult = new BlJSON(response);
                            boolean result = jsonResult.getBoolean("result");
                            if (result) {
                                RoomDAO.getInstance().saveRoom(room);
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                        }


                        @Override
                        public void onCancelled(CancelledException cex) {
                        }

                        @Override
                        public void onFinished() {
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // ACTION_UPDATE_USERINFO is posted as soon as the request is queued or setup
                    // fails, not when the server answers.
                    Event event = new Event();
                    event.action = Const.ACTION_UPDATE_USERINFO;
                    EventBus.getDefault().post(event);
                }
            }
        });
    }

    /********** offline *************/

    public void saveOffLineMsg(ChatItem chatItem) {
        // Fills in outgoing metadata and stores the message with state 1, the same state that the
        // upload failure paths restore so a later sync resends it. A refresh event then carries
        // the stored item.
        long nowTime = Const.getNowTime();
        // The id is the current time as a string. For example, nowTime 123456 gives message_id
        // "123456", and create_time and edit_time get the same value.
        chatItem.message_id = nowTime + "";
        chatItem.sender = Utils.getUsername();
        // Uses the same substring rules as getDialog: "center" gives 2, "group" gives 1 and
        // anything else gives 0.
        if (chatItem.chatName.contains("center")) {
            chatItem.chatType = 2;
        } else if (chatItem.chatName.contains("group")) {
            chatItem.chatType = 1;
        } else {
            chatItem.chatType = 0;
        }
        chatItem.inOrOut = 0;
        chatItem.state = 1;
        chatItem.whos = Utils.getUsername();
        chatItem.create_time = nowTime;
        chatItem.edit_time = nowTime;
        ChatMsgDAO.getInstance().saveChatMsg(chatItem);
        Event event = new Event();
        event.action = Const.MESSAGE_REFRESH_MESSAGE;
        event.data = JSON.toJSONString(chatItem);
        EventBus.getDefault().post(event);
    }

    /**
     * Resends every message that ChatMsgDAO.getOffLineMsgs returns. Types 24 and 25 go through
     * sendVideoMsg, and all other types go straight to XMPP.
     */
    public void SynOffLineMsgs() {
        final ArrayList<ChatItem> msgs = ChatMsgDAO.getInstance().getOffLineMsgs();
        if (msgs.size() > 0) {
            Const.isSyning = true;
            for (int i = 0; i < msgs.size(); i++) {
                ChatItem msg = msgs.get(i);
                // The state is set to 2 before sending; on a compression or upload failure,
                // sendVideoMsg and newUploadFile set it back to 1.
                ChatMsgDAO.getInstance().setState(msg.id, 2);
                if(msg.msgType==24||msg.msgType==25){
                    sendVideoMsg(msg);
                }else {
                    XmppConnection.getInstance().sendMsg(Utils.getContext(),msg);
                }
            }
            // isSyning is cleared right after the loop, not from any compression or upload
            // callback started inside it.
            Const.isSyning = false;
        }
    }

    /**
     * Reads the thumbnail, compressed and original video paths from the JSON in msg.msg, and makes
     * the thumbnail again if that file is missing. It then builds the upload form fields and
     * uploads either at once or after compression. The file list always holds the thumbnail first
     * and the video second.
     */
    private void sendVideoMsg(final ChatItem msg) {
        final List<String> files = new ArrayList<>();
        final Map<String, String> maps = new HashMap<String, String>();
        //上传视频资源
        BlModel model = new BlModel(msg.msg);
        maps.put("message_id", msg.message_id);
        maps.put("duration", model.getStr("duration"));
        maps.put("upload_id", model.getStr("upload_id"));
        String imgPath = model.getStr("img_path");
        String compressPath = model.getStr("compress_path");
        String videoPath = model.getStr("video_path");
        File videofile = new File(videoPath);
        File imgFile = new File(imgPath);
        File videoCompressFile = new File(compressPath);
        // A missing thumbnail is rebuilt from the original video, in the cache's "video" folder
        // for type 24 or its "lecture" folder for type 25.
        if (!imgFile.exists()) {
            if (msg.msgType == 24) {//获取缩略图
                imgPath = ImageUtils.getCachePath() + "/video/" + ImageUtils.getImageName();
            }
            if (msg.msgType == 25) {//获取缩略图
                imgPath = ImageUtils.getCachePath() + "/lecture/" + ImageUtils.getImageName();
            }
            ImageUtils.getVideoFristImg(videoPath, imgPath);
        }
        files.add(imgPath);
        if (msg.msgType == 24) {//视频
            maps.put("type", "video");
        }
        if (msg.msgType == 25) {//讲座
            maps.put("type", "lecture");
            maps.put("title", model.getStr("video_name"));
            maps.put("limit_time", model.getStr("limit_time"));
        }
        msg.sender = Utils.getUsername();
        msg.state = 2;
        // The message times are reset to now, and the same value is sent to the server as
        // create_time.
        long nowTime = System.currentTimeMillis();
        msg.create_time = nowTime;
        msg.edit_time = nowTime;
        maps.put("create_time", nowTime + "");
        // offline_id carries the local message_id, and the upload callbacks reuse it as the id of
        // the message sent over XMPP.
        maps.put("offline_id", msg.message_id);
        // 1024 * 1024 * 30 is 31457280 bytes. For example, a 20 MB video is copied to compressPath
        // unchanged, while a 50 MB one is compressed first. File.length() returns 0 for a missing
        // file, so a missing original also takes the copy branch.
        if (videoCompressFile.exists() || videofile.length() < 1024 * 1024 * 30) {
            if (videoCompressFile.exists()) {
                files.add(compressPath);
            } else {
                // Copying makes compressPath name the uploaded file in both branches.
                FileUtil.copyFile("", videoPath, compressPath);
                files.add(compressPath);
            }
            newUploadFile(files, maps, msg);
        } else {
            // The path is added before compression runs; the upload starts only in onSuccess, once
            // that file is written.
            files.add(compressPath);
            //压缩视频
            VideoCompress.compressVideoLow(videoPath, compressPath, new VideoCompress.CompressListener() {
                @Override
                public void onStart() {
                    Log.i(TAG, "===========onStart============");
                }

                @Override
                public void onSuccess() {
                    Log.i(TAG, "===========onSuccess============");
                    newUploadFile(files, maps, msg);
                }

                @Override
                public void onFail() {
                    Log.i(TAG, "===========onFail============");
                    // A failed compression puts the message back to state 1, so the next
                    // SynOffLineMsgs run tries again.
                    ChatMsgDAO.getInstance().setState(msg.id, 1);
                }

                @Override
                public void onProgress(float percent) {
                    Log.i(TAG, "===========onProgress:" + percent);
                    BlJSON json = new BlJSON();
                    json.addAttrib("message_id", msg.message_id);
                    json.addAttrib("type", "compress");
                    // The percent is truncated; for example, 42.7 becomes 42. The type "compress"
                    // tells these events apart from the "upload" events of newUploadFile.
                    json.addAttrib("progress", (int) percent);
                    Event event = new Event();
                    event.action = Const.MESSAGE_REFRESH_UPLOAD_PROGRESS;
                    event.data = json.toString();
                    EventBus.getDefault().post(event);
                }
            });
        }
    }

    /**
     * Returns true when delChat completes without throwing, and false after printing the
     * exception.
     */
    public boolean deleteDialog(String chat_name) {
        boolean result = false;
        try {
            ChatMsgDAO.getInstance().delChat(chat_name);
            result = true;
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Uploads with the current username added to a copy of maps. Every failure starts a new
     * attempt with the same arguments, after a pause that grows with the attempts made so far, as
     * in ChatFragment; there is no retry count.
     */
    private void upLoadFile(final List<String> files, final Map<String, String> maps, final ChatItem msg, final int attempt) {
        // The username goes into a copy, so the caller's map is left unchanged and each retry
        // starts from the same fields.
        Map<String, String> urlMaps = new HashMap<String, String>();
        urlMaps.putAll(maps);
        urlMaps.put("username", Utils.getUsername());
        FileUploader fileUploader = new FileUploader();
        fileUploader.uploadFile(urlMaps, files, new FileUploader.Callback() {
            @Override
            public void onSuccess(String response) {
                Log.i(TAG, "=========上传成功===response:" + response);
                // The loading dialog is dismissed on success and on failure alike.
                LoadingDialogUtils.dismiss();
                BlJSON json = new BlJSON(response);
                boolean result = json.getBoolean("result");
                if (result) {
                    BlModel blModel = new BlModel();
                    final String video_path = json.getStr("video_path");
                    final String img_path = json.getStr("img_path");
                    final String duration = json.getStr("duration");
                    json.getStr("create_time");
                    // Lecture messages (type 25) also carry the title and time limit that the
                    // server returns.
                    if (msg.msgType == 25) {
                        final String video_name = json.getStr("title");
                        final long limit_time = json.getLong("limit_time");
                        blModel.addAttrib("video_name", video_name);
                        blModel.addAttrib("limit_time", limit_time);
                    }
                    blModel.addAttrib("video_path", video_path);
                    blModel.addAttrib("img_path", img_path);
                    blModel.addAttrib("duration", duration);
                    ChatItem sendMsg = new ChatItem();
                    // The message sent keeps the local offline id and takes the paths from the
                    // server's reply.
                    sendMsg.message_id = maps.get("offline_id");
                    sendMsg.chatName = msg.chatName;
                    sendMsg.msg = blModel.toString();
                    sendMsg.msgType = msg.msgType;
                    sendMsg.state = 2;
                    XmppConnection.getInstance().sendMsg(Utils.getContext(),sendMsg);//发送到对方服务器
                }
            }

            @Override
            public void onFailure(String error) {
                Log.i(TAG, "=========上传失败==error:" + error);
                LoadingDialogUtils.dismiss();
                // The retry runs on the main looper after UPLOAD_RETRY_DELAY times attempt. For
                // example, attempts 1, 2 and 3 wait 1, 2 and 3 delay units, and an attempt of 0
                // would retry with no delay.
                new Handler(Looper.getMainLooper()).postDelayed(() -> upLoadFile(files, maps, msg, attempt + 1),
                        ChatFragment.UPLOAD_RETRY_DELAY * attempt);//再次上传
            }
        });
    }

    /**
     * Uploads the files with maps as form parameters. On result true it sends a new ChatItem
     * holding the server's paths, under the local offline_id. On error the message is set back to
     * state 1 so a later sync resends it.
     */
    private void newUploadFile(final List<String> files, final Map<String, String> maps, final ChatItem msg) {
        System.out.println("-----------newUploadFile-----------files:"+files.size());
        /**
         * BlFileUploader 上传文件
         */
        BlFileUploader fileUploader = new BlFileUploader(Utils.getContext());
        // Files go to the plugin URL plus "fileupload", with maps sent as form parameters.
        String url = Utils.getServerPluginUrl() + "fileupload";
        List<File> fileList = new ArrayList<>();
        for (String file: files){
            fileList.add(new File(file));
        }
        /**
         * 上传文件回调
         * param url 上传地址
         * param files 上传文件数据
         * param params 参数
         * param callback 回调
         */
        fileUploader.uploadFiles(url, fileList, maps, new BlFileUploader.UploadCallback() {
            @Override
            public void onProgress(int uploaded, int total) {
                BlJSON json = new BlJSON();
                json.addAttrib("message_id", msg.message_id);
                json.addAttrib("type","upload");
                // The float division keeps the fraction before scaling. For example, 3 of 8 gives
                // 37.5, which is truncated to 37.
                json.addAttrib("progress", (int)(((float)uploaded)/total*100));
                Event event = new Event();
                event.action = Const.MESSAGE_REFRESH_UPLOAD_PROGRESS;
                event.data =  json.toString();
                EventBus.getDefault().post(event);
            }

            @Override
            public void onSuccess(String response) {
                LoadingDialogUtils.dismiss();
                BlJSON json = new BlJSON(response,true);
                boolean result = json.getBoolean("result");
                if (result) {
                    BlModel blModel = new BlModel();
                    final String video_path = json.getStr("video_path");
                    final String img_path = json.getStr("img_path");
                    final String duration = json.getStr("duration");
                    json.getStr("create_time");
                    if (msg.msgType == 25) {
                        final String video_name = json.getStr("title");
                        final long limit_time = json.getLong("limit_time");
                        blModel.addAttrib("video_name", video_name);
                        blModel.addAttrib("limit_time", limit_time);
                    }
                    blModel.addAttrib("video_path", video_path);
                    blModel.addAttrib("img_path", img_path);
                    blModel.addAttrib("duration", duration);
                    ChatItem sendMsg = new ChatItem();
                    // The outgoing message reuses the local offline id, so it has the same id as
                    // the stored record, and it is marked state 2.
                    sendMsg.message_id = maps.get("offline_id");
                    sendMsg.chatName = msg.chatName;
                    sendMsg.msg = blModel.toString();
                    sendMsg.msgType = msg.msgType;
                    sendMsg.state = 2;
                    XmppConnection.getInstance().sendMsg(Utils.getContext(),sendMsg);//发送到对方服务器
                }
            }

            @Override
            public void onError(String error) {
                System.out.println("-----------上传失败:"+error);
                // A failed upload puts the message back to state 1 for the next sync.
                ChatMsgDAO.getInstance().setState(msg.id, 1);
            }
        });
    }

    /**
     * Sends an HTTP HEAD request and returns true only for status 200, so 204 or 404 give false.
     * IOExceptions from opening or reading the connection pass to the caller.
     */
    public static boolean videoIsExist(String url) throws IOException {
        HttpURLConnection huc=(HttpURLConnection)new URL(url).openConnection();
        huc.setRequestMethod("HEAD");
        int code = huc.getResponseCode();
        return (code==200);
    }
}
