/*
 * Shows a two-row list: the combined size of the internal and external cache directories, then a
 * clear action. Tapping the clear row empties both directories and blanks every "cache_data_"
 * entry in the "is_nologin" preferences. It then rebuilds the list so the size is recomputed.
 */
package com.privibex.mobile.activity.v2new;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privibex.mobile.util.MyTools;
import com.valdelin.mobile.R;

import java.io.File;

/**
 * 设置 → 缓存设置（FragmentContains type 2）：缓存大小，清除图片/网页缓存和各列表缓存的数据
 */
public class OtherTypeFragment extends Fragment {
	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.v4_tab_page, container, false);
		((TextView) view.findViewById(R.id.text_title)).setText(R.string.later_cache_title);
		listView = (ListView) view.findViewById(R.id.lv_page);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Only row 1, the clear action, responds; row 0 is just the size text.
				if (position == 1) {
					clearCache();
					MyTools.showToast(getActivity(), R.string.later_cache_cleared);
					showSize();
				}
			}
		});
		showSize();
		return view;
	}

	private void showSize() {
		// Either directory may be null or missing; size counts that as 0 bytes.
		long size = size(getActivity().getCacheDir()) + size(getActivity().getExternalCacheDir());
		String[] rows = { getString(R.string.later_cache_size, Formatter.formatFileSize(getActivity(), size)),
				getString(R.string.later_cache_clear) };
		// A new adapter each call, so the size text reflects the state after clearing.
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
	}

	private void clearCache() {
		delete(getActivity().getCacheDir());
		delete(getActivity().getExternalCacheDir());
		SharedPreferences prefs = getActivity().getSharedPreferences("is_nologin", 0);
		SharedPreferences.Editor editor = prefs.edit();
		for (String key : prefs.getAll().keySet()) {
			// Matching keys are set to empty strings rather than removed; keys without the prefix
			// are untouched.
			if (key.startsWith("cache_data_")) {
				editor.putString(key, "");
			}
		}
		editor.commit();
	}

	/**
	 * Recursive sum: a file gives its length, a directory the total of its children, and null or a
	 * missing path gives 0.
	 */
	private static long size(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		for (File f : file.listFiles()) {
			size += size(f);
		}
		return size;
	}

	/** 删除目录里的内容，目录本身留下 */
	private static void delete(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		// Each child is emptied first and then deleted, since File.delete removes a directory only
		// when it is empty.
		for (File f : dir.listFiles()) {
			delete(f);
			f.delete();
		}
	}
}
