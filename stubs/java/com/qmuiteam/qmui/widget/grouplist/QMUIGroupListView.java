// Stands in for the QMUI library's class QMUIGroupListView (a small working replacement).
package com.qmuiteam.qmui.widget.grouplist;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical list of sections, each a title followed by its rows (QMUICommonListItemView).
 */
public class QMUIGroupListView extends LinearLayout {

    public QMUIGroupListView(Context context) {
        this(context, null);
    }

    public QMUIGroupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public static Section newSection(Context context) {
        return new Section(context);
    }

    /** A row with the given text, its detail text beside it and no accessory. */
    public QMUICommonListItemView createItemView(CharSequence titleText) {
        QMUICommonListItemView itemView = new QMUICommonListItemView(getContext());
        itemView.setText(titleText);
        return itemView;
    }

    /**
     * A titled group of rows. Rows added before addTo appear in the order added; a row's click
     * listener, if given, is set on the row.
     */
    public static class Section {
        private final Context mContext;
        private final TextView mTitleView;
        private final List<QMUICommonListItemView> mItemViews = new ArrayList<>();

        private Section(Context context) {
            mContext = context;
            mTitleView = new TextView(context);
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            mTitleView.setTextColor(0xFF999999);
            int padding = QMUIDisplayHelper.dp2px(context, 16);
            mTitleView.setPadding(padding, QMUIDisplayHelper.dp2px(context, 12), padding, QMUIDisplayHelper.dp2px(context, 6));
        }

        public Section setTitle(CharSequence title) {
            mTitleView.setText(title);
            return this;
        }

        public Section addItemView(QMUICommonListItemView itemView, OnClickListener onClickListener) {
            if (onClickListener != null) {
                itemView.setOnClickListener(onClickListener);
            }
            mItemViews.add(itemView);
            return this;
        }

        /** Puts the title (empty, it only spaces the sections) and the rows into the list. */
        public void addTo(QMUIGroupListView groupListView) {
            if (TextUtils.isEmpty(mTitleView.getText())) {
                mTitleView.setPadding(0, QMUIDisplayHelper.dp2px(mContext, 10), 0, 0);
            }
            groupListView.addView(mTitleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            for (QMUICommonListItemView itemView : mItemViews) {
                groupListView.addView(itemView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        public void removeFrom(QMUIGroupListView groupListView) {
            groupListView.removeView(mTitleView);
            for (QMUICommonListItemView itemView : mItemViews) {
                groupListView.removeView(itemView);
            }
        }
    }
}
