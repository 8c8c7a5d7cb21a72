/*
 * Sends location records, chat rooms and chat messages to a server plugin over xUtils HTTP, and
 * keeps the local chat database in step with it. Each network method queues its work on
 * ThreadManager's long pool and reports through EventBus events rather than return values; methods
 * that return a list return it empty and fill it later on the HTTP callback. Offline sync runs as
 * a chain: getOffLineChats pages through messages in normal mode, switches itself to check mode,
 * and ends in checkLeakMsgs, sharing the static flags Const.isGetingOffMsg and Const.isSyning
 * along the way. Unsent local video messages go from SynOffLineMsgs to sendVideoMsg, are
 * compressed when large, uploaded by newUploadFile, and only then sent over XmppConnection.
 */
package com.elbelor.location;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps2d.model.LatLng;
import com.hjq.toast.Toaster;
import com.elbelor.Const.Const;
import com.elbelor.R;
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
import com.elbelor.user.UserPerm;
import com.elbelor.util.DateUtil;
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

/**
 * Stateless apart from its own instance: everything that links one call to the next lives in
 * static fields on Const and CalawaService, in the DAOs, and in the EventBus events the methods
 * post.
 */
public final class BlLocationManager {

    /**
     * Created by the first getInstance call and returned by every later one.
     */
    private static BlLocationManager LOCATION_MANAGER;

    /**
     * Log tag used only by the video compression callbacks in sendVideoMsg.
     */
    private final String TAG = "LocationManager";

    /**
     * Private so that instances come only from getInstance.
     */
    private BlLocationManager(){
    }

    public static BlLocationManager getInstance(){
        // The instance is built on the first call that finds the field null; the check and
        // assignment take no lock.
        if (LOCATION_MANAGER==null){
            LOCATION_MANAGER = new BlLocationManager();
        }
        return LOCATION_MANAGER;
    }


    //保存定位到服务器
    public void saveLocationToWeb(BlLocation location){

        // The Thread object is passed to execute as a plain Runnable, so a pool thread calls run()
        // and the Thread itself is never started; the method returns before the request is even
        // built.
        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                // The Thread was built without a target, so super.run() does nothing here.
                super.run();
                try {
                    // Every location call posts to this same endpoint and differs from the others
                    // only in the "type" parameter.
                    String url = Utils.getServerPluginUrl() + "location";

                    BlJSON json = new BlJSON();
                    // With a null location, the request still goes out, carrying an empty JSON
                    // object.
                    if (location!=null){
                        json.addAttrib("location_id", location.getLocation_id());
                        json.addAttrib("username", location.getUsername());
                        json.addAttrib("clock_in", location.getClock_in());
                        json.addAttrib("time", location.getTime());
                        json.addAttrib("provider", location.getProvider());
                        json.addAttrib("location_type", location.getLocationType());
                        // Numeric fields are turned into strings by concatenation; for example, a
                        // latitude of 31.5 is sent as "31.5".
                        json.addAttrib("latitude", location.getLatitude()+"");
                        json.addAttrib("longitude", location.getLongitude()+"");
                        json.addAttrib("accuracy", location.getAccuracy()+"");
                        json.addAttrib("address", location.getAddress());
                        json.addAttrib("country", location.getCountry());
                        json.addAttrib("province", location.getProvince());
                        json.addAttrib("city", location.getCity());
                        json.addAttrib("district", location.getDistrict());
                        json.addAttrib("street", location.getStreet());
                        json.addAttrib("street_num", location.getStreetNum());
                        json.addAttrib("city_code", location.getCityCode());
                        json.addAttrib("ad_code", location.getAdCode());
                        json.addAttrib("aoi_name", location.getAoiName());
                        json.addAttrib("building_id", location.getBuildingId());
                        json.addAttrib("floor", location.getFloor());
                        json.addAttrib("gps_status", location.getGpsAccuracyStatus());
                    }

                    RequestParams params = new RequestParams(url);
                    params.addParameter("type", "saveLocationToWeb");
                    // The whole record travels as one JSON string in jsonStr, next to the type
                    // that selects the server operation.
                    params.addParameter("jsonStr", json.toString());

                    // The post is asynchronous: these callbacks run later, after run() has already
                    // returned and after the finally block below has posted its event.
                    x.http().post(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String s) {

                            BlJSON json = new BlJSON(s);
                            // The toast shows only when the server answers result true and the
                            // record is a clock-in (clock_in equal to 1); plain track points are
                            // saved without any feedback.
                            if (json.getBoolean("result")){
                                if (location.getClock_in()==1){
                                    Toaster.show(R.string.location_clock_in_succ);
                                }

                            }

                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {

                        }

                        @Override
                        public void onCancelled(CancelledException e) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });

                }catch (Exception e){
                    // Failures while building the request are only printed; no error event is
                    // posted.
                    e.printStackTrace();
                }finally {
                    // Posted as soon as the request is queued, not when the server replies, so
                    // listeners refresh user info whether or not the save succeeds.
                    Event event = new Event();
                    event.action = Const.ACTION_UPDATE_USERINFO;
                    EventBus.getDefault().post(event);
                }

            }
        });
    }

    //获取用户当天的足迹
    public List<BlLocation> getUserOnDayTrail(final String username, final String date_str){
        // The caller receives this list while it is still empty. onSuccess fills it on the
        // callback thread, and the same instance travels in the finish event, so readers should
        // take it from the event.
        final List<BlLocation> locations = new ArrayList<>();

        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    String url = Utils.getServerPluginUrl() + "location";

                    RequestParams params = new RequestParams(url);
                    params.addParameter("type", "getUserOnDayTrail");
                    params.addParameter("username", username);
                    params.addParameter("date_str", date_str);
                    // The device time zone from DateUtil is sent together with date_str.
                    params.addParameter("time_zone", DateUtil.getTimeZone());

                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String o) {

                            BlJSON json = new BlJSON(o);
                            if (json.getBoolean("result")){

                                // The server answers with parallel arrays, each a string joined by
                                // Const.MARK, and index i across all of them describes one point.
                                // The loop runs for the length of usernames, so every other array
                                // needs at least that many entries or the indexing throws.
                                String[] usernames = json.getString("usernames").split(Const.MARK);
                                String[] times = json.getString("times").split(Const.MARK);
                                String[] providers = json.getString("providers").split(Const.MARK);
                                String[] lats = json.getString("lats").split(Const.MARK);
                                String[] lons = json.getString("lons").split(Const.MARK);
                                String[] addrs = json.getString("addrs").split(Const.MARK);
                                String[] countrys = json.getString("countrys").split(Const.MARK);
                                String[] provinces = json.getString("provinces").split(Const.MARK);
                                String[] citys = json.getString("citys").split(Const.MARK);

                                for (int i = 0; i < usernames.length; i++) {

                                    // The provider is passed to the constructor and then set again
                                    // two lines below with the same value.
                                    BlLocation location = new BlLocation(providers[i]);
                                    location.setUsername(usernames[i]);
                                    // Times are parsed as long and coordinates as double; any
                                    // non-numeric entry throws inside onSuccess, and the points
                                    // added before it stay in the list.
                                    location.setTime(Long.parseLong(times[i]));
                                    location.setProvider(providers[i]);
                                    location.setLatitude(Double.parseDouble(lats[i]));
                                    location.setLongitude(Double.parseDouble(lons[i]));
                                    location.setAddress(addrs[i]);
                                    location.setCountry(countrys[i]);
                                    location.setProvince(provinces[i]);
                                    location.setCity(citys[i]);
                                    // The parsed pair is also stored as an AMap 2D LatLng on the
                                    // record, so map code can use it without converting.
                                    LatLng trailLocation = new LatLng(location.getLatitude(), location.getLongitude());
                                    location.setLocation(trailLocation);

                                    locations.add(location);
                                }

                            }

                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {

                        }

                        @Override
                        public void onCancelled(CancelledException e) {

                        }

                        @Override
                        public void onFinished() {

                            // onFinished runs after success, error or cancel alike, so this event
                            // is always posted; after a failure it carries the empty list.
                            Event event = new Event();
                            event.action = Const.LOCATION_GET_USER_LOCATION_FINISH;
                            event.list = locations;
                            EventBus.getDefault().post(event);
                        }
                    });

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        return locations;
    }

    //获取用户当天到访的地点
    public List<BlLocation> getUserOnDayClockIn(final String username, final String date_str){
        final List<BlLocation> locations = new ArrayList<>();

        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    String url = Utils.getServerPluginUrl() + "location";

                    RequestParams params = new RequestParams(url);
                    // Same request shape and parsing as getUserOnDayTrail; only the type and the
                    // finish event differ.
                    params.addParameter("type", "getUserOnDayClockIn");
                    params.addParameter("username", username);
                    params.addParameter("date_str", date_str);
                    params.addParameter("time_zone", DateUtil.getTimeZone());

                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String o) {

                            BlJSON json = new BlJSON(o);
                            if (json.getBoolean("result")){

                                String[] usernames = json.getString("usernames").split(Const.MARK);
                                String[] times = json.getString("times").split(Const.MARK);
                                String[] providers = json.getString("providers").split(Const.MARK);
                                String[] lats = json.getString("lats").split(Const.MARK);
                                String[] lons = json.getString("lons").split(Const.MARK);
                                String[] addrs = json.getString("addrs").split(Const.MARK);
                                String[] countrys = json.getString("countrys").split(Const.MARK);
                                String[] provinces = json.getString("provinces").split(Const.MARK);
                                String[] citys = json.getString("citys").split(Const.MARK);

                                for (int i = 0; i < usernames.length; i++) {

                                    BlLocation location = new BlLocation(providers[i]);
                                    location.setUsername(usernames[i]);
                                    // A bad entry in any of the arrays stops the loop here,
                                    // exactly as in the trail method.
                                    location.setTime(Long.parseLong(times[i]));
                                    location.setProvider(providers[i]);
                                    location.setLatitude(Double.parseDouble(lats[i]));
                                    location.setLongitude(Double.parseDouble(lons[i]));
                                    location.setAddress(addrs[i]);
                                    location.setCountry(countrys[i]);
                                    location.setProvince(provinces[i]);
                                    location.setCity(citys[i]);
                                    LatLng trailLocation = new LatLng(location.getLatitude(), location.getLongitude());
                                    location.setLocation(trailLocation);

                                    locations.add(location);
                                }

                            }

                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {

                        }

                        @Override
                        public void onCancelled(CancelledException e) {

                        }

                        @Override
                        public void onFinished() {

                            // Listeners tell clock-ins apart from trail points by this action,
                            // because both carry the same kind of list.
                            Event event = new Event();
                            event.action = Const.LOCATION_GET_USER_CLOCK_IN_FINISH;
                            event.list = locations;
                            EventBus.getDefault().post(event);
                        }
                    });

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        return locations;
    }

    //获取全部足迹
    public List<BlLocation> getUserAllTrails(final String username){
        // Same asynchronous pattern: the list is returned empty and the event at onFinished hands
        // over the filled one.
        final List<BlLocation> locations = new ArrayList<>();

        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    String url = Utils.getServerPluginUrl() + "location";

                    RequestParams params = new RequestParams(url);
                    params.addParameter("type", "getUserAllTrails");
                    params.addParameter("username", username);
                    // No date is sent, so the request covers all of the user's records.
                    params.addParameter("time_zone", DateUtil.getTimeZone());

                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String o) {

                            BlJSON json = new BlJSON(o);
                            if (json.getBoolean("result")){

                                // This response carries only usernames and times, so the records
                                // built from it have no coordinates or address.
                                String[] usernames = json.getString("usernames").split(Const.MARK);
                                String[] times = json.getString("times").split(Const.MARK);

                                for (int i = 0; i < usernames.length; i++) {

                                    // The provider is fixed to "gps" because the response includes
                                    // no provider array; latitude, longitude and LatLng stay at
                                    // BlLocation's defaults.
                                    BlLocation location = new BlLocation("gps");
                                    location.setUsername(usernames[i]);
                                    location.setTime(Long.parseLong(times[i]));

                                    locations.add(location);
                                }

                            }

                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {

                        }

                        @Override
                        public void onCancelled(CancelledException e) {

                        }

                        @Override
                        public void onFinished() {

                            // This event fires even when onSuccess added nothing.
                            Event event = new Event();
                            event.action = Const.LOCATION_GET_USER_ALL_TRAIL;
                            event.list = locations;
                            EventBus.getDefault().post(event);
                        }
                    });

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        return locations;
    }

    //获取全部打卡
    public List<BlLocation> getUserAllClockIns(final String username){
        // Mirrors getUserAllTrails, with a different server type and a different finish event.
        final List<BlLocation> locations = new ArrayList<>();

        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    String url = Utils.getServerPluginUrl() + "location";

                    RequestParams params = new RequestParams(url);
                    params.addParameter("type", "getUserAllClockIns");
                    params.addParameter("username", username);
                    params.addParameter("time_zone", DateUtil.getTimeZone());

                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String o) {

                            BlJSON json = new BlJSON(o);
                            if (json.getBoolean("result")){

                                String[] usernames = json.getString("usernames").split(Const.MARK);
                                String[] times = json.getString("times").split(Const.MARK);

                                for (int i = 0; i < usernames.length; i++) {

                                    // As in getUserAllTrails, only username and time come from the
                                    // server; the provider is set to "gps" here.
                                    BlLocation location = new BlLocation("gps");
                                    location.setUsername(usernames[i]);
                                    location.setTime(Long.parseLong(times[i]));

                                    locations.add(location);
                                }

                            }

                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {

                        }

                        @Override
                        public void onCancelled(CancelledException e) {

                        }

                        @Override
                        public void onFinished() {

                            Event event = new Event();
                            // Listeners separate this result from the all-trails result by the
                            // action alone.
                            event.action = Const.LOCATION_GET_USER_ALL_CLOCK_IN;
                            event.list = locations;
                            EventBus.getDefault().post(event);
                        }
                    });

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        return locations;
    }

    //获取所有人最近一天的最后一个点
    public List<BlLocation> getAllUserLastDayTrail(){
        // First works out whose positions the current user may see, then fetches each visible
        // user's latest point.
        final List<BlLocation> locations = new ArrayList<>();

        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                try {

                    // Ends up as "All", as a comma-joined list of usernames, or as an empty string
                    // when the permission lists nobody.
                    String users = "";
                    // Both rows are read from the local database for the signed-in user; the
                    // branch below reads fields from both without checking either for null.
                    User user = UserDAO.getInstance().getUserByUsername(Utils.getUsername());
                    UserPerm perm = UserDAO.getInstance().getUserPermByUsername(Utils.getUsername());

                    // The filter is skipped, and "All" is sent, when the role id is 10 or
                    // can_see_all_location is 1; otherwise the list comes from
                    // can_see_user_location.
                    if (user.roleid != 10 && perm.can_see_all_location != 1){

                        // An empty can_see_user_location leaves users as "", and in that case the
                        // caller's own name is not added either.
                        if (!perm.can_see_user_location.isEmpty()){
                            String[] otherUsers = perm.can_see_user_location.split(",");
                            for (int i = 0; i < otherUsers.length; i++) {
                                String otherUser = otherUsers[i];
                                // Entries containing "group" are treated as room names, and the
                                // room's members string is appended as stored in place of the room
                                // name.
                                if (otherUser.contains("group")){
                                    //添加群里的所有人
                                    Room room = RoomDAO.getInstance().getRoom(otherUser, Utils.getUsername());
                                    if (users.isEmpty()){
                                        users += room.members;
                                    }else {
                                        users += "," + room.members;
                                    }
                                }else {
                                    if (users.isEmpty()){
                                        users += otherUser;
                                    }else {
                                        users += "," + otherUser;
                                    }
                                }
                            }
                            // The signed-in user is always appended last; duplicates are not
                            // removed, so the caller may appear twice if listed in a room.
                            users += "," + Utils.getUsername();
                        }

                    }else {
                        users = "All";
                    }

                    String url = Utils.getServerPluginUrl() + "location";

                    RequestParams params = new RequestParams(url);
                    params.addParameter("type", "getAllUserLastDayTrail");
                    // The requester's name goes out separately from the users filter.
                    params.addParameter("username", Utils.getUsername());
                    params.addParameter("users", users);
                    params.addParameter("time_zone", DateUtil.getTimeZone());

                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String o) {

                            BlJSON json = new BlJSON(o);
                            if (json.getBoolean("result")){

                                // This method reads the arrays with getStr, while the sibling
                                // methods use getString; the parallel-array layout is the same.
                                String[] usernames = json.getStr("usernames").split(Const.MARK);
                                String[] times = json.getStr("times").split(Const.MARK);
                                String[] providers = json.getStr("providers").split(Const.MARK);
                                String[] lats = json.getStr("lats").split(Const.MARK);
                                String[] lons = json.getStr("lons").split(Const.MARK);
                                String[] addrs = json.getStr("addrs").split(Const.MARK);
                                String[] countrys = json.getStr("countrys").split(Const.MARK);
                                String[] provinces = json.getStr("provinces").split(Const.MARK);
                                String[] citys = json.getStr("citys").split(Const.MARK);

                                for (int i = 0; i < usernames.length; i++) {

                                    BlLocation location = new BlLocation(providers[i]);
                                    location.setUsername(usernames[i]);
                                    location.setTime(Long.parseLong(times[i]));
                                    location.setProvider(providers[i]);
                                    location.setLatitude(Double.parseDouble(lats[i]));
                                    location.setLongitude(Double.parseDouble(lons[i]));
                                    location.setAddress(addrs[i]);
                                    location.setCountry(countrys[i]);
                                    location.setProvince(provinces[i]);
                                    location.setCity(citys[i]);
                                    LatLng trailLocation = new LatLng(location.getLatitude(), location.getLongitude());
                                    location.setLocation(trailLocation);

                                    locations.add(location);
                                }

                            }

                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {

                        }

                        @Override
                        public void onCancelled(CancelledException e) {

                        }

                        @Override
                        public void onFinished() {

                            Event event = new Event();
                            // Always posted, even when the users filter is empty or the request
                            // fails.
                            event.action = Const.LOCATION_GET_ALL_USER_LOCATION_FINISH;
                            event.list = locations;
                            EventBus.getDefault().post(event);
                        }
                    });

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        return locations;
    }

    //获取所有聊天框
    public ArrayList<Dialog> getDialogs() {

        // One Dialog per chat row that ChatMsgDAO lists for the current user, in that order.
        ArrayList<Dialog> dialogs= new ArrayList<>();

        ArrayList<ChatItem> msgList = ChatMsgDAO.getInstance().getMsgListChat(Utils.getUsername());

        for (int i = 0; i < msgList.size(); i ++) {
            ChatItem item = msgList.get(i);
            // getDialog returns null for a chat with no last message, so the list can contain null
            // entries.
            dialogs.add(getDialog(item.chatName));
        }

        return dialogs;
    }

    public Dialog getDialog(String chatName){

        // The chat's last message drives the whole dialog; a chat without one yields null.
        ChatItem item = ChatMsgDAO.getInstance().getLastMessage(chatName);
        if (item==null){
            return null;
        }else {

            ArrayList<User> users = new ArrayList<>();
            String photo="";
            String title="";

            // Chat names containing "center" are checked first and those containing "group"
            // second, and both are treated as rooms; any other name is a one-to-one chat whose
            // chatName is the other user.
            if (chatName.contains("center")){
                Room room = RoomDAO.getInstance().getRoom(chatName, Utils.getUsername());
                title = room.nickname;
                photo = room.avatar;
                // For rooms, the dialog's users are all room members as resolved by Room.
                users.addAll(room.getMembersUser());

                // CalawaService.AllUser records usernames that have already been requested, so
                // each sender is fetched from the web at most once per set; the row read just
                // below is whatever UserDAO holds at that moment.
                if (!CalawaService.AllUser.contains(item.sender)){
                    CalawaService.AllUser.add(item.sender);
                    UserManager.getInstance().getUserFromWeb(item.sender, "XmppPacket");
                }
                item.setUser(UserDAO.getInstance().getUserByUsername(item.sender));

            }else if (chatName.contains("group")){

                Room room = RoomDAO.getInstance().getRoom(chatName, Utils.getUsername());
                title = room.nickname;
                photo = room.avatar;
                users.addAll(room.getMembersUser());

                if (!CalawaService.AllUser.contains(item.sender)){
                    CalawaService.AllUser.add(item.sender);
                    UserManager.getInstance().getUserFromWeb(item.sender, "XmppPacket");
                }

                item.setUser(UserDAO.getInstance().getUserByUsername(item.sender));

            }else {

                // In a one-to-one chat, the partner (chatName) is needed for the title and avatar,
                // and the sender, who may be either side, is needed for the message.
                if (!CalawaService.AllUser.contains(chatName)){
                    CalawaService.AllUser.add(chatName);
                    UserManager.getInstance().getUserFromWeb(chatName, "XmppPacket");
                }

                User from = UserDAO.getInstance().getUserByUsername(chatName);
                title = from.nickname;
                photo = from.avatar;

                if (!CalawaService.AllUser.contains(item.sender)){
                    CalawaService.AllUser.add(item.sender);
                    UserManager.getInstance().getUserFromWeb(item.sender, "XmppPacket");
                }

                User sender = UserDAO.getInstance().getUserByUsername(item.sender);

                // Unlike rooms, a one-to-one dialog lists only the last message's sender as its
                // users.
                users.add(sender);

                item.setUser(sender);

            }

            Dialog dialog = new Dialog(item.chatName, title, photo, users, item, 0);

            // The unread count is looked up separately and set after the Dialog is built.
            int unReadCount = ChatMsgDAO.getInstance().getUnReadCount(item.chatName);
            dialog.setUnreadCount(unReadCount);

            return dialog;

        }

    }

    //获取离线聊天消息
    public void getOffLineChats(final long begin_msg_time, final boolean isCkeck){

        // isCkeck selects the mode: false pages through offline messages, and true runs a check
        // pass over a time window, using local message IDs.
        if (isCkeck){
            System.out.println("-------------getOffLineChats--到后台检漏消息--------------------");
        }else {
            System.out.println("-------------getOffLineChats--到后台获取离线消息--------------------");
        }

        // Both flags are set before the background work starts. They are cleared when this request
        // fails or is cancelled, and otherwise by the callbacks of checkLeakMsgs.
        Const.isGetingOffMsg = true;
        Const.isSyning = true;
        // The callbacks below start new getOffLineChats or checkLeakMsgs calls, so the sync
        // carries on as a chain of requests, each queued on the pool, rather than as recursion on
        // one stack.
        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                try {

                    // In normal mode these stay 0 and "", so the request gives only a start time.
                    long end_msg_time =0;
                    String msgIds="";

                    if (isCkeck){
                        // Collects the IDs of local messages since begin_msg_time. If there are
                        // none, the request is skipped and the chain goes straight to
                        // checkLeakMsgs, which sets both flags again.
                        msgIds = ChatMsgDAO.getInstance().getMsgIDs(begin_msg_time);
                        if (msgIds.isEmpty()){
                            checkLeakMsgs();
                            return;
                        }else {
                            // The window's end is Const.leak_msg_time_tmp, and the stored begin
                            // check time moves to that value before the request is sent, so the
                            // next check pass starts from there.
                            end_msg_time = Const.leak_msg_time_tmp;
                            Utils.setMsgBeginCheckTime(Const.leak_msg_time_tmp);
                        }
                    }

                    // Chat calls use the "chat" endpoint; the location calls above use "location".
                    String url = Utils.getServerPluginUrl()+ "chat";

                    RequestParams params = new RequestParams(url);

                    params.addParameter("type", "getOffLineChats");
                    params.addParameter("username", Utils.getUsername());
                    params.addParameter("resource", Utils.getBlResource());
                    params.addParameter("begin_msg_time", begin_msg_time);
                    params.addParameter("end_msg_time", end_msg_time);
                    // In check mode the local IDs travel with the window; in normal mode this is
                    // empty.
                    params.addParameter("msgIDs", msgIds);

                    x.http().get(params, new Callback.CommonCallback<String>() {

                        // Fields of the anonymous callback, so each request has its own list and
                        // count.
                        List<ChatItem> msgs;
                        int msgSizes = 0 ;

                        @Override
                        public void onSuccess(String o) {

                            // fastjson maps the body straight onto ChatItem; a null result keeps
                            // msgSizes at 0 and takes the empty-result branch.
                            msgs = JSON.parseArray(o, ChatItem.class);
                            if (msgs!=null){
                                msgSizes = msgs.size();
                            }

                            if (msgSizes >0 ){

                                for (int i = 0; i < msgs.size(); i++) {
                                    ChatItem item = msgs.get(i);

                                    String from = item.sender;
                                    String _user;
                                    // Picks the other party to look up. In a one-to-one chat
                                    // (chatType 0), a message whose chatName is the current user
                                    // came from sender, and otherwise the partner is chatName; in
                                    // rooms it is always the sender. For example, chatName "me"
                                    // with sender "u2" gives "u2".
                                    if (item.chatType==0){
                                        if (item.chatName.equals(Utils.getUsername())){
                                            _user = item.sender;
                                        }else {
                                            _user = item.chatName;
                                        }
                                    }else {
                                        _user = item.sender;
                                    }

                                    // Users not yet in AllUser are added and fetched on a separate
                                    // pool task, so saving the batch does not wait on profile
                                    // requests.
                                    if (!CalawaService.AllUser.contains(_user)){
                                        final String finalUser = _user;
                                        ThreadManager.getLongPool().execute(new Thread(){
                                            @Override
                                            public void run() {
                                                super.run();
                                                try {
                                                    CalawaService.AllUser.add(finalUser);
                                                    UserManager.getInstance().getUserFromWeb(finalUser, "ChatManager");
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }

                                }

                                // The batch is saved only after every sender has been scheduled.
                                ChatMsgDAO.getInstance().saveChatMsgs(msgs);

                                // The last message in the batch is the cursor: its create_time
                                // starts the next page.
                                ChatItem item = msgs.get(msgs.size() - 1);

                                if (!isCkeck){

                                    System.out.println("----------拿离线--有数据-------------");

                                    // A batch of exactly 100 counts as a full page, so the next
                                    // page is fetched from the last create_time; fewer, say 37,
                                    // means the backlog is drained, and check mode starts from the
                                    // stored begin check time.
                                    if (msgSizes ==100) {
                                        System.out.println("----------拿离线--有数据等于100-------------");
                                        getOffLineChats(item.create_time, false);
                                    }else {
                                        System.out.println("----------拿离线--有数据小于100---执行检漏----------");
                                        getOffLineChats(Utils.getMsgBeginCheckTime(),  true);
                                    }

                                    //刷新对应的聊天框
                                    Event event = new Event();
                                    event.action = Const.MESSAGE_REFRESH_OFFLINE_MESSAGE;
                                    // Carries the last message as JSON so the UI can refresh that
                                    // one chat.
                                    event.data = JSON.toJSONString(item);
                                    EventBus.getDefault().post(event);

                                }

                            }else {

                                // An empty result in normal mode also ends paging and starts check
                                // mode from the stored begin check time.
                                if (isCkeck==false){

                                    long begin_time = Utils.getMsgBeginCheckTime();

                                    System.out.println("----------拿离线--无数据--执行检漏-----开始时间："+begin_time);
                                    getOffLineChats(begin_time,  true);
                                }
                            }

                            // Every check-mode response, empty or not, ends here. If the stored
                            // begin check time still differs from the newest local message time,
                            // another check pass runs; once they match, the chain moves to
                            // checkLeakMsgs.
                            if (isCkeck){
                                //验证最后一条消息
                                long last_msg_time = ChatMsgDAO.getInstance().getMsgLastTime(Utils.getUsername());
                                System.out.println("----------检漏--当前本地数据库存中最后一条消息："+last_msg_time);
                                if (Utils.getMsgBeginCheckTime() != last_msg_time){
                                    System.out.println("----------检漏--还不是最后一条--再次执行检漏---------");
                                    getOffLineChats(Utils.getMsgBeginCheckTime(), true);
                                }else {
                                    System.out.println("----------检漏--已经是最后一条-----------");
                                    checkLeakMsgs();
                                }
                            }

                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {
                            // Failure or cancellation clears both flags and ends the chain.
                            // onFinished does nothing, so after a success the flags are left to
                            // the next call in the chain.
                            Const.isGetingOffMsg = false;
                            Const.isSyning = false;
                        }

                        @Override
                        public void onCancelled(CancelledException e) {
                            Const.isGetingOffMsg = false;
                            Const.isSyning = false;
                        }

                        @Override
                        public void onFinished() {

                        }
                    });

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

    }

    //检漏消息
    public void checkLeakMsgs(){

        // A single request, with no paging: the server is sent all local message IDs plus a start
        // time.
        System.out.println("-------------checkLeakMsgs--到后台检漏200条消息--------------------");

        // Sets the same flags as getOffLineChats; only isSyning is cleared by this method's
        // callbacks.
        Const.isGetingOffMsg = true;
        Const.isSyning = true;
        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                try {

                    // IDs come from the no-argument DAO overload, unlike the time-bounded overload
                    // used in check mode.
                    String msgIDs = ChatMsgDAO.getInstance().getMsgIDs();
                    long check_leak_begin_time = Const.check_leak_begin_time;
                    // A check_leak_begin_time of 0 means none is set, and the app's install time
                    // is used as the start instead.
                    if (check_leak_begin_time == 0){
                        check_leak_begin_time = Utils.getIntallTime();
                    }

                    String url = Utils.getServerPluginUrl()+ "chat";

                    RequestParams params = new RequestParams(url);

                    params.addParameter("type", "checkLeakMsgs");
                    params.addParameter("username", Utils.getUsername());
                    params.addParameter("begin_msg_time", check_leak_begin_time);
                    params.addParameter("msgIDs", msgIDs);

                    x.http().get(params, new Callback.CommonCallback<String>() {

                        List<ChatItem> msgs;
                        int msgSizes = 0 ;

                        @Override
                        public void onSuccess(String o) {

                            // Parsing, sender lookup and saving follow the same steps as in
                            // getOffLineChats.
                            msgs = JSON.parseArray(o, ChatItem.class);
                            if (msgs!=null){
                                msgSizes = msgs.size();
                            }

                            if (msgSizes >0 ){

                                for (int i = 0; i < msgs.size(); i++) {
                                    ChatItem item = msgs.get(i);

                                    String from = item.sender;
                                    String _user;
                                    // Same rule for choosing the other party: one-to-one chats use
                                    // the partner, and rooms use the sender.
                                    if (item.chatType==0){
                                        if (item.chatName.equals(Utils.getUsername())){
                                            _user = item.sender;
                                        }else {
                                            _user = item.chatName;
                                        }
                                    }else {
                                        _user = item.sender;
                                    }

                                    if (!CalawaService.AllUser.contains(_user)){
                                        final String finalUser = _user;
                                        ThreadManager.getLongPool().execute(new Thread(){
                                            @Override
                                            public void run() {
                                                super.run();
                                                try {
                                                    CalawaService.AllUser.add(finalUser);
                                                    UserManager.getInstance().getUserFromWeb(finalUser, "ChatManager");
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }

                                }

                                ChatMsgDAO.getInstance().saveChatMsgs(msgs);
                                // The last message of the batch is sent in the refresh event so
                                // the UI updates that chat.
                                ChatItem item = msgs.get(msgs.size() - 1);

                                //刷新对应的聊天框
                                Event event = new Event();
                                event.action = Const.MESSAGE_REFRESH_OFFLINE_MESSAGE;
                                event.data = JSON.toJSONString(item);
                                EventBus.getDefault().post(event);
                            }
                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {
                            // Only isSyning is reset here, so isGetingOffMsg stays true once this
                            // method has run.
                            Const.isSyning = false;
                        }

                        @Override
                        public void onCancelled(CancelledException e) {
                            Const.isSyning = false;
                        }

                        @Override
                        public void onFinished() {
                            // onFinished also runs after success, so isSyning ends false on every
                            // outcome.
                            Const.isSyning = false;
                        }
                    });

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

    }

    //获取群组与聊天室
    public void getRoomsFromWeb(final String username){

        // Replaces local room rows with the server's list for this username, then always posts a
        // finish event.
        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    String url = Utils.getServerPluginUrl()+ "chat";

                    RequestParams params = new RequestParams(url);
                    params.addParameter("type", "getRoomsFromWeb");
                    params.addParameter("username", username);

                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String o) {

                            BlJSON json = new BlJSON(o);

                            if (json.getBoolean("result")) {

                                // More parallel arrays, one room per index, driven by the length
                                // of roomNames; the other arrays need at least that many entries.
                                String[] roomNames = json.getString("roomNames").split(Const.MARK);
                                String[] naturalNames = json.getString("naturalNames").split(Const.MARK);
                                String[] roomIDs = json.getString("roomIDs").split(Const.MARK);
                                String[] roomJids = json.getString("roomJids").split(Const.MARK);
                                String[] members = json.getString("members").split(Const.MARK);
                                String[] hideMembers = json.getString("hideMembers").split(Const.MARK);
                                String[] closeChats = json.getString("closeChats").split(Const.MARK);
                                String[] canChats = json.getString("canChats").split(Const.MARK);
                                String[] managers = json.getString("managers").split(Const.MARK);
                                String[] roomAvatars = json.getString("roomAvatars").split(Const.MARK);

                                for (int i = 0; i < roomNames.length; i++) {
                                    Room room = new Room();

                                    room.roomName = roomNames[i];
                                    room.roomId = roomIDs[i];
                                    room.roomJid = roomJids[i];
                                    room.nickname = naturalNames[i];
                                    room.avatar = roomAvatars[i];

                                    // hide_member and close_chat are parsed as int; a non-numeric
                                    // entry throws and stops the loop, and rooms saved before it
                                    // stay saved.
                                    room.hide_member = Integer.parseInt(hideMembers[i]);
                                    room.close_chat = Integer.parseInt(closeChats[i]);

                                    room.can_chat = canChats[i];
                                    room.members = members[i];
                                    room.manager =managers[i];
                                    // whos ties the local row to the signed-in user.
                                    room.whos = Utils.getUsername();

                                    // A JID containing "bolaawgroup" gives chatType 1 and a
                                    // numeric id taken after the first 'p' of the room name; for
                                    // example, "group12" has 'p' at index 4, so "12" becomes 12.
                                    if (room.roomJid.contains("bolaawgroup")){
                                        room.chatType = 1;
                                        String id =room.roomName.substring(room.roomName.indexOf("p")+1);
                                        room.roomid = Integer.valueOf(id);
                                    }else if (room.roomJid.contains("bolaawcenter")){
                                        room.chatType = 2;
                                        String id = room.roomName.substring(room.roomName.indexOf("r")+1);
                                        room.roomid = Integer.valueOf(id);
                                    }

                                    // Each room is saved as soon as it is parsed, not as one
                                    // batch.
                                    RoomDAO.getInstance().saveRoom(room);

                                }

                            }

                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {

                        }

                        @Override
                        public void onCancelled(CancelledException e) {

                        }

                        @Override
                        public void onFinished() {

                            // Posted after success, error or cancel alike, so listeners cannot
                            // tell from this event whether rooms were refreshed.
                            Event event = new Event();
                            event.action = Const.ABO_EVENT_FINISH_GET_FROM_WEB;
                            EventBus.getDefault().post(event);
                        }
                    });

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    //保存群组到web
    public void saveRoomToWeb(final Room room){

        // Sends the editable room settings and updates the local row only when the server accepts
        // them.
        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    String url = Utils.getServerPluginUrl() + "chat";

                    BlJSON json = new BlJSON();
                    // A null room sends an empty JSON object.
                    if (room!=null){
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

                    x.http().post(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String s) {

                            BlJSON json = new BlJSON(s);
                            if (json.getBoolean("result")){

                                // On failure, the local room stays as it was, so local and server
                                // stay in step.
                                RoomDAO.getInstance().saveRoom(room);

                            }

                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {

                        }

                        @Override
                        public void onCancelled(CancelledException e) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });

                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    // As in saveLocationToWeb, posted as soon as the request is queued, before any
                    // reply.
                    Event event = new Event();
                    event.action = Const.ACTION_UPDATE_USERINFO;
                    EventBus.getDefault().post(event);
                }

            }
        });

    }

    //保存离线消息
    public void saveOffLineMsg(ChatItem item){

        // One timestamp is used for the message id, create_time and edit_time; message_id is its
        // decimal string.
        long now_time = Const.getNowTime();

        item.message_id = now_time + "";
        item.sender = Utils.getUsername();

        // chatType comes from the chat name with the same order as getDialog: "center" gives 2,
        // "group" gives 1, and anything else gives 0.
        if (item.chatName.contains("center")){
            item.chatType = 2;
        }else if (item.chatName.contains("group")){
            item.chatType = 1;
        }else {
            item.chatType = 0;
        }

        item.inOrOut = 0;
        // Stored with state 1, the same value that upload failures in sendVideoMsg and
        // newUploadFile restore.
        item.state = 1;
        item.whos = Utils.getUsername();
        item.create_time = now_time;
        item.edit_time = now_time;

        // The message is saved before the refresh event, so listeners that read the database find
        // it.
        ChatMsgDAO.getInstance().saveChatMsg(item);

        Event event = new Event();
        event.action = Const.MESSAGE_REFRESH_MESSAGE;
        event.data = JSON.toJSONString(item);
        EventBus.getDefault().post(event);

    }

    //进行同步本地消息
    public void SynOffLineMsgs(){

        // The unsent messages are whatever getOffLineMsgs returns; with none, isSyning is left
        // untouched.
        ArrayList<ChatItem> msgs = ChatMsgDAO.getInstance().getOffLineMsgs();
        if (msgs.size()>0){
            Const.isSyning = true;
            for (int i = 0; i < msgs.size(); i++) {
                ChatItem msg = msgs.get(i);
                // Each message is set to state 2 before it is sent; video uploads set it back to 1
                // only if compression or upload fails.
                ChatMsgDAO.getInstance().setState(msg.id, 2);
                // msgType 24 (video) and 25 (lecture) need their files uploaded first; every other
                // type goes straight to XMPP.
                if (msg.msgType == 24 || msg.msgType == 25){
                    sendVideoMsg(msg);
                }else {
                    XmppConnection.getInstance().sendMsg(Utils.getContext(), msg);
                }
            }
            // Cleared as soon as the loop ends, while video compression and uploads started in it
            // may still be running.
            Const.isSyning = false;
        }
    }

    //item.msg 中含 duration、upload_id、img_path、video_path、compress_path 等本地信息
    private void sendVideoMsg(final ChatItem item){
        final List<String> files = new ArrayList<>();
        final Map<String, String> maps = new HashMap<>();

        // All local paths and metadata come from the JSON in item.msg.
        BlModel model = new BlModel(item.msg);
        maps.put("message_id", item.message_id);
        maps.put("duration", model.getStr("duration"));
        maps.put("upload_id", model.getStr("upload_id"));

        String img_path = model.getStr("img_path");
        final String compress_path = model.getStr("compress_path");
        final String video_path = model.getStr("video_path");

        File video_file = new File(video_path);
        File img_file = new File(img_path);
        File compress_file = new File(compress_path);

        // When the thumbnail file is missing, a new path is made under the cache's video or
        // lecture folder, by type, and getVideoFristImg is called with the video path and that new
        // path.
        if (!img_file.exists()){
            if (item.msgType == 24){
                img_path = ImageUtils.getCachePath() + "/video/"+ImageUtils.getImageName();
            }
            if (item.msgType == 25){
                img_path = ImageUtils.getCachePath() + "/lecture/"+ImageUtils.getImageName();
            }
            ImageUtils.getVideoFristImg(video_path, img_path);
        }

        // The thumbnail goes first in the file list and the video second, and both are uploaded in
        // that order.
        files.add(img_path);

        if (item.msgType == 24){
            maps.put("type", "video");
        }
        if (item.msgType == 25){
            maps.put("type", "lecture");
            maps.put("title", model.getStr("video_name"));
            maps.put("limit_time", model.getStr("limit_time"));
        }

        // These updates change only the in-memory item; nothing here writes them back to
        // ChatMsgDAO.
        item.sender = Utils.getUsername();
        item.state = 2;
        long now_time = System.currentTimeMillis();
        item.create_time = now_time;
        item.edit_time = now_time;

        maps.put("create_time", now_time + "");
        // offline_id keeps the original local message_id, and the upload callbacks use it as the
        // id of the message that is finally sent.
        maps.put("offline_id", item.message_id);

        //如果视频小于30M，那么不进行压缩，否则进行压缩 VideoCompress
        if (compress_file.exists() || (!compress_file.exists() && video_file.length() < 30 * 1024 * 1024)) {
            if (compress_file.exists()){
                files.add(compress_path);
            }else {//视频不需要压缩
                // Small videos are copied to compress_path unchanged, so the upload always sends
                // compress_path.
                FileUtil.copyFile("", video_path, compress_path);
                files.add(compress_path);
            }
            newUploadFile(files, maps, item);
        } else {

            // Larger videos are compressed first. The upload starts only from onSuccess, so after
            // onFail nothing is uploaded and the stored message goes back to state 1.
            files.add(compress_path);

            // Compression runs asynchronously; the upload starts only from onSuccess.
            VideoCompress.compressVideoLow(video_path, compress_path, new VideoCompress.CompressListener() {
                @Override
                public void onStart() {
                    Log.i(TAG, "===========onStart============");
                }

                @Override
                public void onSuccess() {
                    Log.i(TAG, "===========onSuccess============");
                    newUploadFile(files, maps, item);
                }

                @Override
                public void onFail() {
                    Log.i(TAG, "===========onFail============");
                    // Failure puts the stored message back to state 1, so a later SynOffLineMsgs
                    // run can try again.
                    ChatMsgDAO.getInstance().setState(item.id, 1);
                }

                @Override
                public void onProgress(float percent) {
                    Log.i(TAG, "===========onProgress:" + percent);

                    BlJSON json = new BlJSON();
                    json.addAttrib("message_id", item.message_id);
                    json.addAttrib("type", "compress");
                    // Progress is cast to int, so 42.7 percent is reported as 42; the "compress"
                    // type separates it from upload progress.
                    json.addAttrib("progress", (int)percent);
                    Event event = new Event();
                    event.action = Const.MESSAGE_REFRESH_UPLOAD_PROGRESS;
                    event.data = json.toString();
                    EventBus.getDefault().post(event);

                }

            });

        }

    }

    //上传文件
    private void upLoadFile(final List<String> files, Map<String, String> maps, final ChatItem item){

        // Works on a copy of maps with the username added, so the caller's map is not changed.
        Map<String, String> maps1 = new HashMap<>();
        maps1.putAll(maps);
        maps1.put("username", Utils.getUsername());

        FileUploader fileUploader = new FileUploader();
        fileUploader.uploadFile(maps1, files, new FileUploader.Callback() {
            @Override
            public void onSuccess(String response) {
                Log.i(TAG, "=========上传成功===response:" + response);
                // The loading dialog is dismissed on both success and failure.
                LoadingDialogUtils.dismiss();

                BlJSON json = new BlJSON(response);
                if (json.getBoolean("result")){
                    BlModel model = new BlModel();

                    String videoPath = json.getStr("video_path");
                    String imgPath = json.getStr("img_path");
                    String duration = json.getStr("duration");
                    String create_time = json.getStr("create_time");

                    // Lecture messages (25) also carry the title and limit_time from the server
                    // reply.
                    if (item.msgType == 25){
                        String title = json.getStr("title");
                        long limit_time = json.getLong("limit_time");

                        model.addAttrib("video_name", title);
                        model.addAttrib("limit_time", limit_time);
                    }

                    model.addAttrib("video_path", videoPath);
                    model.addAttrib("img_path", imgPath);
                    model.addAttrib("duration", duration);

                    ChatItem newItem = new ChatItem();
                    // The sent message reuses the offline message id, so it matches the stored
                    // row, and it carries the server's paths instead of local ones.
                    newItem.message_id = maps.get("offline_id");
                    newItem.chatName = item.chatName;
                    newItem.msg = model.toString();
                    newItem.msgType = item.msgType;
                    newItem.state = 2;

                    XmppConnection.getInstance().sendMsg(Utils.getContext(), newItem);
                }
            }

            @Override
            public void onFailure(String error) {
                Log.i(TAG, "=========上传失败==error:" + error);
                LoadingDialogUtils.dismiss();

                // On each failure the method calls itself again with the same arguments, starting
                // a new upload.
                upLoadFile(files, maps, item);
            }
        });
    }

    /**
     * Chunked upload through BlFileUploader: progress events while running, an XMPP send on
     * success, and a reset to state 1 on error.
     */
    private void newUploadFile(final List<String> files, Map<String, String> maps, final ChatItem item){
        System.out.println("-----------newUploadFile-----------files:"+files.size());
        BlFileUploader fileUploader = new BlFileUploader(Utils.getContext());
        String uploadUrl = Utils.getServerPluginUrl() + "fileupload";

        // The File objects follow the paths' order: thumbnail first, then video.
        List<File> files1 = new ArrayList<File>();
        for (String path : files){
            files1.add(new File(path));
        }

        fileUploader.uploadFiles(uploadUrl, files1, maps, new BlFileUploader.UploadCallback() {

            @Override
            public void onProgress(int uploadedChunks, int totalChunks) {

                // For example, 3 of 8 chunks gives 37.5, reported as 37; the "upload" type
                // separates this from compression progress.
                float progress = ((float) uploadedChunks / (float) totalChunks) * 100;

                BlJSON json = new BlJSON();
                json.addAttrib("message_id", item.message_id);
                json.addAttrib("type", "upload");
                json.addAttrib("progress", (int)progress);
                Event event = new Event();
                event.action = Const.MESSAGE_REFRESH_UPLOAD_PROGRESS;
                event.data = json.toString();
                EventBus.getDefault().post(event);
            }

            @Override
            public void onSuccess(String response) {

                LoadingDialogUtils.dismiss();

                // The reply is read with the two-argument BlJSON constructor, unlike the
                // one-argument form in upLoadFile.
                BlJSON json = new BlJSON(response, true);
                if (json.getBoolean("result")){
                    BlModel model = new BlModel();

                    String videoPath = json.getStr("video_path");
                    String imgPath = json.getStr("img_path");
                    String duration = json.getStr("duration");
                    String create_time = json.getStr("create_time");

                    if (item.msgType == 25){
                        String title = json.getStr("title");
                        long limit_time = json.getLong("limit_time");

                        model.addAttrib("video_name", title);
                        model.addAttrib("limit_time", limit_time);
                    }

                    model.addAttrib("video_path", videoPath);
                    model.addAttrib("img_path", imgPath);
                    model.addAttrib("duration", duration);

                    // Only message_id, chatName, msg, msgType and state are set; sender and
                    // timestamps are left to XmppConnection.
                    ChatItem newItem = new ChatItem();
                    newItem.message_id = maps.get("offline_id");
                    newItem.chatName = item.chatName;
                    newItem.msg = model.toString();
                    newItem.msgType = item.msgType;
                    newItem.state = 2;

                    XmppConnection.getInstance().sendMsg(Utils.getContext(), newItem);
                }
            }

            @Override
            public void onError(String message) {
                System.out.println("-----------上传失败:"+message);
                // Only the state is reset; no retry is made here, so the message waits for the
                // next SynOffLineMsgs run.
                ChatMsgDAO.getInstance().setState(item.id, 1);
            }
        });

    }

    /**
     * Sends a HEAD request on the calling thread and returns true only for HTTP 200; any other
     * code, such as 302 or 404, gives false, and network failures throw IOException. Android
     * rejects network calls like this one on the main thread.
     */
    public static boolean videoIsExist(String videoUrl) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(videoUrl).openConnection();
        conn.setRequestMethod("HEAD");
        return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
    }

}
