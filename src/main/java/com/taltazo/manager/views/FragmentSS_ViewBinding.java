/*
 * Attaches FragmentSS's two @BindView fields to views found in the inflated layout and clears them
 * on unbind. The base binding for BaseListFragment handles its own fields first on bind and last
 * on unbind.
 */
package com.taltazo.manager.views;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.taltazo.manager.R;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

public class FragmentSS_ViewBinding extends BaseListFragment_ViewBinding {
  private FragmentSS target;

  @UiThread
  public FragmentSS_ViewBinding(FragmentSS target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType fails if the id is missing or has another type, and the quoted field
    // name is used in that error.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.mGroupListView = Utils.findRequiredViewAsType(source, R.id.groupListView, "field 'mGroupListView'", QMUIGroupListView.class);
  }

  @Override
  public void unbind() {
    FragmentSS target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mGroupListView = null;

    super.unbind();
  }
}
