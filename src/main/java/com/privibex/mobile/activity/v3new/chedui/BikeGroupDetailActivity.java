/*
 * Shows a cycling group's detail screen: it posts a detail request, parses the JSON reply into
 * labels, avatar rows and button states chosen by the viewer's role code and the group status,
 * then loads the member list and stores it in the local contacts table. The single requestCode
 * field records which request was sent last, so doSuccessResult knows how to read the next reply;
 * each request method sets it just before posting, so requests are issued one at a time. Role 0
 * can change the icon (camera or album, then a system crop), the description and the join rule,
 * and each change is posted back through submitEdit. onResume refetches the details unless
 * onActivityResult has just set dataChanged, which skips exactly one refresh.
 */
package com.privibex.mobile.activity.v3new.chedui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.activity.v3new.active.EditContentActivity;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.common.UrlConfig;
import com.privibex.mobile.db.ContactDao;
import com.privibex.mobile.db.DatabaseHelper;
import com.privibex.mobile.myview.GestureFrameLayout;
import com.privibex.mobile.dialog.TopPopupWindow;
import com.privibex.mobile.util.ButtonColorFilter;
import com.privibex.mobile.util.DateUtils;
import com.privibex.mobile.util.LogUtil;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;
import com.valdelin.mobile.R;
import com.squareup.picasso.Picasso;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车队详情
 * 
 */
public class BikeGroupDetailActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.btn_back)
	private ImageView btnBack;
	@ViewInject(R.id.iv_right)
	private ImageView ivRight;
	@ViewInject(R.id.text_title)
	private TextView textTitle;
	@ViewInject(R.id.btn_join)
	private Button btnJoin;// 加入车队

	@ViewInject(R.id.iv_icon)
	private ImageView ivIcon;// 头像
	@ViewInject(R.id.iv_jt)
	private ImageView ivArrow;
	@ViewInject(R.id.tv_name)
	private TextView tvName;
	@ViewInject(R.id.tv_address)
	private TextView tvAddress;
	@ViewInject(R.id.tv_desc)
	private TextView tvDesc;

	@ViewInject(R.id.tv_miles_1)
	private TextView tvMiles;

	@ViewInject(R.id.rl_active)
	private RelativeLayout rlActive;// 活动
	@ViewInject(R.id.tv_active_1)
	private TextView tvActive;

	@ViewInject(R.id.rl_gg)
	private RelativeLayout rlNotice;// 公告
	@ViewInject(R.id.tv_gg_1)
	private TextView tvNotice;

	/**
	 * This row is shown only for role codes 1 and 99, labelled with the quit text, and tapping it
	 * calls quitGroup.
	 */
	@ViewInject(R.id.rl_chat)
	private RelativeLayout rlChat;// 退出车队
	@ViewInject(R.id.tv_chat)
	private TextView tvChat;// 退出车队

	@ViewInject(R.id.rl_dy)
	private RelativeLayout rlDy;// 队员
	@ViewInject(R.id.tv_dy_1)
	private TextView tvDyCount;
	/**
	 * Filled by showAvatars with the "muser" list from the detail reply.
	 */
	@ViewInject(R.id.ll_icons)
	private LinearLayout llIcons;// 队员头像列表

	@ViewInject(R.id.rl_dysh)
	private RelativeLayout rlDysh;// 队员审核
	@ViewInject(R.id.tv_dysh_1)
	private TextView tvDyshCount;
	/**
	 * Filled by showAvatars with the "mauser" list from the detail reply.
	 */
	@ViewInject(R.id.ll_icons_sh)
	private LinearLayout llIconsSh;// 待审核队员头像列表

	@ViewInject(R.id.rl_rule)
	private RelativeLayout rlRule;// 队员加入规则
	@ViewInject(R.id.tv_rule_1)
	private TextView tvRule;

	@ViewInject(R.id.tv_red)
	TextView tvRed;
	@ViewInject(R.id.v_line_rd)
	private View vLineRed;
	@ViewInject(R.id.rl_bottom)
	private RelativeLayout rlBottom;

	@ViewInject(R.id.gf_layout)
	private GestureFrameLayout gestureLayout;

	/**
	 * Read from the "mid" intent extra in initView; sent as "mid" on most requests but as "id" by
	 * submitEdit.
	 */
	private String groupId = "";
	/**
	 * Set from the detail reply's "type"; an empty type becomes -1. parseDetail handles 0, 1, 99,
	 * 100 and -1, and only 0 may edit the icon, the description or the rule.
	 */
	private int groupType = 0;// 未加入=-1
	
	/**
	 * Set by onActivityResult and cleared by the next onResume, so coming back from a picker or
	 * editor keeps the local edits on screen instead of reloading them.
	 */
	private boolean dataChanged;
	private TopPopupWindow selectPopup;

	private File iconFile;
	private int screenWidth, imageSize;
	final Conversation.ConversationType[] conversationTypes = { Conversation.ConversationType.GROUP };
	private JSONObject detailJson;
	String groupStatus;
	private String groupName;
	public RongIM.OnReceiveUnreadCountChangedListener unreadListener = new UnreadCountListener(this);
	String token;
	String groupDesc;
	/**
	 * Starts true so the first detail reply also loads members; reset after that load and set
	 * again when the review screen is opened, so the next detail reply reloads the members.
	 */
	private boolean needsRefresh = true;// 是否需要读取队员列表

	/**
	 * Decides how doSuccessResult reads a reply: 1000 details, 1001 edit, 1003 join, 1005 members;
	 * any other value, which here means 1004, is treated as a quit and finishes the screen.
	 */
	private int requestCode = 1000;// 加入车队1003, 退出车队1004,班车详情1000,队员列表1005,编辑车队1001

	/**
	 * Parsed from "isjoin", handed to RulesActivity and replaced by the type it returns.
	 */
	private int joinType = 0;// 加入方式(0自由,1审核,其他禁止)
	/**
	 * Both units are loaded from string resources at the start of parseDetail, before any count
	 * label uses them.
	 */
	private String personUnit = "";
	private String timesUnit = "";

	/**
	 * 调用系统裁剪图像
	 * 
	 * @param uri
	 */
	private void cropImage(Uri uri) {
		// A missing uri from the album result is ignored and no crop starts.
		if (uri == null)
			return;

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);

		// The camera in takePhoto writes to the same file name, so the cropped 150x150 JPEG
		// overwrites the capture; the result comes back with code 3.
		iconFile = new File(Privibex_constant.cacheDir, "icon_cd_head.jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(iconFile));
		intent.putExtra("outputFormat", "JPEG");
		startActivityForResult(intent, 3);
	}

	/**
	 * 显示图像头像列表
	 * 
	 * @param imageListLayout
	 * @param m_prjDatas
	 */
	private void showAvatars(LinearLayout imageListLayout,
			List<android.support.v4.util.ArrayMap<String, String>> m_prjDatas) {
		// A null list leaves the row unchanged; an empty list only clears it.
		if (m_prjDatas != null) {
			int personNum = m_prjDatas.size();
			// Each avatar is a fifth of imageSize, capped at 50dp. Example at density 3 on a
			// 1080px screen: imageSize is 1080 - 510 = 570, 570 / 5 = 114, below the 150px cap, so
			// 114px squares.
			int itemWidth = imageSize / 5;
			if (itemWidth > DateUtils.dip2px(context, 50)) {
				itemWidth = DateUtils.dip2px(context, 50);
			}
			// Cleared first so that repeated detail replies replace the avatars instead of
			// appending to them.
			imageListLayout.removeAllViews();
			if (personNum > 0) {
				for (int i = 0; i < personNum; i++) {
					// Each entry's "photo" value is a relative path appended to the fixed image
					// base address; a missing or empty one shows the default avatar.
					String icon = m_prjDatas.get(i).get("photo");
					ImageView imageView = new ImageView(context);
					imageView.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemWidth));
					imageView.setPadding(0, 2, 2, 2);
					if (!TextUtils.isEmpty(icon)) {

						Picasso.with(context)
								.load("http://api.example:800/" + icon)
								.placeholder(R.drawable.tongxl_qytouxiang)
								.error(R.drawable.tongxl_qytouxiang).centerCrop().resize(itemWidth, itemWidth)
								.into(imageView);// 显示
					} else {
						imageView.setImageResource(R.drawable.tongxl_qytouxiang);
					}
					imageListLayout.addView(imageView);
				}
			}
		}
	}

	/**
	 * 提交数据到服务器
	 */
	private void submitEdit(RequestParams params) {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, R.string.net_tip);
		} else {
			// The caller supplies only the changed field; uid and the group id are added here, and
			// code 1001 makes the success reply show the modified toast.
			requestCode = 1001;
			params.addBodyParameter("uid", MyTools.getUid(baseShared));
			params.addBodyParameter("id", groupId);
			showProgressDialog(getString(R.string.dialog_modifying));
			httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.modifyMotorcade), params);
		}
	}

	/**
	 * 存在本地
	 * 
	 * @param result
	 */
	private void saveMembers(String result) {
		JSONArray resultArray = null;
		JSONObject resultJson = null;
		try {
			// A reply without a "response" array is dropped without notice; otherwise every entry
			// is stored through ContactDao with the tag "1".
			resultJson = new JSONObject(result);
			resultArray = resultJson.getJSONArray("response");
			ContactDao mContactDao = new ContactDao(context);
			mContactDao.saveContacts(resultArray, "1");
		} catch (JSONException e) {
		}
	}

	/**
	 * 解析班车详情
	 * 
	 * @param result
	 */
	private void parseDetail(String result) {
		JSONArray datas;
		try {
			// Loaded before any label that appends them is set.
			personUnit = getString(R.string.tv_person_num);
			timesUnit = getString(R.string.tv_times_num);
			JSONObject json = new JSONObject(result);
			datas = json.getJSONArray("response");
			// Only the first element of the response array describes the group.
			detailJson = datas.getJSONObject(0);
			if (detailJson != null) {
				// getString throws on a missing key, which ends the parse at the catch below;
				// labels already set stay as they are.
				String type = detailJson.getString("type");
				LogUtil.log("typeT", "车队类型：" + type);
				if (!TextUtils.isEmpty(type)) {
					groupType = Integer.parseInt(type);
				} else {
					groupType = -1;
				}
				groupStatus = detailJson.getString("status");

				// Role 0 keeps the bottom button in both cases: status "0" shows the applying
				// label, any other status shows the talk label.
				if (groupType == 0) {
					rlChat.setVisibility(View.GONE);
					if ("0".equals(groupStatus)) {
						rlBottom.setVisibility(View.VISIBLE);
						btnJoin.setText(R.string.tv_group_status_applying);
					} else {
						btnJoin.setText(R.string.layout_bike_group_detail_talks);
						rlBottom.setVisibility(View.VISIBLE);
					}

					ivArrow.setVisibility(View.VISIBLE);
				} else if (groupType == 1) {
					btnJoin.setText(R.string.layout_bike_group_detail_talks);
					rlBottom.setVisibility(View.VISIBLE);
					rlChat.setVisibility(View.VISIBLE);
					tvChat.setText(R.string.tv_quit);

				} else if (groupType == 99) {
					btnJoin.setText(R.string.layout_bike_group_detail_talks);
					rlBottom.setVisibility(View.VISIBLE);
					rlChat.setVisibility(View.VISIBLE);
					tvChat.setText(R.string.tv_quit);
					rlDysh.setVisibility(View.GONE);
					vLineRed.setVisibility(View.GONE);
				} else if (groupType == 100) {
					rlBottom.setVisibility(View.VISIBLE);
					btnJoin.setText(R.string.tv_group_status_conffirm);
					rlDysh.setVisibility(View.GONE);
					rlChat.setVisibility(View.GONE);
					vLineRed.setVisibility(View.GONE);
				} else if (groupType == -1) {// 未加入
					rlBottom.setVisibility(View.VISIBLE);
					btnJoin.setText(R.string.tv_join);
					rlDysh.setVisibility(View.GONE);
					vLineRed.setVisibility(View.GONE);
					rlChat.setVisibility(View.GONE);
				}

				String icon = detailJson.getString("icon");
				if (!TextUtils.isEmpty(icon)) {
					// The icon path is appended to the same base address as the avatars and
					// center-cropped to 100x90.
					Picasso.with(context)
							.load("http://api.example:800/" + icon)
							.placeholder(R.drawable.chedui_morentu).centerCrop().resize(100, 90)
							.into(ivIcon);
				} else {
					ivIcon.setImageResource(R.drawable.chedui_morentu);
				}
				groupName = detailJson.getString("name");
				tvName.setText(groupName);
				int userCount = detailJson.getInt("musercount");

				String content = detailJson.getString("mnotice");
				tvNotice.setText(content);

				// Counts above 5 get a "··· " prefix, e.g. 8 becomes "··· 8" followed by the
				// person unit; 5 or fewer show the bare number.
				if (userCount > 5) {
					tvDyCount.setText("··· " + userCount + personUnit);
				} else {
					tvDyCount.setText(userCount + personUnit);
				}

				token = detailJson.getString("token");

				// The total is divided by 1000, formatted to two decimals by
				// DateUtils.formatDecimal and labelled KM, e.g. 12345 becomes about 12.35KM.
				double total = detailJson.getDouble("totalmile");
				tvMiles.setText(DateUtils.formatDecimal(total / 1000, 2) + "KM");

				int maUserCount = detailJson.getInt("mausercount");// 待审核队员数量
				int activeCount = detailJson.getInt("eventcount");// 活动次数

				if (maUserCount > 5) {
					// The pending count uses the same prefix rule as the member count but the
					// times unit.
					tvDyshCount.setText("··· " + maUserCount + timesUnit);
				} else {
					tvDyshCount.setText(maUserCount + timesUnit);
				}

				tvActive.setText(activeCount + timesUnit);

				// 城市代码
				String address = "";
				String cityCode = detailJson.getString("citycode");
				address = detailJson.getString("address");
				// An empty address falls back to a province and city name looked up locally from
				// the city code.
				if (TextUtils.isEmpty(address)) {
					this.tvAddress.setText(" " + queryCityName(cityCode));
				} else {
					this.tvAddress.setText(" " + address);
				}

				groupDesc = detailJson.getString("descp");
				if (!TextUtils.isEmpty(groupDesc)) {
					tvDesc.setText(groupDesc);
				} else {
					tvDesc.setText(R.string.toast_no_desc);
				}

				// An empty value counts as "0" (free join); "1" means join by application, and any
				// other value hides the bottom bar, overriding the visibility set in the role
				// branches above.
				String isJoin = detailJson.getString("isjoin");
				if (TextUtils.isEmpty(isJoin)) {
					isJoin = "0";
				}
				joinType = Integer.parseInt(isJoin);
				if (isJoin.equals("0")) {
					tvRule.setText(R.string.tv_free_jion);
				} else if (isJoin.equals("1")) {
					tvRule.setText(R.string.tv_apply_join);
				} else {
					tvRule.setText(R.string.tv_noallow_join);
					rlBottom.setVisibility(View.GONE);// 禁止加入 不需要显示加入按钮
				}

				// fastjson reads both arrays into lists of string maps via the type-reference
				// helpers; pending users go to the review row, members to the member row.
				List<android.support.v4.util.ArrayMap<String, String>> maUser = JSON
						.parseObject(detailJson.getJSONArray("mauser").toString(),
								new MauserTypeReference(BikeGroupDetailActivity.this));
				List<android.support.v4.util.ArrayMap<String, String>> mUsers = JSON
						.parseObject(detailJson.getJSONArray("muser").toString(),
								new MuserTypeReference(BikeGroupDetailActivity.this));

				showAvatars(llIcons, mUsers);
				showAvatars(llIconsSh, maUser);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private String queryCityName(String code) {
		// The same city code is bound to both placeholders: the inner subqueries find the province
		// for the city, the outer query the city itself.
		StringBuffer sb = new StringBuffer()
				.append("select city,(select province from provinces where provinceid = (select provinceid from cities where  cityid = ?")
				.append(")) as provicename from cities where cityid = ?").append(" ");
		String[] args = { String.valueOf(code), String.valueOf(code) };

		DatabaseHelper dbHelper = new DatabaseHelper(context);
		dbHelper.open();
		Cursor cursor = dbHelper.db.rawQuery(sb.toString(), args);
		String provice = "";
		String city = "";
		// The last row read wins and gives "province · city"; with no matching row an empty string
		// is returned.
		while (cursor.moveToNext()) {
			provice = cursor.getString(cursor.getColumnIndex("provicename"));
			city = cursor.getString(cursor.getColumnIndex("city"));
			city = provice + " · " + city;
		}

		cursor.close();
		return city;
	}

	/**
	 * 读取车队队员
	 */
	private void loadMembers() {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, R.string.net_tip);
		} else {
			// Code 1005 routes the reply to saveMembers.
			requestCode = 1005;
			showProgressDialog(getString(R.string.dialog_loading));

			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", MyTools.getUid(baseShared));
			params.addBodyParameter("mid", groupId);// 车队
			// One page of up to 2000 members fetches the whole list in a single request.
			params.addBodyParameter("pageIndex", "1");
			params.addBodyParameter("pageSize", "2000");
			httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.findMUser), params);
		}
	}

	private void initView() {
		groupId = getIntent().getStringExtra("mid");
		// Registers this screen with the task manager under a fixed key.
		ActivityTaskManager.getInstance().putActivity("BikeGroupDetailActivity", this);

		btnBack.setVisibility(View.VISIBLE);
		// 与 v2 车队详情共用布局：不要路书图标和开始骑行，显示车队资料
		findViewById(R.id.btn_add).setVisibility(View.GONE);
		findViewById(R.id.ll_start_ride).setVisibility(View.GONE);
		findViewById(R.id.ll_group_info).setVisibility(View.VISIBLE);
		ivRight.setVisibility(View.VISIBLE);
		ivRight.setImageResource(R.drawable.huodong_fenxiang);

		textTitle.setText(R.string.tv_title_group);

		// onClick handles ll_save as the camera and ll_delete as the album, matching the two item
		// texts set before the popup is shown.
		selectPopup = new TopPopupWindow(this, this, "");
		btnJoin.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		ivRight.setOnClickListener(this);
		ButtonColorFilter.setButtonFocusChanged(btnJoin);

		rlActive.setOnClickListener(this);
		rlChat.setOnClickListener(this);
		rlDy.setOnClickListener(this);
		rlDysh.setOnClickListener(this);
		rlNotice.setOnClickListener(this);
		rlRule.setOnClickListener(this);
		tvDesc.setOnClickListener(this);
		ivIcon.setOnClickListener(this);

	}

	/**
	 * 请求班车详情
	 */
	private void requestDetail() {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, R.string.net_tip);
		} else {
			// Code 1000 makes the reply go to parseDetail and, while needsRefresh holds, to
			// loadMembers.
			requestCode = 1000;
			String uid = MyTools.getUid(baseShared);
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", uid);// 请求人身份
			params.addBodyParameter("mid", groupId);// 车队ID
			showProgressDialog(getString(R.string.dialog_loading));
			httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.viewMotorcade), params);
		}
	}

	/**
	 * 开始一个会话
	 */
	private void startChat() {
		// Chat needs status "1" and a non-empty token; the token from the detail reply is passed
		// as the group chat target, with the group name as title.
		if ("1".equals(groupStatus)) {
			if (RongIM.getInstance() != null && !TextUtils.isEmpty(token)) {
				RongIM.getInstance().startGroupChat(context, token, groupName);
			} else {
				MyTools.showToast(context, R.string.tv_no_dredge);
			}
		} else {
			MyTools.showToast(context, R.string.toast_applying_cd_tip);
		}
	}

	/**
	 * 从相册中取图片
	 */
	private void pickImage() {
		Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
		openAlbumIntent.setType("image/*");
		// The album result returns with code 1 and goes on to cropImage.
		startActivityForResult(openAlbumIntent, 1);
	}

	/**
	 * 拍照获取图片
	 */
	private void takePhoto() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// An output file is set only while external storage is mounted; onActivityResult checks
		// this again before cropping iconFile.
		if (isSdCardMounted()) {
			iconFile = new File(Privibex_constant.cacheDir, "icon_cd_head.jpg");
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(iconFile));
		}

		startActivityForResult(openCameraIntent, 2);
	}

	/**
	 * 判断是否有SD卡
	 * 
	 * @return
	 */
	private boolean isSdCardMounted() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	@Override
	protected void doSuccessResult(String result) {
		super.doSuccessResult(result);
		// The progress dialog from the request is dismissed before any branch, including branches
		// that finish the screen.
		dismissDialog();
		if (requestCode == 1000) {
			parseDetail(result);
			// Members load only after the detail reply, and only once per needsRefresh.
			if (needsRefresh) {
				loadMembers();
				needsRefresh = false;
			}
		} else if (requestCode == 1001) {
			MyTools.showToast(context, R.string.toast_md_suc_tip);
		} else if (requestCode == 1003) {
			// A successful join closes the screen right after the toast.
			rlBottom.setVisibility(View.VISIBLE);
			MyTools.showToast(context, R.string.toast_do_sucess);
			finish();
		} else if (requestCode == 1005) {
			saveMembers(result);
		} else {
			// Reached for 1004, a successful quit.
			MyTools.showToast(context, R.string.toast_do_sucess);
			finish();// 退出车队
		}
	}

	@Override
	protected void dismissDialog() {
		super.dismissDialog();
	}

	protected void joinGroup() {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, R.string.net_tip);
		} else {
			requestCode = 1003;
			String uid = MyTools.getUid(baseShared);
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", uid);
			params.addBodyParameter("mid", groupId);
			showProgressDialog(getString(R.string.toast_joining_cd_tip));
			httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.addMUser), params);
		}
	}

	protected void quitGroup() {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, R.string.net_tip);
		} else {
			requestCode = 1004;
			String uid = MyTools.getUid(baseShared);
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", uid);
			params.addBodyParameter("mid", groupId);// 车队ID
			showProgressDialog(getString(R.string.dialog_go_outting));
			httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.quitMUser), params);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		dismissDialog();
		if (requestCode == 1 && resultCode == RESULT_OK) {// 选择了照片
			if (data != null) {
				Uri uri = data.getData();
				cropImage(uri);
			}
		} else if (requestCode == 2 && resultCode == RESULT_OK) {// 用相机获取了照片
			if (isSdCardMounted()) {
				Uri uri = Uri.fromFile(iconFile);
				if (uri != null) {
					cropImage(uri);
				}
			} else {
				MyTools.showToast(context, R.string.toast__sd_not_tip);
			}
		} else if (requestCode == 3 && resultCode == RESULT_OK) {// 裁剪图片
			if (iconFile != null) {
				dataChanged = true;
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				Bitmap bitmap = BitmapFactory.decodeFile(iconFile.getAbsolutePath(), options);

				if (bitmap != null) {
					ivIcon.setImageBitmap(bitmap); // 把图片显示在ImageView控件上
					RequestParams params = new RequestParams();
					File file = new File(iconFile.getAbsolutePath());
					params.addBodyParameter("file", file);
					submitEdit(params);
				}
			}
		} else if (requestCode == 101 && resultCode == 102) {// 车队规则
			dataChanged = true;
			String rule = data.getStringExtra("data");
			joinType = data.getIntExtra("type", 0);
			tvRule.setText(rule);

			RequestParams params = new RequestParams();
			params.addBodyParameter("isjoin", joinType + "");
			submitEdit(params);
		} else if (requestCode == 103 && resultCode == 4) {// 编辑车队简介
			dataChanged = true;
			groupDesc = data.getStringExtra("data");
			tvDesc.setText(groupDesc);

			RequestParams params = new RequestParams();
			params.addBodyParameter("desc", groupDesc);
			submitEdit(params);
		} else {
			dataChanged = true;
			MyTools.showToast(context, R.string.toast_cancled_tip);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {

		// The icon popup is dismissed on every click, including clicks on its own items.
		if (selectPopup != null) {
			selectPopup.dismiss();
		}
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tv_desc:// 简介
			// The description is editable only for role 0 with status "1".
			if (groupType == 0) {
				if ("1".equals(groupStatus)) {
					intent = new Intent(context, EditContentActivity.class);
					intent.putExtra("type", 4);
					intent.putExtra("data", groupDesc);// 简介
					startActivityForResult(intent, 103);
				}
			}
			break;
		case R.id.btn_join:
			// Role -1 joins; roles 0, 1 and 99 open chat when status is "1"; role 100 does
			// nothing.
			if (groupType == -1) {// 加入车队
				joinGroup();
			} else if (groupType == 0 || groupType == 1 || groupType == 99) {
				if ("1".equals(groupStatus)) {
					// 加入聊天
					startChat();
				}
			}

			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.iv_right:
			intent = new Intent(context, InviteFriendsActivity.class);
			intent.putExtra("content", getString(R.string.tv_share_book_group) + groupName);
			intent.putExtra("type", 2);
			intent.putExtra("mid", groupId);// 车队id
			// The share target carries the group id both plain and with a "C:" prefix.
			intent.putExtra("id", "C:" + groupId);
			intent.putExtra("url", "");
			startActivity(intent);
			break;
		case R.id.iv_icon:
			// The camera/album popup opens under the back button only for role 0 with status "1".
			if (groupType == 0) {
				if("1".equals(groupStatus)){
					selectPopup.setItemText(getString(R.string.tv_take_pic_from_camarea),
							getString(R.string.tv_take_pic_from_abulm));
					selectPopup.showAsDropDown(btnBack);	
				}
			}
			break;
		case R.id.rl_active:// 活动
			
			// Activities, notices and members open only when status is "1"; any other status shows
			// the applying toast.
			if("1".equals(groupStatus)){
				intent = new Intent(context, GroupActiveListActivity.class);
				intent.putExtra("id", 4);
				intent.putExtra("mid", groupId);// 车队id
				intent.putExtra("name", groupName);
				startActivity(intent);	
			} else {
				MyTools.showToast(context, R.string.toast_applying_cd_tip);
			}
			
			break;
		case R.id.rl_gg:// 公告
			if("1".equals(groupStatus)){
				intent = new Intent(context, GongGaoActivity.class);
				intent.putExtra("mid", groupId);// 车队id
				intent.putExtra("type", groupType + "");
				startActivity(intent);
			} else {
				MyTools.showToast(context, R.string.toast_applying_cd_tip);
			}
			
			break;
		case R.id.rl_dy:// 队员
			if("1".equals(groupStatus)){
				intent = new Intent(context, DYSHActivity.class);
				intent.putExtra("mid", groupId);// 车队id
				intent.putExtra("type", groupType);
				startActivity(intent);	
			} else {
				MyTools.showToast(context, R.string.toast_applying_cd_tip);
			}
			
			break;
		case R.id.rl_dysh:// 队员审核
			// Role 0 may review regardless of status, role 1 only when status is "1"; opening the
			// screen marks the member list for reload on the next detail reply.
			if (groupType == 0 || ("1".equals(groupStatus) && groupType == 1)) {
				needsRefresh = true;
				intent = new Intent(context, NewDYSHActivity.class);
				intent.putExtra("mid", groupId);// 车队id
				startActivity(intent);
			}
			break;
		case R.id.rl_rule:// 加入规则
			// The join rule can be changed only by role 0 with status "1"; the result returns with
			// code 101.
			if (groupType == 0) {
				if ("1".equals(groupStatus)) {
					intent = new Intent(context, RulesActivity.class);
					intent.putExtra("type", joinType);
					startActivityForResult(intent, 101);
				}
			}

			break;
		case R.id.rl_chat:// 退出车队
			quitGroup();
			break;
		case R.id.ll_save:
			takePhoto();
			break;
		case R.id.ll_delete:
			pickImage();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_bike_group_detai_layout);
		// Injection must come after setContentView and before gestureLayout and initView use the
		// injected views.
		ViewUtils.inject(this);
		gestureLayout.attachToActivity(this);
		screenWidth = DateUtils.getScreenWidth(context);
		// The avatar rows get the screen width minus 170dp, which showAvatars splits into five
		// items.
		imageSize = screenWidth - DateUtils.dip2px(context, 170);
		initView();

	}

	@Override
	protected void onResume() {
		// The first resume always requests details, because dataChanged starts false.
		if (!dataChanged) {
			requestDetail();
		}
		if (dataChanged) {
			dataChanged = false;
		}
		super.onResume();
	}

}
