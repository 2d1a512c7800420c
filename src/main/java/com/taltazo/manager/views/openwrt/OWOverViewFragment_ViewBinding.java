/*
 * Binds the overview fragment's top bar and group list view from an inflated layout, on top of the
 * bindings of the base list fragment, and releases them in unbind. The constructor runs the parent
 * binding first. unbind clears this class's fields and then hands off to the parent's unbind.
 */
package com.taltazo.manager.views.openwrt;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.taltazo.manager.R;
import com.taltazo.manager.views.base.BaseListFragment_ViewBinding;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

public class OWOverViewFragment_ViewBinding extends BaseListFragment_ViewBinding {
    private OWOverViewFragment target;

    @UiThread
    public OWOverViewFragment_ViewBinding(OWOverViewFragment target, View source) {
        super(target, source);
        this.target = target;
        target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
        target.mGroupListView = Utils.findRequiredViewAsType(source, R.id.groupListView, "field 'mGroupListView'", QMUIGroupListView.class);
    }

    @Override
    public void unbind() {
        OWOverViewFragment target = this.target;
        // A second unbind call finds target already nulled and throws here instead of clearing the
        // fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mTopBar = null;
        target.mGroupListView = null;
        super.unbind();
    }
}
