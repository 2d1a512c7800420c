/*
 * Builds a screen of a tab pager above a tab bar, configured from the arguments that newInstance
 * stores and onCreate reads. createView adds each tab's fragment and its bar entry together
 * through addTab, so list order, page order and tab order agree; the optional Aria2 and
 * remote-file tabs shift the positions of the later tabs. The chart tab is kept so setChartData
 * can forward router data to it once its view exists.
 */
package com.taltazo.manager.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.taltazo.manager.config.BaseModel;
import com.taltazo.manager.views.adapter.FragmentListPagerAdapter;
import com.taltazo.manager.views.base.BaseFragment;
import com.taltazo.manager.views.base.BaseFragment2;
import com.taltazo.manager.views.base.BaseLayout;
import com.qmuiteam.qmui.widget.QMUITabSegment;

import java.util.ArrayList;

/**
 * The first page after login: a pager of tabs with the tab bar below it. The tabs are the chart
 * home, the full menu, Aria2 (when shown), remote files (when shown) and the settings.
 */
public class HomeFragment extends BaseFragment {

    private String title = "";
    private boolean showAria2 = true;
    private boolean showFtp = true;
    private HomeChartFragment chartFragment;
    /**
     * Pages in tab order. It is filled only in createView, which BaseFragment runs once because it
     * keeps the built view, so the list is not added to twice.
     */
    private final ArrayList<BaseFragment2> tabFragments = new ArrayList<>();

    public static HomeFragment newInstance(String title, int index, boolean showAria2, boolean showFtp) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("index", index);
        args.putBoolean("showAria2", showAria2);
        args.putBoolean("showFtp", showFtp);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        title = args.getString("title");
        showAria2 = args.getBoolean("showAria2", true);
        showFtp = args.getBoolean("showFtp", true);
    }

    @Override
    protected View createView() {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        ViewPager viewPager = new ViewPager(getContext());
        // A fragment pager places its pages in a container found by id, so the pager needs one.
        viewPager.setId(View.generateViewId());
        // A height of 0 with weight 1 lets the pager take all the height the tab bar leaves.
        root.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        QMUITabSegment tabSegment = new QMUITabSegment(getContext());
        root.addView(tabSegment, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Each tab gets tabFragments.size() before it is added as its index. With both options on,
        // this gives chart 0, menu 1, Aria2 2, files 3 and settings 4; with both off, settings is
        // 2.
        chartFragment = HomeChartFragment.newInstance2(title, tabFragments.size());
        addTab(tabSegment, chartFragment, "首页");
        addTab(tabSegment, new MenuTab(), "Helper");
        if (showAria2) {
            addTab(tabSegment, HomeAriaFragment.newInstance("", tabFragments.size()), "远程下载");
        }
        if (showFtp) {
            addTab(tabSegment, HomeFTPFragment.newInstance("", tabFragments.size()), "远程文件");
        }
        addTab(tabSegment, HomeSettingsFragment.newInstance("", tabFragments.size()), "设置");

        viewPager.setAdapter(new FragmentListPagerAdapter(getChildFragmentManager(), tabFragments));
        // A limit equal to the page count keeps every tab's page alive instead of destroying those
        // far from the current one.
        viewPager.setOffscreenPageLimit(tabFragments.size());
        tabSegment.setMode(QMUITabSegment.MODE_FIXED);
        tabSegment.setHasIndicator(true);
        // false keeps the named tabs added above instead of taking titles from the adapter.
        tabSegment.setupWithViewPager(viewPager, false);
        return root;
    }

    private void addTab(QMUITabSegment tabSegment, BaseFragment2 fragment, String name) {
        tabFragments.add(fragment);
        tabSegment.addTab(new QMUITabSegment.Tab(name));
    }

    /**
     * Hands router data to the chart tab once its view exists: tag 0 is traffic, tag 1 the system
     * state.
     */
    public void setChartData(BaseModel data, int tag) {
        // Before createView, or while the chart has no view, the data is dropped.
        if (chartFragment != null && chartFragment.getView() != null) {
            chartFragment.onDataReceived(data, tag);
        }
    }

    /**
     * The tab that shows the full menu (HomeAriaController); a menu item opens its page.
     */
    public static class MenuTab extends BaseFragment2 implements BaseLayout.HomeControlListener {

        @Override
        protected View createView() {
            HomeAriaController menu = new HomeAriaController(getContext());
            menu.setHomeControlListener(this);
            return menu;
        }

        @Override
        public void onHomeControl(BaseFragment fragment) {
            // The chosen menu page is opened as a new page through startFragment.
            startFragment(fragment);
        }
    }
}
