/*
 * Runs a three-page intro pager in which page i shows PAGES[i] on a COLORS[i] background, with a
 * counter such as "2 / 3". The start button appears only on the last page. Tapping it copies the
 * saved isMain, type and name preferences into ConstSettings, then opens MainActivityforv1 and
 * closes the guide.
 */
package com.privibex.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privibex.mobile.activity.v2new.MainActivityforv1;
import com.privibex.mobile.common.ConstSettings;
import com.valdelin.mobile.R;

/**
 * 引导页：第一次运行时由欢迎界面打开，翻到最后一页进入主界面
 */
public class GuideActivity extends Activity implements View.OnClickListener {

	/**
	 * PAGES and COLORS are read with the same position, so they must keep the same length. A page
	 * added without a color would throw ArrayIndexOutOfBoundsException in instantiateItem.
	 */
	private static final String[] PAGES = { "骑行记录\n\n实时轨迹、里程、速度\n每一次骑行都有记录",
			"爱车守护\n\n绑定定位器，随时查看爱车位置\n异常移动立即报警", "路书与车队\n\n制作、下载路书\n和骑友组队一起出发" };
	private static final int[] COLORS = { 0xFF1E5AA8, 0xFF2E7D32, 0xFFE65100 };

	private View btn_start;
	private TextView tv_page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_guide_layout);
		btn_start = findViewById(R.id.btn_start);
		tv_page = (TextView) findViewById(R.id.tv_page);
		btn_start.setOnClickListener(this);
		ViewPager pager = (ViewPager) findViewById(R.id.vp_guide);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's own view is returned as its key from instantiateItem, so an identity
				// check is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(GuideActivity.this);
				page.setText(PAGES[position]);
				page.setTextColor(Color.WHITE);
				page.setTextSize(20);
				page.setGravity(Gravity.CENTER);
				page.setBackgroundColor(COLORS[position]);
				// The view must be added to the container and returned; destroyItem later removes
				// that same object.
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		// ViewPager does not call onPageSelected for the page shown first, so the counter and
		// button are set by hand for page 0.
		showPage(0);
	}

	private void showPage(int position) {
		// For example, position 2 gives "3 / 3" and makes the button visible. INVISIBLE rather
		// than GONE keeps its space, so the layout does not jump between pages.
		tv_page.setText((position + 1) + " / " + PAGES.length);
		// 最后一页显示进入按钮
		btn_start.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.INVISIBLE);
	}

	/** 进入主界面（同欢迎界面的 isLogin） */
	@Override
	public void onClick(View v) {
		// When a key has never been saved, for example on first run, the defaults "0", "0" and
		// "ASO" are used.
		SharedPreferences share = getSharedPreferences("privibex_zx", Activity.MODE_PRIVATE);
		ConstSettings.isMain = share.getString("isMain", "0");
		ConstSettings.type = share.getString("type", "0");
		ConstSettings.name = share.getString("name", "ASO");
		startActivity(new Intent(this, MainActivityforv1.class));
		finish();
	}
}
