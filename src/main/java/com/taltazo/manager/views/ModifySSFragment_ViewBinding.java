/*
 * Looks up the seven widgets of ModifySSFragment by id, stores them in its fields, and clears them
 * on unbind. ButterKnife.bind in createContentView finds this class by its name. Each lookup fails
 * with an error naming the field if the layout lacks the id or holds another view type there.
 */
package com.taltazo.manager.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltazo.manager.R;
import com.qmuiteam.qmui.widget.QMUITopBar;

public class ModifySSFragment_ViewBinding implements Unbinder {
  private ModifySSFragment fragment;

  @UiThread
  public ModifySSFragment_ViewBinding(ModifySSFragment fragment, View view) {
    this.fragment = fragment;

    fragment.ss_open = Utils.findRequiredViewAsType(view, R.id.ss_open, "field 'ss_open'", Switch.class);
    fragment.input_ip = Utils.findRequiredViewAsType(view, R.id.input_ip, "field 'input_ip'", EditText.class);
    fragment.input_port = Utils.findRequiredViewAsType(view, R.id.input_port, "field 'input_port'", EditText.class);
    fragment.input_pass = Utils.findRequiredViewAsType(view, R.id.input_pass, "field 'input_pass'", EditText.class);
    fragment.input_method = Utils.findRequiredViewAsType(view, R.id.input_method, "field 'input_method'", EditText.class);
    // The ok field binds to the view with id ss_ok, so the field and id names differ.
    fragment.ok = Utils.findRequiredViewAsType(view, R.id.ss_ok, "field 'ok'", Button.class);
    fragment.mTopBar = Utils.findRequiredViewAsType(view, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ModifySSFragment fragment = this.fragment;
    // The fragment reference is dropped first, so a second unbind throws instead of clearing the
    // fields again.
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    fragment.ss_open = null;
    fragment.input_ip = null;
    fragment.input_port = null;
    fragment.input_pass = null;
    fragment.input_method = null;
    fragment.ok = null;
    fragment.mTopBar = null;
  }
}
