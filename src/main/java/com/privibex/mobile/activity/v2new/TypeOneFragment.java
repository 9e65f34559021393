/*
 * Inflates the shared tab page layout used by the cache page and sets only its title from
 * later_type_one_title; the list view in that layout is left empty and unwired.
 */
package com.privibex.mobile.activity.v2new;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdelin.mobile.R;

/**
 * FragmentContains type 1 的页面。树里没有页面用 type 1 打开它，也没有写它显示什么：只有标题
 */
public class TypeOneFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.v4_tab_page, container, false);
		((TextView) view.findViewById(R.id.text_title)).setText(R.string.later_type_one_title);
		return view;
	}
}
