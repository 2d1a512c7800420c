/*
 * Shows and edits the router's PPPoE WAN settings as a grouped list with one row per setting.
 * createContentView binds the views, wires the top bar and builds the rows through
 * initPullRefresh. loadData, onRefresh and onRetry fetch a WanConfig through RouterApi, and
 * showWanConfig copies it into the row detail texts. Row clicks open choice or input dialogs whose
 * callbacks write straight into the shared wanConfig object, and the confirm button sends that
 * same object back with saveWanConfig.
 */
package com.taltazo.manager.views;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.manager.R;
import com.taltazo.manager.c.RouterApi;
import com.taltazo.manager.c.WanConfig;
import com.taltazo.manager.d.ResponseCallback;
import com.taltazo.manager.e.ThemeColors;
import com.taltazo.manager.f.ValueCallback;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import java.util.HashMap;

public class FragmentWan extends BaseListFragment{

    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;

    /**
     * Set only by showWanConfig and changed in place by the dialog callbacks, so it holds unsaved
     * edits until saveSettings sends it.
     */
    private WanConfig wanConfig = null;
    private QMUIGroupListView.Section groupSection = null;
    /**
     * Row views under the String keys below. Rows are added in initPullRefresh and read by
     * showWanConfig, which relies on them already existing.
     */
    private HashMap<String, QMUICommonListItemView> itemViews;
    private String protoKey = "proto", manKey = "man", modeKey = "mode", userKey = "user", passKey = "pass", authKey = "auth";
    private String mtuKey = "mtu", mruKey = "mru", echoKey = "echo", alcpKey = "alcp";

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_grouplistview, null);
        // Binding has to come before initTopBar and initPullRefresh, which use mTopBar and
        // mGroupListView.
        ButterKnife.bind(this, view);
        initTopBar();
        initPullRefresh();
        return view;

    }

    @Override
    public void initPullRefresh() {
        super.initPullRefresh();
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before a config has loaded do nothing, since every case reads
                // wanConfig.getPppoe().
                if (v instanceof QMUICommonListItemView && wanConfig != null) {
                    QMUICommonListItemView itemView = (QMUICommonListItemView) v;
                    // Case numbers mirror the sixth argument of each addItemView call below, so
                    // rows and cases must stay in step. The link type row, given 0, has no case.
                    switch ((int) itemView.getTag()) {

                        case 1:
                            // Choice dialogs report an int that is stored as the option's selected
                            // value.
                            showChoiceDialog(wanConfig.getPppoe().getMan().getOptions(), itemView, new ValueCallback() {
                                @Override
                                public void onValue(Object value) {
                                    wanConfig.getPppoe().getMan().setSelected((int) value);
                                }
                            });
                            break;
                        case 2:
                            showChoiceDialog(wanConfig.getPppoe().getMode().getOptions(), itemView, new ValueCallback() {
                                @Override
                                public void onValue(Object value) {
                                    wanConfig.getPppoe().getMode().setSelected((int) value);
                                }
                            });
                            break;
                        case 3:
                            // Input dialogs take an input type, the row text, its current detail
                            // text, the row view and a callback. The account name uses type 1.
                            showInputDialog(1, itemView.getText().toString(), itemView.getDetailText().toString(), itemView, new ValueCallback() {
                                @Override
                                public void onValue(Object value) {
                                    wanConfig.getPppoe().setUser(String.valueOf(value));
                                }
                            });
                            break;
                        case 4:
                            // 129 is the same input type set on the password row's detail view in
                            // initPullRefresh.
                            showInputDialog(129, itemView.getText().toString(), itemView.getDetailText().toString(), itemView, new ValueCallback() {
                                @Override
                                public void onValue(Object value) {
                                    wanConfig.getPppoe().setPass(String.valueOf(value));
                                }
                            });
                            break;
                        case 5:
                            showChoiceDialog(wanConfig.getPppoe().getAuth().getOptions(), itemView, new ValueCallback() {
                                @Override
                                public void onValue(Object value) {
                                    wanConfig.getPppoe().getAuth().setSelected((int) value);
                                }
                            });
                            break;
                        case 6:
                            // MTU and MRU pass null instead of the row view, and their callbacks
                            // write the detail text themselves by reading the value back from the
                            // config. Both use input type 2.
                            showInputDialog(2, itemView.getText().toString(), itemView.getDetailText().toString(), null, new ValueCallback() {
                                @Override
                                public void onValue(Object value) {
                                    wanConfig.getPppoe().setMtu(String.valueOf(value));
                                    itemView.setDetailText(wanConfig.getPppoe().getMtu());
                                }
                            });
                            break;
                        case 7:
                            showInputDialog(2, itemView.getText().toString(), itemView.getDetailText().toString(), null, new ValueCallback() {
                                @Override
                                public void onValue(Object value) {
                                    wanConfig.getPppoe().setMru(String.valueOf(value));
                                    itemView.setDetailText(wanConfig.getPppoe().getMru());
                                }
                            });
                            break;
                        case 8:
                            showChoiceDialog(wanConfig.getPppoe().getEcho().getOptions(), itemView, new ValueCallback() {
                                @Override
                                public void onValue(Object value) {
                                    wanConfig.getPppoe().getEcho().setSelected((int) value);
                                }
                            });
                            break;
                        case 9:
                            showChoiceDialog(wanConfig.getPppoe().getAlcp().getOptions(), itemView, new ValueCallback() {
                                @Override
                                public void onValue(Object value) {
                                    wanConfig.getPppoe().getAlcp().setSelected((int) value);
                                }
                            });
                            break;

                    }
                }
            }
        };
        itemViews = new HashMap<>();
        // Rows collect in groupSection and reach mGroupListView only through addTo at the end.
        groupSection = QMUIGroupListView.newSection(getContext());
        groupSection.a("PPPoE 拨号");
        // After the context come: 0 or 1, title, empty detail text, itemViews key, the number the
        // click switch matches, the shared listener, list, section and map. Every row given 1
        // opens a choice dialog when clicked, and the rows given 0 open an input dialog, except
        // the link type row.
        BaseFragment.addItemView(getContext(), 0, "外网链接类型", "", protoKey, 0, clickListener, mGroupListView, groupSection, itemViews);
        BaseFragment.addItemView(getContext(), 1, "PPPoE 和 MAN 访问", "", manKey, 1, clickListener, mGroupListView, groupSection, itemViews);
        BaseFragment.addItemView(getContext(), 1, "IPv4 硬件加速", "", modeKey, 2, clickListener, mGroupListView, groupSection, itemViews);
        BaseFragment.addItemView(getContext(), 0, "宽带账号", "", userKey, 3, clickListener, mGroupListView, groupSection, itemViews);
        BaseFragment.addItemView(getContext(), 0, "宽带密码", "", passKey, 4, clickListener, mGroupListView, groupSection, itemViews);
        // Must follow the addItemView call that puts passKey into itemViews.
        itemViews.get(passKey).getDetailTextView().setInputType(129);
        BaseFragment.addItemView(getContext(), 1, "认证算法", "", authKey, 5, clickListener, mGroupListView, groupSection, itemViews);
        BaseFragment.addItemView(getContext(), 0, "最大传输单位(MTU)", "", mtuKey, 6, clickListener, mGroupListView, groupSection, itemViews);
        BaseFragment.addItemView(getContext(), 0, "最大接收单位(MRU)", "", mruKey, 7, clickListener, mGroupListView, groupSection, itemViews);
        BaseFragment.addItemView(getContext(), 1, "不主动发送 lcp-echo", "", echoKey, 8, clickListener, mGroupListView, groupSection, itemViews);
        BaseFragment.addItemView(getContext(), 1, "自动 LCP 响应间隔", "", alcpKey, 9, clickListener, mGroupListView, groupSection, itemViews);

        groupSection.addTo(mGroupListView);

    }

    private void initTopBar() {
        // A click on the view from b() pops the back stack, and a click on the one from
        // a(R.mipmap.confirm, R.mipmap.confirm) saves.
        mTopBar.b().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });

        mTopBar.a(R.mipmap.confirm, R.mipmap.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();
            }
        });

        // The title text comes from ConfigManager, looked up by this fragment's class.
        mTopBar.a(ConfigManager.getInstance().getTitle(this.getClass())).setTextColor(ThemeColors.titleColor);
    }

    /**
     * Sends wanConfig with every edit made through the row dialogs and hides the loading dialog on
     * any response. A support value of 1 shows the submitted toast, and anything else shows the
     * connection error toast.
     */
    private void saveSettings() {
        showLoadingDialog();
        RouterApi.instance.saveWanConfig(new ResponseCallback() {
            @Override
            public void onResponse(HashMap<String, Object> map) {
                hideLoadingDialog();
                if (map.get("support").equals(1)) {
                    Toast.makeText(getActivity(), "已提交修改", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }
            }
        }, wanConfig);
    }

    @Override
    public void loadData() {
        showLoadingDialog();
        RouterApi.instance.loadWanConfig(new ResponseCallback() {
            @Override
            public void onResponse(HashMap<String, Object> map) {
                hideLoadingDialog();
                if (map.get("support").equals(1)) {
                    WanConfig adslConfig = (WanConfig) map.get("data");
                    if (adslConfig.status.equals("ok"))
                        showWanConfig(adslConfig);
                    else
                        Toast.makeText(getContext(), adslConfig.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        RouterApi.instance.loadWanConfig(new ResponseCallback() {
            @Override
            public void onResponse(HashMap<String, Object> map) {
                mPullRefreshLayout.c();
                if (map.get("support").equals(1)) {
                    WanConfig adslConfig = (WanConfig) map.get("data");
                    if (adslConfig.status.equals("ok"))
                        showWanConfig(adslConfig);
                    else
                        Toast.makeText(getContext(), adslConfig.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Replaces wanConfig even when config is null. A null leaves the old texts on screen while row
     * clicks do nothing until the next load. Choice rows show the selected option's text, and text
     * rows show raw values.
     */
    public void showWanConfig(WanConfig config) {
        this.wanConfig = config;
        if (wanConfig != null) {
            itemViews.get(protoKey).setDetailText(config.getProto().getSelectedText());
            itemViews.get(manKey).setDetailText(config.getPppoe().getMan().getSelectedText());
            itemViews.get(modeKey).setDetailText(config.getPppoe().getMode().getSelectedText());
            itemViews.get(userKey).setDetailText(config.getPppoe().getUser());
            itemViews.get(passKey).setDetailText(config.getPppoe().getPass());
            itemViews.get(authKey).setDetailText(config.getPppoe().getAuth().getSelectedText());
            itemViews.get(mtuKey).setDetailText(config.getPppoe().getMtu());
            itemViews.get(mruKey).setDetailText(config.getPppoe().getMru());
            itemViews.get(echoKey).setDetailText(config.getPppoe().getEcho().getSelectedText());
            itemViews.get(alcpKey).setDetailText(config.getPppoe().getAlcp().getSelectedText());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRetry() {
        // A retry repeats the full load, loading dialog included.
        loadData();
    }
}
