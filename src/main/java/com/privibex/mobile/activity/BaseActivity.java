/*
 * Base activity for screens that talk to the server. onCreate sets up the shared HTTP client, the
 * "is_nologin" preferences and the cached uid; httpSendPost fills the global token, device and
 * channel values, adds common parameters, and sends. Every reply goes to doSuccess, which reads
 * the JSON "code": 0 calls the subclass hook doSuccessResult, 3 to 5 open a dialog whose confirm
 * action logs out, and other codes toast the message and call doFailResult. Subclasses override
 * those hooks and open a dialog with showProgressDialog, which doSuccess and doFail close.
 */
package com.privibex.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.db.DataHelper;
import com.privibex.mobile.dialog.BaseHintDialog;
import com.privibex.mobile.dialog.LoadingDialog;
import com.privibex.mobile.dialog.YesDialog;
import com.privibex.mobile.util.MyTools;
import com.privibex.xutils.Xutils_HttpUtils;
import com.valdelin.mobile.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends Activity {
	protected HttpUtils httpUtilss;
	protected LoadingDialog progDialog;
	protected SharedPreferences baseShared;
	protected Context context;
	/**
	 * Holds only the most recent request; a newer send overwrites it, so onPause and onDestroy
	 * cancel just that one.
	 */
	protected HttpHandler<String> httpHandler;
	protected SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These null checks keep any value a subclass has already assigned before calling
		// super.onCreate.
		if (context == null) {
			context = this;
		}
		if (httpUtilss == null) {
			httpUtilss = Xutils_HttpUtils.getHttpUtils(context);
		}
		if (baseShared == null) {
			baseShared = context.getSharedPreferences("is_nologin", Context.MODE_PRIVATE);
		}
		editor = getBaseEditor();
		// A uid ending in "001" marks the logged-out state, which loginout stores, so it is
		// reloaded from preferences. The preference default is also "001".
		if (TextUtils.isEmpty(Privibex_constant.uid) || Privibex_constant.uid.endsWith("001")) {
			Privibex_constant.uid = baseShared.getString("uid", "001");
		}
	}

	protected SharedPreferences.Editor getBaseEditor() {
		if (editor == null) {
			editor = baseShared.edit();
		}
		return editor;
	}

	/**
	 * Reuses a dialog that is still open, so a second call keeps the first message. dismissDialog
	 * nulls the field, so the next call builds a new dialog with the new text.
	 */
	protected void showProgressDialog(String msg) {
		if (progDialog == null) {
			progDialog = new LoadingDialog(context, msg);
		}
		progDialog.show();
	}

	protected void dismissDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
			progDialog = null;
		}
	}

	/**
	 * Sends with no parameters, and without the token refresh or common parameters that
	 * httpSendPost adds.
	 */
	protected void httpSendGet(String url) {
		httpHandler = httpUtilss.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				doFail();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				doSuccess(responseInfo.result);
			}
		});
	}

	protected void httpSendPost(String url, RequestParams params) {
		// Each global is loaded only while it is empty, so values already held in memory win over
		// stored ones.
		if (TextUtils.isEmpty(Privibex_constant.LOGINTOKEN)) {
			Privibex_constant.LOGINTOKEN = baseShared.getString("token", "");
		}
		if (TextUtils.isEmpty(Privibex_constant.IMEI)) {
			Privibex_constant.IMEI = MyTools.getImei(context);
		}
		if (TextUtils.isEmpty(Privibex_constant.CHANID)) {
			Privibex_constant.CHANID = baseShared.getString("chanid", "");
		}
		// Modifies the caller's params object in place before sending.
		MyTools.addCommonParams(params);
		httpHandler = httpUtilss.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				doFail();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				doSuccess(responseInfo.result);
			}
		});
	}

	protected void doFail() {
		MyTools.showToast(context, getString(R.string.error_server));
		dismissDialog();
	}

	protected void doSuccessResult(String result) {
	}

	/**
	 * Dismisses the dialog first in every case. The reply must be JSON with an int "code" and a
	 * "message" string; a missing field throws JSONException, which toasts a generic error and
	 * calls the no-argument doFailResult. For example, {"code":7,"message":"x"} toasts "x" and
	 * calls doFailResult(7).
	 */
	protected void doSuccess(String result) {
		dismissDialog();
		try {
			if (TextUtils.isEmpty(result)) {
				MyTools.showToast(context, "系统繁忙，请重试！");
				doFailResult();
			} else {
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.getInt("code");
				String msg = jsonObject.getString("message");
				if (code == 0) {
					doSuccessResult(result);
				} else {
					// Codes 3, 4 and 5 all end the session through outTip and skip doFailResult.
					switch (code) {
					case 3:
						outTip();
						break;
					case 4:
						outTip();
						break;
					case 5:
						outTip();
						break;
					default:
						if (!TextUtils.isEmpty(msg)) {
							MyTools.showToast(context, msg);
						} else {
							MyTools.showToast(context, getString(R.string.error_server));
						}
						doFailResult(code);
						break;
					}
				}
			}
		} catch (JSONException e) {
			MyTools.showToast(context, "系统异常");
			doFailResult();
		}
	}

	protected void doFailResult() {
	}

	/** 以服务器返回的 code 回调，默认交给 doFailResult() */
	protected void doFailResult(int code) {
		doFailResult();
	}

	/**
	 * The logout runs only when the user taps the dialog's confirm action.
	 */
	private void outTip() {
		new YesDialog(context, getString(R.string.logout), "确定", new BaseHintDialog.OnActionClickListener() {

			@Override
			public void onAction(BaseHintDialog dialog) {
				loginout();
			}
		}).show();
	}

	/**
	 * Clears the stored user and resets the global counters, uid and token. It then finishes the
	 * activities held by ActivityTaskManager, writes the same logged-out values to the
	 * "is_nologin" preferences, and starts LoginActivity last.
	 */
	private void loginout() {
		MyTools.showToast(context, getString(R.string.logout));
		DataHelper helper = new DataHelper(context);
		helper.delUserInfo();
		Privibex_constant.cs = 0;
		Privibex_constant.ys = 0;
		Privibex_constant.zlc = 0;
		Privibex_constant.uid = "001";
		Privibex_constant.LOGINTOKEN = "";
		if (!Privibex_constant.bitmap.equals("")) {
			Privibex_constant.bitmap = "";
			System.gc();
		}

		ActivityTaskManager.getInstance().closeAllActivity();

		SharedPreferences.Editor editor = context.getSharedPreferences("is_nologin", Context.MODE_PRIVATE).edit();
		editor.putBoolean("is_nologin", false);
		editor.putString("token", "");
		editor.putInt("cs", 0);
		editor.putString("uid", "001");
		editor.putLong("ys", 0);
		editor.putFloat("zlc", 0);
		editor.putString("weight", "50");
		editor.putString("icon_head", "");
		editor.commit();
		Intent intent = new Intent(context, LoginActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		if (httpHandler != null) {
			httpHandler.cancel();
		}
		if (httpUtilss != null) {
			httpUtilss.getHttpClient().getConnectionManager().closeExpiredConnections();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (httpHandler != null) {
			httpHandler.cancel();
		}
		if (httpUtilss != null) {
			httpUtilss.getHttpClient().getConnectionManager().closeExpiredConnections();
		}
	}
}
