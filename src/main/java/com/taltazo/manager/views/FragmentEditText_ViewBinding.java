/*
 * Looks up the top bar, the SshEditText and the scroll view of FragmentEditText by id in the
 * inflated root and assigns them to its fields; unbind nulls them.
 */
package com.taltazo.manager.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltazo.manager.R;
import com.taltazo.manager.ssh.SshEditText;
import com.qmuiteam.qmui.widget.QMUITopBar;

public class FragmentEditText_ViewBinding implements Unbinder {
  private FragmentEditText target;

  @UiThread
  public FragmentEditText_ViewBinding(FragmentEditText target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with the quoted field name when the id is missing or the view
    // has another type.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.logView = Utils.findRequiredViewAsType(source, R.id.logView, "field 'logView'", SshEditText.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentEditText target = this.target;
    // Unbinding twice throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.logView = null;
    target.scrollView = null;
  }
}
