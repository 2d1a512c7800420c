/*
 * Fills the top bar and recycler view fields of HomeFTPFragment from the fragment's inflated view
 * by id, and nulls them on unbind.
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

public class HomeFTPFragment_ViewBinding implements Unbinder
{
  private HomeFTPFragment target;

  @UiThread
  public HomeFTPFragment_ViewBinding(HomeFTPFragment target, View source)
  {
    this.target = target;

    // Each lookup must find a view of the given class under source. Otherwise it fails, naming the
    // quoted field.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind()
  {
    HomeFTPFragment target = this.target;
    // Clearing target first makes a second unbind call throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mRecyclerView = null;
  }
}
