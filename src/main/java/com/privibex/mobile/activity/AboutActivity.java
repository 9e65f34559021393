/*
 * Shows one of two views from the same layout, chosen by the integer "flag" extra. With 0, which
 * is also the default when the extra is absent, it hides the text_gy view and fills tv_version
 * with the installed version name from getVersionName. With any other value it sets a fixed title
 * and hides the rl_about block instead.
 */
package com.privibex.mobile.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdelin.mobile.R;

public class AboutActivity extends Activity {
	private TextView tv_version, tv_gy;
	private RelativeLayout rl_gy;
	private TextView tv_title;
	private ImageView back_btn;
	private int flag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_about_layout);
		flag = getIntent().getIntExtra("flag", 0);
		// Registers this instance with ActivityTaskManager under a fixed key; that is the same
		// manager whose closeAllActivity the logout path in BaseActivity calls.
		ActivityTaskManager.getInstance().putActivity("AboutActivity", this);

		back_btn = (ImageView) findViewById(R.id.btn_back);
		tv_version = (TextView) findViewById(R.id.tv_version);
		tv_title = (TextView) findViewById(R.id.text_title);
		rl_gy = (RelativeLayout) findViewById(R.id.rl_about);
		tv_gy = (TextView) findViewById(R.id.text_gy);

		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (flag == 0) {
			tv_gy.setVisibility(View.GONE);
			tv_version.setText(getApplication().getString(R.string.app_version_title, getVersionName()));
		} else {
			tv_title.setText("爱车使用公约");
			rl_gy.setVisibility(View.GONE);
		}
	}

	public String getVersionName() {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo;
		// Stays empty when the package lookup throws NameNotFoundException, so the version label
		// is then formatted with an empty name rather than failing.
		String version = "";
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

}
