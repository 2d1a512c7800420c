/*
 * Shows guest Wi-Fi settings for two bands on a two-page pager with matching tabs. Each page is
 * its own group list holding an enable switch, an SSID row and a hide-SSID switch. selectedBand is
 * the shared selector: pager swipes and tab clicks set it and reload, loadData fetches that band,
 * and showWifi and saveWifi choose the row set from it. One wifiConfig holds the most recently
 * loaded band's settings; saveWifi writes the current page's rows into it and sends it back.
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
import com.taltazo.manager.bean_openwrt.UbusResponse;
import com.taltazo.manager.callback.ResultCallback2;
import com.taltazo.manager.config.GlobalState;
import com.taltazo.manager.config.WifiSecurity;
import com.taltazo.manager.logging.ThemeColors;
import com.taltazo.manager.util.FileUtil;
import com.taltazo.manager.views.base.BaseFragment;
import com.taltazo.manager.views.common.NavMenuManager;
import com.qmuiteam.qmui.widget.QMUITabSegment;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import java.util.HashMap;
import java.util.Map;

public class FragmentGuest extends BaseFragment {
    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    @BindView(R.id.contentViewPager)
    ViewPager mContentViewPager;
    @BindView(R.id.tabSegment)
    QMUITabSegment mTabSegment;

    /**
     * Two pages, matching the two WifiBand codes and the two tabs added in setupPager.
     */
    private final int pageCount = 2;
    /**
     * Caches the view for each band, so the pager always gets back the same group24g or group5g
     * instance.
     */
    private Map<FragmentGuest.WifiBand, View> pageViews = new HashMap<>();
    private QMUIGroupListView group24g;
    private QMUIGroupListView group5g;
    /**
     * The starting page; Item1 has code 0, which getPageView maps to the 2.4G list.
     */
    private FragmentGuest.WifiBand currentPage = WifiBand.Item1;
    /**
     * 1 selects items5g in showWifi and saveWifi; any other value selects items24g. The value is
     * also passed to getGuestWifi as the band to fetch.
     */
    private int selectedBand;
    private PagerAdapter pagerAdapter;
    private NavMenuManager topBarStyle = NavMenuManager.getInstance();
    /**
     * Replaced only when a load succeeds, so it holds whichever band was loaded last; saveWifi
     * does nothing while it is null.
     */
    private WifiSecurity wifiConfig;

    private HashMap<String, QMUICommonListItemView> items24g;
    private HashMap<String, QMUICommonListItemView> items5g;

    public FragmentGuest() {
        selectedBand = 0;
        // The adapter is built in the constructor, but it only asks for pages once setupPager
        // attaches it. By then createView has already created group24g and group5g, which
        // instantiateItem needs.
        pagerAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public int getCount() {
                return pageCount;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Maps the pager position to a band; any position other than 0 or 1 falls back to
                // Item1.
                FragmentGuest.WifiBand item = FragmentGuest.WifiBand.fromCode(position);
                View pageView = getPageView(item);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                // The same view instances are reused from the cache, so one that is still attached
                // is not added again; Android rejects adding a view that already has a parent.
                if (pageView.getParent() == null) {
                    container.addView(pageView, layoutParams);
                }
                return pageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Detaches the page but leaves it in pageViews, so the same list and its contents
                // come back when the page is recreated.
                container.removeView((View) object);
            }
        };
    }

    @Override
    protected View createView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_tab_viewpager_layout, null);
        ButterKnife.bind(this, root);

        // Both lists must exist before setupPager and the setupGroup methods, which attach and
        // fill them.
        group24g = new QMUIGroupListView(getContext());
        group5g = new QMUIGroupListView(getContext());

        setupTopBar();
        setupPager();
        setupGroup24g();
        setupGroup5g();
        return root;
    }

    private void setupTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        mTopBar.addRightImageButton(R.mipmap.confirm, R.mipmap.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveWifi();
            }
        });
        mTopBar.setTitle(topBarStyle.getTitle(getClass())).setTextColor(ThemeColors.primaryColor);
    }

    private void setupPager() {
        mContentViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Tracks the last two selected positions so a reload happens only after a real page
            // change has settled.
            int selectedPage = 0;
            int previousPage = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only records the page. The reload waits for the idle state so that a swipe loads
                // once, not during the motion.
                previousPage = selectedPage;
                selectedPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // reload once the pager has settled on a different page
                if (state == ViewPager.SCROLL_STATE_IDLE && previousPage != selectedPage) {
                    // For a swipe from 0 to 1: onPageSelected makes previous 0 and selected 1, so
                    // idle sets selectedBand to 1 and loads. Resetting previous to 1 stops later
                    // idle events from loading again.
                    previousPage = selectedPage;
                    selectedBand = selectedPage;
                    loadData();
                }
            }
        });

        mTabSegment.setOnTabClickListener(new QMUITabSegment.OnTabClickListener() {
            @Override
            public void onTabClick(int index) {
                // A tab click reloads immediately; tab index doubles as the band, so the tab order
                // must stay 2.4G first, 5G second.
                selectedBand = index;
                loadData();
            }
        });

        mContentViewPager.setAdapter(pagerAdapter);
        // Jumps to the start page without animation, using the band code as the pager position.
        mContentViewPager.setCurrentItem(currentPage.getCode(), false);
        mTabSegment.addTab(new QMUITabSegment.Tab("访客无线2.4G设置"));
        mTabSegment.addTab(new QMUITabSegment.Tab("访客无线5G设置"));
        // One spacing value, from the widget_size_9 dimension, serves as both the gap between tabs
        // and the tab bar's left and right padding.
        int space = (int) FileUtil.getPaddingSize(getContext(), R.dimen.widget_size_9);
        mTabSegment.setHasIndicator(true);
        mTabSegment.setMode(1);
        mTabSegment.setItemSpaceInScrollMode(space);
        mTabSegment.setupWithViewPager(mContentViewPager, false);
        mTabSegment.setPadding(space, 0, space, 0);
    }

    /**
     * Picks the view lazily: code 0 gives the 2.4G list and any other code the 5G list, and the
     * choice is cached per band.
     */
    private View getPageView(WifiBand band) {
        View pageView = pageViews.get(band);
        if (pageView == null) {
            if (band.getCode() == 0) {
                pageView = group24g;
            } else {
                pageView = group5g;
            }
            pageViews.put(band, pageView);
        }
        return pageView;
    }

    /**
     * Fills the 2.4G list. The keys "guest_enable_onoff", "ssid" and "ssid_onof" must match those
     * in setupGroup5g, because showWifi and saveWifi switch maps by band but use the same keys.
     */
    private void setupGroup24g() {
        items24g = new HashMap<>();
        QMUICommonListItemView enableOnOff = group24g.createItemView("启用访客网络");
        enableOnOff.getTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16));
        enableOnOff.getDetailTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16));
        enableOnOff.setTag(0);
        enableOnOff.setAccessoryType(2);
        items24g.put("guest_enable_onoff", enableOnOff);

        QMUICommonListItemView ssid24g = group24g.createItemView("无线 SSID");
        ssid24g.getTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16));
        ssid24g.getDetailTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16));
        ssid24g.setTag(1);
        // The SSID detail starts empty until showWifi fills it from a loaded config.
        ssid24g.setDetailText("");
        items24g.put("ssid", ssid24g);

        QMUICommonListItemView visible24g = group24g.createItemView("隐藏 SSID");
        visible24g.getTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16));
        visible24g.getDetailTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16));
        visible24g.setTag(2);
        visible24g.setAccessoryType(2);
        items24g.put("ssid_onof", visible24g);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof QMUICommonListItemView) {
                    QMUICommonListItemView item = (QMUICommonListItemView) v;
                    switch ((int) item.getTag()) {
                        case 1:
                            // Only the SSID row has this listener. The row itself is passed to
                            // showInputDialog with no callback, and saveWifi later reads the SSID
                            // from this row's detail text.
                            showInputDialog(1, item.getText().toString(), item.getDetailText().toString(), item, null);
                            break;
                    }
                }
            }
        };
        QMUIGroupListView.newSection(getContext())
                .setTitle("访客网络无线2.4G")
                .addItemView(enableOnOff, null)
                .addItemView(ssid24g, onClickListener)
                .addItemView(visible24g, null)
                .addTo(group24g);
    }

    /**
     * Mirrors setupGroup24g on the 5G list, with the same tags and map keys.
     */
    private void setupGroup5g() {
        items5g = new HashMap<>();
        QMUICommonListItemView enableOnOff = group5g.createItemView("启用访客网络");
        enableOnOff.getTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16));
        enableOnOff.getDetailTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16));
        enableOnOff.getTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16));
        enableOnOff.getDetailTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16));
        enableOnOff.setTag(0);
        enableOnOff.setAccessoryType(2);
        items5g.put("guest_enable_onoff", enableOnOff);

        QMUICommonListItemView ssid24g = group5g.createItemView("无线 SSID");
        ssid24g.getTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16));
        ssid24g.getDetailTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16));
        ssid24g.setTag(1);
        ssid24g.setDetailText("");
        items5g.put("ssid", ssid24g);

        QMUICommonListItemView visible24g = group5g.createItemView("隐藏 SSID");
        visible24g.getTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16));
        visible24g.getDetailTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16));
        visible24g.setTag(2);
        visible24g.setAccessoryType(2);
        items5g.put("ssid_onof", visible24g);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof QMUICommonListItemView) {
                    QMUICommonListItemView item = (QMUICommonListItemView) v;
                    switch ((int) item.getTag()) {
                        case 1:
                            showInputDialog(1, item.getText().toString(), item.getDetailText().toString(), item, null);
                            break;
                    }
                }
            }
        };
        QMUIGroupListView.newSection(getContext())
                .setTitle("访客网络无线5G")
                .addItemView(enableOnOff, null)
                .addItemView(ssid24g, onClickListener)
                .addItemView(visible24g, null)
                .addTo(group5g);
    }

    /**
     * Chooses the row set for selectedBand and copies its enable switch, SSID text and hide switch
     * into wifiConfig, then sends the whole object. The loading indicator starts only after the
     * null check, so no spinner appears when nothing is loaded.
     */
    private void saveWifi() {
        if (wifiConfig == null) {
            return;
        }
        showLoading();
        HashMap<String, QMUICommonListItemView> items = items24g;
        if (selectedBand == 1) {
            items = items5g;
        }
        wifiConfig.setEnabled(items.get("guest_enable_onoff").getSwitch().isChecked());
        // Same pairing as showWifi: the ssid row maps to ssid and ssid_onof maps to
        // ssidHidden.
        wifiConfig.setSsid(items.get("ssid").getDetailText().toString());
        wifiConfig.setSsidHidden(items.get("ssid_onof").getSwitch().isChecked());

        GlobalState.client.saveDevices(new ResultCallback2() {
            @Override
            public void onResult(UbusResponse response) {
                // The indicator is hidden on both outcomes before the toast.
                hideLoading();
                if (response.isDone()) {
                    Toast.makeText(getActivity(), "修改Wifi成功。", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }
            }
        }, wifiConfig);
    }

    /**
     * Keeps the loaded object for saveWifi and fills only the rows of the band selected at that
     * moment.
     */
    public void showWifi(WifiSecurity arg) {
        wifiConfig = arg;
        HashMap<String, QMUICommonListItemView> items = items24g;
        if (selectedBand == 1) {
            items = items5g;
        }
        items.get("guest_enable_onoff").getSwitch().setChecked(arg.isEnabled());
        items.get("ssid").setDetailText(arg.getSsid());
        items.get("ssid_onof").getSwitch().setChecked(arg.isSsidHidden());
    }

    @Override
    public void loadData() {
        showLoading();
        // The band is captured when the request starts. If it is 0 and the user switches to 5G
        // before the reply, the callback sees 0 != 1 and drops the reply, so 2.4G values never
        // land in the 5G rows. The loading indicator is still hidden first.
        final int band = selectedBand;
        GlobalState.client.getGuestWifi(new ResultCallback2() {
            @Override
            public void onResult(UbusResponse response) {
                hideLoading();
                if (band != selectedBand) {
                    return;
                }
                if (response.isDone()) {
                    WifiSecurity config = (WifiSecurity) response.getPayload();
                    if (config.status.equals("ok")) {
                        showWifi(config);
                        // Stamps the band on the stored object, which is the same instance
                        // saveWifi later fills and sends.
                        config.setKeyIndex(band);
                    } else {
                        Toast.makeText(getContext(), config.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }
            }
        }, selectedBand);
    }

    @Override
    public void reload() {
        loadData();
    }

    /**
     * Page identities: Item1 has code 0 and shows the 2.4G list, Item2 has code 1 and shows the 5G
     * list, as getPageView decides.
     */
    public enum WifiBand {
        Item1(0), Item2(1);
        private final int code;

        WifiBand(int code) {
            this.code = code;
        }

        public static FragmentGuest.WifiBand fromCode(int code) {
            switch (code) {
                case 0:
                    return Item1;
                case 1:
                    return Item2;
                // Unknown codes map to Item1, so fromCode never returns null.
                default:
                    return Item1;
            }
        }

        public int getCode() {
            return code;
        }
    }
}
