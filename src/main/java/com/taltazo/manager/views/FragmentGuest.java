/*
 * Shows and edits the router's guest Wi-Fi settings on two swipeable pages, 2.4G at position 0 and
 * 5G at position 1. Each page is a group list with an enable switch, an SSID row and a hide-SSID
 * switch. selectedIndex is the shared state: page swipes and tab clicks set it and call loadData,
 * which fetches that band's config and fills the matching rows through showWifiInfo. The top bar's
 * confirm icon runs saveWifiSettings, which copies the selected band's rows back into the loaded
 * WifiConfig and sends it. createContentView builds both group lists before initViewPager, because
 * the pager adapter hands them out as pages.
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
import com.taltazo.manager.callback.ResponseCallback;
import com.taltazo.manager.data.RouterApi;
import com.taltazo.manager.data.WifiConfig;
import com.taltazo.manager.theme.ThemeColors;
import com.taltazo.manager.util.DimenUtils;
import com.qmuiteam.qmui.widget.QMUITabSegment;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import java.util.HashMap;
import java.util.Map;

public class FragmentGuest extends BaseFragment {

    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    @BindView(R.id.tabSegment)
    QMUITabSegment mTabSegment;
    @BindView(R.id.contentViewPager)
    ViewPager mContentViewPager;

    /**
     * Matches the two Mode values and is returned by the adapter's getCount.
     */
    private final int pageCount = 2;
    /**
     * Read only in initViewPager to pick the starting page; it stays Item1, so the pager opens on
     * the 2.4G page, in step with selectedIndex 0.
     */
    private Mode currentMode;
    /**
     * Caches one view per page, so getPageView returns the same group list each time the adapter
     * re-instantiates a page.
     */
    private Map<Mode, View> pageViews;
    private QMUIGroupListView wifi24GroupList, wifi5GroupList;
    /**
     * Each map holds one band's rows under the keys used by saveWifiSettings and showWifiInfo;
     * both maps use the same keys, so the same code can read or fill either band.
     */
    private HashMap<String, QMUICommonListItemView> wifi24Items, wifi5Items;
    private WifiConfig wifiConfig;
    private ConfigManager manager;
    /**
     * 0 for 2.4G, 1 for 5G; it is also passed to getGuestWifi as the band to fetch.
     */
    private int selectedIndex;



    /**
     * Maps pager positions to pages; fromValue turns any value other than 1 into Item1, so
     * fromValue(2) or fromValue(-1) both yield the 2.4G page.
     */
    public enum Mode{
        Item1(0), Item2(1);
        private final int value;
        Mode(int value) {
            this.value = value;
        }

        public static Mode fromValue(int value) {
            switch (value) {
                case 0: return Item1;
                case 1: return Item2;
                default: return Item1;
            }
        }

        public int getValue() {
            return value;
        }

    }

    public FragmentGuest(){
        this.pageViews = new HashMap<>();
        this.currentMode = Mode.Item1;
        this.manager = ConfigManager.getInstance();
        this.selectedIndex = 0;
    }

    @Override
    protected View createContentView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_tab_viewpager_layout, null);
        // Binding has to come before initTopBar and initViewPager, which use mTopBar, mTabSegment
        // and mContentViewPager.
        ButterKnife.bind(this, root);

        // Created ahead of initViewPager because the adapter attached there returns these lists as
        // pages through getPageView; the two init list methods then fill them.
        wifi24GroupList = new QMUIGroupListView(getContext());
        wifi5GroupList = new QMUIGroupListView(getContext());

        initTopBar();
        initViewPager();
        initWifi24List();
        initWifi5List();

        return root;

    }

    private void initTopBar() {
        // The listener on the view returned by b() leaves this screen by popping the back stack.
        mTopBar.b().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
        // saveWifiSettings does nothing until a load has succeeded.
        mTopBar.a(R.mipmap.confirm, R.mipmap.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveWifiSettings();
            }
        });
        mTopBar.a(manager.getTitle(this.getClass())).setTextColor(ThemeColors.titleColor);
    }


    private void initViewPager() {
        mContentViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // A reload fires only when the pager goes idle on a page other than the one last
            // reloaded; for example, settling on page 1 from page 0 leaves previous 0 and current
            // 1.
            int current = 0;
            int previous = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                previous = current;
                current = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // reload once the pager has settled on a different page
                if (state == 0 && previous != current) {
                    // Syncing previous stops later idle events on the same page from reloading
                    // again; selectedIndex is set before loadData, so the request and showWifiInfo
                    // use the new band.
                    previous = current;
                    selectedIndex = current;
                    loadData();
                }
            }
        });
        mTabSegment.setOnTabClickListener(new QMUITabSegment.b() {
            @Override
            public void a(int index) {
                // A tab click reloads directly with the clicked index, without the pager's idle
                // check above.
                selectedIndex = index;
                loadData();
            }
        });

        mContentViewPager.setAdapter(pagerAdapter);
        mContentViewPager.setCurrentItem(currentMode.getValue(), false);
        // Tabs are added in page order, 2.4G then 5G, so a tab index and a pager position refer to
        // the same band.
        mTabSegment.a(new QMUITabSegment.e("访客无线2.4G设置"));
        mTabSegment.a(new QMUITabSegment.e("访客无线5G设置"));

        // The same dimension serves as the gap between tabs and as the tab strip's side padding.
        int space = (int) DimenUtils.getDimenPx(getContext(), R.dimen.widget_size_9);
        mTabSegment.setHasIndicator(true);
        mTabSegment.setMode(1);
        mTabSegment.setItemSpaceInScrollMode(space);

        mTabSegment.a(mContentViewPager, false);

        mTabSegment.setPadding(space, 0, space, 0);

    }

    /**
     * Returns the cached view for a mode; otherwise it picks wifi24GroupList for value 0 and
     * wifi5GroupList for anything else and caches it, so both lists must be non-null before the
     * first call.
     */
    private View getPageView(Mode mode) {
        View v = pageViews.get(mode);
        if (v == null) {
            if (mode.getValue() == 0) {
                v = wifi24GroupList;
            } else {
                v = wifi5GroupList;
            }
            pageViews.put(mode, v);
        }
        return v;
    }



    /**
     * isViewFromObject compares identity because instantiateItem returns the page view itself as
     * its key.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Mode mode = Mode.fromValue(position);
            View view = getPageView(mode);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // A cached view may still be attached when its page is re-instantiated, and adding a
            // view that already has a parent throws, so it is added only when detached.
            if (view.getParent() == null) {
                container.addView(view, params);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaching lets instantiateItem add the same cached view again later.
            container.removeView((View)object);
        }
    };


    private void initWifi24List(){
        wifi24Items = new HashMap<String, QMUICommonListItemView>();

        QMUICommonListItemView guest_enable_onoff = wifi24GroupList.a("启用访客网络");
        guest_enable_onoff.getTextView().setTextSize(DimenUtils.getDimenSp(getContext(), R.dimen.font_size_16));
        guest_enable_onoff.getDetailTextView().setTextSize(DimenUtils.getDimenSp(getContext(), R.dimen.font_size_16));
        // Tags are read back with an int cast in the click listener, so they must stay Integers.
        guest_enable_onoff.setTag(0);
        guest_enable_onoff.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
        wifi24Items.put("guest_enable_onoff" , guest_enable_onoff);

        QMUICommonListItemView ssid = wifi24GroupList.a("无线 SSID");
        ssid.getTextView().setTextSize(DimenUtils.getDimenSp(getContext(), R.dimen.font_size_16));
        ssid.getDetailTextView().setTextSize(DimenUtils.getDimenSp(getContext(), R.dimen.font_size_16));
        ssid.setTag(1);
        ssid.setDetailText("");
        wifi24Items.put("ssid" , ssid);


        QMUICommonListItemView ssid_onof = wifi24GroupList.a("隐藏 SSID");
        ssid_onof.getTextView().setTextSize(DimenUtils.getDimenSp(getContext(), R.dimen.font_size_16));
        ssid_onof.getDetailTextView().setTextSize(DimenUtils.getDimenSp(getContext(), R.dimen.font_size_16));
        ssid_onof.setTag(2);
        // Switch rows get no click listener; their state is read only when saving.
        ssid_onof.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
        wifi24Items.put("ssid_onof" , ssid_onof);



        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof QMUICommonListItemView) {
                    QMUICommonListItemView model = (QMUICommonListItemView) v;
                    // Only the SSID row, tag 1, reacts; it passes its label, its current SSID and
                    // the row itself to showEditDialog, and other tags do nothing.
                    switch ((int) model.getTag()){
                        case 1:
                            String name = model.getText().toString();
                            String value = model.getDetailText().toString();
                            showEditDialog(1, name, value, model, null);
                            break;

                    }

                }
            }
        };

        // Row order within the section comes from this chain, not from the HashMap.
        QMUIGroupListView.a(getContext())
                .a("访客网络无线2.4G")
                .a(guest_enable_onoff, null)
                .a(ssid, onClickListener)
                .a(ssid_onof, null)
                .a(wifi24GroupList);


    }


    /**
     * Builds the 5G rows the same way as initWifi24List, with the same keys and tags, so
     * saveWifiSettings and showWifiInfo work on either map.
     */
    private void initWifi5List(){
        wifi5Items = new HashMap<String, QMUICommonListItemView>();

        QMUICommonListItemView guest_enable_onoff = wifi5GroupList.a("启用访客网络");
        guest_enable_onoff.getTextView().setTextSize(DimenUtils.getDimenSp(getContext(), R.dimen.font_size_16));
        guest_enable_onoff.getDetailTextView().setTextSize(DimenUtils.getDimenSp(getContext(), R.dimen.font_size_16));
        guest_enable_onoff.getTextView().setTextSize(DimenUtils.getDimenSp(getContext(), R.dimen.font_size_16));
        guest_enable_onoff.getDetailTextView().setTextSize(DimenUtils.getDimenSp(getContext(), R.dimen.font_size_16));
        guest_enable_onoff.setTag(0);
        guest_enable_onoff.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
        wifi5Items.put("guest_enable_onoff" , guest_enable_onoff);

        QMUICommonListItemView ssid = wifi5GroupList.a("无线 SSID");
        ssid.getTextView().setTextSize(DimenUtils.getDimenSp(getContext(), R.dimen.font_size_16));
        ssid.getDetailTextView().setTextSize(DimenUtils.getDimenSp(getContext(), R.dimen.font_size_16));
        ssid.setTag(1);
        ssid.setDetailText("");
        wifi5Items.put("ssid" , ssid);


        QMUICommonListItemView ssid_onof = wifi5GroupList.a("隐藏 SSID");
        ssid_onof.getTextView().setTextSize(DimenUtils.getDimenSp(getContext(), R.dimen.font_size_16));
        ssid_onof.getDetailTextView().setTextSize(DimenUtils.getDimenSp(getContext(), R.dimen.font_size_16));
        ssid_onof.setTag(2);
        ssid_onof.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
        wifi5Items.put("ssid_onof" , ssid_onof);



        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof QMUICommonListItemView) {
                    QMUICommonListItemView model = (QMUICommonListItemView) v;
                    switch ((int) model.getTag()){
                        case 1:
                            String name = model.getText().toString();
                            String value = model.getDetailText().toString();
                            showEditDialog(1, name, value, model, null);
                            break;

                    }

                }
            }
        };

        QMUIGroupListView.a(getContext())
                .a("访客网络无线5G")
                .a(guest_enable_onoff, null)
                .a(ssid, onClickListener)
                .a(ssid_onof, null)
                .a(wifi5GroupList);



    }

    /**
     * Reads the selected band's rows into wifiConfig, which is null until a load of that band has
     * succeeded and showWifiInfo has run.
     */
    private void saveWifiSettings(){
        if (wifiConfig == null) {
            return;
        }
        showLoading();

        // page 1 holds the 5G settings
        HashMap<String, QMUICommonListItemView> items = wifi24Items;
        if (selectedIndex == 1){
            items = wifi5Items;
        }
        wifiConfig.setEnabled(items.get("guest_enable_onoff").getSwitch().isChecked());

        // The SSID sent is whatever the SSID row's detail text shows at this moment.
        wifiConfig.setSsid(items.get("ssid").getDetailText().toString());

        wifiConfig.setSsidHidden(items.get("ssid_onof").getSwitch().isChecked());

        // The object sent is the same WifiConfig that loadData received, carrying the band set
        // there plus the edited fields.
        RouterApi.instance.setGuestWifi(new ResponseCallback() {
            @Override
            public void onResponse(HashMap<String, Object> response) {
                hideLoading();
                // hideLoading runs on every reply; success is judged only by a "support" entry
                // equal to Integer 1, and anything else shows the connection error toast.
                if (response.get("support").equals(1)) {
                    Toast.makeText(getActivity(),"修改Wifi成功。",Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }

            }
        }, wifiConfig);
    }

    /**
     * Stores the config for later saving and fills the rows of the band given by the current
     * selectedIndex, not by any band inside the config.
     */
    public void showWifiInfo(WifiConfig wifiConfig){
        this.wifiConfig = wifiConfig;

        HashMap<String, QMUICommonListItemView> items = wifi24Items;
        if (selectedIndex == 1){
            items = wifi5Items;
        }

        items.get("guest_enable_onoff").getSwitch().setChecked(wifiConfig.isEnabled());
        items.get("ssid").setDetailText(wifiConfig.getSsid());
        items.get("ssid_onof").getSwitch().setChecked(wifiConfig.isSsidHidden());

    }

    @Override
    public void loadData(){
        showLoading();
        // Clearing the config first turns a save tapped during this request, or after a failed
        // one, into a no-op.
        this.wifiConfig = null;
        // selectedIndex is sent as the band, then read again when the reply arrives to choose the
        // rows to fill and the band to stamp.
        RouterApi.instance.getGuestWifi(new ResponseCallback() {
            @Override
            public void onResponse(HashMap<String, Object> response) {
                hideLoading();
                if (response.get("support").equals(1)) {
                    WifiConfig wifiConfig = (WifiConfig) response.get("data");
                    if (wifiConfig.status.equals("ok")) {
                        showWifiInfo(wifiConfig);
                        // Stamping the band on the object showWifiInfo has just stored means the
                        // next save carries it.
                        wifiConfig.setBand(selectedIndex);
                    }else{
                        // A reply whose status is not ok shows the server's message instead.
                        Toast.makeText(getContext(), wifiConfig.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }

            }
        }, selectedIndex);
    }

    @Override
    public void onReload() {
        loadData();
    }
}
