/*
 * Shows two paged lists for one event whose id comes from the "mid" extra. loadData fills the
 * second list and loadMoreData fills the first; each posts uid, eid, pageIndex and pageSize to its
 * own endpoint. Both loaders share pageIndex and set requestType before sending, and
 * doSuccessResult uses requestType to decide which list and adapter receive the "response" array.
 * On success, failure or cancel, the refresh or load-more state ends on both lists. The right
 * button opens the invite screen with the uids held by the second list's adapter, and only when
 * the "isstart" extra is "0".
 */
package com.privibex.mobile.activity.v3new.active;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.activity.v3new.chedui.InviteFriendsActivity;
import com.privibex.mobile.adapter.ApplyUserAdapter;
import com.privibex.mobile.adapter.PairListAdapter;
import com.privibex.mobile.common.UrlConfig;
import com.privibex.mobile.util.DateUtils;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;
import com.valdelin.mobile.R;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报名参看
 * 
 *
 */
public class BaoMingChanKanActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.btn_back)
	private ImageView backButton;
	@ViewInject(R.id.btn_right1)
	private ImageView rightButton;
	@ViewInject(R.id.listview)
	XListView listView;
	@ViewInject(R.id.listview2)
	XListView secondListView;
	@ViewInject(R.id.rd)
	private RadioGroup filterGroup;
	@ViewInject(R.id.tv_tip)
	TextView tipText;
	@ViewInject(R.id.rl_top)
	private RelativeLayout topLayout;

	PairListAdapter secondAdapter;
	private ApplyUserAdapter firstAdapter;

	/**
	 * Read from the "isSign" extra and passed unchanged to PairListAdapter.
	 */
	private String isSign;
	int totalCount;


	List<android.support.v4.util.ArrayMap<String, String>> secondItems = new ArrayList<android.support.v4.util.ArrayMap<String, String>>();
	List<android.support.v4.util.ArrayMap<String, String>> firstItems = new ArrayList<android.support.v4.util.ArrayMap<String, String>>();
	private String eventId = "";
	String isEnd = "0";
	/**
	 * Replaced in onCreate by the "isstart" extra. If that extra is absent the value becomes null,
	 * and "0".equals(null) is false, so the invite button stays hidden and does nothing.
	 */
	private String isStart = "0";
	/**
	 * Page number sent by both loaders and shared by both lists. Page 1 replaces a list's rows and
	 * higher pages append to them.
	 */
	int pageIndex = 1;
	private int pageSize = 20;

	/**
	 * 1000 routes the next response to the second list and 1001 to the first. loadData or
	 * loadMoreData sets it just before posting, so a response is matched to whichever of them ran
	 * last.
	 */
	private int requestType = 1000;

	/**
	 * 初始化页面
	 */
	private void initViews() {
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		final int statusBarHeight = StatusBarHelper.getHeight();
		StatusBarHelper.applyPadding(topLayout, statusBarHeight);
		StatusBarHelper.applyPadding(backButton, statusBarHeight);
		
		if ("0".equals(isStart)){
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setOnClickListener(this);
		}else{
			rightButton.setVisibility(View.GONE);
		}

		filterGroup.setOnCheckedChangeListener(new FilterCheckedListener(this));

		secondListView.setOnItemLongClickListener(new ItemLongClickListener(this));

		secondAdapter = new PairListAdapter(this, secondItems, isSign);
		secondListView.setAdapter(secondAdapter);
		// Load-more starts off on both lists, and doSuccessResult turns it on only after a full
		// page arrives.
		secondListView.setPullLoadEnable(false);
		secondListView.setPullRefreshEnable(true);

		secondListView.setXListViewListener(new SecondListListener(this));

		firstAdapter = new ApplyUserAdapter(context, firstItems, 0);
		listView.setAdapter(firstAdapter);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);

		listView.setXListViewListener(new FirstListListener(this));

		listView.setOnItemClickListener(new FirstItemClickListener(this));

		secondListView.setOnItemClickListener(new SecondItemClickListener(this));

	}

	private void finishRefresh() {
		// On page 1 the lists were pulled to refresh, otherwise they were loading more, so the
		// matching indicator is stopped. Both lists are stopped because this method cannot tell
		// which one sent the request.
		if (pageIndex == 1) {
			listView.stopRefresh();
			secondListView.stopRefresh();
		} else {
			listView.stopLoadMore();
			secondListView.stopLoadMore();
		}
		listView.setRefreshTime(DateUtils.formatNow("MM-dd HH:mm:ss"));
		secondListView.setRefreshTime(DateUtils.formatNow("MM-dd HH:mm:ss"));
	}

	@Override
	protected void doSuccessResult(String json) {
		super.doSuccessResult(json);
		finishRefresh();
		if (requestType == 1000) {
			if (json != null) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					List list = JSON.parseObject(jsonObject.getJSONArray("response").toString(), new SecondListTypeRef(this));
					if (list != null) {
						// A full page suggests more rows exist. For example, 20 rows enables
						// pull-load and 13 rows disables it.
						if (list.size() == pageSize) {
							secondListView.setPullLoadEnable(true);
						} else {
							secondListView.setPullLoadEnable(false);
						}
					} else {
						secondListView.setPullLoadEnable(false);
					}
					// Page 1 replaces the current rows, and later pages are appended.
					if (pageIndex == 1) {
						secondItems.clear();
					}
					secondItems.addAll(list);
					secondAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (requestType == 1001) {
			if (json != null) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					// Same handling as the branch above, but the rows go to the first list and its
					// adapter.
					List list = JSON.parseObject(jsonObject.getJSONArray("response").toString(), new FirstListTypeRef(this));
					if (list != null) {
						if (list.size() == pageSize) {
							listView.setPullLoadEnable(true);
						} else {
							listView.setPullLoadEnable(false);
						}
					} else {
						listView.setPullLoadEnable(false);
					}
					if (pageIndex == 1) {
						firstItems.clear();
					}
					firstItems.addAll(list);
					firstAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void doFail() {
		// The indicators are stopped before the base failure handling, so a failed request does
		// not leave either list showing progress.
		finishRefresh();
		super.doFail();
	}

	protected void onRequestCancelled() {
		finishRefresh();
	}

	/**
	 * 请求 listview 的分页数据
	 */
	protected void loadMoreData() {
		requestType = 1001;
		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, R.string.net_tip);
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", MyTools.getUid(baseShared));
			params.addBodyParameter("eid", eventId);
			params.addBodyParameter("pageIndex", pageIndex + "");
			params.addBodyParameter("pageSize", pageSize + "");
			httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.findByPageEAUser), params);
		}
	}

	/**
	 * 请求 listview2 的分页数据
	 */
	public void loadData() {
		requestType = 1000;
		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, R.string.net_tip);
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", MyTools.getUid(baseShared));
			params.addBodyParameter("eid", eventId);
			params.addBodyParameter("pageIndex", pageIndex + "");
			params.addBodyParameter("pageSize", pageSize + "");
			httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.findByPageEUser), params);
		}
	}

	/**
	 * 刷新
	 */
	public void refreshData() {
		// This resets the page and reloads only the second list; the first list is not requested
		// here.
		pageIndex = 1;
		loadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right1:
			if ("0".equals(isStart)){
				Intent intent = new Intent(context, InviteFriendsActivity.class);
				intent.putExtra("mid", eventId);
				intent.putExtra("type", 1);
				// The second adapter's uids go in as the "data" extra, with "type" 1 and the event
				// id as "mid".
				intent.putStringArrayListExtra("data", secondAdapter.getUids());
				startActivity(intent);
			}
			break;
		case R.id.btn_back:
			finish();
			// Removes the key registered in onCreate, so the task manager no longer holds this
			// activity.
			ActivityTaskManager.getInstance().removeActivity("BaoMingChanKanActivity");
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_baoming_2_layout);
		ViewUtils.inject(this);

		eventId = getIntent().getStringExtra("mid");
		isSign = getIntent().getStringExtra("isSign");
		isStart = getIntent().getStringExtra("isstart");
		isEnd = getIntent().getStringExtra("isend");

		initViews();
		ActivityTaskManager.getInstance().putActivity("BaoMingChanKanActivity", this);

		// Asks the second list to refresh once its listener has been attached in initViews.
		secondListView.autoRefresh();
	}

}
