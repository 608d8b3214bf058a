/*
 * A full-width bottom panel. Its two item buttons share one listener supplied by the caller, which
 * tells them apart by view id. The cancel button, or a tap released above the panel, dismisses it.
 */
package com.telnorix.risk.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.telnorix.risk.R;

/**
 * 拍照 / 相册 选择弹出框（自底部弹出）
 */
public class SelectPicPopupWindow extends PopupWindow {

	private View mMenuView;

	/**
	 * @param itemsOnClick
	 *            拍照（R.id.photograph）、相册（R.id.gallery）的点击监听
	 */
	public SelectPicPopupWindow(Activity context, OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		mMenuView = inflater.inflate(R.layout.menu, null);

		// The same listener serves both buttons, so the caller must branch on v.getId().
		mMenuView.findViewById(R.id.photograph).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.gallery).setOnClickListener(itemsOnClick);
		// 取消按钮
		mMenuView.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable so the popup takes input from the activity while it is shown.
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// 半透明背景
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));

		// 点击弹出框以外的地方关闭
		mMenuView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The content view fills the window, and the panel starts at pop_layout's top; a
				// touch released above that line closes the popup.
				int top = mMenuView.findViewById(R.id.pop_layout).getTop();
				if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < top) {
					dismiss();
				}
				// Returning true consumes every touch no button takes, including ACTION_DOWN;
				// without that, this listener would never receive the ACTION_UP it checks.
				return true;
			}
		});
	}
}
