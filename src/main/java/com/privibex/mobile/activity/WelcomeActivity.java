/*
 * Splash screen that restores saved login data into global settings, makes sure the push service
 * is running, and after 1500 ms routes to the guide on first run or otherwise to
 * MainActivityforv1. The values read from "is_nologin" are those RegisterActivity writes after
 * registration; defaults apply when nothing was saved. The pending navigation lives on handler and
 * is removed on back press and on destroy, so it cannot open a screen after this one is gone.
 */
package com.privibex.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushManager;
import com.privibex.mobile.activity.v2new.MainActivityforv1;
import com.privibex.mobile.common.ConstSettings;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.util.ActivityUtils;
import com.privibex.mobile.util.MyTools;
import com.valdelin.mobile.R;
import com.tencent.stat.StatService;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends Activity {
	
	private Context context;
	
	private int flag;
	
	/**
	 * Forwarded to the main screen; it stays "1" unless the launch intent carries flag 2.
	 */
	private String imei="1";
	
	private Handler handler = new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_welcome_layout);
		context = this;
		StatService.trackCustomEvent(this, "onCreate", "");
		// flag defaults to 0 and is forwarded unchanged in isLogin.
		flag = getIntent().getIntExtra("flag", 0);
		if(flag == 2){
			imei = getIntent().getStringExtra("imei");
		}
		
		//取出配置信息
		SharedPreferences shared=getSharedPreferences("is_nologin",Context.MODE_PRIVATE);
		Privibex_constant.cs=shared.getInt("cs", 0);
		Privibex_constant.uid=shared.getString("uid", "001");
		Privibex_constant.userWeight = shared.getString("weight", "50");
		Privibex_constant.ys = shared.getLong("ys", 0L);
		Privibex_constant.zlc = shared.getFloat("zlc",0f);
		Privibex_constant.LOGINTOKEN = shared.getString("token", "");
		Privibex_constant.IMEI = MyTools.getImei(context);
		Privibex_constant.CHANID = shared.getString("chanid","");
		Privibex_constant.bitmap = shared.getString("icon_head","");
		
		// When the GPS service is not running, the saved location values "isdw" and "mid" are
		// reset.
		boolean isqxRun=ActivityUtils.isServiceRunning(context, "com.privibex.mobile.service.GpsService");
		if(!isqxRun){
			shared.edit().putBoolean("isdw", false).putString("mid", "").commit();
		}
		
		// Push registration starts when no channel id is stored, or when one is stored but the
		// push service is not running.
		if(TextUtils.isEmpty(Privibex_constant.CHANID)){
			PushManager.startWork(getApplicationContext(), 0, MyTools.getMetaValue(context, "api_key"));
		}else{
			boolean isRun = ActivityUtils.isServiceRunning(getApplicationContext(), "com.baidu.android.pushservice.PushService");
			if(!isRun){
				PushManager.startWork(getApplicationContext(), 0, MyTools.getMetaValue(context, "api_key"));
			}
		}
		
		/**
         * 启动任务，在1500ms后跳转到相应的窗口
         */
		handler.postDelayed(new Runnable() {
			public void run() {
				if (isfirstRun()) {
					startActivity(new Intent(WelcomeActivity.this, GuideActivity.class));
					finish();
				} else {
					isLogin();
				}
			}
		}, 1500);
	}
	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * 如果是第一次运行进入引导页
	 * @return
	 */
	public Boolean isfirstRun() {
		SharedPreferences sh = getSharedPreferences("privibexSH", Activity.MODE_PRIVATE);
		boolean isFirstRun = sh.getBoolean("isFirstRun", true);// 判断程序是否第一次运行
		SharedPreferences.Editor ed = sh.edit();// 打开编辑器
		Boolean b=null;
		if (isFirstRun) {
			ed.putBoolean("isFirstRun", false);
			ed.commit();
			b=true;
		}else{
			b=false;
		}
		return b;
	}
	
	
	/**
	 * Loads ConstSettings from "privibex_zx" (defaults "0", "0", "ASO"), then always opens the
	 * main screen, passing flag and imei on.
	 */
	public void isLogin() {		
		SharedPreferences share=getSharedPreferences("privibex_zx", Activity.MODE_PRIVATE);
		ConstSettings.isMain = share.getString("isMain", "0");
		ConstSettings.type = share.getString("type", "0");
		ConstSettings.name = share.getString("name", "ASO");
		Intent intent = new Intent(WelcomeActivity.this,MainActivityforv1.class);
		intent.putExtra("flag", flag);
		intent.putExtra("imei", imei);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// Removing the callback keeps the delayed navigation from opening a screen after the user
		// backs out.
		handler.removeCallbacksAndMessages(null);
		super.onBackPressed();
	}
}
