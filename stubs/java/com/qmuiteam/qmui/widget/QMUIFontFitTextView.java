// Stands in for the QMUI library's class QMUIFontFitTextView (a small working replacement).
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line text view that shrinks its text size (down to 8sp) until the text fits its width.
 * The size set in the layout or through setTextSize is the largest it uses.
 */
public class QMUIFontFitTextView extends TextView {

    private final Paint testPaint = new Paint();
    private float maxTextSize;
    private float minTextSize;

    public QMUIFontFitTextView(Context context) {
        this(context, null);
    }

    public QMUIFontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setMaxLines(1);
        maxTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
        refitText(getText().toString(), getWidth());
    }

    private void refitText(String text, int textWidth) {
        if (textWidth <= 0 || maxTextSize <= 0) {
            return;
        }
        int available = textWidth - getPaddingLeft() - getPaddingRight();
        testPaint.set(getPaint());
        float hi = maxTextSize;
        float lo = Math.min(minTextSize, maxTextSize);
        testPaint.setTextSize(hi);
        if (testPaint.measureText(text) > available) {
            // binary search for the largest size that still fits
            while (hi - lo > 0.5f) {
                float size = (hi + lo) / 2;
                testPaint.setTextSize(size);
                if (testPaint.measureText(text) > available) {
                    hi = size;
                } else {
                    lo = size;
                }
            }
            hi = lo;
        }
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, hi);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        refitText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }
}
