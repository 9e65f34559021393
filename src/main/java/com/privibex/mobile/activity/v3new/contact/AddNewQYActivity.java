/*
 * Searches users by keyword and sends friend requests, both as posts through the base class's
 * httpSendPost. onSearch reads the keyword and searchUsers posts it. The reply reaches
 * doSuccessResult, which parses it into searchResult and refreshes SearchResultAdapter. Each row's
 * add button leads to addFriend, and its reply removes the row at the position field. Because both
 * replies arrive in one callback, pendingRequest has to be set before each post.
 */
package com.privibex.mobile.activity.v3new.contact;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.common.UrlConfig;
import com.privibex.mobile.util.ButtonColorFilter;
import com.privibex.mobile.util.DateUtils;
import com.privibex.mobile.util.LogUtil;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;
import com.valdelin.mobile.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches users by keyword and sends friend requests. The single pendingRequest field tells
 * doSuccessResult which reply has arrived: 1000 for a search, 1001 for an add.
 */
public class AddNewQYActivity extends BaseActivity implements View.OnClickListener,
		TextView.OnEditorActionListener, XListView.IXListViewListener {

	@ViewInject(R.id.btn_back)
	private ImageView ib_back;// 返回

	@ViewInject(R.id.text_title)
	private TextView tv_title;

	@ViewInject(R.id.tv_tip)
	private TextView tv_tip;

	@ViewInject(R.id.et_search)
	private EditText et_search;

	@ViewInject(R.id.iv_search)
	private ImageView iv_search;

	@ViewInject(R.id.listview_qy)
	private XListView mListView;

	private SearchResultAdapter mAdapter;
	// 1000：搜索，1001：添加骑友
	private int pendingRequest;
	/**
	 * Last searched keyword, kept so fillValues can highlight it in each row.
	 */
	private String keyword = "";
	/**
	 * Rows parsed from the search reply. parseSearchResult replaces the whole list, and the
	 * adapter reads this field on every call, so it sees the new list.
	 */
	private List<HashMap<String, String>> searchResult = new ArrayList<HashMap<String, String>>();

	private void initViews() {
		tv_title.setText(R.string.tv_add_firend);
		ib_back.setVisibility(View.VISIBLE);
		ib_back.setOnClickListener(this);
		iv_search.setOnClickListener(this);

		mAdapter = new SearchResultAdapter();
		mListView.setAdapter(mAdapter);

		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this);
		mListView.setHeaderDividersEnabled(false);

		et_search.setOnEditorActionListener(this);
		mListView.setOnItemClickListener(new SearchResultItemClickListener(this));
	}

	/**
	 * Hides the keyboard first, then searches with the trimmed text, so a query of only spaces
	 * counts as empty.
	 */
	private void onSearch() {
		DateUtils.hideSoftInput(this);
		keyword = et_search.getText().toString().trim();
		searchUsers(keyword);
	}

	/**
	 * Old results are cleared and the list is refreshed before any check, so an empty keyword or a
	 * missing network leaves an empty list rather than stale rows. An empty keyword returns before
	 * any request is sent.
	 */
	private void searchUsers(String key) {
		if (searchResult != null) {
			searchResult.clear();
			mAdapter.notifyDataSetChanged();
		}

		if (TextUtils.isEmpty(key)) {
			mAdapter.notifyDataSetChanged();
			return;
		}

		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, R.string.net_tip);
			return;
		}

		showProgressDialog(getString(R.string.dialog_loading));
		// Marks the reply as a search so doSuccessResult parses it instead of treating it as an
		// add.
		pendingRequest = 1000;
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", MyTools.getUid(baseShared));
		params.addBodyParameter("key", key);
		params.addBodyParameter("type", "u");
		String url = UrlConfig.getInstance(context).getUrl(R.string.searchUser);
		httpSendPost(url, params);
	}

	@SuppressWarnings("unchecked")
	private void parseSearchResult(JSONObject responseObject)
			throws JSONException {
		// Once a reply is parsed, the tip line is shown and says either that matches were found or
		// that none were. A missing or non-array "response" throws JSONException, which
		// doSuccessResult turns into the no-match tip.
		if (responseObject != null) {
			tv_tip.setVisibility(View.VISIBLE);
			searchResult = com.alibaba.fastjson.JSON.parseObject(
					responseObject.getJSONArray("response").toString(),
					new SearchResultType(this));
			if (searchResult != null && searchResult.size() > 0) {
				tv_tip.setText(getResources().getString(
						R.string.qy_tip_have));
			} else {
				tv_tip.setText(getResources().getString(
						R.string.qy_tip_no));
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void doSuccessResult(String result) {
		super.doSuccessResult(result);
		try {
			if (pendingRequest == 1000) {
				JSONObject jsonObject = new JSONObject(result);
				parseSearchResult(jsonObject);
			} else if (pendingRequest == 1001) {
				// An add reply removes the row the request was sent for, read from the position
				// field, so that user can't be requested twice from this list.
				searchResult.remove(position);
				mAdapter.notifyDataSetChanged();

				MyTools.showToast(context, R.string.toast_submited_to_affirm);
			}
		} catch (JSONException e) {
			LogUtil.e("new_qy", "error：" + e.getMessage());
			e.printStackTrace();
			// Only a failed search updates the tip; a failed add reply is just logged.
			if (pendingRequest == 1000) {
				tv_tip.setVisibility(View.VISIBLE);
				tv_tip.setText(getResources().getString(R.string.qy_tip_no));
			}
		}
	}

	@Override
	protected void doFail() {
		super.doFail();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_search:
			onSearch();
			break;
		case R.id.btn_back:
			finish();
			ActivityTaskManager.getInstance().removeActivity("AddNewQYActivity");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_add_new_qy_layout);

		ViewUtils.inject(this);

		initViews();

		ActivityTaskManager.getInstance().putActivity("AddNewQYActivity", this);
	}

	/**
	 * The keyboard's search key runs the same search as the icon. Returning false leaves the
	 * action unconsumed, so the editor's default handling still happens.
	 */
	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH:
			onSearch();
			break;
		}
		return false;
	}

	class SearchResultAdapter extends BaseSwipeAdapter {

		@Override
		public View generateView(int position, ViewGroup parent) {
			// A new item view is inflated on each call, and fillValues then binds the data.
			View convertView = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_qy,
						null);
			}
			return convertView;
		}

		/**
		 * The views are looked up again on each bind, and the holder lives only for this call.
		 */
		@Override
		public void fillValues(int position, View convertView) {
			SearchResultViewHolder viewHolder = new SearchResultViewHolder();

			viewHolder.statusButton = (Button) convertView
					.findViewById(R.id.btn_status);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.de_ui_friend_name);
			viewHolder.iconView = (ImageView) convertView
					.findViewById(R.id.de_ui_friend_icon);
			viewHolder.deleteButton = (Button) convertView
					.findViewById(R.id.btnDelete);

			convertView.setBackgroundColor(Color.WHITE);

			HashMap<String, String> itemData = searchResult.get(position);
			String photo = itemData.get("photo");
			String id = itemData.get("id");
			String odierid = itemData.get("odierid");
			// Every occurrence of the keyword in the id and the name is wrapped in a green font
			// tag, which Html.fromHtml below renders. With keyword "ab", the name "abc" becomes
			// "<font color='#49c538'>ab</font>c".
			if (!TextUtils.isEmpty(keyword)) {
				odierid = odierid.replace(
						keyword,
						"<font color='#49c538'>" + keyword + "</font>");
			}
			String name = itemData.get("name");
			if (!TextUtils.isEmpty(keyword)) {
				name = name.replace(keyword, "<font color='#49c538'>"
						+ keyword + "</font>");
			}
			viewHolder.statusButton.setText(R.string.tv_add);
			viewHolder.deleteButton.setVisibility(View.GONE);

			// Rows with no name fall back to the odierid text.
			if (TextUtils.isEmpty(name)) {
				viewHolder.nameView.setText(Html.fromHtml(odierid));
			} else {
				viewHolder.nameView.setText(Html.fromHtml(name));
			}
			// The avatar URL is the file host plus the photo path. Picasso shows the default
			// avatar until the image loads and crops it to 50 by 50.
			String iconUrl = "http://files.example:800/" + photo;
			Picasso.with(context).load(iconUrl)
					.placeholder(R.drawable.tongxl_mrtouxiang).centerCrop().resize(50, 50)
					.into(viewHolder.iconView);
			ButtonColorFilter.setButtonFocusChanged(viewHolder.statusButton);

			// The click listener receives this adapter, the row position and the user id, which
			// addFriend posts as fuid.
			viewHolder.statusButton.setOnClickListener(new AddFriendClickListener(
					this, position, id));
		}

		/**
		 * Sends a friend request for the given user id and marks the pending reply as an add.
		 * Without network it only shows a toast and sends nothing.
		 */
		protected void addFriend(String id) {
			if (!NetworkUtils.isNetworkAvailable(context)) {
				MyTools.showToast(context, R.string.net_tip);
				return;
			}

			showProgressDialog(getString(R.string.dialog_add_firends));
			pendingRequest = 1001;
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", MyTools.getUid(baseShared));
			params.addBodyParameter("fuid", id);

			String url = UrlConfig.getInstance(context).getUrl(R.string.applyUAFriend);
			httpSendPost(url, params);
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {
			return R.id.swipe;
		}

		@Override
		public int getCount() {
			return searchResult.size();
		}

		@Override
		public Object getItem(int position) {
			return searchResult.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class SearchResultViewHolder {
			TextView nameView;
			ImageView iconView;
			Button statusButton;
			Button deleteButton;
		}
	}

	/**
	 * Both pull gestures are disabled in initViews, so these callbacks do nothing.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * Row index that doSuccessResult removes after an add reply.
	 */
	int position;
}
