/*
 * Hands a scanned device code to one of two places, chosen by the "mainIn" extra. From the menu it
 * opens AddDoteyActivity with flag "add" and the code as "result". Otherwise it returns RESULT_OK
 * to the caller with the same "result" extra. Both paths close this screen, and the screen
 * registers in ActivityTaskManager for its lifetime.
 */
package com.privibex.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.privibex.mobile.util.MyTools;
import com.valdelin.mobile.R;

/**
 * 扫描设备二维码。startActivityForResult 进入时把扫到的内容放在 "result" 交回；从设备管理菜单进入
 * ("mainIn") 时直接打开添加设备界面。这里没有相机：相机的替身是 scanned，放着相机下一次看到的内容
 * （由测试或启动放入）；为空时界面停在取景框上，返回键取消。
 */
public class CaptureActivity1 extends Activity {
	/** 相机替身：下一次扫描到的二维码内容，扫描后清空 */
	public static String scanned;
	private boolean mainIn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_capture_layout);
		ActivityTaskManager.getInstance().putActivity("CaptureActivity1", this);
		mainIn = getIntent().getBooleanExtra("mainIn", false);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (scanned != null) {
			String result = scanned;
			// Cleared before handling so the same content is decoded only once, even if the screen
			// is created again.
			scanned = null;
			handleDecode(result);
		}
	}

	/** 扫描结果 */
	public void handleDecode(String result) {
		// A null or empty result only shows a toast; no result is set and the screen stays open.
		if (TextUtils.isEmpty(result)) {
			MyTools.showToast(this, "扫描失败！");
			return;
		}
		if (mainIn) {
			Intent intent = new Intent(this, AddDoteyActivity.class);
			intent.putExtra("flag", "add");
			intent.putExtra("result", result);
			startActivity(intent);
		} else {
			setResult(RESULT_OK, new Intent().putExtra("result", result));
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the putActivity in onCreate so the registry does not hold a destroyed screen.
		ActivityTaskManager.getInstance().removeActivity("CaptureActivity1");
		super.onDestroy();
	}
}
