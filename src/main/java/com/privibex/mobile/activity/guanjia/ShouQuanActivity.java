/*
 * Shows the users authorized on the device whose "imei" comes in the launching intent, and
 * authorizes one more from the typed email or id. Each resume posts a list query, and the
 * authorize button sends a GET. The shared method field (1000 for the list, 1001 for authorize)
 * tells doSuccessResult which reply came back. An authorize success clears the input, reloads the
 * list and sets DoteyManageFragment.isUpdate. The edit labels switch flag between 0 and 1 and
 * rebuild the adapter with it, and setdata picks which of two tip layouts shows from how many rows
 * fit on screen.
 */
package com.privibex.mobile.activity.guanjia;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.activity.v2new.DoteyManageFragment;
import com.privibex.mobile.adapter.ShouQuanRenAdapter;
import com.privibex.mobile.bean.ShouQuanRenBean;
import com.privibex.mobile.bean.UserBean;
import com.privibex.mobile.common.Privibex_url;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.PublicUtil;
import com.valdelin.mobile.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备授权：输入邮箱/偶地号授权其他用户。取消授权在授权人列表中长按进行。
 */
public class ShouQuanActivity extends BaseActivity {

	@ViewInject(R.id.btn_back)
	private ImageView btn_back;
	@ViewInject(R.id.text_title)
	private TextView tv_title;
	@ViewInject(R.id.btn_right)
	private Button btn_right;
	@ViewInject(R.id.et_username)
	private EditText et_username;
	@ViewInject(R.id.btn_confirm)
	private Button btn_confirm;
	@ViewInject(R.id.listview)
	private ListView listView;
	@ViewInject(R.id.tv_edit)
	private TextView tv_edit;
	@ViewInject(R.id.tv_edit_2)
	private TextView tv_edit_2;
	@ViewInject(R.id.tv_test)
	public static TextView tv_ref;

	@ViewInject(R.id.ll_tip)
	private RelativeLayout rl_tip;// 底部添加授权人提示
	@ViewInject(R.id.ll_tip_top)
	private RelativeLayout rl_top;// 内部上部添加授权人提示

	/**
	 * Written just before each request is sent, so it holds only the kind of the latest request.
	 * doSuccessResult treats 1000 as the list reply and any other value as an authorize reply.
	 */
	private int method = 1000;
	private int flag;// 0,取消编辑状态;1，编辑模式状态
	private List<ShouQuanRenBean> list;
	private String name;
	private String imei;
	/**
	 * Kept in step with flag: true goes with flag 1 and false with flag 0.
	 */
	private boolean isClick;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_shouquan_layout);
		// 进入页面时隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		ViewUtils.inject(this);
		initView();
		// Read before the first onResume runs, so getListData always has the id.
		imei = getIntent().getStringExtra("imei");
		ActivityTaskManager.getInstance().putActivity("ShouQuanActivity", this);
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so the list loads after onCreate and again whenever this screen
		// comes back to the front.
		getListData();
		super.onResume();
	}

	/**
	 * 获取listview里面的数据
	 */
	private void getListData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("imei", imei);
		// Reset here because this is also called straight after an authorize success, while method
		// still holds 1001.
		method = 1000;
		httpSendPost("http://api.vendor.example:800/app/findAllUser.action", params);
	}

	@Override
	protected void doSuccessResult(String result) {
		super.doSuccessResult(result);
		if (method == 1000) {
			setData(result);
		} else {
			et_username.setText("");
			MyTools.showToast(context, "授权成功！");
			getListData();
			// Static flag on another screen, set so that screen knows the authorized users
			// changed.
			DoteyManageFragment.isUpdate = true;
		}
	}

	/**
	 * 通过请求得到的数据设置数据到listview上
	 */
	private void setData(String result) {
		try {
			// If the JSON is malformed, list becomes null, the adapter gets null, and setdata
			// counts 0 rows.
			list = parseJson(new JSONObject(result));
		} catch (JSONException e) {
			list = null;
		}

		if (list != null && list.size() > 0) {
			rl_tip.setVisibility(View.VISIBLE);
		} else {
			rl_tip.setVisibility(View.GONE);
		}
		listView.setAdapter(new ShouQuanRenAdapter(this, list, flag));
		// Runs after the rl_tip choice above and sets rl_tip again, so its result is the one that
		// shows.
		setdata();
	}

	/**
	 * Builds one bean per element of the "response" array, turning the numeric "id" into a string.
	 * A missing key or wrong type stops the loop and returns the entries parsed so far. A missing
	 * array returns an empty list.
	 */
	public List<ShouQuanRenBean> parseJson(JSONObject jsonObject) {
		List<ShouQuanRenBean> list = new ArrayList<ShouQuanRenBean>();

		try {
			JSONArray jsonObjs = jsonObject.getJSONArray("response");
			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject obj = (JSONObject) jsonObjs.opt(i);

				// 获取相应的值
				String eid = obj.getLong("id") + "";
				JSONObject userObj = obj.getJSONObject("user");

				String name = userObj.getString("name");
				String odierid = userObj.getString("odierid");
				String photo = userObj.getString("photo");
				int uid = userObj.getInt("id");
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

	private void initView() {
		tv_title.setText("授权");
		btn_back.setVisibility(View.VISIBLE);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setBackgroundResource(0);
		btn_right.setText("确认");
		// setHeight takes pixels, so 45 here is raw pixels, not dp.
		btn_right.setHeight(45);
	}

	@OnClick({ R.id.btn_back, R.id.btn_confirm, R.id.tv_test, R.id.btn_right, R.id.tv_edit, R.id.tv_edit_2 })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
			// checkNull also stores the trimmed text in name, so it must run before the URL is
			// built.
			if (checkNull()) {
				showProgressDialog("正在授权...");
				// Set before sending so the reply is routed to the authorize branch.
				method = 1001;
				String uri = Privibex_url.saveEmpowerUrl(name, imei);
				httpSendGet(uri);
			}
			break;
		case R.id.tv_test:
			setdata();
			break;
		// Falls through, so both edit labels share one toggle and always show the same text.
		case R.id.tv_edit:
			// 出现删除按钮,点击再次消失删除按钮	
		case R.id.tv_edit_2:
			if(!isClick){
				flag = 1;
				isClick = true;
				tv_edit.setText("完成");
				tv_edit_2.setText("完成");
			}else{
				flag = 0;
				isClick = false;
				tv_edit.setText("编辑");
				tv_edit_2.setText("编辑");
			}
			// The flag only reaches the rows through a new adapter. The list may still be null if
			// no load has finished.
			listView.setAdapter(new ShouQuanRenAdapter(this, list, flag));
			
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}
	
	/**
	 * size is how many 65dp rows fit below the top bar and a 120dp margin. Example: getHeight
	 * 1280, top 50, 120dp=240px, 65dp=130px gives (1280-240-50)/130 = 7 by integer division. With
	 * 7 or more rows the top tip shows and the bottom one hides; otherwise the reverse.
	 */
	public void setdata(){
			int width = PublicUtil.getHeight(context);
			int topH = PublicUtil.getTopHeight(ShouQuanActivity.this);
			int widths = PublicUtil.dip2px(context, 120);
			int size = (width - widths - topH) / PublicUtil.dip2px(context, 65);
			int count = list == null ? 0 : list.size();
			if(count>=size){
				rl_top.setVisibility(View.VISIBLE);
				rl_tip.setVisibility(View.GONE);
			}else{
				rl_top.setVisibility(View.GONE);
				rl_tip.setVisibility(View.VISIBLE);
			}
	}

	private boolean checkNull() {
		boolean ret = true;
		getInuptText();
		// name is trimmed, so input made only of spaces is rejected too.
		if (("".equals(name) || name == null) ) {
			ret = false;
			MyTools.showToast(ShouQuanActivity.this, "邮箱/偶地号不能为空");
		}
		return ret;
	}

	private void getInuptText() {
		name = et_username.getText().toString().trim();
	}

	/**
	 * Measures each row with no size limit and adds one divider between each pair of rows.
	 * Example: 3 rows of 100px with 2px dividers give 300 + 2*2 = 304.
	 */
	public int getTotalHeightofListView(ListView listView) {
        ListAdapter mAdapter = listView.getAdapter();
         if (mAdapter != null) {
                int totalHeight = 0; 
                for (int i = 0; i < mAdapter.getCount(); i++) { 
                         View mView = mAdapter.getView(i, null, listView); 
                         mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
                                 View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); 
                         totalHeight += mView.getMeasuredHeight(); 
                 } 
                totalHeight += listView.getDividerHeight() * (mAdapter.getCount() - 1); 
                return totalHeight; 
         } 
        return 0; 
 } 

}
