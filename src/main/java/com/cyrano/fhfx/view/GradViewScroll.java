/*
 * A GridView that measures all its rows, so an outer scroller sees its full height.
 */
package com.cyrano.fhfx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 在列表或滚动视图中完全展开的 GridView
 */
public class GradViewScroll extends GridView {

	public GradViewScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The top two bits of a MeasureSpec hold the mode, so the size is shifted to fit 30 bits.
		// AT_MOST lets the grid take its content height.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
