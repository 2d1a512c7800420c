/*
 * Lists the router's client devices in two groups, connected and blocked, and lets the user block
 * or unblock each one, send it a Wake-on-LAN packet, or rename it. loadData fetches a leases
 * payload and a ubus result array, and populateList turns them into a DeviceList whose positions
 * are stored as view tags; the click and long-click listeners use those tags to find the device
 * again. Blocking runs through buildBlockRequest, applyBlockChange and commitChanges: the change
 * is sent, the config is committed, then the service may restart and, on success, the list
 * reloads. Renaming runs through saveHostname and saveHostEntry, which add or update a host entry
 * and commit the dhcp config. The rule JSON in apiMethods and the vendor database are set up in
 * createContentView and shared by these paths.
 */
package com.taltazo.manager.views.openwrt;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.loopj.android.http.RequestParams;
import com.taltazo.manager.R;
import com.taltazo.manager.base.ApiConfig;
import com.taltazo.manager.base.ResultCallback;
import com.taltazo.manager.bean_openwrt.JsonRpcRequest;
import com.taltazo.manager.bean_openwrt.UbusCommonBean;
import com.taltazo.manager.bean_openwrt.UbusResponse;
import com.taltazo.manager.callback.ResultCallback2;
import com.taltazo.manager.config.ClientDevice;
import com.taltazo.manager.config.DeviceList;
import com.taltazo.manager.config.GlobalState;
import com.taltazo.manager.logging.Logger;
import com.taltazo.manager.logging.ThemeColors;
import com.taltazo.manager.util.ArrayUtils;
import com.taltazo.manager.util.FileUtil;
import com.taltazo.manager.util.MacVendorDatabase;
import com.taltazo.manager.util.RouterPrefs;
import com.taltazo.manager.views.base.BaseListFragment;
import com.taltazo.manager.views.common.NavMenuManager;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OWClientsFragment extends BaseListFragment {
    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;
    /**
     * Rebuilt on every populateList. The listeners index its devices list by the integer tag on
     * each item view, so it must only be replaced together with the views.
     */
    private DeviceList clientList = null;
    private UbusCommonBean ubusRequest = null;
    /**
     * JSON of ubusRequest, null until createContentView runs. buildBlockRequest reads its optional
     * restart and status strings and its required get entry, which gives method, object, config
     * and type.
     */
    private JSONObject apiMethods = null;
    private HashMap<String, QMUICommonListItemView> listItemViews;
    private View.OnClickListener itemClickListener = null;
    private View.OnLongClickListener itemLongClickListener = null;
    /**
     * Kept so the next populateList can remove the old sections from mGroupListView before adding
     * fresh ones, instead of stacking duplicates.
     */
    private QMUIGroupListView.Section onlineSection = null;
    private QMUIGroupListView.Section offlineSection = null;
    /**
     * Opened in createContentView and closed in onDestroy. The click listener uses it to fill in
     * the device vendor from its OUI.
     */
    private MacVendorDatabase dataCache = null;

    @Override
    protected View createContentView() {
        View view= LayoutInflater.from(getActivity()).inflate(R.layout.fragment_grouplistview,null);
        ButterKnife.bind(this,view);

        // The same bean drives both requests in loadData and supplies apiMethods for the block
        // rules.
        ubusRequest = new UbusCommonBean(ArrayUtils.getString(getContext(), R.string.clients));
        apiMethods = ubusRequest.getJson();
        dataCache = new MacVendorDatabase(getContext());
        dataCache.open();

        initTopBar();
        initPullListener();
        // Pull-to-refresh is turned off after the listener is installed, which is why
        // onPullRefresh can stay empty.
        mPullRefreshLayout.setEnabled(false);
        return view;
    }

    @Override
    public void initPullListener() {
        super.initPullListener();
        listItemViews = new HashMap<String, QMUICommonListItemView>();
        //点击事件
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof QMUICommonListItemView) {
                    final QMUICommonListItemView itemView = (QMUICommonListItemView) v;
                    // The tag is the device's position in clientList.devices, set by populateList,
                    // so this lookup only holds while the views belong to the current clientList.
                    final ClientDevice device = clientList.devices.get((Integer) itemView.getTag());
                    // The vendor is resolved on each click rather than at load time, so describe()
                    // can include it in the details text.
                    device.setVendor( dataCache.lookupVendor(device.getOui()) );
                    showChoiceDialog("详细信息", device.describe(),
                             "网络唤醒",  device.hasNoColonMatch() ? "允许联网" : "禁止联网",  "取消",
                            new ResultCallback() {
                                @Override
                                public void onResult(Object obj) {
                                    // Result 1 toggles blocking. Example: a connected device has
                                    // its switch checked and its flag false; toggling unchecks the
                                    // switch and sets the flag to true, so buildBlockRequest adds
                                    // a DROP rule.
                                    if ( ((Integer) obj).intValue() == 1) {
                                        itemView.getSwitch().toggle();
                                        // The flag is always derived from the switch, as the
                                        // inverse of populateList's setChecked(!isNoColonMatch()),
                                        // which keeps the two in step.
                                        device.setNoColonMatch( ! itemView.getSwitch().isChecked());
                                        // Nothing was sent, so the switch and the flag go back.
                                        if (!applyBlockChange(device)) {
                                            itemView.getSwitch().toggle();
                                            device.setNoColonMatch( ! itemView.getSwitch().isChecked());
                                        }
                                    }else if ( ((Integer) obj).intValue() == 2) {
                                        RequestParams param= new RequestParams();
                                        // The MAC is upper-cased here and again when checking the
                                        // reply, so the contains() test compares like with like.
                                        param.put("cbid.wol.1.mac", device.getMac().toUpperCase());
                                        param.put("cbi.submit", "1");
                                        param.put("cbid.wol.1.iface", "");
                                        param.put("cbi.cbe.wol.1.broadcast", "1");

                                        GlobalState.client.setValueWithParams(
                                                new ResultCallback2() {
                                                    @Override
                                                    public void onResponse(UbusResponse response) {
                                                        if (response.isDone() ) {
                                                            // Success is judged by the returned page text
                                                            // containing the upper-case MAC. A reply that is not
                                                            // done means the request itself failed, shown by the
                                                            // third toast.
                                                            if( ((String)response.getPayload()).contains(device.getMac().toUpperCase()) ){
                                                                Toast.makeText(getContext(),"MAC:" + device.getMac().toUpperCase() +",发送唤醒成功!", Toast.LENGTH_SHORT).show();
                                                            } else {
                                                                Toast.makeText(getContext(),"MAC:" + device.getMac().toUpperCase() +",发送唤醒失败!", Toast.LENGTH_SHORT).show();
                                                            }
                                                        } else {
                                                            Toast.makeText(getContext(), "连接出错！请确定luci服务中是否有网络唤醒选项。", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                },
                                                ApiConfig.baseUrl + "/cgi-bin/luci/admin/services/wol",
                                                ApiConfig.baseUrl + "/cgi-bin/luci/admin/services/wol",
                                                param
                                        );
                                    }
                                }
                            }
                    );
                }
            }
        };
        //长按事件
        itemLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (v instanceof QMUICommonListItemView) {
                    final QMUICommonListItemView itemView = (QMUICommonListItemView) v;
                    // Uses the same tag-to-position lookup as the click listener.
                    final ClientDevice device = clientList.devices.get((Integer) itemView.getTag());
                    showEditDialog(1, "修改主机名[" + device.getHostname() +
                                    "]", device.getHostname(), null,
                            new ResultCallback() {
                                @Override
                                public void onResult(Object obj) {
                                    String value = (String) obj;
                                    // An empty entry is ignored. Otherwise the device and the row
                                    // text are updated at once, before the router confirms the
                                    // save.
                                    if (value.length() != 0) {
                                        device.setHostname(value);
                                        itemView.setText(value);
                                        saveHostname(device, value);
                                    }
                                }
                            });
                }
                // Returning true consumes the long press, so Android does not also deliver
                // the click on release and open the details dialog.
                return true;
            }
        };
    }

    /**
     * Writes one host entry with the given name and the device's IP, then commits the dhcp config
     * and, if the bean names a restart target, restarts that service. With ubusmethod "add" a new
     * section of type domain is created; with "set" the existing section objectName is updated;
     * any other value only hides the loading indicator and returns.
     */
    private void saveHostEntry(
            final UbusCommonBean uci,
            final ClientDevice device,
            final String hosthame,
            String ubusmethod,
            final String objectName
        ) throws JSONException {
        JSONObject options = new JSONObject();
        options.put("name", hosthame);
        options.put("ip", device.getIp());
        // Reuses the bean that fetched the hosts, so getConfig() and getRestart() still come from
        // it.
        uci.setCallParams(10, "call", "uci", ubusmethod);
        if( ubusmethod.equals("add") ) {
            uci.setConfigValues(uci.getConfig(), null, "domain", options);
        } else if( ubusmethod.equals("set") ) {
            uci.setConfigValues(uci.getConfig(), objectName, null, options);
        } else {
            hideLoading();
            return;
        }

            GlobalState.client.onUpdate(
                    new ResultCallback2() {
                        @Override
                        public void onResponse(UbusResponse response) {
                            try {
                                // The commit is sent only after the write's reply arrives,
                                // whatever that reply says.
                                commitUci(
                                        new ResultCallback2() {
                                            @Override
                                            public void onResponse(UbusResponse response2) {
                                                if (response2.isOk()) {
                                                    // A bean with no restart path ends the chain here;
                                                    // otherwise the restart's reply decides the final
                                                    // toast.
                                                    if (uci.getRestart() == null) {
                                                        hideLoading();
                                                    } else {
                                                        GlobalState.client.restartService(
                                                                new ResultCallback2() {
                                                                    @Override
                                                                    public void onResponse(UbusResponse response3) {
                                                                        // State 1 counts as success; any other state shows
                                                                        // the error toast.
                                                                        if ( response3.getState() == 1) {
                                                                            hideLoading();
                                                                            Toast.makeText(getContext(), uci.getRestart()+ "配置中...", Toast.LENGTH_SHORT).show();
                                                                        } else {
                                                                            Toast.makeText(getContext(),uci.getRestart()+ "配置出错...", Toast.LENGTH_SHORT).show();
                                                                            hideLoading();
                                                                        }
                                                                    }
                                                                }, uci
                                                        );
                                                    }
                                                }
                                            }
                                        },
                                        "call", "uci", "dhcp"
                                );
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            hideLoading();
                        }
                    },
                    (JsonRpcRequest) uci
            );


    }

    private void saveHostname(final ClientDevice device, final String hostname) {
        // An empty name returns before any loading indicator is shown or any request is sent.
        if (hostname.length() == 0) return;
        showLoading();
        final UbusCommonBean uci = new UbusCommonBean(ArrayUtils.getString(getContext(), R.string.hosts));

        GlobalState.client.onUpdate(
                new ResultCallback2() {
                    @Override
                    public void onResponse(UbusResponse response) {
                        if (response.isOk()) {
                            try {
                                // handleResponse parses the reply into the bean, and getResult
                                // yields the entries whose keys are later passed to saveHostEntry
                                // as the section name.
                                uci.handleResponse(response.getJson());
                                JSONObject hostsJ = uci.getResult();
                                if ( hostsJ.length() > 0) {
                                    String objid = null;
                                    JSONArray keys = hostsJ.names();
                                    JSONObject host = null;
                                    for (int i = 0; i < keys.length(); i++) {
                                        host = hostsJ.getJSONObject(keys.getString(i));
                                        // The first matching entry wins. An entry without an ip
                                        // key throws JSONException and ends in the parse-error
                                        // toast.
                                        if( host.getString("ip").equals(device.getIp()) ) {
                                            objid = keys.getString(i);
                                            break;
                                        }
                                    }
                                    if( objid == null ) {
                                        saveHostEntry(uci, device, hostname, "add",null);
                                    } else {
                                        saveHostEntry(uci, device, hostname, "set",objid);
                                    }
                                } else {
                                    saveHostEntry(uci, device, hostname, "add",null);
                                }
                            } catch (JSONException e) {
                                Toast.makeText(getContext(), "解析数据出错!", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                                hideLoading();
                            }
                        } else {
                            // A reply that is not ok stops here, before any write is attempted.
                            Toast.makeText(getContext(), "连接出错!", Toast.LENGTH_SHORT).show();
                            hideLoading();
                        }
                    }
        },  (JsonRpcRequest) uci);

    }

    private void initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });

        // The confirm button restarts the firewall; on success, restartFirewall reloads the list.
        mTopBar.addRightImageButton(R.mipmap.confirm, R.mipmap.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartFirewall();
            }
        });

        mTopBar.setTitle( NavMenuManager.getInstance().getTitle(getClass()) )
                .setTextColor( ThemeColors.textColor);
    }

    /**
     * Builds a bare bean whose only setting is the LuCI firewall restart path and asks the client
     * to restart it. A done reply shows the payload and reloads the list; any other reply shows
     * the error toast.
     */
    private void restartFirewall() {
        showLoading();
        final UbusCommonBean uci = new UbusCommonBean();
        uci.setRestart("/cgi-bin/luci/servicectl/restart/firewall");
        GlobalState.client.restartService(
                new ResultCallback2() {
                    @Override
                    public void onResponse(UbusResponse response) {
                        if (response.isDone()) {
                            Toast.makeText(getContext(),uci.getRestart()+ "重启中..." + (String)response.getPayload(), Toast.LENGTH_SHORT).show();
                            hideLoading();
                            loadData();
                        } else {
                            Toast.makeText(getContext(), uci.getRestart()+ "重启出错...", Toast.LENGTH_SHORT).show();
                            hideLoading();
                        }
                    }
                },
                uci
        );
    }

    /**
     * Describes a firewall rule that drops traffic from the lan zone to the wan zone when the
     * source MAC is the device's, tagged with its hostname and the pada_block type.
     */
    private JSONObject buildBlockRule(final ClientDevice device) throws JSONException {
        JSONObject values = new JSONObject();
        values.put("pada_host", device.getHostname() );
        values.put("type", "pada_block");
        values.put("src_mac", device.getMac());
        values.put("src", "lan");
        values.put("dest", "wan");
        values.put("target", "DROP");
        return values;
    }

    // Blocking adds a firewall rule; unblocking deletes the existing rule by its alias.
    private UbusCommonBean buildBlockRequest(ClientDevice clientDevice) {
        UbusCommonBean blockRequest = null;
        try {
            blockRequest = new UbusCommonBean();
            // Without the rule JSON nothing can be built, so null makes applyBlockChange report
            // that nothing changed and revert the switch.
            if( apiMethods == null) {
                return null;
            }
            // restart and status are optional and copied only when present. commitChanges uses the
            // restart path to decide whether to restart the service after the commit.
            if(apiMethods.has("restart") ){
                blockRequest.setRestart(apiMethods.getString("restart"));
            }
            if(apiMethods.has("status") ) {
                blockRequest.setStatus(apiMethods.getString("status"));
            }
            // The get entry is required. A missing key throws JSONException, which is only logged,
            // and the bean built so far is still returned.
            JSONObject getMethod = apiMethods.getJSONObject("get");
            if (clientDevice.hasNoColonMatch()) {
                blockRequest.setCallParams(5, getMethod.getString("method"), getMethod.getString("object"),"add");
                JSONObject values = buildBlockRule(clientDevice);

                if (values == null) {
                    return null;
                }
                blockRequest.setConfigValues(getMethod.getString("config"), null, getMethod.getString("type"), values);
            } else {
                // Unblocking needs the alias that names the existing rule. A device without one
                // yields null, so the click handler puts the switch and flag back.
                if(clientDevice.getAlias() == null ) {
                    return null;
                }
                blockRequest.setCallParams(5, getMethod.getString("method"), getMethod.getString("object"), "delete");
                // The delete request carries an empty values object.
                JSONObject values = new JSONObject();
                blockRequest.setConfigValues(getMethod.getString("config"), clientDevice.getAlias(), getMethod.getString("type"), values);
            }

        } catch(JSONException e) {
            e.printStackTrace();
        }
        return blockRequest;
    }

    /**
     * Returns whether a request was built and sent.
     */
    private boolean applyBlockChange(final ClientDevice clientDevice) {
        final UbusCommonBean blockRequest = buildBlockRequest(clientDevice);
        if(blockRequest == null) {
            // Null covers both a missing apiMethods and an unblock without an alias.
            Toast.makeText(getContext(), "未修改任何数据！", Toast.LENGTH_SHORT).show();
            return false;
        }
        // commitChanges runs asynchronously, so true means the request was handed over, not that
        // the router applied it; later failures only show toasts.
        commitChanges(blockRequest);
        return true;
    }

    /**
     * Sends a commit for the named config, passing object and method through as the second and
     * third values of setCallParams, with section, type and values left null. The reply is
     * forwarded unchanged to callback.
     */
    private void commitUci( final ResultCallback2 callback, String object, String method, String config ) throws JSONException {
        UbusCommonBean commitRequest = new UbusCommonBean();
        commitRequest.setCallParams(6, object, method, "commit");
        commitRequest.setConfigValues(config, null, null, null);
        GlobalState.client.onUpdate(
                new ResultCallback2() {
                    @Override
                    public void onResponse(UbusResponse response) {
                        callback.onResponse(response);
                    }
                },
                (JsonRpcRequest) commitRequest
                );
    }

    /**
     * Chains three requests. First the change in uci is sent; if its reply is ok, the config is
     * committed; then, when uci has a restart path, the service is restarted and on success the
     * list reloads. The restart step runs after either commit toast, while a failed first reply or
     * a JSONException only hides the loading indicator.
     */
    private void commitChanges(final UbusCommonBean uci) {
        showLoading();
        GlobalState.client.onUpdate(
                new ResultCallback2() {
                    @Override
                    public void onResponse(UbusResponse response) {
                        if (response.isOk()) {
                            try {
                                commitUci(
                                    new ResultCallback2() {
                                        @Override
                                        public void onResponse(UbusResponse response2) {
                                            if (response2.isOk()) {
                                                Toast.makeText(getContext(), "提交成功!正在配置...", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(getContext(), "提交出错!", Toast.LENGTH_SHORT).show();
                                            }
                                            if (uci.getRestart() == null) {
                                                hideLoading();
                                            } else {
                                                Logger.info("restart servcie " + uci.getRestart());
                                                GlobalState.client.restartService(
                                                        new ResultCallback2() {
                                                            @Override
                                                            public void onResponse(UbusResponse response3) {
                                                                if (response3.isDone()) {
                                                                    Toast.makeText(getContext(), uci.getRestart() + "配置中..." + (String) response3.getPayload(), Toast.LENGTH_SHORT).show();
                                                                    hideLoading();
                                                                    loadData();
                                                                } else {
                                                                    Toast.makeText(getContext(), uci.getRestart() + "配置出错...", Toast.LENGTH_SHORT).show();
                                                                    hideLoading();
                                                                }
                                                            }
                                                        },
                                                        uci
                                                );
                                            }
                                        }
                                    },
                                    uci.getMethod(),
                                    uci.getObject(),
                                    uci.getConfig()
                                );
                            } catch (JSONException e) {
                                e.printStackTrace();
                                hideLoading();
                            }
                        } else {
                            hideLoading();
                        }
                    }
                },
                (JsonRpcRequest) uci
        );
    }

    @Override
    public void loadData() {
        showLoading();
        GlobalState.client.applyService(
                new ResultCallback2() {
                    @Override
                    public void onResponse(UbusResponse response) {
                        if (response.isDone()) {
                            final String leasesStr = (String) response.getPayload();
                            GlobalState.client.onUpdate(
                                    new ResultCallback2() {
                                        @Override
                                        public void onResponse(UbusResponse response2) {
                                            // Both done and ok are required before the result
                                            // array is read.
                                            if (response2.isDone() && response2.isOk()) {
                                                try {
                                                    populateList(leasesStr, response2.getResultArray());
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    Toast.makeText(getContext(), "解析数据出错！", Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Toast.makeText(getContext(), "连接UBUS出错！", Toast.LENGTH_SHORT).show();
                                            }
                                            hideLoading();
                                        }
                                    },
                                    (JsonRpcRequest) ubusRequest
                            );
                        } else {
                            Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                            hideLoading();
                        }
                    }
                },
                ubusRequest
        );
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    /**
     * Left empty because the pull layout is disabled in createContentView.
     */
    @Override
    public void onPullRefresh() {

    }

    /**
     * Replaces clientList and rebuilds both sections from it. Each item's tag is the device's
     * index in clientList.devices, counted across both sections, so the listeners find the right
     * device whichever section it sits in. Example: devices [A online, B blocked, C online] get
     * tags 0, 1 and 2, with A and C under the connected title and B under the blocked one.
     */
    public void populateList(final String leasesStr, final JSONArray hostArray) throws JSONException {
        clientList = new DeviceList();
        clientList.loadLeasesAndBlocks(leasesStr, hostArray);
        // Old sections are removed first, so repeated loads replace the rows rather than append to
        // them.
        if (onlineSection != null) {
            onlineSection.removeFrom(mGroupListView);
        }
        if (offlineSection != null) {
            offlineSection.removeFrom(mGroupListView);
        }
        onlineSection = QMUIGroupListView.newSection(getContext());
        onlineSection.setTitle("已连接设备(长按修改备注)");

        offlineSection = QMUIGroupListView.newSection(getContext());
        offlineSection.setTitle("已禁止设备(长按修改备注)");

        int index = 0;
        for (ClientDevice client : clientList.devices) {
            // A saved note, keyed by the MAC without colons, overrides the hostname as the row
            // title; an empty note falls back to the hostname.
            client.setExtra(RouterPrefs.getClientsPrefs(getContext()).getString(client.getMacNoColon(), ""));
            String hostname = client.getExtra().length() == 0 ? client.getHostname() : client.getExtra();

            QMUICommonListItemView itemView = mGroupListView.createItemView(hostname);
            // A remark of "1" picks the computer icon; any other value picks the phone icon.
            if(client.getRemark().equals( "1") ) {
                itemView.setImageDrawable(getResources().getDrawable(R.drawable.computer) );
            } else {
                itemView.setImageDrawable(getResources().getDrawable(R.drawable.phone) );
            }
            itemView.setOrientation(1);
            itemView.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
            itemView.setTag(index);
            // The switch is checked for devices that are not blocked, the inverse of the flag the
            // click handler writes back.
            itemView.getSwitch().setChecked( ! client.isNoColonMatch());
            itemView.getSwitch().setTag(index);
            itemView.setDetailText("IP:" + client.getIp());

            itemView.getTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16) );
            itemView.getDetailTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16) );

            // The index counts every device, not per section, so it stays equal to the list
            // position.
            index++;

            // The same flag picks the section, so a blocked device appears under the blocked title
            // with its switch off.
            if ( ! client.isNoColonMatch()) {
                onlineSection.addItemView(itemView, null);
            } else {
                offlineSection.addItemView(itemView, null);
            }
            itemView.setOnClickListener(itemClickListener);
            itemView.setOnLongClickListener(itemLongClickListener);

        }

        // Sections are attached only after all their rows are added.
        onlineSection.addTo(mGroupListView);
        offlineSection.addTo(mGroupListView);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closed after super.onDestroy, so the database stays open for the fragment's whole life
        // from createContentView on.
        dataCache.close();
    }
}
