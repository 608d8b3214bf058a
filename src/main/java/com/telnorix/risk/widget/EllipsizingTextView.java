/*
 * Keeps the full text aside and, just before drawing, rebuilds what is shown so it fits in
 * maxLines lines ending in "...". Changes to the text, the size or the line limit only mark it
 * stale, and onDraw does the work once the width is known. A flag marks text the view sets itself,
 * so that text never replaces the stored full text.
 */
package com.telnorix.risk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 超过最大行数时，截断文字并以“...”结尾的 TextView
 */
public class EllipsizingTextView extends TextView {

    private static final String ELLIPSIS = "...";

    // 不在声明处赋初值：TextView 的构造方法会先调用 setMaxLines / setText
    private int maxLines;
    // 完整的文字
    private CharSequence fullText;
    // 是否需要重新截断
    private boolean isStale;
    // 正在设置截断后的文字
    private boolean programmaticChange;

    public EllipsizingTextView(Context context) {
        super(context);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        // Until this is called maxLines stays 0 and no truncation happens.
        this.maxLines = maxLines;
        isStale = true;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        // Text this view set itself is skipped; otherwise the shortened text would become fullText
        // and could never grow back.
        if (!programmaticChange) {
            fullText = text;
            isStale = true;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        isStale = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isStale) {
            // Truncating here rather than in the change callbacks means the width is final, and
            // several changes cost one pass.
            resetText();
        }
        super.onDraw(canvas);
    }

    private void resetText() {
        // Cleared first, so an early return doesn't retry on every draw.
        isStale = false;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before layout the width is zero; in that case, or with no text, the shown text is left
        // as it is.
        if (maxLines < 1 || width <= 0 || fullText == null) {
            return;
        }
        String text = fullText.toString();
        String shown = text;
        if (createLayout(text, width).getLineCount() > maxLines) {
            // 去掉超出的行，再逐字缩短直到加上省略号后不超过最大行数
            shown = text.substring(0, createLayout(text, width).getLineEnd(maxLines - 1)).trim();
            while (shown.length() > 0 && createLayout(shown + ELLIPSIS, width).getLineCount() > maxLines) {
                shown = shown.substring(0, shown.length() - 1);
            }
            shown = shown + ELLIPSIS;
        }
        // Setting only on a difference avoids a setText that would relayout and redraw for no
        // change.
        if (!shown.equals(getText().toString())) {
            programmaticChange = true;
            try {
                setText(shown);
            } finally {
                programmaticChange = false;
            }
        }
    }

    private Layout createLayout(String text, int width) {
        // Measured with the view's own paint and line spacing, so line counts match what TextView
        // draws.
        return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), false);
    }
}
