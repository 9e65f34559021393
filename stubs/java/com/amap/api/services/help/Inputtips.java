// Stand-in for AMap's input tips, answered from the known places (Places) whose name or address
// holds the typed text, in the given city (empty = all). Answers arrive on the main looper, code 0.
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
	private final InputtipsListener listener;

	public Inputtips(Context context, InputtipsListener listener) {
		this.listener = listener;
	}

	public interface InputtipsListener {
		void onGetInputtips(List<Tip> tips, int rCode);
	}

	public void requestInputtips(String keyword, String city) throws AMapException {
		final List<Tip> tips = new ArrayList<Tip>();
		for (PoiItem p : keyword == null || keyword.isEmpty() ? new ArrayList<PoiItem>() : Places.find(keyword, city)) {
			tips.add(new Tip(p.getTitle(), p.getCityName(), p.getAdCode(), p.getLatLonPoint()));
		}
		Places.deliver(new Runnable() {
			@Override
			public void run() {
				listener.onGetInputtips(tips, 0);
			}
		});
	}
}
