/*
 * Keeps items of a named plate in step between a server plugin endpoint and the local store behind
 * AboDAO. Each network call runs as a task on ThreadManager's long pool, and each reports its end
 * through an EventBus Event. Every request goes to the server plugin URL plus "abo", with a "type"
 * parameter choosing the operation and, for writes, the item packed as JSON in "jsonStr".
 * Callbacks write the server's answer back through AboDAO, where state 0 marks an item the server
 * has confirmed. The batch sync methods set the shared static Const.isSyning, and the request
 * flagged isEnd clears it when it finishes; the per-plate *_Is_Syned flags stop a full download
 * from repeating.
 */
package com.elbelor.abo;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.elbelor.Const.Const;
import com.elbelor.bljson.BlJSON;
import com.elbelor.thread.ThreadManager;
import com.elbelor.util.Event;
import com.elbelor.util.Utils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AboManager {

    public static AboManager mInstance = null;

    /**
     * Returns the lazily created shared instance. The null test sits outside the synchronized
     * block, and the same object is also reachable through the public static mInstance field.
     */
    public static AboManager getInstance() {
        if (mInstance == null) {
            synchronized (Object.class) {
                mInstance = new AboManager();
            }
        }
        return mInstance;
    }

    /**
     * 保存Abo到网络
     *
     * 新增的Abo
     *
     * @param plate
     * @param content
     * @param come    仅Results 不为 Results 为空
     */
    public void saveAboToWeb(final String plate, final String content, final String come) {

        // The work is handed to the long pool so the caller returns at once. The Thread object
        // serves only as a Runnable here; its super.run call has no target of its own and does
        // nothing.
        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // The item is built before the request so that every callback can store this
                    // same object. Its token is the text of Const.getNowTime, and state 1 marks it
                    // as not yet confirmed by the server.
                    final AboItem ai = new AboItem();
                    ai.token = "" + Const.getNowTime();
                    ai.content = content;
                    ai.state = 1;

                    final BlJSON jsonData = new BlJSON();
                    jsonData.addAttrib("plate", plate);
                    jsonData.addAttrib("username", Utils.getUsername());
                    jsonData.addAttrib("content", content);
                    jsonData.addAttrib("token", ai.token);

                    // Only the Results plate sends and stores come, which finishAboFromWeb fills
                    // with the plate the item came from; for any other plate, come stays unset on
                    // the item.
                    if (plate.equals(Const.ABO_PLATE_RESULTS)) {
                        jsonData.addAttrib("come", come);
                        ai.come = come;
                    }

                    String urlStr = Utils.getServerPluginUrl() + "abo";
                    RequestParams params = new RequestParams(urlStr);
                    params.addParameter("type", "save");
                    // The whole item travels as one JSON string. Type "save" is shared with the
                    // other overload, which also sends an Add or Edit action.
                    params.addParameter("jsonStr", jsonData.toJSONString());

                    x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            BlJSON bljson = new BlJSON(result);
                            // On a true result, the server's times and item_id replace the local
                            // values and state drops to 0 before the item is stored. item_id is
                            // also added to jsonData, so the finish event carries it. On any other
                            // result, the item is stored still in state 1.
                            if (bljson.getBoolean("result")) {
                                ai.create_time = bljson.getStr("create_time");
                                ai.edit_time = bljson.getStr("edit_time");
                                ai.item_id = bljson.getInt("item_id");
                                ai.state = 0;
                                jsonData.addAttrib("item_id", ai.item_id);
                                AboDAO.getInstance().save(plate, ai);
                            } else {
                                AboDAO.getInstance().save(plate, ai);
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            System.out.println("-------发送错误-----ex:" + ex.toString());
                            // A failed request still stores the new item locally in state 1, so
                            // the text the user entered is kept. A cancelled request stores
                            // nothing.
                            AboDAO.getInstance().save(plate, ai);
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {
                            System.out.println("-------发送取消-----cex:" + cex.toString());
                        }

                        @Override
                        public void onFinished() {
                            // onFinished runs after success, error or cancel alike. Because
                            // onSuccess has already added item_id to jsonData by then, listeners
                            // see the server id only when the save succeeded.
                            Event<String> event1 = new Event<>();
                            event1.action = Const.ABO_EVENT_FINISH_SAVE_ABO;
                            event1.data = jsonData.toString();
                            EventBus.getDefault().post(event1);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 保存Abo到网络
     *
     * 已修改过的，或某次发送操作时网络失败的
     *
     * @param plate
     * @param ai
     * @param isEnd 是 否为最后一个
     */
    public void saveAboToWeb(final String plate, final AboItem ai, final boolean isEnd) {
        // Sends an item that already exists locally, either new and never confirmed or edited
        // since its last sync. On success, its row is updated in place through updateForId instead
        // of being stored again.
        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                try {

                    final BlJSON jsonData = new BlJSON();
                    jsonData.addAttrib("plate", plate);
                    // An item_id of 0 means the server never assigned an id, so the request asks
                    // it to Add the item. Otherwise it asks it to Edit the row with that id.
                    if (ai.item_id == 0) {
                        jsonData.addAttrib("action", "Add");
                    } else {
                        jsonData.addAttrib("item_id", ai.item_id);
                        jsonData.addAttrib("action", "Edit");
                    }

                    // OtherChange tells the server whether the current user is editing an item
                    // owned by someone else. In that case edit_user names the current user, while
                    // username keeps the owner. A null ai.username throws here; the catch below
                    // only prints it, so no request is sent and no event is posted.
                    if (ai.username.equals(Utils.getUsername())) {
                        jsonData.addAttrib("OtherChange", false);
                    } else {
                        jsonData.addAttrib("OtherChange", true);
                        jsonData.addAttrib("edit_user", Utils.getUsername());
                    }


                    jsonData.addAttrib("username", ai.username);
                    jsonData.addAttrib("content", ai.content);
                    jsonData.addAttrib("create_time", ai.create_time);
                    jsonData.addAttrib("token", ai.token);

                    if (plate.equals(Const.ABO_PLATE_RESULTS)) {
                        jsonData.addAttrib("come", ai.come);
                    }

                    String urlStr = Utils.getServerPluginUrl() + "abo";
                    RequestParams params = new RequestParams(urlStr);
                    params.addParameter("type", "save");
                    params.addParameter("jsonStr", jsonData.toJSONString());

                    x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            BlJSON b = new BlJSON(result);
                            // Only an item still in state 1, one the server had never accepted,
                            // takes the returned item_id and create_time. An edited item keeps
                            // both and changes only its edit_time. For example, a state 2 item
                            // with id 17 stays id 17.
                            if (b.getBoolean("result")) {
                                if (ai.state == 1) {
                                    ai.item_id = b.getInt("item_id");
                                    ai.create_time = b.getStr("create_time");
                                }
                                ai.edit_time = b.getStr("edit_time");
                                ai.state = 0;
                                AboDAO.getInstance().updateForId(plate, ai);

                                jsonData.addAttrib("item_id", ai.item_id);
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // A failed request leaves the local row untouched, still in its
                            // unsynced state, for a later sync to send again.
                            System.out.println("-------发送错误-----ex:" + ex.toString());
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {
                            System.out.println("-------发送取消-----cex:" + cex.toString());
                        }

                        @Override
                        public void onFinished() {
                            System.out.println("-------发送完成-----");
                            // The flag is cleared when the request marked last finishes, whatever
                            // order the others finish in, since each runs as its own task.
                            if (isEnd) {
                                Const.isSyning = false;
                            }

                            Event<String> event1 = new Event<>();
                            event1.action = Const.ABO_EVENT_FINISH_SAVE_ABO;
                            event1.data = jsonData.toString();
                            EventBus.getDefault().post(event1);
                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * 从网络获取Abo
     *
     * @param plate
     * @param username
     */
    public void getAbosFromWeb(final String plate, final String username) {
        // Does an incremental pull: new or changed items are stored, and local items the server no
        // longer lists are removed.
        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // The newest local time and the comma-joined list of local ids let the server
                    // work out what the device lacks and which ids are still current.
                    String last_time = AboDAO.getInstance().getLastTime(plate, username);
                    String allIDs = Utils.ListToString(AboDAO.getInstance().getAllAboId(plate, username), ",");
                    String urlStr = Utils.getServerPluginUrl() + "abo";
                    RequestParams params = new RequestParams(urlStr);
                    params.addParameter("type", "getAbosFromWeb");
                    params.addParameter("username", username);
                    params.addParameter("plate", plate);
                    params.addParameter("last_time", last_time);
                    params.addParameter("allIDs", allIDs);

                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            BlJSON bljson = new BlJSON(result);

                            if (bljson.getBoolean("result")) {

                                // The six replies are parallel lists split by Const.MARK, and
                                // index i must name the same item in each. split treats Const.MARK
                                // as a regular expression, and the limit -1 keeps trailing empty
                                // strings, so an empty last field still leaves each field array as
                                // long as item_ids.
                                if (!TextUtils.isEmpty(bljson.getString("item_ids"))) {
                                    String[] item_ids = bljson.getString("item_ids").split(Const.MARK);
                                    String[] create_times = bljson.getString("create_times").split(Const.MARK, -1);
                                    String[] edit_times = bljson.getString("edit_times").split(Const.MARK, -1);
                                    String[] contents = bljson.getString("contents").split(Const.MARK, -1);

                                    String[] tokens = bljson.getString("tokens").split(Const.MARK, -1);
                                    String[] comes = bljson.getString("comes").split(Const.MARK, -1);

                                    // Each index builds one item in state 0 from the parallel
                                    // arrays, owned by the requested username. An id that is not a
                                    // number throws NumberFormatException and stops the loop, and
                                    // the items stored before it stay stored.
                                    for (int i = 0; i < item_ids.length; i++) {
                                        AboItem abo = new AboItem();
                                        abo.item_id = Integer.parseInt(item_ids[i]);
                                        abo.username = username;
                                        abo.content = contents[i];
                                        abo.create_time = create_times[i];
                                        abo.edit_time = edit_times[i];
                                        abo.state = 0;
                                        abo.token = tokens[i];

                                        if (plate.equals(Const.ABO_PLATE_RESULTS)) {
                                            abo.come = comes[i];
                                        }

                                        // Each item is stored as it is parsed, so a failure part
                                        // way leaves the earlier items saved.
                                        AboDAO.getInstance().save(plate, abo);
                                    }
                                }

                                // all_ids is the server's full id list for this plate and user.
                                // Utils.getDeletedID compares it with the local ids, and each id
                                // it returns is deleted locally. The local list is read again
                                // here, so it already includes the items just stored.
                                if (!TextUtils.isEmpty(bljson.getString("all_ids"))) {
                                    String all_ids[] = bljson.getString("all_ids").split(Const.MARK);
                                    List<String> lostIds = Utils.getDeletedID(AboDAO.getInstance().getAllAboId(plate, username), all_ids);
                                    for (int i = 0; i < lostIds.size(); i++) {
                                        AboDAO.getInstance().delAboForItemId(plate, lostIds.get(i));
                                    }
                                }


                            }

                            //如果Web数据库上没有数据就把本地数据清空
                            if (bljson.getString("result").equals("no")) {
                                // A "no" result clears the local plate for this user, unless
                                // getLastTime returns "0"; in that case the clear is skipped.
                                String last_time = AboDAO.getInstance().getLastTime(plate, username);
                                if (!last_time.equals("0")) {
                                    AboDAO.getInstance().removeAll(plate, username);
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
                            // The finish event carries no data, unlike the paged download, which
                            // sends its page number.
                            Event<String> event1 = new Event<>();
                            event1.action = Const.ABO_EVENT_FINISH_GET_FROM_WEB;
                            EventBus.getDefault().post(event1);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * 从网络上重新获取所有abo数据，分页保存到本地
     *
     * @param plate
     * @param username
     */
    public void getAllAbosFromWeb(final String plate, final String username) {
        System.out.println("------getAllAbosFromWeb-----------plate:" + plate + "-----username:" + username);
        //已同步过的板块不再重复获取
        if (plate.equals(Const.ABO_PLATE_STORY_NOTE) && Const.StoryNote_Is_Syned) {
            return;
        }
        if (plate.equals(Const.ABO_PLATE_GOAL) && Const.Goal_Is_Syned) {
            return;
        }
        if (plate.equals(Const.ABO_PLATE_STRATEGY) && Const.Strategy_Is_Syned) {
            return;
        }
        if (plate.equals(Const.ABO_PLATE_ABO12) && Const.Abo12_Is_Syned) {
            return;
        }
        if (plate.equals(Const.ABO_PLATE_RESULTS) && Const.Results_Is_Syned) {
            return;
        }
        if (plate.equals(Const.ABO_PLATE_TODO) && Const.Todo_Is_Syned) {
            return;
        }
        if (plate.equals(Const.ABO_PLATE_WISDOM) && Const.Wisdom_Is_Syned) {
            return;
        }

        // The download starts at page 1 with 50 items a page.
        getAllAbosFromWeb(plate, username, 1, 50);

    }

    /**
     * Downloads one page and, if the page is full, schedules the next page on a new task. Page 1
     * first clears the local items for this plate and user. For example, with 120 items and a page
     * size of 50, pages 1 and 2 return 50 each and page 3 returns 20, which ends the run and sets
     * the plate's flag. With exactly 100 items, page 3 returns 0 and ends it.
     */
    public void getAllAbosFromWeb(final String plate, final String username, final int page, final int pageSize) {

        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    String urlStr = Utils.getServerPluginUrl() + "abo";
                    RequestParams params = new RequestParams(urlStr);
                    params.addParameter("type", "getAllAbosFromWeb");
                    params.addParameter("username", username);
                    params.addParameter("plate", plate);
                    params.addParameter("page", page);
                    params.addParameter("pageSize", pageSize);

                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            // The reply is parsed before anything is removed. If the first request
                            // fails or its body cannot be parsed, the local data is left
                            // untouched.
                            List<AboItem> abos = JSON.parseArray(result, AboItem.class);
                            if (page == 1) {
                                // Clearing happens only on page 1, so the later pages add to the
                                // fresh copy instead of wiping the pages before them.
                                AboDAO.getInstance().removeAll(plate, username);
                            }
                            for (int i = 0; i < abos.size(); i++) {
                                AboItem abo = abos.get(i);
                                AboDAO.getInstance().save(plate, abo);
                            }
                            // 满页说明可能还有下一页
                            if (abos.size() == pageSize) {
                                getAllAbosFromWeb(plate, username, page + 1, pageSize);
                            } else {
                                if (plate.equals(Const.ABO_PLATE_STORY_NOTE)) {
                                    Const.StoryNote_Is_Syned = true;
                                }
                                if (plate.equals(Const.ABO_PLATE_GOAL)) {
                                    Const.Goal_Is_Syned = true;
                                }
                                if (plate.equals(Const.ABO_PLATE_STRATEGY)) {
                                    Const.Strategy_Is_Syned = true;
                                }
                                if (plate.equals(Const.ABO_PLATE_ABO12)) {
                                    Const.Abo12_Is_Syned = true;
                                }
                                if (plate.equals(Const.ABO_PLATE_RESULTS)) {
                                    Const.Results_Is_Syned = true;
                                }
                                if (plate.equals(Const.ABO_PLATE_TODO)) {
                                    Const.Todo_Is_Syned = true;
                                }
                                if (plate.equals(Const.ABO_PLATE_WISDOM)) {
                                    Const.Wisdom_Is_Syned = true;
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
                            Event<String> event1 = new Event<>();
                            event1.action = Const.ABO_EVENT_FINISH_GET_FROM_WEB;
                            // The page number goes with each event, so listeners receive one event
                            // per page fetched, including the page that ends the run.
                            event1.data = "" + page;
                            EventBus.getDefault().post(event1);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 从网络删除Abo
     *
     * @param plate
     * @param item_ids
     */
    public void delAboFromWeb(final String plate, final String item_ids, final boolean isEnd) {
        // Deletes several items in one request. item_ids is a comma-separated list; the list is
        // sent as a whole, and each id is removed locally only after the server reports success.
        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // The list is split before the request so the callback deletes exactly the ids
                    // that were sent. An empty string yields one empty element.
                    final String[] item_idArr = item_ids.split(",");
                    final BlJSON jsonData = new BlJSON();
                    jsonData.addAttrib("plate", plate);
                    jsonData.addAttrib("item_ids", item_ids);

                    String urlStr = Utils.getServerPluginUrl() + "abo";
                    RequestParams params = new RequestParams(urlStr);
                    params.addParameter("type", "delAboFromWeb");
                    params.addParameter("jsonStr", jsonData.toJSONString());

                    x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            BlJSON bljson = new BlJSON(result);
                            if (bljson.getBoolean("result")) {

                                for (int i = 0; i < item_idArr.length; i++) {
                                    AboDAO.getInstance().delAboForItemId(plate, item_idArr[i]);
                                }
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
                            if (isEnd) {
                                Const.isSyning = false;
                            }

                            Event<String> event1 = new Event<>();
                            // The event carries jsonData as text, so listeners can see which plate
                            // and ids were targeted, whether or not the delete succeeded.
                            event1.action = Const.ABO_EVENT_FINISH_DELETE_ABO;
                            event1.data = jsonData.toString();
                            EventBus.getDefault().post(event1);
                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * 从网络删除Abo
     *
     * @param plate
     * @param item_id
     */
    public void delAboFromWeb(final String plate, final int item_id, final boolean isEnd) {
        // Deletes a single item by its numeric id using type delAboFromWebForItemID. On success,
        // the local row is removed by the id turned into a string.
        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    BlJSON jsonData = new BlJSON();
                    jsonData.addAttrib("plate", plate);
                    jsonData.addAttrib("item_id", item_id);

                    String urlStr = Utils.getServerPluginUrl() + "abo";
                    RequestParams params = new RequestParams(urlStr);
                    params.addParameter("type", "delAboFromWebForItemID");
                    params.addParameter("jsonStr", jsonData.toJSONString());

                    x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            BlJSON bljson = new BlJSON(result);
                            if (bljson.getBoolean("result")) {
                                AboDAO.getInstance().delAboForItemId(plate, item_id + "");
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
                            // As in the other deletes, only the request flagged isEnd clears the
                            // shared flag, and this finish event carries no data.
                            if (isEnd) {
                                Const.isSyning = false;
                            }

                            Event<String> event1 = new Event<>();
                            event1.action = Const.ABO_EVENT_FINISH_DELETE_ABO;
                            EventBus.getDefault().post(event1);

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * 完成Abo 增加一条 Results 再从网络删除原Abo
     *
     * @param plate
     * @param item_ids
     */

    public void finishAboFromWeb(String plate, String item_ids) {
        // Moves each listed item into the Results plate. For each id, the local item is read, its
        // content is posted as a new Results item with come set to the source plate, and the
        // original is deleted on the server. The save and the delete run as separate tasks, so
        // their order is not fixed. Only the last delete gets isEnd, and each delete goes through
        // the string overload carrying one id.
        String[] item_idArr = item_ids.split(",");
        for (int i = 0; i < item_idArr.length; i++) {
            boolean isEnd = false;
            if (i == item_idArr.length - 1) {
                isEnd = true;
            }

            int item_id = Integer.parseInt(item_idArr[i]);
            AboItem ai = AboDAO.getInstance().getItemForItemID(plate, item_id);
            saveAboToWeb(Const.ABO_PLATE_RESULTS, ai.content, plate);
            delAboFromWeb(plate, item_id + "", isEnd);
        }
    }


    /**
     * 标记为正在同步
     *
     * @param plate
     */
    public void synABO(String plate) {
        // Only sets the shared flag; nothing here clears it. It stays set until some request
        // flagged isEnd finishes.
        Const.isSyning = true;


    }

    /**
     * 新增 编辑 删除
     *
     * @param plate
     */

    public void synABOAddEditDel(String plate) {
        // Sends each pending item by its state: 1 or 2 goes through the save overload as an Add or
        // Edit, and 3 goes through the single-id delete. Any other state is skipped. isEnd goes to
        // the list's last entry, so the flag is cleared only when that entry has state 1, 2 or 3.
        // An empty list leaves the flag unchanged.
        List<AboItem> abosForAdd = AboDAO.getInstance().findAbosForAdd(plate);

        if (abosForAdd.size() > 0) {
            Const.isSyning = true;
            //同步到云端
            for (int i = 0; i < abosForAdd.size(); i++) {
                boolean isEnd = false;
                if (i == abosForAdd.size() - 1) {
                    isEnd = true;
                }
                AboItem ai = abosForAdd.get(i);
                if (ai.state == 1 || ai.state == 2) {
                    saveAboToWeb(plate, ai, isEnd);
                }

                if (ai.state == 3) {
                    delAboFromWeb(plate, ai.item_id, isEnd);

                }

            }
        }
    }

    /**
     * 同步已编辑的Abo
     *
     * @param plate
     */

    public void synABOEdit(String plate) {
        // Sends every item AboDAO lists as edited through the save overload, whatever its state.
        // The last item carries isEnd, so its finished request clears the shared flag. An empty
        // list neither sets nor clears it.
        List<AboItem> abosForEdit = AboDAO.getInstance().findAbosForEdit(plate);
        if (abosForEdit.size() > 0) {
            Const.isSyning = true;
            for (int i = 0; i < abosForEdit.size(); i++) {
                boolean isEnd = false;
                if (i == abosForEdit.size() - 1) {
                    isEnd = true;
                }
                saveAboToWeb(plate, abosForEdit.get(i), isEnd);

            }

        }
    }

}
