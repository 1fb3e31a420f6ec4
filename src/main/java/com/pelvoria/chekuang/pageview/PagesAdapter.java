/*
 * Serves a fixed list of prebuilt views to a ViewPager and uses each view as its own page key.
 */
package com.pelvoria.chekuang.pageview;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class PagesAdapter extends PagerAdapter{

	private List<View> viewList;
	

	public PagesAdapter(List<View> viewList){
		this.viewList = viewList;
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(viewList.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// ViewGroup.addView fails if this view already has a parent, so a view can't be shared
		// with another container.
		container.addView(viewList.get(position));
		return viewList.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	

}
