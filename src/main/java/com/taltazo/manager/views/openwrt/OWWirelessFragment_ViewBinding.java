/*
 * Finds the wireless fragment's required group list view in the inflated view and assigns it to
 * the fragment, then nulls that reference again in unbind.
 */
package com.taltazo.manager.views.openwrt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltazo.manager.R;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

public class OWWirelessFragment_ViewBinding implements Unbinder {
    private OWWirelessFragment target;

    @UiThread
    public OWWirelessFragment_ViewBinding(OWWirelessFragment target, View source) {
        this.target = target;
        target.mGroupListView = Utils.findRequiredViewAsType(source, R.id.groupListView, "field 'mGroupListView'", QMUIGroupListView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        OWWirelessFragment target = this.target;
        // Because target is nulled first, any repeat unbind call fails with this exception.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mGroupListView = null;
    }
}
