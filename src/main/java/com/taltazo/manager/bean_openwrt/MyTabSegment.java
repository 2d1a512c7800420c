package com.taltazo.manager.bean_openwrt;

import android.content.Context;
import android.util.AttributeSet;

import com.qmuiteam.qmui.widget.QMUITabSegment;

/**
 * The tab row of the OpenWrt section pages: a QMUITabSegment whose tabs are TabItems.
 */
public class MyTabSegment extends QMUITabSegment {

    public MyTabSegment(Context context) {
        super(context);
    }

    public MyTabSegment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class TabItem extends QMUITabSegment.Tab {
        public TabItem(CharSequence text) {
            super(text);
        }
    }
}
