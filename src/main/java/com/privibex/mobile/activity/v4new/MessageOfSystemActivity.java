/*
 * Shows a paged message list with pull-to-refresh and pull-up paging. The "type" intent extra
 * selects which kind: 0 loads system messages from one URL, and other values load device messages
 * from another URL and show an edit button that reveals per-row delete icons. Loads and deletes go
 * through httpSendPost, and doSuccessResult or the fail callbacks branch on requestType. pageIndex
 * is the page being asked for and loadedPageIndex is the last page that loaded, so failures roll
 * pageIndex back. MessageAdapter reads the activity's messages list directly and renders it
 * according to messageType.
 */
package com.privibex.mobile.activity.v4new;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.privibex.mobile.adapter.ViewHolder;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.common.UrlConfig;
import com.privibex.mobile.util.DateUtils;
import com.privibex.mobile.util.LogUtil;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;
import com.valdelin.mobile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息 <br>
 */
public class MessageOfSystemActivity extends com.privibex.mobile.activity.BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.btn_back)
	private ImageView backButton;
	@ViewInject(R.id.text_title)
	private TextView titleText;

	@ViewInject(R.id.btn_right)
	private Button rightButton;
	@ViewInject(R.id.tv_is_null)
	private TextView emptyText;
	
	@ViewInject(R.id.rl_top_bg)
	private RelativeLayout topBgLayout;

	@ViewInject(R.id.btn_refresh)
	private Button refreshButton;
	@ViewInject(R.id.listview)
	PullToRefreshListView listView;
	/**
	 * When true, rows of non-system messages show a delete icon; it is toggled by the right title
	 * button and copied into the adapter.
	 */
	private boolean editMode;

	private MessageAdapter firstAdapter;
	private int messageType;
	private MessageAdapter adapter;
	private List<HashMap<String, String>> messages = new ArrayList<HashMap<String, String>>();
	int pageIndex = 1;
	/**
	 * Page number of the last successful list load, 0 before any; failed or offline loads reset
	 * pageIndex to this value.
	 */
	private int loadedPageIndex = 0;
	private int pageSize = 5;

	/**
	 * 1000 = list load and 1001 = delete; it is set at the start of each request method and read
	 * when the reply arrives.
	 */
	private int requestType = 1000;

	int deletePosition = 0;

	private String dateFormat = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 处理数据列表返回的数据<br>
	 */
	private void handleListResponse(JSONObject json) {

		try {
			// The rows are cleared before parsing, so on page 1 a reply that fails to parse leaves
			// the list empty.
			if (pageIndex == 1) {
				messages.clear();
			}
			
			List<HashMap<String, String>> list = JSON.parseObject(json.getJSONArray(
							"response").toString(),
							new TypeReference<ArrayList<HashMap<String, String>>>() {
							});
			// With pageSize 5, a full page of 5 keeps pull-up paging available, while 3 rows allow
			// only pull-down refresh.
			if(list.size() == pageSize){
				listView.setMode(PullToRefreshBase.Mode.BOTH);
			}else{
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			
			messages.addAll(list);
		} catch (JSONException e) {
			LogUtil.log("msgofSystemerror", "error:>"+e.getMessage().toString());
		}

	}

	private void initViews() {
		
		// 0 means system messages; any other value gets the alarm title and the edit button.
		messageType = getIntent().getIntExtra("type", 0);
		if(messageType == 0){
			titleText.setText(R.string.tv_title_system);
		}else{
			titleText.setText(R.string.tv_title_alarm);
			backButton.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setBackgroundResource(0);
			rightButton.setText(R.string.tv_title_ed);
			rightButton.setOnClickListener(this);
		}

		
		backButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		
		firstAdapter = new MessageAdapter(context, messages, editMode);
		listView.setAdapter(firstAdapter);
		ActivityTaskManager.getInstance().putActivity("MessageOfSystemActivity", this);
		// This adapter wraps the same messages list as the first one and replaces it on the list
		// view; all later updates go through adapter.
		adapter = new MessageAdapter(context, messages, editMode);
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		// These labels belong to the bottom loading layout, which is the pull-up paging indicator.
		listView.getLoadingLayoutProxy(false, true)
				.setPullLabel(getString(R.string.listview_load_more));
		listView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel(getString(R.string.listview_loading));
		listView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel(getString(R.string.listview_load_over));
		// Pull-down restarts at page 1; pull-up asks for the next page, and a failure later
		// restores loadedPageIndex.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pageIndex = 1;
				loadMessages();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pageIndex++;
				loadMessages();
			}
		});
	}

	@Override
	protected void doSuccessResult(String result) {
		super.doSuccessResult(result);
		try {
			String aString = result;
			LogUtil.log("msgofsystem:>", "result:>>"+aString);
			if (requestType == 1000) {
				// Opening the list resets the stored counter for its type to 0: type 1 uses
				// "msg_count_bj" and every other type uses "msg_count_xt".
				if (messageType == 1) {
					editor.putInt("msg_count_bj", 0).commit();
				} else {
					editor.putInt("msg_count_xt", 0).commit();
				}
				listView.onRefreshComplete();
				handleListResponse(new JSONObject(result));
				// Recorded only after a successful parse call, so later failures can roll back to
				// this page.
				loadedPageIndex = pageIndex;
				if (messages != null && messages.size() > 0) {
					emptyText.setVisibility(View.GONE);
				} else {
					emptyText.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
				refreshButton.setVisibility(View.GONE);
			} else {
				MyTools.showToast(context, R.string.toast_del_ok);
				messages.remove(deletePosition);
				adapter.notifyDataSetChanged();
				// If the last visible row was deleted, the list reloads so the empty view or the
				// remaining pages can appear.
				if (messages.size() == 0) {
					listView.autoRefresh();
				}
			}
		} catch (JSONException e) {
			;
		}
	}

	/**
	 * 删除报警<br>
	 */
	protected void sendDeleteRequest(String id) {
		// Set before the network check, so even an offline attempt changes how the next reply is
		// handled.
		requestType = 1001;
		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, R.string.net_tip);
		} else {
			RequestParams prams = new RequestParams();
			prams.addBodyParameter("id", id);
			String url = UrlConfig.getInstance(context).getUrl(
					R.string.deleteDMessage);
			httpSendPost(url, prams);
		}
	}

	@Override
	protected void doFail() {
		super.doFail();
		// For example, a failed pull-up for page 3 after page 2 loaded sets pageIndex back to 2
		// and closes the header.
		if (requestType == 1000) {
			pageIndex = loadedPageIndex;
			listView.onRefreshComplete();
		}
	}

	@Override
	protected void doFailResult() {
		if (requestType == 1000) {
			pageIndex = loadedPageIndex;
			listView.onRefreshComplete();
		}
		super.doFailResult();
	}

	public void loadMessages() {
		requestType = 1000;
		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, R.string.net_tip);
			// Offline: the page counter is restored and the refresh header is closed after a short
			// delay, because no reply callback will do it.
			pageIndex = loadedPageIndex;
			refreshDelayed();
		} else {
			RequestParams prams = new RequestParams();
			prams.addBodyParameter("uid", MyTools.getUid(baseShared));
			prams.addBodyParameter("pageIndex", pageIndex + "");
			prams.addBodyParameter("pageSize", pageSize + "");
			String url = UrlConfig.getInstance(context).getUrl(
					R.string.findAllDMessage);
			// System messages go to a different URL, which also gets sort "2" and an empty
			// lastUpdateTime.
			if (messageType == 0) {
				prams.addBodyParameter("sort", "2");
				prams.addBodyParameter("lastUpdateTime", "");
				url = UrlConfig.getInstance(context).getUrl(
						R.string.findAllSysWordByUid);
			}
			httpSendPost(url, prams);
		}
	}

	/**
	 * Closes the refresh header after 300 ms on the thread that created the Handler.
	 */
	void refreshDelayed() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				listView.onRefreshComplete();
			}
		}, 300);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:// 返回
			finish();
			break;
		// Hides itself and restarts from page 1 through the list's own refresh.
		case R.id.btn_refresh:
			refreshButton.setVisibility(View.GONE);
			pageIndex = 1;
			listView.autoRefresh();
			break;
		case R.id.btn_right:
			// Ignored while the list is empty; otherwise it flips the edit mode, swaps the button
			// label, and redraws the rows.
			if(messages == null || messages.size() == 0)return;
			if (!editMode) {
				rightButton.setText(R.string.tv_title_ok);
				editMode = true;
			} else {
				rightButton.setText(R.string.tv_title_ed);
				editMode = false;
			}
			adapter.setEditMode(editMode);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_news_layout);
		ViewUtils.inject(this);
		initViews();
		listView.autoRefresh();
	}

	/**
	 * 消息列表的适配器
	 */
	class MessageAdapter extends BaseAdapter {
		private Context context;
		private List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		private boolean editMode;

		/**
		 * Keeps a reference to the caller's list rather than a copy, so changes made to messages
		 * appear after notifyDataSetChanged.
		 */
		public MessageAdapter(Context context,
				List<HashMap<String, String>> messages, boolean editMode) {
			this.context = context;
			this.items = messages;
			this.editMode = editMode;
		}

		/**
		 * Redraws every row so the delete icons appear or disappear at once.
		 */
		private void setEditMode(boolean editMode) {
			this.editMode = editMode;
			this.notifyDataSetChanged();
		}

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Type 2 rows put the same content in two text views, and the arrow button switches
			// between them.
			if (messageType == 2) {
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.item_msg_xt, null);
				}
				ViewHolder holder = new ViewHolder(convertView).fromView(convertView);
				TextView yxjTv = (TextView) holder.getView(R.id.tv_content);
				TextView zjTv = (TextView) holder.getView(R.id.tv_content2);
				ImageButton zkBtn = (ImageButton) holder.getView(R.id.iv_zg);
				HashMap<String, String> message = items.get(position);
				yxjTv.setText(message.get("content"));
				zjTv.setText(message.get("content"));
				zkBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opening shows the second view and hides the first one only when it has
						// at most two lines; closing shows just the first view again.
						if (zjTv.getVisibility() == View.GONE) {
							zjTv.setVisibility(View.VISIBLE);
							if (yxjTv.getLineCount() <= 2) {
								yxjTv.setVisibility(View.GONE);
							} else {
								yxjTv.setVisibility(View.VISIBLE);
							}
							zkBtn.setImageResource(R.drawable.base_slt_up);
						} else {
							zjTv.setVisibility(View.GONE);
							yxjTv.setVisibility(View.VISIBLE);
							zkBtn.setImageResource(R.drawable.base_slt_down);
						}
					}
				});
				// Decides after this pass whether the arrow and the second view are needed.
				new LineCountTask(zjTv, yxjTv, zkBtn).execute(0);

			} else {
				// 设备报警 或者 系统消息普通显示
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.item_msg_jb, null);
				}

				ViewHolder holder = new ViewHolder(convertView)
						.fromView(convertView);
				TextView contentTxt = (TextView) holder
						.getView(R.id.tv_title);

				TextView timeTxt = (TextView) holder
						.getView(R.id.tv_date);

				ImageView deleteImg = (ImageView) holder
						.getView(R.id.iv_delete);

				HashMap<String, String> message = items.get(position);
				String time = "";
				// System messages show descp and createTime as they are, and never get a delete
				// icon.
				if (messageType == 0) {
					String text = message.get("descp");
					String timeTmp = message.get("createTime");
					contentTxt.setText(text);
					timeTxt.setText(timeTmp);
					deleteImg.setVisibility(View.GONE);
				} else {
					time = message.get("date");
					// The date field is expected to be a JSON object holding a "time" value in
					// milliseconds; if it is not, the raw string is shown.
					try {
						time = DateUtils.formatTime(
								new JSONObject(time).getLong("time"),
								dateFormat);
					} catch (JSONException e) {
						;
					}
					String content = message.get("content");
					String imei = message.get("imei");
					final String id = message.get("id");
					// Each occurrence of the device imei in the content is wrapped in a green font
					// tag; replaceAll treats imei as a regular expression.
					contentTxt.setText(Html.fromHtml(content.replaceAll(imei,
							"<font color = '#50c740'>" + imei + "</font>")));
					timeTxt.setText(time);

					// The listener captures this row's position and id, so deletePosition matches
					// the row when the delete reply arrives.
					if (editMode) {
						deleteImg.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								deletePosition = position;
								sendDeleteRequest(id);
							}
						});
						deleteImg.setVisibility(View.VISIBLE);
					} else {
						deleteImg.setVisibility(View.GONE);
					}
				}
			}
			return convertView;
		}

	}

	/**
	 * Runs an empty background step so that onPostExecute, which reads getLineCount, runs later on
	 * the main thread than the getView call that started it.
	 */
	private class LineCountTask extends AsyncTask<Integer, Integer, Integer> {

		private TextView textView;
		private TextView expandView;
		private ImageButton expandButton;

		public LineCountTask(TextView textView, TextView expandView,
				ImageButton expandButton) {
			this.textView = textView;
			this.expandView = expandView;
			this.expandButton = expandButton;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// More than two lines: the view passed as expandView is shown, the measured view is
			// hidden, and the arrow is shown; two or fewer lines hide only the arrow.
			if (textView.getLineCount() > 2) {
				expandView.setVisibility(View.VISIBLE);
				textView.setVisibility(View.GONE);
				expandButton.setVisibility(View.VISIBLE);
			} else {
				expandButton.setVisibility(View.GONE);
			}
		}
	}

}
