// Stands in for the QMUI library's class QMUITopBar (a small working replacement).
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

/**
 * The bar at the top of a page: a centred title, buttons added from the left edge rightwards and
 * from the right edge leftwards, and a one-pixel divider along the bottom.
 */
public class QMUITopBar extends RelativeLayout {

    private TextView mTitleView;
    private int mLeftLastViewId = 0;
    private int mRightLastViewId = 0;
    private boolean mDividerEnabled = true;
    private final Paint mDividerPaint = new Paint();

    public QMUITopBar(Context context) {
        this(context, null);
    }

    public QMUITopBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attrs and defStyleAttr go only to RelativeLayout here. The 56dp minimum height, the
     * divider colour and the divider switch are fixed values in this stub. QMUI's QMUITopBar reads
     * these settings from its styled topbar attributes.
     */
    public QMUITopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMinimumHeight(QMUIDisplayHelper.dp2px(context, 56));
        mDividerPaint.setColor(0xFFDEDEDE);
        setWillNotDraw(false);
    }

    /** Shows the title in the middle of the bar and hands back its view for styling. */
    public TextView setTitle(String title) {
        if (mTitleView == null) {
            mTitleView = new TextView(getContext());
            mTitleView.setGravity(Gravity.CENTER);
            mTitleView.setSingleLine(true);
            mTitleView.setEllipsize(TextUtils.TruncateAt.END);
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(mTitleView, lp);
        }
        mTitleView.setText(title);
        mTitleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return mTitleView;
    }

    public QMUIAlphaImageButton addLeftBackImageButton() {
        QMUIAlphaImageButton button = createImageButton();
        // This stub draws the back icon as a white chevron and gives the button a generated id.
        // QMUI takes the back drawable from a theme attribute and uses its own fixed id for the
        // left back item.
        button.setImageDrawable(new BackArrowDrawable(QMUIDisplayHelper.dp2px(getContext(), 2)));
        button.setContentDescription("back");
        addLeftView(button, View.generateViewId());
        return button;
    }

    public QMUIAlphaImageButton addRightImageButton(int drawableResId, int viewId) {
        QMUIAlphaImageButton button = createImageButton();
        button.setImageResource(drawableResId);
        addRightView(button, viewId);
        return button;
    }

    public Button addLeftTextButton(String buttonText, int viewId) {
        Button button = createTextButton(buttonText);
        addLeftView(button, viewId);
        return button;
    }

    public Button addRightTextButton(String buttonText, int viewId) {
        Button button = createTextButton(buttonText);
        addRightView(button, viewId);
        return button;
    }

    public void setBackgroundDividerEnabled(boolean enabled) {
        mDividerEnabled = enabled;
        invalidate();
    }

    private QMUIAlphaImageButton createImageButton() {
        QMUIAlphaImageButton button = new QMUIAlphaImageButton(getContext());
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int padding = QMUIDisplayHelper.dp2px(getContext(), 12);
        button.setPadding(padding, padding, padding, padding);
        return button;
    }

    private Button createTextButton(String text) {
        Button button = new Button(getContext());
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setAllCaps(false);
        button.setGravity(Gravity.CENTER);
        int padding = QMUIDisplayHelper.dp2px(getContext(), 12);
        button.setPadding(padding, 0, padding, 0);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setText(text);
        return button;
    }

    private int buttonWidth(View view) {
        return view instanceof Button ? ViewGroup.LayoutParams.WRAP_CONTENT : QMUIDisplayHelper.dp2px(getContext(), 48);
    }

    private void addLeftView(View view, int viewId) {
        view.setId(viewId);
        LayoutParams lp = new LayoutParams(buttonWidth(view), ViewGroup.LayoutParams.MATCH_PARENT);
        if (mLeftLastViewId == 0) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            lp.addRule(RelativeLayout.RIGHT_OF, mLeftLastViewId);
        }
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        mLeftLastViewId = viewId;
        addView(view, lp);
    }

    private void addRightView(View view, int viewId) {
        view.setId(viewId);
        LayoutParams lp = new LayoutParams(buttonWidth(view), ViewGroup.LayoutParams.MATCH_PARENT);
        if (mRightLastViewId == 0) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            lp.addRule(RelativeLayout.LEFT_OF, mRightLastViewId);
        }
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        mRightLastViewId = viewId;
        addView(view, lp);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDividerEnabled) {
            canvas.drawRect(0, getHeight() - 1, getWidth(), getHeight(), mDividerPaint);
        }
    }

    /** A white "<" chevron, the back mark. */
    private static class BackArrowDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        BackArrowDrawable(int strokeWidth) {
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }

        @Override
        public int getIntrinsicWidth() {
            return (int) (paint.getStrokeWidth() * 6);
        }

        @Override
        public int getIntrinsicHeight() {
            return (int) (paint.getStrokeWidth() * 10);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            path.reset();
            path.moveTo(b.right - b.width() / 4f, b.top + b.height() / 8f);
            path.lineTo(b.left + b.width() / 4f, b.exactCenterY());
            path.lineTo(b.right - b.width() / 4f, b.bottom - b.height() / 8f);
            canvas.drawPath(path, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
