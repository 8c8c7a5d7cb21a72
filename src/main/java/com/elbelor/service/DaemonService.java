/*
 * On each start command, this service starts CalawaService, as a foreground service on Android O
 * and later, and asks the system to restart it after a kill. It offers no binding.
 */
package com.elbelor.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

public class DaemonService extends Service {
    private static final String TAG = "DaemonService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // From API 26, apps in the background must use startForegroundService to start a service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, CalawaService.class));
        } else {
            startService(new Intent(this, CalawaService.class));
        }
        //粘性，kill后会尝试重启
        return Service.START_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("测试开启服务", "开始守护服务");
    }
}
