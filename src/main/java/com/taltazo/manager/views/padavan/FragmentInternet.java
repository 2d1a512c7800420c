/*
 * Shows the router's WAN connection details as a one-section grouped list and lets the user
 * reconnect or disconnect. onCreateView binds the views, sets up the top bar and builds nine rows,
 * each stored in mItemViews under a short key. fetchData, onRefresh and retry ask
 * GlobalState.client.restore for a WanStatus, and showStatus copies its fields into those rows.
 * Only the first row is clickable: its choice dialog stores the picked index in mAction, and
 * applyAction sends that index to GlobalState.client.setEnabled. The rows must exist before any
 * fetch result arrives, because showStatus looks them up by key.
 */
package com.taltazo.manager.views.padavan;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.manager.R;
import com.taltazo.manager.bean_openwrt.UbusResponse;
import com.taltazo.manager.callback.ResultCallback2;
import com.taltazo.manager.base.ResultCallback;
import com.taltazo.manager.config.BaseModel;
import com.taltazo.manager.config.GlobalState;
import com.taltazo.manager.config.WanStatus;
import com.taltazo.manager.logging.ThemeColors;
import com.taltazo.manager.util.FileUtil;
import com.taltazo.manager.views.base.BaseListFragment;
import com.taltazo.manager.views.common.NavMenuManager;
import com.taltazo.manager.views.common.PageEntry;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentInternet extends BaseListFragment {
    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;

    @BindView(R.id.topbar)
    QMUITopBar mTopBar;

    private PageEntry mThemeSet;

    private WanStatus mStatus;

    /**
     * Rows by key; showStatus reads them back with the same keys ("control", "ether", "net",
     * "type", "time", "ipv4", "gw4", "dns", "mac"), so a key renamed here must be renamed there
     * too, or get returns null.
     */
    private HashMap<String, QMUICommonListItemView> mItemViews;
    /**
     * Index chosen in the control dialog; applyAction sends it, and the callback reads it again to
     * pick the toast: 0 for reconnect, any other value for disconnect.
     */
    private int mAction = 0;

    @Override
    protected View onCreateView() {
        View rootview = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_grouplistview, null);

        ButterKnife.bind(this, rootview);
        mThemeSet = NavMenuManager.getInstance().findItem(getClass());
        setupTopBar();

        // Builds the list rows, so mGroupListView must already be bound by ButterKnife above.
        initPullListener();

        return rootview;
    }

    @Override
    public void initPullListener() {
        super.initPullListener();

        mItemViews = new HashMap<String, QMUICommonListItemView>();
        QMUICommonListItemView mStatusView = mGroupListView.createItemView("连接控制");
        // The tag is the row's id for the click listener's switch, where 0 is the only case
        // handled.
        mStatusView.setTag(0);
        mItemViews.put("control", mStatusView);

        QMUICommonListItemView mEtherView = mGroupListView.createItemView("以太链路状态");
        mEtherView.setTag(1);
        mItemViews.put("ether", mEtherView);

        QMUICommonListItemView mNetStatView = mGroupListView.createItemView("连接状态");
        mNetStatView.setTag(2);
        mItemViews.put("net", mNetStatView);

        QMUICommonListItemView mWanTypeView = mGroupListView.createItemView("连接类型");
        mWanTypeView.setTag(3);
        mItemViews.put("type", mWanTypeView);

        QMUICommonListItemView mNetTimeView = mGroupListView.createItemView("连接时间");
        mNetTimeView.setTag(4);
        mItemViews.put("time", mNetTimeView);

        QMUICommonListItemView mIPView = mGroupListView.createItemView("IPv4地址");
        mIPView.setTag(5);
        mItemViews.put("ipv4", mIPView);

        QMUICommonListItemView mMaskView = mGroupListView.createItemView("网关");
        mMaskView.setTag(6);
        mItemViews.put("gw4", mMaskView);

        QMUICommonListItemView mGatewayView = mGroupListView.createItemView("DNS");
        mGatewayView.setTag(7);
        mItemViews.put("dns", mGatewayView);

        QMUICommonListItemView mDnsView = mGroupListView.createItemView("MAC");
        mDnsView.setTag(8);
        mItemViews.put("mac", mDnsView);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof QMUICommonListItemView) {
                    QMUICommonListItemView item = (QMUICommonListItemView) v;
                    // Every row built here got an int tag, so this unboxing holds for each of
                    // them.
                    switch ((int) item.getTag()) {
                        case 0: {
                            List<String> list = new ArrayList<>();
                            list.add("重新连接");
                            list.add("断开连接");
                            showChoiceDialog(list, item, (ResultCallback) value -> {
                                // index of the chosen entry: 0 reconnects, 1 disconnects
                                mAction = (int) value;
                                applyAction();
                            });
                        }
                        break;

                    }
                }
            }
        };

        // Title and detail text of every row get the size from font_size_16 via
        // FileUtil.getAxisTextSize; showStatus repeats this after filling in values.
        for (QMUICommonListItemView mView : mItemViews.values()) {
            mView.getTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16));
            mView.getDetailTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16));
        }

        // Only the control row gets the click listener; the others are passed null and act as
        // read-only displays.
        QMUIGroupListView.newSection(getContext())
                .setTitle("外网信息")
                .addItemView(mStatusView, onClickListener)
                .addItemView(mEtherView, null)
                .addItemView(mNetStatView, null)
                .addItemView(mWanTypeView, null)
                .addItemView(mNetTimeView, null)
                .addItemView(mIPView, null)
                .addItemView(mMaskView, null)
                .addItemView(mGatewayView, null)
                .addItemView(mDnsView, null)
                .addTo(mGroupListView);

    }

    private void setupTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigateBack();
                    }
                });

        // The confirm icon on the right re-fetches the status rather than submitting anything.
        mTopBar.addRightImageButton(
                R.mipmap.confirm,
                R.mipmap.confirm).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fetchData();
                    }
                });

        // The title comes from the navigation menu entry registered for this class.
        mTopBar.setTitle(NavMenuManager.getInstance().getTitle(getClass())).setTextColor(ThemeColors.primary);
    }

    private void applyAction() {
        // The loading indicator is shown before the async call and hidden first in the callback,
        // on success and failure alike.
        showLoading();
        // mAction goes as the final argument, e.g. 1 after the user picks the second dialog entry.
        GlobalState.client.setEnabled(
                new ResultCallback2() {
                    @Override
                    public void onResponse(UbusResponse response) {
                        hideLoading();
                        // On success the toast only reports that the action has started, so the
                        // user must press the top-right button to see the new state.
                        if (response.isDone()) {
                            String message;
                            if (mAction == 0) {
                                message = "正在重新连接,请点击右上角刷新.";
                            } else {
                                message = "正在断开连接,请点击右上角刷新.";
                            }
                            Toast.makeText(FragmentInternet.this.getActivity(), message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                mAction);
    }


    @Override
    public void fetchData() {
        // A completed response carries a WanStatus whose status must equal "ok" to be displayed;
        // otherwise its own message is toasted, and an incomplete response gets a generic error
        // toast.
        showLoading();
        GlobalState.client.restore(new ResultCallback2() {
            @Override
            public void onResponse(UbusResponse response) {
                hideLoading();
                if (response.isDone()) {
                    WanStatus status = (WanStatus) response.getPayload();
                    // Writing "ok".equals(...) keeps a null status.status from throwing a
                    // NullPointerException.
                    if ("ok".equals(status.status)) {
                        showStatus(status);
                    } else {
                        Toast.makeText(getContext(), status.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public void onRefresh() {
        // Same request and handling as fetchData, but it ends the pull gesture with finishRefresh
        // instead of hiding the loading indicator.
        GlobalState.client.restore(new ResultCallback2() {
            @Override
            public void onResponse(UbusResponse response) {
                mPullRefreshLayout.finishRefresh();
                if (response.isDone()) {
                    WanStatus status = (WanStatus) response.getPayload();
                    if ("ok".equals(status.status)) {
                        showStatus(status);
                    } else {
                        Toast.makeText(getContext(), status.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    public void showStatus(BaseModel model) {
        // The cast expects a WanStatus; both call sites pass the payload returned by restore.
        mStatus = (WanStatus) model;

        // The control row shows a fixed hint instead of data.
        mItemViews.get("control").setDetailText("重新连接/断开连接");
        mItemViews.get("ether").setDetailText(mStatus.getConnectionName());
        mItemViews.get("net").setDetailText(mStatus.getStatusText());
        mItemViews.get("type").setDetailText(mStatus.getConnectionType());
        // Uptime gets a seconds suffix, e.g. 3600 is shown as "3600秒".
        mItemViews.get("time").setDetailText(mStatus.getUptime() + "秒");
        mItemViews.get("ipv4").setDetailText(mStatus.getIpv4Address());
        mItemViews.get("gw4").setDetailText(mStatus.getGateway());
        mItemViews.get("dns").setDetailText(mStatus.getDns());
        mItemViews.get("mac").setDetailText(mStatus.getMac());


        // Sizes are set again after the detail text changes, with the same values as in
        // initPullListener.
        for (QMUICommonListItemView mView : mItemViews.values()) {
            mView.getTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16));
            mView.getDetailTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void retry() {
        fetchData();
    }
}
