/*
 * Lists the current user's device or system messages, supports pull-to-refresh and a retry button,
 * and deletes one message after a long-press and confirmation. A single method code records which
 * request is in flight: 1000 for the list fetch and 1001 for a delete. doFail, doSuccess and
 * doSuccessResult branch on that code. A successful delete triggers the retry button
 * programmatically, which reloads the list.
 */
package com.privibex.mobile.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnItemLongClick;
import com.privibex.mobile.adapter.MyMessageAdapter;
import com.privibex.mobile.bean.MessageBean;
import com.privibex.mobile.bean.UserBean;
import com.privibex.mobile.common.Privibex_url;
import com.privibex.mobile.db.DataHelper;
import com.privibex.mobile.dialog.BaseConfirmDialog;
import com.privibex.mobile.dialog.ConfirmDialog;
import com.privibex.mobile.util.MyTools;
import com.valdelin.mobile.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewInfoActivity extends BaseActivity{

	@ViewInject(R.id.tv_is_null)
	private TextView tv_is_null;
	@ViewInject(R.id.text_title)
	private TextView tv_title;
	@ViewInject(R.id.btn_back)
	private ImageView btn_back;
	@ViewInject(R.id.listview)
	private PullToRefreshListView listView;
	@ViewInject(R.id.btn_right)
	private Button btn_right;
	/**
	 * Edit mode flag passed to each new MyMessageAdapter; toggling it rebuilds the adapter from
	 * the same list.
	 */
	private boolean isEdit;
	
	private List<MessageBean> list;
	private UserBean user;
	@ViewInject(R.id.text_info)
	private TextView text_info;
	@ViewInject(R.id.pb_icon)
	private ProgressBar pb_icon;
	@ViewInject(R.id.btn_refresh)
	public Button btn_refresh;
	/**
	 * Chosen from the "flag" intent extra (default 1); 1 gives the device-messages title and any
	 * other value gives the system-messages title.
	 */
	private int flag;
	
	/**
	 * Request type code: 1000 is the list fetch and 1001 is a delete; each request method sets it
	 * before sending.
	 */
	private int method = 1000;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_news_layout);
		ViewUtils.inject(this);
		flag = getIntent().getIntExtra("flag", 1);
		initView();
		// user must be loaded before getMessageList, which reads its uid.
		user = new DataHelper(this).getUserInfo();
		ActivityTaskManager.getInstance().putActivity("NewInfoActivity", this);
		getMessageList();
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getMessageList();
			}
		});
	}
	
	private void initView(){
		if(flag ==1){
			tv_title.setText("设备消息");
		}else{
			tv_title.setText("系统消息");
		}
		btn_back.setVisibility(View.VISIBLE);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setBackgroundResource(0);
		btn_right.setText("编辑");
	}
	
	
	@OnClick({R.id.btn_back,R.id.btn_refresh,R.id.btn_right})
	private void onClick(View v){
		switch (v.getId()) {
		case R.id.btn_refresh:
			// Shows the loading state and hides the button; doFail shows the button again and a
			// successful list load hides the loading views.
			text_info.setText("数据加载中,请稍候...");
			pb_icon.setVisibility(View.VISIBLE);
			btn_refresh.setVisibility(View.GONE);
			getMessageList();
			break;
		case R.id.btn_right:
			if(!isEdit){
				btn_right.setText("完成");
				isEdit = true;	
			}else{
				btn_right.setText("编辑");
				isEdit = false;
			}
			// A new adapter is built over the current list so that the rows redraw in the new
			// mode.
			listView.setAdapter(new MyMessageAdapter(this, list,isEdit));
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}
	
	@OnItemClick(R.id.listview)
	public void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	
	@OnItemLongClick(R.id.listview)
	public boolean itemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		MessageBean messageBean = (MessageBean) parent.getAdapter().getItem(position);
		// Kept in a field because the confirmation dialog's action reads msgId at the moment it is
		// clicked.
		msgId = messageBean.getMsgid()+"";
		showDialog(1);
		// Returns false, so the long press is not reported as consumed.
		return false;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 1:
			// Only the left action ("确定") sends the delete; the right action does nothing.
			dialog = new ConfirmDialog(context, "您确定要删除该消息吗？", "确定", "取消"
					, new BaseConfirmDialog.OnActionClickListener() {
						@Override
						public void onActionRight(BaseConfirmDialog dialog) {}
						@Override
						public void onActionLeft(BaseConfirmDialog dialog) {
							delRequest(msgId);
						}
					});
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	private String msgId;
	/**
	 * 删除消息
	 * @param msgId
	 */
	private void delRequest(String msgId) {
		method = 1001;
		showProgressDialog("加载中...");
		String url = Privibex_url.deleteMessageURL(msgId);
		httpSendGet(url);
	}
	
	/**
	 * 获取消息列表
	 */
	public void getMessageList(){
		method = 1000;
		// The request is for the whole list of the user's messages and replaces the current list
		// when it arrives.
		String url = Privibex_url.findAllMessageUrl(user.getUid()+"");
		httpSendGet(url);
	}
	
	@Override
	protected void doFail() {
		super.doFail();
		// Only a failed list fetch resets the list state; a failed delete changes no view here.
		if(method == 1000){
			listView.onRefreshComplete();
			text_info.setText(R.string.error_server);
			pb_icon.setVisibility(View.GONE);
			text_info.setVisibility(View.VISIBLE);
			btn_refresh.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void doSuccess(String result) {
		super.doSuccess(result);
		if(method == 1000){
			listView.onRefreshComplete();
		}
	}
	
	@Override
	protected void doSuccessResult(String result) {
		super.doSuccessResult(result);
		try {
			if(method == 1000){
				// An empty or missing response array gives an empty list, which shows the "no
				// data" view.
				list = parseJson(new JSONObject(result));
				if(list != null && list.size()>0){
					tv_is_null.setVisibility(View.GONE);
				}else{
					tv_is_null.setVisibility(View.VISIBLE);
				}
				listView.setAdapter(new MyMessageAdapter(this, list,isEdit));
				text_info.setVisibility(View.GONE);
				pb_icon.setVisibility(View.GONE);
				btn_refresh.setVisibility(View.GONE);
			}else{
				MyTools.showToast(context, "删除成功！");
				// Reuses the retry button's handler so that the list reloads with the loading
				// state shown.
				btn_refresh.performClick();
			}
		} catch (JSONException e) {
		}
		
	}
	
	/**
	 * Builds one MessageBean per array entry, with the applyUser object becoming its UserBean. If
	 * any entry lacks a required key, parsing stops and the entries parsed so far are returned:
	 * for example, if the third of three entries has no "photo", the list holds two messages.
	 */
	public List<MessageBean> parseJson(JSONObject jsonObject){
		List<MessageBean> list = new ArrayList<MessageBean>();
		try {
			JSONArray jsonObjs = jsonObject.getJSONArray("response");
			for(int i=0;i<jsonObjs.length();i++){
				JSONObject obj = (JSONObject) jsonObjs.opt(i);
				String imei = obj.getString("imei");
				String date = obj.getString("date");
				String content = obj.getString("content");
				int isRead = obj.getInt("isRead");
				int msgid = obj.getInt("id");
				JSONObject userObj = obj.getJSONObject("applyUser");
				String name = userObj.getString("name");
				String odierid = userObj.getString("odierid");
				String photo = userObj.getString("photo");
				int uid = userObj.getInt("id");
				UserBean userBean = new UserBean(name, odierid, photo, uid);
				MessageBean message = new MessageBean(msgid, userBean, imei, content, date, isRead);
				list.add(message);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
