/*
 * Assigns FragmentLog's three bound view fields from the inflated view by id when constructed, and
 * nulls them again on unbind.
 */
package com.taltazo.manager.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltazo.manager.R;
import com.qmuiteam.qmui.widget.QMUIFontFitTextView;
import com.qmuiteam.qmui.widget.QMUITopBar;

public class FragmentLog_ViewBinding implements Unbinder {
  private FragmentLog target;

  @UiThread
  public FragmentLog_ViewBinding(FragmentLog target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view has a different type;
    // the quoted field name goes into that error.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.logView = Utils.findRequiredViewAsType(source, R.id.logView, "field 'logView'", QMUIFontFitTextView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentLog target = this.target;
    // target is cleared first, so a second unbind call throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.logView = null;
    target.scrollView = null;
  }
}
