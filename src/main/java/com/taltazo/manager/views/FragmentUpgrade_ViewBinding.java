/*
 * Binds FragmentUpgrade's one group list view by id and clears it again. ButterKnife.bind finds
 * this class by its name, and the constructor fails when the layout lacks R.id.groupListView or
 * holds another view type there.
 */
package com.taltazo.manager.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltazo.manager.R;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

public class FragmentUpgrade_ViewBinding implements Unbinder {
  private FragmentUpgrade fragment;

  @UiThread
  public FragmentUpgrade_ViewBinding(FragmentUpgrade fragment, View view) {
    this.fragment = fragment;

    fragment.mGroupListView = Utils.findRequiredViewAsType(view, R.id.groupListView, "field 'mGroupListView'", QMUIGroupListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentUpgrade fragment = this.fragment;
    // A second unbind throws, because the first one drops the fragment reference.
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    fragment.mGroupListView = null;
  }
}
