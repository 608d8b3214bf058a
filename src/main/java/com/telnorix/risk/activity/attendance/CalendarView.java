package com.telnorix.risk.activity.attendance;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.telnorix.risk.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Month calendar of one student's attendance: a row of weekday names (Sunday first) and the
 * days of the month in weeks. A day whose attendance is "1" gets a filled circle in
 * green_01b6d3, a day whose attendance is "0" one in orange_ff5a34; other days are plain.
 */
public class CalendarView extends View {

	private static final String[] WEEK_NAMES = { "日", "一", "二", "三", "四", "五", "六" };

	/** First day of the month shown. */
	private Calendar month;
	/** Day of the month -> attendance ("1" present, "0" absent). */
	private Map<Integer, String> spDate = new HashMap<Integer, String>();

	private Paint textPaint;
	private Paint markPaint;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics()));
		markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		markPaint.setStyle(Paint.Style.FILL);
		setCalendarData(new Date());
	}

	/**
	 * Shows the month of this date, with no day marked.
	 */
	public void setCalendarData(Date date) {
		month = Calendar.getInstance();
		month.setTime(date);
		showMonth();
	}

	/** First day of the month shown. */
	public Date getCalendarData() {
		return month.getTime();
	}

	/**
	 * Marks the days of the month shown: day of the month -> "1" (present) or "0" (absent).
	 */
	public void setSpDate(Map<Integer, String> spDate) {
		// The map is kept as passed, not copied. showMonth replaces it with an empty one, so set
		// the marks again after every month change.
		this.spDate = spDate;
		invalidate();
	}

	/** Shows the month before, with no day marked. */
	public void clickLeftMonth() {
		month.add(Calendar.MONTH, -1);
		showMonth();
	}

	/** Shows the month after, with no day marked. */
	public void clickRightMonth() {
		month.add(Calendar.MONTH, 1);
		showMonth();
	}

	private void showMonth() {
		// Day 1 lets firstColumn read the weekday of the 1st. It also keeps the month steps of
		// plus or minus 1 from rolling over, as Jan 31 plus one month would.
		month.set(Calendar.DAY_OF_MONTH, 1);
		spDate = new HashMap<Integer, String>();
		// The number of weeks can change, and with it the height.
		requestLayout();
		invalidate();
	}

	/** Column of the 1st (0 = Sunday). */
	private int firstColumn() {
		// DAY_OF_WEEK counts from SUNDAY = 1, so this gives 0 to 6 in the order of WEEK_NAMES.
		return month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	private int weekCount() {
		int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		// This is a rounded-up division. A 31-day month starting on Saturday gives (6 + 31 + 6) /
		// 7 = 6 weeks. A 28-day month starting on Sunday gives (0 + 28 + 6) / 7 = 4.
		return (firstColumn() + days + 6) / 7;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Square day cells; the weekday row is as high as a day row.
		int cell = (width - getPaddingLeft() - getPaddingRight()) / 7;
		int height = cell * (weekCount() + 1) + getPaddingTop() + getPaddingBottom();
		// A parent with an exact or smaller height overrides this height, and onDraw then fits the
		// cells to it.
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / 7f;
		// This uses the real height, so cells may not be square when the parent forced the size.
		float cellHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) (weekCount() + 1);
		float radius = Math.min(cellWidth, cellHeight) * 0.4f;
		// Offset from a cell's centre to the text baseline, so the text sits in the middle.
		float baseline = -(textPaint.ascent() + textPaint.descent()) / 2;
		int textColor = getResources().getColor(R.color.color_444444);

		textPaint.setColor(getResources().getColor(R.color.gray_999999));
		for (int i = 0; i < 7; i++) {
			float cx = getPaddingLeft() + cellWidth * (i + 0.5f);
			float cy = getPaddingTop() + cellHeight * 0.5f;
			canvas.drawText(WEEK_NAMES[i], cx, cy + baseline, textPaint);
		}

		int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		int first = firstColumn();
		for (int day = 1; day <= days; day++) {
			// Cell index from the 1st's column. Row index / 7 is shifted by 1 for the weekday row
			// and by 0.5 to the centre, so day 1 in column 0 has its centre at 1.5 cells down.
			int index = first + day - 1;
			float cx = getPaddingLeft() + cellWidth * (index % 7 + 0.5f);
			float cy = getPaddingTop() + cellHeight * (index / 7 + 1.5f);
			String attendance = spDate.get(day);
			// Any other value, and a day missing from the map, is drawn plain.
			if ("1".equals(attendance) || "0".equals(attendance)) {
				markPaint.setColor(getResources().getColor(
						"1".equals(attendance) ? R.color.green_01b6d3 : R.color.orange_ff5a34));
				canvas.drawCircle(cx, cy, radius, markPaint);
				textPaint.setColor(getResources().getColor(R.color.white));
			} else {
				textPaint.setColor(textColor);
			}
			canvas.drawText(String.valueOf(day), cx, cy + baseline, textPaint);
		}
	}
}
