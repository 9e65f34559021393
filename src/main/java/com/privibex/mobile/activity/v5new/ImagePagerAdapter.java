/*
 * Pager adapter that shows one image resource per page from the host's imageIds array. The page
 * count follows that array's length.
 */
package com.privibex.mobile.activity.v5new;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valdelin.mobile.R;

/** 大图翻页：每页一张 host.imageIds 里的图 */
class ImagePagerAdapter extends PagerAdapter {
	private final ViewPagerActivity host;

	ImagePagerAdapter(ViewPagerActivity host) {
		this.host = host;
	}

	@Override
	public int getCount() {
		return host.imageIds.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The view is inflated without attaching and then added by hand, because instantiateItem
		// must add the page itself and return the object that isViewFromObject later matches.
		ImageView view = (ImageView) host.getLayoutInflater().inflate(R.layout.item_pager_image, container, false);
		view.setImageResource(host.imageIds[position]);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The returned view is the page key, so removing it by identity undoes instantiateItem.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
