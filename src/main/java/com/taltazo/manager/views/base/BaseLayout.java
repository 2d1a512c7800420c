/*
 * Frame layout base that passes a fragment on to one optional listener. Subclasses supply a title
 * and call dispatchHomeControl, which does nothing while no listener is set. Setting a listener
 * replaces the previous one.
 */
package com.taltazo.manager.views.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

public abstract class BaseLayout extends FrameLayout{
    private HomeControlListener homeControlListener;

    protected abstract String getTitle();

    public BaseLayout(@NonNull Context context) {
        super(context);
    }

    protected void dispatchHomeControl(BaseFragment fragment){
        if(null != homeControlListener){
            homeControlListener.onHomeControl(fragment);
        }
    }

    public void setHomeControlListener(HomeControlListener listener){
        this.homeControlListener = listener;
    }

    public interface HomeControlListener{
        public void onHomeControl(BaseFragment fragment);
    }

}
