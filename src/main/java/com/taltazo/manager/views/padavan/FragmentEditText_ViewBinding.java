/*
 * Connects FragmentEditText to its layout: the constructor finds the top bar, the text field and
 * the scroll view by id in the root view and stores them in the fragment's fields. unbind sets all
 * three back to null.
 */
package com.taltazo.manager.views.padavan;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltazo.manager.R;
import com.qmuiteam.qmui.widget.QMUITopBar;

public class FragmentEditText_ViewBinding implements Unbinder {
  private FragmentEditText target;

  @UiThread
  public FragmentEditText_ViewBinding(FragmentEditText target, View source) {
    this.target = target;

    // Throws if a view with this id is missing from source or has a different type, so the layout
    // must hold all three views.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.logView = Utils.findRequiredViewAsType(source, R.id.logView, "field 'logView'", EditText.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentEditText target = this.target;
    // A second unbind throws, because the target was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.logView = null;
    target.scrollView = null;
  }
}
