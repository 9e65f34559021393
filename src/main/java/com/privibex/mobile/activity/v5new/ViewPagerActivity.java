/*
 * Pages through images with a page-turn effect: each page rotates about a vertical edge as it
 * scrolls. onCreate injects the views, wires the back button and title, and sets a 15 dp page
 * margin. It then adds a scroll listener that recomputes every attached page's rotation on each
 * scroll step, and finally sets the adapter.
 */
package com.privibex.mobile.activity.v5new;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.anim.view.ViewProperties;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valdelin.mobile.R;

public class ViewPagerActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.btn_back)
	private ImageView backButton;
	@ViewInject(R.id.text_title)
	private TextView titleView;
	private ViewPager viewPager;
	int[] imageIds = new int[]{R.drawable.a, R.drawable.b, R.drawable.c};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pager);
		ViewUtils.inject(this);
		backButton.setOnClickListener(this);
		titleView.setText(R.string.tv_pics_all);
		viewPager = (ViewPager) findViewById(R.id.pager);
		// Converts 15 dp to pixels: a density of 2.0 gives 30 px, and the cast drops any fraction.
		viewPager.setPageMargin((int) (getResources().getDisplayMetrics().density * 15));
		// support-v4 r7 has no setPageTransformer: the pages are turned while the pager scrolls.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				// Same offset as in the map screen's pager: (page left - scrollX) / pager width,
				// so 0 is the centred page and ±1 its neighbours.
				for (int i = 0; i < viewPager.getChildCount(); i++) {
					View page = viewPager.getChildAt(i);
					new RotatePageTransformer().transformPage(page, (page.getLeft() - viewPager.getScrollX()) / (float) viewPager.getWidth());
				}
			}
		});
		viewPager.setAdapter(new ImagePagerAdapter(this));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
		}
	}
	/**
	 * Pages at or left of centre turn about their right edge and pages up to one width to the
	 * right turn about their left edge, by 90 times position degrees about the Y axis; for
	 * example, 0.25 gives 22.5°. Pages further right than one width keep their last rotation.
	 */
	class RotatePageTransformer {
		public void transformPage(View view, float position) {

			if (position <= 0f) { // [-Infinity,0)
				ViewProperties.setPivotX(view, view.getMeasuredWidth());
				ViewProperties.setPivotY(view, view.getMeasuredHeight() * 0.5f);

				ViewProperties.setRotationY(view, 90f * position);
			} else if (position <= 1f) { // [0,1]

				ViewProperties.setPivotX(view, 0);
				ViewProperties.setPivotY(view, view.getMeasuredHeight() * 0.5f);

				ViewProperties.setRotationY(view, 90f * position);

			}
		}
	}

}
