// Stand-in for AMap's MapView: a FrameLayout holding its AMap (no tiles are drawn). onCreate posts
// the map-loaded callback; touches go to the map's touch listener and a tap is a map click.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final AMap map = new AMap(this);
	private float downX, downY;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				map.onLoaded();
			}
		});
	}

	/**
	 * Empty here, unlike AMap's MapView, whose rendering needs these calls.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		map.onDestroy();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		map.onTouch(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Drags never pan and pinches never zoom here; only a tap within the touch slop reaches the
	 * map.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(ev.getX() - downX) <= slop && Math.abs(ev.getY() - downY) <= slop) {
				map.performMapClick(map.getProjection().fromScreenLocation(new Point((int) ev.getX(), (int) ev.getY())));
			}
		}
		return true;
	}
}
