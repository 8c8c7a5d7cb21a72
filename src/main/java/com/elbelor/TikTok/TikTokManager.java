/*
 * Sends requests for short-video data and actions to the server's tiktok plugin endpoint and
 * reports the outcomes through the default EventBus. Each request method hands a task to
 * ThreadManager's long pool. That task builds RequestParams with a type field naming the operation
 * and issues an xUtils HTTP call. On success it posts an Event whose action names the operation
 * and whose data is the raw response text. The three fetch methods use GET and post on any
 * successful reply; the edit and action methods POST a jsonStr parameter and post only when the
 * reply's result flag is true.
 */
package com.elbelor.TikTok;

import com.elbelor.Const.Const;
import com.elbelor.bljson.BlJSON;
import com.elbelor.thread.ThreadManager;
import com.elbelor.util.Event;
import com.elbelor.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public final class TikTokManager {
    /**
     * Single shared instance, created by the first getInstance call and returned on every later
     * call; the constructor is private, so getInstance is the only way to obtain one.
     */
    private static TikTokManager CHAT_MANAGER;
    private final String TAG = "TikTokManager";

    private TikTokManager() {

    }

    public static TikTokManager getInstance() {
        if( CHAT_MANAGER == null ) {
            CHAT_MANAGER = new TikTokManager();
        }
        return CHAT_MANAGER;
    }

    /**
     * Fetches the posts of the given user and posts the raw reply as TIKTOK_GET_USER_DATAS.
     * Returns at once; the request runs on the pool and the result arrives later through the HTTP
     * callback.
     */
    public void getUserTikToks(final String username) {
        // The Thread object serves only as a Runnable: the pool's own worker calls run(), and
        // since this Thread was built without a target, super.run() does nothing.
        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Every request in this class goes to the same tiktok endpoint; the type
                    // parameter alone selects which server operation runs.
                    String url = Utils.getServerPluginUrl() + "tiktok";
                    RequestParams params = new RequestParams(url);
                    params.addParameter("type", "getUserTikToks");
                    params.addParameter("username", username);
                    // isSelf is 1 only when the requested name equals the logged-in user's name
                    // exactly (String.equals, so case-sensitive); any other name sends 0.
                    if( Utils.getUsername().equals(username) ) {
                        params.addParameter("isSelf", 1);
                    } else {
                        params.addParameter("isSelf", 0);
                    }
                    // Only onSuccess produces an event, so subscribers waiting on
                    // TIKTOK_GET_USER_DATAS receive nothing on error or cancellation. The callback
                    // runs after run() has returned, outside the try below.
                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String re) {
                            Event event = new Event();
                            event.action = Const.TIKTOK_GET_USER_DATAS;
                            event.data = re;
                            EventBus.getDefault().post(event);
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
                }
            }
        });
    }

    /**
     * Fetches a random set of posts for the logged-in user and posts the raw reply as
     * TIKTOK_GET_RANDOM_DATAS; unlike getUserTikToks it sends no isSelf flag.
     */
    public void getRandomTikToks() {
        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    String url = Utils.getServerPluginUrl() + "tiktok";
                    RequestParams params = new RequestParams(url);
                    params.addParameter("type", "getRandomTikToks");
                    params.addParameter("username", Utils.getUsername());
                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String re) {
                            Event event = new Event();
                            event.action = Const.TIKTOK_GET_RANDOM_DATAS;
                            event.data = re;
                            EventBus.getDefault().post(event);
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
                }
            }
        });
    }

    /**
     * Fetches the next page for the logged-in user and posts it as TIKTOK_GET_PAGE_DATAS. The page
     * number lives in the static Const.mCurPage, shared by every caller, and is changed here
     * under a lock on this class.
     */
    public void getPageTikToks() {
        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Object page;
                    // The increment, wrap and read form one step under the class lock, so each
                    // call starts from the value the previous call left and no update is lost.
                    // With mTotalPage 3 and mCurPage 3 the counter becomes 4 and wraps to 1. While
                    // mTotalPage is 0 there is no upper bound, so the counter goes 0, 1, 2 and on.
                    synchronized (TikTokManager.class) {
                        Const.mCurPage = Const.mCurPage + 1;
                        if( Const.mTotalPage != 0 ) {
                            if( Const.mCurPage > Const.mTotalPage ) {
                                Const.mCurPage = 1;
                            }
                        }
                        // Copied into a local while still holding the lock, so this request
                        // carries the page this call computed even if another call advances the
                        // counter before the request is built.
                        page = Const.mCurPage;
                    }
                    String url = Utils.getServerPluginUrl() + "tiktok";
                    RequestParams params = new RequestParams(url);
                    params.addParameter("type", "getPageTikToks");
                    params.addParameter("username", Utils.getUsername());
                    params.addParameter("page", page);
                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String re) {
                            Event event = new Event();
                            // Posted for any successful reply; the reply is passed on unparsed,
                            // and reading it is left to subscribers.
                            event.action = Const.TIKTOK_GET_PAGE_DATAS;
                            event.data = re;
                            EventBus.getDefault().post(event);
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
                }
            }
        });
    }

    /**
     * Sends blJson, serialized with toJSONString, as the editTikTok operation and posts
     * TIKTOK_EDIT_SUCCESS only when the reply has a true result field. A null blJson makes
     * toJSONString throw inside the task, and the catch below prints it.
     */
    public void editTikTok(final BlJSON blJson) {
        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    String url = Utils.getServerPluginUrl() + "tiktok";
                    RequestParams params = new RequestParams(url);
                    params.addParameter("type", "editTikTok");
                    params.addParameter("jsonStr", blJson.toJSONString());
                    // Uses POST, unlike the three fetches above, to carry the serialized jsonStr
                    // parameter.
                    x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String re) {
                            // This local shadows the blJson parameter and holds the parsed reply,
                            // not the data that was sent. A reply whose result is false posts no
                            // event.
                            BlJSON blJson = new BlJSON(re);
                            boolean result = blJson.getBoolean("result");
                            if( result ) {
                                Event event = new Event();
                                event.action = Const.TIKTOK_EDIT_SUCCESS;
                                event.data = re;
                                EventBus.getDefault().post(event);
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // Errors and cancellations are only printed to standard output; no
                            // event is posted for them.
                            System.out.println("-------发送错误-----ex:" + ex.toString());
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {
                            System.out.println("-------发送取消-----cex:" + cex.toString());
                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends blJson as the setPlay operation with the same flow as editTikTok, posting
     * TIKTOK_SET_PLAY with the raw reply when result is true.
     */
    public void setPlay(final BlJSON blJson) {
        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    String url = Utils.getServerPluginUrl() + "tiktok";
                    RequestParams params = new RequestParams(url);
                    params.addParameter("type", "setPlay");
                    params.addParameter("jsonStr", blJson.toJSONString());
                    x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String re) {
                            // Parses the reply and checks its result field before posting, exactly
                            // as editTikTok does.
                            BlJSON blJson = new BlJSON(re);
                            boolean result = blJson.getBoolean("result");
                            if( result ) {
                                Event event = new Event();
                                event.action = Const.TIKTOK_SET_PLAY;
                                event.data = re;
                                EventBus.getDefault().post(event);
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            System.out.println("-------发送错误-----ex:" + ex.toString());
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {
                            System.out.println("-------发送取消-----cex:" + cex.toString());
                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends blJson as the setLike operation and posts TIKTOK_SET_LIKE with the raw reply when
     * result is true.
     */
    public void setLkie(final BlJSON blJson) {
        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    String url = Utils.getServerPluginUrl() + "tiktok";
                    RequestParams params = new RequestParams(url);
                    params.addParameter("type", "setLike");
                    params.addParameter("jsonStr", blJson.toJSONString());
                    x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String re) {
                            // Unlike the other action methods, this prints every raw reply to
                            // standard output before parsing it.
                            System.out.println("-------发送成功-----re:" + re);
                            BlJSON blJson = new BlJSON(re);
                            boolean result = blJson.getBoolean("result");
                            if( result ) {
                                Event event = new Event();
                                event.action = Const.TIKTOK_SET_LIKE;
                                event.data = re;
                                EventBus.getDefault().post(event);
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            System.out.println("-------发送错误-----ex:" + ex.toString());
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {
                            System.out.println("-------发送取消-----cex:" + cex.toString());
                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends blJson as the setComment operation and posts TIKTOK_SET_COMMENT with the raw reply
     * when result is true, so subscribers read any returned fields from event.data.
     */
    public void setComment(final BlJSON blJson) {
        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    String url = Utils.getServerPluginUrl() + "tiktok";
                    RequestParams params = new RequestParams(url);
                    params.addParameter("type", "setComment");
                    params.addParameter("jsonStr", blJson.toJSONString());
                    x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String re) {
                            BlJSON blJson = new BlJSON(re);
                            boolean result = blJson.getBoolean("result");
                            if( result ) {
                                Event event = new Event();
                                event.action = Const.TIKTOK_SET_COMMENT;
                                event.data = re;
                                EventBus.getDefault().post(event);
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            System.out.println("-------发送错误-----ex:" + ex.toString());
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {
                            System.out.println("-------发送取消-----cex:" + cex.toString());
                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends blJson as the setCollect operation and posts TIKTOK_SET_COLLECT with the raw reply
     * when result is true; errors and cancellations are only printed.
     */
    public void setCollect(final BlJSON blJson) {
        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    String url = Utils.getServerPluginUrl() + "tiktok";
                    RequestParams params = new RequestParams(url);
                    params.addParameter("type", "setCollect");
                    params.addParameter("jsonStr", blJson.toJSONString());
                    x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String re) {
                            BlJSON blJson = new BlJSON(re);
                            boolean result = blJson.getBoolean("result");
                            if( result ) {
                                Event event = new Event();
                                event.action = Const.TIKTOK_SET_COLLECT;
                                event.data = re;
                                EventBus.getDefault().post(event);
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            System.out.println("-------发送错误-----ex:" + ex.toString());
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {
                            System.out.println("-------发送取消-----cex:" + cex.toString());
                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends blJson as the setShare operation and posts TIKTOK_SET_SHARE with the raw reply when
     * result is true; errors and cancellations are only printed.
     */
    public void setShare(final BlJSON blJson) {
        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    String url = Utils.getServerPluginUrl() + "tiktok";
                    RequestParams params = new RequestParams(url);
                    params.addParameter("type", "setShare");
                    params.addParameter("jsonStr", blJson.toJSONString());
                    x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String re) {
                            BlJSON blJson = new BlJSON(re);
                            boolean result = blJson.getBoolean("result");
                            if( result ) {
                                Event event = new Event();
                                event.action = Const.TIKTOK_SET_SHARE;
                                event.data = re;
                                EventBus.getDefault().post(event);
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            System.out.println("-------发送错误-----ex:" + ex.toString());
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {
                            System.out.println("-------发送取消-----cex:" + cex.toString());
                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                } catch (Exception e) {
                    // Only failures raised before the request is submitted reach here; anything
                    // after that is reported through the callback.
                    e.printStackTrace();
                }
            }
        });
    }

}
