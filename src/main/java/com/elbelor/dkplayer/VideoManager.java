/*
 * Brings the local lecture table in line with the server in one background pass.
 * synForWebChangeForLastTime sends the newest stored create_time and deletes local rows whose ids
 * the server no longer lists. It then stores the rows the server returns and preloads their
 * thumbnails. An answer of no clears the whole table. Whatever way the request ends, the sync flag
 * is cleared and a finish event is posted.
 */
package com.elbelor.dkplayer;

import android.text.TextUtils;

import com.elbelor.Const.Const;
import com.elbelor.bljson.BlJSON;
import com.elbelor.thread.ThreadManager;
import com.elbelor.util.Event;
import com.elbelor.util.ImageUtils;
import com.elbelor.util.Utils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class VideoManager {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final VideoManager BLCOMM_MANAGER = new VideoManager();

    private VideoManager() {

    }

    public static VideoManager getInstance() {
        return BLCOMM_MANAGER;
    }

    public void synForWebChangeForLastTime() {
        // Runs on the long pool; the Thread object serves only as the task and is never started by
        // itself.
        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                // This try covers building and sending the request; the callbacks run later, so
                // their exceptions are not caught here.
                try {
                    long last_time = VideoDAO.getInstance().getLastTime();
                    String url = Utils.getServerPluginUrl() + "lecture";
                    RequestParams params = new RequestParams(url);
                    params.addParameter("type", "getLectures");
                    params.addParameter("username", Utils.getUsername());
                    // lastTime is 0 when no create_time could be read locally.
                    params.addParameter("lastTime", last_time);
                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            BlJSON json_result = new BlJSON(result);
                            if (json_result.getBoolean("result")) {
                                if (!TextUtils.isEmpty(json_result.getString("all_ids"))) {
                                    // all_ids is the server's full id list; local ids missing from
                                    // it are deleted one by one before any returned row is stored.
                                    String[] all_ids = json_result.getString("all_ids").split(Const.MARK);
                                    // remove local lectures no longer present on the server
                                    List<String> del_lectures_id = Utils.getDeletedID(VideoDAO.getInstance().getAllLectureId(), all_ids);
                                    if (del_lectures_id != null && del_lectures_id.size() > 0) {
                                        for (int i = 0; i < del_lectures_id.size(); i++) {
                                            VideoDAO.getInstance().delLectureForLectureId(del_lectures_id.get(i));
                                        }
                                    }
                                }
                                if (!TextUtils.isEmpty(json_result.getString("ids"))) {
                                    // The six lists are parallel: entry i of each forms one
                                    // lecture, so all must split into the same count in the same
                                    // order, with numeric ids and create_times.
                                    String[] video_ids = json_result.getString("ids").split(Const.MARK);
                                    String[] lecture_names = json_result.getString("video_names").split(Const.MARK);
                                    String[] img_paths = json_result.getString("img_paths").split(Const.MARK);
                                    String[] video_paths = json_result.getString("video_paths").split(Const.MARK);
                                    String[] durations = json_result.getString("durations").split(Const.MARK);
                                    String[] created_times = json_result.getString("create_times").split(Const.MARK);
                                    for (int i = 0; i < video_ids.length; i++) {
                                        VideoInfo lectureInfo = new VideoInfo();
                                        lectureInfo.video_id = Integer.parseInt(video_ids[i]);
                                        lectureInfo.video_name = lecture_names[i];
                                        lectureInfo.img_path = img_paths[i];
                                        lectureInfo.video_path = video_paths[i];
                                        lectureInfo.duration = durations[i];
                                        lectureInfo.create_time = Long.parseLong(created_times[i]);
                                        // Stored with REPLACE, so a row that conflicts on a unique
                                        // key is replaced instead of added.
                                        VideoDAO.getInstance().addNewLecture(lectureInfo);
                                        ImageUtils.preloadImage(Utils.getServerUrl() + lectureInfo.img_path);
                                    }
                                }
                            } else if (json_result.getString("result").equals("no")) {
                                VideoDAO.getInstance().removeAll();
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
                            // Runs after success, error or cancel, so the sync flag is cleared and
                            // the finish event posted whichever callback came first.
                            Const.isSyning = false;
                            Event<String> event = new Event<>();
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
}
