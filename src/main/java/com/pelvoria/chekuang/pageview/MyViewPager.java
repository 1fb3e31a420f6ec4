/*
 * Wraps ViewPager with a noScroll flag that both touch paths check.
 */
package com.pelvoria.chekuang.pageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be switched off; setCurrentItem still changes pages.
 */
public class MyViewPager extends ViewPager{

	private boolean noScroll = false;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * true 禁止手指滑动翻页
	 */
	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (noScroll) {
			return false;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Both overrides return false while noScroll is true. Not intercepting leaves touches with
		// the child views, and not handling them means the pager never starts a drag.
		if (noScroll) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
