/*
 * Sets HomeSettingsFragment's three view fields from a view tree and clears them again in unbind.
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
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout;

/**
 * Binds HomeSettingsFragment's annotated fields to views in the inflated layout.
 */
public class HomeSettingsFragment_ViewBinding implements Unbinder {
  private HomeSettingsFragment target;

  @UiThread
  public HomeSettingsFragment_ViewBinding(HomeSettingsFragment target, View source) {
    this.target = target;

    // Each lookup by id is required: a missing or wrong-typed view throws, and the quoted field is
    // named in the message.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.mGroupListView = Utils.findRequiredViewAsType(source, R.id.groupListView, "field 'mGroupListView'", QMUIGroupListView.class);
    target.pullRefreshLayout = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh, "field 'pullRefreshLayout'", QMUIPullRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeSettingsFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the fragment's references to the old views.
    target.mTopBar = null;
    target.mGroupListView = null;
    target.pullRefreshLayout = null;
  }
}
