/*
 * Connects a ModifySSFragment's seven view fields to the views in its inflated layout by id, and
 * sets them all to null on unbind.
 */
package com.taltazo.manager.views.padavan;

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
  private ModifySSFragment target;

  @UiThread
  public ModifySSFragment_ViewBinding(ModifySSFragment target, View source) {
    this.target = target;

    // Each lookup is required: if the id is missing or holds another view type, ButterKnife
    // throws, quoting the field name in its message.
    target.ss_open = Utils.findRequiredViewAsType(source, R.id.ss_open, "field 'ss_open'", Switch.class);
    target.input_ip = Utils.findRequiredViewAsType(source, R.id.input_ip, "field 'input_ip'", EditText.class);
    target.input_port = Utils.findRequiredViewAsType(source, R.id.input_port, "field 'input_port'", EditText.class);
    target.input_pass = Utils.findRequiredViewAsType(source, R.id.input_pass, "field 'input_pass'", EditText.class);
    target.input_method = Utils.findRequiredViewAsType(source, R.id.input_method, "field 'input_method'", EditText.class);
    // The field name ok differs from the id ss_ok, so the error text names the field rather than
    // the id.
    target.ok = Utils.findRequiredViewAsType(source, R.id.ss_ok, "field 'ok'", Button.class);
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ModifySSFragment target = this.target;
    // Clearing target first means a repeated unbind throws rather than touching an already
    // released fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ss_open = null;
    target.input_ip = null;
    target.input_port = null;
    target.input_pass = null;
    target.input_method = null;
    target.ok = null;
    target.mTopBar = null;
  }
}
