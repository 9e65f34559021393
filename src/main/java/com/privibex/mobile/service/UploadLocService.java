/*
 * Reports the rider's latest stored position to a remote endpoint every five seconds while the
 * service runs. A daemon Timer calls uploadMyLoc, which reads the user id, ride start time and mid
 * from shared preferences, looks up the matching track point through DataHelper and POSTs its
 * coordinates with xUtils HttpUtils.
 */
package com.privibex.mobile.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privibex.mobile.bean.SportDetail;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.db.DataHelper;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;

import java.util.Timer;
import java.util.TimerTask;

public class UploadLocService extends Service {
	private DataHelper dataHelper;
	private SharedPreferences shared;
	private HttpUtils httpUtils;
	private Timer timer;
	@Override
	public void onCreate() {
		super.onCreate();
		dataHelper = new DataHelper(this);
		httpUtils = new HttpUtils();
		shared = getSharedPreferences("is_nologin",Context.MODE_PRIVATE);
		// A daemon timer; the first upload runs after one second and then every five seconds until
		// onDestroy cancels it.
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				uploadMyLoc();
			}
		}, 1000 , 5 * 1000);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	/**
	 * 上传自己的位置信息
	 */
	public void uploadMyLoc(){
		if (NetworkUtils.isNetworkAvailable(this)) {
			RequestParams params = new RequestParams();
			// The in-memory user id takes precedence; preferences are used only when it is empty.
			String uid = Privibex_constant.uid;
			if(TextUtils.isEmpty(uid)){
				uid = shared.getString("uid", "001");
			}
			// The ride start time selects which ride's track point is looked up.
			String did = shared.getString("start_time", "2015-07-08 12:22:33");
			// When no matching point exists, nothing is sent this round.
			SportDetail data = dataHelper.getSportsDetailByTemp1(did, uid);
			if(data != null){
				String mid = shared.getString("mid", "1");
				params.addBodyParameter("uid", uid);
				params.addBodyParameter("mid", mid);
				params.addBodyParameter("lon", data.getLon());
				params.addBodyParameter("lat", data.getLat());
				Log.i("locservice>>",data.getLat()+"weidu:>>>>>>>>>>>>>>"+data.getLon());
				// Common request parameters are added after the position fields, just before
				// sending.
				MyTools.addCommonParams(params);
				RequestCallBack<String> callBack = new RequestCallBack<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("service", "sucess<<<<<<<<<<<<<");
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
					}
				};
				httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.service.example:800/app/lbsMUser.action",params,callBack);
			}
		}
	}
	@Override
	public void onDestroy() {
		this.timer.cancel();
		super.onDestroy();
	}
	
}
