/*
 * Binds and unbinds the two views that FragmentInternet declares with @BindView, on top of the
 * base class binding. The constructor lets the superclass bind its own fields first, then finds
 * the top bar and group list by id and fails if either is missing or of the wrong type. unbind
 * nulls them, throws on a second call and then hands over to the superclass.
 */
package com.taltazo.manager.views.padavan;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.taltazo.manager.R;
import com.taltazo.manager.views.base.BaseListFragment_ViewBinding;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

public class FragmentInternet_ViewBinding extends BaseListFragment_ViewBinding {
    private FragmentInternet mTarget;

    @UiThread
    public FragmentInternet_ViewBinding(FragmentInternet target, View source) {
        super(target, source);

        mTarget = target;


        target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
        target.mGroupListView = Utils.findRequiredViewAsType(source, R.id.groupListView, "field 'mGroupListView'", QMUIGroupListView.class);
    }

    @Override
    public void unbind() {
        FragmentInternet target = mTarget;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        mTarget = null;

        target.mTopBar = null;
        target.mGroupListView = null;

        super.unbind();
    }
}
