/*
 * ButterKnife binding for USBFragment that extends the base list fragment's binding. The
 * constructor lets the parent bind its own views first, then binds the top bar and group list.
 */
package com.taltazo.manager.views;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.taltazo.manager.R;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

public class USBFragment_ViewBinding extends BaseListFragment_ViewBinding {
  private USBFragment target;

  @UiThread
  public USBFragment_ViewBinding(USBFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.mGroupListView = Utils.findRequiredViewAsType(source, R.id.groupListView, "field 'mGroupListView'", QMUIGroupListView.class);
  }

  @Override
  public void unbind() {
    USBFragment target = this.target;
    // Clears this class's fields first, then lets the parent clear its own; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mGroupListView = null;

    super.unbind();
  }
}
