/*
 * Shows a web page in a WebView, taking the address from the "url" intent extra and keeping a
 * loading dialog up until progress reaches 100. Views are injected by xUtils ViewUtils after the
 * content view is set. The back key steps back through the page history before leaving, and the
 * title-bar back button finishes the activity at once.
 */
package com.privibex.mobile.activity.v2new;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.privibex.mobile.dialog.LoadingDialog;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;
import com.valdelin.mobile.R;

@SuppressLint("SetJavaScriptEnabled")
public class LoadHtmlActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.btn_back)
	private ImageView btn_back;

	@ViewInject(R.id.text_title)
	private TextView tv_title;

	@ViewInject(R.id.webview)
	private WebView mWebview;

	private LoadingDialog dialog;

	/**
	 * Overwritten in onCreate by the "url" extra, which is null if the extra is absent.
	 */
	private String url = "http://www.sample-vendor.example/";
	private Context context;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_html_layout);
		// Fills the @ViewInject fields, so it must run after setContentView and before init uses
		// them.
		ViewUtils.inject(this);
		context = this;
		url = getIntent().getStringExtra("url");
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {

		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		tv_title.setText("使用教程");

		// 无网络
		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, getString(R.string.net_tip));
		} else {
			dialog = new LoadingDialog(context, "数据加载中...");
			dialog.show();
			WebSettings webSettings = mWebview.getSettings();
			webSettings.setJavaScriptEnabled(true);

			if (NetworkUtils.isNetworkAvailable(context)) {
				webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
			} else {
				webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			}

			webSettings.setPluginsEnabled(true);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setSupportZoom(true);

			mWebview.requestFocusFromTouch();
			mWebview.loadUrl(url);
			mWebview.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});

			mWebview.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// Progress can report 100 more than once, and each time the dialog is
					// dismissed again; the check guards against a dialog that was never created.
					if (newProgress == 100) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only consumes Back while there is page history; otherwise the default handling closes
		// the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebview.canGoBack()) {
			mWebview.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;

		default:
			break;
		}
	}
}
