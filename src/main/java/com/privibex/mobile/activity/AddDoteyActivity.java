/*
 * Collects a device ID and sends it, with the logged-in user's uid, to one of two server actions
 * chosen by the string "flag" extra. The ID can be typed, passed in as the "result" extra, or
 * scanned through CaptureActivity1. In "shenqing" mode the request asks for authorisation and
 * needs the agreement checkbox ticked; any other mode binds the device with the entered password.
 * Scanned and passed-in text goes through formatResult before it reaches et_id. Requests go out
 * through BaseActivity.httpSendPost, and on code 0 doSuccessResult flags the device list and opens
 * SetBaoJingPhoneActivity for the same ID.
 */
package com.privibex.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.privibex.mobile.activity.guanjia.SetBaoJingPhoneActivity;
import com.privibex.mobile.activity.v2new.DoteyManageFragment;
import com.privibex.mobile.bean.UserBean;
import com.privibex.mobile.db.DataHelper;
import com.privibex.mobile.util.MyTools;
import com.valdelin.mobile.R;

public class AddDoteyActivity extends BaseActivity {

	@ViewInject(R.id.text_title)
	private TextView tv_title;
	@ViewInject(R.id.btn_back)
	private ImageView btn_back;
	@ViewInject(R.id.btn_right)
	private Button btn_right;
	@ViewInject(R.id.et_id)
	private EditText et_id;
	/**
	 * Request code shared by both scan launch points, the ll_10 row and a "sao" link span, and
	 * matched in onActivityResult.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	@ViewInject(R.id.rb_remb)
	private CheckBox ck_rem;
	@ViewInject(R.id.ll_10)
	private LinearLayout ll_10;
	@ViewInject(R.id.tv_info)
	private TextView tv_info;
	@ViewInject(R.id.rl_pwd)
	private RelativeLayout rl_pwd;
	@ViewInject(R.id.et_pwd)
	private EditText et_pwd;
	@ViewInject(R.id.tv_info1)
	private TextView tv_info1;
	@ViewInject(R.id.tv_line)
	private TextView tv_line;
	@ViewInject(R.id.btn_confirm)
	private Button btn_confirm;
	@ViewInject(R.id.ll_1)
	private LinearLayout ll_1;
	@ViewInject(R.id.et_phone)
	private EditText et_phone;

	/**
	 * Read once from DataHelper in onCreate; its uid is sent as the "id" query parameter on every
	 * confirm.
	 */
	private UserBean user;
	private String flag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_add_dotey_layout);
		ViewUtils.inject(this);
		ActivityTaskManager.getInstance().putActivity("AddDoteyActivity", this);
		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		DataHelper helper = new DataHelper(this);
		user = helper.getUserInfo();
		initView();

		// Pre-fills the ID from the launching intent; formatResult hands a missing or empty extra
		// back unchanged.
		String id = intent.getStringExtra("result");
		id = formatResult(id);
		et_id.setText(id);
	}

	private void initView() {
		btn_back.setVisibility(View.VISIBLE);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setBackgroundResource(0);
		btn_right.setText("确认");
		// Only "add" and "shenqing" change the header here; any other flag leaves the title and
		// the section visibilities as the layout defines them.
		if ("add".equals(flag)) {
			tv_title.setText("添加设备");
		} else if ("shenqing".equals(flag)) {
			ll_1.setVisibility(View.VISIBLE);
			tv_line.setVisibility(View.GONE);
			tv_title.setText("申请授权");
			rl_pwd.setVisibility(View.GONE);
			tv_info.setVisibility(View.VISIBLE);
			tv_info.setText("爱车已有主人，请找主人授权！");
			// Builds an HTML anchor whose href is the literal word "website". TextViewURLSpan
			// matches that word on click instead of opening it as a web address.
			StringBuilder actionText = new StringBuilder();
			actionText.append("我已阅读并同意 ");
			actionText.append("《<a style=\"color:#000000;text-decoration:none;\"");
			actionText.append(" href='");
			actionText.append("website");
			actionText.append("'>");
			actionText.append("爱车授权使用公约");
			actionText.append("</a>》 ");

			tv_info1.setText(Html.fromHtml(actionText.toString()));
			tv_info1.setMovementMethod(LinkMovementMethod.getInstance());// 加这句话，超链接才会动
			CharSequence text = tv_info1.getText();
			int ends = text.length();
			// The cast relies on setMovementMethod having switched the TextView's text to a
			// Spannable, so the URLSpans created by Html.fromHtml can be read back with their
			// ranges.
			Spannable spannable = (Spannable) tv_info1.getText();
			URLSpan[] urlspan = spannable.getSpans(0, ends, URLSpan.class);
			SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(text);
			// Drops every copied span, the original URLSpans included, so only the replacement
			// clickable spans and colours added below remain on the text.
			stylesBuilder.clearSpans();
			for (URLSpan url : urlspan) {
				TextViewURLSpan myURLSpan = new TextViewURLSpan(url.getURL());
				stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(url), spannable.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Only links whose href is not "sao" get the extra green foreground span over the
				// same range.
				if (!(url.getURL().equals("sao"))) {
					stylesBuilder.setSpan(new ForegroundColorSpan(0xff00d559), spannable.getSpanStart(url), spannable.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
			}
			tv_info1.setText(stylesBuilder);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			// A cancelled scan leaves et_id unchanged; a successful one is read from its "result"
			// extra and reduced by formatResult.
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String str = bundle.getString("result");
				et_id.setText(formatResult(str));
			}
			break;
		default:
			break;
		}
	}

	@OnClick({ R.id.btn_back, R.id.btn_right, R.id.ll_10 })
	private void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.ll_10:
			intent = new Intent(this, CaptureActivity1.class);
			startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
			break;
		case R.id.btn_right:
			// checkNull also snapshots the trimmed fields into str_id and str_pwd; doSuccessResult
			// later reuses str_id.
			if (checkNull()) {
				showProgressDialog("加载中...");
				String imeiStr = et_id.getText().toString();
				String pwd = et_pwd.getText().toString();
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("id", user.getUid() + "");
				params.addQueryStringParameter("imei", imeiStr);
				String url;
				// Apply path: the agreement checkbox must be ticked, and a fixed password query
				// value is sent because the password row is hidden in this mode. When the box is
				// unticked, the progress dialog just shown is dismissed and nothing is sent.
				if ("shenqing".equals(flag)) {
					if (ck_rem.isChecked()) {
						url = "http://oldappapi.example:800/api/saveMessage.action";
						params.addQueryStringParameter("password", "123123");
					} else {
						MyTools.showToast(context, "请勾选公约！");
						dismissDialog();
						return;
					}
				} else {
					// Bind path: unlike the other parameters, the password goes in the request
					// body.
					url = "http://oldappapi.example:800/api/bindDevice.action";
					params.addBodyParameter("password", pwd);
				}
				httpSendPost(url, params);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void doSuccessResult(String result) {
		super.doSuccessResult(result);
		// Raises the static isUpdate flag on DoteyManageFragment. It then passes str_id, the ID as
		// validated by checkNull, to SetBaoJingPhoneActivity with an empty "phone" extra and
		// closes this screen.
		DoteyManageFragment.isUpdate = true;
		MyTools.showToast(this, "操作成功！");
		Intent intent = new Intent(this, SetBaoJingPhoneActivity.class);
		intent.putExtra("imei", str_id);
		intent.putExtra("phone", "");
		startActivity(intent);
		finish();
	}

	private String str_id;
	private String str_pwd;

	/**
	 * Returns false after at most one toast. The ID is checked first, and the password only
	 * outside "shenqing" mode. For example, an empty ID together with an empty password shows only
	 * the ID toast.
	 */
	private boolean checkNull() {
		boolean result = true;
		getInuptText();
		if ("".equals(str_id) || str_id == null) {
			MyTools.showToast(this, "产品ID不能为空");
			result = false;
		} else if (("".equals(str_pwd) || str_pwd == null) && !"shenqing".equals(flag)) {
			MyTools.showToast(this, "密码不能为空");
			result = false;
		}
		return result;
	}

	private void getInuptText() {
		str_id = et_id.getText().toString().trim();
		str_pwd = et_pwd.getText().toString().trim();
	}

	/**
	 * Replaces the HTML URLSpans so that clicks are routed by their href text. "sao" starts a scan
	 * for a result, "website" opens AboutActivity with flag 1 (its non-version view), and any
	 * other value does nothing. Link text is painted grey with no underline.
	 */
	private class TextViewURLSpan extends ClickableSpan {
		private String clickString;

		public TextViewURLSpan(String clickString) {
			this.clickString = clickString;
		}

		public void updateDrawState(TextPaint ds) {
			ds.setColor(0xff8b8484);
			ds.setUnderlineText(false);// 去掉下划线
		}

		public void onClick(View widget) {
			if (clickString.equals("sao")) {
				Intent intent = new Intent(context, CaptureActivity1.class);
				startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
			} else if (clickString.equals("website")) {
				Intent intent = new Intent(context, AboutActivity.class);
				intent.putExtra("flag", 1);
				startActivity(intent);
			}
		}

	}

	/**
	 * Reduces scanned text to an ID. If the text contains "=", it returns what lies between the
	 * first "=" and the next one; without "=", text of 14 or more characters gives characters 4 to
	 * 13, and shorter text passes through. For example, "k=ABC" gives "ABC", "ABCD1234567890XY"
	 * gives "1234567890", and null or empty text is returned as is.
	 */
	public String formatResult(String result) {
		String str = result;
		if (!TextUtils.isEmpty(result)) {
			if (result.indexOf("=") == -1) {
				if (result.length() < 14) {
					str = result;
				} else {
					str = result.substring(4, 14);
				}
			} else {
				str = result.split("=", -1)[1];
			}
		}
		return str;
	}
}
