/*
 * Alarm screen for one device. It loops the bjj.mp3 asset, vibrates, starts ScreenOnService and
 * runs a 60-second countdown. When the countdown ends it stops the alarm and closes the screen,
 * unless a call is in progress. The left button and Back stop and close; the right button fetches
 * the device location and, when the reply has coordinates, opens MyLocaltionActivity with a
 * LocationBean. A phone-state broadcast pauses the alarm and attaches a call-state listener, which
 * restarts sound, vibration and the countdown once the line goes idle. Each stop writes an isStop
 * flag to the "is_nologin" preferences.
 */
package com.privibex.mobile.activity.v2new;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.activity.MyLocaltionActivity;
import com.privibex.mobile.bean.LocationBean;
import com.privibex.mobile.common.Privibex_url;
import com.privibex.mobile.service.ScreenOnService;
import com.privibex.mobile.util.MyTools;
import com.valdelin.mobile.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报警
 */
public class AlarmActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Always replaced in onCreate by the "imei" extra, which is null when that extra is missing.
	 */
	private String imei = "4131212299";
	private Button btn_left;
	private TextView tv_id;
	/**
	 * This flag and isVibrator gate sound and vibration in initMedia, stopPlay and zanTing;
	 * nothing in this class changes either from true.
	 */
	private boolean isMedia = true;
	private boolean isVibrator = true;
	private MediaPlayer mMediaPlayer;
	private Vibrator mVibrator;
	private phoneReceiver receiver;
	private CountDownTimer timer;
	private Button btn_right;
	/**
	 * True from a phone-state broadcast until the call returns to idle; while it is set, the end
	 * of the countdown stops the alarm but keeps the screen open.
	 */
	private boolean isPhone;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d_alarm);
		imei = getIntent().getStringExtra("imei");
		initView();
		initMedia();

		// A sixty-second alarm window, matching the 60 * 1000 ms vibration; the one-second ticks
		// do nothing, and only onFinish matters.
		timer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				stopPlay(true);
				if (!isPhone) {
					finish();
				}
			}
		};

		timer.start();
	}

	private void initView() {
		tv_id = (TextView) findViewById(R.id.tv_id);
		tv_id.setText("设备ID:" + imei);
		btn_left = (Button) findViewById(R.id.btn_left);
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		// 将个Activity添加到栈中
		ActivityTaskManager.getInstance().putActivity("AlarmActivity", this);
		// 开启后台服务
		Intent i = new Intent(this, ScreenOnService.class);
		// Started here and stopped in onDestroy, so the service lives as long as this screen.
		startService(i);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
			chaKan();
			break;
		case R.id.btn_left:
			stopPlay(true);
			finish();
			break;
		}
	}

	/**
	 * 查看位置
	 */
	private void chaKan() {
		showProgressDialog("处理中..");
		String uri = Privibex_url.findLocationUrl(this.imei);
		httpSendGet(uri);
	}

	@Override
	protected void doSuccessResult(String result) {
		super.doSuccessResult(result);
		JSONObject obj;
		try {
			// Expects a "response" object; optString returns "" for missing keys, so absent
			// coordinates lead to the retry toast rather than an exception.
			obj = new JSONObject(result).getJSONObject("response");
			String latitude = obj.optString("latitude");
			String longitude = obj.optString("longitude");
			String position = obj.optString("position");
			String time = obj.optString("saveDate");
			if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
				timer.cancel();
				// Passing false stores isStop as false, unlike the other stop paths, which store
				// true.
				stopPlay(false);
				LocationBean locationBean = new LocationBean(latitude,
						longitude, position, time);
				Intent intent = new Intent(this, MyLocaltionActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("location", locationBean);
				bundle.putString("imei", imei);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			} else {
				MyTools.showToast(this, "请求失败,请重试！");
			}
		} catch (JSONException e) {
			MyTools.showToast(this, "请求失败,请重试！");
		}
	}

	/**
	 * 初始化震动和声音
	 */
	private void initMedia() {
		try {
			mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);// 震动
			AssetFileDescriptor fd = getAssets().openFd("bjj.mp3");
			// initMedia runs again when a call ends, so the previous player is released before a
			// new one is made.
			if (mMediaPlayer != null)
				mMediaPlayer.release();
			mMediaPlayer = new MediaPlayer();
			// 再调用setDataSource()时，过assets获取到AssetFileDescriptor对象
			mMediaPlayer.setDataSource(fd.getFileDescriptor(),
					fd.getStartOffset(), fd.getLength());
			// The player has taken the descriptor by now, and the caller may close it once
			// setDataSource returns.
			fd.close();
			mMediaPlayer.setLooping(true);
			// 准备、开始
			mMediaPlayer.prepare();
			if (isVibrator)
				startVibrato();
			if (isMedia)
				mMediaPlayer.start();
		} catch (Exception e) {
			// Any failure, such as a missing asset or a failed prepare, is only printed; a failure
			// before startVibrato leaves the alarm silent and without vibration.
			e.printStackTrace();
		}
	}

	/**
	 * 震动
	 */
	public void startVibrato() {
		mVibrator.vibrate(60 * 1000);
	}

	/**
	 * 停止报警
	 */
	private void stopPlay(boolean isSave) {
		// 停止震动
		if (mVibrator != null && isVibrator) {
			mVibrator.cancel();
			// Nulled so a second stop skips the cancel; initMedia fetches the service again when
			// the alarm resumes.
			mVibrator = null;
		}
		// 停止音乐
		try {
			// isPlaying and stop can throw IllegalStateException when the player is in an invalid
			// state, hence the try.
			if (mMediaPlayer != null && isMedia && mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 保存停止状态
		saveAlarm(isSave);
	}

	/**
	 * 暂停报警
	 */
	private void zanTing() {
		// 停止震动
		if (mVibrator != null && isVibrator) {
			mVibrator.cancel();
			mVibrator = null;
		}
		// 停止音乐
		try {
			if (mMediaPlayer != null && isMedia && mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Unlike stopPlay, this also cancels the timer and writes nothing to preferences; a later
		// timer.start() begins a fresh 60 seconds.
		timer.cancel();
	}

	@Override
	protected void onDestroy() {
		// 停止后台服务
		Intent i = new Intent(this, ScreenOnService.class);
		stopService(i);
		stopPlay(true);
		timer.cancel();
		if (receiver != null)
			unregisterReceiver(receiver);
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// LISTEN_NONE detaches the call-state listener that the receiver may have attached.
		tm.listen(listener, PhoneStateListener.LISTEN_NONE);
		if (mMediaPlayer != null) {
			// Released only after stopPlay, which still calls isPlaying and stop on the player.
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		// Cancels the pending xUtils request, if one exists.
		if (httpHandler != null)
			httpHandler.cancel();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back acts like the left button: it stops the alarm, records the stop and closes.
		stopPlay(true);
		finish();
	}

	@Override
	protected void onStart() {
		// 注册接收广播
		if (receiver == null) {
			receiver = new phoneReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.PHONE_STATE");
			registerReceiver(receiver, filter);
		}
		super.onStart();
	}

	/**
	 * 保存报警状态为停止
	 */
	private void saveAlarm(boolean isSave) {
		SharedPreferences sp = getSharedPreferences(
				"is_nologin", MODE_PRIVATE);
		SharedPreferences.Editor eidtor = sp.edit();
		eidtor.putBoolean("isStop", isSave);
		// commit writes synchronously, so the flag is stored before finish runs or the next screen
		// starts.
		eidtor.commit();
	}

	/**
	 * 判断是否是来电话
	 */
	class phoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			// The receiver is registered only for PHONE_STATE, so every broadcast it receives
			// passes this check and pauses the alarm.
			if (!intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
				isPhone = true;
				zanTing();
				TelephonyManager tm = (TelephonyManager) AlarmActivity.this.
						getSystemService(Context.TELEPHONY_SERVICE);
				tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
			}
		}
	}

	/**
	 * 判断对方状态
	 */
	PhoneStateListener listener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				// When the line goes idle, the player and vibrator are rebuilt and the countdown
				// restarts from a full 60 seconds.
				initMedia();
				isPhone = false;
				timer.start();
				break;
			}
		}
	};

}
