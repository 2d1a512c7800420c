/*
 * Shows and edits a server configuration held in ServerConfig2 as one grouped list of eleven rows.
 * Each row is kept in itemViews under a string key and is told apart on click by an integer tag.
 * loadConfig, onRefresh and onRetry fetch the configuration through RouterApi and pass a
 * successful result to bindConfig, which stores it in serverConfig and copies each value into its
 * row. Row clicks open input or option dialogs that write into the row and, for some rows,
 * straight into serverConfig. The confirm button's saveConfig copies the switch and four text rows
 * into serverConfig and sends the whole object back.
 */
package com.taltazo.manager.views;

import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.manager.R;
import com.taltazo.manager.c.RouterApi;
import com.taltazo.manager.c.ServerConfig2;
import com.taltazo.manager.d.ResponseCallback;
import com.taltazo.manager.e.ThemeColors;
import com.taltazo.manager.f.ValueCallback;
import com.taltazo.manager.h.DimenUtils;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import java.util.HashMap;

/**
 * A list screen built on BaseListFragment, whose pull-refresh, loading and retry hooks it fills
 * in.
 */
public class FragmentSS extends BaseListFragment {
    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;
    /**
     * Null until bindConfig runs. saveConfig returns early while it is null, and the click
     * listener ignores rows tagged 4 or higher, because those read option lists from it or write
     * into it.
     */
    private ServerConfig2 serverConfig;
    /**
     * Filled by initPullRefresh under fixed keys such as "ip" or "obfsCustom". bindConfig,
     * saveConfig and updateProtocolVisibility read it, so they only work after initPullRefresh has
     * run.
     */
    private HashMap<String, QMUICommonListItemView> itemViews;
    private FragmentInfo fragmentInfo;


    @Override
    protected View createView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_grouplistview, null);
        // Binding must come before initTopBar and initPullRefresh, because both use mTopBar and
        // mGroupListView.
        ButterKnife.bind(this, view);
        fragmentInfo = ConfigManager.getInstance().getFragmentInfo(getClass());
        initTopBar();
        initPullRefresh();
        return view;
    }

    @Override
    public void initPullRefresh() {
        super.initPullRefresh();
        itemViews = new HashMap<>();

        // Each row is created, given the font_size_16 text size and a numeric tag for the click
        // listener, and stored in itemViews under its key.
        QMUICommonListItemView serverType = mGroupListView.createItemView("代理类型");
        serverType.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        serverType.getTextView().setTextSize(DimenUtils.getPixelSize(getContext(), R.dimen.font_size_16));
        serverType.getDetailTextView().setTextSize(DimenUtils.getPixelSize(getContext(), R.dimen.font_size_16));
        // Tag 6 opens the type options, and the chosen type then triggers
        // updateProtocolVisibility.
        serverType.setTag(6);
        serverType.setDetailText("");
        itemViews.put("type", serverType);

        QMUICommonListItemView state = mGroupListView.createItemView("状态");
        state.getTextView().setTextSize(DimenUtils.getPixelSize(getContext(), R.dimen.font_size_16));
        state.getDetailTextView().setTextSize(DimenUtils.getPixelSize(getContext(), R.dimen.font_size_16));
        // No switch case handles tag 0, and this row is added with a null listener. Its value is
        // only read from the switch in saveConfig.
        state.setTag(0);
        state.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
        itemViews.put("state", state);

        QMUICommonListItemView mode = mGroupListView.createItemView("工作模式");
        mode.getTextView().setTextSize(DimenUtils.getPixelSize(getContext(), R.dimen.font_size_16));
        mode.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        mode.getDetailTextView().setTextSize(DimenUtils.getPixelSize(getContext(), R.dimen.font_size_16));
        mode.setTag(5);
        mode.setDetailText("");
        itemViews.put("mode", mode);

        QMUICommonListItemView ip = mGroupListView.createItemView("地址");
        ip.getTextView().setTextSize(DimenUtils.getPixelSize(getContext(), R.dimen.font_size_16));
        ip.getDetailTextView().setTextSize(DimenUtils.getPixelSize(getContext(), R.dimen.font_size_16));
        ip.setTag(1);
        ip.setDetailText("");
        itemViews.put("ip", ip);

        QMUICommonListItemView port = mGroupListView.createItemView("端口");
        port.getTextView().setTextSize(DimenUtils.getPixelSize(getContext(), R.dimen.font_size_16));
        port.getDetailTextView().setTextSize(DimenUtils.getPixelSize(getContext(), R.dimen.font_size_16));
        port.setTag(2);
        port.setDetailText("");
        itemViews.put("port", port);

        QMUICommonListItemView pass = mGroupListView.createItemView("密码");
        pass.getTextView().setTextSize(DimenUtils.getPixelSize(getContext(), R.dimen.font_size_16));
        pass.getDetailTextView().setTextSize(DimenUtils.getPixelSize(getContext(), R.dimen.font_size_16));
        pass.setTag(3);
        pass.setDetailText("");
        // The password row uses the same password input type as the tag 3 dialog that edits it.
        pass.getDetailTextView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        itemViews.put("pass", pass);

        QMUICommonListItemView method = mGroupListView.createItemView("加密");
        method.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        method.getTextView().setTextSize(DimenUtils.getPixelSize(getContext(), R.dimen.font_size_16));
        method.getDetailTextView().setTextSize(DimenUtils.getPixelSize(getContext(), R.dimen.font_size_16));
        method.setTag(4);
        method.setDetailText("");
        itemViews.put("method", method);

        QMUICommonListItemView pro = mGroupListView.createItemView("协议插件");
        pro.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        pro.getTextView().setTextSize(DimenUtils.getPixelSize(getContext(), R.dimen.font_size_16));
        pro.getDetailTextView().setTextSize(DimenUtils.getPixelSize(getContext(), R.dimen.font_size_16));
        pro.setTag(7);
        pro.setDetailText("");
        itemViews.put("protocol", pro);
        // This row and the next three start hidden. updateProtocolVisibility shows them once a
        // loaded or newly chosen configuration has a nonzero protocol type.
        pro.setVisibility(View.GONE);

        QMUICommonListItemView pc = mGroupListView.createItemView("协议参数");
        pc.getTextView().setTextSize(DimenUtils.getPixelSize(getContext(), R.dimen.font_size_16));
        pc.getDetailTextView().setTextSize(DimenUtils.getPixelSize(getContext(), R.dimen.font_size_16));
        pc.setTag(8);
        pc.setDetailText("");
        itemViews.put("protocolCustom", pc);
        pc.setVisibility(View.GONE);

        QMUICommonListItemView obfs = mGroupListView.createItemView("混淆插件");
        obfs.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        obfs.getTextView().setTextSize(DimenUtils.getPixelSize(getContext(), R.dimen.font_size_16));
        obfs.getDetailTextView().setTextSize(DimenUtils.getPixelSize(getContext(), R.dimen.font_size_16));
        obfs.setTag(9);
        obfs.setDetailText("");
        itemViews.put("obfs", obfs);
        obfs.setVisibility(View.GONE);

        QMUICommonListItemView oc = mGroupListView.createItemView("混淆参数");
        oc.getTextView().setTextSize(DimenUtils.getPixelSize(getContext(), R.dimen.font_size_16));
        oc.getDetailTextView().setTextSize(DimenUtils.getPixelSize(getContext(), R.dimen.font_size_16));
        oc.setTag(10);
        oc.setDetailText("");
        itemViews.put("obfsCustom", oc);
        oc.setVisibility(View.GONE);

        // The item's tag selects which dialog is opened and which field it edits
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof QMUICommonListItemView) {
                    QMUICommonListItemView item = (QMUICommonListItemView) v;
                    // Tags 1 to 3 only change the row's own text, so they work before any load.
                    // Tags 4 and up need serverConfig and are skipped until bindConfig has set it.
                    if (serverConfig == null && (Integer) item.getTag() >= 4) return;
                    switch ((Integer) item.getTag()) {
                        case 1:
                            // Tags 1 to 3 pass a null callback, so the new text stays only in the
                            // row until saveConfig copies it into serverConfig.
                            showInputDialog(InputType.TYPE_CLASS_TEXT, item.getText().toString(), item.getDetailText().toString(), item, null);
                            break;
                        case 2:
                            showInputDialog(InputType.TYPE_CLASS_TEXT, item.getText().toString(), item.getDetailText().toString(), item, null);
                            break;
                        case 3:
                            showInputDialog(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, item.getText().toString(), item.getDetailText().toString(), item, null);
                            break;
                        case 4:
                            // The method choice also has no callback. saveConfig later reads it
                            // back from the row's detail text.
                            showOptionDialog(serverConfig.getMethods(), item, null);
                            break;
                        case 5:
                            // The dialog hands the callback an Object that is cast to int. For the
                            // protocol and obfs rows the same value is used as an index into the
                            // list shown, so setMode here gets the chosen position.
                            showOptionDialog(serverConfig.getModes(), item, new ValueCallback() {
                                @Override
                                public void onValue(Object o) {
                                    serverConfig.setMode((int) o);
                                }
                            });
                            break;
                        case 6:
                            showOptionDialog(serverConfig.getTypes(), item, new ValueCallback() {
                                @Override
                                public void onValue(Object o) {
                                    serverConfig.setType((int) o);
                                    // Visibility is worked out again from serverConfig right after
                                    // the new type is stored, rather than waiting for the next
                                    // load.
                                    updateProtocolVisibility();
                                }
                            });
                            break;
                        case 7:
                            showOptionDialog(serverConfig.getProtocols(), item, new ValueCallback() {
                                @Override
                                public void onValue(Object o) {
                                    // The index is mapped back to its entry. For example, choosing
                                    // the third option stores getProtocols().get(2), not the
                                    // number 2.
                                    serverConfig.setProtocol(serverConfig.getProtocols().get((int) o));
                                }
                            });
                            break;
                        case 8:
                            showInputDialog(InputType.TYPE_CLASS_TEXT, item.getText().toString(), item.getDetailText().toString(), item,
                                    new ValueCallback() {
                                        @Override
                                        public void onValue(Object o) {
                                            // Unlike tags 1 to 3, tags 8 and 10 write the typed
                                            // text straight into serverConfig through
                                            // String.valueOf.
                                            serverConfig.setProtocolCustom(String.valueOf(o));
                                        }
                                    });
                            break;
                        case 9:
                            showOptionDialog(serverConfig.getObfsList(), item, new ValueCallback() {
                                @Override
                                public void onValue(Object o) {
                                    serverConfig.setObfs(serverConfig.getObfsList().get((int) o));
                                }
                            });
                            break;
                        case 10:
                            showInputDialog(InputType.TYPE_CLASS_TEXT, item.getText().toString(), item.getDetailText().toString(), item,
                                    new ValueCallback() {
                                        @Override
                                        public void onValue(Object o) {
                                            serverConfig.setObfsCustom(String.valueOf(o));
                                        }
                                    });
                            break;

                    }

                }
            }
        };
        // The order in this chain is the on-screen order, which differs from the tag numbers. The
        // state row gets a null listener, so only its switch responds.
        QMUIGroupListView.newSection(getContext()).addItemView(state, null)
                .addItemView(serverType, onClickListener)
                .addItemView(mode, onClickListener)
                .addItemView(ip, onClickListener)
                .addItemView(port, onClickListener)
                .addItemView(pass, onClickListener)
                .addItemView(method, onClickListener)
                .addItemView(pro, onClickListener)
                .addItemView(pc, onClickListener)
                .addItemView(obfs, onClickListener)
                .addItemView(oc, onClickListener)
                .addTo(mGroupListView);
    }

    private void initTopBar() {
        mTopBar.b().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // This handler runs saveConfig, the only path in this screen that sends edits back.
        mTopBar.a(R.mipmap.confirm, R.mipmap.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveConfig();
            }
        });
        // The title text comes from ConfigManager for this class and is coloured with
        // ThemeColors.titleColor.
        mTopBar.a(ConfigManager.getInstance().getTitle(getClass())).setTextColor(ThemeColors.titleColor);
    }

    private void saveConfig() {
        // Nothing is sent before a successful load, since there is no configuration object to fill
        // yet.
        if (serverConfig == null) return;
        showLoading();
        // Only the switch and the ip, port, pass and method rows are copied here. Type, mode,
        // protocol, protocolCustom, obfs and obfsCustom were already written into serverConfig by
        // their dialog callbacks.
        serverConfig.setEnabled(itemViews.get("state").getSwitch().isChecked());
        serverConfig.setIp(itemViews.get("ip").getDetailText().toString());
        serverConfig.setPort(itemViews.get("port").getDetailText().toString());
        serverConfig.setPass(itemViews.get("pass").getDetailText().toString());
        serverConfig.setMethod(itemViews.get("method").getDetailText().toString());
        // hideLoading runs first, so the loading view clears whatever the outcome. A "support"
        // value equal to 1 counts as success; any other value shows the connection error toast.
        RouterApi.instance.saveConfig(new ResponseCallback() {
            @Override
            public void onResponse(HashMap<String, Object> response) {
                hideLoading();
                // equals(1) compares against a boxed Integer, so a 1 stored as another numeric
                // type, such as a Long, falls into the error branch.
                if (response.get("support").equals(1)) {
                    Toast.makeText(getActivity(), "修改成功,请等待SS重启。", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }
            }
        }, serverConfig);
    }

    @Override
    public void loadConfig() {
        showLoading();
        // The response is checked in two steps. First "support" must equal 1. Then the
        // ServerConfig2 under "data" must have result "ok" before it is bound; otherwise its own
        // message is shown.
        RouterApi.instance.loadConfig(new ResponseCallback() {
            @Override
            public void onResponse(HashMap<String, Object> response) {
                hideLoading();
                if (response.get("support").equals(1)) {
                    ServerConfig2 sc2 = (ServerConfig2) response.get("data");
                    if (sc2.result.equals("ok")) {
                        bindConfig(sc2);
                    } else {
                        Toast.makeText(getContext(), sc2.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // This does the same two checks as loadConfig, but it starts from pull-to-refresh and so
        // ends the refresh animation instead of hiding a loading view.
        RouterApi.instance.loadConfig(new ResponseCallback() {
            @Override
            public void onResponse(HashMap<String, Object> response) {
                mPullRefreshLayout.finishRefresh();
                if (response.get("support").equals(1)) {
                    ServerConfig2 sc2 = (ServerConfig2) response.get("data");
                    if (sc2.result.equals("ok")) {
                        bindConfig(sc2);
                    } else {
                        Toast.makeText(getContext(), sc2.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void bindConfig(ServerConfig2 serverInfo) {
        // The object is stored before the rows are filled, so that updateProtocolVisibility and
        // later clicks and saves all work on this configuration.
        serverConfig = serverInfo;
        itemViews.get("state").getSwitch().setChecked(serverInfo.getState());
        itemViews.get("type").setDetailText(serverInfo.getType());
        itemViews.get("mode").setDetailText(serverInfo.getMode());
        itemViews.get("ip").setDetailText(serverInfo.getIp());
        itemViews.get("pass").setDetailText(serverInfo.getPass());
        itemViews.get("port").setDetailText(serverInfo.getPort());
        itemViews.get("method").setDetailText(serverInfo.getMethod());
        itemViews.get("protocol").setDetailText(serverInfo.getProtocol());
        itemViews.get("protocolCustom").setDetailText(serverInfo.getProtocolCustom());
        itemViews.get("obfs").setDetailText(serverInfo.getObfs());
        itemViews.get("obfsCustom").setDetailText(serverInfo.getObfsCustom());
        // This call comes last because it reads the serverConfig set above.
        updateProtocolVisibility();
    }


    // Protocol and obfuscation items are hidden while the type value is 0
    private void updateProtocolVisibility() {
        // The four rows always change together; none of them is shown or hidden alone.
        if (serverConfig.getProtocolType() == 0) {
            itemViews.get("protocol").setVisibility(View.GONE);
            itemViews.get("protocolCustom").setVisibility(View.GONE);
            itemViews.get("obfs").setVisibility(View.GONE);
            itemViews.get("obfsCustom").setVisibility(View.GONE);
        } else {
            itemViews.get("protocol").setVisibility(View.VISIBLE);
            itemViews.get("protocolCustom").setVisibility(View.VISIBLE);
            itemViews.get("obfs").setVisibility(View.VISIBLE);
            itemViews.get("obfsCustom").setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRetry() {
        // A retry repeats the full loadConfig, loading view included.
        loadConfig();
    }
}
