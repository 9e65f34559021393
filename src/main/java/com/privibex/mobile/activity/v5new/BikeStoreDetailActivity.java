/*
 * Shows one bike store's name, address and phone from a serialized map passed in the "data" extra,
 * with the store id in "sid". On start it binds the views as a visitor and posts a member-list
 * request; handleDetail scans the reply for the current user with member type "0", sets isOwner
 * and binds again to show the owner buttons. Three requests post to the same findMUser endpoint
 * with identical parameters, and only requestType, set just before each post, tells
 * doSuccessResult how to treat the reply. Owners get chat, share and look actions, while other
 * users get a button that opens AddStoreActivity.
 */
package com.privibex.mobile.activity.v5new;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.activity.v3new.chedui.InviteFriendsActivity;
import com.privibex.mobile.common.UrlConfig;
import com.privibex.mobile.util.ButtonColorFilter;
import com.privibex.mobile.util.DateUtils;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;
import com.privibex.mobile.dialog.TopPopupWindow;
import com.privibex.mobile.dialog.ConfirmDialog;
import com.valdelin.mobile.R;

import io.rong.imkit.RongIM;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BikeStoreDetailActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.iv_right)
	private ImageView iv_right;
	@ViewInject(R.id.btn_back)
	private ImageView btn_back;
	@ViewInject(R.id.text_title)
	private TextView text_title;
	@ViewInject(R.id.tv_address)
	private TextView tv_address;
	@ViewInject(R.id.tv_tel)
	private TextView tv_tel;
	@ViewInject(R.id.tv_tip)
	private TextView tv_tip;

	@ViewInject(R.id.rl_pic)
	private RelativeLayout rl_pic;

	@ViewInject(R.id.btn_send)
	private Button btn_send;
	@ViewInject(R.id.btn_look)
	private Button btn_look;
	@ViewInject(R.id.btn_conform)
	private Button btn_conform;

	private String storeId;
	private String storeName;
	private String storeCode;
	String telNumber;
	/**
	 * isOwner only ever changes from false to true; hideLook is set by the follower and looker
	 * replies and chooses between the popup and direct sharing on iv_right.
	 */
	private boolean isOwner = false, hideLook;

	private TopPopupWindow sharePopup;
	private int screenWidth;
	private int popupOffset;

	/**
	 * Holds the code of the latest request: 1000 member detail, 1001 followers, 1002 lookers.
	 */
	private int requestType = 1000;
	private HashMap<String, String> storeData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_bike_store_detail_activity);
		ViewUtils.inject(this);
		initViews();
		loadDetail();
		// Runs before the member list returns, so isOwner is still false and the visitor buttons
		// show first; handleDetail binds again later.
		bindData();
	}

	private void initViews() {
		try {
			// The cast is unchecked, and a failure leaves storeData null, which makes bindData
			// change nothing.
			storeData = (HashMap<String, String>) getIntent()
					.getSerializableExtra("data");
		} catch (Exception e) {
			storeData = null;
		}
		storeId = getIntent().getStringExtra("sid");

		sharePopup = new TopPopupWindow(context, this, false,
				R.layout.d_main);
		sharePopup.getFirstItem().setText(R.string.tv_shareto_friend);
		sharePopup.getSecondItem().setText(R.string.tv_cancle_look);

		btn_back.setVisibility(View.VISIBLE);
		iv_right.setVisibility(View.VISIBLE);
		iv_right.setImageResource(R.drawable.v2_0_qxjia);

		btn_back.setOnClickListener(this);
		iv_right.setOnClickListener(this);

		btn_conform.setOnClickListener(this);
		ButtonColorFilter.setButtonFocusChanged(btn_conform);
		btn_send.setOnClickListener(this);
		btn_look.setOnClickListener(this);

		tv_address.setOnClickListener(this);
		tv_tel.setOnClickListener(this);
		rl_pic.setOnClickListener(this);

		screenWidth = DateUtils.getScreenWidth(context);
		// For example, if dip2px gives 510 pixels for 170dp on a 1080-pixel screen, the offset is
		// 570.
		popupOffset = screenWidth - DateUtils.dip2px(context, 170);
	}

	private void loadDetail() {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, R.string.net_tip);
		} else {
			requestType = 1000;
			showProgressDialog(getString(R.string.dialog_loading));
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", MyTools.getUid(baseShared));
			params.addBodyParameter("mid", storeId);
			params.addBodyParameter("pageIndex", "1");
			// Asks for one page of up to 2000 members, so the owner check in handleDetail sees the
			// whole list in one reply.
			params.addBodyParameter("pageSize", "2000");
			httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.findMUser), params);
		}
	}

	private void bindData() {
		if (this.storeData != null) {
			String address;
			String logo;
			storeName = storeData.get("name");
			address = storeData.get("address");
			logo = storeData.get("cic");
			telNumber = storeData.get("phone");
			storeCode = storeData.get("citycode");

			text_title.setText(storeName);
			tv_address.setText(address);
			tv_tel.setText(telNumber);
			// The owner view hides the join button and the tip; btn_look is shown only while
			// hideLook is false.
			if (isOwner) {
				btn_conform.setVisibility(View.GONE);
				if (hideLook) {
					btn_look.setVisibility(View.GONE);
				} else {
					btn_look.setVisibility(View.VISIBLE);
				}
				btn_send.setVisibility(View.VISIBLE);
				tv_tip.setVisibility(View.GONE);
			} else {
				btn_look.setVisibility(View.GONE);
				btn_send.setVisibility(View.GONE);
				btn_conform.setVisibility(View.VISIBLE);
				tv_tip.setVisibility(View.VISIBLE);
			}
		}
	}

	private void loadLookers() {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, R.string.net_tip);
		} else {
			requestType = 1002;
			showProgressDialog(getString(R.string.dialog_loading));
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", MyTools.getUid(baseShared));
			params.addBodyParameter("mid", storeId);
			params.addBodyParameter("pageIndex", "1");
			params.addBodyParameter("pageSize", "2000");
			httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.findMUser), params);
		}
	}

	private void loadFollowers() {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, R.string.net_tip);
		} else {
			requestType = 1001;
			showProgressDialog(getString(R.string.dialog_loading));
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", MyTools.getUid(baseShared));
			params.addBodyParameter("mid", storeId);
			params.addBodyParameter("pageIndex", "1");
			params.addBodyParameter("pageSize", "2000");
			httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.findMUser), params);
		}
	}

	@Override
	protected void doSuccessResult(String result) {
		super.doSuccessResult(result);
		// Closes the progress dialog that each of the three requests opens.
		dismissDialog();
		if (requestType == 1000) {
			handleDetail(result);
		} else if (requestType == 1001) {
			// A follower reply re-enables the look button, while a looker reply (1002) hides it
			// and makes iv_right open the popup.
			hideLook = false;
			btn_look.setVisibility(View.VISIBLE);
		} else if (requestType == 1002) {
			hideLook = true;
			btn_look.setVisibility(View.GONE);
		}
	}

	/** 车店成员里我是店主（type 0）时，换成店主看到的按钮 */
	private void handleDetail(String result) {
		try {
			// Expects a top-level "response" array of members, each with "uid" and "type" strings.
			JSONArray users = new JSONObject(result).getJSONArray("response");
			for (int i = 0; i < users.length(); i++) {
				JSONObject user = users.getJSONObject(i);
				// The loop does not stop at a match; any matching member sets isOwner, and none
				// leaves it unchanged.
				if (user.optString("uid").equals(MyTools.getUid(baseShared)) && "0".equals(user.optString("type"))) {
					isOwner = true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			MyTools.showToast(context, R.string.error_server);
		}
		// Runs even after a parse error, so the views are refreshed with whatever isOwner holds.
		bindData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// ll_shouq and ll_tjsb are items of sharePopup, which was built with this activity as its
		// listener.
		case R.id.ll_shouq:
			if (sharePopup != null) {
				sharePopup.dismiss();
			}
			loadFollowers();
			break;
		case R.id.ll_tjsb:
			if (sharePopup != null) {
				sharePopup.dismiss();
			}
			shareToFriend(null);
			break;
		case R.id.btn_send:
			if (!TextUtils.isEmpty(storeId)) {
				// The title is the localized prefix followed by the store name in curly quotes,
				// and storeId is used as the private-chat target.
				String title = getString(R.string.btn_text_from) + "“"
						+ storeName + "”";
				if (RongIM.getInstance() != null) {
					RongIM.getInstance().startPrivateChat(
							BikeStoreDetailActivity.this, storeId, title);
				}
			}
			break;
		case R.id.tv_address:
			Intent intent = new Intent(context,
					BikeStroeMapActivity.class);
			intent.putExtra("flag", 1);
			startActivity(intent);
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_tel:
			// No dialog is shown when the map gave no phone number.
			if (!TextUtils.isEmpty(telNumber)) {
				ConfirmDialog dia = new ConfirmDialog(
						context, telNumber,
						context.getString(R.string.btn_text_cancle),
						context.getString(R.string.btn_text_call),
						new CallDialogListener(this));
				dia.show();
			}
			break;
		case R.id.rl_pic:
			startActivity(new Intent(context, PothoListActvity.class));
			break;
		case R.id.iv_right:
			// already looking: offer the share / cancel-look popup
			if (hideLook) {
				if (sharePopup != null) {
					// Anchors the popup below iv_right, shifted 10 pixels left and 15 pixels down.
					sharePopup.showAsDropDown(iv_right, -10, 15);
				}
			} else {
				shareToFriend(null);
			}
			break;
		case R.id.btn_look:
			loadLookers();
			break;
		case R.id.btn_conform:
			openAddStore(null);
			break;
		}
	}

	private void shareToFriend(Intent data) {
		Intent intent = new Intent(context,
				InviteFriendsActivity.class);
		intent.putExtra("content", getString(R.string.tv_share_bike_store)
				+ storeName);
		intent.putExtra("type", 2);
		intent.putExtra("mid", storeId);
		// The "id" extra is the store id prefixed with "E:", and the content is the share text
		// followed by the store name.
		intent.putExtra("id", "E:" + storeId);
		intent.putExtra("url", "");
		startActivity(intent);
	}

	private void openAddStore(Intent data) {
		Intent intent = new Intent(context,
				AddStoreActivity.class);
		startActivity(intent);
	}
}
