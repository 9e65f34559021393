/*
 * Runs a foreground ride-tracking service that samples an AMapLocations fix once a second,
 * accumulates distance, speed, climb, stop time and calorie figures, and stores track points and a
 * ride summary through DataHelper. timerRunnable drives each tick: it reads the fix, gates it by
 * the accelerometer's isMove flag, updates the running figures through WriteDB, and posts
 * what-codes 1, 2 or 3 to myHandler, which builds a SportsDataBean, saves it and broadcasts it
 * inside the app. Bound clients talk to it through a Messenger: what-code 0 pauses, 2 resumes and
 * 1 sets the user id and weight. While paused, timerRunnable2 keeps counting stop seconds instead.
 */
package com.privibex.mobile.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.privibex.mobile.bean.ServiceParcel;
import com.privibex.mobile.bean.SportDetail;
import com.privibex.mobile.bean.SportsDataBean;
import com.privibex.mobile.db.DataHelper;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.PublicUtil;
import com.valdelin.mobile.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * 这是系统后台运行服务
 */
public class GpsService extends Service implements SensorEventListener {

	/**
	 * When true, the next timerRunnable tick stops rescheduling itself and hands over to
	 * timerRunnable2; toggled by IncomingHandler and set again in onDestroy.
	 */
	private boolean threadDisable = false;
	private Sensor mSensor;
	/**
	 * Previous accelerometer reading; onSensorChanged compares each new reading with these and
	 * then overwrites them.
	 */
	private float mX, mY, mZ;
	private SensorManager mSensorManager;
	/**
	 * Location source; onDestroy sets it to null, after which timerRunnable only sends what-code
	 * 3.
	 */
	private AMapLocations gps;

	private boolean IsMap = false;
	private DataHelper db = null;
	private SportDetail sd;
	private String str_starttime = "", str_endtime;

	/**
	 * Running climb and descent totals in whole metres; datas_downs accumulates negative steps, so
	 * it stays at or below zero.
	 */
	private int datas_up;
	private int datas_downs;
	private int minAlt;
	private int maxAlt;
	/**
	 * Altitude of the previous WriteDB sample; 0 means no sample yet, so WriteDB seeds the
	 * altitude figures from the next fix.
	 */
	private int geolast;
	private int geonow;
	/**
	 * Counts WriteDB calls; only the first two calls apply the stricter outlier check.
	 */
	private int num;

	private String uid = "001";
	private String userWeight = "50";

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Time of the last accepted speed sample in milliseconds; null until the first WriteDB call,
	 * which only seeds it.
	 */
	private Long timebefore = null;
	private double lastMs = 0;
	private double currentMs = 0;
	/**
	 * Latest displayed speed in km/h, already rounded and raised by 0.5; also gates whether a
	 * track point adds distance.
	 */
	private double speed1 = 0;
	private String str_mileage = "0.00";
	private String str_haoshi = "0";// 用时
	private String str_average = "0.0";// 平均
	private String str_maxspeed = "0.0";// 最高
	private String str_zhifang = "0.0";// 直方
	private String str_downs = "0.0";
	private String str_reliang = "0.0";
	private String str_stoptime = "00:00:00";// 停留时间
	private String pei_speed = "0.00";

	private SportsDataBean dataBean;
	private String gpsStatus = "Gps定位中...";
	private double maxSpeed;
	private double mileage = 0;// 总里程
	private double ave_speed = 0;// 平均时速
	private double reLiang = 0;
	/**
	 * Seconds with speed above 0.5 m/s; the first five are not counted as riding time, so
	 * str_haoshi is seconds minus five.
	 */
	private int seconds;
	private int stopSeconds;
	private boolean isStop;
	/**
	 * Allows one saveData write per what-code 1 message; saveData clears it after writing so
	 * repeated stop ticks do not write again until the rider moves.
	 */
	private boolean isSaveData = true;

	/**
	 * Runs on the thread that created the service; what-code 1 reports a moving tick, 2 a stopped
	 * tick and 3 a tick with no location source. Each message first stamps the current time as the
	 * ride end time.
	 */
	@SuppressLint("HandlerLeak")
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			str_endtime = sdf.format(new Date());
			if (msg.what == 1) {
				// Re-arms saveData so the next stopped or sourceless tick persists the summary
				// built here.
				isSaveData = true;
				Intent intent = new Intent();
				dataBean = new SportsDataBean(uid + "", str_starttime,
						str_endtime, str_mileage, str_haoshi, str_average,
						str_maxspeed, str_zhifang + "-" + str_downs,
						str_reliang, str_stoptime, pei_speed, "", "0", minAlt
								+ "-" + maxAlt);
				intent.putExtra("speed", speed1);
				intent.putExtra("GpsStatus", gpsStatus);
				intent.putExtra("time", seconds);
				intent.putExtra("dataBean", dataBean);
				intent.putExtra("lat", endLat);
				intent.putExtra("lon", endLon);
				intent.setAction("com.odiert.mobile.gpsService.action");
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
			} else if (msg.what == 2) {
				// Only stopped ticks refresh the formatted stop time, and the summary is saved
				// before the broadcast so listeners see data already stored. The bean travels
				// under the "dataBean1" key here rather than "dataBean".
				str_stoptime = MyTools.fromTimetoString(stopSeconds);
				dataBean = new SportsDataBean(uid + "", str_starttime,
						str_endtime, str_mileage, str_haoshi, str_average,
						str_maxspeed, str_zhifang + "-" + str_downs,
						str_reliang, str_stoptime, pei_speed, "", "0", minAlt
								+ "-" + maxAlt);

				saveData();

				Intent intent = new Intent();
				intent.putExtra("speed", 0.00);
				intent.putExtra("GpsStatus", gpsStatus);
				intent.putExtra("dataBean1", dataBean);
				intent.putExtra("str_haoshi", str_haoshi);
				intent.putExtra("lat", endLat);
				intent.putExtra("lon", endLon);
				intent.setAction("com.odiert.mobile.gpsService.action");
				intent.setPackage(getPackageName());
				sendBroadcast(intent);

			} else if (msg.what == 3) {
				// Saves the bean built by an earlier message; no new bean is built here.
				saveData();
			}
		};
	};
	/**
	 * Last reported position, sent with every broadcast; 0.0 means no fix yet.
	 */
	private Double endLat = 0.00;// 最后经纬度
	private Double endLon = 0.00;
	private String endAlt = "0";// 最后高度

	/**
	 * Position of the last stored track point; distance is measured from it and it stays 0.0 until
	 * the first point is stored.
	 */
	private Double lastLat = 0.00;
	private Double lastLon = 0.00;

	/**
	 * One tick per second: the first run happens on the thread from startRuning, and later runs
	 * are posted through myHandler and so run on its looper. A tick reschedules itself only while
	 * not disabled and either a location source exists or the service is not stopping.
	 */
	public Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			if (!isThreadDisable()) {
				// Cancels the paused-state counter so stop seconds are not counted twice after a
				// resume.
				myHandler.removeCallbacks(timerRunnable2);
				if (gps != null) {
					gpsStatus = gps.getStatus();
					AMapLocation location = gps.getLocation();
					if (location != null) {
						gpsStatus = "Gps定位成功";
						float speeds = location.getSpeed();
						// A reported speed is ignored when the accelerometer saw no movement, so
						// GPS drift while standing still counts as stopped time.
						if (!isMove) {
							speeds = 0.0f;
						}
						// Speeds at or below 0.5 m/s count as stopped; faster speeds get 0.5 added
						// before use, e.g. 4.0 becomes 4.5 m/s.
						if (speeds > 0.5f) {
							speeds = speeds + 0.5f;
							seconds++;
							// The first five moving seconds are treated as warm-up: they count as
							// stop time and are not processed.
							if (seconds > 5) {
								str_haoshi = seconds - 5 + "";
								WriteDB(location, speeds);

								// A track point is considered only on the 6th, 11th, 16th...
								// moving second, i.e. every five seconds.
								if (seconds % 5 == 1) {
									if (location != null) {
										endLat = location.getLatitude();
										endLon = location.getLongitude();
										endAlt = location.getAltitude() + "";
										String adcode = location.getAdCode();
										if (endLon != 0 && endLat != 0) {
											String speed = speed1 + "";
											String alt = location.getAltitude()
													+ "";
											// Points at the same coordinates as the last stored
											// one are not stored again.
											if (!endLat.equals(lastLat)
													|| !endLon.equals(lastLon)) {
												if (Double
														.parseDouble(PublicUtil
																.keepNumPoint(
																		speed1,
																		1)) > 0) {
													double line = AMapUtils
															.calculateLineDistance(
																	new LatLng(
																			endLat,
																			endLon),
																	new LatLng(
																			lastLat,
																			lastLon));
													// The first stored point only seeds lastLat/lastLon;
													// measuring from 0,0 would add a huge jump.
													if (lastLat.doubleValue() != 0.0 && lastLon.doubleValue() != 0.0) {
														mileage = mileage + line;
													}
													str_mileage = PublicUtil
															.keepNumPoint(
																	mileage / 1000,
																	2);
													// Average speed in km/h is metres over moving
													// seconds times 3.6, e.g. 1200 m in 300 s gives 4
													// m/s, 14.4 km/h; pei_speed is its inverse in hours
													// per km, here about 0.0694.
													if (mileage > 0) {
														double dd = mileage
																/ seconds;
														ave_speed = 3.6 * dd;
														double peisdu = 1.0 / ave_speed;
														pei_speed = peisdu + "";
													}
													str_average = PublicUtil
															.keepNumPoint(
																	ave_speed,
																	2);
												}
												// The track point is stored even when the rounded
												// speed is zero, so only distance and averages
												// depend on movement.
												sd = new SportDetail(endLat
														+ "", endLon + "",
														speed, alt, uid,
														str_starttime,
														str_mileage, "", "", "",
														adcode, "");
												db.saveSportDtail(sd);
												lastLat = endLat;
												lastLon = endLon;
											}
										}

									}
								}

								myHandler.sendEmptyMessage(1);
							} else {
								// Counted as stopped time while moving seconds are still within
								// the warm-up.
								stopSeconds++;
								myHandler.sendEmptyMessage(2);
							}
						} else {
							stopSeconds++;
							myHandler.sendEmptyMessage(2);
						}
						// Reschedules only after this tick's messages have been sent.
						myHandler.postDelayed(timerRunnable, 1000);
					} else {
						stopSeconds++;
						myHandler.postDelayed(timerRunnable, 1000);
						myHandler.sendEmptyMessage(2);
					}
				} else {
					// With no location source the tick continues only until onDestroy marks the
					// service stopped.
					if (!isStop) {
						myHandler.postDelayed(timerRunnable, 1000);
						myHandler.sendEmptyMessage(3);
					}
				}
			} else {
				// Paused: this tick is not rescheduled and timerRunnable2 starts counting stop
				// seconds.
				myHandler.post(timerRunnable2);
			}
		}
	};

	/**
	 * Paused-state loop: adds one stop second, sends what-code 2 and repeats each second until
	 * timerRunnable removes it on resume.
	 */
	public Runnable timerRunnable2 = new Runnable() {
		@Override
		public void run() {
			stopSeconds++;
			myHandler.sendEmptyMessage(2);
			myHandler.postDelayed(timerRunnable2, 1000);
		}
	};

	/**
	 * Handles client commands sent through the Messenger; messages without a replyTo are ignored
	 * entirely.
	 */
	@SuppressLint("HandlerLeak")
	Handler IncomingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Resume (2) restarts the tick loop only if it was paused, so repeated resumes do not
			// start parallel loops.
			if (msg.replyTo != null) {
				if (msg.what == 2) {
					if (isThreadDisable() == true) {
						setThreadDisable(false);
						startRuning();
					}
				} else if (msg.what == 0) {
					setThreadDisable(true);
				} else if (msg.what == 1) {
					Bundle bundler = msg.getData();
					// The bundle needs this class loader to rebuild the app's own ServiceParcel
					// type.
					bundler.setClassLoader(getClass().getClassLoader());
					ServiceParcel parcel = bundler
							.getParcelable("bean");
					if (parcel != null) {
						uid = parcel.getUid();
						userWeight = parcel.getWeight();
					}
				}
				// Every accepted command, including unknown what-codes, is acknowledged with
				// what-code 1.
				Message msg_client = obtainMessage();
				msg_client.what = 1;
				try {
					msg.replyTo.send(msg_client);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	};
	Messenger messager = new Messenger(IncomingHandler);
	/**
	 * Starts true so fixes count as movement before the first accelerometer event arrives.
	 */
	private boolean isMove = true;
	private static final int NOTIFY_FAKEPLAYER_ID = 1339;

	@Override
	public void onCreate() {
		super.onCreate();
		db = new DataHelper(this);
		gps = new AMapLocations(this);
		// The start time stamped here keys the ride summary and every track point stored for this
		// ride.
		str_starttime = sdf.format(new Date());
		Log.i("creat", "time:>>" + str_starttime);
		initSensor();
		// The loop starts as soon as the service is created, before any client binds.
		startRuning();
	}

	// 初始化
	private void csh() {
		// Resets the per-ride figures; the climb totals, stop seconds, max speed and calories are
		// not reset here.
		seconds = 0;
		str_zhifang = "0.0";
		str_downs = "0.0";
		str_reliang = "0.0";
		str_maxspeed = "0.0";
		str_average = "0.0";
		str_mileage = "0.00";
		pei_speed = "0.00";
		currentMs = 0;
		lastMs = 0;
		mileage = 0;
	}

	// 定位线程
	public void startRuning() {
		new Thread(timerRunnable).start();
	}

	// 持久化数据
	private void WriteDB(Location location, float speed) {
		// The return after seeding altitude comes before the speed code, so the first sample
		// updates neither timebefore nor speed1.
		++num;
		if (location != null) {
			if (location != null) {
				geonow = (int) location.getAltitude();
				if (geolast == 0) {
					geolast = geonow;
					minAlt = geonow;
					maxAlt = geonow;
					return;
				}
				// Only one lowest-point and one highest-point record exists per ride: any earlier
				// one is deleted before the new point is saved.
				if (minAlt > geonow) {
					minAlt = geonow;
					if (db.isExit("4", str_starttime)) {
						db.delSportsDetailById("4", str_starttime);
					}
					SaveEndPoint("4");// 最低点。
				}
				if (maxAlt < geonow) {
					maxAlt = geonow;
					if (db.isExit("5", str_starttime)) {
						db.delSportsDetailById("5", str_starttime);
					}
					SaveEndPoint("5");// 最高点
				}
				// Each altitude step goes to climb or descent, e.g. 100, 105, 102 gives climb 5
				// and descent 3.
				int jlgd = geonow - geolast;
				geolast = geonow;
				if (jlgd > 0) {
					datas_up = datas_up + jlgd;
				} else {
					datas_downs = datas_downs + jlgd;
				}
				str_zhifang = datas_up + "";
				str_downs = -datas_downs + "";
			}

			// The first speed sample only sets the reference time and speed.
			if (timebefore == null) {
				lastMs = speed;
				timebefore = System.currentTimeMillis();// 获得当前时间
			} else {
				long timenow = System.currentTimeMillis();
				// During the first two samples, NaN or more than 20 m/s is discarded as an
				// outlier.
				if (num < 3) {
					if (Double.isNaN(speed) || speed > 20) {
						lastMs = 0;
						return;
					}
				}
				// While no speed has been accepted yet, a sample above 5 m/s is skipped, so speed
				// cannot start from a high value.
				if (currentMs == 0 && lastMs == 0) {
					if (speed > 5) {
						return;
					} else {
						currentMs = speed;
						lastMs = currentMs;
					}
				}

				lastMs = speed;// 瞬时速度
				// Speed and calories update only when time has advanced since the last accepted
				// sample.
				if (timenow - timebefore != 0) {// 首先判断时间是否有改变
					// 算出来的速度是 m/s 需要*3.6 转换成千米/小时
					speed1 = Double.parseDouble(PublicUtil.keepNumPoint(
							lastMs * 3.6, 1)) + 0.5;
					if (!Double.isNaN(speed1)) {// 判断速度是否存在
						if (speed1 > maxSpeed) {
							maxSpeed = speed1;
							// The stored max speed is capped at 280 km/h, and each new maximum
							// replaces the single max-speed point record.
							if (maxSpeed >= 280) {
								maxSpeed = 280.00;
							}

							str_maxspeed = PublicUtil.keepNumPoint(maxSpeed, 1);

							if (db.isExit("3", str_starttime)) {
								db.delSportsDetailById("3", str_starttime);
							}
							SaveEndPoint("3");// 最高速度
						}

						if (speed1 < 0)
							speed1 = 0.00;
						if (!TextUtils.isEmpty(userWeight)) {
							double weight = Double.valueOf(userWeight);
							// Calories in kcal are speed in m/s times weight, 9.8, 0.6 and elapsed
							// seconds, divided by 4184, e.g. 18 km/h, 50 kg over 1 s gives about
							// 0.35.
							double reLiangTemp = speed1 / 3.6 * weight * 9.8
									* 0.6 * ((timenow - timebefore) / 1000.0) / 4184;
							reLiang = add(reLiang, reLiangTemp);
							str_reliang = PublicUtil.keepNumPoint(
									reLiang, 1);
						}
					} else {
						return;
					}
					// The reference time moves forward only for accepted samples.
					timebefore = timenow;
				}
			}
		}
	}

	// 保存运动数据
	private void saveData() {
		// The summary is written only once the ride exceeds 50 m; it is updated when a record with
		// this start time and user already exists, otherwise inserted.
		if (this.mileage > 50 && isSaveData) {
			boolean isHave = db.getSportDataById(str_starttime, uid);
			if (isHave) {
				db.updateSportsData(str_starttime, dataBean);
			} else {
				db.saveSportsData(dataBean);
			}
			isSaveData = false;
		}
	}

	public boolean isIsMap() {
		return IsMap;
	}

	public void setIsMap(boolean isMap) {
		IsMap = isMap;
	}

	public boolean isThreadDisable() {
		return threadDisable;
	}

	public void setThreadDisable(boolean threadDisable) {
		this.threadDisable = threadDisable;
	}

	/***************************************************************************
	 * 提供精确的加法运算。
	 * 
	 * @param v1
	 *            被加数
	 * @param v2
	 *            加数
	 * @return 两个参数的和
	 */

	public static double add(double v1, double v2) {
		// Building from the decimal strings avoids binary rounding noise, e.g. 0.1 plus 0.2 gives
		// 0.3 rather than 0.30000000000000004.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.add(b2).doubleValue();
	}

	@Override
	public void onDestroy() {
		// Clears pending ticks and messages first so no tick runs against the released location
		// source.
		myHandler.removeCallbacksAndMessages(null);
		Log.i("isStop", "false");
		isStop = true;
		if (gps != null) {
			gps.closeLocation();
			gps = null;
			// Per-ride figures reset only when a location source was still held.
			csh();
		}
		setThreadDisable(true);
		mSensorManager.unregisterListener(this);
		stopForeground(true);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Intent localIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		localIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent localPendingIntent = PendingIntent.getActivity(this, 0,
				localIntent, PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder;
		// API 26 and later need a notification channel before a foreground notification can be
		// shown.
		if (Build.VERSION.SDK_INT >= 26) {// 8.0 起前台通知需要渠道
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.createNotificationChannel(new NotificationChannel("gps", "骑行宝", NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, "gps");
		} else {
			builder = new Notification.Builder(this);
		}
		Notification localNotification = builder.setSmallIcon(R.drawable.icon_logo)
				.setContentTitle("骑行宝").setContentText("正在骑行中...").setContentIntent(localPendingIntent).build();
		startForeground(NOTIFY_FAKEPLAYER_ID, localNotification);
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	private void SaveEndPoint(String type) {
		// Nothing is stored until a position has been reported; the type string marks what the
		// point records.
		if (endLon.doubleValue() != 0.0 && endLat.doubleValue() != 0.0) {
			// 保存当前点。
			sd = new SportDetail(endLat + "", endLon + "", speed1 + "",
					endAlt, uid, str_starttime, str_mileage, "", "", type, "",
					"");
			db.saveSportDtail(sd);
		}
	}

	public class MsgBinder extends Binder {
		public GpsService getService() {
			return GpsService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Clients receive the Messenger binder, so all commands go through IncomingHandler.
		return messager.getBinder();
	}

	@Override
	public void unbindService(ServiceConnection conn) {
		super.unbindService(conn);
	}

	/**
	 * Registers for accelerometer events at normal rate; onDestroy unregisters the listener.
	 */
	private void initSensor() {
		// 获取传感器管理器
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// 加速度传感器
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// 注册Listener
		mSensorManager.registerListener(this, mSensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor == null) {
			return;
		}
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			float px = Math.abs(mX - x);
			float py = Math.abs(mY - y);
			float pz = Math.abs(mZ - z);
			float maxvalue = getMaxValue(px, py, pz);
			// Movement means the largest change on any axis since the last reading is at least
			// 0.13.
			if (maxvalue >= 0.13) {
				isMove = true;
			} else {
				isMove = false;
			}
			mX = x;
			mY = y;
			mZ = z;

		}
	}

	/**
	 * 获得SensorX、SensorY、SensorZ最大的value值
	 * 
	 * @param px
	 * @param py
	 * @param pz
	 * @return
	 */
	public float getMaxValue(float px, float py, float pz) {
		// Returns 0 when no axis is strictly the largest, e.g. when two axes tie for the largest
		// change, which counts as no movement.
		float maxvalue = 0;
		if (px > py && px > pz) {
			maxvalue = px;
		} else if (py > px && py > pz) {
			maxvalue = py;
		} else if (pz > px && pz > py) {
			maxvalue = pz;
		}
		return maxvalue;
	}

}
