/*
 * Builds a two-page guest Wi-Fi settings screen: a ViewPager holds two QMUIGroupListViews (2.4G at
 * position 0, 5G at position 1) and is linked to a tab segment. Each list has four rows, also kept
 * in a HashMap keyed by setting name, and pageIndex picks which map is filled or read. Selecting a
 * page stores its index and calls loadData, which fetches that page's guest Wi-Fi config from
 * GlobalState.client and, on an "ok" status, passes it to applyConfig to fill the rows and keep
 * the object in wifiConfig. The top bar's confirm button runs saveConfig, which copies the current
 * page's rows back into that same wifiConfig object and sends it with saveDevices.
 */
package com.taltazo.manager.views;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.manager.R;
import com.taltazo.manager.config.GlobalState;
import com.taltazo.manager.config.WifiSecurity;
import com.taltazo.manager.callback.ResultCallback2;
import com.taltazo.manager.logging.ThemeColors;
import com.taltazo.manager.views.base.BaseFragment;
import com.taltazo.manager.views.common.NavMenuManager;
import com.taltazo.manager.bean_openwrt.UbusResponse;
import com.taltazo.manager.util.FileUtil;
import com.qmuiteam.qmui.widget.QMUITabSegment;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import java.util.HashMap;

public class TabDemo extends BaseFragment {

    @BindView(R.id.topbar)
    QMUITopBar mTopBar;

    @BindView(R.id.tabSegment)
    QMUITabSegment mTabSegment;
    @BindView(R.id.contentViewPager)
    ViewPager mContentViewPager;
    /**
     * Page views created in createView before the adapter is set, so instantiateItem can add them
     * as soon as the pager lays out.
     */
    private QMUIGroupListView list24G;
    private QMUIGroupListView list5G;
    private NavMenuManager topBarFactory = NavMenuManager.getInstance();
    /**
     * Initial page; Item1 maps to position 0, the 2.4G list.
     */
    private PageType pageType = PageType.Item1;
    private PagerAdapter pagerAdapter;
    /**
     * Rows of the 2.4G page keyed by "guest_enable_onoff", "type", "ssid" and "ssid_onof";
     * applyConfig and saveConfig look rows up by these exact keys.
     */
    private HashMap<String, QMUICommonListItemView> items24G;
    private HashMap<String, QMUICommonListItemView> items5G;
    /**
     * Last selected pager position, 0 or 1; it stays 0 until the user switches pages, so the 2.4G
     * map is used by default.
     */
    private int pageIndex;
    private WifiSecurity wifiConfig;

    /**
     * Maps each tab to its ViewPager position; instantiateItem compares against Item2's value to
     * pick the 5G list.
     */
    public enum PageType {
        Item1(0),
        Item2(1);

        private final int value;

        PageType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @Override
    protected View createView() {
        // The layout is inflated with a null parent, and ButterKnife must bind before the init
        // methods run, because they all touch the bound top bar, tab segment and pager.
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_tab_viewpager_layout, null);
        ButterKnife.bind(this, inflate);
        // Both lists must exist before initViewPager, whose adapter returns them, and before
        // initList24G/initList5G add rows to them.
        list24G = new QMUIGroupListView(getContext());
        list5G = new QMUIGroupListView(getContext());
        initTopBar();
        initViewPager();
        initList24G();
        initList5G();
        return inflate;
    }


    private void initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });

        // The confirm button saves only the page currently shown, as selected by pageIndex.
        mTopBar.addRightImageButton(R.mipmap.confirm,R.mipmap.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveConfig();
            }
        });

        mTopBar.setTitle(topBarFactory.getTitle(getClass())).setTextColor(ThemeColors.primary);
    }

    private void initViewPager() {
        mContentViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Store the index before loadData so the request, applyConfig and a later
                // saveConfig all refer to the newly shown band.
                pageIndex = position;
                loadData();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                // Fixed at two pages; positions must match PageType values and the two tabs added
                // below.
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Any position other than Item2's value (1) gets the 2.4G list, so position 0
                // shows list24G and position 1 shows list5G.
                View page = position == PageType.Item2.getValue() ? list5G : list24G;
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Detach only; the list views are kept in fields and re-added when the page is
                // instantiated again, so their rows and values survive.
                container.removeView((View) object);
            }
        };
        mContentViewPager.setAdapter(pagerAdapter);
        mContentViewPager.setCurrentItem(pageType.getValue(), false);

        mTabSegment.addTab(new QMUITabSegment.Tab("访客无线2.4G设置"));
        mTabSegment.addTab(new QMUITabSegment.Tab("访客无线5G设置"));



        // One pixel size, read from a dimension resource, serves both as the gap between tabs and
        // as the left and right padding of the tab bar.
        int space = (int) FileUtil.getPaddingSize(getContext(),R.dimen.widget_size_9);

        mTabSegment.setHasIndicator(true);
        mTabSegment.setMode(1);
        mTabSegment.setItemSpaceInScrollMode(space);
        // false keeps the two tabs added above instead of taking titles from the adapter, which
        // defines none.
        mTabSegment.setupWithViewPager(mContentViewPager, false);

        mTabSegment.setPadding(space, 0, space, 0);
    }


    /**
     * Builds the 2.4G page's section; the map insertion keys are what applyConfig and saveConfig
     * use, while the integer tags only steer the click listener.
     */
    private void initList24G() {
        items24G = new HashMap<>();


        QMUICommonListItemView item1 = list24G.createItemView("启用访客网络");
        item1.setTag(0);
        item1.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
        items24G.put("guest_enable_onoff", item1);

        QMUICommonListItemView item5 = list24G.createItemView("无线类型");
        item5.setTag(5);
        item5.setDetailText("2.4G网络");
        items24G.put("type", item5);

        QMUICommonListItemView item2 = list24G.createItemView("无线 SSID");
        item2.setTag(1);
        item2.setDetailText("");
        items24G.put("ssid", item2);

        QMUICommonListItemView item6 = list24G.createItemView("隐藏 SSID");
        item6.setTag(2);
        item6.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
        items24G.put("ssid_onof", item6);


        // Only tags 1 and 4 open the edit dialog; among these rows only the SSID row has tag 1, so
        // tapping the type row (tag 5) does nothing. The row itself is passed so the dialog can
        // write the edited value back into its detail text.
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof QMUICommonListItemView) {
                    QMUICommonListItemView item = (QMUICommonListItemView) v;
                    Integer tag = (Integer) item.getTag();
                    switch (tag) {
                        case 1:
                        case 4:
                            showEditDialog(1, item.getText().toString(), item.getDetailText().toString(), item, null);
                            break;


                    }
                }
            }
        };


        // The two switch rows get no click listener; their state is read directly from getSwitch()
        // when saving.
        QMUIGroupListView.newSection(getContext())
                .addItemView(item1, null)
                .addItemView(item5, mOnClickListener)
                .addItemView(item2, mOnClickListener)
                .addItemView(item6, null)
                .addTo(list24G);

        // Applies the same font size to label and detail text of every row; map iteration order
        // doesn't matter here.
        for (QMUICommonListItemView item : items24G.values()) {
            item.getTextView().setTextSize(FileUtil.getAxisTextSize(getContext(),R.dimen.font_size_16));
            item.getDetailTextView().setTextSize(FileUtil.getAxisTextSize(getContext(),R.dimen.font_size_16));

        }
    }

    /**
     * Mirror of initList24G for the 5G page, with the same keys and tags, so applyConfig and
     * saveConfig work unchanged on either map.
     */
    private void initList5G() {
        items5G = new HashMap<>();


        QMUICommonListItemView item1 = list5G.createItemView("启用访客网络");
        item1.setTag(0);
        item1.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
        items5G.put("guest_enable_onoff", item1);

        QMUICommonListItemView item5 = list5G.createItemView("无线类型");
        item5.setTag(5);
        item5.setDetailText("5G网络");
        items5G.put("type", item5);

        QMUICommonListItemView item2 = list5G.createItemView("无线 SSID");
        item2.setTag(1);
        item2.setDetailText("");
        items5G.put("ssid", item2);

        QMUICommonListItemView item6 = list5G.createItemView("隐藏 SSID");
        item6.setTag(2);
        item6.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
        items5G.put("ssid_onof", item6);


        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof QMUICommonListItemView) {
                    QMUICommonListItemView item = (QMUICommonListItemView) v;
                    Integer tag = (Integer) item.getTag();
                    switch (tag) {
                        case 1:
                        case 4:
                            showEditDialog(1, item.getText().toString(), item.getDetailText().toString(), item, null);
                            break;

                    }
                }
            }
        };


        QMUIGroupListView.newSection(getContext())
                .addItemView(item1, null)
                .addItemView(item5, mOnClickListener)
                .addItemView(item2, mOnClickListener)
                .addItemView(item6, null)
                .addTo(list5G);

        for (QMUICommonListItemView item : items5G.values()) {
            item.getTextView().setTextSize(FileUtil.getAxisTextSize(getContext(),R.dimen.font_size_16));
            item.getDetailTextView().setTextSize(FileUtil.getAxisTextSize(getContext(),R.dimen.font_size_16));
        }
    }

    /**
     * Uses the wifiConfig object stored by the last applyConfig, so a page's config must have
     * loaded before its values can be saved.
     */
    private void saveConfig() {

        showLoading();

        // page 1 holds the 5G settings, every other page the 2.4G ones
        HashMap<String, QMUICommonListItemView> items = pageIndex == 1 ? items5G : items24G;
        // Only the enable switch, SSID text and hidden-SSID switch are copied back; the "type" row
        // is display-only and never read.
        wifiConfig.setEnabled(items.get("guest_enable_onoff").getSwitch().isChecked());
        wifiConfig.setSsid(items.get("ssid").getDetailText().toString());
        wifiConfig.setSsidHidden(items.get("ssid_onof").getSwitch().isChecked());

        GlobalState.client.saveDevices(new ResultCallback2() {
            @Override
            public void onResponse(UbusResponse map) {
                // The spinner is hidden before checking the result, so it closes on success and on
                // failure alike.
                hideLoading();
                if (map.isDone()) {
                    Toast.makeText(getActivity(), "修改Wifi成功。", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }
            }
        }, wifiConfig);


    }

    /**
     * Keeps the config object itself, so later edits in saveConfig and the key index set in
     * loadData both land on this same instance.
     */
    public void applyConfig(WifiSecurity config) {
        this.wifiConfig = config;
        HashMap<String, QMUICommonListItemView> items = pageIndex == 1 ? items5G : items24G;

        items.get("guest_enable_onoff").getSwitch().setChecked(config.isEnabled());
        items.get("ssid").setDetailText(config.getSsid());
        items.get("ssid_onof").getSwitch().setChecked(config.isSsidHidden());


    }
    @Override
    public void loadData() {
        showLoading();

        GlobalState.client.getGuestWifi(new ResultCallback2() {
            @Override
            public void onResponse(UbusResponse map) {
                hideLoading();

                if (map.isDone()) {
                    WifiSecurity config = (WifiSecurity) map.getPayload();
                    if (config.status.equals("ok")) {
                        applyConfig(config);
                        // Runs after applyConfig, and the object is by then wifiConfig, so the
                        // page index is carried on the config that saveConfig later sends.
                        config.setKeyIndex(pageIndex);

                    } else {
                        // An error status from the router is shown using the config's own message
                        // text.
                        Toast.makeText(getContext(), config.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }
            }
        },pageIndex);
    }

    @Override
    public void onRefresh() {
        loadData();
    }

}
