/*
 * Shows one motorcade's activities as a paged pull-to-refresh list and opens the creation and
 * detail screens from it. onCreate injects the views, reads the group id and name from the intent
 * in initViews, then posts page 1 through loadActives. The base class routes the reply to
 * doSuccessResult or doFail. doSuccessResult parses the "response" array into activeList, and
 * doFail steps pageIndex back. pageIndex is shared with the refresh listener, and its value at
 * reply time decides whether the list is replaced or appended.
 */
package com.privibex.mobile.activity.v3new.chedui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.activity.v3new.active.ActiveDetailActivity;
import com.privibex.mobile.activity.v3new.active.CreatActiveActivity;
import com.privibex.mobile.adapter.ActiveListAdapter;
import com.privibex.mobile.common.UrlConfig;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;
import com.valdelin.mobile.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车队活动界面
 */
public class GroupActiveListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	@ViewInject(R.id.listview)
	PullToRefreshListView listView;
	@ViewInject(R.id.btn_back)
	private ImageView backButton;
	@ViewInject(R.id.btn_right1)
	private Button rightButton;
	@ViewInject(R.id.text_title)
	private TextView titleView;
	private String groupName;
	private ActiveListAdapter adapter;
	/**
	 * Backing data for the adapter. It is cleared only when a reply for page 1 arrives, otherwise
	 * pages accumulate here.
	 */
	private List<ArrayMap<String, String>> activeList = new ArrayList<ArrayMap<String,String>>();
	private String groupId = "";	
	/**
	 * Page number sent with each request. It is package-private so the refresh listener can change
	 * it, and its value when the reply arrives decides replace versus append.
	 */
	int pageIndex = 1;
	private int pageSize = 15;
	/**
	 * Sent as the "type" extra to the detail screen. Nothing in this class changes it, so it stays
	 * 0.
	 */
	private int activityType = 0;
	/**
	 * 解析活动列表数据
	 * @param jsonObject
	 * @throws JSONException
	 */
	private void parseActives(JSONObject jsonObject) throws JSONException{
		if(jsonObject != null){
			String jsonData = jsonObject.getJSONArray("response").toString();
			// Each element is a string map. onItemClick reads the "id" key from it.
			List<ArrayMap<String,String>> list = (List<ArrayMap<String,String>>) JSON.parseObject(jsonData, new ActiveListTypeToken(this));
			if(pageIndex == 1){
				activeList.clear();
			}
			// A short page means the server has no more. For example, 9 items with pageSize 15
			// leaves only pull-down refresh, while exactly 15 keeps pull-up load-more enabled.
			if(list.size() < pageSize){
				listView.setMode(Mode.PULL_FROM_START);
			}else{
				listView.setMode(Mode.BOTH);
			}
			activeList.addAll(list);
			// A new adapter is built and set on every page, so the list view always shows the
			// whole accumulated activeList.
			adapter = new ActiveListAdapter(context, activeList);
			listView.setAdapter(adapter);
			// Ends the pull animation started by the refresh listener.
			listView.onRefreshComplete();
		}
	}
	
	private void initViews(){
		// Must run before loadActives, because groupId is posted as "mid". If the extra is absent
		// it becomes null and replaces the "" default.
		groupId = getIntent().getStringExtra("mid");
		groupName = getIntent().getStringExtra("name");
		// Registered under this key so the back button can remove it again.
		ActivityTaskManager.getInstance().putActivity("GroupActiveListActivity", this);
		backButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundResource(R.drawable.v2_0_qxjia);
		titleView.setText(R.string.tv_all_actives);
		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		
		listView.setOnItemClickListener(this);
		// Starts with both directions enabled. parseActives narrows this to pull-from-start once a
		// short page arrives.
		listView.setMode(Mode.BOTH);
		// Only the end (footer) loading layout gets these labels, because pull-up means loading
		// more here.
		listView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.listview_load_more));
		listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.listview_loading));
		listView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.listview_load_over));
		listView.setOnRefreshListener(new GroupActiveRefreshListener(this));
		adapter = new ActiveListAdapter(context, activeList);
		listView.setAdapter(adapter);
	}
	@Override
	protected void doSuccessResult(String result) {
		super.doSuccessResult(result);
		
		try {
			JSONObject jsonObject = new JSONObject(result);
			// The dialog is dismissed only after parsing succeeds. The catch branch repeats the
			// dismissal and also ends the pull state itself, because parseActives never reached
			// that step.
			parseActives(jsonObject);
			dismissDialog();
		} catch (JSONException e) {
			e.printStackTrace();
			dismissDialog();
			listView.onRefreshComplete();
		}
		
	}
	@Override
	protected void doFail() {
		super.doFail();
		// On failure, pageIndex is stepped back by one but never below 1, so a later load asks for
		// that page number again.
		if(pageIndex > 1){
			pageIndex --;
		}
		dismissDialog();
		listView.onRefreshComplete();
	}
	
	/**
	 * Posts one page request using the current pageIndex and pageSize. Without a network it only
	 * shows a toast and sends nothing. The list is left as it is until the page arrives (page 1
	 * replaces it, later pages are appended).
	 */
	protected void loadActives() {
		if(!NetworkUtils.isNetworkAvailable(context)){
			MyTools.showToast(context, R.string.net_tip);
		}else{
			showProgressDialog(getString(R.string.dialog_loading));
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", MyTools.getUid(baseShared));// 用户id
			params.addBodyParameter("mid", groupId);// 车队id
			params.addBodyParameter("pageIndex", pageIndex+"");// 页码
			params.addBodyParameter("pageSize", pageSize+"");// 页面大小
			httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.findPageByMidMEvent), params);
		}
	}
	
	/**
	 * 创建活动成功，重新加载活动列表
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 100 is the request code used when opening the create screen. Only result code 101 from
		// that screen triggers a reload, and resetting to page 1 makes the reply replace the list.
		if(requestCode == 100 && resultCode == 101){
			//刷新活动列表
			pageIndex = 1;
			loadActives();
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			// Runs after finish so the task manager no longer holds this screen under its key.
			ActivityTaskManager.getInstance().removeActivity("GroupActiveListActivity");
			break;
		case R.id.btn_right1:
			// Passes the same group id and name on. It is started for result so onActivityResult
			// can reload after a creation.
			Intent intent = new Intent(context, CreatActiveActivity.class);
			intent.putExtra("mid", groupId);
			intent.putExtra("name", groupName);
			startActivityForResult(intent, 100);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_group_active_list_layout);
		ViewUtils.inject(this);
		initViews();
		// Runs after initViews, so the adapter and groupId exist when the reply is handled.
		loadActives();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list view's own getItemAtPosition is used, so header offsets of the pull-to-refresh
		// list are accounted for.
		ArrayMap<String, String> map = (ArrayMap<String, String>) parent.getItemAtPosition(position);
		String startId = map.get("id");
		Intent intent = new Intent(context, ActiveDetailActivity.class);
		intent.putExtra("type", activityType);
		intent.putExtra("id", startId);
		startActivity(intent);
	}
	

}
