package com.bravotix.android.common.view.viewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.bravotix.android.common.R;

import java.util.HashMap;

/**
 * ViewPager that animates the two pages in view while paging (see TransitionEffect). The
 * adapter must report each page with setObjectForPosition(object, position) from
 * instantiateItem so that the pages can be found.<br>
 * Attrs: style (the effect, in TransitionEffect order), fadeEnabled, outlineEnabled,
 * outlineColor.
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard, Tablet, CubeIn, CubeOut, FlipVertical, FlipHorizontal, Stack, ZoomIn, ZoomOut,
		RotateUp, RotateDown, Accordion
	}

	private static final float ZOOM_MAX = 0.5f;
	private static final float ROT_MAX = 15.0f;

	private TransitionEffect mEffect = TransitionEffect.Standard;
	private boolean mFadeEnabled;
	private boolean mOutlineEnabled;
	private final Paint mOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context) {
		this(context, null);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JazzyViewPager);
		mEffect = TransitionEffect.values()[a.getInt(R.styleable.JazzyViewPager_style, 0)];
		mFadeEnabled = a.getBoolean(R.styleable.JazzyViewPager_fadeEnabled, false);
		mOutlineEnabled = a.getBoolean(R.styleable.JazzyViewPager_outlineEnabled, false);
		mOutlinePaint.setColor(a.getColor(R.styleable.JazzyViewPager_outlineColor, Color.WHITE));
		a.recycle();
		mOutlinePaint.setStyle(Paint.Style.STROKE);
		mOutlinePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	/**
	 * Records the object the adapter's instantiateItem returned for position.
	 */
	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(Integer.valueOf(position), obj);
	}

	/**
	 * The page view of position, or null when it is not (or no longer) a child.
	 */
	public View findViewFromObject(int position) {
		Object obj = mObjs.get(Integer.valueOf(position));
		PagerAdapter adapter = getAdapter();
		if (obj == null || adapter == null) {
			return null;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (adapter.isViewFromObject(child, obj)) {
				return child;
			}
		}
		return null;
	}

	@Override
	protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		for (int i = 0; i < getChildCount(); i++) {
			reset(getChildAt(i));
		}
		View left = findViewFromObject(position);
		View right = findViewFromObject(position + 1);
		if (positionOffset > 0) {
			animate(left, right, positionOffset, positionOffsetPixels);
			if (mFadeEnabled) {
				if (left != null) {
					left.setAlpha(1 - positionOffset);
				}
				if (right != null) {
					right.setAlpha(positionOffset);
				}
			}
		}
		super.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	private void reset(View view) {
		view.setAlpha(1);
		view.setRotation(0);
		view.setRotationX(0);
		view.setRotationY(0);
		view.setScaleX(1);
		view.setScaleY(1);
		view.setTranslationX(0);
		view.setPivotX(view.getWidth() / 2f);
		view.setPivotY(view.getHeight() / 2f);
		if (mEffect == TransitionEffect.FlipVertical || mEffect == TransitionEffect.FlipHorizontal) {
			// Only the flips hide pages.
			view.setVisibility(VISIBLE);
		}
	}

	/**
	 * Transforms the left page (leaving) and the right page (coming in); p runs from 0 to 1.
	 * Pages that hold still on screen are shifted back by the scrolled distance.
	 */
	private void animate(View left, View right, float p, int offsetPixels) {
		int pageDistance = getWidth() + getPageMargin();
		switch (mEffect) {
		case Standard:
			break;
		case Tablet:
			if (left != null) {
				left.setRotationY(30 * p);
			}
			if (right != null) {
				right.setRotationY(-30 * (1 - p));
			}
			break;
		case CubeIn:
		case CubeOut:
			float cube = mEffect == TransitionEffect.CubeIn ? 90 : -90;
			if (left != null) {
				left.setPivotX(left.getWidth());
				left.setRotationY(cube * p);
			}
			if (right != null) {
				right.setPivotX(0);
				right.setRotationY(-cube * (1 - p));
			}
			break;
		case FlipVertical:
		case FlipHorizontal:
			// Both pages stay in place and turn over; each shows only while it faces the front.
			boolean vertical = mEffect == TransitionEffect.FlipVertical;
			if (left != null) {
				left.setTranslationX(offsetPixels);
				setFlip(left, vertical, 180 * p);
				left.setVisibility(p < 0.5f ? VISIBLE : INVISIBLE);
			}
			if (right != null) {
				right.setTranslationX(offsetPixels - pageDistance);
				setFlip(right, vertical, -180 * (1 - p));
				right.setVisibility(p < 0.5f ? INVISIBLE : VISIBLE);
			}
			break;
		case Stack:
			// The incoming page grows in place under the leaving one.
			if (right != null) {
				float scale = (1 - ZOOM_MAX) * p + ZOOM_MAX;
				right.setTranslationX(offsetPixels - pageDistance);
				right.setScaleX(scale);
				right.setScaleY(scale);
			}
			break;
		case ZoomIn:
		case ZoomOut:
			// ZoomIn: pages shrink towards the middle of the swipe; ZoomOut: they grow.
			boolean in = mEffect == TransitionEffect.ZoomIn;
			if (left != null) {
				float scale = in ? 1 - ZOOM_MAX * p : 1 + ZOOM_MAX * p;
				left.setScaleX(scale);
				left.setScaleY(scale);
			}
			if (right != null) {
				float scale = in ? 1 - ZOOM_MAX * (1 - p) : 1 + ZOOM_MAX * (1 - p);
				right.setScaleX(scale);
				right.setScaleY(scale);
			}
			break;
		case RotateUp:
		case RotateDown:
			// Pages swing about a point at the bottom (RotateDown) or top (RotateUp) edge.
			boolean up = mEffect == TransitionEffect.RotateUp;
			float sign = up ? -1 : 1;
			if (left != null) {
				left.setPivotY(up ? 0 : left.getHeight());
				left.setRotation(sign * ROT_MAX * p);
			}
			if (right != null) {
				right.setPivotY(up ? 0 : right.getHeight());
				right.setRotation(-sign * ROT_MAX * (1 - p));
			}
			break;
		case Accordion:
			if (left != null) {
				left.setPivotX(left.getWidth());
				left.setScaleX(1 - p);
			}
			if (right != null) {
				right.setPivotX(0);
				right.setScaleX(p);
			}
			break;
		}
	}

	private static void setFlip(View view, boolean vertical, float degrees) {
		if (vertical) {
			view.setRotationX(degrees);
		} else {
			view.setRotationY(degrees);
		}
	}

	/**
	 * Draws the outline of every page, following its transformation.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!mOutlineEnabled) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != VISIBLE) {
				continue;
			}
			int saveCount = canvas.save();
			canvas.translate(child.getLeft(), child.getTop());
			canvas.concat(child.getMatrix());
			canvas.drawRect(0, 0, child.getWidth(), child.getHeight(), mOutlinePaint);
			canvas.restoreToCount(saveCount);
		}
	}

}
