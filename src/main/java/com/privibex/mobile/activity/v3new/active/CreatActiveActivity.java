/*
 * Runs a screen that creates or edits a group event. In edit mode, a HashMap from the launching
 * intent fills the form; otherwise the publisher label defaults to a passed motorcade name or to
 * the current user. onCreate injects the views, runs initView and then loadMotor, which posts for
 * the motorcade list; the tag field tells doSuccessResult whether a reply is that list or the
 * outcome of a save. Row clicks start pickers with request code REQ, and onActivityResult stores
 * each picked value by result code. The publish button runs checkData, then a confirm dialog, then
 * submit, which posts every field to the save or modify URL.
 */
package com.privibex.mobile.activity.v3new.active;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.activity.v2new.BookRoadListActivity;
import com.privibex.mobile.activity.v2new.WheelActivity;
import com.privibex.mobile.bean.UserBean;
import com.privibex.mobile.common.UrlConfig;
import com.privibex.mobile.db.ContactDao;
import com.privibex.mobile.dialog.ConfirmDialog;
import com.privibex.mobile.myview.ShSwitchView;
import com.privibex.mobile.util.DateUtils;
import com.privibex.mobile.util.LogUtil;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;
import com.valdelin.mobile.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the SimpleDateFormat instances built with a fixed pattern and no
 * Locale in onActivityResult.
 */
@SuppressLint("SimpleDateFormat")
public class CreatActiveActivity extends BaseActivity implements View.OnClickListener {
	
	/********************
	 * title
	 *******************/
	@ViewInject(R.id.btn_back)
	private ImageView mBack;
	
	@ViewInject(R.id.btn_right)
	private Button mPub;
	
	@ViewInject(R.id.text_title)
	private TextView mTitle;
	
	
	/*******************
	 * control
	 ******************/
	@ViewInject(R.id.tv_title)
	private EditText mName;
	
	@ViewInject(R.id.rl_desc)
	private RelativeLayout mDescLay;
	
	@ViewInject(R.id.tv_desc)
    private TextView mDesc;
	
	@ViewInject(R.id.tv_lushu)
	private TextView mRoad;
	
	@ViewInject(R.id.rl_lushu)
	private RelativeLayout mRoadLay;
	
	@ViewInject(R.id.rl_address)
	private RelativeLayout mAddressLay;
	@ViewInject(R.id.rl_stime)
	private RelativeLayout mStimeLay;
	@ViewInject(R.id.rl_etime)
	private RelativeLayout mEtimeLay;
    @ViewInject(R.id.rl_zbyq)
    private TextView mEquipRl;
    @ViewInject(R.id.rl_zysx)
    private TextView mNoticeRl;
    @ViewInject(R.id.rl_mzsm)
    private TextView mDisclaimerRl;
    @ViewInject(R.id.rl_puber)
    private RelativeLayout mPublishMotorRl;
    @ViewInject(R.id.rl_isotherjoin)
    private RelativeLayout mOtherJoinRl;

	@ViewInject(R.id.tv_addresss)
    private TextView mAddress;
	@ViewInject(R.id.tv_stime)
    private TextView mStime;
	@ViewInject(R.id.tv_etime)
    private TextView mEtime;
    @ViewInject(R.id.tv_puber)
    private TextView mPuber;
    @ViewInject(R.id.tv_cost)
    private EditText mCost;
    @ViewInject(R.id.tv_linkman)
    private EditText mLinkman;
    @ViewInject(R.id.tv_linkphone)
    private EditText mLinkphone;
    @ViewInject(R.id.tv_person_num)
    private EditText mPersonNumET;
    @ViewInject(R.id.tv_distance)
    private EditText mDistanceET;
    @ViewInject(R.id.sc_1)
    ScrollView mScrollView;	
	
    @ViewInject(R.id.switch_bmsh)
	private ShSwitchView mAuditSwitch;
    @ViewInject(R.id.switch_qd)
	private ShSwitchView mSingSwitch;
    @ViewInject(R.id.switch_otherjion)
	private ShSwitchView mTeamJoinSwitch;
	
	
	
	/**
	 * Id of the motorcade the event is published to. An empty string means a personal event; it is
	 * set from the intent and later replaced by a motorcade pick in onActivityResult.
	 */
	private String mid="";
	private String defPuber = "";
	private String userName = "";
	private String userOdierid = "";
	String tempRid;
	String tempDesc;
	String tempEquip;
	String tempNotice;
	String tempDisclaimer;
	
	/**
	 * Non-null only when the intent carried a "data" map. That makes this edit mode, which changes
	 * the button text, the toasts, the confirm text and the address picker extras.
	 */
	private HashMap<String, String> data = null;
	private final String PATTERN = "yyyy-MM-dd HH:mm:ss";
	private String sAddress = "";
	private String mActiveId = "";
	private int REQ = 100;
	/**
	 * Names offered in the motorcade picker. Index 0 is always the current user's name, added by
	 * loadMotor, so server entries start at index 1. mMotorcadeId runs in parallel, with "" at
	 * index 0.
	 */
	private ArrayList<String> mMotorcadeName = new ArrayList<String>();
	private ArrayList<String> mMotorcadeId = new ArrayList<String>();
	String lat = "";
	String lon = "";
	/**
	 * Sent as citycode. It is replaced by fillData in edit mode and by each address pick.
	 */
	String cityCode = "4403";
	/**
	 * Index into mMotorcadeName/mMotorcadeId passed to the picker as the preselected row. 0 is the
	 * user's own default entry.
	 */
	private int pos = 0;//motor pos
	/**
	 * Kilometres as text, kept in step with mDistanceET by setMileage; submit multiplies it by
	 * 1000.
	 */
	private String mileage = "0";
	/**
	 * Distance in metres as stored with the edited event. Sent as it is until a road book is picked.
	 */
	private String mStoredDistance = null;
	/**
	 * Records which request was sent last. 1000 is a save or modify from submit and 1001 is the
	 * motorcade list from loadMotor; doSuccessResult branches on it, so each sender must set it
	 * before posting.
	 */
	private int tag = 1000;
	private String isaudi = "0";
	private String issign = "0";
	/**
	 * Inverted relative to the team-join switch: switch on sends "0", off sends "1". The default
	 * "1" matches a switch that starts off.
	 */
	private String isteamjoin = "1";
	
	private Handler mHandler = new Handler();

	/***************************************************************
	 * parse motor list
	 **************************************************************/
	private void parseResult(JSONObject result) throws JSONException {
		// Reads the "response" array. A JSONException part way through leaves the entries already
		// appended in both lists, and doSuccessResult ignores the exception.
		if(null != result) {
			JSONArray array = result.getJSONArray("response");
			int size = array.length();
			String mName = "";
			String motor = mPuber.getText().toString().trim();//当前发布者所在车队
			for(int i = 0; i < size; i++) {
				JSONObject obj = array.getJSONObject(i);
				mName = obj.getString("name");
				String id = obj.getString("id");
				// Exact match on the trimmed publisher text. Because index 0 is the default entry,
				// server item i sits at list position i + 1; for example, a match at i = 2 sets
				// pos to 3. A label composed as "name--user" by fillData matches no entry, so pos
				// keeps its value.
				if(motor.equals(mName)) {
					pos = i + 1;
				}
				mMotorcadeId.add(id);
				mMotorcadeName.add(mName);
			}
		}
	}

	/**************************
	 * load motor list
	 *************************/
	private void loadMotor() {
		// Set before the network check, so an early return still leaves the tag at 1001.
		tag = 1001;
		//判断网络状态
		if(!(NetworkUtils.isNetworkAvailable(context))) {
			MyTools.showToast(context, R.string.net_tip);
			return;
		}	
		// Clears both lists before refilling, so a repeated load does not duplicate entries. The
		// default entry is then re-added first to keep it at index 0.
		if(mMotorcadeId != null) {
			mMotorcadeId.clear();
		}
		if(mMotorcadeName != null) {
			mMotorcadeName.clear();
		}
		//添加默认车队
		mMotorcadeId.add("");
		mMotorcadeName.add(userName);
		showProgressDialog(getString(R.string.dialog_loading));
		RequestParams map = new RequestParams();
		map.addBodyParameter("uid", MyTools.getUid(baseShared));
		String url = UrlConfig.getInstance(context).getUrl(R.string.findAdminMotorcade);
		httpSendPost(url, map);
	}
	
	/**
	 * init view
	 */
	private void initView() {
    	// In edit mode mid comes from the intent; in create mode a non-empty mid means the caller
    	// opened the screen for a motorcade, whose name arrives as "name".
    	mid = getIntent().getStringExtra("mid");
    	data = (HashMap<String, String>) getIntent().getSerializableExtra("data");
    	// Runs before the mode branch because create mode uses the user's name, falling back to
    	// the odierid, for the publisher label. loadMotor also relies on userName for entry 0.
    	UserBean user = new ContactDao(context).getCurrentUser();
    	userName = user.getName();
    	userOdierid = user.getOdierid();
    	if(null != data) {//编辑模式
    		mPub.setText(R.string.btn_text_mod);
    		fillData();
    	}else {//创建模式
    		mPub.setText(R.string.btn_text_pub);
    		defPuber = getIntent().getStringExtra("name");
    		if(!TextUtils.isEmpty(mid)) {
    			mOtherJoinRl.setVisibility(View.VISIBLE);
    			mPuber.setText(defPuber);
    		}else {
    			mOtherJoinRl.setVisibility(View.INVISIBLE);
    		    // Falls back to the privibex id when the user has no name.
    		    if(TextUtils.isEmpty(userName)) {
    		    	mPuber.setText(userOdierid);
    		    }else {
        			mPuber.setText(userName);
    		    }
    		}
    	}
    	mTitle.setText(R.string.tv_title_create_active);
    	mBack.setVisibility(View.VISIBLE);
    	mPub.setVisibility(View.VISIBLE);
    	mPub.setBackgroundResource(0);
    	mBack.setOnClickListener(this);
    	mPub.setOnClickListener(this);
    	mDescLay.setOnClickListener(this);
    	mRoadLay.setOnClickListener(this);
    	mAddressLay.setOnClickListener(this);
    	mStimeLay.setOnClickListener(this);
    	mEtimeLay.setOnClickListener(this);
        mEquipRl.setOnClickListener(this);
        mNoticeRl.setOnClickListener(this);
        mDisclaimerRl.setOnClickListener(this);
        mPublishMotorRl.setOnClickListener(this);
    	// These listeners keep the flag fields in step with each toggle. submit reads isOn() again
    	// before sending, so the posted flags follow the switch state in any case.
    	mAuditSwitch.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
			
			@Override
			public void onSwitchStateChange(boolean isOn) {
				if(isOn) {
					isaudi = "1";//启用活动报名审核
				}else {
					isaudi = "0";
				}
			}
		});
    	mTeamJoinSwitch.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
			
			@Override
			public void onSwitchStateChange(boolean isOn) {
				if(isOn) {
					isteamjoin = "0";
				}else {
					isteamjoin = "1";
				}
			}
		});
    	mSingSwitch.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
			
			@Override
			public void onSwitchStateChange(boolean isOn) {
				if(isOn) {
					issign = "1";//启用签到
				}else {
					issign = "0";
				}
			}
		});
	}
	
	/**
	 * fill data to all control
	 */
	private void fillData() {
		// mActiveId becomes non-empty only here, and submit uses it to pick the modify URL and add
		// the id parameter.
		mActiveId = data.get("id");
		LogUtil.d("idFirst>>>>>>>>>>>>>","活动id:"+mActiveId);
		String name = data.get("name");
		mName.setText(name);
		String sTime = data.get("startdate");
		String eTime = data.get("enddate");
		String type = data.get("type");
		String uName = data.get("uname");
		String uOdierid = data.get("uodierid");
		String mName = data.get("mname");
		// Type "0" shows the publisher's name, or the odierid if the name is empty. Type "1" shows
		// "motorcade--user", with the same fallback for the user part, and reveals the other-join
		// row. Any other type shows uname unchanged.
		if("0".equals(type)) {//发布给个人
			if(TextUtils.isEmpty(uName)) {
				uName = uOdierid;
			}
		}else if("1".equals(type)) {//发布给车队
			if("1".equals(type)) {
				mOtherJoinRl.setVisibility(View.VISIBLE);
			}
			if(!TextUtils.isEmpty(uName)) {
				uName = mName + "--" + data.get("uname");
			}else {
				uName = mName + "--" + uOdierid;
			}
		}
		LogUtil.d("发布者>>", uName);
		mPuber.setText(uName);
		
		// Start and end arrive as numeric strings parsed to long; a null or non-numeric value
		// throws NumberFormatException here.
		String s1 = DateUtils.formatTime(Long.parseLong(sTime), PATTERN);
        String s2 = DateUtils.formatTime(Long.parseLong(eTime), PATTERN);
        mStime.setText(s1);
        mEtime.setText(s2);
        
		sAddress = data.get("paddress");
		mAddress.setText(sAddress);
		// Kept as strings because the address row passes them back to the map picker through
		// Double.parseDouble in edit mode.
		lat = data.get("plat");
		lon = data.get("plon");
        cityCode = data.get("cityCode");
        
		tempDesc = data.get("descp");
		mDesc.setText(tempDesc);
		tempRid = data.get("rid");
		LogUtil.d("rid::::","路书id:"+tempRid);
		
		String cost = data.get("money");
		mCost.setText(cost);
        String linkman = data.get("linkman");
        mLinkman.setText(linkman);
        String linkphone = data.get("linkphone");
        mLinkphone.setText(linkphone);
        String psNum = data.get("usercount");
        mPersonNumET.setText(psNum);
        // 活动的里程（米），不另选路书时照原样提交
        setMileage(data.get("distance"));
        mStoredDistance = data.get("distance");
        tempEquip = data.get("equip");
        mEquipRl.setText(tempEquip);
        tempNotice = data.get("notice");
        mNoticeRl.setText(tempNotice);
        tempDisclaimer = data.get("disclaimer");
        mDisclaimerRl.setText(tempDisclaimer);
        // Each flag is taken as stored, and a switch is turned on only for the matching value. For
        // isteamjoin that is "0", because that switch is inverted.
        isaudi = data.get("isaudi");//报名审核
        if("1".equals(isaudi)) {
        	mAuditSwitch.setOn(true, true);
        }
        issign = data.get("issign");//是否签到
        if("1".equals(issign)) {
        	mSingSwitch.setOn(true, true);
        }
        isteamjoin = data.get("isteamjoin");//车队内是否可以看到
        if("0".equals(isteamjoin)) {
        	mTeamJoinSwitch.setOn(true, true);
        }
	}
	
	/**
	 * check all input data
	 */
	private void checkData() {
		//判断网络状态
		if(!(NetworkUtils.isNetworkAvailable(context))) {
			MyTools.showToast(context, R.string.net_tip);
			return;
		}
		//名称
		String name = mName.getText().toString().trim();
		// Runs the checks in screen order and stops at the first failure with one toast, so the
		// user fixes one field at a time.
		if(TextUtils.isEmpty(name)) {
			MyTools.showToast(context, R.string.toast_active_input_name);
			return;
		}
		int textSize = name.length();
		// Length is counted in chars after trimming; for example, "Ride" (4) passes, "Run" (3) and
		// a 21-char title fail.
		if(!(textSize >= 4 && textSize <= 20)) {
			MyTools.showToast(context, R.string.toast_active_title_num);
			return;
		}
		//开始时间
		String sTime = mStime.getText().toString().trim();
		if(TextUtils.isEmpty(sTime)) {
			MyTools.showToast(context, R.string.toast_active_select_stime);
			return;
		}
		//结束时间
		String eTime = mEtime.getText().toString().trim();
		if(TextUtils.isEmpty(eTime)) {
			MyTools.showToast(context, R.string.toast_active_select_etime);
			return;
		}
		//联系人
		String linkman = mLinkman.getText().toString().trim();
		if(TextUtils.isEmpty(linkman)) {
			MyTools.showToast(context, R.string.toast_active_linker_isnull);
			return;
		}
		textSize = linkman.length();
		// Contact name must be 2 to 10 chars after trimming.
		if(!(textSize >= 2 && textSize <= 10)) {
			MyTools.showToast(context, R.string.toast_active_linker_length);
			return;
		}
		//联系电话
		String linkphone = mLinkphone.getText().toString().trim();
		if(TextUtils.isEmpty(linkphone)) {
			MyTools.showToast(context, R.string.toast_active_linker_phone_isnull);
			return;
		}
		//判断联系电话格式是否正确
		if(!DateUtils.isPhoneNumber(linkphone)) {
			MyTools.showToast(context, R.string.toast__cd_phone_isinvialde_tip);
			return;
		}
		//活动地点
		String ad = mAddress.getText().toString().trim();
		if(TextUtils.isEmpty(ad)) {
			MyTools.showToast(context, R.string.toast_active_select_address);
			return;
		}
		
		//简单介绍
		if(TextUtils.isEmpty(tempDesc)) {
			MyTools.showToast(context, R.string.toast_active_simple_introduce);
			return;
		}
		//编辑or新建
		String text = "";
		if(null == data) {
			text = getString(R.string.btn_text_pub_active_tip);
		}else {
			text = getString(R.string.btn_text_md_active_tip);
		}
		// submit runs only when the dialog reports a positive choice; a negative choice leaves the
		// form unchanged.
		new ConfirmDialog(context, text, getString(R.string.btn_text_no), getString(R.string.btn_text_ok), new ConfirmDialog.OnEventListener() {
			
			@Override
			public void onEvent(boolean flag) {
				if(flag) {
					submit();
				}
			}
		}).show();
	}
	
	/**
	 * 选择车队列表
	 */
	private void pickMotor() {
		Intent mIntent = new Intent(context, WheelActivity.class);
		// Type 7 opens the picker on the motorcade name list, starting at pos. The choice returns
		// with result code 105, handled in onActivityResult.
		mIntent.putExtra("type", 7);
		mIntent.putExtra("pos", pos);
		mIntent.putExtra("data", mMotorcadeName);
		startActivityForResult(mIntent, REQ);
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	}
	
	/*****************************
	 * edit or create
	 **************************/
	final void submit() {
		//判断网络状态
		if(!(NetworkUtils.isNetworkAvailable(context))) {
					MyTools.showToast(context, R.string.net_tip);
					return;
				}
				// Repeats most of checkData's checks on the current field values before building
				// the request. The length limits and the phone-format check exist only in
				// checkData.
				showProgressDialog(getString(R.string.dialog_set_wl));
				//创建or编辑
				tag = 1000;
				RequestParams map = new RequestParams();
				String uid = MyTools.getUid(baseShared);
				//名称
				String name = mName.getText().toString().trim();
				if(TextUtils.isEmpty(name)) {
					MyTools.showToast(context, R.string.toast_active_input_name);
					return;
				}
				//开始时间
				String sTime = mStime.getText().toString().trim();
				if(TextUtils.isEmpty(sTime)) {
					MyTools.showToast(context, R.string.toast_active_select_stime);
					return;
				}
				//结束时间
				String eTime = mEtime.getText().toString().trim();
				if(TextUtils.isEmpty(eTime)) {
					MyTools.showToast(context, R.string.toast_active_select_etime);
					return;
				}
				//联系人
				String linkman = mLinkman.getText().toString().trim();
				if(TextUtils.isEmpty(linkman)) {
					MyTools.showToast(context, R.string.toast_active_linker_isnull);
					return;
				}
				//联系电话
				String linkphone = mLinkphone.getText().toString().trim();
				if(TextUtils.isEmpty(linkman)) {
					MyTools.showToast(context, R.string.toast_active_linker_phone_isnull);
					return;
				}
				//活动地点
				String ad = mAddress.getText().toString().trim();
				if(TextUtils.isEmpty(ad)) {
					MyTools.showToast(context, R.string.toast_active_select_address);
					return;
				}
				//费用
				String cost = mCost.getText().toString().trim();
				String sPersonNum = mPersonNumET.getText().toString().trim();
				//简单介绍
				if(TextUtils.isEmpty(tempDesc)) {
					MyTools.showToast(context, R.string.toast_active_simple_introduce);
					return;
				}
				//报名审核
				boolean sh = mAuditSwitch.isOn();
				boolean qd = mSingSwitch.isOn();
				boolean otherJoin = mTeamJoinSwitch.isOn();
				if(sh) {
					isaudi = "1";
				}else {
					isaudi = "0";
				}
				if(qd) {
					issign = "1";
				}else {
					issign = "0";
				}
				if(otherJoin) {
					isteamjoin = "0";
				}else {
					isteamjoin = "1";
				}
				// Converts kilometres back to metres. For example, "25.5" gives 25500.0 and is
				// sent as "25500.0". The default "0" sends "0.0". The value comes from mileage,
				// or from the stored metres while editing without a new road book, never from the
				// text in mDistanceET.
				double dis = Double.parseDouble(mileage) * 1000;
				// A stored distance wins over the computed one. For example, editing an event
				// stored with "8000" and no new road book sends "8000", while after a road-book
				// pick mStoredDistance is null and the kilometre value is converted.
				String distance = TextUtils.isEmpty(mStoredDistance) ? String.valueOf(dis) : mStoredDistance;
				map.addBodyParameter("uid", uid);
				map.addBodyParameter("mid", mid);
				// rid is sent only when a road book is known, from fillData or a pick; otherwise
				// the parameter is left out entirely.
				if(!TextUtils.isEmpty(tempRid)) {
					map.addBodyParameter("rid", tempRid);
				}
				map.addBodyParameter("distance", distance);
				map.addBodyParameter("name", name);
				map.addBodyParameter("descp", tempDesc);
				map.addBodyParameter("startdate", sTime);
				map.addBodyParameter("enddate", eTime);
				map.addBodyParameter("citycode", cityCode);
				map.addBodyParameter("paddress", ad);
				map.addBodyParameter("plon", lon);
				map.addBodyParameter("plat", lat);
				map.addBodyParameter("money", cost);
				map.addBodyParameter("linkman", linkman);
				map.addBodyParameter("linkphone", linkphone);
				map.addBodyParameter("equip", tempEquip);
				map.addBodyParameter("notice", tempNotice);
				map.addBodyParameter("disclaimer", tempDisclaimer);
				map.addBodyParameter("usercount", sPersonNum);
				map.addBodyParameter("isaudi", isaudi);
				map.addBodyParameter("issign", issign);
				map.addBodyParameter("isteamjoin", isteamjoin);
				
				//区分创建和编辑模式
				String url = UrlConfig.getInstance(context).getUrl(R.string.saveMEvent);
				// The save URL is used unless an event id came from fillData, so create and edit
				// share one parameter set. Only the modify call adds the id parameter.
				if(!TextUtils.isEmpty(mActiveId)) {
					url = UrlConfig.getInstance(context).getUrl(R.string.modifyMEvent);
					//id
					LogUtil.d("id>>>>>>>>>>>>>","活动id:"+mActiveId);
					map.addBodyParameter("id", mActiveId);
				}
				httpSendPost(url, map);
	}
	
	private void refresh() {
		// The scroll is posted rather than run directly, so it happens after the current callback
		// returns and the new text can be laid out first. That lets the scroll reach the real
		// bottom.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mScrollView.fullScroll(View.FOCUS_DOWN);
			}
		});
	}
	
	@Override
	protected void doSuccessResult(String str) {
		super.doSuccessResult(str);
		dismissDialog();
		// A save reply shows the edit or create toast, returns result 101 to the caller and
		// closes. Any other tag is treated as the motorcade list.
		if(tag == 1000) {
			if(null != data) {
				MyTools.showToast(context, R.string.toast_active_md_sucess);
			}else {
				MyTools.showToast(context, R.string.toast_active_create_sucess);
			}
			setResult(101);
			finish();
		}else {
			//解析车队列表
			try {
				JSONObject obj = new JSONObject(str);
				parseResult(obj);
			} catch (JSONException e) {
			}
		}
	}

	/** 里程：米换成公里、两位小数（空为 0），显示并在提交时用 */
	private void setMileage(String metres) {
		// Metres are divided by 1000 and formatted to two places; for example, "12345" metres
		// becomes 12.345 km before formatting. An empty or null value gives "0", and non-numeric
		// text throws NumberFormatException.
		mileage = TextUtils.isEmpty(metres) ? "0" : DateUtils.formatDecimal(Double.parseDouble(metres) / 1000, 2);
		mDistanceET.setText(mileage);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every picker is started with REQ (100), so the picked value is told apart by result code
		// alone.
		if(requestCode == 100) {
			if(resultCode == 101) {//select rid
				tempRid = data.getStringExtra("rid");
				String name = data.getStringExtra("name");
				// A newly picked road book replaces the kilometre value and clears
				// mStoredDistance, so submit sends the road book's distance converted from
				// mileage.
				setMileage(data.getStringExtra("mile"));
				mStoredDistance = null;
				mRoad.setText(name);
			} else if (resultCode == 10) {//简介
				tempDesc = data.getStringExtra("data");
				mDesc.setText(tempDesc);
			} else if(resultCode == 11) {//装备要求
                tempEquip = data.getStringExtra("data");
                mEquipRl.setText(tempEquip);
                refresh();
            }
			else if(resultCode == 12) {//joinNotice
                tempNotice = data.getStringExtra("data");
                mNoticeRl.setText(tempNotice);
                refresh();
            }else if(resultCode == 13) {//Disclaimer
                tempDisclaimer = data.getStringExtra("data");
                mDisclaimerRl.setText(tempDisclaimer);
                refresh();
            }
			else if(resultCode == 102) {//开始时间
				try {
					String time = data.getStringExtra("year");
					String ed = mEtime.getText().toString();
					if(!TextUtils.isEmpty(ed)) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						// The start is accepted only if it is strictly before an existing end. An
						// equal time is rejected with a toast; with no end set, any start is
						// taken.
						if(sdf.parse(ed).getTime() > sdf.parse(time).getTime()) {
							mStime.setText(time);
						}else {
							MyTools.showToast(context, R.string.toast_active_stimenoupetime);
						}
					}else {
						mStime.setText(time);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}else if(resultCode == 103) {//结束时间
				try {
					String time = data.getStringExtra("year");
					String sd = mStime.getText().toString();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// The end must be strictly after the start. If the start is empty, parse
					// throws ParseException, which is caught, and the end stays unset; the end
					// picker is only opened once a start exists.
					if(sdf.parse(time).getTime() > sdf.parse(sd).getTime()) {
						mEtime.setText(time);
					}else {
						MyTools.showToast(context, R.string.toast_active_stimenoloweretime);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}else if(resultCode == 104) {//选择地址成功的回调
				//address
				String address = data.getStringExtra("address");
				mAddress.setText(address);
				lat = data.getStringExtra("lat");
				lon = data.getStringExtra("lon");
	            cityCode = data.getStringExtra("cityCode");
	            LogUtil.d("result>:", "经度：>" + lat + "纬度》：" + lon + "城市码》：" + cityCode);
			}else if(resultCode == 105) {
				// pos 0 is the user's own entry, so mid is cleared and the team-join switch is
				// forced off. Any other index takes the motorcade id at the same position in
				// mMotorcadeId.
				pos = data.getIntExtra("pos", 0);
				mPuber.setText(mMotorcadeName.get(pos));
				refresh();
				if(pos == 0) {
					mOtherJoinRl.setVisibility(View.INVISIBLE);
					
					mid = "";
					mTeamJoinSwitch.setOn(false, true);
				}else {
					//mid
					mid = mMotorcadeId.get(pos);
					mOtherJoinRl.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.rl_lushu://选择路书
				Intent intent = new Intent(context, BookRoadListActivity.class);
				startActivityForResult(intent, REQ);
			break;
        // Each content editor gets its current text and a type equal to the result code it is
        // handled under in onActivityResult.
        case R.id.rl_zysx:
            Intent intent6 = new Intent(context, EditContentActivity.class);
            intent6.putExtra("type", 12);
            intent6.putExtra("content", tempNotice);
            startActivityForResult(intent6, REQ);
            break;
        case R.id.rl_mzsm:
            Intent intent7 = new Intent(context, EditContentActivity.class);
            intent7.putExtra("type", 13);
            intent7.putExtra("content", tempDisclaimer);
            startActivityForResult(intent7, REQ);
            break;
        //简介
        case R.id.rl_desc:
            Intent intent4 = new Intent(context, EditContentActivity.class);
            intent4.putExtra("content", tempDesc);
            intent4.putExtra("type", 10);
            startActivityForResult(intent4, REQ);
            break;
        case R.id.btn_back:
				finish();
            break;
        //地址
        case R.id.rl_address:
            Intent selectAddress = new Intent(context, SelectActiveMapPointActivity.class);
            // In edit mode the map picker opens on the stored point, and lat/lon must parse as
            // doubles here. In create mode no extras are sent.
            if(null != data) {//编辑
                selectAddress.putExtra("flag", 2);
                selectAddress.putExtra("lat", Double.parseDouble(lat));
                selectAddress.putExtra("lon", Double.parseDouble(lon));
                selectAddress.putExtra("address", sAddress);
                selectAddress.putExtra("cityCode", cityCode);
            }
            startActivityForResult(selectAddress, REQ);
            break;
        //开始时间
        case R.id.rl_stime:
            Intent mIntent2 = new Intent(context, WheelActivity.class);
            mIntent2.putExtra("type", 6);
            mIntent2.putExtra("time", "");
            // The start picker gets no reference time; flag 1 marks it as the start picker, and
            // the chosen time returns with result code 102.
            mIntent2.putExtra("flag", 1);
            startActivityForResult(mIntent2, REQ);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            break;
        //结束时间
        case R.id.rl_etime:
            String time1 = mStime.getText().toString().trim();
            // The end picker opens only after a start is chosen, passing that start time with flag
            // 2; the break inside the if skips the toast.
            if(!TextUtils.isEmpty(time1)) {
                Intent intent2 = new Intent(context, WheelActivity.class);
                intent2.putExtra("type", 6);
                intent2.putExtra("time", time1);
                intent2.putExtra("flag", 2);
                startActivityForResult(intent2, REQ);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            }
            MyTools.showToast(context, R.string.toast_active_select_stime);
            break;
        case R.id.rl_zbyq://装备要求
            Intent intent5 = new Intent(context, EditContentActivity.class);
            intent5.putExtra("type", 11);
            intent5.putExtra("content", tempEquip);
            startActivityForResult(intent5, REQ);
            break;
        case R.id.rl_puber:
            pickMotor();
            break;

        // Publishing always goes through checkData, never straight to submit.
        case R.id.btn_right:
            checkData();
            break;
        }
		
	}
	
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_create_active);
		// Injection must run before initView, since every @ViewInject field stays null until then.
		ViewUtils.inject(this);
		initView();
        // Runs after initView, because parseResult matches server names against the publisher text
        // that initView has already set.
        loadMotor();
	}
}
