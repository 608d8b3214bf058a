/*
 * Inflates common_loading_view into this frame and ties the turning of its iv_loading image to the
 * view's visibility, running loading_anim at an even speed through the linear interpolator.
 * AsyncTaskBase shows and hides it around each background load.
 */
package com.telnorix.risk.control.contract.wight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telnorix.risk.R;

/**
 * 加载中视图。The common_loading_view layout (turning iv_loading image and tv_loading text); the
 * image turns only while the view is visible.
 */
public class LoadingView extends FrameLayout {

	private ImageView mImageView;
	private Animation mAnimation;

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.common_loading_view, this);
		mImageView = (ImageView) findViewById(R.id.iv_loading);
		mAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_anim);
		mAnimation.setInterpolator(new LinearInterpolator());
		// A view that is already visible when it is built starts turning here, because later
		// changes go through setVisibility below.
		if (getVisibility() == View.VISIBLE) {
			mImageView.startAnimation(mAnimation);
		}
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// INVISIBLE and GONE both clear the animation, so a hidden view does no animation work.
		if (visibility == View.VISIBLE) {
			mImageView.startAnimation(mAnimation);
		} else {
			mImageView.clearAnimation();
		}
	}
}
