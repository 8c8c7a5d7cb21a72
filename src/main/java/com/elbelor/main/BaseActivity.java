/*
 * Base class for the app's screens. Each activity is registered with ActivityManager in onCreate
 * and removed in onDestroy, and its support action bar, when present, switches to the custom
 * base_action_bar layout. attachBaseContext wraps the context through MultiLanguages so resources
 * use the chosen language. It also sets the context and instance fields, so subclasses can use
 * them in their own onCreate. Subclasses also get helpers to show or hide a loading dialog and to
 * toggle a translucent status bar.
 */
package com.elbelor.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.hjq.language.MultiLanguages;
import com.elbelor.Const.ActivityManager;
import com.elbelor.Const.AppStatusManager;
import com.elbelor.R;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Both fields hold this activity itself; they are assigned in attachBaseContext, which Android
     * calls before onCreate.
     */
    public Context context;
    public Activity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration is paired with removeActivity in onDestroy, so ActivityManager's list
        // follows the activity's lifetime.
        ActivityManager.getInstance().addActivity(this);

        // 自定义布局
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            // DISPLAY_SHOW_CUSTOM is what lets the custom view set next be displayed; subclasses
            // that hide the bar still go through this setup first.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
                    | ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.base_action_bar);
        }
    }

    /**
     * 验证应用是否被回收
     */
    private void validateAppStatus() {
        // -1: 应用已被回收
        if (AppStatusManager.getInstance().getAppStatus() == -1) {
            protectApp();
        }
    }

    /**
     * 保护应用
     */
    private void protectApp() {
        startActivity(new Intent(this, LoadingActivity.class));
        finish();
    }

    // 在调用Activity的onCreate()方法之前执行
    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale wrapping has to happen here, because an activity's resources are bound to the
        // base context it is attached with.
        super.attachBaseContext(MultiLanguages.attach(newBase));
        context = this;
        instance = this;
    }

    /**
     *  加载进度条显示/隐藏
     */
    public void showLoading(boolean enable) {
        if(enable) {
            LoadingDialogUtils.show(this, true);
        } else {
            // dismiss() takes no activity, so hiding closes whichever dialog LoadingDialogUtils is
            // holding.
            LoadingDialogUtils.dismiss();
        }
    }

    /**
     * 设置透明状态栏
     * @param translucentStatus 透明状态栏为true，有颜色状态栏为false
     */
    public void setTranslucentStatus(boolean translucentStatus) {
        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (translucentStatus) {
            // OR sets only the translucent-status bit and AND with its complement clears only that
            // bit, so other window flags are kept; setAttributes then applies the params.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        window.setAttributes(winParams);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().removeActivity(this);
    }

}
