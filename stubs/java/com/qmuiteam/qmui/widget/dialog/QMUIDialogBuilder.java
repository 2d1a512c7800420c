// Stands in for the QMUI library's class QMUIDialogBuilder (a small working replacement).
package com.qmuiteam.qmui.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a QMUIDialog: a title, the content the subclass makes, and a row of action buttons.
 */
public abstract class QMUIDialogBuilder<T extends QMUIDialogBuilder> {

    private final Context mContext;
    private QMUIDialog mDialog;
    private String mTitle;
    private final List<QMUIDialogAction> mActions = new ArrayList<>();
    private int mContentAreaMaxHeight = -1;

    public QMUIDialogBuilder(Context context) {
        mContext = context;
    }

    @SuppressWarnings("unchecked")
    public T setTitle(String title) {
        if (title != null && title.length() > 0) {
            mTitle = title;
        }
        return (T) this;
    }

    /** Caps the height of the content area (px); taller content is cut to it. */
    @SuppressWarnings("unchecked")
    public T setContentAreaMaxHeight(int contentAreaMaxHeight) {
        mContentAreaMaxHeight = contentAreaMaxHeight;
        return (T) this;
    }

    public T addAction(CharSequence str, QMUIDialogAction.ActionListener listener) {
        return addAction(0, str, QMUIDialogAction.ACTION_PROP_NEUTRAL, listener);
    }

    @SuppressWarnings("unchecked")
    public T addAction(int iconRes, CharSequence str, int prop, QMUIDialogAction.ActionListener listener) {
        mActions.add(new QMUIDialogAction(mContext, iconRes, str, prop, listener));
        return (T) this;
    }

    public QMUIDialog create() {
        mDialog = new QMUIDialog(mContext);
        Context context = mContext;
        int padding = QMUIDisplayHelper.dp2px(context, 20);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(QMUIDisplayHelper.dp2px(context, 6));
        root.setBackground(background);

        if (!TextUtils.isEmpty(mTitle)) {
            TextView titleView = new TextView(context);
            titleView.setText(mTitle);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            titleView.setTextColor(Color.BLACK);
            titleView.setPadding(padding, padding, padding, 0);
            root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        FrameLayout contentArea = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                if (mContentAreaMaxHeight > 0) {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(mContentAreaMaxHeight, MeasureSpec.AT_MOST);
                }
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        onCreateContent(mDialog, contentArea);
        root.addView(contentArea, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (!mActions.isEmpty()) {
            LinearLayout actionContainer = new LinearLayout(context);
            actionContainer.setOrientation(LinearLayout.HORIZONTAL);
            actionContainer.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            int half = padding / 2;
            actionContainer.setPadding(half, 0, half, half);
            for (int i = 0; i < mActions.size(); i++) {
                actionContainer.addView(mActions.get(i).buildActionView(mDialog, i));
            }
            root.addView(actionContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        mDialog.setContentView(root);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // This stub fixes the width at 85% of the screen width, so a 1080 px screen gives
            // (int) 918.0 = 918 px. QMUI takes the dialog's width and margins from its theme
            // attributes instead.
            window.setLayout((int) (QMUIDisplayHelper.getScreenWidth(context) * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return mDialog;
    }

    public QMUIDialog show() {
        QMUIDialog dialog = create();
        dialog.show();
        return dialog;
    }

    /** Adds the dialog's content to parent. */
    protected abstract void onCreateContent(QMUIDialog dialog, ViewGroup parent);
}
