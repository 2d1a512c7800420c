/*
 * Edits Wi-Fi settings for two pages, each one a settings list built by SettingListManager and
 * shown as a cached view. A refresh is triggered by onShow, a tab tap or a settled swipe. It asks
 * GlobalState.client.setIndex for the config of selectedPage, and on success bindWifiConfig fills
 * that page's list and records loadedPage. The confirm button copies the list's values back into
 * wifiConfig and sends them through loadDevices. This happens only when the loaded page is still
 * the selected one.
 */
package com.taltazo.manager.views.padavan;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.manager.R;
import com.taltazo.manager.base.ResultCallback;
import com.taltazo.manager.bean_openwrt.UbusResponse;
import com.taltazo.manager.callback.ResultCallback2;
import com.taltazo.manager.config.GlobalState;
import com.taltazo.manager.config.WifiSecurity;
import com.taltazo.manager.logging.ThemeColors;
import com.taltazo.manager.util.FileUtil;
import com.taltazo.manager.views.base.BaseFragment;
import com.taltazo.manager.views.common.NavMenuManager;
import com.taltazo.manager.views.common.SettingListManager;
import com.qmuiteam.qmui.widget.QMUITabSegment;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;

import java.util.HashMap;
import java.util.Map;

public class Fragment2G extends BaseFragment {
    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    @BindView(R.id.tabSegment)
    QMUITabSegment mTabSegment;
    @BindView(R.id.contentViewPager)
    ViewPager mContentViewPager;
    private final int pageLimit = 2;
    /**
     * Caches each band's page view, so the pager attaches the same view every time.
     */
    private Map<Band,View> pageViews = new HashMap<Band,View>();

    private PagerAdapter pagerAdapter;

    private SettingListManager list24G;
    private SettingListManager list5G;
    /**
     * The config from the last successful refresh. It is null until then, which makes saveSettings
     * return early.
     */
    private WifiSecurity wifiConfig;
    /**
     * The page whose data is held in wifiConfig. It is -1 until the first bind, so a save is
     * blocked.
     */
    private int loadedPage = -1;

    /**
     * Item1 has code 0, so the pager opens on the first page.
     */
    private Band currentBand = Band.Item1;

    private NavMenuManager titleProvider = NavMenuManager.getInstance();

    public enum Band {

        Item1(0),
        Item2(1);
        private final int code;

        Band(int code) {
            this.code = code;
        }


        /**
         * Unknown codes fall back to Item1; for example, fromIndex(7) returns Item1.
         */
        public static Band fromIndex(int code) {
            switch (code) {
                case 0: return Item1;
                case 1: return Item2;
                default: return Item1;
            }
        }

        public int getCode() {
            return code;
        }
    }

    private View.OnClickListener tab24ClickListener = null;
    private View.OnClickListener tab5ClickListener = null;
    /**
     * The page to load and save. Tab taps and settled swipes update it.
     */
    private int selectedPage = 0;

    public Fragment2G() {
        // Built in the constructor with exactly two pages, taking its views from getPageView.
        pagerAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the page view itself.
                return view == object;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Band band = Band.fromIndex(position);
                View pageView = getPageView(band);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Page views are cached, so only attach one that has no parent yet.
                if(pageView.getParent() == null) {
                    container.addView(pageView, params);
                }
                return pageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The removed view stays in pageViews, so instantiateItem attaches the same view
                // again with its edits intact.
                container.removeView((View) object);
            }
        };
    }


    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_tab_viewpager_layout, null);
        ButterKnife.bind(this, root);

        // Both lists must exist before the pager creates pages, because getPageView reads them.
        list24G = SettingListManager.create(getContext());
        list5G = SettingListManager.create(getContext());

        initTopBar();
        initViewPager();



        buildList24G();

        buildList5G();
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

                saveSettings();
            }
        });
        mTopBar.setTitle(titleProvider.getTitle(getClass())).setTextColor(ThemeColors.titleColor);
    }

    private void initViewPager() {
        mContentViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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

            @Override
            public void onPageScrollStateChanged(int state) {
               // Only a settled move to another page reloads.
               if(state == ViewPager.SCROLL_STATE_IDLE && previousPage != currentPage) {
                    previousPage = currentPage;
                    // Example: a swipe from page 0 to page 1 sets selectedPage to 1 and loads page
                    // 1's config.
                    selectedPage = currentPage;
                   refresh();
                }
            }
        });
        mTabSegment.setOnTabClickListener(new QMUITabSegment.OnTabClickListener() {
            @Override
            public void onTabClick(int index) {
                // A tab tap reloads even when the same tab is tapped again.
                selectedPage =  index;
                refresh();
            }
        });
        mContentViewPager.setAdapter(pagerAdapter);
        // Shows the start page without an animation.
        mContentViewPager.setCurrentItem(currentBand.getCode(), false);
        mTabSegment.addTab(new QMUITabSegment.Tab("无线2.4G设置"));
        mTabSegment.addTab(new QMUITabSegment.Tab("无线5G设置"));
        int space = (int) FileUtil.getPaddingSize(getContext(), R.dimen.widget_size_9);
        mTabSegment.setHasIndicator(true);
        mTabSegment.setMode(1);
        mTabSegment.setItemSpaceInScrollMode(space);
        mTabSegment.setupWithViewPager(mContentViewPager, false);
        mTabSegment.setPadding(space, 0, space, 0);


    }

    private View getPageView(Band band) {
        // The first request for a band takes its list's view and caches it, and later requests
        // reuse it.
        View pageView = pageViews.get(band);
        if(pageView == null){
            if(band.getCode()==0) {

                pageView = list24G.getGroupListView();
            }else {
                pageView = list5G.getGroupListView();
            }

            pageViews.put(band, pageView);
        }

        return pageView;
    }



    private void buildList24G() {
        tab24ClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v instanceof QMUICommonListItemView) {
                    final QMUICommonListItemView itemView = (QMUICommonListItemView) v;
                    // The tag is the key given to addItem, and only the "ssid" and "pass" rows
                    // open an edit dialog.
                    switch ((String) itemView.getTag()){

                        case "ssid":
                            showEditDialog(1, itemView.getText().toString(), itemView.getDetailText().toString(), itemView, new ResultCallback() {
                                @Override
                                public void onResult(Object result) {
                                    // Writes the edited SSID into the loaded config right away.
                                    // saveSettings later reads it again from the row.
                                    wifiConfig.setSsid((String) result);
                                }
                            });
                            break;
                        case "pass":
                            showEditDialog( 129, itemView.getText().toString(), itemView.getDetailText().toString(), itemView, new ResultCallback() {
                                @Override
                                public void onResult(Object result) {
                                    wifiConfig.setPassword((String) result);
                                }
                            });
                            break;
                        default:
                            break;
                    }

                }

            }
        };

        list24G.addSection("2.4G网络", "section");

        // The third argument is the row key that getItem looks up in bindWifiConfig and
        // saveSettings.
        list24G.addItem("启用无线网络", "", "radio_onof", 0, 2, false, "section", null, null);
        list24G.addItem("无线 SSID", "", "ssid", 1, 0, false, "section", tab24ClickListener, null);
        list24G.addItem("隐藏 SSID", "", "ssid_onof", 2, 2, false, "section", null, null);
        list24G.addItem("无线密码", "", "pass", 4, 0, true, "section", tab24ClickListener, null);
        // Attached only after all four rows have been added.
        list24G.attachSection("section");

    }

    private void buildList5G() {
        tab5ClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v instanceof QMUICommonListItemView) {
                    final QMUICommonListItemView itemView = (QMUICommonListItemView) v;
                    switch ((String) itemView.getTag()){
                        case "ssid":
                            showEditDialog(1, itemView.getText().toString(), itemView.getDetailText().toString(), itemView, new ResultCallback() {
                                @Override
                                public void onResult(Object result) {
                                    wifiConfig.setSsid((String) result);
                                }
                            });
                            break;
                        case "pass":
                            showEditDialog(129, itemView.getText().toString(), itemView.getDetailText().toString(), itemView, new ResultCallback() {
                                @Override
                                public void onResult(Object result) {
                                    wifiConfig.setPassword((String) result);
                                }
                            });
                            break;

                        default:
                            break;
                    }

                }

            }
        };

        list5G.addSection("5G网络", "section");

        list5G.addItem("启用无线网络", "", "radio_onof", 0, 2, false, "section", null, null);
        list5G.addItem("无线 SSID", "", "ssid", 1, 0, false, "section", tab24ClickListener, null);
        list5G.addItem("隐藏 SSID", "", "ssid_onof", 2, 2, false, "section", null, null);
        list5G.addItem("无线密码", "", "pass", 4, 0, true, "section", tab24ClickListener, null);
        list5G.attachSection("section");
    }

    private void saveSettings() {
        // Example: load page 0, then tap tab 1 before its load returns. selectedPage is 1 while
        // loadedPage is still 0, so nothing is saved.
        if(wifiConfig == null || loadedPage != selectedPage) {
            return;
        }
        showLoading();
        // Any selectedPage other than 1 uses the first list.
        SettingListManager list = list24G;
        if(selectedPage ==1) {
            list = list5G;
        }
        // Reads all four rows back, so the config that is sent matches what the screen shows.
        wifiConfig.setEnabled(list.getItem("radio_onof").getSwitch().isChecked());
        wifiConfig.setSsid(list.getItem("ssid").getDetailText().toString());
        wifiConfig.setSsidHidden(list.getItem("ssid_onof").getSwitch().isChecked());
        wifiConfig.setPassword(list.getItem("pass").getDetailText().toString());
        // Sends the updated wifiConfig through the client. The loading indicator stays up until
        // the response arrives.
        GlobalState.client.loadDevices(new ResultCallback2() {
            @Override
            public void onResponse(UbusResponse response) {
                hideLoading();
                // A response that is not done shows a generic error toast.
                if(response.isDone()) {
                    Toast.makeText(getActivity(), "修改Wifi成功。", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }

            }
        }, this.wifiConfig);

    }

    /**
     * Called from refresh after a successful load. It fills only the list of the page now
     * selected.
     */
    public void bindWifiConfig(WifiSecurity wifiConfig) {
        this.wifiConfig = wifiConfig;
        // Records which page this config belongs to, which lets saveSettings check it.
        this.loadedPage = selectedPage;

        SettingListManager list = list24G;
        if(selectedPage ==1) {
            list = list5G;
        }
        list.getItem("radio_onof").getSwitch().setChecked(wifiConfig.isEnabled());

        list.getItem("ssid").setDetailText(wifiConfig.getSsid());

        list.getItem("ssid_onof").getSwitch().setChecked(wifiConfig.isSsidHidden());

        list.getItem("pass").setDetailText(wifiConfig.getPassword());

    }

   @Override
    public void refresh() {
       showLoading();
        GlobalState.client.setIndex(new ResultCallback2() {
            @Override
            public void onResponse(UbusResponse response) {
                hideLoading();
                if(response.isDone()) {
                    WifiSecurity wifiSecurity = (WifiSecurity) response.getPayload();
                    // A status other than "ok" shows the payload's message, and the lists are not
                    // changed.
                    if(wifiSecurity.status.equals("ok")) {
                        bindWifiConfig(wifiSecurity);
                        // Sets the key index on the config only after the rows are filled;
                        // bindWifiConfig does not read it.
                        wifiSecurity.setKeyIndex(selectedPage);
                    } else{
                        Toast.makeText(getContext(), wifiSecurity.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }


            }
        }, selectedPage);
    }

    @Override
    public void onShow() {
        refresh();
    }


}
