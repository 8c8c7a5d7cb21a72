/*
 * Splash screen that prepares app state and then routes to the main or the login screen. onCreate
 * returns early when the intent was only brought to front. Otherwise it hides the action bar and
 * clears a logged-in flag that has no stored country, closing the database. LoadResourcesTask then
 * runs initData off the UI thread, which loads resources through Utils and queues an avatar copy
 * on the long thread pool. Its onPostExecute calls checkLoading on the UI thread, which sets the
 * app status, starts MainActivity or LoginActivity and closes the splash through ActivityManager.
 */
package com.elbelor.main;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;

import com.elbelor.Const.ActivityManager;
import com.elbelor.Const.AppStatusManager;
import com.elbelor.Const.Const;
import com.elbelor.R;
import com.elbelor.helper.DBHelper;
import com.elbelor.thread.ThreadManager;
import com.elbelor.util.Event;
import com.elbelor.util.ImageUtils;
import com.elbelor.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;

public class LoadingActivity extends BaseActivity {

    private String TAG = "LoadingActivity";
    private ImageView sp;
    private boolean flag;
    /**
     * Only assigned in checkLoading, to the screen chosen there.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the launcher brings an existing task to the front, the splash is closed at once and
        // returns before setContentView, so no resources are loaded and no navigation happens.
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            ActivityManager.getInstance().finishActivity();
            return;
        }

        setContentView(R.layout.loading_activity);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.hide();
        }

        // A login with no stored country is treated as stale: the flag is cleared, so checkLoading
        // later routes to LoginActivity. A failure closing the database only prints its stack
        // trace.
        if(Utils.getCountry().isEmpty() && Utils.getIsLogined() == true) {
            Utils.setIsLogined(false);
            try {
                DBHelper.getInstance().closeDB();
                System.out.println("DBHelper closed successfully");
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        loadResources();
    }

    private void checkDirectory() {
    }

    /**
     * 开始加载资源
     */
    private void loadResources() {
        // AsyncTask splits the work: initData runs in the background, and checkLoading runs after
        // it on the UI thread.
        new LoadResourcesTask().execute();
    }

    /**
     * 初始化参数
     */
    private void initData() {
        Utils.getResources();

        // copyDataAsync only queues the copy and returns, so the next screen can be started before
        // the avatar has been copied.
        copyDataAsync();
    }

    /**
     * 加载完成，跳转到登录或主界面
     */
    private void checkLoading() {
        // Both a logged-in flag and a non-empty username are required; otherwise the user goes to
        // LoginActivity.
        if(Utils.getIsLogined() == true && !Utils.getUsername().isEmpty()) {
            if(Utils.getDbName().isEmpty()) {
                // With no stored database name, the username is used, e.g. username "u1" gives
                // database name "u1".
                Utils.setDbName(Utils.getUsername());
            }

            //登录成功通知
            Event event = new Event();
            event.action = Const.LOGIN_EVENT_LOGIN_SUCCESS;
            EventBus.getDefault().post(event);

            intent = new Intent(LoadingActivity.this, MainActivity.class);
        } else {
            intent = new Intent(LoadingActivity.this, LoginActivity.class);
        }
        // 1: 应用正常状态
        AppStatusManager.getInstance().setAppStatus(1);
        // The splash is closed through ActivityManager rather than finish(), after the next screen
        // has been started.
        startActivity(intent);
        ActivityManager.getInstance().finishActivity();
    }

    private void copyDataAsync() {
        // The Thread object is only used as a Runnable by the pool, so no separate thread is
        // started. Any exception from copying the avatar is swallowed.
        ThreadManager.getLongPool().execute(new Thread() {

            @Override
            public void run() {
                super.run();
                try {
                    //复制头像到本地
                    ImageUtils.mkdFileAndCopyAvatar(LoadingActivity.this);
                } catch (Exception e) {
                }
            }
        });
    }


    private void copyDB(String name) {
        AssetManager manager = getAssets();
        // 数据库目录: 应用数据目录/databases/
        String path = context.getApplicationInfo().dataDir + "/databases/";
        File file = new File(path, name);
        // 判断数据库是否已经复制到手机指定的路径中
        if(file.exists()) {
            return;
        }
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            // 使用AssetManager读取assets目录中的流文件
            is = manager.open(name);
            fos = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int len;
            while((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }

        }catch(Exception e) {
            Log.e(TAG, "复制" + name + "数据库时，出现错误");
        } finally{
            try{
                if(fos != null) {
                    fos.close();
                }
                if(is != null) {
                    is.close();
                }
            }catch(IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes no input and returns null. It is started once per onCreate, except when the early
     * return for a brought-to-front intent runs.
     */
    private class LoadResourcesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            initData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            checkLoading();
        }
    }
}
