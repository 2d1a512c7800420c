/*
 * Connects FragmentSSH's three view fields to views looked up by id in the inflated layout, and
 * clears them again on unbind. The constructor fills each field with a required view of the given
 * type; unbind nulls the fields and drops the target.
 */
package com.taltazo.manager.views.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltazo.manager.R;
import com.qmuiteam.qmui.widget.QMUITopBar;

public class FragmentSSH_ViewBinding implements Unbinder {
  private FragmentSSH target;

  @UiThread
  public FragmentSSH_ViewBinding(FragmentSSH target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.sshtext = Utils.findRequiredViewAsType(source, R.id.sshtext, "field 'sshtext'", EditText.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    FragmentSSH target = this.target;
    // Dropping the target first means a second unbind call throws instead of clearing fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.sshtext = null;
    target.scrollView = null;
  }
}
