// Stands in for the QMUI library's class QMUIDialog (a small working replacement).
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog without a window title; its builders below make the content.
 */
public class QMUIDialog extends Dialog {

    QMUIDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** A dialog showing a message. */
    public static class MessageDialogBuilder extends QMUIDialogBuilder<MessageDialogBuilder> {
        private CharSequence mMessage;

        public MessageDialogBuilder(Context context) {
            super(context);
        }

        public MessageDialogBuilder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        @Override
        protected void onCreateContent(QMUIDialog dialog, ViewGroup parent) {
            if (mMessage == null || mMessage.length() == 0) {
                return;
            }
            Context context = parent.getContext();
            TextView messageView = new TextView(context);
            messageView.setText(mMessage);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            messageView.setTextColor(0xFF666666);
            messageView.setLineSpacing(QMUIDisplayHelper.dp2px(context, 2), 1.0f);
            int padding = QMUIDisplayHelper.dp2px(context, 20);
            messageView.setPadding(padding, padding / 2, padding, padding);
            ScrollView scrollView = new ScrollView(context);
            scrollView.addView(messageView);
            parent.addView(scrollView);
        }
    }

    /** A dialog with one text field; the text typed is read back through getEditText(). */
    public static class EditTextDialogBuilder extends QMUIDialogBuilder<EditTextDialogBuilder> {
        private final EditText mEditText;
        private int mInputType = InputType.TYPE_CLASS_TEXT;

        public EditTextDialogBuilder(Context context) {
            super(context);
            mEditText = new EditText(context);
        }

        public EditTextDialogBuilder setInputType(int inputType) {
            mInputType = inputType;
            return this;
        }

        public EditText getEditText() {
            return mEditText;
        }

        @Override
        protected void onCreateContent(QMUIDialog dialog, ViewGroup parent) {
            mEditText.setInputType(mInputType);
            if (mEditText.getParent() != null) {
                ((ViewGroup) mEditText.getParent()).removeView(mEditText);
            }
            int padding = QMUIDisplayHelper.dp2px(parent.getContext(), 20);
            LinearLayout wrapper = new LinearLayout(parent.getContext());
            wrapper.setPadding(padding, padding / 2, padding, padding / 2);
            wrapper.addView(mEditText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            parent.addView(wrapper);
        }
    }

    /** A dialog whose content is inflated from a layout; its views are found on the dialog. */
    public static class CustomDialogBuilder extends QMUIDialogBuilder<CustomDialogBuilder> {
        private int mLayoutId;

        public CustomDialogBuilder(Context context) {
            super(context);
        }

        public CustomDialogBuilder setLayout(int layoutResId) {
            mLayoutId = layoutResId;
            return this;
        }

        @Override
        protected void onCreateContent(QMUIDialog dialog, ViewGroup parent) {
            parent.addView(LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false));
        }
    }

    /**
     * A single-choice list. A click marks the item and hands the dialog and the item's index to
     * the listener.
     */
    public static class CheckableDialogBuilder extends QMUIDialogBuilder<CheckableDialogBuilder> {
        private final List<CharSequence> mItems = new ArrayList<>();
        private DialogInterface.OnClickListener mOnClickListener;
        private int mCheckedIndex = -1;

        public CheckableDialogBuilder(Context context) {
            super(context);
        }

        public CheckableDialogBuilder setCheckedIndex(int checkedIndex) {
            mCheckedIndex = checkedIndex;
            return this;
        }

        public CheckableDialogBuilder addItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            for (CharSequence item : items) {
                mItems.add(item);
            }
            mOnClickListener = listener;
            return this;
        }

        @Override
        protected void onCreateContent(final QMUIDialog dialog, ViewGroup parent) {
            Context context = parent.getContext();
            final LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            int padding = QMUIDisplayHelper.dp2px(context, 20);
            TypedValue checkMark = new TypedValue();
            boolean hasCheckMark = context.getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorSingle, checkMark, true);
            for (int i = 0; i < mItems.size(); i++) {
                final int index = i;
                CheckedTextView itemView = new CheckedTextView(context);
                itemView.setText(mItems.get(i));
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                itemView.setTextColor(Color.BLACK);
                itemView.setMinHeight(QMUIDisplayHelper.dp2px(context, 48));
                itemView.setGravity(Gravity.CENTER_VERTICAL);
                itemView.setPadding(padding, 0, padding, 0);
                if (hasCheckMark) {
                    itemView.setCheckMarkDrawable(checkMark.resourceId);
                }
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCheckedIndex = index;
                        markChecked(list);
                        if (mOnClickListener != null) {
                            mOnClickListener.onClick(dialog, index);
                        }
                    }
                });
                list.addView(itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            markChecked(list);
            ScrollView scrollView = new ScrollView(context);
            scrollView.addView(list);
            parent.addView(scrollView);
        }

        private void markChecked(LinearLayout list) {
            for (int i = 0; i < list.getChildCount(); i++) {
                ((CheckedTextView) list.getChildAt(i)).setChecked(i == mCheckedIndex);
            }
        }
    }

    /**
     * A dialog whose content the subclass builds in onBuildContent; the content scrolls when it is
     * taller than the screen allows.
     */
    public static abstract class AutoResizeDialogBuilder extends QMUIDialogBuilder<AutoResizeDialogBuilder> {

        public AutoResizeDialogBuilder(Context context) {
            super(context);
        }

        public abstract View onBuildContent(QMUIDialog dialog, ScrollView parent);

        @Override
        protected void onCreateContent(QMUIDialog dialog, ViewGroup parent) {
            // This stub only wraps the built content in a ScrollView and does nothing more when
            // the window changes height, such as when the soft keyboard opens. QMUI's builder also
            // resizes the scroll area to fit the space left in the window.
            ScrollView scrollView = new ScrollView(parent.getContext());
            View content = onBuildContent(dialog, scrollView);
            if (content != null) {
                scrollView.addView(content);
            }
            parent.addView(scrollView);
        }
    }
}
