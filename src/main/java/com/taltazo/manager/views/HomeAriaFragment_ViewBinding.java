/*
 * Binds the fragment's top bar and recycler view from the inflated layout by id; it fails with a
 * message naming the field if either view is missing or of the wrong type. unbind clears both
 * fields again.
 */
package com.taltazo.manager.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltazo.manager.R;
import com.qmuiteam.qmui.widget.QMUITopBar;

public class HomeAriaFragment_ViewBinding implements Unbinder {
  private HomeAriaFragment fragment;

  @UiThread
  public HomeAriaFragment_ViewBinding(HomeAriaFragment fragment, View source) {
    this.fragment = fragment;

    fragment.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    fragment.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeAriaFragment fragment = this.fragment;
    if (fragment == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    // Clearing the fragment reference before the views means a second unbind throws instead of
    // running again.
    this.fragment = null;

    fragment.mTopBar = null;
    fragment.mRecyclerView = null;
  }
}
