package com.bravotix.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * GridView that shows all its rows and does not scroll itself, for use inside a ScrollView or a
 * list item. Taps and item clicks still work.
 */
public class DisableScrollGridView extends GridView {

	public DisableScrollGridView(Context context) {
		super(context);
	}

	public DisableScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DisableScrollGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The size field of a MeasureSpec is 30 bits wide. Integer.MAX_VALUE >> 2 (536870911) fits it,
	 * while MAX_VALUE would spill into the mode bits. AT_MOST with that size lets the grid measure
	 * every row.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// As tall as all rows need.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Moves are swallowed so the grid never scrolls; down and up still make clicks.
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Moves never reach the grid, so it never starts a scroll of its own.
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

}
