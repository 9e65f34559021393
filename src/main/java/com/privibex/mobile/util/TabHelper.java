/*
 * Fixes the main screen's starting tab to the first tab and checks it on the given RadioGroup. The
 * activity passed to the constructor is not kept.
 */
package com.privibex.mobile.util;

import android.support.v4.app.FragmentActivity;
import android.widget.RadioGroup;

import com.valdelin.mobile.R;

/**
 * 主界面底部标签：开始时选中首页
 */
public class TabHelper {
	public TabHelper(FragmentActivity activity) {
	}

	/** 开始时选中的标签 */
	public int getTabId() {
		return R.id.activity_main_tab1;
	}

	/** 选中 tabId，此时还没有切换监听，不会提交 Fragment 事务 */
	public void bind(RadioGroup group, int tabId) {
		group.check(tabId);
	}
}
