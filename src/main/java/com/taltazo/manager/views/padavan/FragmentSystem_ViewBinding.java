/*
 * Fills FragmentSystem's mTopBar and mGroupListView from the given root view after the base
 * binding runs, and clears them again in unbind, which may run only once.
 */
package com.taltazo.manager.views.padavan;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.taltazo.manager.R;
import com.taltazo.manager.views.base.BaseListFragment_ViewBinding;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

public class FragmentSystem_ViewBinding extends BaseListFragment_ViewBinding {
  private FragmentSystem fragment;

  @UiThread
  public FragmentSystem_ViewBinding(FragmentSystem fragment, View source) {
    super(fragment, source);

    this.fragment = fragment;

    // Looks the view up by id and casts it to the given type; the quoted field name is used in the
    // error message if it is missing.
    fragment.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    fragment.mGroupListView = Utils.findRequiredViewAsType(source, R.id.groupListView, "field 'mGroupListView'", QMUIGroupListView.class);
  }

  @Override
  public void unbind() {
    FragmentSystem fragment = this.fragment;
    // fragment is set to null below, so a second unbind call throws here instead of clearing the
    // fields twice.
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    fragment.mTopBar = null;
    fragment.mGroupListView = null;

    super.unbind();
  }
}
