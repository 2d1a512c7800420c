/*
 * Binds the three views that FragmentLog declares with @BindView: the top bar, the log text view
 * and the scroll view. It finds each by id and fails if one is missing or of another type. unbind
 * nulls them and throws if called a second time; unlike the FragmentInternet binding, it has no
 * superclass binding to call.
 */
package com.taltazo.manager.views.padavan;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltazo.manager.R;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView;

public class FragmentLog_ViewBinding implements Unbinder {
    private FragmentLog mTarget;

    @UiThread
    public FragmentLog_ViewBinding(FragmentLog target, View source) {
        mTarget = target;

        target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
        target.logView = Utils.findRequiredViewAsType(source, R.id.logView, "field 'logView'", QMUISpanTouchFixTextView.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FragmentLog target = mTarget;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        mTarget = null;

        target.mTopBar = null;
        target.logView = null;
        target.scrollView = null;
    }
}
