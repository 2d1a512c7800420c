/*
 * Looks up each required view of a browser fragment by id in the inflated root and writes it into
 * the matching fragment field, then clears those fields on unbind. findRequiredViewAsType throws
 * if an id is missing or the view has a different type, and names the field in its message.
 */
package com.taltazo.manager.views.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltazo.manager.R;
import com.taltazo.manager.util.PinchImageView;
import com.qmuiteam.qmui.widget.QMUITopBar;

public class BaseBrowserFragment_ViewBinding implements Unbinder {
  private BaseBrowserFragment target;

  @UiThread
  public BaseBrowserFragment_ViewBinding(BaseBrowserFragment target, View source) {
    // The target is kept so that unbind can null the same fields later.
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", ListView.class);
    target.pinchImageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'pinchImageView'", PinchImageView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.imageViewContainer, "field 'container'", FrameLayout.class);
    target.closeImg = Utils.findRequiredViewAsType(source, R.id.closeImg, "field 'closeImg'", ImageView.class);
    target.nextImg = Utils.findRequiredViewAsType(source, R.id.nextImg, "field 'nextImg'", ImageView.class);
    target.preImg = Utils.findRequiredViewAsType(source, R.id.preImg, "field 'preImg'", ImageView.class);
    target.rotateImg = Utils.findRequiredViewAsType(source, R.id.rotateImg, "field 'rotateImg'", ImageView.class);
    target.saveImg = Utils.findRequiredViewAsType(source, R.id.saveImg, "field 'saveImg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseBrowserFragment target = this.target;
    // A second unbind throws, because the first call cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to views of the discarded layout.
    target.mTopBar = null;
    target.listView = null;
    target.pinchImageView = null;
    target.container = null;
    target.closeImg = null;
    target.nextImg = null;
    target.preImg = null;
    target.rotateImg = null;
    target.saveImg = null;
  }
}
