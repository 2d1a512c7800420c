/*
 * Binds WebTopFragment's three annotated view fields to views found by id in the inflated layout,
 * and clears them again on unbind.
 */
package com.taltazo.manager.views.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltazo.manager.R;
import com.qmuiteam.qmui.widget.QMUITabSegment;
import com.qmuiteam.qmui.widget.QMUITopBar;

public class WebTopFragment_ViewBinding implements Unbinder {
  private WebTopFragment target;

  @UiThread
  public WebTopFragment_ViewBinding(WebTopFragment target, View source) {
    this.target = target;

    // Each lookup requires the view to exist and to be of the given class, and the quoted field
    // name is used in the error otherwise.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.mTabSegment = Utils.findRequiredViewAsType(source, R.id.tabSegment, "field 'mTabSegment'", QMUITabSegment.class);
    target.mContentViewPager = Utils.findRequiredViewAsType(source, R.id.contentViewPager, "field 'mContentViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebTopFragment target = this.target;
    // A second unbind throws, since the target reference is cleared right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mTabSegment = null;
    target.mContentViewPager = null;
  }
}
