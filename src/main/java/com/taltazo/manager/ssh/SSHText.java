/*
 * A text field whose input connection refuses deletion. Both delete key events and input-method
 * deletions are turned down, so text already in the field cannot be erased from the keyboard. The
 * constructors and the other overrides only pass through to AppCompatEditText. The behavior lives
 * in the wrapper returned from onCreateInputConnection.
 */
package com.taltazo.manager.ssh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

public class SSHText extends AppCompatEditText {
    public SSHText(Context context) {
        super(context);
    }

    public SSHText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SSHText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
    }

    @Override
    public void setTextAppearance(Context context, int resid) {
        super.setTextAppearance(context, resid);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Wraps the standard connection; mutable true lets the wrapper's target be replaced later.
        return new NoDeleteInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    private class NoDeleteInputConnection extends InputConnectionWrapper {

        public NoDeleteInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // KEYCODE_DEL is the backspace key; returning false reports the event as unhandled and
            // keeps it from reaching the field.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                return false ;
            }
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Deletions coming from the input method are swallowed
            return false;
        }
    }
}
