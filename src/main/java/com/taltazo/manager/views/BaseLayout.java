/*
 * Abstract FrameLayout for screens that supply a title and hand a BaseFragment to one registered
 * HomeControlListener. dispatchHomeControl does nothing while no listener is set.
 */
package com.taltazo.manager.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

public abstract class BaseLayout extends FrameLayout {
  private HomeControlListener listener;
  public BaseLayout(@NonNull Context context) {
    super(context);
  }

  abstract protected String getTitle();

  protected void dispatchHomeControl(BaseFragment fragment) {
    if (this.listener != null) {
      this.listener.onHomeControl(fragment);
    }
  }
  /**
   * Each call replaces the previous listener, and passing null stops dispatch.
   */
  public void setHomeControlListener(HomeControlListener listener){
    this.listener = listener;
  }

  public interface HomeControlListener{
    void onHomeControl(BaseFragment fragment);
  }
}
