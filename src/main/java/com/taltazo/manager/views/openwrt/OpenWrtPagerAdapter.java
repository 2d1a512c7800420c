/*
 * Feeds a ViewPager with a fixed list of OptionDialogFragment pages through
 * FragmentStatePagerAdapter. Page position is the list index, and the page count is the list size.
 */
package com.taltazo.manager.views.openwrt;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.taltazo.manager.logging.Logger;

import java.util.List;

public class OpenWrtPagerAdapter extends FragmentStatePagerAdapter {


    /**
     * Kept by reference from the constructor, so getItem and getCount always read the caller's
     * current list.
     */
    private List<OptionDialogFragment> fragments;

    public OpenWrtPagerAdapter(FragmentManager fm,List<OptionDialogFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }
    @Override
    public Fragment getItem(int position) {

        // Position must be between 0 and size minus 1, or List.get throws
        // IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object obj = super.instantiateItem(container, position);

        return obj;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The state adapter saves and removes the fragment first, and only then is the event
        // logged.
        super.destroyItem(container, position, object);
        Logger.log("destroy view");
    }


}
