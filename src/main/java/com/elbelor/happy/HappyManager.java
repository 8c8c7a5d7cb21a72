/*
 * Pulls one user's base records and value records from the server into the local store kept by
 * HappyDAO, sharing one lazily created static instance. Each of the two fetch methods runs on the
 * long thread pool and reads a sync time from the DAO. It then sends an asynchronous GET carrying
 * type, username and last_time. On success the reply's parallel lists are split into records and
 * saved, then local ids missing from all_ids are deleted. A result of "no" after an earlier sync
 * wipes that user's rows, and both methods post the same finish event when the request ends.
 */
package com.elbelor.happy;

import android.content.Context;
import android.text.TextUtils;

import com.elbelor.Const.Const;
import com.elbelor.bljson.BlJSON;
import com.elbelor.thread.ThreadManager;
import com.elbelor.util.Event;
import com.elbelor.util.Utils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HappyManager {
    /**
     * Shared instance that getInstance builds on its first call; release sets it back to null so
     * the next getInstance call builds a fresh one.
     */
    private static HappyManager BLCOMM_MANAGER = null;
    private Context mContext;

    public HappyManager() {
        super();
        // 初始化Context
        mContext = Utils.getContext();
    }

    /**
     * Only the static reference is cleared, so any caller still holding the old instance can keep
     * using it.
     */
    public void release() {
        if (BLCOMM_MANAGER != null) {
            BLCOMM_MANAGER = null;
        }
    }

    public static HappyManager getInstance() {
        if (BLCOMM_MANAGER == null) {
            BLCOMM_MANAGER = new HappyManager();
        }
        return BLCOMM_MANAGER;
    }

    //从服务器取家庭基本信息
    public void getHappyBaseFromWeb(final String username) {
        // The pool task only builds and queues the request; x.http().get returns at once, and the
        // callback methods run later when the response arrives.
        ThreadManager.getLongPool().execute(new Thread() {

            public void run() {
                super.run();
                try {
                    // The stored sync time goes out as last_time, and the same captured value
                    // decides the wipe further down, where "0" skips it.
                    String last_time = HappyDAO.getInstance().getHbLastTime(username);
                    String url = Utils.getServerPluginUrl() + "happy";
                    RequestParams params = new RequestParams(url);
                    params.addParameter("type", "getHappyBaseFromWeb");
                    params.addParameter("username", username);//用户
                    params.addParameter("last_time", last_time);//最后一次同步时间
                    x.http().get(params, new Callback.CommonCallback<String>(){
                        @Override
                        public void onSuccess(String result) {
                            // Each field of the reply is a list joined by Const.MARK, and entry a
                            // of every list belongs to the same record as hb_ids[a].
                            BlJSON bj = new BlJSON(result);
                            if (bj.getBoolean("result")) {
                                if (!TextUtils.isEmpty(bj.getString("hb_ids"))) {
                                    // String.split treats Const.MARK as a regular expression and
                                    // drops trailing empty strings, so every list must still hold
                                    // at least as many entries as hb_ids or the loop throws an
                                    // index error.
                                    String hb_ids[] = bj.getString("hb_ids").split(Const.MARK);
                                    String persons[] = bj.getString("persons").split(Const.MARK);
                                    String familys[] = bj.getString("familys").split(Const.MARK);
                                    String friends[] = bj.getString("friends").split(Const.MARK);
                                    String helps[] = bj.getString("helps").split(Const.MARK);
                                    String moneys[] = bj.getString("moneys").split(Const.MARK);
                                    String hobbys[] = bj.getString("hobbys").split(Const.MARK);
                                    String create_times[] = bj.getString("create_times").split(Const.MARK);
                                    String edit_times[] = bj.getString("edit_times").split(Const.MARK);
                                    for (int a = 0; a < hb_ids.length; a++) {
                                        HappyBaseItem hbi = new HappyBaseItem();
                                        // The server id must be a plain integer, or parseInt
                                        // throws NumberFormatException and later records in the
                                        // reply are not saved.
                                        hbi.hb_id = Integer.parseInt(hb_ids[a]);
                                        hbi.username = username;
                                        hbi.person = persons[a];
                                        hbi.family = familys[a];
                                        hbi.friend = friends[a];
                                        hbi.help = helps[a];
                                        hbi.money = moneys[a];
                                        hbi.hobby = hobbys[a];
                                        hbi.create_time = create_times[a];
                                        hbi.edit_time = edit_times[a];
                                        HappyDAO.getInstance().saveHappyBase(hbi);
                                    }
                                }

                                //删除记录
                                if (!TextUtils.isEmpty(bj.getString("all_ids"))) {
                                    // Runs whether or not any record changed, so a record the
                                    // server no longer lists in all_ids is removed here too.
                                    String all_ids[] = bj.getString("all_ids").split(Const.MARK);
                                    // Every id that Utils.getDeletedID returns from the user's
                                    // local base ids and the server's full id list is then removed
                                    // one at a time.
                                    List<String> dfIdList = Utils.getDeletedID(HappyDAO.getInstance().getAllHbId(username), all_ids);

                                    for (int j = 0; j < dfIdList.size(); j++) {
                                        HappyDAO.getInstance().delHbForHbId(dfIdList.get(j));
                                    }
                                }
                            }

                            //服务器末记录
                            if (bj.getString("result").equals("no")) {
                                // Uses the sync time captured before the request was sent, so a
                                // user who has never synced keeps their local base rows.
                                if (!last_time.equals("0")) {
                                    HappyDAO.getInstance().reMoveAllHb(username);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {}

                        @Override
                        public void onCancelled(CancelledException cex) {}

                        @Override
                        public void onFinished() {
                            //数据库写入完成后给出通知
                            Event event = new Event();
                            // Both fetch methods post this same action, so a subscriber cannot
                            // tell which kind of record finished, and it gets two events when both
                            // fetches run.
                            event.action = Const.ABO_HAPPY_EVENT_FINISH_GET_FROM_WEB;
                            EventBus.getDefault().post(event);
                        }
                    });
                }catch(Exception ex){
                    // Only catches failures while reading the sync time or building and queuing
                    // the request, not exceptions thrown later inside the callback.
                    ex.printStackTrace();
                }
            }
        });
    }

    //从服务器取家庭价值信息
    public void getHappyItemsFromWeb(final String username) {
        // Same flow as getHappyBaseFromWeb, but for value records, with three more parallel lists:
        // values, meanings and efficiencys.
        ThreadManager.getLongPool().execute(new Thread() {

            public void run() {
                super.run();
                try {
                    String last_time = HappyDAO.getInstance().getHvLastTime(username);
                    String url = Utils.getServerPluginUrl() + "happy";
                    RequestParams params = new RequestParams(url);
                    params.addParameter("type", "getHappyItemsFromWeb");
                    params.addParameter("username", username);//用户
                    params.addParameter("last_time", last_time);//最后一次同步时间
                    x.http().get(params, new Callback.CommonCallback<String>(){
                        @Override
                        public void onSuccess(String result) {
                            BlJSON bj = new BlJSON(result);
                            if (bj.getBoolean("result")) {
                                if (!TextUtils.isEmpty(bj.getString("hv_ids"))) {
                                    String hv_ids[] = bj.getString("hv_ids").split(Const.MARK);
                                    String persons[] = bj.getString("persons").split(Const.MARK);
                                    String familys[] = bj.getString("familys").split(Const.MARK);
                                    String friends[] = bj.getString("friends").split(Const.MARK);
                                    String helps[] = bj.getString("helps").split(Const.MARK);
                                    String moneys[] = bj.getString("moneys").split(Const.MARK);
                                    String hobbys[] = bj.getString("hobbys").split(Const.MARK);
                                    // These three lists must line up with hv_ids by index, just
                                    // like the shared fields.
                                    String values[] = bj.getString("values").split(Const.MARK);
                                    String meanings[] = bj.getString("meanings").split(Const.MARK);
                                    String efficiencys[] = bj.getString("efficiencys").split(Const.MARK);
                                    String create_times[] = bj.getString("create_times").split(Const.MARK);
                                    String edit_times[] = bj.getString("edit_times").split(Const.MARK);
                                    for (int a = 0; a < hv_ids.length; a++) {
                                        HappyValueItem hvi = new HappyValueItem();
                                        hvi.hv_id = Integer.parseInt(hv_ids[a]);
                                        hvi.username = username;
                                        hvi.person = persons[a];
                                        hvi.family = familys[a];
                                        hvi.friend = friends[a];
                                        hvi.help = helps[a];
                                        hvi.money = moneys[a];
                                        hvi.hobby = hobbys[a];
                                        hvi.value = values[a];
                                        hvi.meaning = meanings[a];
                                        hvi.efficiency = efficiencys[a];
                                        hvi.create_time = create_times[a];
                                        hvi.edit_time = edit_times[a];
                                        // One DAO call per record, in the order of hv_ids.
                                        HappyDAO.getInstance().saveHappyValue(hvi);
                                    }
                                }

                                //删除记录
                                if (!TextUtils.isEmpty(bj.getString("all_ids"))) {
                                    // Runs whether or not any record changed.
                                    String all_ids[] = bj.getString("all_ids").split(Const.MARK);
                                    List<String> dfIdList = Utils.getDeletedID(HappyDAO.getInstance().getAllHvId(username), all_ids);

                                    for (int j = 0; j < dfIdList.size(); j++) {
                                        HappyDAO.getInstance().delHvForHvId(dfIdList.get(j));
                                    }
                                }
                            }

                            //服务器末记录
                            if (bj.getString("result").equals("no")) {
                                // Unlike the base fetch, the sync time is read again from the DAO
                                // here, after the response, rather than using the value sent with
                                // the request.
                                String hv_last_time = HappyDAO.getInstance().getHvLastTime(username);
                                if (!hv_last_time.equals("0")) {
                                    HappyDAO.getInstance().reMoveAllHv(username);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {}

                        @Override
                        public void onCancelled(CancelledException cex) {}

                        @Override
                        public void onFinished() {
                            //数据库写入完成后给出通知
                            Event event = new Event();
                            event.action = Const.ABO_HAPPY_EVENT_FINISH_GET_FROM_WEB;
                            EventBus.getDefault().post(event);
                        }
                    });
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }
}
