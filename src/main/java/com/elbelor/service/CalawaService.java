package com.elbelor.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.elbelor.Const.Const;
import com.elbelor.R;
import com.elbelor.TikTok.TiktokBean;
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
        if (Const.LOGIN_EVENT_LOGIN_SUCCESS.equals(event.action)) {
            loginToXmpp();
            // sync: basic data
            // sync: chat
            // sync: abo and happy
            // sync: team todo
            // sync: story
            // sync: short videos and lectures
            // sync: location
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
