package com.telnorix.risk.control.contract.wight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telnorix.risk.R;

/**
 * 右侧字母索引条。The A-Z and "#" index down the right side of a contact list. Touching or sliding
 * over a letter reports it to the listener once per letter, and shows it in the TextView given
 * by setTextView while the finger is down.
 */
public class SideBar extends View {

	/**
	 * 27 entries; the order fixes each letter's band and matches the groups used for sorting, "#"
	 * last.
	 */
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener listener;
	private TextView mTextDialog;
	/** Index of the letter under the finger, -1 while the bar is not touched. */
	private int touchedIndex = -1;
	private Paint paint;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
	}

	/** The view that shows the touched letter in large print, e.g. over the middle of the list. */
	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each letter gets an equal band of the height and is drawn centred in it.
		float band = (float) getHeight() / LETTERS.length;
		float x = getWidth() / 2f;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == touchedIndex ? Color.rgb(0x01, 0xb6, 0xd3) : Color.rgb(0x44, 0x44, 0x44));
			// Ascent is negative. With band 20, ascent -11 and descent 3, letter i sits at 20i +
			// 14.
			float baseline = band * i + (band - paint.ascent() - paint.descent()) / 2;
			canvas.drawText(LETTERS[i], x, baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Set on every move, not only on the first touch.
			setBackgroundResource(R.drawable.sidebar_background);
			// Height 540 gives 20 px per letter; y = 45 gives 45 * 27 / 540 = 2, "C". Cast
			// truncates toward zero, so a y just above the top still gives 0.
			int index = (int) (event.getY() * LETTERS.length / getHeight());
			// Out-of-range indices are ignored, and an unchanged index is not reported again.
			if (index >= 0 && index < LETTERS.length && index != touchedIndex) {
				touchedIndex = index;
				if (mTextDialog != null) {
					mTextDialog.setText(LETTERS[index]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[index]);
				}
				invalidate();
			}
			// True keeps the MOVE events coming to this view.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			// Reset so touching the same letter again reports it afresh.
			touchedIndex = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			invalidate();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
