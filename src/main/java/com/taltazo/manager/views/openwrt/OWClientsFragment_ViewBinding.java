/*
 * Assigns the fragment's top bar and group list fields to views found by id in the inflated
 * layout, after the base binding has bound its own fields, and clears both fields on unbind.
 */
package com.taltazo.manager.views.openwrt;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.taltazo.manager.R;
import com.taltazo.manager.views.base.BaseListFragment_ViewBinding;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

public class OWClientsFragment_ViewBinding extends BaseListFragment_ViewBinding {
  private OWClientsFragment fragment;

  @UiThread
  public OWClientsFragment_ViewBinding(OWClientsFragment fragment, View source) {
    super(fragment, source);
    this.fragment = fragment;
    // findRequiredViewAsType fails if the id is missing or the view has another type, so the
    // layout must contain both views.
    fragment.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    fragment.mGroupListView = Utils.findRequiredViewAsType(source, R.id.groupListView, "field 'mGroupListView'", QMUIGroupListView.class);
  }

  @Override
  public void unbind() {
    OWClientsFragment fragment = this.fragment;
    // A second unbind throws, because the first one clears the fragment reference.
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;
    fragment.mTopBar = null;
    fragment.mGroupListView = null;
    super.unbind();
  }
}
