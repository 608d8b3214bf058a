/*
 * Sets up a header bar that is already in an activity's layout. The constructor finds the back,
 * title, action and share views, sets the title and action text, and applies the given visibility
 * values. setHeadControlClick later routes clicks on those views to one HeadControlClickInterface.
 */
package com.telnorix.risk.activity.securitycheck;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnorix.risk.R;

public class InitHeadViews {

	private ImageView mImageViewBack;
	private TextView mTextViewTitle;
	private TextView mTextViewAction;
	private ImageView mImageViewShare;
	
	/**
	 * actionVisible and shareVisible are passed straight to setVisibility, so they take
	 * View.VISIBLE, INVISIBLE or GONE.
	 */
	public InitHeadViews(Activity activity,String titleName,int actionVisible,int shareVisible,String actionName,int shareImage){
		mImageViewBack = (ImageView) activity.findViewById(R.id.iv_common_back);
		mTextViewTitle = (TextView) activity.findViewById(R.id.tv_common_title);
		mTextViewTitle.setText(titleName);
		mTextViewAction = (TextView) activity.findViewById(R.id.tv_common_action);
		mTextViewAction.setVisibility(actionVisible);
		mTextViewAction.setText(actionName);
		mImageViewShare = (ImageView) activity.findViewById(R.id.iv_common_share);
		mImageViewShare.setVisibility(shareVisible);
		// Zero means no image was chosen, so the share view keeps the image set in the layout.
		if(shareImage!=0){
			mImageViewShare.setImageResource(shareImage);
		}
	}
	
	public void setHeadControlClick(final HeadControlClickInterface mHeadControlClickInterface){
		// Passing null attaches no listeners at all, and the back button is wired whenever the
		// interface is non-null.
		if(mHeadControlClickInterface!=null){
			mImageViewBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View mView) {
					mHeadControlClickInterface.imageViewBack(mImageViewBack);
				}
			});
		
			// Visibility is checked at call time, so setShareVisible or setActionVisible must run
			// before this method if a view that appears later is to get a click listener.
			if(mImageViewShare.getVisibility()==View.VISIBLE){
				mImageViewShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View mView) {
					mHeadControlClickInterface.imageViewShare(mImageViewShare);
				}
				});
			}
			if(mTextViewAction.getVisibility()==View.VISIBLE){
				mTextViewAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View mView) {
					mHeadControlClickInterface.textViewAction(mTextViewAction);
				}
				});
			}
		}
	}
	public interface HeadControlClickInterface{
		public void imageViewBack(View mView);
		public void textViewAction(View mView);
		public void imageViewShare(View mView);
	}
	
	public void setActionVisible(int visibleType){
		mTextViewAction.setVisibility(visibleType);
	}
	public void setShareVisible(int visibleType){
		mImageViewShare.setVisibility(visibleType);
	}
}
