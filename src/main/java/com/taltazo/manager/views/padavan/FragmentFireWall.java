/*
 * Hosts firewall settings pages in a ViewPager under a tab bar: a PagerFragment first, then two
 * WebFragment pages built from JSON form descriptions. Pages load lazily: a page's loadData runs
 * when its tab is clicked or when a swipe settles on a new page, and reload and loadData forward
 * to the current page. The confirm button calls saveCurrentPage, which runs the current page's
 * onPullRefresh. The order of pages must match the tab order, because both are addressed by the
 * same index.
 */
package com.taltazo.manager.views.padavan;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.manager.R;
import com.taltazo.manager.logging.ThemeColors;
import com.taltazo.manager.util.FileUtil;
import com.taltazo.manager.views.adapter.FragmentListPagerAdapter;
import com.taltazo.manager.views.base.BaseFragment;
import com.taltazo.manager.views.base.BaseFragment2;
import com.taltazo.manager.views.base.PagerFragment;
import com.taltazo.manager.views.common.NavMenuManager;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITabSegment;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.util.ArrayList;

public class FragmentFireWall extends BaseFragment{
    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    @BindView(R.id.tabSegment)
    QMUITabSegment mTabSegment;
    @BindView(R.id.contentViewPager)
    ViewPager mContentViewPager;
    private final int pageCount = 2;
    private NavMenuManager viewConfigs = NavMenuManager.getInstance();
    private int selectedIndex=0;
    /**
     * Index i here is page i of the adapter and tab i of mTabSegment.
     */
    private ArrayList<BaseFragment2> pages = new ArrayList<>();

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected View createView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_tab_viewpager_layout, null);
        ButterKnife.bind(this, root);
        initTopBar();
        initPager();
        return root;
    }
    private void initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
        QMUIAlphaImageButton rightButton = mTopBar.addRightImageButton(R.mipmap.confirm, R.mipmap.confirm);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCurrentPage();
            }
        });
        mTopBar.setTitle(viewConfigs.getTitle(this.getClass())).setTextColor(ThemeColors.titleColor);
    }
    private void initPager() {
        mContentViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // position is the page last selected and mPosition the page last loaded by this
            // listener; both start at 0, so the first page is not loaded from here.
            int position = 0;
            int mPosition =0;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                this.position = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Waits for the scroll to go idle before loading, so only the page a swipe settles
                // on loads; a swipe from 0 to 1 loads page 1 once, and a swipe that returns to the
                // same page loads nothing.
                if (state == ViewPager.SCROLL_STATE_IDLE && mPosition != position) {
                    mPosition = position;
                    pages.get(position).loadData();
                }
            }
        });
        mTabSegment.setOnTabClickListener(new QMUITabSegment.OnTabClickListener() {
            @Override
            public void onTabClick(int index) {
                // A tab click loads its page even if a settled swipe already loaded it.
                pages.get(index).loadData();
            }
        });

        PagerFragment fragment = new PagerFragment();
        pages.add(fragment);
        // The JSON gives a title, an .asp page URL and an "arr" of rows; rows whose third element
        // is 1 carry a field name and a control type such as "switch", "select" or "num".
        pages.add(WebFragment.newInstance("{\"title\":\"Netfilter\",\"url\":\"Advanced_Netfilter_Content.asp\",\"arr\":[[0,\"Netfilter \u8bbe\u7f6e\",0,\"0\"],[0,\"\u542f\u7528\u7f51\u7edc\u5730\u5740\u8f6c\u6362 (NAT)\",1,\"wan_nat_x\",\"switch\",\"\"],[0,\"\u6700\u5927\u8fde\u63a5\u6570\",1,\"nf_max_conn\",\"select\",\"\"],\n[0,\"NAT \u7c7b\u578b (\u4ec5UDP)\",1,\"nf_nat_type\",\"select\",\"wan_nat_x\"],[0,\"NAT loopback\",1,\"nf_nat_loop\",\"switch\",\"\"],[0,\"\u542f\u7528 PPPoE Relay\",1,\"fw_pt_pppoe\",\"switch\",\"\"],[0,\"\u5e94\u7528\u5c42\u7f51\u5173 (ALG)\",0,\"1\"],[0,\"FTP ALG (ports)\",1,\"nf_alg_ftp0\",\"num\",\"\"],[0,\"FTP ALG (ports)-1\",1,\"nf_alg_ftp1\",\"num\",\"\"],[0,\"PPTP ALG\",1,\"nf_alg_pptp\",\"switch\",\"\"],[0,\"RTSP ALG\",1,\"nf_alg_rtsp\",\"switch\",\"\"],[0,\"H.323 ALG\",1,\"nf_alg_h323\",\"switch\",\"\"],[0,\"SIP ALG\",1,\"nf_alg_sip\",\"switch\",\"\"]]}", 1));
        pages.add(WebFragment.newInstance("{\n\"title\":\"MAC\u8bbf\u95ee\u63a7\u5236\",\n\"url\":\"Advanced_MACFilter_Content.asp\",\n\"arr\":\n[\n[0,\"MAC\u8bbf\u95ee\u63a7\u5236 \u8bbe\u7f6e\",0,\"1\"],\n[0,\"MAC\u8bbf\u95ee\u63a7\u5236\u6a21\u5f0f\",1,\"macfilter_enable_x\",\"select\",\"\"],\n[0,\"\u7981\u6b62\u8bbf\u95ee\u8def\u7531\u5668\u4e3b\u673a\",1,\"fw_mac_drop\",\"switch\",\"\"]\n]\n}", 2));
        mContentViewPager.setAdapter(new FragmentListPagerAdapter(getChildFragmentManager(), pages));
        // Opens on page 0 without animation.
        mContentViewPager.setCurrentItem(0, false);
        // Added in the same order as pages, so a tab index selects the matching page.
        mTabSegment.addTab(new QMUITabSegment.Tab("通用设置"));
        mTabSegment.addTab(new QMUITabSegment.Tab("Netfilter"));
        mTabSegment.addTab(new QMUITabSegment.Tab("MAC访问控制"));
        // The same spacing is used between tabs in scroll mode and as left and right padding.
        int space = (int) FileUtil.getPaddingSize(getContext(), R.dimen.widget_size_9);
        mTabSegment.setHasIndicator(true);
        mTabSegment.setMode(1);
        mTabSegment.setItemSpaceInScrollMode(space);
        mTabSegment.setupWithViewPager(mContentViewPager, false);
        mTabSegment.setPadding(space, 0,  space, 0);
    }

    @Override
    public void reload() {
        loadData();
    }

    public void saveCurrentPage(){
        // Saving acts only on the page shown, and leaves the other pages unsaved.
        int i=mContentViewPager.getCurrentItem();
        BaseFragment2 v=pages.get(i);
        if(v!=null)
            v.onPullRefresh();
    }
    @Override
    public void loadData(){
        // Loads only the visible page; the others load when shown.
        int i=mContentViewPager.getCurrentItem();
        BaseFragment2 v=pages.get(i);
        if(v!=null)
            v.loadData();
    }
}
