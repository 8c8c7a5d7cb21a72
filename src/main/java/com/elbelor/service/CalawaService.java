package com.elbelor.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elbelor.Const.Const;
import com.elbelor.R;
import com.elbelor.TeamTodo.TTDManager;
import com.elbelor.TikTok.TikTokManager;
import com.elbelor.TikTok.TiktokBean;
import com.elbelor.abo.AboManager;
import com.elbelor.basic.BasicManager;
import com.elbelor.chat.ChatManager;
import com.elbelor.chat.dao.ChatMsgDAO;
import com.elbelor.dkplayer.VideoManager;
import com.elbelor.story.StoryManager;
import com.elbelor.thread.ThreadManager;
import com.elbelor.user.UserManager;
import com.elbelor.util.Event;
import com.elbelor.util.Utils;
import com.elbelor.xmpp.XmppConnection;
import com.ixuea.android.downloader.DownloadService;
import com.ixuea.android.downloader.callback.DownloadManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 后台服务: 登录 XMPP, 检查在线状态, 登录成功后同步数据; 保存全局的下载管理器和已获取的用户
 */
public class CalawaService extends Service {

    private static final String CHANNEL_ID = "elbelor_service";

    /** 本进程已从服务器获取过资料的用户名, 每个用户只获取一次 */
    public static List<String> AllUser = new ArrayList<>();
    public static DownloadManager downloadManager;
    public static List<TiktokBean> tiktokArr = new ArrayList<>();
    public static List<String> preloadStoryImgList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN));
            startForeground(1, new Notification.Builder(this, CHANNEL_ID)
                    .setContentTitle(getString(R.string.app_name)).setSmallIcon(R.mipmap.ic_launcher).build());
        }
        downloadManager = DownloadService.getDownloadManager(getApplicationContext());
        EventBus.getDefault().register(this);
        checkOnline();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** 已登录时检查 XMPP 在线状态, 离线则重新登录 (见 UserManager.checkOnLine) */
    public static void checkOnline() {
        if (Utils.getIsLogined() && !Utils.getUsername().isEmpty() && !Utils.getServerHost().isEmpty()) {
            UserManager.getInstance().checkOnLine(Utils.getUsername());
        }
    }

    /** 在后台线程登录 XMPP */
    public static void loginToXmpp() {
        ThreadManager.getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    XmppConnection.getInstance().login(Utils.getUsername(), Utils.getPassword());
                } finally {
                    Const.isLogging = false;
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(Event event) {
        if (Const.TIKTOK_GET_PAGE_DATAS.equals(event.action)) {
            // a feed page from TikTokManager.getPageTikToks (JSON: data, totalPages): a new list with its works appended
            JSONObject page = JSON.parseObject(event.data);
            List<TiktokBean> feed = new ArrayList<>(tiktokArr);
            feed.addAll(TiktokBean.arrayTiktokBeanFromData(page.getString("data")));
            Const.mTotalPage = page.getIntValue("totalPages");
            tiktokArr = feed;
            Event<String> done = new Event<>();
            done.action = Const.TIKTOK_GET_PAGE_DATAS_SUCCESS;
            EventBus.getDefault().post(done);
        }
        if (Const.LOGIN_EVENT_LOGIN_SUCCESS.equals(event.action)) {
            loginToXmpp();
            BasicManager.getInstance().getBaseData();
            ThreadManager.getLongPool().execute(() -> BasicManager.getInstance().getVideoTypeFromWeb());
            UserManager.getInstance().getUserFromWeb(Utils.getUsername(), "CalawaService");
            // sync: chat: the user's rooms and friends (contact list), then the messages that came while offline (from
            // the newest one kept here; the unsent ones are resent by XmppConnection.login through SynOffLineMsgs)
            ChatManager.getInstance().getRoomsFromWeb(Utils.getUsername());
            UserManager.getInstance().getFriendsFromServer(Utils.getUsername(), "CalawaService");
            ChatManager.getInstance().getOffLineChats(
                    ChatMsgDAO.getInstance().getMsgLastTime(Utils.getUsername()), false);
            // sync: abo and happy: upload the notes changed while offline (happy records are saved online; the abo tab fetches them)
            for (String plate : new String[]{Const.ABO_PLATE_STORY_NOTE, Const.ABO_PLATE_GOAL, Const.ABO_PLATE_STRATEGY,
                    Const.ABO_PLATE_ABO12, Const.ABO_PLATE_RESULTS, Const.ABO_PLATE_TODO, Const.ABO_PLATE_WISDOM}) {
                AboManager.getInstance().synABOAddEditDel(plate);
            }
            // sync: team todo: upload the team and todo changes made offline, then pull the user's teams and todos
            TTDManager.getInstance().synTeamEdit();
            TTDManager.getInstance().synTodoEdit();
            TTDManager.getInstance().getTTDTeams(Utils.getUsername());
            TTDManager.getInstance().getTTDTodos(Utils.getUsername());
            StoryManager.getInstance().getGalleryFromServer(Utils.getUsername());
            // sync: short videos and lectures: the feed's first page (unless the login check already asked) and the lecture list
            if (tiktokArr.isEmpty()) TikTokManager.getInstance().getPageTikToks();
            VideoManager.getInstance().synForWebChangeForLastTime();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // 被系统杀死后由守护服务重新开启
        startService(new Intent(this, DaemonService.class));
    }
}
