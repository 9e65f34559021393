/*
 * Shows a cycling team's detail screen, built from a HashMap passed as the "data" extra, and from
 * it either opens the team's road book or starts a group ride. Both actions fetch the route from
 * findRoute.action through the base class's httpSendPost, whose doSuccessResult and doFailResult
 * callbacks come back here. The method field says which request a reply belongs to, and flag says
 * what to do with the parsed route. Picking a road book from a list imports it through
 * saveMRoute.action, after which the screen switches to viewing mode.
 */
package com.privibex.mobile.activity.v2new;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.bean.LuShuBean;
import com.privibex.mobile.bean.Routeinfo;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.dialog.BaseConfirmDialog;
import com.privibex.mobile.dialog.ConfirmDialog;
import com.privibex.mobile.dialog.TopPopupWindow;
import com.privibex.mobile.myview.GestureFrameLayout;
import com.privibex.mobile.util.ButtonColorFilter;
import com.privibex.mobile.util.MyTools;
import com.valdelin.mobile.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BikeGroupDetailActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.btn_back)
	private ImageView btn_back;
	@ViewInject(R.id.btn_right)
	private Button btn_right;
	@ViewInject(R.id.text_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_name)
	private Button tv_name;
	@ViewInject(R.id.btn_start)
	private Button btn_start;
	@ViewInject(R.id.btn_start1)
	private ImageView btn_start1;
	@ViewInject(R.id.btn_add)
	private ImageView btn_add;
	@ViewInject(R.id.gf_layout)
	private GestureFrameLayout gestureFrameLayout;
	/**
	 * rid and mid identify the route and the team in each request; rid is overwritten when a road
	 * book is picked from the list.
	 */
	private String rid, mid = "";
	/**
	 * Points of the fetched route, first the track points parsed from locus and then the waypoints
	 * from routeinfos; doSuccessResult clears it before each parse so repeated fetches do not pile
	 * up.
	 */
	private List<Routeinfo> Routeinfos = new ArrayList<Routeinfo>();
	/**
	 * Zero while the team has no road book, in which case the road-book controls show the popup
	 * instead of fetching; set to 1 after a successful import.
	 */
	private int type = 0;
	private TopPopupWindow tipPop;
	/**
	 * Chooses what a parsed route is used for: 0 opens it in AddNewRoadBookActivity, 1 starts the
	 * group ride; it also decides whether a failed fetch still starts the ride.
	 */
	private int flag = 0;
	/**
	 * Tags the pending request for the shared callbacks: 1000 is the route fetch, 1001 the
	 * road-book import.
	 */
	private int method = 1000;
	private HashMap<String, String> map;
	/**
	 * Route fetched last; startBike reuses it instead of fetching again while it is non-null.
	 */
	private LuShuBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_bike_group_detai_layout);
		ViewUtils.inject(this);
		gestureFrameLayout.attachToActivity(this);
		initData();
	}

	/**
	 * Sets method before posting so that doSuccessResult hands the reply to parseJosn.
	 */
	private void getData() {
		method = 1000;
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Privibex_constant.uid);
		params.addBodyParameter("mid", mid);
		params.addBodyParameter("id", rid);
		showProgressDialog("数据加载中...");
		httpSendPost("http://api.example:800/app/findRoute.action", params);
	}

	/**
	 * Builds the Routeinfo list and a LuShuBean from the "response" object, then navigates
	 * according to flag. getString throws JSONException for any absent key, so every field read
	 * here must be present or the whole reply is treated as a failure.
	 */
	private void parseJosn(String result) {
		try {
			if (TextUtils.isEmpty(result)) {
				return;
			}
			JSONObject json1 = new JSONObject(result);
			JSONObject obj = json1.getJSONObject("response");
			String name = obj.getString("name");
			String date = obj.getString("createdate");
			String path = obj.getString("routeimg");

			String temp1 = obj.getString("distance");
			String temp2 = obj.getString("isroute");
			// These local rid and type shadow the fields, so the fields keep the values taken from
			// the intent.
			String rid = obj.getString("id");
			String type = obj.getString("type");
			// ispublish is passed as "1" in every case; the server's value goes into ispub.
			String ispublish = "1";
			String locus = obj.getString("locus");
			String ispub = obj.getString("ispublish");
			String head_path = obj.getString("userimg");
			String userName = obj.getString("uname");
			String looks = obj.getString("concerned");
			String zans = obj.getString("praisecount");
			String collects = obj.getString("conactcount");
			String downs = obj.getString("downcount");
			String downCode = obj.getString("sharecode");
			String shareUrl = obj.getString("sharepath");
			String editTime = obj.getString("editdate");
			String editUser = obj.getString("ouname");
			String isDown = obj.getString("isdown");
			String isPraise = obj.getString("ispraise");
			String isConact = obj.getString("isconact");
			if (!TextUtils.isEmpty(locus)) {
				// Points are separated by ";" and each is "lat,lng[,date[,position[,…,adCode]]]"
				// with field 4 not read; for example "30.1,120.2,t,addr" gives date "t", position
				// "addr" and adCode "0".
				String[] locuss = locus.split(";");
				int locuSize = locuss.length;
				for (int k = 0; k < locuSize; k++) {
					String[] routes = locuss[k].split(",");
					if (routes != null) {
						String latitude = routes[0];
						String longitude = routes[1];
						String position = "";
						if (routes.length >= 4)
							position = routes[3];
						// Sequence numbers put the first point at "1" and the last at "2", with
						// middle points numbered from 3: three points (k = 0, 1, 2) yield "1",
						// "3", "2". A single point ends up as "2" because the last-point rule is
						// checked after the first-point value.
						String serialNo = "1";
						if (k >= 1)
							serialNo = new StringBuilder().append(k + 2)
									.toString();
						if (k == locuSize - 1)
							serialNo = "2";
						String rDate = "";
						if (routes.length >= 3)
							rDate = routes[2];
						String imgpath = "";
						String rTemp1 = "";
						// rTemp2 "0" marks track points, as opposed to "1" for the waypoints read
						// below.
						String rTemp2 = "0";
						String adCode = "0";
						if (routes.length >= 6)
							adCode = routes[5];
						Routeinfo routeinfo = new Routeinfo(rid, rDate, imgpath,
								"", latitude, longitude, position, serialNo,
								rTemp1, rTemp2, adCode);
						Routeinfos.add(routeinfo);
					}
				}
			}
			JSONArray array = obj.getJSONArray("routeinfos");
			int lenth = array.length();
			for (int j = 0; j < lenth; j++) {
				JSONObject routeinfoObj = array.getJSONObject(j);
				String latitude = routeinfoObj.getString("latitude");
				String longitude = routeinfoObj.getString("longitude");
				String position = routeinfoObj.getString("address");
				String serialNo = routeinfoObj.getString("sort");
				String rDate = routeinfoObj.getString("createdate");
				String imgpath = routeinfoObj.getString("routeimg");
				String rTemp1 = routeinfoObj.getString("routedesc");
				String rTemp2 = "1";
				String locPath = "";
				String adCode = "";
				if (!TextUtils.isEmpty(imgpath)) {
					// A waypoint image gets a local cache path built from the file name after the
					// last "/": "x/y/p.jpg" becomes cacheDir_lusu + "p.jpg". An empty imgpath
					// leaves locPath empty.
					locPath = new StringBuilder().append(
							Privibex_constant.cacheDir_lusu).append(
							imgpath.substring(imgpath.lastIndexOf("/") + 1))
							.toString();
				}
				Routeinfo routeinfo = new Routeinfo(rid, rDate, locPath,
						imgpath, latitude, longitude, position, serialNo,
						rTemp1, rTemp2, adCode);
				Routeinfos.add(routeinfo);

			}
			String uid = obj.getString("uid");
			String routeinfo = obj.getString("alllocus");
			String locPath = "";
			if (!TextUtils.isEmpty(path)) {
				// The bean gets only the bare file name of the route image, without the cache
				// directory.
				locPath = path.substring(path.lastIndexOf("/") + 1);
			}
			bean = new LuShuBean(rid, uid, head_path, userName,
					new StringBuilder().append(type).toString(), ispublish,
					ispub, looks, zans, collects, downs, name, date, locPath,
					path, "0", temp1, temp2, routeinfo, downCode, shareUrl,
					editUser, editTime, isDown, isPraise, isConact);

		} catch (JSONException e) {
			// On a JSON error, the bean and points are cleared and the reply is handled as a failed
			// fetch.
			e.printStackTrace();
			bean = null;
			Routeinfos.clear();
			if (flag == 0) {
				MyTools.showToast(context, "请求失败,请重试！");
			}
			doFailResult();
			return;
		}
		// With flag 0 the road book is shown in AddNewRoadBookActivity with flag 3 and this screen
		// stays open; otherwise the group ride starts and this screen closes.
		if (bean != null) {
			if (flag == 0) {
				Intent intent = new Intent(context,
						AddNewRoadBookActivity.class);
				intent.putExtra("lusuBean", bean);
				intent.putExtra("routeinfos", (Serializable) Routeinfos);
				intent.putExtra("flag", 3);
				startActivity(intent);
			} else {
				Intent intent = new Intent(context,
						GroupStartBikeActivity.class);
				intent.putExtra("lusuBean", bean);
				intent.putExtra("routeinfos", (Serializable) Routeinfos);
				intent.putExtra("cdMap", map);
				startActivity(intent);
				finish();
			}
		} else {
			if (flag != 0) {
				Intent intent = new Intent(context,
						GroupStartBikeActivity.class);
				intent.putExtra("lusuBean", bean);
				intent.putExtra("routeinfos", (Serializable) Routeinfos);
				intent.putExtra("cdMap", map);
				startActivity(intent);
				finish();
			} else
				MyTools.showToast(context, "尚未上传路书！");

		}
	}

	/**
	 * Reads rid, mid and type from the "data" map; without the extra they keep their defaults (rid
	 * null, mid "", type 0).
	 */
	private void initData() {
		map = (HashMap<String, String>) getIntent().getSerializableExtra("data");
		if (map != null) {
			rid = map.get("rid");
			mid = map.get("mid");
			String temp = map.get("type");
			if (!TextUtils.isEmpty(temp)) {
				type = Integer.parseInt(temp);
			}
		}
		tipPop = new TopPopupWindow(context, this, false, R.layout.d_dwxq);
		ActivityTaskManager.getInstance().putActivity("BikeGroupDetailActivity",
				this);
		btn_right.setVisibility(View.VISIBLE);
		btn_back.setVisibility(View.VISIBLE);
		tv_title.setText("车队详情");
		btn_right.setBackgroundResource(0);
		btn_right.setOnClickListener(this);
		btn_back.setOnClickListener(this);

		btn_start.setOnClickListener(this);
		btn_start1.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		tv_name.setOnClickListener(this);
		ButtonColorFilter.setButtonFocusChanged(tv_name);
		ButtonColorFilter.setButtonFocusChanged(btn_start);
		// A non-zero type means the team already has a road book, so the icon and label switch to
		// viewing it.
		if (type != 0) {
			btn_add.setImageResource(R.drawable.chedui_achaka);
			tv_name.setText("查看路书");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// tv_name and btn_add act alike: with no road book they show the popup below btn_add,
		// otherwise they fetch and view the route.
		case R.id.tv_name:
			if (type == 0) {
				tipPop.showAsDropDown(btn_add, -10, 15);
			} else {
				flag = 0;
				getData();
			}

			break;
		case R.id.btn_add:
			if (type == 0) {
				tipPop.showAsDropDown(btn_add, -10, 15);
			} else {
				flag = 0;
				getData();
			}

			break;
		case R.id.btn_start1:
			flag = 1;
			startBike();
			break;
		case R.id.btn_start:
			flag = 1;
			startBike();
			break;
		case R.id.btn_back:
			finish();
			break;
		// Opens BookRoadListActivity to pick a road book to import, refused while the "isdw"
		// preference is true.
		case R.id.ll_tjsb:
			boolean isdw = baseShared.getBoolean("isdw", false);
			if (!isdw) {
				if (tipPop != null)
					tipPop.dismiss();
				Intent intent = new Intent(context, BookRoadListActivity.class);
				startActivityForResult(intent, 100);

			} else {
				MyTools.showToast(context, "请先结束本次骑行\n再导入其他路书！");
			}

			break;
		// Fetches and views the route like the road-book buttons, closing the popup first.
		case R.id.ll_shouq:
			flag = 0;
			if (tipPop != null)
				tipPop.dismiss();
			getData();
			break;
		default:
			break;
		}
	}

	/**
	 * 开始骑行
	 */
	private void startBike() {
		// Checks in order that the personal ride has ended ("isEnd", true when unset), that any
		// stored ride "mid" is empty or this team's, and that GPS is on. Only then does it start
		// the ride, directly when bean is cached, or after getData with flag already 1 so that
		// parseJosn starts it.
		boolean isEnd = baseShared.getBoolean("isEnd", true);
		if (isEnd) {// 上次个人骑行结束 才可以开始组队骑行。
			String tempMid = baseShared.getString("mid", "");
			if (TextUtils.isEmpty(tempMid) || tempMid.equals(mid)) {
				if (MyTools.isGPSopen(context)) {
					if (bean != null) {
						Intent intent = new Intent(context,
								GroupStartBikeActivity.class);
						intent.putExtra("lusuBean", bean);
						intent.putExtra("routeinfos", (Serializable) Routeinfos);
						intent.putExtra("cdMap", map);
						startActivity(intent);
						finish();
					} else {
						getData();
					}

				} else {
					showGpsDialog();
				}
			} else {
				MyTools.showToast(context, "请先结束上次骑行活动！");
			}
		} else {
			MyTools.showToast(context, "抱歉!请结束个人骑行\n再进行组队骑行！");
		}
	}

	/**
	 * The left action opens location settings with request code 100, which the road-book list also
	 * uses, so onActivityResult tells them apart only by result code 101. Exceptions from building
	 * or showing the dialog are printed and dropped.
	 */
	private void showGpsDialog() {
		try {
			new ConfirmDialog(context, "使用此功能需要开启GPS定位功能，是否马上开启？",
					"确定", "取消", new BaseConfirmDialog.OnActionClickListener() {

						@Override
						public void onActionRight(BaseConfirmDialog dialog) {
							dialog.dismiss();

						}

						@Override
						public void onActionLeft(BaseConfirmDialog dialog) {
							Intent intent = new Intent(
									android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivityForResult(intent, 100);
							dialog.dismiss();
						}
					}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 101 from the road-book list carries the picked rid, which replaces this screen's
		// rid and is imported.
		if (requestCode == 100 && resultCode == 101) {
			rid = data.getStringExtra("rid");
			uploadLuShu(rid);
		}
	}

	/**
	 * Sets method to 1001 so that the reply is handled as an import, not as route data.
	 */
	private void uploadLuShu(String rid) {
		method = 1001;
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Privibex_constant.uid);
		params.addBodyParameter("mid", mid);
		params.addBodyParameter("rid", rid);
		MyTools.addCommonParams(params);
		showProgressDialog("正在导入路书...");
		httpSendPost("http://api.example:800/app/saveMRoute.action", params);
	}

	@Override
	protected void doFailResult() {
		// A failed route fetch while starting a ride (flag not 0) still opens
		// GroupStartBikeActivity with whatever bean and points are held, then the base handling
		// runs.
		if (method == 1000 && flag != 0) {
			Intent intent = new Intent(context, GroupStartBikeActivity.class);
			intent.putExtra("lusuBean", bean);
			intent.putExtra("routeinfos", (Serializable) Routeinfos);
			intent.putExtra("cdMap", map);
			startActivity(intent);
			finish();
		}
		super.doFailResult();
	}

	@Override
	protected void doSuccessResult(String result) {
		super.doSuccessResult(result);
		if (method == 1000) {
			if (Routeinfos != null)
				Routeinfos.clear();
			parseJosn(result);
		} else {
			bean = null;
			Routeinfos.clear();
			type = 1;
			btn_add.setImageResource(R.drawable.chedui_achaka);
			tv_name.setText("查看路书");
			MyTools.showToast(context, "成功导入路书!");
		}
	}

}
