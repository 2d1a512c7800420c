/*
 * Shows a top bar and a tab strip over a ViewPager, with one page for each entry in a JSON string
 * passed to newInstance. onCreate reads that string from the arguments. onCreateView binds the
 * views, then initTabs parses the string into tabFragments and the title, and only after that does
 * initTopBar show the title. Tab clicks, settled swipes and onShow refresh a page, and the confirm
 * button submits the page now shown. The position in tabFragments, the pager position and the tab
 * index all refer to the same entry.
 */
package com.taltazo.manager.views.openwrt;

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
import com.taltazo.manager.views.base.BaseFragment;
import com.taltazo.manager.views.base.BaseFragment2;
import com.qmuiteam.qmui.widget.QMUITabSegment;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenWrtWebTopFragment extends BaseFragment {
    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    @BindView(R.id.tabSegment)
    QMUITabSegment mTabSegment;
    @BindView(R.id.contentViewPager)
    ViewPager mContentViewPager;
    private final int pageLimit = 2;
    /**
     * Starts as an empty JSON array text and is replaced in onCreate by the "json" argument.
     */
    private String jsonData="[]";
    /**
     * Set from the JSON "title" key during initTabs; stays empty if that key cannot be read.
     */
    private String title="";

    /**
     * Entry i is the page for list entry i, so it matches tab i and pager position i.
     */
    private ArrayList<BaseFragment2> tabFragments = new ArrayList<>();


    /**
     * The expected JSON is an object with a "title" string and a "list" array of objects, each
     * with its own "title". It is stored in the arguments under "json", which the framework keeps
     * when it recreates the fragment.
     */
    public static OpenWrtWebTopFragment newInstance(String jsonData) {
        OpenWrtWebTopFragment  fragment = new OpenWrtWebTopFragment();
        Bundle args = new Bundle();
        args.putString("json", jsonData);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Requires the arguments set by newInstance, since the bundle is used without a check.
        jsonData = bundle.getString("json");
        Logger.log(jsonData);
    }

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_tab_viewpager_layout, null);
        ButterKnife.bind(this, root);

        // Must run before initTopBar, because the title is only filled while initTabs parses the
        // JSON.
        initTabs();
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
        mTopBar.setTitle(title).setTextColor(ThemeColors.titleColor);
    }

    private void initTabs() {
       
        mContentViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Tracks selection changes so that a refresh happens only after a swipe settles on a
            // different page.
            int previousPage = 0;
            int currentPage = 0;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                previousPage = currentPage;
                currentPage = position;
            }

            // Refresh the newly shown page once scrolling has settled.
            @Override
            public void onPageScrollStateChanged(int state) {
                // Example: swiping from page 0 to page 1 first sets previous to 0 and current to
                // 1. At idle the two differ, so page 1 refreshes and previous becomes 1, and later
                // idle states do not refresh it again.
                if(state == ViewPager.SCROLL_STATE_IDLE && previousPage != currentPage) {
                    previousPage = currentPage;
                    BaseFragment fragment = tabFragments.get(currentPage);
                    fragment.refresh();
                }
            }
        });

        mTabSegment.setOnTabClickListener(new QMUITabSegment.OnTabClickListener() {
            @Override
            public void onTabClick(int index) {
                // A tab tap refreshes the tapped page directly, even if that page is already
                // shown.
                BaseFragment fragment =
                    tabFragments.get(index);
            fragment.refresh();
            }
        });

        int itemCount=0;

        try {
            // Any missing key or malformed text throws JSONException, which is printed. Entries
            // processed before the failing one stay added.
            JSONObject tabObject = new JSONObject(jsonData);
            title = tabObject.getString("title");

            JSONArray list = tabObject.getJSONArray("list");
            itemCount = list.length();
            for(int i = 0;i<itemCount;i++) {

                JSONObject itemObject = list.getJSONObject(i);
                // Each page receives its own entry as JSON text together with its index.
                tabFragments.add(OpenWrtWebFragment.newInstance(itemObject.toString(), i));
                mTabSegment.addTab(new QMUITabSegment.Tab(itemObject.getString("title")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Uses the child fragment manager because the pages are nested inside this fragment.
        mContentViewPager.setAdapter(new FragmentListPagerAdapter(getChildFragmentManager(), tabFragments));
        mContentViewPager.setCurrentItem(0, false);
        // Keeps up to five pages alive on each side of the current one. With six or fewer tabs, no
        // page is destroyed by swiping.
        mContentViewPager.setOffscreenPageLimit(5);
        int space = (int) FileUtil.getPaddingSize(getContext(), R.dimen.widget_size_9);
        mTabSegment.setHasIndicator(true);
        // Scrollable tabs when there are many entries, fixed otherwise.
        if(itemCount >5) {
            // Example: six entries give mode 0, while five entries give mode 1.
            mTabSegment.setMode(0);
        } else{
            mTabSegment.setMode(1);
        }
        mTabSegment.setItemSpaceInScrollMode(space);
        mTabSegment.setupWithViewPager(mContentViewPager, false);
        mTabSegment.setPadding(space, 0, space, 0);
    }


    public void onConfirm() {
        // Submits only the page now shown. This assumes at least one tab was built, since get
        // fails on an empty list.
        int currentItem = mContentViewPager.getCurrentItem();
        BaseFragment2 fragment =
                tabFragments.get(currentItem);
        if(fragment != null) {
            fragment.submit();
        }

    }


    @Override
    public void refresh() {
        int currentItem = mContentViewPager.getCurrentItem();
        BaseFragment2 fragment =
                tabFragments.get(currentItem);
        if(fragment != null) {
            fragment.refresh();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onShow() {
        // Refreshes the shown page each time this fragment is shown.
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("destroy OpenWrtTopFragment");
    }
}
