/*
 * Hosts a set of web-backed pages under a top bar with tabs, all described by one JSON array
 * passed through newInstance. onCreate reads that string from the arguments, and createView parses
 * it in setupTabs, which builds one child fragment and one tab per page entry before setupTopBar
 * shows the parsed title. The list tabFragments is shared by the pager adapter and by every
 * handler, so a pager position indexes it directly. The confirm button submits the visible page,
 * while page changes, tab clicks and becoming visible each ask the visible page to refresh.
 */
package com.taltazo.manager.views.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.manager.R;
import com.taltazo.manager.logging.Logger;
import com.taltazo.manager.logging.ThemeColors;
import com.taltazo.manager.util.FileUtil;
import com.taltazo.manager.views.adapter.FragmentListPagerAdapter;
import com.taltazo.manager.views.padavan.FragmentUpgrade;
import com.taltazo.manager.views.padavan.WebFragment;
import com.qmuiteam.qmui.widget.QMUITabSegment;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebTopFragment extends BaseFragment {

    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    @BindView(R.id.tabSegment)
    QMUITabSegment mTabSegment;
    @BindView(R.id.contentViewPager)
    ViewPager mContentViewPager;

    private final int pageLimit=2;
    private boolean initialized = true;
    private String jsonData="[]";
    private String title="";
    private ArrayList<BaseFragment2> tabFragments = new ArrayList<BaseFragment2>();

    public WebTopFragment() {
    }

    /**
     * Packs the JSON array into the arguments Bundle, and onCreate reads it back under the same
     * "json" key.
     */
    public static final WebTopFragment newInstance(String jsonData) {
        WebTopFragment fragment = new WebTopFragment();
        Bundle bundle = new Bundle();
        bundle.putString("json", jsonData);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless the fragment came from newInstance, so building it with
        // the bare constructor fails here.
        jsonData = getArguments().getString("json");
        Logger.log(jsonData);
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_tab_viewpager_layout, null);
        ButterKnife.bind(this, view);
        // setupTabs must run first, because it fills title from the JSON and setupTopBar then puts
        // that title on the bar.
        setupTabs();
        setupTopBar();
        return view;
    }

    private void setupTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack(); // 关闭当前fragment
            }
        });
        mTopBar.addRightImageButton(R.mipmap.confirm, R.mipmap.confirm)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onConfirm();
                }
            });
        mTopBar.setTitle(title).setTextColor(ThemeColors.titleTextColor);
    }

    private void setupTabs() {
        mContentViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Tracks the last selected page so that a refresh fires once per settled page change
            // rather than on every scroll state.
            int currentPosition = 0;
            int previousPosition = 0;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                previousPosition = currentPosition;
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Example: swiping from page 0 to 1 sets previous 0 and current 1; when scrolling
                // goes idle, tab 1 refreshes and previous becomes 1, so later idle states with no
                // change do nothing.
                if (state == ViewPager.SCROLL_STATE_IDLE && previousPosition != currentPosition) {
                    previousPosition = currentPosition;
                    tabFragments.get(currentPosition).refreshCurrentTab();
                }
            }
        });
        mTabSegment.setOnTabClickListener(new QMUITabSegment.OnTabClickListener() {
            @Override
            public void onTabClick(int index) {
                tabFragments.get(index).refreshCurrentTab();
            }
        });

        // The first element is the title, the following ones describe the pages
        int pageCount = 0;
        try {
            JSONArray pages = new JSONArray(jsonData);
            title = pages.getString(0);
            pageCount = pages.length();
            // Starts at 1 because element 0 is the title, and i - 1 is the page's pager position,
            // so ["T", {a}, {b}] gives pages 0 and 1.
            for (int i = 1; i < pageCount ; i++) {
                JSONObject dataJson = pages.getJSONObject(i);
                // An entry whose url is the firmware upgrade page gets FragmentUpgrade, and every
                // other entry is shown by WebFragment.
                if (dataJson.getString("url").equals("Advanced_FirmwareUpgrade_Content.asp")) {
                    tabFragments.add(FragmentUpgrade.newInstance(dataJson.toString(), i - 1));
                } else {
                    tabFragments.add(WebFragment.newInstance(dataJson.toString(), i - 1));
                }
                mTabSegment.addTab(new QMUITabSegment.Tab(dataJson.getString("title")));
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }

        FragmentListPagerAdapter mAdapter = new FragmentListPagerAdapter(getChildFragmentManager(), tabFragments);
        mContentViewPager.setAdapter(mAdapter);
        mContentViewPager.setCurrentItem(0, false);
        mContentViewPager.setOffscreenPageLimit(5);

        int space = (int)FileUtil.getPaddingSize(getContext(), R.dimen.widget_size_9);
        mTabSegment.setHasIndicator(true);
        // pageCount includes the title entry, so six array entries mean five tabs and switch to
        // scrollable mode.
        if (pageCount > 5) {// scrollable tabs for many pages, fixed tabs otherwise
            mTabSegment.setMode(QMUITabSegment.MODE_SCROLLABLE);
        } else {
            mTabSegment.setMode(QMUITabSegment.MODE_FIXED);
        }
        mTabSegment.setItemSpaceInScrollMode(space);
        mTabSegment.setupWithViewPager(mContentViewPager, false);
        mTabSegment.setPadding(space, 0, space, 0);
    }

    public void onConfirm() {
        // Only the page at the pager's current position is submitted.
        int position = mContentViewPager.getCurrentItem();
        BaseFragment2 fragment = tabFragments.get(position);
        if(fragment != null) {
            fragment.submit();
        }
    }

    @Override
    public void refreshCurrentTab() {
        int position = mContentViewPager.getCurrentItem();
        BaseFragment2 fragment = tabFragments.get(position);
        if(fragment != null) {
            fragment.refreshCurrentTab();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onVisible() {
        refreshCurrentTab();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("destroy topFragment");
    }
}
