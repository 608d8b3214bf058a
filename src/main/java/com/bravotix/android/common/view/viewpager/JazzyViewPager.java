package com.bravotix.android.common.view.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * ViewPager that animates the two pages in view while paging (see TransitionEffect). The
 * adapter must report each page with setObjectForPosition(object, position) from
 * instantiateItem so that the pages can be found.
 */
public class JazzyViewPager extends ViewPager {

	/**
	 * Standard leaves the pages as ViewPager draws them; ZoomIn scales the pair being swiped
	 * between.
	 */
	public enum TransitionEffect {
		Standard, ZoomIn
	}

	/**
	 * The largest shrink. Scale never drops below 1 - 0.5 = 0.5, since positionOffset stays below
	 * 1.
	 */
	private static final float ZOOM_MAX = 0.5f;

	private TransitionEffect mEffect = TransitionEffect.Standard;
	/**
	 * Entries are never removed. A stale one does no harm because findViewFromObject only returns
	 * views that are still children.
	 */
	private final HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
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
	private View findViewFromObject(int position) {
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
		// Every child goes back to full size first, so a page that has left the pair, or any page
		// under Standard or at offset 0, does not stay shrunk.
		for (int i = 0; i < getChildCount(); i++) {
			setScale(getChildAt(i), 1);
		}
		if (mEffect == TransitionEffect.ZoomIn && positionOffset > 0) {
			// The leaving page (left) and the coming one (right) shrink towards the middle of the swipe.
			View left = findViewFromObject(position);
			View right = findViewFromObject(position + 1);
			if (left != null) {
				setScale(left, 1 - ZOOM_MAX * positionOffset);
			}
			if (right != null) {
				// At positionOffset 0.25 the left page is 1 - 0.5*0.25 = 0.875 and the right page
				// is 1 - 0.5*0.75 = 0.625. At 0.5 both are 0.75.
				setScale(right, 1 - ZOOM_MAX * (1 - positionOffset));
			}
		}
		super.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	private static void setScale(View view, float scale) {
		view.setScaleX(scale);
		view.setScaleY(scale);
	}

}
