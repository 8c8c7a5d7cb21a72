package com.elbelor.Const;

import android.app.Application;

/**
 * Holds the app status (AppStatusConstant). It starts as STATUS_FORCE_KILLED in every new process
 * and LoadingActivity sets STATUS_NORMAL, so a screen restored after the process was killed can
 * tell it skipped startup.
 */
public class AppStatusManager {

    private static AppStatusManager instance;
    private int appStatus = AppStatusConstant.STATUS_FORCE_KILLED;

    public static void init(Application application) {
        instance = new AppStatusManager();
    }

    public static AppStatusManager getInstance() {
        return instance;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }
}
