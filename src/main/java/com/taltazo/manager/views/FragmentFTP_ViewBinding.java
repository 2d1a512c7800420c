/*
 * Binds the fragment's top bar and list view fields by looking up their ids in the inflated root
 * view. unbind clears both fields and the stored target, and a second call throws.
 */
package com.taltazo.manager.views;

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
    // The target is cleared on the first unbind, which makes any repeated unbind detectable.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.listView = null;
  }
}
