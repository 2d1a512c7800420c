// Stands in for the QMUI library's class QMUIPopup (a small working replacement).
package com.qmuiteam.qmui.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

/**
 * A floating white box with a view inside, shown next to an anchor view: above it when the
 * preferred direction is 0 (top) and there is room, else below it. Touching outside closes
 * it.
 */
public class QMUIPopup {

    /** Direction 0: above the anchor; animation style 3: grow from the centre. */
    private static final int DIRECTION_TOP = 0;
    private static final int ANIM_GROW_FROM_CENTER = 3;

    private final Context mContext;
    private final PopupWindow mWindow;
    private final FrameLayout mRootView;
    private int mPreferredDirection;
    private int mAnimStyle = ANIM_GROW_FROM_CENTER;

    /** direction: where the popup goes relative to its anchor (2: no preference). */
    public QMUIPopup(Context context, int direction) {
        mContext = context;
        mPreferredDirection = direction;
        mRootView = new FrameLayout(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(QMUIDisplayHelper.dp2px(context, 8));
        background.setStroke(1, 0xFFDDDDDD);
        mRootView.setBackground(background);
        mWindow = new PopupWindow(mRootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.setOutsideTouchable(true);
    }

    public FrameLayout.LayoutParams generateLayoutParam(int width, int height) {
        return new FrameLayout.LayoutParams(width, height);
    }

    public void setContentView(View contentView) {
        mRootView.removeAllViews();
        mRootView.addView(contentView);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mWindow.setOnDismissListener(listener);
    }

    public void setAnimStyle(int animStyle) {
        mAnimStyle = animStyle;
    }

    public void setPreferredDirection(int direction) {
        mPreferredDirection = direction;
    }

    /** Shows the popup centred on the anchor horizontally, above or below it. */
    public void show(View anchor) {
        mRootView.measure(View.MeasureSpec.makeMeasureSpec(QMUIDisplayHelper.getScreenWidth(mContext), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupWidth = mRootView.getMeasuredWidth();
        int popupHeight = mRootView.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x = location[0] + (anchor.getWidth() - popupWidth) / 2;
        x = Math.max(0, Math.min(x, QMUIDisplayHelper.getScreenWidth(mContext) - popupWidth));
        int y;
        if (mPreferredDirection == DIRECTION_TOP && location[1] - popupHeight >= 0) {
            y = location[1] - popupHeight;
        } else {
            y = location[1] + anchor.getHeight();
        }
        mWindow.setAnimationStyle(mAnimStyle == ANIM_GROW_FROM_CENTER ? android.R.style.Animation_Dialog : -1);
        mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }
}
