/*
 * Shows one configuration page as a tab bar over a view pager, with one child page for each
 * section of the loaded result. The argument JSON builds the config request in onCreate and also
 * decides which top-bar buttons appear. loadData sends that request, parses the reply into config
 * and then rebuilds the tabs and pages. The confirm button forwards to the selected child's
 * initViews, and the add button opens an add form for the current tab. selectedIndex is shared by
 * the pager listener, tab clicks and both buttons, so the chosen tab can be restored after a
 * rebuild.
 */
package com.taltazo.manager.views.openwrt;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.manager.R;
import com.taltazo.manager.bean_openwrt.JsonRpcRequest;
import com.taltazo.manager.bean_openwrt.MyTabSegment;
import com.taltazo.manager.bean_openwrt.UbusCommonBean;
import com.taltazo.manager.bean_openwrt.UbusResponse;
import com.taltazo.manager.callback.ResultCallback2;
import com.taltazo.manager.config.GlobalState;
import com.taltazo.manager.logging.Logger;
import com.taltazo.manager.logging.ThemeColors;
import com.taltazo.manager.util.FileUtil;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OWWirelessTopFragment extends OptionDialogFragment {
    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    @BindView(R.id.tabSegment)
    MyTabSegment mTabSegment;
    @BindView(R.id.contentViewPager)
    ViewPager mContentViewPager;


    /**
     * Raw argument JSON, passed unchanged to every child page and add form.
     */
    private String json = "{}";
    private String title = "";
    /**
     * Built from json in onCreate and filled by handleResponse in loadData.
     */
    private UbusCommonBean config = null;
    /**
     * Child pages in tab order; they are reused across reloads unless the add type is 1.
     */
    private ArrayList<OptionDialogFragment> fragments = new ArrayList<>();
    private JSONArray sectionNames = null;
    /**
     * Cleared and refilled by each initTabAndPager; skipped sections never enter it, so it matches
     * fragments in length.
     */
    private ArrayList<String> tabNames = new ArrayList<>();
    /**
     * Updated by page swipes and tab clicks, and read back from the tab segment before each button
     * action; a rebuild restores it only if it is still in range.
     */
    private int selectedIndex = 0;


    private QMUIAlphaImageButton addButton = null;
    private QMUIAlphaImageButton confirmButton = null;


    public UbusCommonBean getConfig() {
        return config;
    }

    public static OWWirelessTopFragment newInstance(String json) {
        OWWirelessTopFragment fragment = new OWWirelessTopFragment();
        Bundle bundle = new Bundle();
        bundle.putString("json", json);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Maps section names to display labels; initTranslations fills it once in onCreate.
     */
    private HashMap<String, String> nameMap = new HashMap<>();

    private void initTranslations() {
        nameMap.put("global", "全局设置");
        nameMap.put("globals", "全局设置");
        nameMap.put("extra", "额外设置");
        nameMap.put("radio0", "无线2.4G");
        nameMap.put("radio1", "无线5G");
        nameMap.put("system", "系统");
        nameMap.put("timeserver", "时间同步");
        nameMap.put("ntpclient", "基础设置");
        nameMap.put("ntpdrift", "时钟校准");
        nameMap.put("ntpserver", "时间服务器");
        nameMap.put("switch", "交换机");
        nameMap.put("switch_vlan", "Vlan");
        nameMap.put("defaults", "常规");
        nameMap.put("zone", "区域");
        nameMap.put("mount", "挂载点");
        nameMap.put("interface", "接口");
        nameMap.put("listen", "监听设置");
        nameMap.put("connection", "连接设置");
        nameMap.put("local", "本地用户");
        nameMap.put("vuser", "虚拟用户设置");
        nameMap.put("user", "虚拟用户");
    }

    /**
     * Finds the tab label for a section name. An exact key wins. Otherwise the name without its
     * last two characters is tried and those two characters are appended, so "zone12" yields the
     * zone label followed by "12". Any other name is shown upper-cased, so "lan" becomes "LAN".
     */
    private String translate(String name) {
        if (nameMap.containsKey(name)) {
            return nameMap.get(name);
        } else if (name.length() > 2 && nameMap.containsKey(name.substring(0, name.length() - 2))) {
            return nameMap.get(name.substring(0, name.length() - 2)) + name.substring(name.length() - 2);
        } else {
            return name.toUpperCase();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments that newInstance stores.
        json = getArguments().getString("json");
        Logger.log(json);
        // Config is built before loadData runs, so the request object exists by then.
        this.config = new UbusCommonBean(json);
        initTranslations();
    }

    @Override
    protected View createView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_op_viewpager_layout, null);
        ButterKnife.bind(this, root);
        // initTopBar and the listener setup share this try, so a missing commitbutton or addbutton
        // key ends the block before the pager and tab listeners are registered.
        try {
            initTopBar();
            mContentViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps selectedIndex in step with swiping, so a rebuild in initTabAndPager
                    // can return to this page.
                    selectedIndex = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            mTabSegment.setOnTabClickListener(new MyTabSegment.OnTabClickListener() {
                @Override
                public void onTabClick(int index) {
                    selectedIndex = index;
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return root;
    }

    private void initTopBar() throws JSONException {
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popBackStack();
            }
        });
        // title is still empty at this point; initTabAndPager sets the loaded title later.
        mTopBar.setTitle(title).setTextColor(ThemeColors.titleColor);
        mTopBar.setBackgroundDividerEnabled(false);
        JSONObject jsonObject = new JSONObject(json);
        // Both flags are read with getInt, so each key must be present in the argument JSON; the
        // value 1 adds the button.
        if (jsonObject.getInt("commitbutton") == 1) {
            confirmButton = mTopBar.addRightImageButton(R.mipmap.confirm, R.mipmap.confirm);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Confirm forwards to initViews, which passes the action to the selected child
                    // page.
                    initViews();
                }
            });
        }
        if (jsonObject.getInt("addbutton") == 1) {
            addButton = mTopBar.addRightImageButton(R.mipmap.add, R.mipmap.add);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        addWifiIface();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void addWifiIface() throws JSONException {
        // Takes the index from the tab segment itself rather than from the value the listeners
        // maintain.
        selectedIndex = mTabSegment.getSelectedIndex();
        if (config.getAddType() == 1) {
            // If there is no section type to add, or copying is off, the form opens blank.
            if (config.getAddSectionType() == null || !config.isCopySet()) {
                startFragment(OWAddWifiIfaceFragment.newInstance("{}", json, null, "add", selectedIndex));
            } else {
                // Uses the entry named last in the result's names() as the template for the new
                // section.
                JSONObject origin = config.getResult().getJSONObject(config.getResult().names().getString(config.getResult().names().length() - 1));
                JSONObject dataraw;
                // The last section is used only when its .type matches the type being added;
                // otherwise the form starts from an object that holds just that type.
                if (origin.getString(".type").equals(config.getAddSectionType())) {
                    dataraw = origin;
                } else {
                    dataraw = new JSONObject();
                    dataraw.put(".type", config.getAddSectionType());
                }
                // For sections with a vlan field the number is raised by one and the ports are
                // emptied, so "vlan":"3" becomes "4" with no ports.
                if (dataraw.has("vlan")) {
                    dataraw.put("vlan", String.valueOf(Integer.valueOf(dataraw.getString("vlan")) + 1));
                    dataraw.put("ports", "");
                }
                startFragment(OWAddWifiIfaceFragment.newInstance(dataraw.toString(), json, null, "add", selectedIndex));
            }
        } else {
            // tabNames holds the section name under each tab, in tab order.
            if (selectedIndex < 0 || selectedIndex >= tabNames.size()) {
                // Without a valid tab there is no section to add to, so the click does nothing.
                return;
            }
            // In this case the form gets an empty object and the target section name instead of a
            // template.
            startFragment(OWAddWifiIfaceFragment.newInstance("{}", json, tabNames.get(selectedIndex), "add", selectedIndex));
        }
    }

    /**
     * Rebuilds tabs and pages from config after each load. Existing child pages are reused by
     * position and reloaded with new data, new pages are created only for extra sections, and
     * surplus pages are dropped.
     */
    private void initTabAndPager() {
        Logger.log("initTabAndPager................................");

        // Add type 1 empties the page list, so every page is created fresh instead of reloaded.
        if (this.config.getAddType() == 1) {
            fragments.clear();
        }
        mTabSegment.reset();
        tabNames.clear();
        // Sections whose .name equals this value get no tab and no page.
        String skip = config.getSkip();
        int cnt = 0;
        int pos = 0;
        try {
            JSONObject sections = config.getResult();
            title = config.getTitle();
            mTopBar.setTitle(title);


            // An empty result hides the tab bar and leaves no pages, so the pager gets an empty
            // adapter.
            if (sections.length() <= 0) {
                mTabSegment.setVisibility(View.GONE);
                fragments.clear();
                mTabSegment.reset();
            } else {
                sectionNames = sections.names();
                cnt = sectionNames.length();
                // cnt counts every section, skipped ones included, while pos counts only the shown
                // ones and indexes both fragments and tabNames.
                for (int i = 0; i < cnt; i++) {
                    String section_name = sectionNames.getString(i);
                    JSONObject section_data = sections.getJSONObject(section_name);
                    if (skip == null || !skip.equals(section_data.getString(".name"))) {
                        // A page that already exists at this position is reloaded with the new
                        // section data and the section's index i in the result.
                        if (pos < fragments.size()) {
                            ((OWWirelessFragment) fragments.get(pos)).reload(section_data.toString(), i);
                        } else {
                            // New pages receive the section data, the full argument JSON and the
                            // section's index in the result, and get this fragment as their top
                            // fragment.
                            OWWirelessFragment f = OWWirelessFragment.newInstance(section_data.toString(), json, i);
                            f.setTopFragment(this);
                            this.fragments.add(f);
                        }
                        pos++;
                        tabNames.add(section_name);
                        mTabSegment.addTab(new MyTabSegment.TabItem(translate(section_name)));
                    }
                }
                // Drops pages left over from a previous load; for example, 4 old pages and 3 shown
                // sections remove the fourth.
                fragments.subList(pos, fragments.size()).clear();
                // A single section needs no tab bar; because cnt includes skipped sections, two
                // sections with one skipped still show a one-tab bar.
                if (cnt == 1) {
                    mTabSegment.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mTabSegment.notifyDataChanged();
        // A new adapter is built on every rebuild and kept in the adapter field.
        OpenWrtPagerAdapter tabPageAdapter = new OpenWrtPagerAdapter(getChildFragmentManager(), fragments);
        this.adapter = tabPageAdapter;
        mContentViewPager.setAdapter(tabPageAdapter);
        // The previous tab is restored only when it still exists; otherwise the pager keeps its
        // default page.
        if (this.selectedIndex < this.fragments.size()) {
            mContentViewPager.setCurrentItem(this.selectedIndex, false);
        }
        // Keeps up to five pages on each side of the current one from being destroyed.
        mContentViewPager.setOffscreenPageLimit(5);
        int space = (int) FileUtil.getPaddingSize(getContext(), R.dimen.widget_size_9);
        mTabSegment.setHasIndicator(true);
        // The mode follows the total section count, skipped sections included: more than five
        // selects mode 0, otherwise mode 1.
        if (cnt > 5) {
            mTabSegment.setMode(0);
        } else {
            mTabSegment.setMode(1);
        }
        mTabSegment.setItemSpaceInScrollMode(space);
        mTabSegment.setupWithViewPager(mContentViewPager, false);
        mTabSegment.setPadding(space, 0, space, 0);
    }

    private OpenWrtPagerAdapter adapter = null;


    @Override
    public void initViews() {
        selectedIndex = mTabSegment.getSelectedIndex();
        if (selectedIndex < 0 || selectedIndex >= this.fragments.size()) {
            return;
        }
        OptionDialogFragment uciFragment = this.fragments.get(selectedIndex);
        if (uciFragment != null) {
            uciFragment.initViews();
        }
    }

    @Override
    public void loadData() {
        showLoading();
        // The loading indicator is hidden before the outcome is checked, so it clears on both
        // success and failure.
        GlobalState.client.onUpdate(new ResultCallback2() {
            @Override
            public void onResponse(UbusResponse response) {
                hideLoading();
                if (response.isDone()) {
                    try {
                        // handleResponse must succeed before the rebuild; a JSONException skips
                        // initTabAndPager and shows a parse-error toast.
                        config.handleResponse(response.getJson());
                        initTabAndPager();
                    } catch (JSONException e) {
                        Toast.makeText(getContext(), "解析数据出错！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }
            }
        }, (JsonRpcRequest) config);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRetry() {
        // Retry repeats the whole load, including the tab rebuild.
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("destroy OWWirelessTopFragment");
    }
}
