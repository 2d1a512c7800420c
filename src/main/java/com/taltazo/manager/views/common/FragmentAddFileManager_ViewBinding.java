/*
 * Attaches a FragmentAddFileManager to its inflated layout: the constructor looks up the top bar
 * and grouped list by id and assigns them to the fragment, and unbind releases them.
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

public class FragmentAddFileManager_ViewBinding implements Unbinder {
  private FragmentAddFileManager target;

  @UiThread
  public FragmentAddFileManager_ViewBinding(FragmentAddFileManager target, View source) {
    this.target = target;

    // Required lookups fail at once if the layout has no view with the id or the view has another
    // type.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.mGroupListView = Utils.findRequiredViewAsType(source, R.id.groupListView, "field 'mGroupListView'", QMUIGroupListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentAddFileManager target = this.target;
    // Unbinding twice throws here because the first call already nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mGroupListView = null;
  }
}
