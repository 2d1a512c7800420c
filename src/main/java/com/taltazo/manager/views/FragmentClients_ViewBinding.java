/*
 * Finds the top bar and group list of FragmentClients in the inflated root, on top of the base
 * list fragment's bindings, and clears them again on unbind.
 */
package com.taltazo.manager.views;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.taltazo.manager.R;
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
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mGroupListView = null;

    // The base class clears its own bindings after this class's fields are nulled.
    super.unbind();
  }
}
