/*
 * Builds a progress dialog in code, with no layout resource: a vertical, centred column that holds
 * an indeterminate spinner above a message text. The Builder collects the style and message and
 * passes them to the constructor. After that, only the message can change.
 */
package com.taltazo.manager.logging;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small dialog with a message and, for style 1, a loading spinner. The message can be changed
 * while the dialog shows, e.g. for "..42%" progress.
 */
public class ProgressDialog extends Dialog {

    private final TextView messageView;

    public ProgressDialog(Context context, int style, CharSequence message) {
        super(context);
        // This must run before setContentView, because Android rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 16 dp to pixels. At density 2.0 the padding is 32 px on each side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        // Any style other than 1 uses GONE, so the spinner takes no space and the text sits alone
        // in the centre.
        spinner.setVisibility(style == 1 ? View.VISIBLE : View.GONE);
        layout.addView(spinner);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setText(message);
        layout.addView(messageView);
        setContentView(layout);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public static class Builder {
        private final Context context;
        private int style = 0;
        /**
         * Empty by default, so create() without setMessage shows a blank text line.
         */
        private CharSequence message = "";

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 1 shows the loading spinner.
         */
        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        /**
         * setType and setIconType write the same field, so the last of the three setters called
         * wins.
         */
        public Builder setType(int type) {
            return setStyle(type);
        }

        public Builder setIconType(int iconType) {
            return setStyle(iconType);
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public ProgressDialog create() {
            return new ProgressDialog(context, style, message);
        }

        public ProgressDialog build() {
            return create();
        }
    }
}
