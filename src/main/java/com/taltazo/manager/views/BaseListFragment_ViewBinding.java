/*
 * Butter Knife binding for BaseListFragment. The constructor looks up the required pull_to_refresh
 * view in source, checks its class and stores it in the fragment's field, so a layout without that
 * id fails at bind time. unbind clears the field again.
 */
package com.taltazo.manager.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltazo.manager.R;
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout;

public class BaseListFragment_ViewBinding implements Unbinder {
    private BaseListFragment target;

    @UiThread
    public BaseListFragment_ViewBinding(BaseListFragment target, View source) {
        this.target = target;

        target.mPullRefreshLayout = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh, "field 'mPullRefreshLayout'", QMUIPullRefreshLayout.class);
    }

    /**
     * Nulling target before the field makes a second unbind find null and throw, instead of
     * clearing twice.
     */
    @Override
    @CallSuper
    public void unbind() {
        BaseListFragment target = this.target;
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.mPullRefreshLayout = null;
        }
    }
}
