/*
 * Lists the users authorized on the device whose "imei" comes in the intent, and deletes one by
 * long press after a confirm dialog. The shared method field (1000 for the list, 1001 for delete)
 * tells doSuccessResult and doFail which request answered. A failed list load shows an error and a
 * refresh button. Refresh shows the loading state again and refetches, and a delete success clicks
 * refresh in code so the same reload path runs.
 */
package com.privibex.mobile.activity.guanjia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemLongClick;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.adapter.ShouQuanRenAdapter;
import com.privibex.mobile.bean.MessageBean;
import com.privibex.mobile.bean.ShouQuanRenBean;
import com.privibex.mobile.bean.UserBean;
import com.privibex.mobile.common.Privibex_url;
import com.privibex.mobile.util.MyTools;
import com.valdelin.mobile.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 授权人列表
 */
public class ShouQuanRenListActivity extends BaseActivity {

	@ViewInject(R.id.btn_back)
	private ImageView btn_back;
	@ViewInject(R.id.pb_icon)
	private ProgressBar pb_icon;
	@ViewInject(R.id.btn_refresh)
	private Button btn_refresh;
	@ViewInject(R.id.text_title)
	private TextView tv_title;
	@ViewInject(R.id.listview)
	private ListView listView;

	@ViewInject(R.id.text_info)
	private TextView text_info;
	
	@ViewInject(R.id.tv_is_null)
	private TextView tv_is_null;
	

	private int method = 1000;
	private String imei;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_shouquanren_list_layout);
		ViewUtils.inject(this);
		initView();
		imei = getIntent().getStringExtra("imei");
		ActivityTaskManager.getInstance().putActivity("ShouQuanRenListActivity", this);
		// Loaded once here, not on resume, so the list changes only through refresh or after a
		// delete.
		getShouQuanRenList();// 获得授权人列表
	}

	private void initView() {
		tv_title.setText("设备授权人");
		btn_back.setVisibility(View.VISIBLE);
	}

	@OnClick({ R.id.btn_back, R.id.btn_refresh })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_refresh:
			text_info.setText("数据加载中,请稍候...");
			pb_icon.setVisibility(View.VISIBLE);
			// The button is hidden until the reply, so a second refresh can't be clicked while one
			// is loading.
			btn_refresh.setVisibility(View.GONE);
			getShouQuanRenList();
			break;
		case R.id.btn_back:
			finish();
			break;
		}

	}
	
	// 长按列表项,确认后删除
	@OnItemLongClick(R.id.listview)
	public boolean itemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Taken from the adapter so the eid matches the row that was pressed.
		final ShouQuanRenBean bean = (ShouQuanRenBean) parent.getAdapter().getItem(position);
		
		new AlertDialog.Builder(context).setTitle("提示").setMessage("您确定要删除该消息吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showProgressDialog("加载中...");
				// Set only when the user confirms, so cancelling leaves method unchanged.
				method = 1001;
				httpSendGet(Privibex_url.deleteEmpowerURL(bean.getEid()));
			}
		}).setNegativeButton("取消", null).create().show();
		// Returning false reports the long press as not consumed.
		return false;
	}

	/**
	 * 用于获取授权人列表
	 */
	public void getShouQuanRenList() {
		method = 1000;
		httpSendGet(Privibex_url.findAllUserURL(imei));
	}


	@Override
	protected void doFail() {
		super.doFail();
		// Only a failed list load changes the screen. A failed delete gets only the base-class
		// handling.
		if (method == 1000) {
			text_info.setText(R.string.error_server);
			pb_icon.setVisibility(View.GONE);
			text_info.setVisibility(View.VISIBLE);
			btn_refresh.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void doSuccessResult(String result) {
		super.doSuccessResult(result);
		if (method == 1000) {
			List<ShouQuanRenBean> list;
			try {
				list = parseJson(new JSONObject(result));
			} catch (JSONException e) {
				list = null;
			}

			if (list != null && list.size() > 0) {
				tv_is_null.setVisibility(View.GONE);
			} else {
				tv_is_null.setVisibility(View.VISIBLE);
			}
			// Always passes 1, the flag value the authorize screen uses for edit mode.
			listView.setAdapter(new ShouQuanRenAdapter(this, list, 1));
			text_info.setVisibility(View.GONE);
			pb_icon.setVisibility(View.GONE);
			btn_refresh.setVisibility(View.GONE);
		} else {
			MyTools.showToast(context, "删除成功！");
			// Runs the refresh branch of onClick, which shows the loading state and sets method
			// back to 1000 before reloading.
			btn_refresh.performClick();
		}
	}
	
	/**
	 * Reads "eid" as a string and the user's "uid". A missing key or wrong type stops the loop and
	 * returns the beans parsed so far.
	 */
	public List<ShouQuanRenBean> parseJson(JSONObject jsonObject) {
		List<ShouQuanRenBean> list = new ArrayList<ShouQuanRenBean>();

		try {
			JSONArray jsonObjs = jsonObject.getJSONArray("response");
			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject obj = (JSONObject) jsonObjs.opt(i);

				// 获取相应的值
				String eid = obj.getString("eid");
				JSONObject userObj = obj.getJSONObject("user");

				String name = userObj.getString("name");
				String odierid = userObj.getString("odierid");
				String photo = userObj.getString("photo");
				int uid = userObj.getInt("uid");
				UserBean userBean = new UserBean(name, odierid, photo, uid);

				ShouQuanRenBean shouQuanRenBean = new ShouQuanRenBean(eid, userBean);

				list.add(shouQuanRenBean);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return list;
		}

		return list;

	}


}
