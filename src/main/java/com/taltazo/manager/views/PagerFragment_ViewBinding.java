/*
 * Binds PagerFragment's group list by id into its field and clears it on unbind. The constructor
 * fails if the layout has no R.id.groupListView of that type, and a second unbind throws because
 * the fragment reference is dropped first.
 */
package com.taltazo.manager.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltazo.manager.R;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

public class PagerFragment_ViewBinding implements Unbinder {
  private PagerFragment fragment;

  @UiThread
  public PagerFragment_ViewBinding(PagerFragment fragment, View view) {
    this.fragment = fragment;

    fragment.mGroupListView = Utils.findRequiredViewAsType(view, R.id.groupListView, "field 'mGroupListView'", QMUIGroupListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PagerFragment fragment = this.fragment;
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    fragment.mGroupListView = null;
  }
}
