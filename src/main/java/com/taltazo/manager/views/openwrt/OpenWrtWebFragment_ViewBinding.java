/*
 * Binds the web fragment's group list view by id and type from the inflated layout, and clears it
 * again in unbind.
 */
package com.taltazo.manager.views.openwrt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltazo.manager.R;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

public class OpenWrtWebFragment_ViewBinding implements Unbinder {
    private OpenWrtWebFragment target;

    @UiThread
    public OpenWrtWebFragment_ViewBinding(OpenWrtWebFragment target, View source) {
        this.target = target;
        target.mGroupListView = Utils.findRequiredViewAsType(source, R.id.groupListView, "field 'mGroupListView'", QMUIGroupListView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        OpenWrtWebFragment target = this.target;
        // Because target is nulled first, a repeat unbind throws here instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mGroupListView = null;
    }
}
