/*
 * Hosts a firewall settings screen: a top bar with back and confirm buttons sits over a tab strip
 * that is bound to a ViewPager of three child pages. The pages list is the shared state. The pager
 * adapter, the tab and swipe listeners, saveSettings and loadData all index into it by pager
 * position, so its order must match the tab titles added in setupPager. A page fetches its data
 * when it is reached by swipe or tap, or when this fragment's own loadData or onRetry runs for the
 * current page. Confirm submits only the page on screen.
 */
package com.taltazo.manager.views;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.manager.R;
import com.taltazo.manager.theme.ThemeColors;
import com.taltazo.manager.util.DimenUtils;
import com.qmuiteam.qmui.widget.QMUITabSegment;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.util.ArrayList;

public class FragmentFireWall extends BaseFragment {
    @BindView(R.id.contentViewPager)
    ViewPager mContentViewPager;
    @BindView(R.id.tabSegment)
    QMUITabSegment mTabSegment;
    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    private final int pageCount = 2;
    private ConfigManager themeManager = ConfigManager.getInstance();
    private int selectedPage = 0;

    /**
     * One child per tab, in tab order, so index i is pager position i. It is filled in setupPager
     * and holds nothing before createContentView runs.
     */
    private ArrayList<BaseFragment2> pages = new ArrayList<>();

    @Override
    protected View createContentView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_tab_viewpager_layout, null);
        // Binding must come before the two setup calls because both use the bound views, which are
        // still null until then.
        ButterKnife.bind(this,root);
        setupTopBar();
        setupPager();
        return root;
    }

    private void setupTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener(e->{
            popBackStack();
        });
        mTopBar.addRightImageButton(R.mipmap.confirm,R.mipmap.confirm).setOnClickListener(e->{
            saveSettings();
        });
        // The title is looked up by this fragment's runtime class in the shared config manager.
        mTopBar.setTitle(themeManager.getTitle(getClass())).setTextColor(ThemeColors.titleColor);
    }

    private void setupPager() {
        mContentViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // These shadow the fragment's own selectedPage field, so the listener keeps its own
            // pair. Both start at 0, so this listener loads page 0 only after the user leaves it
            // and returns.
            int selectedPage = 0;
            int settledPage = 0;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectedPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Load the newly selected page once scrolling has settled on it
                if (state == ViewPager.SCROLL_STATE_IDLE && settledPage != selectedPage){
                    // Example: swiping from page 0 to page 1 calls onPageSelected(1), then goes
                    // IDLE with settledPage 0, so page 1 loads once and settledPage becomes 1.
                    // Later IDLE events on page 1 load nothing.
                    pages.get(selectedPage).loadData();
                    settledPage = selectedPage;
                }
            }
        });
        mTabSegment.setOnTabClickListener(new QMUITabSegment.OnTabClickListener() {
            @Override
            public void onTabClick(int index) {
                // A tap loads the tapped page directly, without the swipe listener's settled-page
                // check.
                pages.get(index).loadData();
            }
        });
        pages.add(new PagerFragment());
        // Each WebFragment gets a JSON description holding a title, a page url and an arr list of
        // setting rows, plus a trailing int argument.
        pages.add(WebFragment.newInstance("{\"title\":\"Netfilter\",\"url\":\"Advanced_Netfilter_Content.asp\",\"arr\":[[0,\"Netfilter 设置\",0,\"0\"],[0,\"启用网络地址转换 (NAT)\",1,\"wan_nat_x\",\"switch\",\"\"]," +
                "[0,\"最大连接数\",1,\"nf_max_conn\",\"select\",\"\"],\n" +
                "[0,\"NAT 类型 (仅UDP)\",1,\"nf_nat_type\",\"select\",\"wan_nat_x\"]," +
                "[0,\"NAT loopback\",1,\"nf_nat_loop\",\"switch\",\"\"]," +
                "[0,\"启用 PPPoE Relay\",1,\"fw_pt_pppoe\",\"switch\",\"\"]," +
                "[0,\"应用层网关 (ALG)\",0,\"1\"]," +
                "[0,\"FTP ALG (ports)\",1,\"nf_alg_ftp0\",\"num\",\"\"]," +
                "[0,\"FTP ALG (ports)-1\",1,\"nf_alg_ftp1\",\"num\",\"\"]," +
                "[0,\"PPTP ALG\",1,\"nf_alg_pptp\",\"switch\",\"\"]," +
                "[0,\"RTSP ALG\",1,\"nf_alg_rtsp\",\"switch\",\"\"]," +
                "[0,\"H.323 ALG\",1,\"nf_alg_h323\",\"switch\",\"\"]," +
                "[0,\"SIP ALG\",1,\"nf_alg_sip\",\"switch\",\"\"]]}",1));
        pages.add(WebFragment.newInstance("{\n" +
                "\"title\":\"MAC访问控制\",\n" +
                "\"url\":\"Advanced_MACFilter_Content.asp\",\n" +
                "\"arr\":\n" +
                "[\n" +
                "[0,\"MAC访问控制 设置\",0,\"1\"],\n" +
                "[0,\"MAC访问控制模式\",1,\"macfilter_enable_x\",\"select\",\"\"],\n" +
                "[0,\"禁止访问路由器主机\",1,\"fw_mac_drop\",\"switch\",\"\"]\n" +
                "]\n" +
                "}",2));
        // The adapter gets the same list, so pager positions and pages indices agree.
        mContentViewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(),pages));
        // Starts on the first page, without animation.
        mContentViewPager.setCurrentItem(0,false);
        mTabSegment.addTab(new QMUITabSegment.Tab("通用设置"));
        mTabSegment.addTab(new QMUITabSegment.Tab("Netfilter"));
        mTabSegment.addTab(new QMUITabSegment.Tab("MAC访问控制"));
        // The same pixel spacing is used between tabs and as the left and right padding of the
        // strip.
        int space = (int) DimenUtils.getDimenPx(getContext(), R.dimen.widget_size_9);
        mTabSegment.setHasIndicator(true);
        mTabSegment.setMode(1);
        mTabSegment.setItemSpaceInScrollMode(space);
        // The tabs were added by hand just above, so their count and order must match pages for
        // tab indices to line up with pager positions.
        mTabSegment.setupWithViewPager(mContentViewPager,false);
        mTabSegment.setPadding(space,0,space,0);
    }

    public void saveSettings() {
        // Only the page on screen is asked to submit; the other pages are not touched.
        int pos = mContentViewPager.getCurrentItem();
        BaseFragment2 fragment = pages.get(pos);
        if (fragment != null)
            fragment.submitChanges();
    }

    @Override
    public void loadData() {
        // Also reached through onRetry; it refreshes only the visible page, which is how page 0
        // gets its first data.
        int pagerCurrentItem = mContentViewPager.getCurrentItem();
        BaseFragment2 fragment = pages.get(pagerCurrentItem);
        if (fragment!=null)
            fragment.loadData();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onRetry() {
        loadData();
    }
}
