/*
 * Extends the base list binding for FragmentInternet: the superclass constructor binds the base
 * fields first, then the top bar and group list are looked up by id as required views. unbind
 * clears these two fields, throws if called twice, and then hands over to the base unbind.
 */
package com.taltazo.manager.views;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.taltazo.manager.R;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

public class FragmentInternet_ViewBinding extends BaseListFragment_ViewBinding {
  private FragmentInternet target;

  @UiThread
  public FragmentInternet_ViewBinding(FragmentInternet target, View source) {
    super(target, source);

    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.mGroupListView = Utils.findRequiredViewAsType(source, R.id.groupListView, "field 'mGroupListView'", QMUIGroupListView.class);
  }

  @Override
  public void unbind() {
    FragmentInternet target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mGroupListView = null;

    super.unbind();
  }
}
