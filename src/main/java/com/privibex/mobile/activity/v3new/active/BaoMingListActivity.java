/*
 * Lists the people signed up for one event, ten per page, in a pull-to-refresh list fed by
 * loadData, which posts uid, eid, pageIndex and pageSize to one endpoint. doSuccessResult parses
 * the "response" array into items, replacing them on page 1 and appending otherwise. It then
 * switches the list between pull-down only and pull both ways, depending on whether a full page
 * came back. ApplyListAdapter binds each item to a row with a name, an avatar and a status label,
 * and records each uid it shows. Tapping a row opens that person's detail screen, and the right
 * button opens the invite screen with the collected uids.
 */
package com.privibex.mobile.activity.v3new.active;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.privibex.mobile.activity.v3new.chedui.InviteFriendsActivity;
import com.privibex.mobile.activity.v3new.contact.PersonalDetailActivity;
import com.privibex.mobile.common.UrlConfig;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;
import com.valdelin.mobile.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报名（确认）列表
 * 
 * 
 */
public class BaoMingListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	@ViewInject(R.id.btn_back)
	private ImageView backButton;
	@ViewInject(R.id.btn_right1)
	private Button rightButton;
	@ViewInject(R.id.text_title)
	private TextView titleText;

	@ViewInject(R.id.listview)
	PullToRefreshListView listView;

	private ApplyListAdapter applyAdapter;
	/**
	 * Read from the "status" extra. When isStart is "0", the values "0" and "1" hide the add
	 * button.
	 */
	private String status;

	int pageIndex = 1;
	private int pageSize = 10;
	private List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
	private String eventId = "";
	private String isStart = "0";

	/**
	 * Filled in getView as rows are bound, without duplicates, and rebuilt from all loaded items
	 * before the invite screen opens. This list is what the invite screen receives.
	 */
	private ArrayList<String> uids = new ArrayList<String>();

	/**
	 * 初始化页面
	 */
	private void initViews() {
		titleText.setText(R.string.tv_title_apply_status);
		backButton.setVisibility(View.VISIBLE);

		// The add button shows only when the "isstart" extra is "0" and status is neither "0" nor
		// "1". For example, isstart "0" with status "2" shows it, while isstart "1" hides it
		// whatever the status.
		if ("0".equals(isStart)) {
			if ("0".equals(status) || "1".equals(status)) {
				rightButton.setVisibility(View.GONE);
			} else {
				rightButton.setVisibility(View.VISIBLE);
				rightButton.setOnClickListener(this);
				rightButton.setBackgroundResource(R.drawable.v2_0_qxjia);
			}
		} else {
			rightButton.setVisibility(View.GONE);
		}

		backButton.setOnClickListener(this);
		// The listener is attached whether or not the button is visible; onClick checks isStart
		// again before it opens the invite screen.
		rightButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setMode(Mode.PULL_FROM_START);
		// These labels apply only to the bottom load-more indicator; the false, true pair selects
		// the end loading layout, not the start one.
		listView.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.listview_load_more));
		listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.listview_loading));
		listView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.listview_load_over));

		listView.setOnRefreshListener(new ApplyRefreshListener(this));

		applyAdapter = new ApplyListAdapter();
		listView.setAdapter(applyAdapter);

	}

	/**
	 * 请求报名列表的分页数据
	 */
	final void loadData() {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, R.string.net_tip);
		} else {
			// The dialog appears only when a request is actually sent; with no network, only a
			// toast is shown.
			showProgressDialog(getString(R.string.dialog_loading));
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", MyTools.getUid(baseShared));
			params.addBodyParameter("eid", eventId);
			params.addBodyParameter("pageIndex", pageIndex + "");
			params.addBodyParameter("pageSize", pageSize + "");
			httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.findAllByPageEUser),
					params);
		}
	}

	/**
	 * 一秒后执行 StopRefreshTask
	 */
	final void stopRefreshLater() {
		// A Handler built with no Looper argument binds to the calling thread's Looper, so the
		// task runs on that thread about 1000 ms later.
		Handler handler = new Handler();
		handler.postDelayed(new StopRefreshTask(this), 1000);
	}

	@Override
	protected void doSuccessResult(String json) {
		super.doSuccessResult(json);
		try {
			JSONObject jsonObject = new JSONObject(json);
			List<HashMap<String, String>> list = JSON.parseObject(
					jsonObject.getJSONArray("response").toString(),
					new ApplyTypeRef(this));
			// Pulling up for more is allowed only after a full page. For example, 10 rows gives
			// BOTH, while 4 rows or none gives PULL_FROM_START.
			if (list == null || list.size() == 0) {
				listView.setMode(Mode.PULL_FROM_START);
			} else {
				if (list.size() == pageSize) {
					listView.setMode(Mode.BOTH);
				} else {
					listView.setMode(Mode.PULL_FROM_START);
				}
			}
			if (pageIndex == 1) {
				items.clear();
			}
			items.addAll(list);
			applyAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void doFail() {
		// Lowers the page counter by one before the base failure handling. For example, a failure
		// at pageIndex 3 leaves it at 2.
		pageIndex--;
		super.doFail();
	}

	/**
	 * 按钮点击监听
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_right1:// 添加
			if ("0".equals(isStart)){
				// Rebuilt from every loaded item, not only from the rows bound so far, keeping
				// each uid once.
				uids.clear();
				for (HashMap<String, String> applyItem : items) {
					if (!uids.contains(applyItem.get("uid"))) {
						uids.add(applyItem.get("uid"));
					}
				}
				Intent intent = new Intent(context, InviteFriendsActivity.class);
				intent.putExtra("mid", eventId);
				intent.putExtra("type", 1);
				intent.putStringArrayListExtra("data", uids);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_baoming_layout);
		ViewUtils.inject(this);

		eventId = getIntent().getStringExtra("mid");
		isStart = getIntent().getStringExtra("isstart");
		status = getIntent().getStringExtra("status");

		initViews();
		ActivityTaskManager.getInstance().putActivity("BaoMingListActivity", this);

		loadData();
	}

	class ApplyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a row is inflated and its views cached in a ViewHolder tag only
			// when convertView is null.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_qy, null);
				holder = new ViewHolder();
				holder.statusButton = (Button) convertView
						.findViewById(R.id.btn_status);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.de_ui_friend_name);
				holder.avatarView = (ImageView) convertView
						.findViewById(R.id.de_ui_friend_icon);
				holder.statusIcon = (ImageView) convertView
						.findViewById(R.id.iv_icon_status);
				holder.deleteButton = (Button) convertView
						.findViewById(R.id.btnDelete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, String> item = items.get(position);
			String photoPath = item.get("photo");
			String nickName = item.get("name");
			String oId = item.get("odierid");
			String typeStr = item.get("type");
			String uid = item.get("uid");
			holder.deleteButton.setVisibility(View.GONE);
			// Each uid shown is added once to the list that the invite screen receives.
			if (!uids.contains(uid)) {
				uids.add(uid);
			}
			// An empty name falls back to the odierid value.
			if (TextUtils.isEmpty(nickName)) {
				holder.nameText.setText(oId);
			} else {
				holder.nameText.setText(nickName);
			}

			// With no photo path the default avatar is loaded. Otherwise the path is appended to
			// the server base and the default avatar shows until the image loads; both are cropped
			// to 50 by 50.
			if (TextUtils.isEmpty(photoPath)) {
				Picasso.with(context).load(R.drawable.tongxl_mrtouxiang).centerCrop()
						.resize(50, 50).into(holder.avatarView);
			} else {
				Picasso.with(context)
						.load("http://api.example:800/" + photoPath)
						.placeholder(R.drawable.tongxl_mrtouxiang).centerCrop().resize(50, 50)
						.into(holder.avatarView);
			}
			// Reset on every bind, because a recycled row may still carry the styles of another
			// item.
			holder.statusButton.setBackgroundResource(0);
			holder.statusButton
					.setTextColor(Color.GRAY);
			// Type "100" shows the not-confirmed text with no icon. Every other type shows the
			// confirmed text, with an extra icon only for "11" or "12".
			if ("100".equals(typeStr)) {
				holder.statusIcon.setVisibility(View.GONE);
				holder.statusButton.setText(R.string.tv_active_no_affirm);
			} else {
				if ("11".equals(typeStr)) {
					holder.statusIcon.setVisibility(View.VISIBLE);
					holder.statusIcon.setBackgroundResource(R.drawable.huodong_gly1);
				} else if ("12".equals(typeStr)) {
					holder.statusIcon.setVisibility(View.VISIBLE);
					holder.statusIcon.setBackgroundResource(R.drawable.huodong_gly3);
				} else {
					holder.statusIcon.setVisibility(View.GONE);
				}
				holder.statusButton.setText(R.string.tv_active_confirmed);
			}
			return convertView;
		}

		class ViewHolder {
			TextView nameText;
			Button statusButton, deleteButton;
			ImageView avatarView, statusIcon;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int index,
			long arg3) {
		// Positions from the pull-to-refresh list are one higher than item indexes because a
		// header row comes first, so position 1 maps to items[0].
		HashMap<String, String> item = items.get(index - 1);
		Intent intent = new Intent(context, PersonalDetailActivity.class);
		String uid = item.get("uid");
		intent.putExtra("type", 1);
		intent.putExtra("fuid", uid);
		startActivity(intent);
	}
}
