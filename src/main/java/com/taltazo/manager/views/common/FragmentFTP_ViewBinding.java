/*
 * Connects FragmentFTP's two bound fields to the views of the inflated layout and clears them
 * again. The constructor looks up each view by id and type and fails if either one is missing.
 * unbind sets both fields to null and throws if it is called a second time.
 */
package com.taltazo.manager.views.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltazo.manager.R;
import com.qmuiteam.qmui.widget.QMUITopBar;

public class FragmentFTP_ViewBinding implements Unbinder {
  private FragmentFTP target;

  @UiThread
  public FragmentFTP_ViewBinding(FragmentFTP target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentFTP target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any repeated unbind fail the check above.
    this.target = null;

    target.mTopBar = null;
    target.listView = null;
  }
}
