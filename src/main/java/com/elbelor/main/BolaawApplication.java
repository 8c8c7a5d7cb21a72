/*
 * Sets up process-wide state at start-up. The base context is wrapped for the chosen app language
 * and the instance is kept in a static field for global lookup. Then the xUtils helper is
 * initialised, the background service is started, and crash reporting is set up and tagged with
 * the stored username.
 */
package com.elbelor.main;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.hjq.language.MultiLanguages;
import com.elbelor.service.CalawaService;
import com.elbelor.util.Utils;
import com.tencent.bugly.crashreport.CrashReport;

import org.xutils.x;

import xyz.doikki.videoplayer.ijk.IjkPlayerFactory;
import xyz.doikki.videoplayer.player.VideoViewConfig;
import xyz.doikki.videoplayer.player.VideoViewManager;

public class BolaawApplication extends Application implements Thread.UncaughtExceptionHandler{
	private static BolaawApplication context ;
	/**
	 * Returns null until onCreate has run; getContext returns the same object.
	 */
	public static BolaawApplication getInstance()
	{
		return context;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		com.hjq.language.MultiLanguages.init(this);
		// Stored before initApplication so that anything run from there that calls getInstance or
		// getContext finds it set.
		context = this;
		initApplication();
	}

	/**
	 * 绑定上下文
	 */
	@Override
	protected void attachBaseContext(Context base) {
		// Runs before onCreate, so the language-wrapped base context is in place first.
		super.attachBaseContext(MultiLanguages.attach(base));
	}

	public static Context getContext() {
		return context;
	}
	private void initApplication(){
		x.Ext.init(this);
		x.Ext.setDebug(false);
		startCalawaService();
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);

		// The crash-report user id is set only when a username is stored.
		if(!TextUtils.isEmpty(Utils.getUsername())) {
			CrashReport.setUserId(Utils.getUsername());
		}
	}
	private void startCalawaService()
	{
		Intent intent = new Intent();
		intent.setClass(this, CalawaService.class);
		this.startService(intent);
	}
	private void initDKPlayer(){
		VideoViewConfig config = VideoViewConfig.newBuilder()
				.setLogEnabled(false)
				.setPlayerFactory(IjkPlayerFactory.create())
				.setEnableOrientation(true)
				.setScreenScaleType(3)
				.build();
		VideoViewManager.setConfig(config);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {

	}
}
