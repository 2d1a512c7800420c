/*
 * Binds and releases the two views FragmentSS declares with @BindView, after the parent binding
 * handles the base list fragment's views.
 */
package com.taltazo.manager.views.padavan;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.taltazo.manager.R;
import com.taltazo.manager.views.base.BaseListFragment_ViewBinding;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

public class FragmentSS_ViewBinding extends BaseListFragment_ViewBinding {
  private FragmentSS target;

  @UiThread
  public FragmentSS_ViewBinding(FragmentSS target, View source) {
    super(target, source);

    this.target = target;

    // Fails if the layout lacks R.id.topbar or R.id.groupListView or they have other types, using
    // the quoted field name in the message.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.mGroupListView = Utils.findRequiredViewAsType(source, R.id.groupListView, "field 'mGroupListView'", QMUIGroupListView.class);
  }

  @Override
  public void unbind() {
    FragmentSS target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mGroupListView = null;

    super.unbind();
  }
}
