package com.bravotix.android.common.view.customshapimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bravotix.android.common.R;

/**
 * ImageView that shows its image in a shape: CIRCLE (the largest centred circle) or RECTANGLE
 * (the whole view, as a plain ImageView). The shape comes from attr shape or setShape.
 */
public class CustomShapeImageView extends ImageView {

	public static final int CIRCLE = 1;
	public static final int RECTANGLE = 2;

	private int mShape = RECTANGLE;
	/**
	 * Sized to the view. Null means it is rebuilt at the next draw; a size or shape change clears
	 * it.
	 */
	private Bitmap mMask;
	private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	public CustomShapeImageView(Context context) {
		// Reads no attributes, so the shape stays RECTANGLE until setShape is called.
		super(context);
		init();
	}

	public CustomShapeImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomShapeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomShapeImageView, defStyle, 0);
		mShape = a.getInt(R.styleable.CustomShapeImageView_shape, RECTANGLE);
		a.recycle();
		init();
	}

	private void init() {
		// Keeps the image only where the mask is opaque.
		mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	/**
	 * CIRCLE (1) or RECTANGLE (2); the view redraws with the new shape.
	 */
	public void setShape(int shape) {
		if (shape != mShape) {
			mShape = shape;
			mMask = null;
			invalidate();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mMask = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Any shape other than CIRCLE draws plainly. A zero size is skipped because createBitmap
		// rejects a 0 width or height.
		if (mShape != CIRCLE || width == 0 || height == 0) {
			super.onDraw(canvas);
			return;
		}
		if (mMask == null) {
			mMask = createCircleMask(width, height);
		}
		// The offscreen layer confines DST_IN to the image; otherwise the mask would also erase
		// what lies beneath on the canvas.
		int saveCount = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
		super.onDraw(canvas);
		// Drawn after the image so that only the pixels under the opaque circle remain.
		canvas.drawBitmap(mMask, 0, 0, mMaskPaint);
		canvas.restoreToCount(saveCount);
	}

	private static Bitmap createCircleMask(int width, int height) {
		// ARGB_8888 carries the alpha the mask needs. It uses 4 bytes per pixel: a 200x120 view
		// costs 96000 bytes.
		Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Only alpha matters here. A 200x120 view gets centre (100, 60) and radius 60, so the side
		// strips become transparent.
		new Canvas(mask).drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
		return mask;
	}

}
