/*
 * Builds a static tab page from the shared v4_tab_page layout, filling in only the title and the
 * empty-state text. It makes no request and holds no list or state, so the page always shows the
 * same placeholder.
 */
package com.privibex.mobile.activity.v3new.active;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdelin.mobile.R;

/**
 * FragmentContains type 0 的活动页。服务器只按车队查活动（findPageByMidMEvent，车队的活动列表是
 * GroupActiveListActivity），树里没有页面用 type 0 打开它：只有标题和“暂无活动”
 */
public class ActiveFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing false for attachToRoot leaves attaching the view to the fragment manager; true
		// would attach it twice.
		View view = inflater.inflate(R.layout.v4_tab_page, container, false);
		((TextView) view.findViewById(R.id.text_title)).setText(R.string.later_active_title);
		((TextView) view.findViewById(R.id.tv_page_empty)).setText(R.string.later_active_empty);
		return view;
	}
}
