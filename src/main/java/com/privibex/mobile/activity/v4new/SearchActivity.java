/*
 * Fleet search screen. The search button and the keyboard's search action both call search(),
 * which checks the keyword and the network, then posts one request for page 1 limited to the
 * caller's city code. doSuccessResult turns each motorcade object into a string map in the shared
 * groups list, which GroupListAdapter renders in city mode. Tapping a row opens the fleet detail
 * screen with that row's id and status.
 */
package com.privibex.mobile.activity.v4new;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.activity.v3new.chedui.BikeGroupDetailActivity;
import com.privibex.mobile.adapter.GroupListAdapter;
import com.privibex.mobile.common.UrlConfig;
import com.privibex.mobile.util.DateUtils;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;
import com.valdelin.mobile.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索车队：在调用方所在城市（extra adcode、cityName）按名称关键字查车队，点一项进入车队详情
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener,
		AdapterView.OnItemClickListener {

	private EditText searchEdit;
	private TextView tipText;
	/**
	 * Read once from the intent extra and sent with every search.
	 */
	private String cityCode;
	/**
	 * Shared with the adapter by reference, so it is cleared and refilled in place and never
	 * replaced.
	 */
	private List<ArrayMap<String, String>> groups = new ArrayList<ArrayMap<String, String>>();
	private GroupListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_search_layout);
		cityCode = getIntent().getStringExtra("adcode");
		String cityName = getIntent().getStringExtra("cityName");
		searchEdit = (EditText) findViewById(R.id.et_search);
		// With no city name, the hint is formatted with an empty string instead of null.
		searchEdit.setHint(getString(R.string.tv_search_group_hint, TextUtils.isEmpty(cityName) ? "" : cityName));
		searchEdit.setOnEditorActionListener(this);
		tipText = (TextView) findViewById(R.id.tv_tip);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_search).setOnClickListener(this);
		// Type 1 selects the city-list mode in GroupListAdapter, which shows applying or
		// confirming states but not the viewer's role.
		adapter = new GroupListAdapter(context, groups, 1);
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	private void search() {
		// The keyword is trimmed, so input made only of spaces counts as empty and shows the
		// prompt toast.
		String key = searchEdit.getText().toString().trim();
		if (TextUtils.isEmpty(key)) {
			MyTools.showToast(context, R.string.toast_search_key_tip);
		} else if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, R.string.net_tip);
		} else {
			// The keyboard is hidden and the progress dialog shown only when a request is actually
			// sent.
			DateUtils.hideSoftInput(this);
			showProgressDialog(getString(R.string.toast_lushu_searching_tip));
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", MyTools.getUid(baseShared));
			params.addBodyParameter("citycode", cityCode);
			params.addBodyParameter("searchKey", key);
			// The page is fixed at 1 with size 50; search() never asks for a later page.
			params.addBodyParameter("pageIndex", "1");
			params.addBodyParameter("pageSize", "50");
			httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.cityMotorcade), params);
		}
	}

	/** 车队列表 {success, motorcades}，每一项的字段原样放进 map */
	@Override
	protected void doSuccessResult(String result) {
		// Cleared first, so each search replaces the previous results instead of adding to them.
		groups.clear();
		try {
			JSONArray array = new JSONObject(result).optJSONArray("motorcades");
			// A missing motorcades array leaves the list empty, and the no-result tip is then
			// shown.
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				ArrayMap<String, String> map = new ArrayMap<String, String>();
				// Every field is copied as text with optString, so numbers and nested objects
				// become strings and the adapter can read any key it needs.
				for (Iterator<String> keys = item.keys(); keys.hasNext();) {
					String key = keys.next();
					map.put(key, item.optString(key));
				}
				groups.add(map);
			}
		} catch (JSONException e) {
		}
		// The tip shows only when no row was parsed. If parsing stops partway, the rows already
		// parsed are kept and shown.
		tipText.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			search();
			// Returning true consumes the search action; any other action falls through to the
			// default handling.
			return true;
		}
		return false;
	}

	/** 点一项进入车队详情，和城市车队列表一样按未加入打开 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ArrayMap<String, String> item = groups.get(position);
		Intent intent = new Intent(context, BikeGroupDetailActivity.class);
		intent.putExtra("mid", item.get("id"));
		intent.putExtra("type", "-1");
		intent.putExtra("status", item.get("status"));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_search:
			search();
			break;
		}
	}
}
