package com.zalrelia.yunma.adapter.ad;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Pages through the ad images without end: position p shows image p % count. With no images
 * there is nothing to page.
 */
public class AdPagerAdapter extends PagerAdapter {
	private List<ImageView> mViews;

	public AdPagerAdapter(List<ImageView> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		// An empty list gives 0, so instantiateItem never takes position % 0. Otherwise the count
		// is effectively endless.
		return mViews.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// For example, with 3 images, position 7 shows image 1.
		ImageView view = mViews.get(position % mViews.size());
		// With few images the same view stands at several positions: move it to the new one.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	/**
	 * Views are never removed here. instantiateItem detaches a view from its old parent before
	 * reusing it.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}
}
