/*
 * Adds no behaviour to ImageView; each of the three constructors only passes its arguments to the
 * parent.
 */
package com.bravotix.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A plain ImageView under the name that the layouts use.
 */
public class DynamicHeightImageView extends ImageView {

	public DynamicHeightImageView(Context context) {
		super(context);
	}

	public DynamicHeightImageView(Context context, AttributeSet attrs) {
		// Chains to the three-argument constructor with defStyle 0.
		this(context, attrs, 0);
	}

	public DynamicHeightImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
