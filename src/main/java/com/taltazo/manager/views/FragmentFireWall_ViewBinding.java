/*
 * Wires FragmentFireWall's three annotated view fields to views found in an inflated layout, and
 * clears them again on unbind. The constructor does every lookup at once, each by resource id with
 * a type cast. Only the first call to unbind on a binding succeeds.
 */
package com.taltazo.manager.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltazo.manager.R;
import com.qmuiteam.qmui.widget.QMUITabSegment;
import com.qmuiteam.qmui.widget.QMUITopBar;

public class FragmentFireWall_ViewBinding implements Unbinder {
  private FragmentFireWall target;

  @UiThread
  public FragmentFireWall_ViewBinding(FragmentFireWall target, View source) {
    this.target = target;

    // Each lookup is required: the helper throws when the id is absent from source, naming the
    // field in its message, instead of leaving the field null.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.mTabSegment = Utils.findRequiredViewAsType(source, R.id.tabSegment, "field 'mTabSegment'", QMUITabSegment.class);
    target.mContentViewPager = Utils.findRequiredViewAsType(source, R.id.contentViewPager, "field 'mContentViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentFireWall target = this.target;
    // target is cleared before the fields are, so a second unbind fails at this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mTabSegment = null;
    target.mContentViewPager = null;
  }
}
