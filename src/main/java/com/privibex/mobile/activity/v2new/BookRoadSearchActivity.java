/*
 * Searches published route entries by keyword, start city code and end city code, and lists the
 * results. A search runs on each onResume and when the right title button is tapped. It posts the
 * three filters plus the user id, and the reply reaches doSuccessResult, which parses it on a
 * worker thread and passes the list to handler, which calls setData on the main thread. The two
 * city codes come from WheelActivity results in onActivityResult and are cleared by the delete
 * icons. Because onResume follows onActivityResult, picking a city starts a fresh search. Tapping
 * a row opens the detail screen for that entry.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.adapter.LuShuAdapter;
import com.privibex.mobile.bean.LuShuBean;
import com.privibex.mobile.common.Privibex_constant;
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
 * 路书搜索页面
 */
public class BookRoadSearchActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Filled by ViewUtils.inject in onCreate; each of these is null until that call.
	 */
	@ViewInject(R.id.btn_back) private ImageView btn_back;
	@ViewInject(R.id.btn_right) private Button btn_right;
	@ViewInject(R.id.text_title) private TextView tv_title;
	@ViewInject(R.id.listview) private ListView list;
	@ViewInject(R.id.tv_tip) private TextView tv_tip;//无数据时显示
	@ViewInject(R.id.tv_start) private TextView tv_start;
	@ViewInject(R.id.tv_end) private TextView tv_end;
	@ViewInject(R.id.iv_start_delete) private ImageView iv_start_delete;
	@ViewInject(R.id.iv_end_delete) private ImageView iv_end_delete;
	@ViewInject(R.id.et_search) private EditText et_search;//关键字搜索
	@ViewInject(R.id.ll_loading) private LinearLayout ll_loading;
	@ViewInject(R.id.iv_search_delete) private ImageView iv_search_delete;
	
	/**
	 * Created in initView and passed to every new LuShuAdapter built in setData.
	 */
	private DataHelper userDb;
	/**
	 * End city code; it starts as null while AdCode_start starts empty, and TextUtils.isEmpty in
	 * search treats both the same.
	 */
	private String AdCode_end;
	
	/**
	 * Request codes for the city picker; onActivityResult compares only against requestCode_city1,
	 * so any other code updates the end city.
	 */
	private int requestCode_city1 = 100;
	private int requestCode_city2 = 102;
	
	private String AdCode_start = "";//起点对应的城市编号
	//列表适配器
	private LuShuAdapter adapter;
	/**
	 * Checked in setData to choose between the tip view and a toast when a search returns no rows.
	 */
	private String title = "";
	/**
	 * Refreshed from baseShared key "rid" at each parse; the entry whose id equals it is placed
	 * first in the list.
	 */
	private String useRid = "";
	/**
	 * The list shown by the current adapter; each handler message replaces it.
	 */
	private List<LuShuBean> datas_zb = new ArrayList<LuShuBean>();
	
	/**
	 * Shared by every adapter, so an image URI already seen is not faded in or cached again.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (datas_zb != null) {
				// Empties the previous list before the reference is swapped for the new one.
				datas_zb.clear();
			}
			datas_zb = (List<LuShuBean>)msg.obj;
			setData(datas_zb);
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_book_road_search_layout);
		// Must run before initView, which uses the injected views.
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		userDb = new DataHelper(context);
		ActivityTaskManager.getInstance().putActivity("BookRoadSearchActivity", this);
		btn_right.setVisibility(View.VISIBLE);
		btn_back.setVisibility(View.VISIBLE);
		tv_title.setText("搜索路书");
		// Resource id 0 removes the button's background, so only the "搜索" text shows.
		btn_right.setBackgroundResource(0);
		btn_right.setText("搜索");
		btn_right.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		tv_start.setOnClickListener(this);
		tv_end.setOnClickListener(this);
		iv_end_delete.setOnClickListener(this);
		iv_search_delete.setOnClickListener(this);
		iv_start_delete.setOnClickListener(this);
		// Shows the clear icon only while the keyword box holds text.
		et_search.addTextChangedListener (new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				int lenth = s.length();
				if (lenth > 0) {
					iv_search_delete.setVisibility(View.VISIBLE);
				} else {
					iv_search_delete.setVisibility(View.GONE);
				}
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Passes the tapped entry to the detail screen as an extra, which putExtra accepts
				// only for a Serializable or Parcelable bean.
				LuShuBean bean = (LuShuBean) arg0.getItemAtPosition(arg2);
				Intent intent = new Intent(context, BookRoadDeatilActivity.class);
				intent.putExtra("lusuBean", bean);
				startActivity(intent);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
			//隐藏键盘
			PublicUtil.hidenSoftInput(this);
			search();
			break;
		case R.id.iv_search_delete:
			et_search.setText("");
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_start:
			selectCity(requestCode_city1);
			break;
		// Clearing both the label and the code drops the start filter from the next search; no
		// search starts here.
		case R.id.iv_start_delete:
			tv_start.setText("");
			AdCode_start = "";
			iv_start_delete.setVisibility(View.INVISIBLE);
			break;
		case R.id.tv_end:
			selectCity(requestCode_city2);
			break;
		case R.id.iv_end_delete:
			tv_end.setText("");
			AdCode_end = "";
			iv_end_delete.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Opens the city picker; the request code tells onActivityResult which of the two fields to
	 * fill.
	 */
	private void selectCity(int code) {
		Intent intent = new Intent(context, WheelActivity.class);
		intent.putExtra("type", 4);
		startActivityForResult(intent, code);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	protected void onResume() {
		// Also runs when returning from the picker or the detail screen, so results refresh with
		// the current filters.
		search();
		super.onResume();
	}
	
	/**
	 * 搜索
	 */
	private void search() {
		// A request is sent only if at least one of keyword, start code or end code is non-empty.
		// Example: a keyword of two spaces trims to empty, so with no cities picked only the tip
		// shows, while a start city alone still sends a request.
		String name = et_search.getText().toString().trim();
		if (TextUtils.isEmpty(AdCode_start) && TextUtils.isEmpty(AdCode_end)
				&&TextUtils.isEmpty(name)) {
			tv_tip.setVisibility(View.VISIBLE);
		}else {
			// The loading view stays visible until setData or a fail hook hides it.
			ll_loading.setVisibility(View.VISIBLE);
			if (!NetworkUtils.isNetworkAvailable(context)) {
				MyTools.showToast(context,R.string.net_tip);
				ll_loading.setVisibility(View.GONE);
			}else {
				String uid = MyTools.getUid(baseShared);
				RequestParams params = new RequestParams();
				params.addBodyParameter("uid", uid);
				params.addBodyParameter("name", name);//名称
				params.addBodyParameter("sareacode", AdCode_start);
				params.addBodyParameter("eareacode", AdCode_end);
				// The result arrives later through doSuccessResult, doFail or doFailResult.
				httpSendPost("http://api.example:800/app/searchRoute.action", params);
			}
		}
	}
	
	/**
	 * Builds a new adapter on every call, even for null. A non-empty list hides tv_tip. An empty
	 * non-null list shows tv_tip when title is empty and a toast otherwise. Null also hides
	 * tv_tip, so after a failure the screen shows neither rows nor the tip.
	 */
	private void setData(List<LuShuBean> datas) {
		adapter = new LuShuAdapter(context, datas, userDb, useRid,
				animateFirstListener, false,3,btn_back);
		if (ll_loading.getVisibility() == View.VISIBLE) {
			ll_loading.setVisibility(View.GONE);
		}
		if (datas != null && datas.size() == 0) {
			if (TextUtils.isEmpty(title)) {
				tv_tip.setVisibility(View.VISIBLE);
			}else {
				MyTools.showToast(context, "未查询到相关路书");
			}
		}else {
			tv_tip.setVisibility(View.GONE);
		}
		list.setAdapter(adapter);
	}
	@Override
	protected void doFail() {
		// Resets the list by building an adapter on null.
		setData(null);
		if (ll_loading.getVisibility() == View.VISIBLE) {
			ll_loading.setVisibility(View.GONE);
		}
		super.doFail();
	}
	
	@Override
	protected void doFailResult() {
		setData(null);
		if (ll_loading.getVisibility() == View.VISIBLE) {
			ll_loading.setVisibility(View.GONE);
		}
		super.doFailResult();
	}
	
	@Override
	protected void doSuccessResult(String result) {
		// Gets the raw response body; a JSONException is only printed, so no list update follows
		// in that case.
		super.doSuccessResult(result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			parseNearJson(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 解析接口返回数据
	 */
	private void parseNearJson(final JSONObject jsonObject) {
		// Read on the calling thread before the worker starts, so the whole parse uses one value.
		useRid = baseShared.getString("rid", "");
		// Parsing runs off the main thread, and its result reaches the UI only through handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<LuShuBean> TempDatas = new ArrayList<LuShuBean>();
				try {
					// A missing "response" key or any missing field below throws and ends the
					// whole parse. A message with no list is sent then, so the list is cleared
					// as after a failed request.
					JSONArray jsonObjs = jsonObject.getJSONArray("response");
					int size = jsonObjs.length();
					if (size > 0) {
						for (int i = 0; i < size; i++) {
							JSONObject obj = (JSONObject) jsonObjs.opt(i);
							String name = obj.getString("name");//名称
							String date = obj.getString("createdate");//创建日期
							String path = obj.getString("routeimg");//路书图片
							/**
							 * 发布的里程数
							 */
							String temp1 = obj.getString("distance");
							/**
							 * 是否是离线路书
							 */
							String temp2 = obj.getString("isroute");
							String rid = obj.getString("id");
							String type = obj.getString("type");
							String ispublish = "1";
							String ispub = obj.getString("ispublish");
							String head_path = obj.getString("userimg");//用户头像路径
							String userName = obj.getString("uname");//用户名称
							String looks = obj.getString("concerned");//查看次数
							String zans = obj.getString("praisecount");//点赞次数
							String collects = obj.getString("conactcount");//收藏次数
							String downs = obj.getString("downcount");//下载次数
							String downCode = obj.getString("sharecode");//下载分享码
							String shareUrl = obj.getString("sharepath");//下载分享路径
							String editTime = obj.getString("editdate");//修改时间
							String editUser = obj.getString("ouname");//修改用户
							String isDown = obj.getString("isdown");//是否下载
							String isPraise = obj.getString("ispraise");//是否点赞
							String isConact = obj.getString("isconact");//是否收藏
							String uid = obj.getString("uid");
							String routeinfo = obj.getString("alllocus");
							// Keeps the part after the last '/', e.g. "a/b/c.png" gives "c.png"; a
							// path with no '/' is kept whole because lastIndexOf returns -1 and
							// -1+1 is 0.
							String locPath = "";
							if (!TextUtils.isEmpty(path)) {
								locPath = path.substring(path.lastIndexOf("/")+1);
							}
							LuShuBean luShuBean = new LuShuBean(
									rid, uid, head_path, userName, type+"", ispublish, ispub,
									looks, zans, collects, downs, name, date, locPath, 
									path, "0", temp1, temp2, routeinfo, downCode, shareUrl,
									editUser, editTime, isDown, isPraise, isConact);
							// Example with useRid "7" and ids 3, 7, 9 in that order: [3], then 7
							// inserted at index 0 gives [7, 3], then [7, 3, 9]. With an empty
							// useRid the server order is kept.
							if (!TextUtils.isEmpty(useRid)) {
								if (useRid.equals(rid)) {
									TempDatas.add(0, luShuBean);
								}else {
									TempDatas.add(luShuBean);
								}
							}else {
								TempDatas.add(luShuBean);
							}
						}
					}
					//将数据返回
					Message msg = handler.obtainMessage();
					msg.what = 11;
					msg.obj = TempDatas;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// Sends no list, so handleMessage passes null to setData.
					handler.sendEmptyMessage(11);
				}
			}
		}).start();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 101 changes a filter. It stores the picked code, shows the name with a
		// leading space and shows the delete icon; any other result leaves the field as it was.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == requestCode_city1) {
			if (resultCode == 101) {
				AdCode_start = data.getStringExtra("cityCode");
				String name = data.getStringExtra("cityName");
				tv_start.setText(" " + name);
				iv_start_delete.setVisibility(View.VISIBLE);
			}
		}else {
			if (resultCode == 101) {
				AdCode_end = data.getStringExtra("cityCode");
				String name = data.getStringExtra("cityName");
				tv_end.setText(" " + name);
				iv_end_delete.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Caches and fades in an image only the first time its URI finishes loading; later loads of
	 * the same URI show without either.
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Example: two rows share one URI. The first completion saves the image and
				// animates it, and the second finds the URI in displayedImages and skips both
				// steps.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					String name = imageUri.substring(imageUri.lastIndexOf("/")+1);
					// The cache file is named by mapShoot plus the URI's last path segment, so two
					// URIs ending in the same file name map to one cache path.
					PublicUtil.saveDrawableToCache(loadedImage, Privibex_constant.mapShoot + name);
					FadeInBitmapDisplayer.animate(imageView, 200);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
