/*
 * Shows a list of choices in a dialog that fills the right-hand side of the screen, sliding in
 * from the right on show and sliding out before the window really closes. The Builder collects
 * items and optional header views, inflates a title and list layout, and hands that view to a new
 * dialog. Its nested adapter binds each item to a reusable row and passes taps to the caller
 * together with the item's tag. The dialog keeps whatever view was set as content so both
 * animations can run on it, and a flag stops a second dismiss from restarting the exit animation.
 */
package com.taltazo.manager.views.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltazo.manager.R;

import java.util.ArrayList;
import java.util.List;

public class BottomSheetDialog extends Dialog {

    /**
     * Set by every setContentView override and used as the target of both animations; while it is
     * null neither animation runs.
     */
    private View contentView;
    /**
     * Called at the end of each show(), after the enter animation has started; the Builder uses it
     * to scroll a height-capped list to the selected row.
     */
    private OnSheetShowListener showListener;
    /**
     * True from the start of the exit animation until it ends, so dismiss() calls in between are
     * ignored.
     */
    private boolean animating = false;

    public BottomSheetDialog(Context context) {
        super(context, R.style.QMUI_BottomSheet);
    }

    public void setShowListener(OnSheetShowListener mShowListener) {
        this.showListener = mShowListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pads the decor view by the status bar height, so the content starts below the status bar
        // even though the window is made full height below.
        getWindow().getDecorView().setPadding(0, com.qmuiteam.qmui.util.QMUIDisplayHelper.getStatusBarHeight(getContext()), 0, 0);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Full height and pinned to the right edge make the dialog a vertical panel on that side.
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        // The panel is a third of the screen width, capped at the screen height; on a 1920 by 1080
        // landscape screen that is 640, under the 1080 cap, so 640 is kept.
        int width = com.qmuiteam.qmui.util.QMUIDisplayHelper.getScreenWidth(getContext()) / 3;
        int maxWidth = com.qmuiteam.qmui.util.QMUIDisplayHelper.getScreenHeight(getContext());
        width = width >= maxWidth ? maxWidth : width;
        layoutParams.width = width;
        getWindow().setAttributes(layoutParams);
        // Tapping outside cancels the dialog, and Dialog.cancel goes through dismiss(), so it also
        // animates out.
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with no parent means the root's layout parameters in the resource are not
        // applied; the view is kept for the animations.
        contentView = LayoutInflater.from(getContext()).inflate(layoutResID, null);
        super.setContentView(contentView);
    }

    @Override
    public void setContentView(@NonNull View view, ViewGroup.LayoutParams params) {
        contentView = view;
        super.setContentView(view, params);
    }

    @Override
    public void setContentView(@NonNull View view) {
        contentView = view;
        super.setContentView(view);
    }

    /**
     * Slides the content in from one full width of its own to the right while fading in, over 100
     * milliseconds with deceleration; fillAfter holds the end state.
     */
    private void animateIn() {
        if (contentView != null) {
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 1f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f
            );
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(translateAnimation);
            animationSet.addAnimation(alphaAnimation);
            animationSet.setInterpolator(new DecelerateInterpolator());
            animationSet.setDuration(100);
            animationSet.setFillAfter(true);
            contentView.startAnimation(animationSet);
        }
    }

    /**
     * Reverses the enter animation, and the window is only closed once that animation finishes, so
     * the slide is visible before the dialog goes away.
     */
    private void animateOut() {
        if (contentView != null) {
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f
            );
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(translateAnimation);
            animationSet.addAnimation(alphaAnimation);
            animationSet.setInterpolator(new DecelerateInterpolator());
            animationSet.setDuration(100);
            animationSet.setFillAfter(true);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                    // The real dismissal is posted to the view's queue instead of running inside
                    // the animation callback.
                    contentView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // BottomSheetDialog.super reaches Dialog's own dismiss, bypassing
                                // the override that would start the exit animation again.
                                BottomSheetDialog.super.dismiss();
                            } catch (Exception e) {
                                com.qmuiteam.qmui.QMUILog.d("QMUISideSheet", "dismiss error\n" + Log.getStackTraceString(e));
                            }
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            contentView.startAnimation(animationSet);
        }
    }

    @Override
    public void show() {
        // super.show() runs first; on the first call it also triggers onCreate, which sizes the
        // window before the enter animation starts.
        super.show();
        animateIn();
        if (showListener != null) {
            showListener.onShow();
        }
    }

    @Override
    public void dismiss() {
        // The window is not closed here but when the exit animation ends; a call made while that
        // animation runs is dropped.
        if (!animating) {
            animateOut();
        }

    }

    /**
     * Collects items and settings, then build() creates the dialog and its list in one pass; it
     * keeps the dialog and list view so the adapter and click handling can reach them later.
     */
    public static class Builder {

        private Context context;
        private List<Item> items;
        private List<View> headerViews;
        private OnItemClickListener onItemClickListener;
        private DialogInterface.OnDismissListener onDismissListener;
        private BaseAdapter adapter;
        private ListView listView;
        private TextView titleView;
        private String title;
        private BottomSheetDialog dialog;
        /**
         * When true, the row at selectedIndex shows a check mark taken from a stub that is
         * inflated on first use.
         */
        private boolean showMarks;
        /**
         * Defaults to 0; it picks the marked row and the row scrolled to when the list height is
         * capped.
         */
        private int selectedIndex;

        public Builder(Context context, boolean showMarks) {
            this.context = context;
            this.items = new ArrayList<>();
            this.headerViews = new ArrayList<>();
            this.showMarks = showMarks;
        }

        public Builder setSelectedIndex(int index) {
            this.selectedIndex = index;
            return this;
        }

        /**
         * An image id of 0 means no icon, and the row's image view is then hidden.
         */
        public Builder addItem(int image, String title, String tag) {
            Drawable drawable = image == 0 ? null : ContextCompat.getDrawable(context, image);
            items.add(new Item(drawable, title, tag));
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener l) {
            this.onItemClickListener = l;
            return this;
        }

        public BottomSheetDialog build() {
            // The dialog is created before the content is inflated because inflateContent may
            // register a show listener on it.
            dialog = new BottomSheetDialog(context);
            View view = inflateContent();
            // The content fills the panel's width and wraps its height.
            dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (this.onDismissListener != null) {
                dialog.setOnDismissListener(onDismissListener);
            }
            return dialog;
        }

        private View inflateContent() {
            View view = View.inflate(context, getLayoutRes(), null);
            titleView = view.findViewById(R.id.title);
            listView = view.findViewById(R.id.listview);
            // A null or empty title hides the title view completely.
            if (title == null || title.length() == 0) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            }
            if (headerViews.size() > 0) {
                for (View header : headerViews) {
                    listView.addHeaderView(header);
                }
            }
            // Only a list taller than the limit gets a fixed height, and only then is the selected
            // row scrolled into view on show; a shorter list wraps its content.
            if (exceedsMaxHeight()) {
                listView.getLayoutParams().height = getMaxHeight();
                dialog.setShowListener(new OnSheetShowListener() {
                    @Override
                    public void onShow() {
                        listView.setSelection(selectedIndex);
                    }
                });
            }
            adapter = new ItemAdapter();
            listView.setAdapter(adapter);
            return view;
        }

        /**
         * Estimates the list height without laying it out: rows times the theme's item height,
         * plus each header's measured height, plus the title height when a title is set. With a
         * 100-pixel item height, 18 items and no header or title, 1800 exceeds the 1536 limit of a
         * 1920-pixel-high screen.
         */
        private boolean exceedsMaxHeight() {
            int totalHeight = com.qmuiteam.qmui.util.QMUIResHelper.getAttrDimen(context, R.attr.qmui_bottom_sheet_list_item_height) * items.size();
            if (headerViews.size() > 0) {
                for (View header : headerViews) {
                    // A header not yet measured is measured with zero specs, which Android reads
                    // as unspecified, so it reports its natural size.
                    if (header.getMeasuredHeight() == 0) {
                        header.measure(0, 0);  //计算宽高
                    }
                    totalHeight += header.getMeasuredHeight();
                }
            }
            // inflateContent finds titleView before this check runs, so a set title's height is
            // counted.
            if (titleView != null && !com.qmuiteam.qmui.util.QMUILangHelper.isNullOrEmpty(this.title)) {
                totalHeight += com.qmuiteam.qmui.util.QMUIResHelper.getAttrDimen(context, R.attr.qmui_bottom_sheet_title_height);
            }
            return totalHeight > getMaxHeight();
        }

        /**
         * The list may take 80 percent of the screen height, truncated to whole pixels; subclasses
         * can change this.
         */
        protected int getMaxHeight() {
            return (int) (com.qmuiteam.qmui.util.QMUIDisplayHelper.getScreenHeight(context) * 0.8);
        }

        /**
         * A subclass can supply another layout, which must still contain views with the title and
         * listview ids.
         */
        protected int getLayoutRes() {
            return R.layout.qmui_bottom_sheet_list;
        }

        /**
         * Binds items to rows, reusing row views through a ViewHolder kept in each view's tag.
         */
        private class ItemAdapter extends BaseAdapter {

            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return getItemAt(position);
            }

            public Item getItemAt(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Every row reports id 0, so ids do not tell rows apart.
                return 0;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                final Item item = getItemAt(position);
                ViewHolder holder;
                // A new row looks up its child views once; a recycled row takes them back from its
                // tag.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.qmui_bottom_sheet_list_item, parent, false);
                    holder = new ViewHolder();
                    holder.icon = convertView.findViewById(R.id.bottom_dialog_list_item_img);
                    holder.title = (TextView) convertView.findViewById(R.id.bottom_dialog_list_item_title);
                    holder.markStub = convertView.findViewById(R.id.bottom_dialog_list_item_mark_view_stub);
                    holder.redDot = convertView.findViewById(R.id.bottom_dialog_list_item_point);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                if (item.icon == null) {
                    holder.icon.setVisibility(View.GONE);
                } else {
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.icon.setImageDrawable(item.icon);
                    // Every icon that is shown gets the chart library's orange tint.
                    holder.icon.setColorFilter(lecho.lib.hellocharts.util.ChartUtils.COLOR_ORANGE);
                }
                holder.title.setText(item.title);
                // The red dot marks an item until its row is tapped.
                if (item.marked) {
                    holder.redDot.setVisibility(View.VISIBLE);
                } else {
                    holder.redDot.setVisibility(View.GONE);
                }
                // A disabled item greys out both its title and its row view.
                if (item.disabled) {
                    holder.title.setEnabled(false);
                    convertView.setEnabled(false);
                } else {
                    holder.title.setEnabled(true);
                    convertView.setEnabled(true);
                }

                if (showMarks) {
                    // The stub is inflated on first use and the holder keeps the inflated view in
                    // its place, so a recycled row does not inflate again.
                    if (holder.markStub instanceof ViewStub) {
                        holder.markStub = ((ViewStub) holder.markStub).inflate();
                    }
                    if (selectedIndex == position) {
                        holder.markStub.setVisibility(View.VISIBLE);
                    } else {
                        holder.markStub.setVisibility(View.GONE);
                    }
                } else {
                    holder.markStub.setVisibility(View.GONE);
                }
                // A final copy of the holder is needed for the anonymous listener.
                final ViewHolder holder1 = holder;
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping clears the dot both on the item and on the row, so it stays
                        // cleared when the row is rebound.
                        if (item.marked) {
                            item.marked = false;
                            holder1.redDot.setVisibility(View.GONE);
                        }
                        if (showMarks) {
                        }
                        if (onItemClickListener != null) {
                            // The callback gets the built dialog, the tapped row, the position in
                            // items and the item's tag; nothing here closes the dialog.
                            onItemClickListener.onItemClick(dialog, v, position, item.tag);
                        }
                    }
                });
                return convertView;
            }
        }

        private static class ViewHolder {
            ImageView icon;
            TextView title;
            View markStub;
            View redDot;
        }

        /**
         * One list entry; its tag is the value handed back on click.
         */
        private static class Item {
            String title;
            Drawable icon = null;
            String tag = "";
            boolean marked = false;
            boolean disabled = false;

            public Item(Drawable image, String title, String tag) {
                this.icon = image;
                this.title = title;
                this.tag = tag;
            }
        }

        public interface OnItemClickListener {
            void onItemClick(BottomSheetDialog dialog, View itemView, int position, String tag);
        }
    }

    /**
     * Fired from show() after the enter animation has started.
     */
    public interface OnSheetShowListener {
        void onShow();
    }
}
