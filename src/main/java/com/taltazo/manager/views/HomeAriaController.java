/*
 * Gives a HomeController a fixed "Helper" title and an item adapter over the NavMenuManager
 * singleton's menu items; each getItemAdapter call builds a new adapter.
 */
package com.taltazo.manager.views;

import android.content.Context;

import com.taltazo.manager.views.common.NavMenuManager;

public class HomeAriaController extends HomeController {
    public HomeAriaController(Context context) {
        super(context);
    }

    @Override
    protected String getTitle() {
        return "Helper";
    }

    @Override
    protected ItemAdapter getItemAdapter() {
        return new ItemAdapter(getContext(), NavMenuManager.getInstance().getMenuItems());
    }
}
