/*
 * Static helpers sharing two pieces of static state: the last toast and the current loading
 * dialog, each replaced when a new one is shown. The rest add the login, device and channel fields
 * to requests, read the uid, device id and manifest meta-data, check GPS, download and scale
 * bitmaps, and format a second count as a clock.
 */
package com.privibex.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.dialog.LoadingDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 常用工具：提示、加载框、公共请求参数、设备信息、图片下载、时间格式
 */
public class MyTools {

	/**
	 * At most one toast from these helpers is tracked at a time.
	 */
	private static Toast toast;
	private static LoadingDialog progressDialog;

	public static void showToast(Context context, String msg) {
		// 新提示替换旧提示
		cancelToast();
		// Using the application context keeps the toast from holding on to an activity.
		toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId));
	}

	public static void cancelToast() {
		if (toast != null) {
			toast.cancel();
		}
	}

	/** 显示加载框（同一时间只有一个） */
	public static void showProgressDialog(Context context, String msg) {
		// Dismissing first keeps a single dialog. The field holds the dialog, and the context it
		// was built with, until dismissDialog is called.
		dismissDialog();
		progressDialog = new LoadingDialog(context, msg);
		progressDialog.show();
	}

	public static void dismissDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field makes any further dismissDialog call do nothing.
			progressDialog = null;
		}
	}

	/** 公共参数：登录令牌、本机标识、推送通道 */
	public static void addCommonParams(RequestParams params) {
		// The constants are read when this is called, so the request sends whatever those static
		// fields hold at that moment.
		params.addBodyParameter("loginToken", Privibex_constant.LOGINTOKEN);
		params.addBodyParameter("deviceId", Privibex_constant.IMEI);
		params.addBodyParameter("channelId", Privibex_constant.CHANID);
	}

	/**
	 * The ? super String bound lets both Map<String, String> and Map<String, Object> be passed.
	 */
	public static void addCommonParams(Map<String, ? super String> map) {
		map.put("loginToken", Privibex_constant.LOGINTOKEN);
		map.put("deviceId", Privibex_constant.IMEI);
		map.put("channelId", Privibex_constant.CHANID);
	}

	/** 登录用户的 uid，未登录为 "001" */
	public static String getUid(SharedPreferences preferences) {
		// Returns "001" when no uid has been stored.
		return preferences.getString("uid", "001");
	}

	/** 本机标识：IMEI，读不到时（Android 10 起）用 ANDROID_ID */
	public static String getImei(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId throws SecurityException without phone-state permission; that case falls
			// through to ANDROID_ID.
			id = tm.getDeviceId();
		} catch (SecurityException e) {
		}
		if (TextUtils.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// Never returns null: the result is "" when neither source gives a value.
		return id == null ? "" : id;
	}

	/** 清单中 application 的 meta-data */
	public static String getMetaValue(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Null when the application has no meta-data or the key is missing. Bundle.getString
			// also returns null for non-string values such as numbers.
			return info.metaData == null ? null : info.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static boolean isGPSopen(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Checks only the GPS provider; network location is not considered.
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/** 下载图片（在后台线程调用），失败为 null */
	public static Bitmap downloadDrawable(String url) {
		HttpURLConnection conn = null;
		try {
			// Network I/O like this throws on the main thread, so callers must run it in the
			// background, as DownImage does.
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Connect and read each time out after 10 s. Any exception, including a malformed URL
			// or an HTTP error status, returns null.
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				// disconnect runs in finally, on both the success and the failure path.
				conn.disconnect();
			}
		}
	}

	/** 按高度 newHeight（dp）等比缩放 */
	public static Bitmap scaleDownBitmap(Bitmap photo, int newHeight, Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		int h = (int) (newHeight * density);
		// The width keeps the aspect ratio. 100 dp at density 2 gives h=200, and a 400x300 photo
		// then gets w=266.
		int w = (int) (h * photo.getWidth() / (double) photo.getHeight());
		return Bitmap.createScaledBitmap(photo, w, h, true);
	}

	/** 秒数转成 HH:mm:ss */
	public static String fromTimetoString(long seconds) {
		// Example: 3725 s gives "01:02:05". Hours are not capped, so 360000 s gives "100:00:00".
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
	}
}
