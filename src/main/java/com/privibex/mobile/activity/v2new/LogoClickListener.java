/*
 * On a click, opens LoadHtmlActivity with a fixed page address in the "url" extra; the host
 * activity serves as both the intent's context and the launcher.
 */
package com.privibex.mobile.activity.v2new;

import android.content.Intent;
import android.view.View;

/**
 * 设备设置：点设备图片打开设备使用讲解
 */
class LogoClickListener implements View.OnClickListener {
	private final DeviceSettingActivity host;

	LogoClickListener(DeviceSettingActivity host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(host, LoadHtmlActivity.class);
		intent.putExtra("url", "http://www.appserver.example//use/AS0/shebei_problem.html");
		host.startActivity(intent);
	}
}
