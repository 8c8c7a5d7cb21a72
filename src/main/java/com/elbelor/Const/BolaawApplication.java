/*
 * Sets up the app process: keeps a static reference to the Application, wraps the base context for
 * in-app language switching, initializes libraries and picks a server host from the stored
 * country. With a stored country, the service starts right away. Without one, the country is
 * looked up by IP in a background call and stored, and only then are the host set and
 * CalawaService started. A process lifecycle observer keeps Const.isInForeground current and calls
 * CalawaService.checkOnline each time the app comes to the foreground.
 */
package com.elbelor.Const;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.bumptech.glide.Glide;
import com.hjq.language.MultiLanguages;
import com.hjq.toast.Toaster;
import com.elbelor.service.CalawaService;
import com.elbelor.util.Utils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jivesoftware.smack.android.AndroidSmackInitializer;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

import xyz.doikki.videoplayer.player.AndroidMediaPlayerFactory;
import xyz.doikki.videoplayer.player.VideoViewConfig;
import xyz.doikki.videoplayer.player.VideoViewManager;

public class BolaawApplication extends Application {



	/**
	 * Assigned in onCreate, so getInstance and getContext return null if called before the
	 * Application is created.
	 */
	private static BolaawApplication context;

	
	/**
	 * 获取Application实例
	 */
	
	public static BolaawApplication getInstance() {
		return context;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MultiLanguages.init(this);
		context = this;
		initApplication();
		// ProcessLifecycleOwner reports start and stop for the whole process, not per activity, so
		// the flag turns false only when no activity remains started.
		ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleEventObserver() {

			@Override
			public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
				if (event == Lifecycle.Event.ON_START) {
					Const.isInForeground = true;
					CalawaService.checkOnline();
				} else if (event == Lifecycle.Event.ON_STOP) {
					Const.isInForeground = false;
				}
			}
		});
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(MultiLanguages.attach(base));
	}

	public static Context getContext(){
		return context;
	}

	private void initApplication() {
		//初始化xutils框架
		x.Ext.init(this);
		//是否开启debug
		x.Ext.setDebug(false);

		setServerHost();
		//初始化Toast
		Toaster.init(this);
		//设置Toast显示位置
		Toaster.setGravity(Gravity.BOTTOM, 0, 15);
		//初始化Smack
		AndroidSmackInitializer.initialize(this);
		//初始化App状态管理
		AppStatusManager.init(this);
		//初始化崩溃上报
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
		// The crash-report user id is set only when a username is already stored, so sessions
		// without one report no user id.
		if(!TextUtils.isEmpty(Utils.getUsername())){
			CrashReport.setUserId(Utils.getUsername());
		}

		//初始化Glide
		Glide.with(this);
	}

	//设置服务器host
	private void setServerHost() {

		String mCountry = Utils.getCountry();
		// A stored "China" selects the China host and any other stored country selects the global
		// host. An empty value triggers the lookup instead, and the service start waits for its
		// answer.
		if(!TextUtils.isEmpty(mCountry)){
			if(mCountry.equals("China")){
				Utils.setServerHost("app.cn-server.example");
			}else{
				Utils.setServerHost("app.global-server.example");
			}
			startCalawaService();
		}else{
			checkCountry();
		}
	}

	//查询国家
	private void checkCountry() {
		try {
			OkHttpClient mOkHttpClient = new OkHttpClient();
			Request mRequest = new Request.Builder().url("http://ip-api.com/json").build();
			// The call is enqueued asynchronously. On failure or a non-success response nothing is
			// stored, the host stays unset and the service is not started during this launch.
			mOkHttpClient.newCall(mRequest).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					e.printStackTrace();
				}
				@Override
				public void onResponse(Call call, Response response) throws IOException {
					if (response.isSuccessful()) {
						try {
							JSONObject mJsonObject = new JSONObject(response.body().string());
							String mCountry = mJsonObject.getString("country");
							// Hong Kong and Macau are folded into China before saving, so they use
							// the China host and the next launch skips the lookup.
							if(mCountry.equals("China") || mCountry.equals("Hong Kong") || mCountry.equals("Macau")){
								mCountry = "China";
							}
							Utils.setCountry(mCountry);
							if(mCountry.equals("China")){
								Utils.setServerHost("app.cn-server.example");
							}else{
								Utils.setServerHost("app.global-server.example");
							}
							startCalawaService();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						response.close();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//开启服务
	private void startCalawaService() {
		try{
			Intent mIntent = new Intent(this, CalawaService.class);
			// From API 26 an app in the background must use startForegroundService, and the
			// started service must then call startForeground promptly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startForegroundService(mIntent);
			} else{
				startService(mIntent);
			}
		}catch( Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 初始化DKPlayer
	 */
	private void initDKPlayer() {
		//使用DKPlayer
		VideoViewManager.setConfig(VideoViewConfig.newBuilder()
			.setPlayerFactory(AndroidMediaPlayerFactory.create())//使用系统播放器 (ijk 播放器在这里没有)
			.setEnableOrientation(true)//是否监听屏幕方向
			.setLogEnabled(false)//是否打印日志
			.setScreenScaleType(3)//画面缩放类型
			.build());
	}
}
