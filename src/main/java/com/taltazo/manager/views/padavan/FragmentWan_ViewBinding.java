/*
 * Extends the base list-fragment binding so a FragmentWan gets its inherited fields plus its own
 * top bar and group list, found by id in the inflated view.
 */
package com.taltazo.manager.views.padavan;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.taltazo.manager.R;
import com.taltazo.manager.views.base.BaseListFragment_ViewBinding;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

public class FragmentWan_ViewBinding extends BaseListFragment_ViewBinding {
  private FragmentWan target;

  @UiThread
  public FragmentWan_ViewBinding(FragmentWan target, View source) {
    // The superclass binds the inherited fields first. Each lookup below throws if the id is
    // missing or holds another view type.
    super(target, source);

    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.mGroupListView = Utils.findRequiredViewAsType(source, R.id.groupListView, "field 'mGroupListView'", QMUIGroupListView.class);
  }

  @Override
  public void unbind() {
    FragmentWan target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mGroupListView = null;

    // Own fields are cleared before super.unbind, which then clears the fields the base class
    // bound.
    super.unbind();
  }
}
