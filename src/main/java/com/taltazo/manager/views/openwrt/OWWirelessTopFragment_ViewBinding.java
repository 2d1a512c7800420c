package com.taltazo.manager.views.openwrt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltazo.manager.R;
import com.taltazo.manager.bean_openwrt.MyTabSegment;
import com.qmuiteam.qmui.widget.QMUITopBar;

public class OWWirelessTopFragment_ViewBinding implements Unbinder {
    private OWWirelessTopFragment target;

    @UiThread
    public OWWirelessTopFragment_ViewBinding(OWWirelessTopFragment target, View source) {
        this.target = target;
        target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
        target.mTabSegment = Utils.findRequiredViewAsType(source, R.id.tabSegment, "field 'mTabSegment'", MyTabSegment.class);
        target.mContentViewPager = Utils.findRequiredViewAsType(source, R.id.contentViewPager, "field 'mContentViewPager'", ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        OWWirelessTopFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared first, so a repeated unbind throws "Bindings already cleared." instead
        // of nulling the fields again.
        this.target = null;
        target.mTopBar = null;
        target.mTabSegment = null;
        target.mContentViewPager = null;
    }
}
