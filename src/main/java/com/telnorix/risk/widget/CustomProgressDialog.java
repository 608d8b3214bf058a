/*
 * Modal loading dialog that spins an image and can show a hint. The hint constructor applies the
 * dialog style, stores the Context and builds the content. Losing window focus dismisses the
 * dialog, and dismiss stops the animation first.
 */
package com.telnorix.risk.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravotix.android.common.util.StringUtils;
import com.telnorix.risk.R;

public class CustomProgressDialog extends Dialog {

    private ImageView imageView;
    /**
     * Only the hint constructor sets this; createDialog needs it to load the animation.
     */
    private Context   context = null;

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomProgressDialog(Context context, String hint) {
        this(context, R.style.CustomProgressDialog);
        this.context = context;
        createDialog(hint);
    }

    public void createDialog(String hint) {
        this.setContentView(R.layout.dialog_loading);
        this.getWindow().getAttributes().gravity = Gravity.CENTER;
        imageView = (ImageView) findViewById(R.id.dialog_loading_img);
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.loading_anim);
        TextView tvMsg = (TextView) findViewById(R.id.dialog_loading_text);
        // A blank hint keeps the layout's own text.
        if (!StringUtils.isBlank(hint)) {
            tvMsg.setText(hint);
        }
        // The linear interpolator makes the animation run at a constant rate, with no easing.
        LinearInterpolator lir = new LinearInterpolator();
        anim.setInterpolator(lir);
        imageView.setAnimation(anim);

        // Touches outside the dialog do not close it.
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Any loss of focus closes the dialog, including one caused by another window appearing.
        if (!hasFocus) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // createDialog must have run first, or imageView is still null.
        imageView.clearAnimation();
        super.dismiss();
    }
}
