/*
 * Butter Knife binding that assigns FragmentAddAria2's top bar and group list fields from the
 * layout by id and type, and clears them again in unbind.
 */
package com.taltazo.manager.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltazo.manager.R;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

public class FragmentAddAria2_ViewBinding implements Unbinder {
    private FragmentAddAria2 target;

    @UiThread
    public FragmentAddAria2_ViewBinding(FragmentAddAria2 target, View source) {
        this.target = target;

        // A missing id or a wrong view class fails here, with the field name in the message.
        target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
        target.mGroupListView = Utils.findRequiredViewAsType(source, R.id.groupListView, "field 'mGroupListView'", QMUIGroupListView.class);
    }

    /**
     * A second call throws because target is already null. Otherwise both view references are
     * dropped.
     */
    @Override
    @CallSuper
    public void unbind() {
        FragmentAddAria2 target = this.target;
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.mTopBar = null;
            target.mGroupListView = null;
        }
    }
}
