/*
 * Shows a device's trip history as an expandable list, with totals above it. Groups are formed
 * from the first seven characters of each record's end date. initData posts the imei and a page
 * size, and getJsonData fills the count, duration, average speed and total mileage views. It then
 * hands the "response" array to setData, which rebuilds groupData and childData through
 * initListData and installs a new DeviceHisAdapter. Every request asks for page 1 with a growing
 * pageSize, so each load replaces the whole list instead of appending to it.
 */
package com.privibex.mobile.activity.guanjia;

import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.adapter.DeviceHisAdapter;
import com.privibex.mobile.dialog.LoadingDialog;
import com.privibex.mobile.util.LogUtil;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;
import com.privibex.mobile.util.PublicUtil;
import com.privibex.xutils.Xutils_HttpUtils;
import com.valdelin.mobile.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * @Title:  HistoryTractActivity.java   
 * @package com.privibex.mobile.activity.guanjia   
 * @Description: 设备历史轨迹
 */
public class HistoryTractActivity extends ExpandableListActivity implements ExpandableListView.OnChildClickListener {
	private Context context;
	/** 返回按钮 */
	@ViewInject(R.id.btn_back) private ImageView btn_back;
    /** 中间标题文本 */
	@ViewInject(R.id.text_title) private TextView tv_title;
	/** 列表视图 */
	@ViewInject(R.id.listview) private PullToRefreshExpandableListView listView;
	/**
	 * Checked by the refresh listener; while true, a pull only ends the refresh animation and
	 * sends no request.
	 */
	private boolean isReflashing;
	/** 当前页 */
	private final int pageIndex = 1;
	/** 每页加载条数 */
	private int pageSize = 10;
	/** 加载条数步长 */
	private final int step = 10;
	private String imei;
	/** 总计次数 */
	private String str_cishu;
	/** 总计时长 */
	private String str_shichang;
	/** 总计里程 */
	private double str_licheng;
	
	/** ExpandableListView需要的集合数据 */
	private List<String> groupData = new ArrayList<String>();
	/**
	 * Parallel to groupData: childData.get(g) holds the records of the group labelled
	 * groupData.get(g), each as a map with keys date, time, mile and id.
	 */
	private List<List<HashMap<String, String>>> childData = new ArrayList<List<HashMap<String, String>>>();
	/** 适配器 */
	private DeviceHisAdapter adapter;
	
	/** 次数 */
	@ViewInject(R.id.tv_number) private TextView tv_num;
	/** 时长 */
	@ViewInject(R.id.tv_shichang) private TextView tv_times;
	/** 平均速度 */
	@ViewInject(R.id.tv_aversudu) private TextView tv_avg;
	/** 总里程 */
	@ViewInject(R.id.tv_totalMileage) private TextView tv_totalmile;
	
	private HttpUtils httpUtils;
	private HttpHandler<String> httpHandler;
	private LoadingDialog dialog ;

	
    /**
     * Two decimals with at least one integer digit, so 0.5 is formatted as 0.50.
     */
    DecimalFormat df1 = new DecimalFormat("##0.00");

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_history_tract_layout);
		ViewUtils.inject(this);

		context = this;
		httpUtils = Xutils_HttpUtils.getHttpUtils(context);
		// 写入当前页面标识
		ActivityTaskManager.getInstance().putActivity("HistoryTractActivity", this);
		
		initView();
		initData(true);
	}


	private void initView() {
		imei = getIntent().getStringExtra("imei");
		
		// 控制顶部标题栏各组件显示隐藏
		tv_title.setText("设备轨迹");
		
		btn_back.setVisibility(View.VISIBLE);
		listView.getRefreshableView().setGroupIndicator(null); // 取消控件原带的指示器
		listView.getRefreshableView().setSelector(android.R.color.transparent);
		listView.getRefreshableView().setOnChildClickListener(this);
		listView.setMode(PullToRefreshBase.Mode.BOTH); // 上下拉刷新
		listView.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
		listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中...");
		listView.getLoadingLayoutProxy(false, true).setReleaseLabel("加载完成");
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				// 请求网络获取数据．
				if (!isReflashing) {
					// 下拉刷新
					if (listView.isHeaderShown()) {
						pageSize = step;
						initData(true);
						// 上拉加载
					} else if (listView.isFooterShown()) {
						// For example, a pull up at pageSize 20 sets it to 30 and reloads page 1
						// with 30 records.
						pageSize = pageSize + step;
						initData(true);
					}
					// 完成刷新动作
					listView.onRefreshComplete();
				} else {
					// 完成刷新动作
					listView.onRefreshComplete();
				}
			}
		});
	}


	/**
	 * With no network, only a toast appears and no request is sent. When isShow is true, a
	 * LoadingDialog is shown, and both callbacks dismiss it and clear the field; every call in
	 * this class passes true.
	 */
	private void initData(boolean isShow) {
		if(!NetworkUtils.isNetworkAvailable(context)){
			Toast.makeText(context, R.string.net_tip, Toast.LENGTH_LONG).show();
		} else{
			if (isShow) {
				dialog = new LoadingDialog(this, "数据加载中...");
				dialog.show();
			}
			
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("imei", imei);
			// The page index is fixed at 1, so paging works through pageSize alone.
			params.addQueryStringParameter("pageIndex", "1");
			params.addQueryStringParameter("pageSize", pageSize+"");
			MyTools.addCommonParams(params);
			httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST,
					"http://api.service.example:800/app/findlocationStatisticsByPage.action", params,
					new RequestCallBack<String>() {
	
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					getJsonData(responseInfo.result);
					if (isShow) {
						if (dialog != null) {
							dialog.dismiss();
						}
						if (dialog != null) {
							dialog = null;
						}
					}
				}
	
				@Override
				public void onStart() {
					LogUtil.i("gjurl++", this.getRequestUrl());
					super.onStart();
				}
	
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					if (isShow) {
						if (dialog != null) {
							dialog.dismiss();
						}
						if (dialog != null) {
							dialog = null;
						}
					}
				}
			});
		}
	}
	
	/**
	 * Only code 0 updates the views. Codes -1, 1 and 2 each show their own toast, and any other
	 * code shows the logout message. Malformed JSON or a missing key lands in the catch and shows
	 * a failure toast.
	 */
	protected void getJsonData(String result) {
		try {
			JSONObject object = new JSONObject(result);
			int code = object.getInt("code");
			switch (code) {
			case 0:
				JSONObject extra = object.getJSONObject("extra");
				
				int cishu = extra.getInt("totalSportTimes");
				str_cishu = cishu+"";
				double licheng = extra.getDouble("totalMileage");
				// A negative total mileage is treated as zero before the division by 1000; for
				// example, 12345 becomes 12.345 for tv_totalmile.
				if (licheng<0) {
					licheng = 0;
				}
				str_licheng = licheng/1000.0;
				
				long shichang = extra.getLong("totalSportTime");
				str_shichang = MyTools.fromTimetoString(shichang);
				
				// The average is computed only for a positive total time, which also avoids
				// dividing by zero; otherwise tv_avg keeps its earlier text. Example: mileage 5000
				// and time 1000 give 5000*3.6/1000 = 18, shown as "18.00km/h".
				if (shichang !=0 && shichang > 0) {
					double avg = licheng*3.6/shichang;
					String avgspeed = df1.format(avg);
					tv_avg.setText(PublicUtil.setSpanSize(context, avgspeed+"km/h", R.dimen.left_h_size,20));
				}
				tv_num.setText(str_cishu);
				tv_totalmile.setText(PublicUtil.keepNumPoint(str_licheng, 2));
				tv_times.setText(str_shichang);
				
				JSONArray array = object.getJSONArray("response");
				// The array is serialized back to a string here and parsed again inside setData.
				setData(array.toString());
				break;
			case -1:
				MyTools.showToast(context, "系统繁忙，请重试！");
				break;
			case 1:
				MyTools.showToast(context, "请求失败,请重试！");
				break;
			case 2:
				MyTools.showToast(context, "请求参数有误，请重试！");
				break;
			default:
				// 如果返回码不是以上任何一个，直接提示过期
				MyTools.showToast(context, getString(R.string.logout));
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			MyTools.showToast(context, "请求失败,请重试！");
		}
	}
	
	private void setData(String obj) {
		// 准备ExpandableListView的数据　
		try {
			JSONArray array = new JSONArray(obj);
			
			// A full page means more records may exist, so pull-up stays enabled. For example,
			// with pageSize 20 and 14 records returned, only pull-down remains.
			if (array != null && array.length() >= pageSize) {
				listView.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START); // 不足一页时不再加载更多
			}
			
			int lenth=0;
			if(array != null){
				lenth=array.length();
			}
				initListData(array);
				// A new adapter is built on each load over the same list objects that initListData
				// has just refilled.
				adapter = new DeviceHisAdapter(context, groupData, childData);
				setListAdapter(adapter);
				// 展开ExpandableListView的所有分组项
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					listView.getRefreshableView().expandGroup(i);
				}
				// Moves the view to record pageSize-10, which is the start of the newly
				// added block. For example, it is record 20 when pageSize is 30.
				if (lenth>10) {
					selectRecord(pageSize-10);
				}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns a flat record index into a group and child position by subtracting each group's size
	 * until the index falls inside a group. Example: index 20 with group sizes 12 and 15 becomes
	 * 20-12 = 8, so child 8 of group 1 is selected. An index past the last record selects nothing.
	 */
	private void selectRecord(int index) {
		for (int g = 0; g < childData.size(); g++) {
			int n = childData.get(g).size();
			if (index < n) {
				listView.getRefreshableView().setSelectedChild(g, index, true);
				return;
			}
			index -= n;
		}
	}

	/**
	 * Clears both lists, then walks the records in array order and starts a new group whenever the
	 * seven-character date prefix differs from that of the previous kept record. The group label
	 * is the full endDate of the group's first record, and mileage is divided by 1000 and
	 * formatted with df1. Records whose endDate is empty or shorter than 8 characters are skipped.
	 * Example: prefixes A, A, B, A give three groups of 2, 1 and 1 records, because only adjacent
	 * records merge.
	 */
	private void initListData(JSONArray array) throws JSONException {
		groupData.clear();
		childData.clear();
		
		int size = array.length();
		String tempDate = "";
		List<HashMap<String, String>> tempData=null;
		for (int i = 0; i < size; i++) {
			JSONObject object = array.getJSONObject(i);
			String date = object.getString("endDate");
			String time = object.getLong("sportTime")+"";
			String id = object.getInt("id")+"";
			String mile = df1.format(object.getDouble("mileage")/1000.0)+"";
			if (!TextUtils.isEmpty(date) && date.length()>=8) {
				String dt = date.substring(0,7);
				if (!tempDate.equals(dt)) {
					//不相同
					if (tempData != null) {
						childData.add(tempData);
					}
					tempData = new ArrayList<HashMap<String,String>>();
					
					HashMap<String,String> childHashMap = new HashMap<String, String>();
					childHashMap.put("date", date);
					childHashMap.put("time", time);
					childHashMap.put("mile", mile);
					childHashMap.put("id", id);
					tempData.add(childHashMap);
					// 因为是多个数据但是都属于一个组员(类别),所以先遍历数据区分组员(类别),然后才能遍历添加每一个的信息
					groupData.add(date);
					
					tempDate = dt;
				}else {
					//相同
					HashMap<String,String> childHashMap = new HashMap<String, String>();
					childHashMap.put("date", date);
					childHashMap.put("time", time);
					childHashMap.put("mile", mile);
					childHashMap.put("id", id);
					tempData.add(childHashMap);
				}
				// The group still open is added when the last element is processed, or after the
				// loop when that element is skipped, because no later prefix change will flush it.
				if (i==(size-1)) {
					childData.add(tempData);
				}
				
			}
		}
		// When the last record was kept, the add at the final index has already balanced the two
		// lists, so this size comparison prevents adding the same group twice.
		if (tempData != null && childData.size() < groupData.size()) {
			childData.add(tempData);
		}
	}

	/** 点击事件统一处理方法 */
	@OnClick({ R.id.btn_back, R.id.btn_load })
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	/** ExpandableListView中的一个选项被点击 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// The positions index childData directly; this matches the adapter because both are built
		// from the same lists.
		HashMap<String, String> hash = childData.get(groupPosition).get(childPosition);
		/**
		 * 获得子项的数据
		 */
		String did = hash.get("id");
		String time = hash.get("time");
		String date = hash.get("date");
		String mile = hash.get("mile");
		
		// 初始化跳转
		Intent intent = new Intent(this, HistoryTractDetailActivity.class);
		// 传数据
		intent.putExtra("id", did);
		intent.putExtra("imei", imei);
		intent.putExtra("time", time);
		intent.putExtra("date", date);
		intent.putExtra("mile", mile);
		startActivity(intent);
		
		return super.onChildClick(parent, v, groupPosition, childPosition, id);
	}
	
	@Override
	protected void onDestroy() {
		// Cancels a request still in flight, so its callbacks are not delivered to this screen
		// after it is destroyed.
		if (httpHandler != null) {
			httpHandler.cancel();
		}
		
		super.onDestroy();
	}
}
