// Stands in for the QMUI library's class QMUIBottomSheet (a small working replacement).
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet along the bottom of the screen holding either a list of text rows or a grid of icons.
 * Touching outside closes it; an item click is passed to the builder's listener, which decides
 * whether to dismiss.
 */
public class QMUIBottomSheet extends Dialog {

    private QMUIBottomSheet(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
    }

    private void setSheetContent(View content) {
        content.setBackgroundColor(Color.WHITE);
        // This stub shows the content at once, with the window's default transition. QMUI's bottom
        // sheet slides its content up when it is shown and down when it is dismissed.
        setContentView(content);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    /** Rows of text, each with a tag handed to the listener with its position. */
    public static class BottomListSheetBuilder {
        private final Context mContext;
        private final List<String> mTexts = new ArrayList<>();
        private final List<String> mTags = new ArrayList<>();
        private OnSheetItemClickListener mOnSheetItemClickListener;
        private int mCheckedIndex = 0;

        public BottomListSheetBuilder(Context context) {
            mContext = context;
        }

        public BottomListSheetBuilder addItem(String text, String tag) {
            mTexts.add(text);
            mTags.add(tag);
            return this;
        }

        public BottomListSheetBuilder setOnSheetItemClickListener(OnSheetItemClickListener onSheetItemClickListener) {
            mOnSheetItemClickListener = onSheetItemClickListener;
            return this;
        }

        /** The row the sheet scrolls to when it opens. */
        public BottomListSheetBuilder setCheckedIndex(int checkedIndex) {
            mCheckedIndex = checkedIndex;
            return this;
        }

        public QMUIBottomSheet build() {
            final QMUIBottomSheet dialog = new QMUIBottomSheet(mContext);
            final LinearLayout list = new LinearLayout(mContext);
            list.setOrientation(LinearLayout.VERTICAL);
            int padding = QMUIDisplayHelper.dp2px(mContext, 16);
            for (int i = 0; i < mTexts.size(); i++) {
                final int position = i;
                TextView itemView = new TextView(mContext);
                itemView.setText(mTexts.get(i));
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                itemView.setTextColor(0xFF333333);
                itemView.setGravity(Gravity.CENTER);
                itemView.setMinHeight(QMUIDisplayHelper.dp2px(mContext, 56));
                itemView.setPadding(padding, 0, padding, 0);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnSheetItemClickListener != null) {
                            mOnSheetItemClickListener.onClick(dialog, v, position, mTags.get(position));
                        }
                    }
                });
                list.addView(itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            final ScrollView scrollView = new ScrollView(mContext);
            scrollView.addView(list);
            dialog.setSheetContent(scrollView);
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    final View checked = list.getChildAt(mCheckedIndex);
                    if (checked != null) {
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.scrollTo(0, checked.getTop());
                            }
                        });
                    }
                }
            });
            return dialog;
        }

        public interface OnSheetItemClickListener {
            void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag);
        }
    }

    /**
     * Icons with a caption, in two scrolling lines (style 0 the first line, any other the second).
     * Each item view carries its tag (getTag()).
     */
    public static class BottomGridSheetBuilder {
        private final Context mContext;
        private final List<View> mFirstLine = new ArrayList<>();
        private final List<View> mSecondLine = new ArrayList<>();
        private OnSheetItemClickListener mOnSheetItemClickListener;

        public BottomGridSheetBuilder(Context context) {
            mContext = context;
        }

        public BottomGridSheetBuilder addItem(int imageRes, CharSequence text, Object tag, int style) {
            LinearLayout itemView = new LinearLayout(mContext);
            itemView.setOrientation(LinearLayout.VERTICAL);
            itemView.setGravity(Gravity.CENTER_HORIZONTAL);
            int padding = QMUIDisplayHelper.dp2px(mContext, 12);
            itemView.setPadding(padding, padding, padding, padding);
            itemView.setTag(tag);
            ImageView imageView = new ImageView(mContext);
            imageView.setImageResource(imageRes);
            int size = QMUIDisplayHelper.dp2px(mContext, 48);
            itemView.addView(imageView, new LinearLayout.LayoutParams(size, size));
            TextView textView = new TextView(mContext);
            textView.setText(text);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setTextColor(0xFF666666);
            textView.setGravity(Gravity.CENTER);
            itemView.addView(textView);
            (style == 0 ? mFirstLine : mSecondLine).add(itemView);
            return this;
        }

        public BottomGridSheetBuilder setOnSheetItemClickListener(OnSheetItemClickListener onSheetItemClickListener) {
            mOnSheetItemClickListener = onSheetItemClickListener;
            return this;
        }

        public QMUIBottomSheet build() {
            final QMUIBottomSheet dialog = new QMUIBottomSheet(mContext);
            LinearLayout content = new LinearLayout(mContext);
            content.setOrientation(LinearLayout.VERTICAL);
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnSheetItemClickListener != null) {
                        mOnSheetItemClickListener.onClick(dialog, v);
                    }
                }
            };
            for (List<View> line : new List[]{mFirstLine, mSecondLine}) {
                if (line.isEmpty()) {
                    continue;
                }
                LinearLayout row = new LinearLayout(mContext);
                row.setOrientation(LinearLayout.HORIZONTAL);
                for (View itemView : line) {
                    itemView.setOnClickListener(clickListener);
                    row.addView(itemView);
                }
                HorizontalScrollView scroller = new HorizontalScrollView(mContext);
                scroller.setHorizontalScrollBarEnabled(false);
                scroller.addView(row);
                content.addView(scroller);
            }
            dialog.setSheetContent(content);
            return dialog;
        }

        public interface OnSheetItemClickListener {
            void onClick(QMUIBottomSheet dialog, View itemView);
        }
    }
}
