/*
 * Binds a FragmentUpgrade's mGroupListView to the QMUIGroupListView with id groupListView in the
 * given view, and sets it back to null on unbind.
 */
package com.taltazo.manager.views.padavan;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltazo.manager.R;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

public class FragmentUpgrade_ViewBinding implements Unbinder {
  private FragmentUpgrade target;

  @UiThread
  public FragmentUpgrade_ViewBinding(FragmentUpgrade target, View source) {
    this.target = target;

    target.mGroupListView = Utils.findRequiredViewAsType(source, R.id.groupListView, "field 'mGroupListView'", QMUIGroupListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentUpgrade target = this.target;
    // Nulling target before clearing the field makes unbind one-shot, so a second call finds null
    // and throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGroupListView = null;
  }
}
