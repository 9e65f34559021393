/*
 * Counter for notice content. It always uses a 500-character max, whatever the screen's type.
 */
package com.privibex.mobile.activity.v3new.chedui;

import com.privibex.mobile.activity.v3new.active.ContentTextWatcher;

/** 公告内容字数 n/500 */
class ContentWatcher extends ContentTextWatcher {

	ContentWatcher(CreateGongGaoActivity host) {
		super(host.tipView, 500);
	}
}
