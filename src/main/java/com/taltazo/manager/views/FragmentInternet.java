/*
 * Displays the router's WAN connection details as a pull-to-refresh list of eight read-only rows
 * and one control row that sends reconnect or disconnect. initPullRefresh builds the rows into
 * itemMap. loadData, the top bar's confirm icon, onReload and a pull refresh all call
 * getInternetInfo and pass a successful result to fillInternetInfo, which writes each row's detail
 * text. Picking an action on the control row stores it in connectAction, and sendConnectAction
 * posts it.
 */
package com.taltazo.manager.views;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.manager.R;
import com.taltazo.manager.callback.ResponseCallback;
import com.taltazo.manager.data.BaseInfo;
import com.taltazo.manager.data.InternetInfo;
import com.taltazo.manager.data.RouterApi;
import com.taltazo.manager.listener.ValueCallback;
import com.taltazo.manager.theme.ThemeColors;
import com.taltazo.manager.util.DimenUtils;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentInternet extends BaseListFragment {
    @BindView(R.id.topbar)
    QMUITopBar mTopBar;

    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;

    /**
     * fillInternetInfo finds rows by these keys; the tags 0 to 8 are what the click listener
     * switches on.
     */
    private HashMap<String, QMUICommonListItemView> itemMap;
    private FragmentInfo internetManager;
    private InternetInfo internetInfo;

    /**
     * Read by sendConnectAction both as the request argument and to choose the toast text.
     */
    private int connectAction = 0;

    @Override
    protected View createContentView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_grouplistview, null);
        // Binding comes before initTopBar and initPullRefresh, which use the bound views.
        ButterKnife.bind(this, root);
        internetManager = ConfigManager.getInstance().getFragmentInfo(this.getClass());


        initTopBar();
        initPullRefresh();

        return root;
    }

    @Override
    public void initPullRefresh(){
        // The base setup runs first, then this override builds and adds the rows.
        super.initPullRefresh();
        itemMap = new HashMap<String, QMUICommonListItemView>();

        QMUICommonListItemView control = mGroupListView.a("连接控制");
        control.setTag(0);
        itemMap.put("control", control);

        QMUICommonListItemView ether = mGroupListView.a("以太链路状态");
        ether.setTag(1);
        itemMap.put("ether", ether);

        QMUICommonListItemView net = mGroupListView.a("连接状态");
        net.setTag(2);
        itemMap.put("net", net);

        QMUICommonListItemView type = mGroupListView.a("连接类型");
        type.setTag(3);
        itemMap.put("type", type);


        QMUICommonListItemView time = mGroupListView.a("连接时间");
        time.setTag(4);
        itemMap.put("time", time);

        QMUICommonListItemView ipv4 = mGroupListView.a("IPv4地址");
        ipv4.setTag(5);
        itemMap.put("ipv4", ipv4);

        QMUICommonListItemView gw4 = mGroupListView.a("网关");
        gw4.setTag(6);
        itemMap.put("gw4", gw4);

        QMUICommonListItemView dns = mGroupListView.a("DNS");
        dns.setTag(7);
        itemMap.put("dns", dns);

        QMUICommonListItemView mac = mGroupListView.a("MAC");
        mac.setTag(8);
        itemMap.put("mac", mac);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof QMUICommonListItemView) {
                    final QMUICommonListItemView model = (QMUICommonListItemView) v;
                    List<String> items;
                    switch ((int) model.getTag()){
                        case 0:
                            items = new ArrayList<String>();
                            items.add("重新连接");
                            items.add("断开连接");

                            // Options are listed reconnect first; the value handed back is cast to
                            // int and stored as connectAction before the command is sent.
                            showChoiceDialog(items, model, new ValueCallback() {
                                @Override
                                public void onValue(Object value) {
                                    connectAction = (int) value;
                                    sendConnectAction();
                                }
                            });

                            break;

                    }

                }
            }
        };

        // HashMap order does not matter here because every row gets the same size; the builder
        // chain below fixes the display order.
        for(QMUICommonListItemView item : itemMap.values()){
            item.getTextView().setTextSize(DimenUtils.getDimenSp(getContext(), R.dimen.font_size_16));
            item.getDetailTextView().setTextSize(DimenUtils.getDimenSp(getContext(), R.dimen.font_size_16));
        }

        QMUIGroupListView.a(getContext())
                .a("外网信息")
                .a(control, onClickListener)
                .a(ether, null)
                .a(net, null)
                .a(type, null)
                .a(time , null)
                .a(ipv4, null)
                .a(gw4, null)
                .a(dns, null)
                .a(mac, null)
                .a(mGroupListView);

    }

    private void initTopBar() {
        mTopBar.b().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
        mTopBar.a(R.mipmap.confirm, R.mipmap.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the confirm icon refreshes the data rather than saving anything.
                loadData();
            }
        });
        mTopBar.a(ConfigManager.getInstance().getTitle(this.getClass())).setTextColor(ThemeColors.titleColor);
    }


    // connectAction: 0 reconnects, anything else disconnects
    private void sendConnectAction() {
        showLoading();
        RouterApi.instance.controlConnection(new ResponseCallback() {
            @Override
            public void onResponse(HashMap<String, Object> response) {
                hideLoading();
                if (response.get("support").equals(1)) {
                    // connectAction is read when the reply arrives: 0 picks the reconnect message,
                    // and any other value picks the disconnect one.
                    Toast.makeText(getActivity(), connectAction==0? "正在重新连接,请点击左上角刷新." : "正在断开连接,请点击左上角刷新." , Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }
            }
        }, connectAction);
    }

    @Override
    public void loadData() {
        showLoading();
        RouterApi.instance.getInternetInfo(new ResponseCallback() {
            @Override
            public void onResponse(HashMap<String, Object> response) {
                hideLoading();
                // Only a "support" value equal to Integer 1 counts as a reply; "ok".equals also
                // copes with a null status, which then shows the server message.
                if (response.get("support").equals(1)) {
                    InternetInfo info = (InternetInfo) response.get("data");
                    if ("ok".equals(info.status)) {
                        fillInternetInfo(info);
                    }else{
                        Toast.makeText(getContext(), info.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public void onRefresh(){
        // Same request as loadData but with no loading overlay; each reply first calls c() on
        // mPullRefreshLayout, then handles the result.
        RouterApi.instance.getInternetInfo(new ResponseCallback() {
            @Override
            public void onResponse(HashMap<String, Object> response) {
                mPullRefreshLayout.c();
                if (response.get("support").equals(1)) {
                    InternetInfo info = (InternetInfo) response.get("data");
                    if ("ok".equals(info.status)) {
                        fillInternetInfo(info);
                    }else{
                        Toast.makeText(getContext(), info.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    public void fillInternetInfo(BaseInfo info){
        // The cast requires an InternetInfo; any other BaseInfo subtype throws ClassCastException.
        internetInfo = (InternetInfo) info;

        itemMap.get("control").setDetailText("重新连接/断开连接");
        itemMap.get("ether").setDetailText(internetInfo.getEtherStatus());
        itemMap.get("net").setDetailText(internetInfo.getNetStatus());
        itemMap.get("type").setDetailText(internetInfo.getType());
        // The time is shown as a number with a seconds suffix; for example, 3600 becomes "3600"
        // followed by that suffix.
        itemMap.get("time").setDetailText(String.valueOf(internetInfo.getTime()) + "秒");
        itemMap.get("ipv4").setDetailText(internetInfo.getIpv4());
        itemMap.get("gw4").setDetailText(internetInfo.getGateway());
        itemMap.get("dns").setDetailText(internetInfo.getDns());
        itemMap.get("mac").setDetailText(internetInfo.getMac());
        // Text sizes are applied again after the detail texts change.
        for(QMUICommonListItemView item : itemMap.values()){
            item.getTextView().setTextSize(DimenUtils.getDimenSp(getContext(), R.dimen.font_size_16));
            item.getDetailTextView().setTextSize(DimenUtils.getDimenSp(getContext(), R.dimen.font_size_16));
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onReload() {
        loadData();
    }
}
