/*
 * Hosts a tabbed group of settings pages under a top bar. onCreate keeps the JSON array argument,
 * and createView parses it: element 0 becomes the bar title, and each later object becomes one tab
 * and one page fragment, kept in fragments in tab order. A page loads its data when the user drags
 * to it or taps its tab. The confirm button, onRefresh and loadData all act on the page currently
 * shown.
 */
package com.taltazo.manager.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.manager.R;
import com.taltazo.manager.common.Logger;
import com.taltazo.manager.common.ThemeColors;
import com.taltazo.manager.util.DimenUtils;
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

    private final int initialTabCount = 2;
    private boolean firstLoad = true;
    private String tabsJson = "[]";
    private String title =  "";
    private ConfigManager presenter = ConfigManager.getInstance();
    /**
     * Indexed by page position and shared by the pager adapter, both listeners, onConfirm and
     * loadData. Position i holds the page built from JSON element i + 1.
     */
    private ArrayList<BaseFragment2> fragments = new ArrayList<>();

    public static final WebTopFragment newInstance(String json) {
        WebTopFragment topfm = new WebTopFragment();
        Bundle bundle = new Bundle();
        bundle.putString("json", json);
        topfm.setArguments(bundle);
        return topfm;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabsJson = getArguments().getString("json");
        Logger.log(tabsJson);
    }



    @Override
    protected View createView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_tab_viewpager_layout, null);
        ButterKnife.bind(this, root);
        // initViewPager must run first because it sets title while parsing the JSON. initTopBar
        // reads title, so with the order reversed the bar would show an empty title.
        initViewPager();
        initTopBar();
        return root;
    }

    private void initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
        mTopBar.addRightImageButton(R.mipmap.confirm, R.mipmap.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
        mTopBar.setTitle(title).setTextColor(ThemeColors.primary);
    }

    private void initViewPager() {
        // Loads a page only when scrolling comes to rest after a user drag that ends on a
        // different page. Example: dragging from page 0 to page 1 sets dragged, onPageSelected
        // records 1, and at IDLE fragments.get(1) loads; previousPosition then becomes 1.
        mContentViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int currentPosition = 0, previousPosition = 0;
            boolean dragged = false;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    dragged = true;
                }
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (dragged && previousPosition != currentPosition) {
                        fragments.get(currentPosition).loadData();
                    }
                    previousPosition = currentPosition;
                    dragged = false;
                }
            }
        });

        // A tab tap loads that page directly, even when it is already showing.
        mTabSegment.setOnTabClickListener(new QMUITabSegment.OnTabClickListener() {
            @Override
            public void onTabClick(int index) {
                fragments.get(index).loadData();
            }
        });
        int total_Count = 0;
        try {
            JSONArray jsonarr = new JSONArray(tabsJson);
            title = jsonarr.getString(0);
            total_Count = jsonarr.length();

            // The loop starts at 1 because element 0 is the title, so each page gets index i - 1.
            // An object whose url matches the upgrade page gets a FragmentUpgrade, and any other
            // object gets a WebFragment.
            for (int i = 1; i < jsonarr.length(); i++) {
                JSONObject jsonobj = jsonarr.getJSONObject(i);


                if(jsonobj.getString("url").equals("Advanced_FirmwareUpgrade_Content.asp")) {
                    fragments.add(FragmentUpgrade.newInstance(jsonobj.toString(), i - 1));
                }
                else {
                    fragments.add(WebFragment.newInstance(jsonobj.toString(), i - 1));
                }
                mTabSegment.addTab(new QMUITabSegment.Tab(jsonobj.getString("title")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mContentViewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), fragments));
        mContentViewPager.setCurrentItem(0, false);
        // Keeps up to five pages on each side of the current one alive, so already loaded pages
        // are not rebuilt when paging back.
        mContentViewPager.setOffscreenPageLimit(5);
        int space = (int) DimenUtils.getDimension(getContext(), R.dimen.widget_size_9);

        mTabSegment.setHasIndicator(true);
        // total_Count includes the title element. Six elements mean five tabs and switch to
        // scrolling tabs, while five elements (four tabs) stay fixed.
        if (total_Count > 5) {
            mTabSegment.setMode(QMUITabSegment.MODE_SCROLLABLE);
        } else {
            mTabSegment.setMode(QMUITabSegment.MODE_FIXED);
        }
        mTabSegment.setItemSpaceInScrollMode(space);
        // false keeps the tabs added above instead of taking titles from the adapter.
        mTabSegment.setupWithViewPager(mContentViewPager, false);
        mTabSegment.setPadding(space, 0, space, 0);
    }

    public void onConfirm() {
        // Saves the page currently shown, the same page that loadData reloads.
        int currentItem = mContentViewPager.getCurrentItem();
        BaseFragment2 baseFragment2 = fragments.get(currentItem);
        if (baseFragment2 != null) {
            baseFragment2.onSave();
        }
    }

    @Override
    public void loadData() {
        int currentItem = mContentViewPager.getCurrentItem();
        BaseFragment2 baseFragment2 = fragments.get(currentItem);
        if (baseFragment2 != null) {
            baseFragment2.loadData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("destroy topFragment");
    }
}
