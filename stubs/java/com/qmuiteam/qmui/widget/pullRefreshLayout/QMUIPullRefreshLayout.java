// Stands in for the QMUI library's class QMUIPullRefreshLayout (a small working replacement).
package com.qmuiteam.qmui.widget.pullRefreshLayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

/**
 * Holds one scrolling view (the target). Dragging down while the target is at its top moves the
 * target down and shows a progress ring above it; let go past the refresh offset, the ring stays
 * and OnPullListener.onRefresh is called until finishRefresh. A disabled layout does not react.
 */
public class QMUIPullRefreshLayout extends FrameLayout {

    private final ProgressBar mRefreshView;
    private final int mTouchSlop;
    private final int mRefreshOffset;
    private final int mMaxOffset;
    private OnPullListener mListener;
    private boolean mRefreshing = false;
    private boolean mIsDragging = false;
    private float mInitialDownY;
    private int mTargetOffset = 0;
    private ValueAnimator mScrollAnimator;

    public QMUIPullRefreshLayout(Context context) {
        this(context, null);
    }

    public QMUIPullRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QMUIPullRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshOffset = QMUIDisplayHelper.dp2px(context, 56);
        mMaxOffset = QMUIDisplayHelper.dp2px(context, 120);
        mRefreshView = new ProgressBar(context);
        int size = QMUIDisplayHelper.dp2px(context, 32);
        LayoutParams lp = new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.topMargin = (mRefreshOffset - size) / 2;
        mRefreshView.setVisibility(GONE);
        addView(mRefreshView, lp);
    }

    public void setOnPullListener(OnPullListener listener) {
        mListener = listener;
    }

    /** Ends a refresh: hides the ring and moves the target back up. */
    public void finishRefresh() {
        mRefreshing = false;
        mRefreshView.setVisibility(GONE);
        animateOffsetTo(0);
    }

    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mRefreshView) {
                return child;
            }
        }
        return null;
    }

    private boolean canChildScrollUp() {
        View target = getTarget();
        return target != null && target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing || getTarget() == null || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialDownY = ev.getY();
                mIsDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - mInitialDownY > mTouchSlop) {
                    mIsDragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsDragging = false;
                break;
        }
        return mIsDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing || getTarget() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mInitialDownY;
                if (!mIsDragging && dy > mTouchSlop) {
                    mIsDragging = true;
                }
                if (mIsDragging) {
                    moveTo((int) Math.min(mMaxOffset, Math.max(0, dy / 2)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsDragging) {
                    mIsDragging = false;
                    if (mTargetOffset >= mRefreshOffset && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefresh();
                    } else {
                        animateOffsetTo(0);
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startRefresh() {
        mRefreshing = true;
        animateOffsetTo(mRefreshOffset);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void moveTo(int offset) {
        mTargetOffset = offset;
        View target = getTarget();
        if (target != null) {
            target.setTranslationY(offset);
        }
        mRefreshView.setVisibility(offset > 0 ? VISIBLE : GONE);
        mRefreshView.setAlpha(Math.min(1f, offset / (float) mRefreshOffset));
        if (mListener != null) {
            mListener.onMoveTarget(offset);
            // Both callbacks get the same target offset in this stub. In QMUI the refresh view
            // moves on its own path, and onMoveRefreshView gets that view's offset rather than the
            // target's.
            mListener.onMoveRefreshView(offset);
        }
    }

    private void animateOffsetTo(int offset) {
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
        }
        mScrollAnimator = ValueAnimator.ofInt(mTargetOffset, offset);
        mScrollAnimator.setDuration(200);
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Integer) animation.getAnimatedValue());
                if (mRefreshing) {
                    mRefreshView.setVisibility(VISIBLE);
                }
            }
        });
        mScrollAnimator.start();
    }

    public interface OnPullListener {
        void onMoveTarget(int offset);

        void onMoveRefreshView(int offset);

        void onRefresh();
    }
}
