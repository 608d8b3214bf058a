package com.bravotix.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that shows all its groups and children, for use inside a ScrollView.
 */
public class ExpandableListViewForScrollView extends ExpandableListView {

	public ExpandableListViewForScrollView(Context context) {
		super(context);
	}

	public ExpandableListViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandableListViewForScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Same spec as the other full-height views: a 30-bit size under AT_MOST, so every group and
	 * child is measured.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// As tall as all rows need.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The view reports its full height and never scrolls itself; the enclosing ScrollView does
		// the scrolling.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
