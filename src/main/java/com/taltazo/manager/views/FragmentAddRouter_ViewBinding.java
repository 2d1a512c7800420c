/*
 * Binds and unbinds FragmentAddRouter's top bar and group list views by id for ButterKnife. The
 * constructor finds both views in the given root and sets them on the fragment, and unbind nulls
 * those fields and its own target reference.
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

public class FragmentAddRouter_ViewBinding implements Unbinder {
  private FragmentAddRouter target;

  @UiThread
  public FragmentAddRouter_ViewBinding(FragmentAddRouter target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.mGroupListView = Utils.findRequiredViewAsType(source, R.id.groupListView, "field 'mGroupListView'", QMUIGroupListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentAddRouter target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mGroupListView = null;
  }
}
