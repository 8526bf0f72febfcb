/*
 * A ViewPager whose touch paging can be switched off with setScanScroll.
 */
package com.cyrano.fhfx.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭滑动翻页的 ViewPager
 */
public class ControlViewPager extends ViewPager {
	private boolean scanScroll = true;

	public ControlViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScanScroll(boolean scanScroll) {
		this.scanScroll = scanScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When disabled, returns false without calling super. Children still get the touches and
		// the pager never starts a drag, while setCurrentItem still pages from code.
		return scanScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return scanScroll && super.onTouchEvent(ev);
	}
}
