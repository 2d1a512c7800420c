/*
 * Links FragmentAddRouter's two view fields to the views with ids topbar and groupListView in the
 * given layout, and fails if either view is missing or of the wrong type. Unbinding sets both
 * fields back to null.
 */
package com.taltazo.manager.views.common;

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
    // unbind may run only once, because target is set to null and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mGroupListView = null;
  }
}
