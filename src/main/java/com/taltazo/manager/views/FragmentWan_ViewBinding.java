/*
 * Binds FragmentWan's top bar and group list by id on top of the views its parent binding handles,
 * and clears them again. The parent constructor runs first. unbind throws if called twice, clears
 * this class's two fields, and then lets super.unbind clear the rest.
 */
package com.taltazo.manager.views;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.taltazo.manager.R;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

public class FragmentWan_ViewBinding extends BaseListFragment_ViewBinding {
  private FragmentWan fragment;

  @UiThread
  public FragmentWan_ViewBinding(FragmentWan fragment, View view) {
    super(fragment, view);
    this.fragment = fragment;

    fragment.mTopBar = Utils.findRequiredViewAsType(view, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    fragment.mGroupListView = Utils.findRequiredViewAsType(view, R.id.groupListView, "field 'mGroupListView'", QMUIGroupListView.class);
  }

  @Override
  public void unbind() {
    FragmentWan fragment = this.fragment;
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    fragment.mTopBar = null;
    fragment.mGroupListView = null;

    super.unbind();
  }
}
