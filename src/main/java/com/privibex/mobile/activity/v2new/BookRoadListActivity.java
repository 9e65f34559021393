/*
 * Shows the current uid's routes so the user can pick one, keeping a local database copy in step
 * with the server. Each resume fetches the route list when a network is available. A JSON reply is
 * parsed on a worker thread that replaces the stored routes and their points, then posts message 1
 * so the main thread rebuilds the list from the database. Failed requests and non-JSON replies go
 * straight to the database copy. The search field filters that local query, and tapping a row
 * returns the route's id, name and distance with result code 101.
 */
package com.privibex.mobile.activity.v2new;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.adapter.LuShuAdapter;
import com.privibex.mobile.bean.LuShuBean;
import com.privibex.mobile.bean.Routeinfo;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.common.Privibex_url;
import com.privibex.mobile.db.DataHelper;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;
import com.privibex.mobile.util.PublicUtil;
import com.valdelin.mobile.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 路书选择列表界面
 */
public class BookRoadListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView btn_back;
	private TextView tv_title, tv_tip;

	private PullToRefreshListView mPullRefreshListView;
	private LuShuAdapter adapter;
	/**
	 * title holds the trimmed search text and useRid the stored "rid" preference; both are read
	 * again at the start of every getDataFromLocal call.
	 */
	private String title = "", useRid = "";
	private List<LuShuBean> datas = new ArrayList<LuShuBean>();
	private List<Routeinfo> Routeinfos = new ArrayList<Routeinfo>();

	private DataHelper userDb;

	private RelativeLayout rl_search;

	private EditText et_name;
	private ImageView iv_search;

	private LinearLayout ll_loading;

	/**
	 * Every adapter this screen builds gets this same listener, so its record of already-shown
	 * image URIs lasts across list reloads.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_v1_book_list_layout);
		ActivityTaskManager.getInstance().putActivity("BookRoadListActivity",
				BookRoadListActivity.this);
		initview();
	}

	private void initview() {
		userDb = new DataHelper(context);
		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		et_name = (EditText) findViewById(R.id.et_search);
		btn_back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.text_title);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		tv_tip.setText(R.string.lushu_null_tip2);
		tv_title.setText("请选择路书");
		btn_back.setVisibility(View.VISIBLE);
		iv_search.setOnClickListener(this);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mPullRefreshListView.setOnItemClickListener(this);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(context
								.getApplicationContext(), System
								.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// A pull always asks the server, without the network check that getData
						// makes first.
						getDataFromWeb();
					}
				});

		et_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Emptying the field reloads the unfiltered list at once; any other edit waits for
				// the search icon.
				if (s.length() == 0)
					getDataFromLocal();
			}
		});
	}

	private void getData() {
		// Without a network only the toast is shown; the list is not loaded from the database on
		// this path.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, getString(R.string.net_tip));
		} else {
			getDataFromWeb();
		}
	}

	private void getDataFromLocal() {
		// The filter and rid are read before the query, so both reflect the current field text and
		// preference.
		useRid = baseShared.getString("rid", "");
		title = et_name.getText().toString().trim();
		datas = userDb.getBookRoadDetailsById(1, Privibex_constant.uid, title,
				useRid, 0);
		adapter = new LuShuAdapter(context, datas, userDb, useRid,
				animateFirstListener, true, 0, btn_back);
		ll_loading.setVisibility(View.GONE);
		// An empty result without a filter means there are no routes at all, so the tip replaces
		// the search bar. With a filter the bar stays so the text can be changed. A null result
		// takes the else branch.
		if (datas != null && datas.size() == 0) {
			if (TextUtils.isEmpty(title)) {
				tv_tip.setVisibility(View.VISIBLE);
				rl_search.setVisibility(View.GONE);
			} else
				MyTools.showToast(context, "未查询到相关路书");
			mPullRefreshListView.setAdapter(adapter);
		} else {
			tv_tip.setVisibility(View.GONE);
			rl_search.setVisibility(View.VISIBLE);
			mPullRefreshListView.setAdapter(adapter);
		}
	}

	@Override
	public void onResume() {
		// Calling getData on every resume means coming back from another screen requests the list
		// from the server again.
		getData();
		super.onResume();
	}

	private void getDataFromWeb() {
		String url = Privibex_url.findAllRouteURL(MyTools.getUid(baseShared),
				"person", "");
		// The reply comes back through the doSuccessResult, doSuccess and doFail overrides below.
		httpSendGet(url);
	}

	@Override
	protected void doSuccessResult(String jo) {
		super.doSuccessResult(jo);
		try {
			// Parse errors are ignored here; a non-JSON reply is covered by doSuccess falling back
			// to the database.
			parseJson(new JSONObject(jo));
		} catch (JSONException e) {
		}
	}

	@Override
	protected void doSuccess(String jo) {
		// The refresh animation is ended first, so the pull header stops whatever the reply holds.
		mPullRefreshListView.onRefreshComplete();
		super.doSuccess(jo);
		try {
			new JSONObject(jo);
		} catch (Exception e) {
			// A reply that is not JSON shows the cached routes, as a failed request does.
			getDataFromLocal();
		}
	}

	@Override
	protected void doFail() {
		super.doFail();
		mPullRefreshListView.onRefreshComplete();
		getDataFromLocal();
	}

	/**
	 * Clears the shared point list, then parses on a worker thread with a point list of its own.
	 * Any missing key or bad point throws, which stops the remaining routes and sends the reload
	 * message. Routes saved before that point stay in the database.
	 */
	public void parseJson(final JSONObject jsonObject) {
		if (Routeinfos != null)
			Routeinfos.clear();
		new Thread(new Runnable() {

			@Override
			public void run() {
				final List<Routeinfo> Routeinfos = new ArrayList<Routeinfo>();
				try {
					// A missing "response" key throws before anything is deleted, so the catch
					// only reloads what the database already holds.
					JSONArray jsonObjs = jsonObject.getJSONArray("response");
					int size = jsonObjs.length();
					// An empty array leaves the stored routes untouched, and the screen keeps
					// showing the last saved list.
					if (size > 0)
						userDb.delAllBookRoadByid(Privibex_constant.uid, "1");
					for (int i = 0; i < size; i++) {
						// Each route starts with an empty point list, so points from one route are
						// not saved under the next rid.
						if (Routeinfos != null)
							Routeinfos.clear();
						JSONObject obj = (JSONObject) jsonObjs.opt(i);
						String name = obj.getString("name");
						String date = obj.getString("createdate");
						String path = obj.getString("routeimg");
						String temp1 = obj.getString("distance");
						String temp2 = obj.getString("isroute");
						String rid = obj.getString("id");
						String type = obj.getString("type");
						// The bean's ispublish slot always gets "1"; the server's own "ispublish"
						// value goes into ispub instead.
						String ispublish = "1";
						String locus = obj.getString("locus");
						String ispub = obj.getString("ispublish");

						String head_path = obj.getString("userimg");
						String userName = obj.getString("uname");
						String looks = obj.getString("concerned");
						String zans = obj.getString("praisecount");
						// Variable names don't follow the keys: collects holds "ocreatedate",
						// editTime holds "ouid" and editUser holds "orid". The constructor below
						// takes editUser before editTime.
						String collects = obj.getString("ocreatedate");
						String downs = obj.getString("downcount");

						String downCode = obj.getString("sharecode");
						String shareUrl = obj.getString("sharepath");
						String editTime = obj.getString("ouid");
						String editUser = obj.getString("orid");
						String isDown = obj.getString("isdown");// 是否下载过
						String isPraise = obj.getString("ispraise");// 是否点赞过
						String isConact = obj.getString("isconact");// 是否关注过

						if (!TextUtils.isEmpty(locus)) {
							// locus is a ";"-separated list of points whose comma fields are read
							// as latitude (0), longitude (1), createdate (2), address (3) and
							// isupload (5). An entry with a single field throws at routes[1],
							// which ends the parse.
							String[] locuss = locus.split(";");
							int locuSize = locuss.length;
							for (int k = 0; k < locuSize; k++) {
								String[] routes = locuss[k].split(",");
								if (routes != null) {
									String latitude = routes[0], longitude = routes[1], address = "";
									if (routes.length >= 4)
										address = routes[3];
									// The first point gets "1", the last "2" and the middle ones
									// k+2. For four points, k=0..3 yields "1","3","4","2". A
									// single point is both first and last, so it ends up "2".
									String sort = "1";
									if (k >= 1)
										sort = (k + 2) + "";
									if (k == locuSize - 1)
										sort = "2";
									String createdate = "";
									if (routes.length >= 3)
										createdate = routes[2];
									// Points from locus carry temp3 "0" and no image, while points
									// from routeinfos below carry temp3 "1" and image paths. Both
									// kinds go into the same list.
									String routeimg = "", routedesc = "", temp3 = "0", isupload = "0";
									if (routes.length >= 6) // 是否已上传
										isupload = routes[5];
									Routeinfo routeinfo = new Routeinfo(rid,
											createdate, routeimg, "",
											latitude, longitude, address, sort,
											routedesc, temp3, isupload);
									Routeinfos.add(routeinfo);
								}
							}
						}
						JSONArray array = obj.getJSONArray("routeinfos");
						int lenth = array.length();
						for (int j = 0; j < lenth; j++) {
							JSONObject routeinfoObj = array.getJSONObject(j);
							String latitude = "", longitude = "", address = "", sort = "", createdate = "", routeimg = "", locPath = "", routedesc = "", temp3 = "1";

							// 纬度lat,经度lon
							latitude = routeinfoObj.getString("latitude");
							longitude = routeinfoObj.getString("longitude");
							address = routeinfoObj.getString("address");
							sort = routeinfoObj.getString("sort");
							createdate = routeinfoObj.getString("createdate");
							routeimg = routeinfoObj.getString("routeimg");
							routedesc = routeinfoObj.getString("routedesc");

							// The local copy path is cacheDir_lusu plus the text after the last
							// "/". So "a/b/c.jpg" becomes cacheDir_lusu + "c.jpg"; with no "/",
							// lastIndexOf gives -1 and the whole name is kept.
							if (!TextUtils.isEmpty(routeimg))
								locPath = Privibex_constant.cacheDir_lusu
										+ routeimg.substring(routeimg
												.lastIndexOf("/") + 1);
							Routeinfo routeinfo = new Routeinfo(rid,
									createdate, locPath, routeimg, latitude,
									longitude, address, sort, routedesc, temp3,
									"");
							Routeinfos.add(routeinfo);
						}

						String uid = obj.getString("uid");
						String routeinfo = obj.getString("alllocus");
						// Stored points for this rid are deleted before the new list is saved, so
						// the saved points come from this reply.
						userDb.delBookRoadLocByid(rid);
						new DataHelper(context).saveBookRoadLoc(Routeinfos, rid);// 保存 routeInfos
						String picName = "";
						// picName uses the same last-"/" cut as locPath, and stays empty when
						// there is no route image.
						if (!TextUtils.isEmpty(path))
							picName = path
									.substring(path.lastIndexOf("/") + 1);
						LuShuBean luShuBean = new LuShuBean(rid, uid,
								head_path, userName, type + "", ispublish,
								ispub, looks, zans, collects, downs, name,
								date, picName, path, "0",
								temp1, temp2, routeinfo, downCode, shareUrl,
								editUser, editTime, isDown, isPraise, isConact);

						userDb.saveBookRoadDetail(luShuBean);

					}
					// Both the normal end and the catch send message 1, so the list is always
					// rebuilt from the database after a parse.
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1)
				getDataFromLocal();
		};
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_search:
			title = et_name.getText().toString().trim();
			getDataFromLocal();
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		new AnimateFirstDisplayListener().displayedImages.clear();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LuShuBean bean = (LuShuBean) parent.getItemAtPosition(position);
		String id1 = bean.getRid();
		Intent intent = new Intent();
		intent.putExtra("rid", id1);
		intent.putExtra("name", bean.getName());
		// "mile" carries the bean's temp1, which parseJson filled from the server's "distance"
		// key.
		intent.putExtra("mile", bean.getTemp1());
		// The caller must check for result code 101 to read the rid, name and mile extras.
		setResult(101, intent);
		finish();
	}

	/**
	 * Saves each loaded image into the mapShoot directory and fades it in over 200 ms, but only
	 * the first time a URI completes. Later loads of the same URI show without either step.
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A load that yields no bitmap is neither saved nor animated.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					PublicUtil.saveDrawableToCache(loadedImage,
							Privibex_constant.mapShoot
									+ imageUri.substring(imageUri
											.lastIndexOf("/") + 1));
					FadeInBitmapDisplayer.animate(imageView, 200);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
