// Stands in for the QMUI library's class QMUICommonListItemView (a small working replacement).
package com.qmuiteam.qmui.widget.grouplist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

/**
 * One row of a QMUIGroupListView: an optional icon, the text with its detail text (beside it in
 * orientation 1, under it in orientation 0) and an accessory on the right: nothing, a chevron or
 * a switch. The switch exists once the row has had the switch accessory type.
 */
public class QMUICommonListItemView extends RelativeLayout {

    public static final int ACCESSORY_TYPE_NONE = 0;
    public static final int ACCESSORY_TYPE_CHEVRON = 1;
    public static final int ACCESSORY_TYPE_SWITCH = 2;

    private static final int VERTICAL = 0;
    private static final int HORIZONTAL = 1;

    private final ImageView mImageView;
    private final LinearLayout mTextContainer;
    private final TextView mTextView;
    private final TextView mDetailTextView;
    private final LinearLayout mAccessoryView;
    private CheckBox mSwitch;

    public QMUICommonListItemView(Context context) {
        super(context);
        int padding = QMUIDisplayHelper.dp2px(context, 16);
        setPadding(padding, 0, padding, 0);
        setMinimumHeight(QMUIDisplayHelper.dp2px(context, 56));
        setBackgroundColor(Color.WHITE);

        mImageView = new ImageView(context);
        mImageView.setId(View.generateViewId());
        mImageView.setVisibility(GONE);
        LayoutParams imageLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageLp.addRule(ALIGN_PARENT_LEFT);
        imageLp.addRule(CENTER_VERTICAL);
        imageLp.rightMargin = QMUIDisplayHelper.dp2px(context, 12);
        addView(mImageView, imageLp);

        mAccessoryView = new LinearLayout(context);
        mAccessoryView.setId(View.generateViewId());
        mAccessoryView.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams accessoryLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        accessoryLp.addRule(ALIGN_PARENT_RIGHT);
        accessoryLp.addRule(CENTER_VERTICAL);
        addView(mAccessoryView, accessoryLp);

        mTextContainer = new LinearLayout(context);
        LayoutParams textLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLp.addRule(RIGHT_OF, mImageView.getId());
        textLp.addRule(LEFT_OF, mAccessoryView.getId());
        textLp.addRule(CENTER_VERTICAL);
        addView(mTextContainer, textLp);

        mTextView = new TextView(context);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTextView.setTextColor(0xFF333333);
        mTextView.setSingleLine(true);
        mTextView.setEllipsize(TextUtils.TruncateAt.END);
        mTextContainer.addView(mTextView);

        mDetailTextView = new TextView(context);
        mDetailTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mDetailTextView.setTextColor(0xFF999999);
        mDetailTextView.setVisibility(GONE);
        mTextContainer.addView(mDetailTextView);

        setOrientation(HORIZONTAL);
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    public CharSequence getText() {
        return mTextView.getText();
    }

    public void setDetailText(CharSequence text) {
        mDetailTextView.setText(text);
        mDetailTextView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public CharSequence getDetailText() {
        return mDetailTextView.getText();
    }

    public TextView getTextView() {
        return mTextView;
    }

    public TextView getDetailTextView() {
        return mDetailTextView;
    }

    /** The switch of a row with the switch accessory type; null for a row that never had one. */
    public CheckBox getSwitch() {
        return mSwitch;
    }

    public void setImageDrawable(Drawable drawable) {
        mImageView.setImageDrawable(drawable);
        mImageView.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    /** 1 puts the detail text to the right of the text, 0 under it. */
    public void setOrientation(int orientation) {
        LinearLayout.LayoutParams textLp;
        LinearLayout.LayoutParams detailLp;
        if (orientation == HORIZONTAL) {
            mTextContainer.setOrientation(LinearLayout.HORIZONTAL);
            mTextContainer.setGravity(Gravity.CENTER_VERTICAL);
            textLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            detailLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            detailLp.leftMargin = QMUIDisplayHelper.dp2px(getContext(), 12);
            mDetailTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            mTextContainer.setOrientation(LinearLayout.VERTICAL);
            mTextContainer.setGravity(Gravity.LEFT);
            textLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            detailLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            detailLp.topMargin = QMUIDisplayHelper.dp2px(getContext(), 4);
            mDetailTextView.setGravity(Gravity.LEFT);
        }
        mTextView.setLayoutParams(textLp);
        mDetailTextView.setLayoutParams(detailLp);
    }

    public void setAccessoryType(int type) {
        mAccessoryView.removeAllViews();
        // This stub handles only types 0 to 2. QMUI's type 3, a custom accessory view, falls to
        // the default branch here, which hides the accessory.
        switch (type) {
            case ACCESSORY_TYPE_CHEVRON:
                TextView chevron = new TextView(getContext());
                chevron.setText("\u203A");
                chevron.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                chevron.setTextColor(0xFFC7C7CC);
                chevron.setPadding(QMUIDisplayHelper.dp2px(getContext(), 8), 0, 0, 0);
                mAccessoryView.addView(chevron);
                mAccessoryView.setVisibility(VISIBLE);
                break;
            case ACCESSORY_TYPE_SWITCH:
                if (mSwitch == null) {
                    mSwitch = new CheckBox(getContext());
                }
                mAccessoryView.addView(mSwitch);
                mAccessoryView.setVisibility(VISIBLE);
                break;
            default:
                mAccessoryView.setVisibility(GONE);
                break;
        }
    }
}
