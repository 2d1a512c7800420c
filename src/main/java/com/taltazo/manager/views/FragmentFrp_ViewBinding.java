/*
 * Binds FragmentFrp's top bar and group list fields to views in an inflated layout, and nulls them
 * on unbind. The constructor does the lookups at once, each by id with a type cast.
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

public class FragmentFrp_ViewBinding implements Unbinder {
  private FragmentFrp target;

  @UiThread
  public FragmentFrp_ViewBinding(FragmentFrp target, View source) {
    this.target = target;

    // A missing id makes the helper throw with the field name in its message, so binding never
    // leaves these fields null.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.mGroupListView = Utils.findRequiredViewAsType(source, R.id.groupListView, "field 'mGroupListView'", QMUIGroupListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentFrp target = this.target;
    // Clearing target before the fields makes a repeated unbind fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mGroupListView = null;
  }
}
