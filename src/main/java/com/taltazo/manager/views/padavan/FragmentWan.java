/*
 * Shows WAN PPPoE dial-up settings as one list section of ten rows and lets the user edit and
 * submit them. createContentView binds the views, then builds the top bar and, in
 * initPullListener, the rows, each kept in itemMap under a key. loadData and onRefresh ask
 * GlobalState.client for a WanPage, and showSettings copies its values into the rows. Row clicks
 * open choice or input dialogs whose callbacks write into that stored WanPage, and the confirm
 * button passes the same object back to the client.
 */
package com.taltazo.manager.views.padavan;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.manager.R;
import com.taltazo.manager.base.ResultCallback;
import com.taltazo.manager.bean_openwrt.UbusResponse;
import com.taltazo.manager.callback.ResultCallback2;
import com.taltazo.manager.config.GlobalState;
import com.taltazo.manager.config.WanPage;
import com.taltazo.manager.logging.ThemeColors;
import com.taltazo.manager.views.base.BaseFragment;
import com.taltazo.manager.views.base.BaseListFragment;
import com.taltazo.manager.views.common.NavMenuManager;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import java.util.HashMap;

public class FragmentWan extends BaseListFragment {
    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;

    /**
     * The loaded WanPage: dialog callbacks edit it in place and saveChanges sends it. While it is
     * null, row clicks are ignored.
     */
    private WanPage settings = null;
    private QMUIGroupListView.Section section = null;

    /**
     * These are the keys under which each row is stored in itemMap. They are shared by
     * initPullListener, which creates the rows, and showSettings, which fills them.
     */
    private String protoKey = "proto";
    private String manKey = "man";
    private String modeKey = "mode";
    private String userKey = "user";
    private String passKey = "pass";
    private String authKey = "auth";
    private String mtuKey = "mtu";
    private String mruKey = "mru";
    private String echoKey = "echo";
    private String alcpKey = "alcp";
    private HashMap<String, QMUICommonListItemView> itemMap = null;

    @Override
    protected View createContentView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_grouplistview, null);
        // Binding must come before initTopBar and initPullListener, because they use mTopBar and
        // mGroupListView.
        ButterKnife.bind(this,root);
        initTopBar();
        initPullListener();
        return root;
    }

    @Override
    public void initPullListener() {
        super.initPullListener();
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v instanceof QMUICommonListItemView && settings != null) {
                    final QMUICommonListItemView item = (QMUICommonListItemView)v;
                    // Case numbers match the sixth argument of each addListItem call below. The
                    // connection-type row uses 0, which has no case, so clicking it does nothing.
                    switch((int)item.getTag()) {
                        case 1: //在PPPoE和MAN 访问项目上点击
                            // Choice rows pass the row to the dialog, and the callback stores only
                            // the chosen index in the matching option bean of the settings.
                            showChoiceDialog(settings.getWanSettings().getWanBean().getTexts(), item, new ResultCallback() {
                                @Override
                                public void onResult(Object result) {
                                    settings.getWanSettings().getWanBean().setSelectedIndex((int)result);
                                }
                            });
                            break;
                        case 2: //在IPv4 硬件加速上点击
                            showChoiceDialog(settings.getWanSettings().getLanBean().getTexts(), item, new ResultCallback() {
                                @Override
                                public void onResult(Object result) {
                                    settings.getWanSettings().getLanBean().setSelectedIndex((int)result);
                                }
                            });
                            break;
                        case 3: //在宽带账号上点击
                            // Text rows open an input dialog seeded with the row's label and
                            // current detail text, and the callback stores the entered value as a
                            // string.
                            showInputDialog(1, item.getText().toString(), item.getDetailText().toString(), item, new ResultCallback() {
                                @Override
                                public void onResult(Object result) {
                                    settings.getWanSettings().setDnsPrimary(String.valueOf(result));
                                }
                            });
                            break;
                        case 4: //在宽带密码上点击
                            // The value 129 is also set as the input type of this row's detail
                            // text view when the row is built.
                            showInputDialog(129, item.getText().toString(), item.getDetailText().toString(), item, new ResultCallback() {
                                @Override
                                public void onResult(Object result) {
                                    settings.getWanSettings().setDnsSecondary(String.valueOf(result));
                                }
                            });
                            break;
                        case 5: //在认证算法上点击
                            showChoiceDialog(settings.getWanSettings().getDhcpBean().getTexts(), item, new ResultCallback() {
                                @Override
                                public void onResult(Object result) {
                                    settings.getWanSettings().getDhcpBean().setSelectedIndex((int)result);
                                }
                            });
                            break;
                        case 6: //在最大传输单位上点击
                            // Unlike the other dialogs, these pass null instead of the row, so the
                            // callback refreshes the detail text itself by reading the value back
                            // from the settings after setting it.
                            showInputDialog(2, item.getText().toString(), item.getDetailText().toString(), null, new ResultCallback() {
                                @Override
                                public void onResult(Object result) {
                                    settings.getWanSettings().setMtu(String.valueOf(result));
                                    item.setDetailText(settings.getWanSettings().getMtu());
                                }
                            });
                            break;
                        case 7: //在最大接收单位上点击
                            showInputDialog(2, item.getText().toString(), item.getDetailText().toString(), null, new ResultCallback() {
                                @Override
                                public void onResult(Object result) {
                                    settings.getWanSettings().setMru(String.valueOf(result));
                                    item.setDetailText(settings.getWanSettings().getMru());
                                }
                            });
                            break;
                        case 8: //在不主动发送lcp echo上点击
                            showChoiceDialog(settings.getWanSettings().getPppBean().getTexts(), item, new ResultCallback() {
                                @Override
                                public void onResult(Object result) {
                                    settings.getWanSettings().getPppBean().setSelectedIndex((int)result);
                                }
                            });
                            break;
                        case 9: //在自动lcp响应间隔上点击
                            showChoiceDialog(settings.getWanSettings().getDnsBean().getTexts(), item, new ResultCallback() {
                                @Override
                                public void onResult(Object result) {
                                    settings.getWanSettings().getDnsBean().setSelectedIndex((int)result);
                                }
                            });
                            break;
                        default:

                            break;
                    }
                }
            }
        };
        // showSettings looks rows up in this map, so it has to run after initPullListener has
        // created it.
        itemMap = new HashMap<>();

        section = QMUIGroupListView.newSection(getContext());
        section.setTitle("PPPoE 拨号");

        // The second argument is 1 on exactly the rows whose clicks open a choice dialog and 0 on
        // the rest. The sixth argument matches the case numbers in the click switch above.
        BaseFragment.addListItem(getContext(), 0, "外网链接类型", "", protoKey,
                0, clickListener, mGroupListView, section, itemMap);
        BaseFragment.addListItem(getContext(), 1,"PPPoE 和 MAN 访问", "", manKey,
                1, clickListener, mGroupListView, section, itemMap);
        BaseFragment.addListItem(getContext(), 1,"IPv4 硬件加速", "", modeKey,
                2, clickListener, mGroupListView, section, itemMap);
        BaseFragment.addListItem(getContext(), 0, "宽带账号", "", userKey,
                3, clickListener, mGroupListView, section, itemMap);
        BaseFragment.addListItem(getContext(), 0, "宽带密码", "", passKey,
                4, clickListener, mGroupListView, section, itemMap);
        // This runs right after the password row is added, because it relies on that call having
        // stored the row in itemMap under passKey.
        itemMap.get(passKey).getDetailTextView().setInputType(129);
        BaseFragment.addListItem(getContext(), 1,"认证算法", "", authKey,
                5, clickListener, mGroupListView, section, itemMap);
        BaseFragment.addListItem(getContext(), 0,"最大传输单位(MTU)", "", mtuKey,
                6, clickListener, mGroupListView, section, itemMap);
        BaseFragment.addListItem(getContext(), 0,"最大接收单位(MRU)", "", mruKey,
                7, clickListener, mGroupListView, section, itemMap);
        BaseFragment.addListItem(getContext(), 1,"不主动发送 lcp-echo", "", echoKey,
                8, clickListener, mGroupListView, section, itemMap);
        BaseFragment.addListItem(getContext(), 1,"自动 LCP 响应间隔", "", alcpKey,
                9, clickListener, mGroupListView, section, itemMap);

        // All ten rows are added to the section first, and the section is attached to the list
        // once, at the end.
        section.addTo(mGroupListView);

    }

    private void initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // The confirm button is the only caller of saveChanges, so leaving through the back button
        // sends nothing.
        mTopBar.addRightImageButton(R.mipmap.confirm, R.mipmap.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveChanges();
            }
        });
        mTopBar.setTitle(NavMenuManager.getInstance().getTitle(getClass())).setTextColor(ThemeColors.titleColor);
    }

    private void saveChanges() {
        // The loading overlay stays until the client answers. The toast reports only whether the
        // call finished, not any status carried in the payload.
        showLoading();
        // Sends the settings object exactly as the row dialogs edited it, not values read back
        // from the rows.
        GlobalState.client.loadDhcp(new ResultCallback2() {
            @Override
            public void onResponse(UbusResponse response) {
                hideLoading();
                if (response.isDone()) {
                    Toast.makeText(getActivity(), "已提交修改", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }
            }
        }, settings);
    }

    @Override
    public void loadData() {
        showLoading();

        // loadData uses the loading overlay and onRefresh uses the pull-to-refresh indicator;
        // otherwise both handle the response the same way.
        GlobalState.client.loadWanSettings(new ResultCallback2() {
            @Override
            public void onResponse(UbusResponse response) {
                hideLoading();
                if (response.isDone()) {
                    WanPage wanPage = (WanPage)response.getPayload();
                    // There are two failure levels. A finished call whose WanPage status is not
                    // "ok" shows the page's own message, while an unfinished call shows a generic
                    // connection error.
                    if(wanPage.status.equals("ok")) {
                        showSettings(wanPage);
                    } else {
                        Toast.makeText(getContext(), wanPage.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        GlobalState.client.loadWanSettings(new ResultCallback2() {
            @Override
            public void onResponse(UbusResponse response) {
                // The refresh indicator is stopped before anything else, so it ends on every
                // outcome.
                mPullRefreshLayout.finishRefresh();
                if (response.isDone()) {
                    WanPage wanPage = (WanPage)response.getPayload();
                    if(wanPage.status.equals("ok")) {
                        showSettings(wanPage);
                    } else {
                        Toast.makeText(getContext(), wanPage.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //显示
    public void showSettings(WanPage page) {
        // settings is replaced even by null. In that case the rows keep their old text but clicks
        // are ignored.
        settings = page;
        if (settings != null) {
            //拨号设置
            itemMap.get(protoKey).setDetailText(page.getProtoOptions().getSelectedText());
            // The connection type above comes from getProtoOptions, and these rows read from
            // getWanSettings. The account and password rows show the values held by the DNS
            // primary and secondary getters, which are the same fields that click cases 3 and 4
            // write.
            itemMap.get(manKey).setDetailText(page.getWanSettings().getWanBean().getSelectedText());
            itemMap.get(modeKey).setDetailText(page.getWanSettings().getLanBean().getSelectedText());
            itemMap.get(userKey).setDetailText(page.getWanSettings().getDnsPrimary());
            itemMap.get(passKey).setDetailText(page.getWanSettings().getDnsSecondary());
            itemMap.get(authKey).setDetailText(page.getWanSettings().getDhcpBean().getSelectedText());
            itemMap.get(mtuKey).setDetailText(page.getWanSettings().getMtu());
            itemMap.get(mruKey).setDetailText(page.getWanSettings().getMru());
            itemMap.get(echoKey).setDetailText(page.getWanSettings().getPppBean().getSelectedText());
            itemMap.get(alcpKey).setDetailText(page.getWanSettings().getDnsBean().getSelectedText());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRetry() {
        // A retry repeats the initial load with the loading overlay.
        loadData();
    }

}
