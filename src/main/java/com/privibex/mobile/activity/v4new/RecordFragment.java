/*
 * Record tab: each row is a locally stored road book for the current uid, shown as its name and
 * date joined by a full-width space. The query runs again whenever ListTabFragment shows the page.
 */
package com.privibex.mobile.activity.v4new;

import com.privibex.mobile.bean.LuShuBean;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.db.DataHelper;
import com.valdelin.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录：本机保存的我的路书（名称、日期），最新的在前
 */
public class RecordFragment extends ListTabFragment {

	public RecordFragment() {
		super(R.string.v4_tab_record, R.string.v4_record_empty);
	}

	@Override
	List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (LuShuBean book : new DataHelper(getActivity()).getBookRoadDetailsById(0, Privibex_constant.uid, null, null, 0)) {
			rows.add(book.getName() + "　" + book.getDate());
		}
		return rows;
	}
}
