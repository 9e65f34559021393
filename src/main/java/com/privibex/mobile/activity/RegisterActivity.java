/*
 * Registers a new account, either by phone number with an SMS code or by email, then stores the
 * returned profile locally and closes. User input is read into fields by checkData. The field
 * method tags which request is in flight (1000 register, 1001 send code), so the shared base-class
 * callbacks doSuccessResult, doFail and doFailResult know how to react. A successful code request
 * starts the countdown built in send, while a successful registration goes through
 * getJsonDetailMessage, which fills globals in Privibex_constant, the database and
 * SharedPreferences. Switching between phone and email plays the Rotate3d flip and clears every
 * input.
 */
package com.privibex.mobile.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.privibex.mobile.bean.LoginUser;
import com.privibex.mobile.bean.UserBean;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.common.Privibex_url;
import com.privibex.mobile.db.DataHelper;
import com.privibex.mobile.util.ButtonColorFilter;
import com.privibex.mobile.util.LogUtil;
import com.privibex.mobile.util.MD5;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;
import com.valdelin.mobile.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册帐号的Activity
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.btn_back)
	private ImageView btn_back;
	
	@ViewInject(R.id.text_title)
	private TextView tv_title;
	
	@ViewInject(R.id.et_email)
	private EditText et_email;
	
	@ViewInject(R.id.et_pwd)
	private EditText et_pwd;
	
	@ViewInject(R.id.et_repwd)
	private EditText et_repwd;
	
	/**
	 * Trimmed text of et_email, holding the phone number or the email address depending on type;
	 * refreshed by getInuptText and by send.
	 */
	private String email;
	
	private String pwd;
	
	private String repwd;
	
	private int type=1;//新用户类型，1--手机，2--邮箱
	@ViewInject(R.id.rd_email)
	private RadioButton rd_email;
	@ViewInject(R.id.rd_phone)
	private RadioButton rd_phone;
	
	@ViewInject(R.id.iv_bottom)
	private View iv_bottom;
	
	@ViewInject(R.id.btn_send)
	private Button btn_send;
	
	@ViewInject(R.id.btn_register)
	private Button btn_register;
	
	@ViewInject(R.id.et_code)
	private EditText et_code;
	
	@ViewInject(R.id.login_relativelayout)
	private RelativeLayout rl_code;
	
	private DataHelper dataHelper;
	
	private CountDownTimer timer;
	
	@ViewInject(R.id.ll_1)
	private LinearLayout ll_1;
	
	/**
	 * Trimmed SMS code; it is only checked and sent on the phone path.
	 */
	private String code;
	
	/**
	 * Filled from the registration response in getJsonDetailMessage and then saved through
	 * dataHelper.
	 */
	private UserBean user = new UserBean();
	
	/**
	 * Request tag read by the result callbacks: 1000 means registration, 1001 means sending the
	 * SMS code. It is set again before each request.
	 */
	private int method = 1000;
	
	/**
	 * Ticks elapsed in the current countdown; it is reset to 0 only in onFinish.
	 */
	private int count;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_register_layout);
		// Injection must run before initView, because initView uses the @ViewInject fields.
		ViewUtils.inject(this);
		// Registered under this name so other screens can look it up or close it through
		// ActivityTaskManager.
		ActivityTaskManager.getInstance().putActivity("RegisterActivity", this);
		this.dataHelper = new DataHelper(context);
		initView();		
	}

	private void initView() {
		tv_title.setText("注册");
		btn_back.setVisibility(View.VISIBLE);
		iv_bottom = findViewById(R.id.iv_bottom);
		btn_send.setOnClickListener(this);
		rd_email.setOnClickListener(this);
		rd_phone.setOnClickListener(this);
		ButtonColorFilter.setButtonFocusChanged(btn_register);
		ButtonColorFilter.setButtonFocusChanged(btn_send);
	}	
	

	/**
	 * Annotation-bound handler for register and back only; the radio buttons and the send button
	 * go through onClick instead.
	 */
	@OnClick({R.id.btn_register,R.id.btn_back})
	private void onClick1(View v){
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_register:
			if(checkData()){
				// Resetting the tag makes the success callback parse the response as a
				// registration, even after an earlier code request set it to 1001.
				method = 1000;
				showProgressDialog("正在注册...");
				if(type == 2){
					// The email path passes the raw password to registerUrl and sends a GET; the
					// phone path below posts the MD5 digest of the password together with the SMS
					// code.
					httpSendGet(Privibex_url.registerUrl(email, pwd,code));
				}else {
					RequestParams params = new RequestParams();
					params.addBodyParameter("phone", email);
					params.addBodyParameter("password", MD5.getMD5(pwd));
					params.addBodyParameter("code", code);
					httpSendPost("http://appapi.example:800/api/register.action", params);
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void doFail() {
		// A failed code request re-enables the send button and restores its label; the timer is
		// only started on success, so no countdown runs in this case.
		if (method == 1001) {
			btn_send.setEnabled(true);
			btn_send.setText("发送验证码");
		}
		super.doFail();
	};
	
	@Override
	protected void doFailResult() {
		if (method == 1001) {
			btn_send.setEnabled(true);
			btn_send.setText("发送验证码");
		}
		super.doFailResult();
	}
	@Override
	protected void doSuccessResult(String result) {
		// The base class handles the result first; then the tag decides between parsing the
		// registration and starting the countdown.
		super.doSuccessResult(result);
		if(method == 1000){
			try {
				JSONObject response = new JSONObject(result);
				getJsonDetailMessage(response);
			} catch (JSONException e) {
			}
		}else {
			MyTools.showToast(context, "短信发送成功！");
			// The timer is created in send but only started here, once the server has confirmed
			// the SMS.
			if (timer != null) {
				timer.start();
			}
		}
		
	}
	/**
	 * Reads the profile under "response" and the token under "extra.loginToken". Each JSONObject
	 * getter throws when its key is missing, so one absent field skips every later step and shows
	 * the retry toast instead.
	 */
	public void getJsonDetailMessage(JSONObject jsonObject) {
		try {
			JSONObject obj = jsonObject.getJSONObject("response");
			user.setAddress(obj.getString("address"));
			user.setAge(obj.getInt("age"));
			user.setIsChange(obj.getInt("isChange"));
			user.setSex(obj.getInt("sex"));
			user.setType(obj.getInt("type"));
			user.setUid(obj.getInt("id"));
			user.setCity(obj.getString("city"));
			user.setCounty(obj.getString("county"));
			user.setEmail(obj.getString("email"));
			user.setHeight(obj.getString("height"));
			user.setInviter(obj.getString("inviter"));
			user.setName(obj.getString("name"));
			user.setOdierid(obj.getString("odierid"));
			user.setPassword(obj.getString("password"));
			user.setPhone(obj.getString("phone"));
			user.setPhoto(obj.getString("photo"));
			user.setProvince(obj.getString("province"));
			user.setSignature(obj.getString("signature"));
			// Weight is not taken from the response; the fixed value "50" is stored here and again
			// in preferences below.
			user.setWeight("50");
			Privibex_constant.cs = obj.getInt("totalSportTimes");
			Privibex_constant.uid = obj.getInt("id")+"";
			Privibex_constant.ys = obj.getLong("totalSportTime");
			Privibex_constant.LOGINTOKEN = jsonObject.getJSONObject("extra").getString("loginToken");
			Privibex_constant.zlc = obj.getDouble("totalMileage");
			// totalMileage is divided by 1000; for example, 5230 becomes 5.23 in zlc.
			Privibex_constant.zlc /= 1000;
			//如果有负值，取0
			if(Privibex_constant.cs < 0){
				Privibex_constant.cs = 0;
			}
			if(Privibex_constant.ys < 0){
				Privibex_constant.ys = 0;
			}
			if(Privibex_constant.zlc < 0){
				Privibex_constant.zlc = 0d;
			}
			int result = dataHelper.saveUserInfo(user);
			if (result > 0) {
				LogUtil.i("info", "用户信息保存成功");
			}
			//保存登陆用户信息到登陆用户表
			LoginUser user = new LoginUser();
			user.setUsername(email);
			user.setLasttime(getTime());
			dataHelper.saveOrUpdateLoginUser(user);
			Toast.makeText(context, "注册成功!", Toast.LENGTH_SHORT).show();
			//注册成功后，将登陆信息保存到SharedPreferences
			SharedPreferences.Editor eidtor = getSharedPreferences("is_nologin", Context.MODE_PRIVATE).edit();
			// WelcomeActivity reads cs, uid, ys, zlc, weight and token back into Privibex_constant
			// at the next startup.
			eidtor.putBoolean("is_nologin", true);
			eidtor.putInt("cs",Privibex_constant.cs);
			eidtor.putString("uid", Privibex_constant.uid);
			eidtor.putLong("ys",Privibex_constant.ys);
			eidtor.putFloat("zlc",(float) Privibex_constant.zlc);
			eidtor.putString("weight", "50");
			eidtor.putString("token", Privibex_constant.LOGINTOKEN);
			// commit writes synchronously, so the values are on disk before finish runs.
			eidtor.commit();
			// Closes the login screen too, so the user does not land back on it after registering.
			ActivityTaskManager.getInstance().removeActivity("LoginActivity");
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
			MyTools.showToast(context, "注册失败，请重试");
		}
	}
	/**
	 * Formats the current time as "yyyy-MM-dd HH:mm:ss" in the default locale and time zone.
	 */
	@SuppressLint("SimpleDateFormat")
	private String getTime(){
		Calendar c = Calendar.getInstance();
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return s.format(c.getTime());
	}
	/**
	 * Shows a toast for the first rule that fails and returns false, checking in this order: empty
	 * account, empty password, empty confirmation, length, spaces, mismatch, then format and code.
	 * Passwords must be 6 to 16 characters after trimming, so "abc12" (5) fails and "abcdef"
	 * passes. Because input is trimmed, only inner spaces reach the space check.
	 */
	private boolean checkData(){
		getInuptText();
		if("".equals(email) || email == null){
			if(type == 1){
				MyTools.showToast(this, "手机号码为空");
				return false;
			}else {
				MyTools.showToast(this, "邮箱不能为空");
				return false;
			}
		}
		if("".equals(pwd) || pwd == null){
			MyTools.showToast(this, "密码不能为空");
			return false;
		}
		if("".equals(repwd) || repwd == null){
			MyTools.showToast(this, "请确认密码");
			return false;
		}
		if(pwd.length() < 6){
			MyTools.showToast(this, "密码长度至少为6位");
			return false;
		}
		if(pwd.length() > 16){
			MyTools.showToast(this, "密码长度不能超过16位");
			return false;
		}
		if(pwd.contains(" ") || repwd.contains(" ")){
			MyTools.showToast(this, "密码不能包含空格");
			return false;
		}
		if(!(pwd.equals(repwd))){
			MyTools.showToast(this, "两次密码输入不一致");
			return false;
		}
		if(type == 2){
			if(!(email.matches("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$"))){
				MyTools.showToast(this, "您输入的邮箱格式不正确");
				return false;
			}
		}else {
			// The number must be a 1 followed by ten digits, 11 digits in all; a 10-digit entry
			// fails.
			if(!(email.matches("^[1]\\d{10}$"))){
				MyTools.showToast(this, "您输入的手机号格式不对!");
				return false;
			}
			// The SMS code is required only for phone registration, since email mode hides the
			// code row.
			if(TextUtils.isEmpty(code)){
				MyTools.showToast(this, "请输入短信验证码");
				return false;
			}
		}
		return true;
	}
	/**
	 * All four inputs are trimmed, so a password made only of spaces counts as empty.
	 */
	private void getInuptText() {
		email = et_email.getText().toString().trim();
		code = et_code.getText().toString().trim();
		pwd = et_pwd.getText().toString().trim();
		repwd = et_repwd.getText().toString().trim();
	}
	/**
	 * Handles the radio buttons and the send button, which are wired in initView.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.rd_phone:
			setPhone();
			break;
		case R.id.rd_email:
			setEmalil();
			break;
		case R.id.btn_send:
			send();
			break;
		}
	}
	/**
	 * Switching to phone mode shows the code row again and clears all four inputs, so nothing
	 * typed in the other mode carries over.
	 */
	private void setPhone() {
		this.type = 1;
		Rotate3d rotate = new Rotate3d();
		rotate.setDuration(800);
		// The pivot is the horizontal center at the top edge, so ll_1 flips around its vertical
		// center line.
		rotate.setCenter(ll_1.getMeasuredWidth()/2, 0);
		ll_1.startAnimation(rotate);
		rl_code.setVisibility(View.VISIBLE);
		et_email.setHint("请输入您的手机号");
		et_email.setInputType(InputType.TYPE_CLASS_PHONE);
		et_email.setText("");
		et_code.setText("");
		et_pwd.setText("");
		et_repwd.setText("");
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setEmalil() {
		this.type = 2;
		Rotate3d rotate = new Rotate3d();
		rotate.setDuration(800);
		rotate.setCenter(ll_1.getMeasuredWidth()/2, 0);
		ll_1.startAnimation(rotate);
		rl_code.setVisibility(View.GONE);
		et_email.setHint("请输入邮箱");
		et_email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
		et_email.setText("");
		et_code.setText("");
		et_pwd.setText("");
		et_repwd.setText("");
	}
	/**
	 * 发送验证码
	 */
	private void send() {
		// The number is re-read here instead of through getInuptText, so only the phone field is
		// validated before a code is requested.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, R.string.net_tip);
		} else {
			email = et_email.getText().toString().trim();
			if (TextUtils.isEmpty(email)) {
				MyTools.showToast(this, "请输入手机号!");
			} else if (!email.matches("^[1]\\d{10}$")) {
				MyTools.showToast(this, "您输入的手机号格式不对!");
			} else {
				// The button is disabled at once to block repeated taps; doFail, doFailResult or
				// onFinish enable it again.
				btn_send.setEnabled(false);
				method = 1001;
				RequestParams params = new RequestParams();
				params.addBodyParameter("phone", email);
				params.addBodyParameter("type", "register");
				httpSendPost("http://appapi.example:800/api/sendCode.action", params);
				btn_send.setText("正在发送");
				// 60秒倒计时，短信发送成功后启动
				timer = new CountDownTimer(60 * 1000, 1 * 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						count++;
						btn_send.setText("(" + (60 - count) + ") 秒");
					}

					@Override
					public void onFinish() {
						// Reset so the next countdown counts down from 60 again.
						count = 0;
						btn_send.setEnabled(true);
						btn_send.setText("重新发送");
					}
				};
		}

	} 
}
	/**
	 * Cancelling stops pending ticks from writing to btn_send after the screen is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(timer != null){
			timer.cancel();
		}
	}
	/**
	 * Flips a view around the Y axis from 0 to 180 degrees over the animation; at interpolatedTime
	 * 0.5 the view is edge-on at 90 degrees. The Camera rotates about the origin, so the pre- and
	 * post-translations move the pivot to the point given to setCenter.
	 */
	class Rotate3d extends Animation {
	    private float mCenterX = 0;
	    private float mCenterY = 0;
	 
	    public void setCenter(float centerX, float centerY) {
	        mCenterX = centerX;
	        mCenterY = centerY;
	    }
	 
	    protected void applyTransformation(float interpolatedTime, Transformation t) {
	        Matrix matrix = t.getMatrix();
	 
	        // A fresh Camera is used per frame, and save and restore keep its rotation from
	        // building up between calls.
	        Camera camera = new Camera();
	 
	        camera.save();
	        camera.rotateY(180f * interpolatedTime);
	        camera.getMatrix(matrix);
	        camera.restore();
	 
	        matrix.preTranslate(-mCenterX, -mCenterY);
	        matrix.postTranslate(mCenterX, mCenterY);
	    }
	}
	
}
