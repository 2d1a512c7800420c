/*
 * ButterKnife binder that looks up the top bar and the group list by id in the inflated view and
 * assigns them to the fragment's fields, then clears those fields again on unbind.
 */
package com.taltazo.manager.views;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.taltazo.manager.R;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

public class FragmentSystem_ViewBinding extends BaseListFragment_ViewBinding {
  private FragmentSystem target;

  @UiThread
  public FragmentSystem_ViewBinding(FragmentSystem target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType fails if the id is missing from source or the view has another type.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.mGroupListView = Utils.findRequiredViewAsType(source, R.id.groupListView, "field 'mGroupListView'", QMUIGroupListView.class);
  }

  @Override
  public void unbind() {
    FragmentSystem target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mGroupListView = null;

    super.unbind();
  }
}
