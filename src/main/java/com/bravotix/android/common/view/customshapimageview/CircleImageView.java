/*
 * Forces the CIRCLE shape after the parent constructor, so a shape attribute set in XML is
 * replaced.
 */
package com.bravotix.android.common.view.customshapimageview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ImageView that always shows its image in a circle (avatars).
 */
public class CircleImageView extends CustomShapeImageView {

	public CircleImageView(Context context) {
		super(context);
		// setShape drops the cached mask and redraws only when the shape actually changes.
		setShape(CIRCLE);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setShape(CIRCLE);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setShape(CIRCLE);
	}

}
