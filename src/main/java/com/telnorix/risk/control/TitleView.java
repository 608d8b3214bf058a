/*
 * Header bar made of a left button, a title and a right button, inflated from ctrl_title_view into
 * this FrameLayout. The constructor hides all three. The setters show a part and store its text,
 * size, background and click listener, and onClick routes each button click by view id to the
 * stored listener. The buttons and title are only looked up outside the layout editor, so the
 * setters assume a runtime instance.
 */
package com.telnorix.risk.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telnorix.risk.R;

/**
 * 带有左右Button和标题TextView的头部View，可以设置左右按钮的文字、尺寸和背景
 */
public class TitleView extends FrameLayout implements View.OnClickListener {

    /**
     * Found in the three-argument constructor; they stay null in the layout editor.
     */
    private TextView mTitle;
    private Button mLeftBtn, mRightBtn;

    /**
     * Null until a setter supplies one; clicks that arrive while null are ignored.
     */
    private OnLeftButtonClickListener mOnLeftButtonClickListener;
    private OnRightButtonClickListener mOnRightButtonClickListener;

    /**
     * A width or height of 0 or less keeps the size from the layout, and a null background keeps
     * the current one. For example, ("Back", 0, 0, null, l) only shows the button with that text
     * and listener.
     */
    public void setLeftButton(final String btnText, final int btnWidth, final int btnHeight,
                              final Drawable btnBackground, final OnLeftButtonClickListener listener) {
        mLeftBtn.setVisibility(View.VISIBLE);
        mLeftBtn.setText(btnText);
        if (btnWidth > 0)
            mLeftBtn.setWidth(btnWidth);
        if (btnHeight > 0)
            mLeftBtn.setHeight(btnHeight);
        if (btnBackground != null)
            mLeftBtn.setBackgroundDrawable(btnBackground);
        mOnLeftButtonClickListener = listener;
    }

    /**
     * Same as the String version, but the text is a string resource id.
     */
    public void setLeftButton(final int btnText, final int btnWidth, final int btnHeight,
                              final Drawable btnBackground, final OnLeftButtonClickListener listener) {
        mLeftBtn.setVisibility(View.VISIBLE);
        mLeftBtn.setText(btnText);
        if (btnWidth > 0)
            mLeftBtn.setWidth(btnWidth);
        if (btnHeight > 0)
            mLeftBtn.setHeight(btnHeight);
        if (btnBackground != null)
            mLeftBtn.setBackgroundDrawable(btnBackground);
        mOnLeftButtonClickListener = listener;
    }

    /**
     * Takes a color resource id and resolves it, unlike setRightButtonBackgroundColor, which takes
     * the color value itself.
     */
    public void setLeftButtonBackgroundColor(int color) {
        mLeftBtn.setBackgroundColor(getResources().getColor(color));
    }



    /**
     * GONE frees the button's space and the listener is dropped, so after showLeftButton clicks do
     * nothing until setLeftButton runs again. hiddenLeftButton keeps both the space and the
     * listener.
     */
    public void removeLeftButton() {
        mLeftBtn.setText("");
        mLeftBtn.setVisibility(View.GONE);
        mOnLeftButtonClickListener = null;
    }

    public void hiddenLeftButton() {
        mLeftBtn.setVisibility(View.INVISIBLE);
    }

    public void showLeftButton() {
        mLeftBtn.setVisibility(View.VISIBLE);
    }

    public void setRightButton(final String btnText, final int btnWidth, final int btnHeight,
                               final Drawable btnBackground, final OnRightButtonClickListener listener) {
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setText(btnText);
        if (btnWidth > 0)
            mRightBtn.setWidth(btnWidth);
        if (btnHeight > 0)
            mRightBtn.setHeight(btnHeight);
        if (btnBackground != null)
            mRightBtn.setBackgroundDrawable(btnBackground);
        mOnRightButtonClickListener = listener;
    }

    public void setRightButton(final int btnText, final int btnWidth, final int btnHeight,
                               final Drawable btnBackground, final OnRightButtonClickListener listener) {
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setText(btnText);
        if (btnWidth > 0)
            mRightBtn.setWidth(btnWidth);
        if (btnHeight > 0)
            mRightBtn.setHeight(btnHeight);
        if (btnBackground != null)
            mRightBtn.setBackgroundDrawable(btnBackground);
        mOnRightButtonClickListener = listener;
    }

    /**
     * Changes only the text; visibility and listener are untouched.
     */
    public void setRightText(String btnText) {
        mRightBtn.setText(btnText);
    }

    public void setRightButtonBackgroundColor(int color) {
        mRightBtn.setBackgroundColor(color);
    }

    public void removeRightButton() {
        mRightBtn.setText("");
        mRightBtn.setVisibility(View.GONE);
        mOnRightButtonClickListener = null;
    }

    public void hiddenRightButton() {
        mRightBtn.setVisibility(View.INVISIBLE);
    }

    public void showRightButton() {
        mRightBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Both shorter constructors pass null attributes and style 0 to the three-argument one.
     */
    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout editor gets an empty frame, so nothing is inflated or looked up there.
        if (this.isInEditMode()) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view adds the inflated children directly, which lets findViewById
        // below find them.
        inflater.inflate(R.layout.ctrl_title_view, this, true);

        if (isInEditMode()) {
            return;
        }

        mLeftBtn = (Button) findViewById(R.id.titleview_btnLeft);
        // Both buttons start INVISIBLE, holding their space until a setter or show call reveals
        // them.
        mLeftBtn.setVisibility(View.INVISIBLE);
        // This view is the single click handler for both buttons.
        mLeftBtn.setOnClickListener(this);

        mRightBtn = (Button) findViewById(R.id.titleview_btnRight);
        mRightBtn.setVisibility(View.INVISIBLE);
        mRightBtn.setOnClickListener(this);

        mTitle = (TextView) findViewById(R.id.titleview_tvTitle);
        // 默认不显示标题，如有需要在界面中显示，再手动设置View可见
        mTitle.setVisibility(View.INVISIBLE);
    }

    /**
     * Both setTitle versions reveal the title, which the constructor hid.
     */
    public void setTitle(String title) {
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText(title);
    }

    public void setTitle(int titleResid) {
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText(titleResid);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleview_btnLeft:
                if (mOnLeftButtonClickListener != null) {
                    mOnLeftButtonClickListener.onClick(v);
                }
                break;
            case R.id.titleview_btnRight:
                if (mOnRightButtonClickListener != null) {
                    mOnRightButtonClickListener.onClick(v);
                }
                break;
        }
    }

    /**
     * Each listener receives the clicked Button as v.
     */
    public interface OnLeftButtonClickListener {
        public void onClick(View v);
    }

    public interface OnRightButtonClickListener {
        public void onClick(View v);
    }

}
