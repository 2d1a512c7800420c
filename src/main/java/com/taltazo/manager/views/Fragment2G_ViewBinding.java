/*
 * Butter Knife binding that fills Fragment2G's top bar, tab segment and ViewPager fields from the
 * inflated layout. It is created when createView calls ButterKnife.bind, and unbind later clears
 * the same three fields.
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

public class Fragment2G_ViewBinding implements Unbinder {
    private Fragment2G target;

    @UiThread
    public Fragment2G_ViewBinding(Fragment2G target, View source) {
        this.target = target;

        // Each lookup requires the id to be present and the view to be of the given class, and
        // fails with the quoted field name otherwise.
        target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
        target.mTabSegment = Utils.findRequiredViewAsType(source, R.id.tabSegment, "field 'mTabSegment'", QMUITabSegment.class);
        target.mContentViewPager = Utils.findRequiredViewAsType(source, R.id.contentViewPager, "field 'mContentViewPager'", ViewPager.class);
    }

    /**
     * Works once only. target is cleared before the fields, so a repeat call finds null and
     * throws.
     */
    @Override
    @CallSuper
    public void unbind() {
        Fragment2G target = this.target;
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.mTopBar = null;
            target.mTabSegment = null;
            target.mContentViewPager = null;
        }
    }
}
