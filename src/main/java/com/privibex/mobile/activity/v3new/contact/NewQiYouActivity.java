/*
 * Lists incoming friend requests and lets the user accept or delete each one. loadFriends posts
 * for the list when the screen opens, and the row buttons in FriendRequestAdapter send accept and
 * delete posts. All replies come back to doSuccessResult, which uses pendingRequest to tell a list
 * load from an accept or a delete. It then updates the friends list at the row index held in the
 * position field. The right title button opens AddNewQYActivity to search for new friends.
 */
package com.privibex.mobile.activity.v3new.contact;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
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

public class NewQiYouActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.btn_back)
	private ImageView ib_back;// 返回

	@ViewInject(R.id.btn_right1)
	private Button btn_right;

	@ViewInject(R.id.text_title)
	private TextView tv_title;

	@ViewInject(R.id.listview)
	private XListView mListView;

	private FriendRequestAdapter mAdapter;
	// 1000：加载列表，1001：同意，1002：删除
	private int pendingRequest;
	/**
	 * Request rows as string maps. Each row's "status" drives its button, with "0" meaning not yet
	 * accepted.
	 */
	private List<HashMap<String, String>> friends = new ArrayList<HashMap<String, String>>();
	/**
	 * A value of 1 means a refresh is in progress and any other value a load-more; stopListLoading
	 * stops the matching indicator.
	 */
	private int loadMode = 1;

	private void initViews() {
		tv_title.setText(R.string.tv_title_new_friends);
		ib_back.setVisibility(View.VISIBLE);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setBackgroundResource(R.drawable.v2_0_qxjia);
		ib_back.setOnClickListener(this);
		btn_right.setOnClickListener(this);

		mAdapter = new FriendRequestAdapter();
		mListView.setAdapter(mAdapter);

		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListView.setHeaderDividersEnabled(false);
		mListView.setOnItemClickListener(new FriendRequestItemClickListener(this));
	}

	/**
	 * The list is cleared without notifying the adapter, and the marker is set to 1000 just before
	 * the post so the reply is parsed as the list. Without network a toast is shown and nothing is
	 * sent.
	 */
	protected void loadFriends() {
		if (friends != null) {
			friends.clear();
		}

		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context,R.string.net_tip);
			return;
		}

		pendingRequest = 1000;
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", MyTools.getUid(baseShared));
		String url = UrlConfig.getInstance(context).getUrl(R.string.findUAFriend);
		httpSendPost(url, params);
	}

	@SuppressWarnings("unchecked")
	private void parseFriends(JSONObject responseObject) throws JSONException {
		if (responseObject != null) {
			// The "response" array replaces the whole list. getCount reads the field, so a null
			// result shows zero rows.
			friends = com.alibaba.fastjson.JSON.parseObject(responseObject
					.getJSONArray("response").toString(),
					new FriendRequestTypeReference(this));
			com.alibaba.fastjson.JSON.toJSONString(friends);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void stopListLoading() {
		// loadMode starts at 1, so the refresh indicator is stopped unless that value has been
		// changed.
		if (loadMode == 1) {
			mListView.stopRefresh();
		} else {
			mListView.stopLoadMore();
		}
		mListView.setRefreshTime(DateUtils.formatNow("MM-dd HH:mm:ss"));
	}

	@Override
	protected void doSuccessResult(String result) {
		super.doSuccessResult(result);
		// The dialog and list indicators are stopped first, so they close even when the parsing
		// below throws.
		dismissDialog();
		stopListLoading();

		try {
			if (pendingRequest == 1000) {
				// Opening the list counts as reading the new-friend messages. The stored count is
				// reset to 0, and a newMessage broadcast with type "6" and flag 2 goes out before
				// the reply is parsed.
				editor.putInt("msg_count_nf", 0).commit();
				Intent intent1 = new Intent("com.action.privibex.newMessage");
				intent1.putExtra("type", "6");
				intent1.putExtra("flag", 2);
				context.sendBroadcast(intent1);
				JSONObject jsonObject = new JSONObject(result);
				parseFriends(jsonObject);
			} else if (pendingRequest == 1001) {
				// Setting status "1" makes fillValues draw the row's button as already added and
				// disabled.
				friends.get(position).put("status", "1");
				mAdapter.notifyDataSetChanged();

				MyTools.showToast(context, "已添加！");

			} else if (pendingRequest == 1002) {
				// A delete reply removes the row at position, shifting later rows up by one.
				friends.remove(position);
				mAdapter.notifyDataSetChanged();

				MyTools.showToast(context, "已删除！");
			}
		} catch (JSONException e) {
			LogUtil.e("new_qy", "error：" + e.getMessage().toString());
			e.printStackTrace();
		}
	}

	@Override
	protected void doFail() {
		super.doFail();
		// A failed request also stops the list indicators, though no row changes.
		stopListLoading();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right1:
			// Opens the search screen with request code 102.
			startActivityForResult(new Intent(context,AddNewQYActivity.class),102);
			break;
		case R.id.btn_back:
			finish();
			ActivityTaskManager.getInstance().removeActivity("NewQiYouActivity");
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_qy_layout);

		ViewUtils.inject(this);

		initViews();
		loadFriends();

		ActivityTaskManager.getInstance().putActivity("NewQiYouActivity", this);
	}

	class FriendRequestAdapter extends BaseSwipeAdapter {
		@Override
		public View generateView(int position, ViewGroup parent) {
			View convertView = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_qy,
						null);
			}
			return convertView;
		}

		@Override
		public void fillValues(int position, View convertView) {
			FriendRequestViewHolder viewHolder = new FriendRequestViewHolder();
			viewHolder.statusButton = (Button) convertView
					.findViewById(R.id.btn_status);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.de_ui_friend_name);
			viewHolder.iconView = (ImageView) convertView
					.findViewById(R.id.de_ui_friend_icon);
			viewHolder.deleteButton = (Button) convertView
					.findViewById(R.id.btnDelete);

			SwipeLayout swipeLayout = (SwipeLayout) convertView
					.findViewById(getSwipeLayoutResourceId(position));

			HashMap<String, String> itemData = friends.get(position);
			String photo = itemData.get("photo");
			String id = itemData.get("id");
			String odierid = itemData.get("odierid");
			String name = itemData.get("name");
			String status = itemData.get("status");

			// Status "0" gives an enabled green agree button. Any other value, including a missing
			// one, gives a grey, disabled "added" label.
			if ("0".equals(status)) {
				viewHolder.statusButton.setEnabled(true);
				viewHolder.statusButton.setText("同意");
				viewHolder.statusButton.setTextColor(Color.WHITE);
				viewHolder.statusButton.setBackgroundResource(R.drawable.btn_green_bg);
				ButtonColorFilter.setButtonFocusChanged(viewHolder.statusButton);
			} else {
				viewHolder.statusButton.setText("已添加");
				viewHolder.statusButton.setTextColor(Color.GRAY);
				viewHolder.statusButton.setBackgroundResource(0);
				viewHolder.statusButton.setEnabled(false);
			}

			// Falls back to odierid when the name is empty.
			if (TextUtils.isEmpty(name)) {
				viewHolder.nameView.setText(odierid);
			} else {
				viewHolder.nameView.setText(name);
			}

			// An empty photo path loads the default avatar directly. Otherwise the file-host URL
			// is loaded with that avatar as placeholder, and both are cropped to 50 by 50.
			if (TextUtils.isEmpty(photo)) {
				Picasso.with(context).load(R.drawable.tongxl_mrtouxiang).centerCrop()
						.resize(50, 50).into(viewHolder.iconView);
			} else {
				String iconUrl = "http://files.example:800/" + photo;
				Picasso.with(context).load(iconUrl)
						.placeholder(R.drawable.tongxl_mrtouxiang).centerCrop().resize(50, 50)
						.into(viewHolder.iconView);
			}

			// The agree listener gets the row position and the request id. The delete listener
			// also gets the swipe layout and the current status.
			viewHolder.statusButton
					.setOnClickListener(new AgreeClickListener(this, position,
							id));
			viewHolder.deleteButton
					.setOnClickListener(new DeleteClickListener(this,
							swipeLayout, position, id, status));

			convertView.setBackgroundColor(Color.WHITE);
		}

		/**
		 * Marks the reply as an accept and posts the request id with type "agree".
		 */
		protected void agreeFriend(String id) {
			showProgressDialog("正在添加该骑友...");
			pendingRequest = 1001;
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", MyTools.getUid(baseShared));
			params.addBodyParameter("id", id);
			params.addBodyParameter("type", "agree");

			String url = UrlConfig.getInstance(context).getUrl(R.string.addUFriend);
			httpSendPost(url, params);
		}

		/**
		 * Marks the reply as a delete and posts the request id.
		 */
		protected void deleteFriend(String id, String status) {
			showProgressDialog("正在删除该骑友...");
			pendingRequest = 1002;
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", MyTools.getUid(baseShared));
			params.addBodyParameter("id", id);

			String url = UrlConfig.getInstance(context).getUrl(R.string.deleteUAFriend);
			httpSendPost(url, params);
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {
			return R.id.swipe;
		}

		@Override
		public int getCount() {
			// The null check lets the list show zero rows when parsing yielded no list.
			return (friends == null) ? 0 : friends.size();
		}

		@Override
		public Object getItem(int position) {
			return friends.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class FriendRequestViewHolder {
			TextView nameView;
			ImageView iconView;
			Button statusButton;
			Button deleteButton;
		}
	}

	/**
	 * Row index that doSuccessResult updates or removes after an accept or delete reply.
	 */
	int position;
}
