/*
 * Shows another user's profile, loaded from the server, and offers actions that depend on whether
 * that user is a friend. One request is in flight at a time: loadUserDetail, applyFriend,
 * requestModifyRemark and deleteFriend each set requestType and post a request, and
 * doSuccessResult branches on that code when the response arrives. fillUserInfo fills the views
 * and stores the name, remark, photo path and id in fields that onClick and saveContact read
 * later. friendState is read from the intent and then replaced by the server's isFriend value;
 * updateFriendButtons and onClick use it to choose which buttons appear and which actions run. A
 * remark edit leaves this screen for EditContentActivity and comes back through onActivityResult,
 * which sends the new remark to the server.
 */
package com.privibex.mobile.activity.v3new.contact;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.activity.v3new.active.EditContentActivity;
import com.privibex.mobile.activity.v3new.chedui.InviteFriendsActivity;
import com.privibex.mobile.db.ContactDao;
import com.privibex.mobile.bean.ContactBean;
import com.privibex.mobile.dialog.TopPopupWindow;
import com.privibex.mobile.dialog.ConfirmDialog;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.common.UrlConfig;
import com.privibex.mobile.util.ButtonColorFilter;
import com.privibex.mobile.util.DateUtils;
import com.privibex.mobile.util.LogUtil;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;
import com.valdelin.mobile.R;
import com.squareup.picasso.Picasso;

import io.rong.imkit.RongIM;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人空间
 */
public class PersonalDetailActivity extends BaseActivity implements View.OnClickListener
{
	/** 请求类型 **/
	private int					requestType;
	/** 好友ID **/
	private String				friendId;
	/** 用户备注 **/
	private String				remark				= "";
	/** 用户姓名 **/
	private String				friendName;
	/** 好友状态 **/
	private int					friendState			= 0;
	/** 用户ID **/
	private String				privibexId;
	/** 照片 **/
	private String				photoPath;

	/** 弹出菜单 **/
	private TopPopupWindow	popupMenu;
	
	/** 标题 **/
	@ViewInject(R.id.text_title)
	private TextView titleText;
	/** 左边菜单按钮 **/
	@ViewInject(R.id.btn_back)
	private ImageView backButton;
	/** 右边动态按钮 **/
	@ViewInject(R.id.btn_right1)
	private Button rightButton;
	/** 用户头像 **/
	@ViewInject(R.id.iv_icon)
	private ImageView avatar;
	/** 姓名 **/
	@ViewInject(R.id.tv_name)
	private TextView nameText;
	/** 签名 **/
	@ViewInject(R.id.tv_desc)
	private TextView descText;
	/** 备注 **/
	@ViewInject(R.id.tv_bak)
	private TextView bakText;
	/** 累计距离 **/
	@ViewInject(R.id.tv_miles)
	private TextView milesText;
	/** 累计时间 **/
	@ViewInject(R.id.tv_time)
	private TextView timeText;
	/** 性别 **/
	@ViewInject(R.id.iv_sex)
	private ImageView sexIcon;
	/** 对话按钮 **/
	@ViewInject(R.id.btn_send)
	private Button sendButton;
	/** 加好友按钮 **/
	@ViewInject(R.id.btn_add)
	private Button addButton;
	/** 设置备注按钮 **/
	@ViewInject(R.id.btn_remark)
	private Button remarkButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The @ViewInject fields are filled by ViewUtils.inject only after setContentView has
		// inflated the layout, and initView dereferences those fields, so these three calls must
		// stay in this order.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_friend_detail);
		ViewUtils.inject(this);
		
		initView();// 初始化布局
		loadUserDetail();// 加载用户信息
		
		// Registered under this key in ActivityTaskManager.
		ActivityTaskManager.getInstance().putActivity("PersonalDetailActivity", this);
	}
	
	protected void initData()
	{
	}

	/**
	 * @Title: initView
	 * @Description: 初始化布局
	 */
	private void initView()
	{
		// This activity is passed to the popup. In onClick, the ll_tjsb and ll_shouq cases close
		// the popup before they invite or delete.
		popupMenu = new TopPopupWindow(context, this, false, R.layout.d_main);
		popupMenu.getFirstItem().setText(R.string.tv_share_tofriend);// 邀请好友
		popupMenu.getSecondItem().setText(R.string.tv_del_friend);// 删除好友
		// Defaults to 0 (no relationship) when the extra is absent. fillUserInfo replaces it with
		// the server's isFriend value, and until then onClick uses this value.
		friendState = getIntent().getIntExtra("type", 0);

		// 设置按键
		titleText.setText(R.string.tv_title_friends_detail);// 好友资料

		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		// No listener is set on addButton here. updateFriendButtons sets it only when the viewed
		// user is not a friend.
		sendButton.setOnClickListener(this);
		remarkButton.setOnClickListener(this);
		
		// 美化按钮 
		ButtonColorFilter.setButtonFocusChanged(addButton);
		ButtonColorFilter.setButtonFocusChanged(sendButton);
		ButtonColorFilter.setButtonFocusChanged(remarkButton);
	}
	
	// 加载用户信息
	private void loadUserDetail()
	{
		// The viewed user's id is sent as "vid" next to the logged-in uid. Later requests send the
		// same value as "fuid".
		friendId = this.getIntent().getStringExtra("fuid");
		
		showProgressDialog(getString(R.string.dialog_loading));
		// requestType records which request is in flight. doSuccessResult branches on it, so it
		// must be set before httpSendPost. Starting a new request overwrites it, and any earlier
		// response that arrives later is handled as the newer type.
		requestType = 1000;
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", MyTools.getUid(baseShared));
		params.addBodyParameter("vid", friendId);
		httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.viewUser), params);
		
	}
	
	/**
	 * @Title: fillUserInfo
	 * @Description: 填充数据
	 * @param  data
	 * @throws JSONException
	 */
	private void fillUserInfo(JSONObject data) throws JSONException
	{
		if(data == null) return;
		
		// getJSONObject/getString/getDouble/getLong/getInt throw JSONException on a missing key.
		// doSuccessResult catches it, so the fields after the failing key are left unfilled.
		JSONObject response = data.getJSONObject("response");
		// These values are kept in fields because the chat, invite and remark actions read them
		// after this method returns.
		photoPath = response.getString("photo");// 头像
		friendName = response.getString("name");// 名字
		remark = response.getString("bak");//备注
		privibexId = response.getString("odierid");// 用户ID
		String sex = response.getString("sex");// 性别
		String signature = response.getString("signature");//友友说
		// The value is treated as metres. For example, 12345 is divided to 12.345 and formatted
		// with two decimals before "KM" is appended.
		Double totalMileage = response.getDouble("totalMileage");//累计里程
		long totalSportTime = response.getLong("totalSportTime");//累计时间
		
		// 装入头像
		if (!TextUtils.isEmpty(photoPath))
			Picasso.with(context)
				.load("http://images.example:800/" + photoPath)
				.placeholder(R.drawable.tongxl_qytouxiang)
				.centerCrop().resize(80, 80)
				.into(avatar);
		
		// 装入性别
		if ("2".equals(sex))// 女
		{
			// Only the string "2" selects the female icon. Any other value, including an empty
			// one, shows the male icon.
			sexIcon.setBackgroundResource(R.drawable.tongxl_qynv);
		}
		else// 男
		{
			sexIcon.setBackgroundResource(R.drawable.tongxl_qynan);
		}
		// 1\名称。如果有有保存的备注信息，则将名称显示为备注信息，保存实名
		if (!TextUtils.isEmpty(remark))
		{
			// When a remark exists, it becomes the main name and the real name goes in brackets
			// beside it, or the id if there is no name. For example, remark "Bob", empty name and
			// id "A1" give "Bob" and "(A1)".
			bakText.setVisibility(View.VISIBLE);
			nameText.setText(remark);

			if (TextUtils.isEmpty(friendName))
			{
				bakText.setText("(" + privibexId + ")");
			}
			else
			{
				bakText.setText("(" + friendName + ")");
			}
		}
		else
		{
			if (TextUtils.isEmpty(friendName))
				nameText.setText(privibexId);
			else
				nameText.setText(friendName);
		}
		// 2\所有资料
		descText.setText(signature);// 签名
		
		milesText.setText(new StringBuilder()
				.append(DateUtils.formatDecimal((totalMileage / 1000), 2)).append("KM").toString());// 累计里程
		
		String timeStr = MyTools.fromTimetoString(totalSportTime);
		timeText.setText(timeStr);// 累积运动时间
		
		        // 查看的是自己时隐藏按钮
				friendState = response.getInt("isFriend");
				// This compares the viewed id with the logged-in uid held in Privibex_constant. On
				// your own profile, all four action buttons are hidden.
				if(friendId.equals(Privibex_constant.uid))
				{
					remarkButton.setVisibility(View.GONE);
					addButton.setVisibility(View.GONE);
					rightButton.setVisibility(View.GONE);
					sendButton.setVisibility(View.GONE);
				}
				else
				{
					updateFriendButtons();
				}
	}
	
	/**
	 * @Title: updateFriendButtons
	 * @Description: 更新底部按钮
	 */
	private void updateFriendButtons()
	{
		// 暂时为无关系的好友, 设置底部按钮
		if (friendState != 2) 
		{  
			// 隐藏设置备注
			remarkButton.setVisibility(View.GONE);
			// For any state other than 2 the add button is shown. onClick only sends a request
			// when the state is 0, so a greyed "sent" button in state 1 does nothing when tapped.
			addButton.setVisibility(View.VISIBLE);
			addButton.setOnClickListener(this);
			if (friendState == 1)// 请求已发出
			{
				addButton.setText(R.string.tv_sended);
				addButton.setTextColor(Color.GRAY); // 文字、色变为灰色
				addButton.setBackgroundResource(R.drawable.btn_grey_bg);// 按钮底色变灰
			}
		}
		else
		// 本人的好友，设置加号
		{
			// For friends, the right button opens the popup with invite and delete. The remark and
			// send buttons keep their layout visibility.
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setBackgroundResource(R.drawable.v2_0_qxjia);
			rightButton.setOnClickListener(this);
		}
	}
	
	@Override
	protected void doSuccessResult(String data)
	{
		super.doSuccessResult(data);
		dismissDialog();
		
		try
		{
			// 加载好友信息
			if (requestType == 1000)
			{
				// A body that is not valid JSON throws here and falls into the catch below, so no
				// fields are filled.
				JSONObject obj = new JSONObject(data);
				fillUserInfo(obj);
			}
			else if (requestType == 1001)// 删除好友
			{
				MyTools.showToast(context, R.string.tv_deleted);
				// Result code 101 tells the activity that started this screen that the friend was
				// deleted, and it is set before finish.
				this.setResult(101);
				this.finish();
			}
			else if (requestType == 1002)// 请求加好友
			{
				// Setting state 1 greys the add button and makes later taps on it do nothing.
				friendState = 1;
				updateFriendButtons();
			}
			else if (requestType == 1003)// 本地有与服务器同步更新备注信息
			{
				
				// onActivityResult stored remark before sending the request, so this redraw shows
				// that local value, not one read from the response. Unlike fillUserInfo, this
				// branch hides bakText when the remark was cleared.
				MyTools.showToast(context, R.string.tv_modifyed);
				
				if (!TextUtils.isEmpty(remark))
				{
					bakText.setVisibility(View.VISIBLE);
					nameText.setText(remark);

					if (TextUtils.isEmpty(friendName))
					{
						bakText.setText("(" + privibexId + ")");
					}
					else
					{
						bakText.setText("(" + friendName + ")");
					}
				}
				else
				{
					bakText.setVisibility(View.GONE);
					if (TextUtils.isEmpty(friendName))
						nameText.setText(privibexId);
					else
						nameText.setText(friendName);
				}

			}
		} catch (JSONException e) {
			// A parse or missing-key failure is only logged. The progress dialog has already been
			// dismissed, so the screen stays as it was.
			LogUtil.e("new_qy","error："+e.getMessage().toString());
			e.printStackTrace();
		}

	}
	
	// 保存联系人
	private void saveContact()
	{
		// 存储与好友对话
		ContactBean bean = new ContactBean();
		// Creates a local contact entry with empty message and time and status "1". It is stored
		// through ContactDao.
		bean.setLastMessage("");
		bean.setName(friendName);
		bean.setUserId(friendId);
		bean.setPhoto(photoPath);
		bean.setPrivibexId(privibexId);
		bean.setMessageTime("");
		bean.setStatus("1");
		ContactDao dao = new ContactDao(context);
		dao.save(bean);
		
	}
			
	// 添加好友
	private void applyFriend()
	{
		// 网络则发起好友请求
		if (!NetworkUtils.isNetworkAvailable(context))
		{
			// With no network, no request is sent and requestType keeps its previous value.
			MyTools.showToast(context, R.string.net_tip);
		}
		else
		{
			showProgressDialog(getString(R.string.dialog_set_wl));
			requestType = 1002;
			
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", MyTools.getUid(baseShared));
			params.addBodyParameter("fuid", friendId); 
			httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.applyUAFriend), params);
		}
	}
	
	// 打开备注页面
	private void openRemarkEditor()
	{
		
		Intent intent = new Intent(context, EditContentActivity.class);
		intent.putExtra("data", remark);
		// onActivityResult matches on result code 5, not on this request code, so the editor must
		// finish with result 5 for the remark to be sent.
		intent.putExtra("type", 5); // type == 5 标示优友备注
		startActivityForResult(intent, 5);
	}

	// 发送备注请求
	private void requestModifyRemark(String content)
	{
		showProgressDialog(getString(R.string.dialog_set_wl));
		requestType = 1003;
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", MyTools.getUid(baseShared));
		params.addBodyParameter("fuid", friendId);
		params.addBodyParameter("bak", content);
		httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.modifyUFriend), params);
		
	}
	
	// 收到备注编辑结果，请求修改备注
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == 5)
		{
			// Overwrites the field before the server replies. The header is redrawn from this
			// value in doSuccessResult.
			remark = intent.getStringExtra("data");// 获取备注信息
			// 请求修改网络备注
			requestModifyRemark(remark);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_back:// 返回
			this.finish();
			break;
		case R.id.btn_right1:// 加号
			if (popupMenu != null)
			{
				popupMenu.showAsDropDown(rightButton, 10, 15);
			}
			break;
		case R.id.ll_tjsb:// 邀请好友
			if (popupMenu != null)
				popupMenu.dismiss();
			
			Intent intent = new Intent(context, InviteFriendsActivity.class);
			
			if(TextUtils.isEmpty(friendName))
				intent.putExtra("content", privibexId);
			else
				intent.putExtra("content", friendName);
			
			intent.putExtra("type", 2);
			intent.putExtra("id", friendId);
			// Uses the same image host prefix as the avatar load in fillUserInfo.
			intent.putExtra("url", "http://images.example:800/" + photoPath);
			
			startActivity(intent);
			break;
		case R.id.ll_shouq:// 删除好友
			if (popupMenu != null)
				popupMenu.dismiss();
			showDeleteDialog();
			break;
		case R.id.btn_send:// 对话
			if (!TextUtils.isEmpty(friendId))
			{
				String name;
				
				// Same name priority as the header: remark, then name, then privibexId.
				if (!TextUtils.isEmpty(remark))// 名称有备注优先备注
				{
					name = remark;
				}
				else
				{
					if (TextUtils.isEmpty(friendName))// 无名称，则名称为用户ID
						name = privibexId;
					else
						name = friendName;
				}
				
				// Only users who are not friends get a local contact row before the chat opens.
				if (friendState != 2)// 无关系的话存储到数据库
				{
					saveContact();
				}
				
				if (RongIM.getInstance() != null)
				{
					// Opens a one-to-one chat titled with the display name chosen above.
					RongIM.getInstance().startPrivateChat(this, friendId, name);
				}
			}
			break;
		case R.id.btn_add:// 发送申请
			if (friendState == 0)
			{
				applyFriend();
			}
			break;
		case R.id.btn_remark:// 编辑备注
			openRemarkEditor();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * @Title: showDeleteDialog
	 * @Description: 显示删除好友对话框
	 */
	private void showDeleteDialog()
	{
		// The arguments are the question, then the cancel label, then the delete label.
		// DeleteFriendListener receives this activity, and deleteFriend is not called from within
		// this class.
		new ConfirmDialog(context,
				getString(R.string.tv_friends_isdel),
				getString(R.string.btn_text_cancle),
				getString(R.string.btn_text_del),
				new DeleteFriendListener(this)).show();
	}
	
	/**
	 * @Title: deleteFriend
	 * @Description: 删除好友
	 */
	final void deleteFriend()
	{
		showProgressDialog(getString(R.string.dialog_set_wl));
		// A successful reply shows a toast, sets result 101 and closes this screen.
		requestType = 1001;
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", MyTools.getUid(baseShared));
		params.addBodyParameter("fuid", friendId);
		httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.deleteUFriend), params);
	}
}
