/*
 * Hosts the bottom navigation. onCreate links the BottomNavigationView to the NavHostFragment's
 * controller, so tapping a tab switches destination, and registers with the default EventBus. An
 * ACCOUNT_OTHER_LOGIN event marks the user as logged out, opens LoginActivity with other_login set
 * and closes this page; onDestroy drops the registration.
 */
package com.elbelor.main;

import android.content.Intent;
import android.os.Bundle;

import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import com.elbelor.Const.Const;
import com.elbelor.R;
import com.elbelor.util.Event;
import com.elbelor.util.Utils;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主界面: 底部导航栏的五个标签 (abo, 中心, 沟通, 故事, 其它)
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        BottomNavigationView navView = findViewById(R.id.nav_view);
        NavHostFragment navHost = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The layout must contain a NavHostFragment with id nav_host_fragment, or navHost is null
        // here.
        NavigationUI.setupWithNavController(navView, navHost.getNavController());

        EventBus.getDefault().register(this);
    }

    //账号在其它设备登录: 回到登录界面并提示
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event event) {
        if (Const.ACCOUNT_OTHER_LOGIN.equals(event.action)) {
            Utils.setIsLogined(false);
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("other_login", true);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus no longer holds or calls a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
