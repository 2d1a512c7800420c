/*
 * Connects FragmentRouterList's five view fields to the views in the inflated layout by id, and
 * clears them again on unbind. The constructor looks up each field with
 * Utils.findRequiredViewAsType, which fails if a view is missing or has the wrong type. unbind
 * works only once: a second call throws because the target has already been cleared.
 */
package com.taltazo.manager.views.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltazo.manager.R;
import com.qmuiteam.qmui.widget.QMUITopBar;

public class FragmentRouterList_ViewBinding implements Unbinder {
  private FragmentRouterList target;

  @UiThread
  public FragmentRouterList_ViewBinding(FragmentRouterList target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.list_view = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'list_view'", ListView.class);
    target.mPopupView = Utils.findRequiredViewAsType(source, R.id.poplayout, "field 'mPopupView'", RelativeLayout.class);
    target.popup = Utils.findRequiredViewAsType(source, R.id.popup, "field 'popup'", TextView.class);
    target.closeImg = Utils.findRequiredViewAsType(source, R.id.closeImg, "field 'closeImg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentRouterList target = this.target;
    // The null target marks that this binding was already cleared, so a repeated unbind throws
    // instead of clearing the fields silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.list_view = null;
    target.mPopupView = null;
    target.popup = null;
    target.closeImg = null;
  }
}
