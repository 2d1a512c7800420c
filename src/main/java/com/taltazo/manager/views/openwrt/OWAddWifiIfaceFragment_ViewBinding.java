/*
 * Fills the fragment's mTopBar and mGroupListView from the inflated view by id and clears them
 * again on unbind. ButterKnife.bind in createView locates and builds this class by its name.
 */
package com.taltazo.manager.views.openwrt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltazo.manager.R;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

public class OWAddWifiIfaceFragment_ViewBinding implements Unbinder {
  private OWAddWifiIfaceFragment target;

  @UiThread
  public OWAddWifiIfaceFragment_ViewBinding(OWAddWifiIfaceFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the layout lacks the id or the view has another type.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.mGroupListView = Utils.findRequiredViewAsType(source, R.id.groupListView, "field 'mGroupListView'", QMUIGroupListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OWAddWifiIfaceFragment target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mGroupListView = null;
  }
}
