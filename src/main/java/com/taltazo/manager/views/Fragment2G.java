/*
 * Shows and edits Wi-Fi settings on two swipeable pages, one per band, each a GroupListHelper list
 * with an enable switch, SSID, hide-SSID switch and password. createView binds the views, builds
 * both lists and wires the top bar, tabs and ViewPager. Moving to a page by swipe or tab click
 * sets tabIndex and calls loadWifiConfig, which asks RouterApi for that band and fills the
 * matching page through showWifiConfig. The confirm button runs saveWifiConfig, which copies the
 * active page's values back into the shared wifiConfig and sends it. Within this class wifiConfig
 * is set only by showWifiConfig, so saving does nothing until a load has filled it.
 */
package com.taltazo.manager.views;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.manager.R;
import com.taltazo.manager.api.WifiConfig;
import com.taltazo.manager.api.RouterApi;
import com.taltazo.manager.callback.ResponseCallback;
import com.taltazo.manager.common.ThemeColors;
import com.taltazo.manager.common.Logger;
import com.taltazo.manager.listener.ValueCallback;
import com.taltazo.manager.util.DimenUtils;
import com.qmuiteam.qmui.widget.QMUITabSegment;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;

import java.util.HashMap;
import java.util.Map;

public class Fragment2G extends BaseFragment {
    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    private final int pageCount = 2;
    @BindView(R.id.tabSegment)
    QMUITabSegment mTabSegment;
    @BindView(R.id.contentViewPager)
    ViewPager mContentViewPager;
    /**
     * List helpers for the two band pages. They are created in createView before the adapter can
     * ask getPageView for their views.
     */
    private GroupListHelper page24G;
    private GroupListHelper page5G;
    /**
     * The last config received, shared by both pages. The edit dialogs and saveWifiConfig write
     * into it, and it stays null until showWifiConfig runs.
     */
    private WifiConfig wifiConfig;
    /**
     * Holds each page's view by tab. instantiateItem therefore gets back the same view after
     * destroyItem detached it, and the rows keep their state.
     */
    private Map<TabType, View> pageViews = new HashMap<TabType, View>();

    /**
     * Maps pager positions to pages. The values 0 and 1 match the order in which tabs are added in
     * initViewPager and the adapter's count of 2.
     */
    public enum TabType {
        Item1(0),
        Item2(1);

        private final int value;

        TabType(int value) {
            this.value = value;
        }

        /**
         * Any index other than 1 falls back to Item1, so fromIndex(-1) and fromIndex(5) both give
         * the first page instead of throwing.
         */
        static public TabType fromIndex(int index) {
            TabType tab = Item1;
            switch (index) {
                case 0:
                    tab = Item1;
                    break;
                case 1:
                    tab = Item2;
                    break;
                default:
                    tab = Item1;
                    break;
            }
            return tab;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The page shown first. Its value 0 is passed to setCurrentItem without animation.
     */
    private TabType selectedTab = TabType.Item1;
    private ConfigManager titleResolver = ConfigManager.getInstance();
    /**
     * Created in initWifiItems24G and attached to rows in both init methods, so initWifiItems24G
     * must run before initWifiItems5G.
     */
    private View.OnClickListener ssidClickListener;
    private View.OnClickListener passClickListener = null;
    /**
     * The active page: 0 for 2.4G and 1 for 5G. saveWifiConfig and showWifiConfig pick page5G only
     * when the value is exactly 1.
     */
    private int tabIndex = 0;

    @Override
    protected View createView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_tab_viewpager_layout, null);
        // Binding must come before initTopBar and initViewPager use the bound views. Both helpers
        // must exist before setAdapter lets the pager request page views.
        ButterKnife.bind(this, view);
        page24G = GroupListHelper.create(getContext());
        page5G = GroupListHelper.create(getContext());
        initTopBar();
        initViewPager();
        initWifiItems24G();
        initWifiItems5G();
        return view;
    }

    private void initTopBar() {

        // Clicking the view returned by mTopBar.b() leaves this screen through popBackStack.
        mTopBar.b().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });

        // The view added with the confirm icon starts a save of the active page.
        mTopBar.a(R.mipmap.confirm, R.mipmap.confirm).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveWifiConfig();
                    }
                });

        // The title text comes from ConfigManager, looked up by this fragment's class.
        mTopBar.a(titleResolver.getTitle(getClass())).setTextColor(ThemeColors.titleColor);
    }

    private void initViewPager() {
        // Reloads only after a swipe settles on a new page: onPageSelected records the move, and
        // the idle state acts on it. For example, swiping from 0 to 1 sets previous 0 and current
        // 1; at idle they differ, so tabIndex becomes 1 and one load runs.
        mContentViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int currentPage = 0;
            int previousPage = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                previousPage = currentPage;
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE && previousPage != currentPage) {
                    // Syncing previousPage keeps later idle events on the same page from loading
                    // again.
                    previousPage = currentPage;
                    tabIndex = currentPage;
                    loadWifiConfig();
                }
            }
        });
        // A tab click sets tabIndex and loads at once, without waiting for the pager to settle.
        mTabSegment.setOnTabClickListener(new QMUITabSegment.b() {
            @Override
            public void a(int index) {
                tabIndex = index;
                loadWifiConfig();
            }

        });

        mContentViewPager.setAdapter(pagerAdapter);
        mContentViewPager.setCurrentItem(selectedTab.getValue(), false);

        // Tabs are added in TabType order, the 2.4G tab first and the 5G tab second.
        mTabSegment.a(new QMUITabSegment.e("无线2.4G设置"));
        mTabSegment.a(new QMUITabSegment.e("无线5G设置"));
        // One dimension value sets both the gap between tabs and the segment's side padding.
        int space = (int) DimenUtils.getDimension(getContext(), R.dimen.widget_size_9);
        mTabSegment.setHasIndicator(true);
        mTabSegment.setMode(1);
        mTabSegment.setItemSpaceInScrollMode(space);
        mTabSegment.a(mContentViewPager, false);
        mTabSegment.setPadding(space, 0, space, 0);
    }

    /**
     * Builds each page view once from its helper and then reuses it. Value 0 takes page24G, and
     * any other value takes page5G.
     */
    private View getPageView(TabType tabType) {
        View v = pageViews.get(tabType);
        if (v == null) {
            if (tabType.getValue() == 0) {
                v = page24G.getView();
            } else {
                v = page5G.getView();
            }
            pageViews.put(tabType, v);
        }
        return v;
    }

    private void initWifiItems24G() {
        // Dispatches on the row's tag. "ssid" opens a plain text dialog, "pass" opens a
        // password-type dialog, and any other tag does nothing. The entered value goes into
        // wifiConfig only once a config has been loaded.
        ssidClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof QMUICommonListItemView) {
                    QMUICommonListItemView item = (QMUICommonListItemView) v;
                    Logger.log("tag:" + item.getTag().toString());
                    switch ((String) item.getTag()) {
                        case "ssid":
                            showEditDialog(InputType.TYPE_CLASS_TEXT, item.getText().toString(), item.getDetailText().toString(), item, new ValueCallback() {
                                @Override
                                public void onValue(Object value) {
                                    if (wifiConfig != null)
                                        wifiConfig.setSsid((String) value);
                                }
                            });
                            break;
                        case "pass":
                            showEditDialog(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, item.getText().toString(), item.getDetailText().toString(), item, new ValueCallback() {
                                @Override
                                public void onValue(Object value) {
                                    if (wifiConfig != null)
                                        wifiConfig.setPassword((String) value);
                                }
                            });
                            break;
                    }
                }
            }
        };

        // These tags are the keys findItem uses in saveWifiConfig and showWifiConfig, so renaming
        // one breaks both. The switch rows get no click listener.
        page24G.addSection("2.4G网络", "section");
        page24G.addItem("启用无线网络", "", "radio_onof", 0, QMUICommonListItemView.ACCESSORY_TYPE_SWITCH, false, "section", null, null);
        page24G.addItem("无线 SSID", "", "ssid", 1, QMUICommonListItemView.ACCESSORY_TYPE_NONE, false, "section", ssidClickListener, null);
        page24G.addItem("隐藏 SSID", "", "ssid_onof", 2, QMUICommonListItemView.ACCESSORY_TYPE_SWITCH, false, "section", null, null);
        page24G.addItem("无线密码", "", "pass", 4, QMUICommonListItemView.ACCESSORY_TYPE_NONE, true, "section", ssidClickListener, null);
        page24G.commitSection("section");
    }

    private void initWifiItems5G() {
        passClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof QMUICommonListItemView) {
                    QMUICommonListItemView item = (QMUICommonListItemView) v;
                    switch ((String) item.getTag()) {
                        case "ssid":
                            showEditDialog(InputType.TYPE_CLASS_TEXT, item.getText().toString(), item.getDetailText().toString(), item, new ValueCallback() {
                                @Override
                                public void onValue(Object value) {
                                    wifiConfig.setSsid((String) value);
                                }
                            });
                            break;
                        case "pass":
                            showEditDialog(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, item.getText().toString(), item.getDetailText().toString(), item, new ValueCallback() {
                                @Override
                                public void onValue(Object value) {
                                    wifiConfig.setPassword((String) value);
                                }
                            });
                            break;
                    }
                }
            }
        };
        // Builds the same four rows with the same tags as the 2.4G page, so the code that fills or
        // reads a page works with either helper.
        page5G.addSection("5G网络", "section");
        page5G.addItem("启用无线网络", "", "radio_onof", 0, QMUICommonListItemView.ACCESSORY_TYPE_SWITCH, false, "section", null, null);
        page5G.addItem("无线 SSID", "", "ssid", 1, QMUICommonListItemView.ACCESSORY_TYPE_NONE, false, "section", ssidClickListener, null);
        page5G.addItem("隐藏 SSID", "", "ssid_onof", 2, QMUICommonListItemView.ACCESSORY_TYPE_SWITCH, false, "section", null, null);
        page5G.addItem("无线密码", "", "pass", 4, QMUICommonListItemView.ACCESSORY_TYPE_NONE, true, "section", ssidClickListener, null);
        page5G.commitSection("section");
    }

    /**
     * With no loaded config there is nothing to send, so the confirm button does nothing.
     * Otherwise the active page's switches and detail texts overwrite wifiConfig before it goes to
     * RouterApi, so what is on screen wins over earlier values.
     */
    private void saveWifiConfig() {
        if (wifiConfig == null)
            return;
        showLoading();
        GroupListHelper pageGroup = page24G;
        if (tabIndex == 1)
            pageGroup = page5G;
        wifiConfig.setEnabled(pageGroup.findItem("radio_onof").getSwitch().isChecked());
        wifiConfig.setSsid(pageGroup.findItem("ssid").getDetailText().toString());
        wifiConfig.setSsidHidden(pageGroup.findItem("ssid_onof").getSwitch().isChecked());
        wifiConfig.setPassword(pageGroup.findItem("pass").getDetailText().toString());
        RouterApi.instance.saveWifiConfig(new ResponseCallback() {
                          @Override
                          public void onResponse(HashMap<String, Object> data) {
                              hideLoading();
                              // equals(1) compares against a boxed Integer, so only an Integer 1
                              // under "support" counts as success. The loading indicator is hidden
                              // in both cases.
                              if (data.get("support").equals(1)
                                      ) {
                                  Toast.makeText(getActivity(), "修改Wifi成功。", Toast.LENGTH_SHORT).show();
                              } else {
                                  Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                              }
                          }
                      }
                , wifiConfig);
    }

    /**
     * Stores the config and writes its four values into the page chosen by the current tabIndex,
     * not by anything in the config.
     */
    public void showWifiConfig(WifiConfig config) {
        wifiConfig = config;
        GroupListHelper pageGroup = page24G;
        if (tabIndex == 1)
            pageGroup = page5G;
        pageGroup.findItem("radio_onof").getSwitch().setChecked(config.isEnabled());
        pageGroup.findItem("ssid").setDetailText(config.getSsid());
        pageGroup.findItem("ssid_onof").getSwitch().setChecked(config.isSsidHidden());
        pageGroup.findItem("pass").setDetailText(config.getPassword());
    }

    @Override
    public void loadWifiConfig() {
        // Capturing tabIndex lets the callback drop a late reply. A request sent for 0 and
        // answered after tabIndex became 1 is ignored, so 2.4G data never fills the 5G page,
        // though loading is still hidden.
        final int band = tabIndex;
        showLoading();
        RouterApi.instance.getWifiConfig(new ResponseCallback() {
                          @Override
                          public void onResponse(HashMap<String, Object> data) {
                              hideLoading();
                              if (band != tabIndex)
                                  return;
                              // When "support" is 1, "data" holds a WifiConfig that is shown only
                              // if its status is "ok"; otherwise its message is shown as a toast.
                              if (data.get("support").equals(1)
                                      ) {
                                  WifiConfig config = (WifiConfig) data.get("data");
                                  if (config.status.equals("ok")) {
                                      showWifiConfig(config);
                                      // tabIndex still equals the requested band here, because of
                                      // the check above.
                                      config.setBand(tabIndex);
                                  } else {
                                      Toast.makeText(getContext(), config.getMessage(), Toast.LENGTH_SHORT).show();
                                  }
                              } else {
                                  Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                              }
                          }
                      }
                , tabIndex);
    }

    /**
     * A retry repeats the load for whichever page is active now.
     */
    @Override
    public void onRetry() {
        loadWifiConfig();
    }

    /**
     * Serves the cached page views. destroyItem only detaches a view, and instantiateItem attaches
     * the same instance again.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // Fixed at two pages, matching the two TabType values and the two tabs.
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            TabType tabType = TabType.fromIndex(position);
            View view = getPageView(tabType);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // page views are cached, so only attach one that has no parent yet
            if (view.getParent() == null) {
                container.addView(view, params);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };
}
