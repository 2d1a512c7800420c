/*
 * Feeds a caller-supplied list of fragments to a state-saving pager, with one page per list entry
 * in list order. The list is held by reference, so the page count follows its current size, and
 * position must stay within 0 to size-1. Destroying a page defers to the superclass and then
 * writes a log line.
 */
package com.taltazo.manager.views.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.taltazo.manager.logging.Logger;
import com.taltazo.manager.views.base.BaseFragment2;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentStatePagerAdapter {

    private List<BaseFragment2> fragments;
    public FragmentListPagerAdapter(FragmentManager fm, List<BaseFragment2> fragments) {
        super(fm);
        this.fragments=fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        Logger.log("destroy view");
    }
}
