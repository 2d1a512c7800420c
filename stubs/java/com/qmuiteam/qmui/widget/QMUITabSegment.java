// Stands in for the QMUI library's class QMUITabSegment (a small working replacement).
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of text tabs with an indicator under the selected one. Tied to a ViewPager, a tab click
 * switches the page and a page change selects the tab. In MODE_FIXED the tabs share the width; in
 * MODE_SCROLLABLE each takes its own width, spaced by the item space, and the row scrolls.
 */
public class QMUITabSegment extends HorizontalScrollView {

    public static final int MODE_SCROLLABLE = 0;
    public static final int MODE_FIXED = 1;

    /**
     * The tab text colours are fixed in this stub, while QMUI's class also lets layout attributes
     * and setters such as setDefaultNormalColor and setDefaultSelectedColor choose them.
     */
    private static final int NORMAL_COLOR = 0xFF666666;
    private static final int SELECTED_COLOR = 0xFF2196F3;

    private final List<Tab> mTabs = new ArrayList<>();
    private final Container mContentLayout;
    private int mSelectedIndex = -1;
    private int mMode = MODE_FIXED;
    private int mItemSpaceInScrollMode = 0;
    private boolean mHasIndicator = true;
    private OnTabClickListener mOnTabClickListener;
    private ViewPager mViewPager;
    /**
     * Only a settled page moves the selection here, so the indicator jumps to the new tab, whereas
     * QMUI's class also slides it along while the pager is being swiped.
     */
    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    public QMUITabSegment(Context context) {
        this(context, null);
    }

    public QMUITabSegment(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Unlike QMUI, which reads its own attributes from the layout, this stub ignores the mode,
     * item space and indicator settings in attrs, so they must be set through the setters.
     */
    public QMUITabSegment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mContentLayout = new Container(context);
        addView(mContentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public QMUITabSegment addTab(Tab item) {
        mTabs.add(item);
        mContentLayout.addView(createTabView(item, mTabs.size() - 1));
        return this;
    }

    /**
     * Follows the pager from now on. With useAdapterTitle the tabs are rebuilt from the adapter's
     * page titles; otherwise the tabs already added stay. The tab of the current page is selected.
     */
    public void setupWithViewPager(ViewPager viewPager, boolean useAdapterTitle) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mViewPager = viewPager;
        if (viewPager == null) {
            return;
        }
        viewPager.addOnPageChangeListener(mPageChangeListener);
        PagerAdapter adapter = viewPager.getAdapter();
        if (useAdapterTitle) {
            reset();
            if (adapter != null) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    addTab(new Tab(adapter.getPageTitle(i)));
                }
            }
        }
        selectCurrentPage();
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        mOnTabClickListener = onTabClickListener;
    }

    public void setHasIndicator(boolean hasIndicator) {
        mHasIndicator = hasIndicator;
        mContentLayout.invalidate();
    }

    public void setMode(int mode) {
        mMode = mode;
        setFillViewport(mode == MODE_FIXED);
        layoutTabs();
    }

    public void setItemSpaceInScrollMode(int itemSpaceInScrollMode) {
        mItemSpaceInScrollMode = itemSpaceInScrollMode;
        layoutTabs();
    }

    /** Removes every tab; add new ones and call notifyDataChanged. */
    public void reset() {
        mTabs.clear();
        mContentLayout.removeAllViews();
        mSelectedIndex = -1;
    }

    /** Rebuilds the tab views from the tabs added and selects the pager's current page. */
    public void notifyDataChanged() {
        mContentLayout.removeAllViews();
        for (int i = 0; i < mTabs.size(); i++) {
            mContentLayout.addView(createTabView(mTabs.get(i), i));
        }
        int selected = mSelectedIndex;
        mSelectedIndex = -1;
        if (mViewPager != null) {
            selectCurrentPage();
        } else if (selected >= 0 && selected < mTabs.size()) {
            selectTab(selected);
        }
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    private void selectCurrentPage() {
        PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter != null && adapter.getCount() > 0) {
            selectTab(mViewPager.getCurrentItem());
        }
    }

    private void selectTab(int index) {
        if (index < 0 || index >= mTabs.size()) {
            return;
        }
        mSelectedIndex = index;
        for (int i = 0; i < mContentLayout.getChildCount(); i++) {
            ((TextView) mContentLayout.getChildAt(i)).setTextColor(i == index ? SELECTED_COLOR : NORMAL_COLOR);
        }
        if (mViewPager != null && mViewPager.getCurrentItem() != index) {
            mViewPager.setCurrentItem(index, false);
        }
        final View tabView = mContentLayout.getChildAt(index);
        if (tabView != null && mMode == MODE_SCROLLABLE) {
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2, 0);
                }
            });
        }
        mContentLayout.invalidate();
    }

    private TextView createTabView(Tab tab, int index) {
        TextView view = new TextView(getContext());
        view.setText(tab.mText);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setTextColor(NORMAL_COLOR);
        int padding = QMUIDisplayHelper.dp2px(getContext(), 8);
        view.setPadding(padding, 0, padding, 0);
        view.setTag(index);
        view.setLayoutParams(tabLayoutParams(index));
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int clicked = (Integer) v.getTag();
                selectTab(clicked);
                if (mOnTabClickListener != null) {
                    mOnTabClickListener.onTabClick(clicked);
                }
            }
        });
        return view;
    }

    private LinearLayout.LayoutParams tabLayoutParams(int index) {
        LinearLayout.LayoutParams lp;
        if (mMode == MODE_FIXED) {
            lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        } else {
            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.leftMargin = index == 0 ? 0 : mItemSpaceInScrollMode;
        }
        return lp;
    }

    private void layoutTabs() {
        for (int i = 0; i < mContentLayout.getChildCount(); i++) {
            mContentLayout.getChildAt(i).setLayoutParams(tabLayoutParams(i));
        }
    }

    /** The tab row; draws the indicator under the selected tab. */
    private class Container extends LinearLayout {
        private final Paint mIndicatorPaint = new Paint();

        Container(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setWillNotDraw(false);
            mIndicatorPaint.setColor(SELECTED_COLOR);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            View selected = mSelectedIndex >= 0 ? getChildAt(mSelectedIndex) : null;
            if (mHasIndicator && selected != null) {
                int height = QMUIDisplayHelper.dp2px(getContext(), 2);
                canvas.drawRect(selected.getLeft(), getHeight() - height, selected.getRight(), getHeight(), mIndicatorPaint);
            }
        }
    }

    public static class Tab {
        private final CharSequence mText;

        public Tab(CharSequence text) {
            mText = text;
        }
    }

    public interface OnTabClickListener {
        void onTabClick(int index);
    }
}
