package com.telnorix.risk.control.contract.wight;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.telnorix.risk.R;

/**
 * 带删除按钮的输入框。An EditText with a clear icon at its right end: the icon shows while the box
 * has focus and holds text, and a tap on it empties the box. The icon is the layout's
 * drawableRight, or emotionstore_progresscancelbtn when the layout sets none.
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

	private Drawable mClearDrawable;
	private boolean hasFocus;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.editTextStyle);
		// Index 2 is the right-hand drawable (left, top, right, bottom).
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(R.drawable.emotionstore_progresscancelbtn);
		}
		// setCompoundDrawables uses the drawable's own bounds; without them the icon would draw at
		// zero size.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(),
				mClearDrawable.getIntrinsicHeight());
		// While hidden the right drawable is null, which is how onTouchEvent ignores taps there.
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	/**
	 * A touch released on the icon's part of the box clears the text.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// The icon lies between the total right padding (icon plus drawable padding) and the
			// plain right padding.
			boolean onIcon = event.getX() > (getWidth() - getTotalPaddingRight())
					&& event.getX() < (getWidth() - getPaddingRight());
			if (onIcon) {
				setText("");
			}
		}
		// Always passed on, so the cursor and keyboard still react to the tap.
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.hasFocus = hasFocus;
		// Regaining focus shows the icon again if text is already there.
		setClearIconVisible(hasFocus && getText().length() > 0);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable right = visible ? mClearDrawable : null;
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right,
				getCompoundDrawables()[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		// Text set while the box has no focus leaves the icon hidden.
		if (hasFocus) {
			setClearIconVisible(s.length() > 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
