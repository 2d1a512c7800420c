/*
 * Connects FragmentClients to its layout: after the parent binding has set BaseListFragment's
 * views, it finds the top bar and group list by id in the root view and stores them in the
 * fragment's fields. unbind nulls those fields, then lets the parent clear its own.
 */
package com.taltazo.manager.views.padavan;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.taltazo.manager.R;
import com.taltazo.manager.views.base.BaseListFragment_ViewBinding;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

public class FragmentClients_ViewBinding extends BaseListFragment_ViewBinding {
  private FragmentClients target;

  @UiThread
  public FragmentClients_ViewBinding(FragmentClients target, View source) {
    super(target, source);

    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.mGroupListView = Utils.findRequiredViewAsType(source, R.id.groupListView, "field 'mGroupListView'", QMUIGroupListView.class);
  }

  @Override
  public void unbind() {
    FragmentClients target = this.target;
    // A second unbind throws, because the target was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mGroupListView = null;

    // The parent's views are cleared only after this class's fields.
    super.unbind();
  }
}
