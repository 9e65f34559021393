/*
 * Shows one recorded device track on an AMap map and lets the user share a snapshot of it or save
 * it as a local road book. onCreate reads the track id, IMEI, duration, end date and mileage from
 * the intent, initView prepares the map, and getData posts a request whose reply getJsonData turns
 * into stats text and the point list latlngList_path, which drawLine and onMapLoaded render and
 * frame. A share or road-book click stores its target in type and, after a one-second background
 * delay, posts message 1 so the main-thread handler starts getMapScreenShot. onMapScreenShot then
 * either saves a JPEG and opens the naming dialog (type 4) or passes the bitmap to initPics and
 * shareToAll, and ShareSDK results come back through UIHandler to handleMessage.
 */
package com.privibex.mobile.activity.guanjia;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mob.tools.utils.UIHandler;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.bean.LuShuBean;
import com.privibex.mobile.bean.Routeinfo;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.db.DataHelper;
import com.privibex.mobile.dialog.BaseConfirmDialog;
import com.privibex.mobile.dialog.JieBangDialog;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;
import com.privibex.mobile.util.PublicUtil;
import com.privibex.mobile.util.ShareUtils;
import com.valdelin.mobile.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own map screenshot listener, map-loaded listener, ShareSDK result listener
 * and Handler.Callback, so every asynchronous result lands in a method of this class.
 */
@SuppressLint("SimpleDateFormat")
public class HistoryTractDetailActivity extends BaseActivity implements
		View.OnClickListener, Handler.Callback, PlatformActionListener, AMap.OnMapScreenShotListener,AMap.OnMapLoadedListener {

	private MapView mMapView;
	@ViewInject(R.id.btn_back)
	private ImageView btn_back;
	@ViewInject(R.id.iv_right)
	private ImageView btn_right;
	@ViewInject(R.id.text_title)
	private TextView tv_title;

	private String id;
	/**
	 * Mileage in kilometres as text: it is shown with a "km" suffix, divided by time for the
	 * average speed and multiplied by 1000 for the road book, so it must parse as a double.
	 */
	private String mile = "0.00";
	/**
	 * Duration parsed as a long count of seconds, since mile * 3600 / time is shown as km/h; for
	 * example 12.5 km over 1800 gives 25.00 km/h.
	 */
	private String time;
	private String date;
	private String imei;

	/**
	 * Track points in server order after the coordinate shift in getJsonData; drawLine,
	 * onMapLoaded, getMapScreenShot and initRoadBook all read this one list.
	 */
	private ArrayList<LatLng> latlngList_path = new ArrayList<LatLng>();
	/**
	 * Two decimals with at least one integer digit, so 0.5 prints as "0.50".
	 */
	DecimalFormat df1 = new DecimalFormat("##0.00");
	
	// 总里程
	@ViewInject(R.id.tv_zlc)
	private TextView tv_totalmile;
	// 时长
	@ViewInject(R.id.tv_shichang)
	private TextView tv_times;
	// 日期
	@ViewInject(R.id.tv_endDate)
	private TextView tv_endDate;
	// 平均速度
	@ViewInject(R.id.tv_aversudu)
	private TextView tv_avg;
	
	// 起止时间
	String startDate = "";
	/**
	 * saveDate of the first and the last response element; with a one-element response only
	 * startDate is set and endDate stays empty.
	 */
	String endDate = "";

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// What 1 comes from the share-click threads, 103 from a successful initRoadBook; every
			// other code, including 104, is treated as a failed road book.
			if (msg.what == 1) {

				getMapScreenShot(null);
			} else if (msg.what == 103) {
				dismissDialog();
				MyTools.showToast(context, "路书已生成！");
				finish();
			} else {
				dismissDialog();
				MyTools.showToast(context, "路书生成失败！");
			}
		}
	};

	@ViewInject(R.id.tv_lusu)
	private TextView tv_lusu;

	@ViewInject(R.id.ll_share)
	private LinearLayout ll_share;

	@ViewInject(R.id.iv_share_weixin)
	private ImageView iv_weixin;

	@ViewInject(R.id.iv_share_weibo)
	private ImageView iv_weibo;

	@ViewInject(R.id.iv_share_pyq)
	private ImageView iv_pyq;

	@ViewInject(R.id.iv_share_lusu)
	private ImageView iv_lusu;

	@ViewInject(R.id.tv_cancle)
	private TextView tv_cancle;

	@ViewInject(R.id.v_fgc)
	private View v_fgc;

	@ViewInject(R.id.iv_map_temp)
	private ImageView iv_map_temp;

	@ViewInject(R.id.rl_all)
	private RelativeLayout rl_all;

	//路书对话框
	private JieBangDialog jieBang;

	private DataHelper dataHelper;

	// 路书标题
	private String name;

	/**
	 * Base name of the cached share image, uid followed by the track id; isShotExit looks for it
	 * and initPics passes it to the screen capture.
	 */
	private String path;

	private UiSettings mUiSettings;
	private AMap aMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actvity_his_tract_detail);
		ViewUtils.inject(this);

		mMapView = (MapView) findViewById(R.id.bmapView);
		// MapView needs the activity lifecycle forwarded to it, which is why onResume, onPause,
		// onSaveInstanceState and onDestroy each call the matching map method.
		mMapView.onCreate(savedInstanceState);

		shareUtil = new ShareUtils(context, mMapView);
		dataHelper = new DataHelper(context);

		ActivityTaskManager.getInstance().putActivity(
				"HistoryTractDetailActivity", this);

		id = getIntent().getStringExtra("id");
		imei = getIntent().getStringExtra("imei");

		// 耗时
		time = getIntent().getStringExtra("time");
		// 结束时间
		date = getIntent().getStringExtra("date");

		mile = getIntent().getStringExtra("mile");

		// 图片名称：用户id + 轨迹id
		path = Privibex_constant.uid + id;

		// initView must run before getData, because the reply handler draws on aMap, which
		// initView obtains.
		initView();
		getData();
	}

	private void getData() {
		// Without a network nothing is requested, no progress dialog is shown and the map stays
		// empty.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			Toast.makeText(context, R.string.net_tip, Toast.LENGTH_LONG).show();
			return;
		}
		showProgressDialog("数据加载中...");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("imei", imei);
		params.addQueryStringParameter("lId", id);
		httpSendPost("http://api.example:800/app/findOneLocation.action", params);
	}

	@Override
	protected void doSuccessResult(String result) {
		super.doSuccessResult(result);
		getJsonData(result);
	}

	protected void getJsonData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int code = jsonObject.getInt("code");
			String msg = jsonObject.getString("message");
			// Only code 0 fills the views; any other code shows the server's message and leaves
			// the list empty.
			if (code == 0) {
				long times = Long.valueOf(time);
				String str_haoshi = MyTools.fromTimetoString(times);

				// A zero duration skips the average, which would otherwise be a division by zero
				// giving an infinite speed.
				if (times != 0) {
					tv_avg.setText(PublicUtil.setSpanSize(
							context,
							df1.format(Double.valueOf(mile) * 3600
									/ times)
									+ "km/h", R.dimen.left_h_size,20));
				}

				if (!TextUtils.isEmpty(date)) {
					// Drops the year and rewrites the separators, so a value shaped "yyyy-MM-dd
					// HH:mm" becomes "MM月dd日 HH:mm".
					date = date.substring(date.indexOf("-") + 1)
							.replaceFirst("-", "月").replaceFirst(" ", "日 ");
				}
				tv_endDate.setText(date);
				
				tv_totalmile.setText(PublicUtil.setSpanSize(
						context,
						mile + "km", R.dimen.left_h_size,20));
				// 列表时间
				tv_times.setText(str_haoshi);

				JSONArray array = jsonObject.getJSONArray("response");
				int lenth = array.length();
				for (int i = 0; i < lenth; i++) {
					JSONObject obj = array.getJSONObject(i);
					if (i == 0) {
						startDate = obj.getString("saveDate");
					} else if (i == lenth - 1) {
						endDate = obj.getString("saveDate");
					}
					// Each point is stored with 0.006 taken off its latitude and 0.0065 off its
					// longitude; these shifted values are also the ones later saved in the road
					// book.
					LatLng lat = new LatLng(obj.getDouble("latitude")  - 0.006,obj.getDouble("longitude") - 0.0065);
					latlngList_path.add(lat);
				}

				drawLine(latlngList_path);
				// Called directly as well as by the map-loaded listener, because the listener
				// returns early while fewer than two points exist; this call frames the track once
				// they do.
				onMapLoaded();
			} else {
				MyTools.showToast(context, msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			MyTools.showToast(context, "数据加载失败！");
		}
	}

	private void initView() {
		tv_title.setText("设备轨迹");
		btn_back.setVisibility(View.VISIBLE);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setImageResource(R.drawable.share_v1);
		iv_lusu.setOnClickListener(this);
		iv_lusu.setVisibility(View.VISIBLE);
		tv_lusu.setVisibility(View.VISIBLE);
		btn_right.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		iv_weixin.setOnClickListener(this);
		iv_pyq.setOnClickListener(this);
		iv_weibo.setOnClickListener(this);
		tv_cancle.setOnClickListener(this);
		// The guard makes the map set up only once, at zoom 8, with its load listener pointing
		// here.
		if (aMap == null) {
			aMap = mMapView.getMap();
			aMap.moveCamera(CameraUpdateFactory.zoomTo(8));
			aMap.setOnMapLoadedListener(this);//设置地图加载完成监听事件
			aMap.setMapTextZIndex(2);//将地图文字显示在上层
			mUiSettings = aMap.getUiSettings();
			mUiSettings.setCompassEnabled(true);
			mUiSettings.setZoomPosition(0);// 设置缩放控件的位置
		}
	}

	/**
	 * Does nothing for an empty list; otherwise clears the map, adds start and end markers, draws
	 * the line only for two or more points and centres on the middle element, index 2 for five
	 * points, at zoom 15 with a 30 degree tilt.
	 */
	private void drawLine(ArrayList<LatLng> list) {
		if (list.size() > 0) {
			LatLng startlon;
			LatLng endlon;
			aMap.clear();
			
			// PublicUtil.diffDate on the first and last saveDate decides which end gets the start
			// marker; the polyline keeps list order either way.
			if (PublicUtil.diffDate(startDate, endDate)) {
				startlon = list.get(0);
				endlon = list.get(list.size() - 1);
			} else {
				startlon = list.get(list.size() - 1);
				endlon = list.get(0);
			}
			
			aMap.addMarker(new MarkerOptions().position(startlon).title("起点").icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.nav_route_result_start_point))));
			if (latlngList_path.size() > 1) {
				PolylineOptions polylineOptions = new PolylineOptions().addAll(list).color(Color.GREEN).width(10);
				aMap.addPolyline(polylineOptions);
			}
			aMap.addMarker(new MarkerOptions().position(endlon).title("终点").icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.nav_route_result_end_point))));
			aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(list.get(list.size()/2), 15, 30, 0)));
		}
	}


	@Override
	protected void onResume() {
		// Any dialog left open by MyTools is closed before the activity resumes.
		MyTools.dismissDialog();
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	private ShareUtils shareUtil;

	// 分享类型 1 新浪 ：2 微信：3 朋友圈：4路书
	private int type = 1;

	// 显示分享弹出框
	public void intoDialogButtom(View view) {
		// v_fgc is shown and hidden in step with the share panel.
		v_fgc.setVisibility(View.VISIBLE);
		Animation animation1 = AnimationUtils.loadAnimation(context,
				R.anim.push_bottom_in);
		view.setAnimation(animation1);
		view.setVisibility(View.VISIBLE);
	}

	// 隐藏弹出框
	public void outDialogButtom(View view) {
		v_fgc.setVisibility(View.GONE);
		Animation animation2 = AnimationUtils.loadAnimation(context,
				R.anim.push_bottom_out);
		view.setAnimation(animation2);
		view.setVisibility(View.GONE);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.iv_right:
			intoDialogButtom(ll_share);
			break;
		case R.id.iv_share_weixin:
			outDialogButtom(ll_share);
			type = 2;
			System.gc();
			// The worker thread waits one second after the panel starts hiding, then hands control
			// back to the main thread through message 1, since the map capture runs there.
			new Thread(new Runnable() {

				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(1);
				}
			}).start();
			break;
		case R.id.iv_share_pyq:
			outDialogButtom(ll_share);
			type = 3;
			System.gc();
			new Thread(new Runnable() {

				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(1);
				}
			}).start();

			break;
		case R.id.iv_share_weibo:
			outDialogButtom(ll_share);
			type = 1;
			System.gc();
			new Thread(new Runnable() {

				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(1);
				}
			}).start();

			break;

		case R.id.iv_share_lusu:
			outDialogButtom(ll_share);
			// A road book needs at least one point; the panel is already hidden when this check
			// fails.
			if (latlngList_path == null || latlngList_path.size() == 0) {
				MyTools.showToast(context, "路书相关数据异常!");
				return;
			}
			type = 4;
			System.gc();
			new Thread(new Runnable() {

				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(1);
				}
			}).start();
			break;
		case R.id.tv_cancle:
			outDialogButtom(ll_share);
			break;
		default:
			break;
		}
	}

	/**
	 * A cached image for this track is reused for sharing, but type 4 always takes a fresh
	 * capture; the capture result arrives later in onMapScreenShot while the camera moves to the
	 * first point.
	 */
	public void getMapScreenShot(View v) {
		showProgressDialog("数据处理中...");
		// 已经生成过
		String imagPath = isShotExit();
		if (imagPath.equals("") || type == 4) {
			aMap.getMapScreenShot(this);
			//将地图移动到选定的位置
			if (!latlngList_path.isEmpty()) {
				aMap.animateCamera(CameraUpdateFactory.changeLatLng(latlngList_path.get(0)));
			}
		} else {
			shareToAll(imagPath);
		}
	}

	// 判断分享照片是否生成
	private String isShotExit() {
		// Returns the absolute path of externalStorage/privibex/mapShoot/<path>.jpg when that file
		// exists, otherwise an empty string, which getMapScreenShot treats as not cached.
		boolean flag = false;
		File ss = new File(Environment.getExternalStorageDirectory()
				+ "/privibex/mapShoot/" + path + ".jpg");
		if (ss.exists()) {
			flag = true;
		}
		return flag ? ss.getAbsolutePath() : "";
	}

	@Override
	public void onMapScreenShot(Bitmap bitmap) {
		// A null bitmap ends the flow with a toast whatever type was chosen.
		if (bitmap == null) {
			dismissDialog();
			MyTools.showToast(context, "分享失败,请稍后重试");
		} else {
			switch (type) {
			case 4:
				try {
					// Only the MEDIA_UNMOUNTED state stops the save here; other storage states go
					// on to the file write.
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_UNMOUNTED)) {
						dismissDialog();
						MyTools.showToast(context, "请插入sd卡");
						return;
					}
					// Road-book images are named uid_timestamp.jpg, so each save makes a new file
					// instead of reusing the per-track share image.
					File ss = new File(Environment.getExternalStorageDirectory()
							+ "/privibex/mapShoot/" + Privibex_constant.uid + "_"
							+ new SimpleDateFormat("yyyyMMddHHmmss")
									.format(new Date()) + ".jpg");
					ss.getParentFile().mkdirs();
					if (!ss.exists()) {
						try {
							ss.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					FileOutputStream fos = new FileOutputStream(ss);
					// JPEG at quality 60; a false result is reported as low memory and no dialog
					// opens.
					boolean b = bitmap.compress(Bitmap.CompressFormat.JPEG, 60,
							fos);
					try {
						fos.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (b) {
						String imagPath = ss.getAbsolutePath();
						// 路书图片
						String absolutePath = imagPath.substring(imagPath
								.lastIndexOf("/") + 1);

						setToRoadBook(absolutePath);
						dismissDialog();
					} else {
						dismissDialog();
						MyTools.showToast(context, "手机内存不足！");
					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
					dismissDialog();
					MyTools.showToast(context, "路书生成失败！");
				}
				break;
			default:
				// 分享图片
				initPics(bitmap, path);
				break;
			}

		}

	}

	/**
	 * Set from the dialog after it is shown and read when the right button is pressed.
	 */
	EditText et_name = null;

	/**
	 * The right button dismisses the dialog before checking the name, so an empty name closes it
	 * with a toast and the user must start again; a valid name is trimmed, limited to 12
	 * characters by the filter, and saved on a worker thread.
	 */
	private void setToRoadBook(final String absolutePath) {
		jieBang = new JieBangDialog(context, "提示", "取消", "确定",
				new BaseConfirmDialog.OnActionClickListener() {

					public void onActionRight(BaseConfirmDialog dilaog) {
						dilaog.dismiss();

						name = et_name.getText().toString().trim();

						if (TextUtils.isEmpty(name)) {
							MyTools.showToast(context, "路书名称不能为空！");
							return;
						}

						showProgressDialog("正在创建路书...");
						PublicUtil.hidenSoftInput(HistoryTractDetailActivity.this);

						new Thread(new Runnable() {

							public void run() {
								// 创建路书
								initRoadBook(absolutePath);
							}
						}).start();

					}

					public void onActionLeft(BaseConfirmDialog dilaog) {
						dilaog.dismiss();
					}

					
				});
		jieBang.show();
		jieBang.getContent().setText("请为当前路书设置名称");
		jieBang.getContent().setTextColor(Color.parseColor("#ffb2b2b2"));
		et_name = jieBang.getPassWordEdit();
		et_name.setInputType(InputType.TYPE_CLASS_TEXT);
		et_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				12) });
		et_name.setHint("标题(12字以内)...");
	}

	@SuppressLint({ "ShowToast", "SimpleDateFormat" })
	private void initRoadBook(String absolutePath) {
		String routeinfo = "";
		StringBuffer sb = new StringBuffer(routeinfo);
		if (latlngList_path != null) {
			int size = latlngList_path.size();
			for (int i = 0; i < size; i++) {
				LatLng latlon = latlngList_path.get(i);
				String latr = latlon.latitude + "";
				String lon = latlon.longitude + "";
				if (!TextUtils.isEmpty(latr) && !TextUtils.isEmpty(lon)) {
					sb.append(latr + "," + lon);
					sb.append(";");
				}
			}
			routeinfo = sb.toString().trim();
			String rid = Privibex_constant.uid + "_" + System.currentTimeMillis();

			LuShuBean lusuBean = new LuShuBean(rid, Privibex_constant.uid, "", "",
					"1", "0", "0", "0", "0", "0", "0", name,
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
							.format(new Date()), absolutePath, "", "1",
					(Double.parseDouble(mile) * 1000) + "", "1", routeinfo, "",
					"", "0", "0", "0", "0", "0");

			// 存路书
			boolean flags = latlngList_path.size() >= 2
					&& dataHelper.saveBookRoadDetail(lusuBean);

			// 位置点集合
			ArrayList<Routeinfo> Routeinfos = new ArrayList<Routeinfo>();

			// Only the first and last points are saved as route points, typed "1" and "2";
			// saveBookRoadDetail runs only when the list has at least two points, and the outcome
			// returns to the main thread as message 103 or 104.
			if (latlngList_path != null && latlngList_path.size() >= 2) {
				// 起点
				Routeinfo start = new Routeinfo(rid, "", "", "",
						latlngList_path.get(0).latitude + "",
						latlngList_path.get(0).longitude + "", "起点", "1", "",
						"0", "");
				// 终点
				Routeinfo end = new Routeinfo(rid, "", "", "",
						latlngList_path.get(latlngList_path.size() - 1).latitude
								+ "",
						latlngList_path.get(latlngList_path.size() - 1).longitude
								+ "", "终点", "2", "", "0", "");
				Routeinfos.add(start);
				Routeinfos.add(end);
				// 存路书点
				dataHelper.saveBookRoadLoc(Routeinfos, rid);

				if (flags) {
					handler.sendEmptyMessage(103);
				} else {
					handler.sendEmptyMessage(104);
				}
				return;
			}

			handler.sendEmptyMessage(104);

		} else {

			MyTools.showToast(context, "路书数据异常!");

		}

	}

	/**
	 * Swaps the live map for an ImageView holding the captured bitmap, then after three seconds
	 * captures rl_all to a file named by path and shares it; handleMessage later swaps the map
	 * back.
	 */
	private void initPics(Bitmap bitmap, final String path) {

		// 截图显示
		mMapView.setVisibility(View.GONE);
		iv_map_temp.setVisibility(View.VISIBLE);
		iv_map_temp.setImageBitmap(bitmap);

		handler.postDelayed(new Runnable() {

			public void run() {
				// 通过截屏来获取所有的view
				String ss = PublicUtil.screenShoot(rl_all, path);
				shareToAll(ss);
			}
		}, 3000);
	}

	/**
	 * Type 1 goes to share_to_sina and types 2 and 3 to share_to_weixin with WECHAT or
	 * WECHATMOMENTS; any other type only closes the dialog, and an empty path gives a failure
	 * toast.
	 */
	private void shareToAll(String ss) {
		dismissDialog();
		if (!TextUtils.isEmpty(ss)) {
			if (type == 1)
				shareUtil.share_to_sina(null, "运动数据", "骑行宝运动轨迹分享", ss, this);
			else if (type == 2)
				shareUtil.share_to_weixin(WECHAT, rl_all, "运动数据", "骑行宝运动轨迹分享", 1,ss, this);
			else if (type == 3)
				shareUtil.share_to_weixin(WECHATMOMENTS, rl_all, "运动数据","骑行宝运动轨迹分享", 1, ss, this);
		} else {
			MyTools.showToast(context, "分享失败");
		}
	}

	/**
	 * Fits the camera to every tenth point plus the last one with 60 pixels of padding, so 25
	 * points use indices 0, 10, 20 and 24.
	 */
	public void onMapLoaded() {
		if (latlngList_path == null || latlngList_path.size() < 2) {
			return;
		}

		LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
		int size = latlngList_path.size();
		for (int i = 0; i < size; i = i + 10) {
			boundsBuilder.include(latlngList_path.get(i));
		}
		boundsBuilder.include(latlngList_path.get(size - 1));

		LatLngBounds bounds = boundsBuilder.build();
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 60));
	}

	/**
	 * Results are packed as arg1 1 success, 2 error, 3 cancel, with the action in arg2, and sent
	 * through UIHandler with this activity as callback so handleMessage decodes them.
	 */
	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	public void onCancel(Platform plat, int action) {
		MyTools.dismissDialog();
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	public void onError(Platform plat, int action, Throwable t) {
		t.printStackTrace();

		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
	}

	/**
	 * Compared case-insensitively with Platform.getName in handleMessage; WECHAT and WECHATMOMENTS
	 * are also passed to share_to_weixin.
	 */
	public static final String SINAWEIBO = "SinaWeibo";
	public static final String WECHAT = "Wechat";
	public static final String WECHATFAVORITE = "WechatFavorite";
	public static final String WECHATMOMENTS = "WechatMoments";

	@Override
	public boolean handleMessage(Message msg) {
		// Every result first closes the dialog and restores the live map that initPics replaced.
		MyTools.dismissDialog();
		String text = ShareUtils.actionToString(msg.arg2);
		iv_map_temp.setImageBitmap(null);
		iv_map_temp.setVisibility(View.GONE);
		mMapView.setVisibility(View.VISIBLE);

		switch (msg.arg1) {
		case 1: {
			// 成功
			Platform plat = (Platform) msg.obj;
			String platName = plat.getName();
			// Success on the two WeChat constants sets an empty text, so no toast is shown for
			// them.
			if (platName.equalsIgnoreCase(SINAWEIBO)) {
				text = context.getString(R.string.share_sinaweibo_success);
			}
			if (platName.equalsIgnoreCase(WECHAT)) {
				text = "";
			}
			if (platName.equalsIgnoreCase(WECHATMOMENTS)) {
				text = "";
			}
			break;
		}
		case 2: {
			// 失败
			if ("WechatClientNotExistException".equals(msg.obj.getClass()
					.getSimpleName())) {
				text = context.getString(R.string.wechat_client_inavailable);
			} else if ("WechatTimelineNotSupportedException".equals(msg.obj
					.getClass().getSimpleName())) {
				text = context.getString(R.string.wechat_client_inavailable);
			} else {
				text = context.getString(R.string.share_failed);
			}
			break;
		}
		case 3: {
			// 取消
			text = "取消分享！";
			break;
		}
		default:
			break;
		}

		if (!TextUtils.isEmpty(text)) {
			Toast.makeText(context, text, Toast.LENGTH_LONG).show();
		}

		return false;
	}

}
