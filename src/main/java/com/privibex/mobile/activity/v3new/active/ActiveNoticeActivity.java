/*
 * Shows a chat-style message list in one of two modes, chosen by the "flag" extra. Mode 0 pages
 * and posts messages for the id given in "mid". Mode 1 pages and posts the user's own group
 * messages and keeps a copy in shared preferences. Each request method sets requestType before
 * posting, and doSuccessResult, doFail and doFailResult branch on that one field when the reply
 * arrives. Each page's items are reversed and placed before the current list, and scrolling idle
 * to the top asks for the next page. In mode 1, after each page load, the stored update time is
 * compared with the newest one seen, and when they differ an update request rewrites the stored
 * copy.
 */
package com.privibex.mobile.activity.v3new.active;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.RequestParams;
import com.privibex.mobile.adapter.NoticeAdapter;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.bean.NoticeBean;
import com.privibex.mobile.bean.UserBean;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.common.UrlConfig;
import com.privibex.mobile.db.ContactDao;
import com.privibex.mobile.util.ButtonColorFilter;
import com.privibex.mobile.util.DateUtils;
import com.privibex.mobile.util.LogUtil;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;
import com.valdelin.mobile.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群信活动
 */
public class ActiveNoticeActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

	private Button sendButton;
	private ImageView backButton;
	private TextView titleView, emptyView;
	private EditText inputEdit;

	/**
	 * pageIndex is the 1-based page last asked for. The scroll handler only asks for the next page
	 * when exactly pageIndex*pageSize notices are held, e.g. 2*10 = 20.
	 */
	private int pageIndex = 1, pageSize = 10, messageCount;
	/**
	 * hasMore stays true only while the last page came back full. hasLoaded turns true after the
	 * first non-empty page. Both must hold before scrolling to the top loads more.
	 */
	private boolean hasMore = true, hasLoaded = false;
	private int mode;// flag标识 0 不是我的群信,1是我的群信
	private UserBean currentUser;
	/**
	 * lastUpdateTime holds the createTime of the first item of the latest page-one or send reply.
	 * It is posted with new group messages and compared with the stored "mm_lattUpdate" value.
	 */
	private String targetId = "", myPhoto, myName, myPrivibexId, lastUpdateTime = "";
	/**
	 * Code of the request in flight: 1000 page (mode 0), 1001 send (mode 0), 1002 page (mode 1),
	 * 1003 send (mode 1), 1009 update (mode 1). It is read only when a reply arrives, so a second
	 * request posted before the first reply changes how that reply is parsed.
	 */
	private int requestType = 1000;
	private NoticeReceiver receiver;
	private ProgressBar progressBar;
	/**
	 * Text of the last mode 0 send, kept so appendLocalMessage can add it once the server accepts
	 * it, since that reply is not parsed for the text.
	 */
	private String pendingMessage = "";

	// 是我的群信
	private void requestHotFriendsMine(int requestFlag) {

		requestType = 1002;

		if (!NetworkUtils.isNetworkAvailable(context)) {

			MyTools.showToast(context, R.string.net_tip);
			// Offline with nothing on screen, the cached copy is shown instead.
			if (notices.size() == 0)
				restoreCache();

		} else {

			// Only requestFlag 1 shows the spinner; whichever result handler runs hides it again.
			if (requestFlag == 1) {
				progressBar.setVisibility(View.VISIBLE);
			}

			RequestParams params = new RequestParams();
			String uid = MyTools.getUid(baseShared);
			if (!"001".equals(uid)) {
				params.addBodyParameter("uid", uid);
				params.addBodyParameter("sort", "2");
				// Uses the field pageIndex, so callers set it first: 1 for a reload, or
				// incremented by the scroll handler for older pages.
				params.addBodyParameter("pageIndex", pageIndex + "");
				params.addBodyParameter("pageSize", pageSize + "");
				httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.findAllWordByAll), params);
			}
		}
	}

	/**
	 * 获取更新的数据
	 */
	private void updateHotFriendsMine(String lastUpdateTime) {

		// Offline this does nothing. Its reply goes to the 1009 branch, which rewrites the cache,
		// not the screen.
		requestType = 1009;

		if (NetworkUtils.isNetworkAvailable(context)) {

			RequestParams params = new RequestParams();
			String uid = MyTools.getUid(baseShared);
			params.addBodyParameter("uid", uid);
			params.addBodyParameter("lastUpdateTime", lastUpdateTime);
			params.addBodyParameter("sort", 2 + "");
			httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.findAllWordByUid), params);
		}
	}

	// 拿缓存
	private void restoreCache() {

		// Reads the list saved by the 1009 handler as JSON; an empty string means no cache and
		// leaves the screen unchanged.
		String resultcache = baseShared.getString("cache_data_qxxm", "");
		LogUtil.log("resultcache????:", resultcache);
		if (!TextUtils.isEmpty(resultcache)) {
			// notices is replaced by a new list here, so a new adapter is built below; the adapter
			// from initViews would still point at the old list.
			notices = JSON.parseObject(resultcache, new NoticeTypeRef(this));

			int size = notices.size();
			// Derives the page count from the cached size: 16 items give (16+4)/10 = 2, while 15
			// items give 19/10 = 1.
			pageIndex = (Math.abs((size + 4) / pageSize));
			if (size == 0) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}

			adapter = new NoticeAdapter(this, notices);
			listView.setAdapter(adapter);
			// Scrolls to the last item, the newest one shown.
			listView.setSelection(adapter.getCount() - 1);
		}
	}

	// 回复消息
	private void appendFeedback(String feedback) {

		// Parses the add reply, whose "response" array holds messages. It turns each into a
		// NoticeBean the same way the 1002 handler does and appends them at the bottom. A JSON
		// error is only printed, leaving the list and the typed text unchanged.
		try {

			JSONObject responseObj = new JSONObject(feedback);
			JSONArray array = responseObj.getJSONArray("response");

			int len = array.length();
			NoticeBean notice;
			List<NoticeBean> list = new ArrayList<NoticeBean>();
			JSONObject job;
			String name, tmpName, tmpId, content, date;
			String photo = "";
			String myUid = MyTools.getUid(baseShared);
			// Walks the array backwards so the item at index 0 ends up last in the list and lowest
			// on screen.
			for (int i = len - 1; i >= 0; i--) {
				job = array.getJSONObject(i);

				tmpId = job.getString("uid");
				tmpName = getString(R.string.tv_title_qxxm);
				name = "";
				photo = "http://api.example:800/tea";
				// Only the user's own items get their name, id and photo; other items get the
				// group title and a fixed photo address.
				if (myUid.equals(tmpId)) {// 发送的消息
					tmpName = myName;
					name = myPrivibexId;
					photo = myPhoto;
				}

				content = job.getString("descp");
				String id = job.getString("id");
				date = job.getString("createTime");

				notice = new NoticeBean();
				notice.setId(id);
				notice.setTime(date);
				notice.setContent(content);

				// Index 0 is handled last; its createTime becomes lastUpdateTime for the next
				// send.
				if (i == 0) {
					lastUpdateTime = date;
				}

				if (TextUtils.isEmpty(tmpName))
					notice.setName(name);
				else
					notice.setName(tmpName);

				notice.setPhoto(photo);

				if (myUid.equals(tmpId))
					notice.setIncoming(false);
				else
					notice.setIncoming(true);
				list.add(notice);
				// 移除旧的
				boolean flag = hasMore;
				if (notices != null && notices.size() >= pageSize) {
					if (hasMore)
						notices.remove(i);
				}

			}

			notices.addAll(list);
			adapter.notifyDataSetChanged();

			// Cleared only after a successful parse, so a failed reply keeps the typed text.
			inputEdit.setText("");
			listView.setSelection(listView.getCount() - 1);

		} catch (JSONException e1) {

			e1.printStackTrace();
		}

	}

	// 发送是我的群信
	private void sendWordMessage() {

		// Blank or whitespace-only input only shows a toast and sends nothing, leaving requestType
		// as it was.
		String content = inputEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			MyTools.showToast(context, R.string.tv_notice_msg_content);
			return;
		}
		requestType = 1003;

		if (!NetworkUtils.isNetworkAvailable(context)) {

			MyTools.showToast(context, R.string.net_tip);

		} else {

			RequestParams params = new RequestParams();

			String uid = MyTools.getUid(baseShared);

			if (!"001".equals(uid)) {
				// Stays disabled until a result handler or onRequestCancelled re-enables it, which
				// keeps a second send from replacing requestType mid-flight.
				sendButton.setEnabled(false);
				params.addBodyParameter("uid", uid);
				// lastUpdateTime goes with the text; appendFeedback reads the reply.
				params.addBodyParameter("lastUpdateTime", lastUpdateTime);
				params.addBodyParameter("descp", content);
				LogUtil.log("lastUpDate>>>:", lastUpdateTime);
				httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.addWord), params);
			}
		}
	}

	// 请求页面
	private void requestNoticePage(int pageIndex) {

		requestType = 1000;
		// Unlike mode 1, no cache is used here; offline only shows a toast.
		if (!NetworkUtils.isNetworkAvailable(context)) {

			MyTools.showToast(context, R.string.net_tip);

		} else {
			progressBar.setVisibility(View.VISIBLE);
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", MyTools.getUid(baseShared));
			// targetId comes from the "mid" extra read in onCreate.
			params.addBodyParameter("eid", targetId);
			params.addBodyParameter("pageIndex", pageIndex + "");
			params.addBodyParameter("pageSize", pageSize + "");
			httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.findByPageELeave), params);
		}
	}

	// 发送群信
	private void sendLeaveMessage() {

		String msg = inputEdit.getText().toString().trim();
		if (TextUtils.isEmpty(msg)) {
			MyTools.showToast(context, R.string.tv_notice_msg_content);
			return;
		}
		requestType = 1001;
		// Saved before the network check, so an offline attempt still replaces the pending text.
		pendingMessage = msg;

		if (!NetworkUtils.isNetworkAvailable(context)) {

			MyTools.showToast(context, R.string.net_tip);

		} else {

			sendButton.setEnabled(false);

			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", MyTools.getUid(baseShared));
			params.addBodyParameter("eid", targetId);
			params.addBodyParameter("descp", msg);
			params.addBodyParameter("title", "");

			httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.addELeave), params);
		}
	}

	// 添加本地消息
	private void appendLocalMessage() {

		// Counted once per sent message. onBackPressed returns the count to the caller in
		// mode 0.
		messageCount++;

		String content = pendingMessage;

		// An empty pendingMessage adds nothing, though messageCount above has already risen.
		if (content.length() > 0) {

			NoticeBean notice = new NoticeBean();
			notice.setName("");
			// Uses the device clock, since the send reply carries no time that is read.
			notice.setTime(formatNow());
			notice.setContent(content);
			notice.setIncoming(false);
			notice.setPhoto(myPhoto);

			notices.add(notice);
			adapter.notifyDataSetChanged();

			inputEdit.setText("");
			listView.setSelection(listView.getCount() - 1);
		}
	}

	private String formatNow() {

		// Builds a new formatter on each call, from the pattern in a string resource and in the
		// default locale.
		SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.tv_format_yymmss));

		return sdf.format(new Date());
	}

	@Override
	protected void doFailResult(int errorCode) {

		// Error code 10123 leaves the cache alone. In mode 1 any other error shows the cache when
		// nothing is on screen. Otherwise it clears the cache and the stored update time.
		if (mode == 1 && errorCode != 10123) {
			if (notices.size() == 0)
				restoreCache();
			else {// 清空缓存 和 最后更新时间
				editor.putString("cache_data_qxxm", "").commit();
				editor.putString("mm_lattUpdate", "").commit();

			}

		}

		// Runs on every failure code so the user can send again; super is called only after local
		// state is reset.
		sendButton.setEnabled(true);
		progressBar.setVisibility(View.GONE);

		super.doFailResult(errorCode);
	}

	@Override
	protected void doSuccessResult(String response) {

		// Unlike the failure handlers, super runs first here, before the branch on requestType.
		super.doSuccessResult(response);
		progressBar.setVisibility(View.GONE);
		LogUtil.log("xmmsg>>>>>:", response);
		JSONObject responseObj, job;
		JSONArray array;
		NoticeBean notice;
		int len;

		if (requestType == 1000) {

			try {
				responseObj = new JSONObject(response);

				array = responseObj.getJSONArray("response");

				len = array.length();

				List<NoticeBean> list = new ArrayList<NoticeBean>();

				// An empty page leaves notices unchanged and stops further paging.
				if (len > 0) {
					hasLoaded = true;

					String name, content, photo, privibexId, uid, id, createDate;
					for (int i = len - 1; i >= 0; i--) {

						job = array.getJSONObject(i);
						name = job.getString("name");
						content = job.getString("descp");
						photo = job.getString("photo");
						privibexId = job.getString("odierid");
						uid = job.getString("uid");
						id = job.getString("id");// ID
						createDate = job.getString("createdate");// 时间

						notice = new NoticeBean();
						notice.setId(id);
						// createdate is parsed as a long and formatted by DateUtils with the given
						// pattern.
						notice.setTime(DateUtils.formatTime(Long.parseLong(createDate), "yyyy-MM-dd HH:mm:ss"));
						notice.setContent(content);

						if (TextUtils.isEmpty(name))
							notice.setName(privibexId);
						else
							notice.setName(name);

						notice.setPhoto(photo);

						// Outgoing messages are detected here against Privibex_constant.uid. The
						// mode 1 handlers use the stored uid instead.
						if (uid.equals(Privibex_constant.uid))
							notice.setIncoming(false);
						else
							notice.setIncoming(true);
						list.add(notice);
					}

					// Prepended, so a newly loaded page sits above what is already shown.
					notices.addAll(0, list);

					// A full page, 10 of 10, means more may exist; 7 of 10 ends paging.
					if (len == pageSize) {
						hasMore = true;
					} else {
						hasMore = false;
					}

				} else {

					hasMore = false;
				}

				int size = notices.size();
				if (size == 0) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}

				adapter.notifyDataSetChanged();

				// With more than one page held, the view jumps to the top where the new page went;
				// otherwise it shows the newest item at the bottom.
				if (size > pageSize)
					listView.setSelection(0);
				else
					listView.setSelection(adapter.getCount() - 1);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (requestType == 1002) {
			// Page one is a full reload, on first open or from the receiver, so the old list is
			// dropped; later pages are added on top instead.
			if (pageIndex == 1) {
				notices.clear();
			}
			try {
				responseObj = new JSONObject(response);

				array = responseObj.getJSONArray("response");

				len = array.length();

				List<NoticeBean> list = new ArrayList<NoticeBean>();

				String name, content, photo, privibexId, tmpId, id, createDate;

				String myUid = MyTools.getUid(baseShared);
				if (len > 0) {

					hasLoaded = true;
					for (int i = len - 1; i >= 0; i--) {

						job = array.getJSONObject(i);
						tmpId = job.getString("uid");
						name = getString(R.string.tv_title_qxxm);
						privibexId = "";
						photo = "";
						if (myUid.equals(tmpId)) {// 发送的消息
							name = myName;
							privibexId = myPrivibexId;
							photo = myPhoto;
						}

						content = job.getString("descp");
						id = job.getString("id");
						createDate = job.getString("createTime");

						notice = new NoticeBean();
						notice.setId(id);
						notice.setTime(createDate);

						// Only page one sets lastUpdateTime, from its first item, since later
						// pages are added above it.
						if (i == 0 && pageIndex == 1) {
							lastUpdateTime = createDate;
						}

						notice.setContent(content);

						if (TextUtils.isEmpty(name))
							notice.setName(privibexId);
						else
							notice.setName(name);

						notice.setPhoto(photo);

						if (myUid.equals(tmpId))
							notice.setIncoming(false);
						else
							notice.setIncoming(true);
						list.add(notice);
					}
					notices.addAll(0, list);
					if (len == pageSize) {
						hasMore = true;
					} else {
						hasMore = false;
					}
				} else {

					hasMore = false;
				}

				int size = notices.size();
				if (size == 0) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}

				adapter.notifyDataSetChanged();

				if (size > pageSize)
					listView.setSelection(0);
				else
					listView.setSelection(adapter.getCount() - 1);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// 获取更新
			String cacleUptate = baseShared.getString("mm_lattUpdate", "");
			if (!cacleUptate.equals(lastUpdateTime)) {
				updateHotFriendsMine(cacleUptate);
			}

		} else if (requestType == 1003) {

			LogUtil.log("FbackData>>>:", response);

			// The send succeeded, so the empty label is hidden before appendFeedback adds the
			// returned items.
			emptyView.setVisibility(View.GONE);
			sendButton.setEnabled(true);
			appendFeedback(response);

		} else if (requestType == 1009) {// 更新list

			try {
				responseObj = new JSONObject(response);

				array = responseObj.getJSONArray("response");

				len = array.length();

				// These items are never shown; they only replace the cached copy.
				List<NoticeBean> listTmp = new ArrayList<NoticeBean>();

				String name, content, photo, privibexId, tmpId, id, createDate;

				String myUid = MyTools.getUid(baseShared);
				if (len > 0) {

					for (int i = len - 1; i >= 0; i--) {

						job = array.getJSONObject(i);
						tmpId = job.getString("uid");
						name = getString(R.string.tv_title_qxxm);
						privibexId = "";
						photo = "";
						if (myUid.equals(tmpId)) {// 发送的消息
							name = myName;
							privibexId = myPrivibexId;
							photo = myPhoto;
						}

						content = job.getString("descp");
						id = job.getString("id");
						createDate = job.getString("createTime");

						notice = new NoticeBean();
						notice.setId(id);
						notice.setTime(createDate);
						notice.setContent(content);

						if (TextUtils.isEmpty(name))
							notice.setName(privibexId);
						else
							notice.setName(name);

						notice.setPhoto(photo);

						if (myUid.equals(tmpId))
							notice.setIncoming(false);
						else
							notice.setIncoming(true);
						listTmp.add(notice);
					}

					// Saved only when the update returned items, so an empty reply keeps the old
					// cache. The time stored is the field lastUpdateTime, not one taken from this
					// reply.
					editor.putString("cache_data_qxxm", JSON.toJSONString(listTmp)).commit();
					// 获取最后更新
					editor.putString("mm_lattUpdate", lastUpdateTime).commit();

				}
			} catch (JSONException e) {
			}
		} else {

			// Covers 1001, a mode 0 send: the reply is not parsed, and the pending text is
			// appended locally.
			emptyView.setVisibility(View.GONE);
			sendButton.setEnabled(true);
			appendLocalMessage();
		}

	}

	@Override
	protected void doFail() {

		// A failed page load undoes the scroll handler's increment so the same page is asked for
		// again; page 1 is never lowered.
		if ((requestType == 1000 || requestType == 1002) && pageIndex > 1)
			pageIndex--;
		if (mode == 1 && notices.size() == 0)
			restoreCache();

		sendButton.setEnabled(true);
		progressBar.setVisibility(View.GONE);

		super.doFail();
	}

	/**
	 * Only resets the controls; requestType and pageIndex keep their values.
	 */
	protected void onRequestCancelled() {

		sendButton.setEnabled(true);
		progressBar.setVisibility(View.GONE);
	}

	public void initViews() {

		titleView = (TextView) findViewById(R.id.text_title);
		emptyView = (TextView) findViewById(R.id.tv_null);
		// Needs mode already read from the intent, as onCreate does before calling this.
		if (mode == 0) {
			titleView.setText(R.string.tv_title_discuss);
		} else {
			titleView.setText(R.string.tv_title_qxxm);
		}

		progressBar = (ProgressBar) findViewById(R.id.pg_1);

		listView = (ListView) findViewById(R.id.listView);
		listView.setOnScrollListener(this);

		sendButton = (Button) findViewById(R.id.btn_send);
		sendButton.setOnClickListener(this);

		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.VISIBLE);

		inputEdit = (EditText) findViewById(R.id.et_sendcontent);

		// Bound to the current notices list; restoreCache rebinds if it swaps that list.
		adapter = new NoticeAdapter(this, notices);
		listView.setAdapter(adapter);

		// 设置效果
		ButtonColorFilter.setButtonFocusChanged(sendButton);

		listView.setOnTouchListener(new NoticeTouchListener(this));
	}

	@Override
	public void onBackPressed() {

		// Result code 102 with the "count" extra carries how many messages were sent in mode 0.
		if (mode == 0) {
			Intent intent = new Intent();
			intent.putExtra("count", messageCount);
			setResult(102, intent);

		} else {// mode==1

			// A non-empty list keeps its cache for the next open. The stored update time is always
			// cleared, so the next page load triggers an update request.
			if (notices.size() == 0) {// 清空缓存
				editor.putString("cache_data_qxxm", "").commit();
			}

			// 清空最后更新
			editor.putString("mm_lattUpdate", "").commit();
		}

		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_send:

			// The mode picks the endpoint: leave messages for the target in mode 0, the user's own
			// group messages otherwise.
			if (mode == 0)
				sendLeaveMessage();
			else
				sendWordMessage();

			break;

		case R.id.btn_back:

			onBackPressed();

			break;

		default:

			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_active_notice_layout);

		// Read before initViews, which sets the title from mode.
		mode = getIntent().getIntExtra("flag", 0);

		currentUser = new ContactDao(context).getCurrentUser();

		initViews();

		myPhoto = currentUser.getPhoto();

		LogUtil.log("potho>>>>:", myPhoto);
		if (mode == 0) {
			targetId = getIntent().getStringExtra("mid");

			requestNoticePage(pageIndex);

		} else {

			myName = currentUser.getName();
			myPrivibexId = currentUser.getOdierid();
			// Resets the stored unread counter and broadcasts type "4" with flag 1. The receiver
			// reloads only on flag 0, so this broadcast does not reload the list.
			editor.putInt("msg_count_mm", 0).commit();
			Intent intent = new Intent("com.action.privibex.newMessage");
			intent.putExtra("type", "4");
			intent.putExtra("flag", 1);
			context.sendBroadcast(intent);

			requestHotFriendsMine(1);
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Only mode 1 registers a receiver, so in mode 0 this check skips the unregister.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	@Override
	protected void onResume() {

		// Registered at most once, guarded by the null test, and released in onDestroy.
		if (mode == 1 && receiver == null) {
			receiver = new NoticeReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.action.privibex.newMessage");
			context.registerReceiver(receiver, filter);
		}

		super.onResume();
	}

	private NoticeAdapter adapter;
	private List<NoticeBean> notices = new ArrayList<NoticeBean>();
	private ListView listView;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		LogUtil.d("当前位置》》》：", "位置：>" + listView.getFirstVisiblePosition());
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// 滑动到顶部 加载更多
		if (scrollState == SCROLL_STATE_IDLE && listView.getFirstVisiblePosition() == 0 && hasMore && hasLoaded && pageIndex * pageSize == notices.size()) {

			// Offline nothing happens and pageIndex keeps its value, so a later scroll can retry.
			if (NetworkUtils.isNetworkAvailable(context)) {
				// Raised before the request; doFail lowers it again if the request fails.
				pageIndex++;

				if (mode == 0)
					requestNoticePage(pageIndex);// 加载更多
				else {

					requestHotFriendsMine(1);
				}
			}
		}
	}

	private class NoticeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String param = intent.getStringExtra("type");
			int flag = intent.getIntExtra("flag", 0);
			// Reacts only to type "4" with flag 0. It resets paging so the 1002 handler clears the
			// list and reloads from page one.
			if ("4".equals(param) && flag == 0) {
				pageIndex = 1;
				requestHotFriendsMine(1);
			}
		}

	}
}
