/*
 * Abstract base for a grid menu page: a top bar above a three-column RecyclerView of PageEntry
 * items. A subclass supplies the adapter through getItemAdapter. On click, the entry's page class
 * decides which fragment is built, and that fragment is handed to dispatchHomeControl for
 * navigation.
 */
package com.taltazo.manager.views;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.manager.R;
import com.taltazo.manager.logging.Logger;
import com.taltazo.manager.logging.ThemeColors;
import com.taltazo.manager.util.ArrayUtils;
import com.taltazo.manager.views.adapter.ListRecyclerAdapter;
import com.taltazo.manager.views.base.BaseFragment;
import com.taltazo.manager.views.base.BaseLayout;
import com.taltazo.manager.views.base.WebTopFragment;
import com.taltazo.manager.views.common.BaseViewHolder;
import com.taltazo.manager.views.common.DividerDecoration;
import com.taltazo.manager.views.common.PageEntry;
import com.taltazo.manager.views.openwrt.OWWirelessTopFragment;
import com.taltazo.manager.views.openwrt.OpenWrtWebTopFragment;
import com.taltazo.manager.views.padavan.FragmentLog;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.util.List;

/**
 * Controller 作为父类使用
 */
public abstract class HomeController extends BaseLayout {
    @BindView(R.id.topbar)
    QMUITopBar mTopBar;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    private ItemAdapter itemAdapter;

    /**
     * getItemAdapter is called from this constructor, before any subclass field initializers or
     * constructor bodies run. Implementations must therefore build the adapter without relying on
     * their own instance fields.
     */
    public HomeController(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.tools_layout, this);
        ButterKnife.bind(this);
        initTopBar();

        initRecyclerView();
        Logger.log("HomeController create");
    }

    public void initTopBar() {
        mTopBar.setTitle(getTitle()).setTextColor(ThemeColors.titleColor);

        mTopBar.addRightImageButton(R.mipmap.icon_topbar_about, R.id.topbar_right_about_button).
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
    }

    private void initRecyclerView() {
        itemAdapter = getItemAdapter();

        itemAdapter.setOnItemClickListener(new ListRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The entry at the clicked position of the adapter's data.
                PageEntry entry = itemAdapter.getItem(position);
                try {
                    //跳转页面
                    Class pageClass = entry.getPageClass();
                    // Page classes that need arguments are matched exactly by class and built
                    // through their own newInstance factories. WebTopFragment receives the entry's
                    // params.
                    if (WebTopFragment.class == pageClass) {
                        WebTopFragment fragment = WebTopFragment.newInstance(entry.getParams());
                        dispatchHomeControl(fragment);
                    } else if (FragmentLog.class == pageClass) {
                        // the log page takes its log type (system or kernel) from the entry
                        dispatchHomeControl(FragmentLog.newInstance(entry.getPriority()));
                    } else if (OpenWrtWebTopFragment.class == pageClass) {
                        // the OpenWrt spec pages take their spec from the entry's string resource
                        dispatchHomeControl(OpenWrtWebTopFragment.newInstance(ArrayUtils.loadArray(getContext(), entry.getTitleRes())));
                    } else if (OWWirelessTopFragment.class == pageClass) {
                        // Takes the same string-resource array as the OpenWrt spec pages.
                        dispatchHomeControl(OWWirelessTopFragment.newInstance(ArrayUtils.loadArray(getContext(), entry.getTitleRes())));
                    } else {
                        // Any other page class is created reflectively. It must be a BaseFragment
                        // with an accessible no-argument constructor.
                        BaseFragment fragment = (BaseFragment) entry.getPageClass().newInstance();
                        dispatchHomeControl(fragment);
                    }
                } catch (Exception e) {
                    // A failed build or cast is only printed, so the click opens nothing.
                    e.printStackTrace();
                }
            }
        });

        mRecyclerView.setAdapter(itemAdapter);

        // The divider decoration is given the same column count (3) as the grid.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), 3));
    }

    protected abstract ItemAdapter getItemAdapter();

    /**
     * Grid item adapter that shows each entry's title and, when it has one, its icon.
     */
    static class ItemAdapter extends ListRecyclerAdapter<PageEntry> {
        /**
         * Controls only whether bindItem tints icons dark grey, not whether icons appear. It
         * defaults to true.
         */
        private boolean showIcon = true;

        public ItemAdapter(Context context, List<PageEntry> dataList) {
            super(context, dataList);
        }

        public void setShowIcon(boolean show) {
            showIcon = show;
        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.home_item_layout;
        }

        @Override
        public void bindItem(BaseViewHolder viewHolder, int position, PageEntry pageEntry) {
            viewHolder.getTextView(R.id.item_name).setText(pageEntry.getTitle());
            // An icon resource of 0 means no icon, and the image view is then left as it is.
            if (pageEntry.getIconRes() != 0) {
                viewHolder.getImageView(R.id.item_icon).setImageResource(pageEntry.getIconRes());
                if (showIcon)
                    viewHolder.getImageView(R.id.item_icon).setColorFilter(Color.DKGRAY);
            }
        }
    }
}
