/*
 * Shows the router's client devices in a grouped list, split into online and offline sections, and
 * lets the user rename, wake or block each one. createView binds the views, opens the settings
 * store and builds the top bar and listeners; loadData or onRefresh then fetch the list through
 * RouterApi, and each successful fetch rebuilds both sections in showDeviceList. Each item's tag
 * is its index in deviceList.devices, which the click handlers use to find the device.
 * applyDeviceSetting reads actionType, resultMode and selectedIndex, which its callers set just
 * before calling it, and reloads the list on success.
 */
package com.taltazo.manager.views;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.manager.R;
import com.taltazo.manager.common.Logger;
import com.taltazo.manager.common.ThemeColors;
import com.taltazo.manager.core.ApiConfig;
import com.taltazo.manager.core.ValueCallback;
import com.taltazo.manager.data.ClientDevice;
import com.taltazo.manager.data.ClientList;
import com.taltazo.manager.data.RouterApi;
import com.taltazo.manager.network.ResponseCallback;
import com.taltazo.manager.util.DeviceStore;
import com.taltazo.manager.util.DimenUtils;
import com.taltazo.manager.util.SettingsStore;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import java.util.HashMap;

public class FragmentClients extends BaseListFragment {

    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;

    /**
     * Last list received from the router, null until a successful fetch; item tags and
     * selectedIndex index into its devices.
     */
    private ClientList deviceList = null;
    private HashMap<String, QMUICommonListItemView> itemViews;
    private View.OnClickListener itemClickListener = null;
    private View.OnLongClickListener itemLongClickListener = null;
    /**
     * Sections currently attached to mGroupListView, kept so showDeviceList can detach them before
     * adding fresh ones and items do not pile up on each refresh.
     */
    private QMUIGroupListView.Section onlineGroup = null;
    private QMUIGroupListView.Section offlineGroup = null;

    private FragmentInfo pageInfo;

    private SettingsStore settingsStore = null;

    /**
     * State shared with applyDeviceSetting. actionType is 1 when the switch ends checked, 0 when
     * it ends unchecked, and 2 from the confirm button. resultMode 0 picks the per-device toast
     * and 1 the submit toast. selectedIndex is the list index of the device acted on.
     */
    private int actionType = 0;
    private int resultMode = 0;
    private int selectedIndex = 0;

    @Override
    protected View createView() {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_grouplistview, null);
        ButterKnife.bind(this, rootView);
        pageInfo = ConfigManager.getInstance().getFragmentInfo(this.getClass());
        settingsStore = new SettingsStore(getContext());
        // Opened here and closed in onDestroy; the click handler reads allow flags from it, so it
        // must stay open while items can be tapped.
        settingsStore.open();
        initTopBar();
        // initData builds the listeners that showDeviceList attaches to every item, so it has to
        // run before the first list arrives.
        initData();
        return rootView;
    }

    @Override
    public void initData() {
        super.initData();
        itemViews = new HashMap<String, QMUICommonListItemView>();
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof QMUICommonListItemView) {
                    final QMUICommonListItemView item = ((QMUICommonListItemView) v);
                    // The allow flag is refreshed from the settings store before the dialog is
                    // built, so the button label matches the stored state.
                    final ClientDevice device = deviceList.devices.get((Integer) item.getTag());
                    device.setAllowed(settingsStore.isAllowed(device.getStoreKey()));
                    showActionDialog("详细信息", device.getDetail(), "网络唤醒", device.isAllowed() ? "允许联网" : "禁止联网", "取消", new ValueCallback() {
                        @Override
                        public void onValue(Object object) {
                            // Value 1 toggles the switch and applies the access change, value 2
                            // sends a wake request, and any other value does nothing.
                            if ((Integer) object == 1) {
                                // The switch is toggled first and its new state becomes the
                                // allowed flag; a checked switch ends unchecked, so actionType
                                // becomes 0.
                                item.getSwitch().toggle();
                                device.setAllowed(item.getSwitch().isChecked());
                                actionType = device.isAllowed() ? 1 : 0;
                                resultMode = 0;
                                selectedIndex = (Integer) item.getTag();
                                applyDeviceSetting();
                            } else if ((Integer) object == 2) {
                                com.a.a.a.l task = new com.a.a.a.l();
                                task.a("dstmac", device.getMac().toUpperCase());
                                // Success is judged only by whether the returned page text
                                // contains the device's MAC, compared in upper case.
                                RouterApi.instance.post(new ResponseCallback() {
                                    @Override
                                    public void onResponse(HashMap<String, Object> dataMap) {
                                        // A support value other than 1 is reported as a connection
                                        // error.
                                        if (dataMap.get("support").equals(1)) {
                                            String result = (String) dataMap.get("content");
                                            Logger.log("content:" + result + " " + ApiConfig.baseUrl + "/wol_action.asp");
                                            if (result != null && result.toUpperCase().contains(device.getMac().toUpperCase())) {
                                                Toast.makeText(getContext(), "MAC:" + device.getMac().toUpperCase() + ",发送唤醒成功!", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(getContext(), "发送唤醒失败!", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }, ApiConfig.baseUrl + "/wol_action.asp", "", task);
                            }
                        }
                    });
                }
            }
        };
        itemLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (v instanceof QMUICommonListItemView) {
                    final QMUICommonListItemView item = ((QMUICommonListItemView) v);
                    final ClientDevice device = deviceList.devices.get((Integer) item.getTag());
                    // The new remark replaces the item's title at once and is saved through
                    // DeviceStore, where showDeviceList reads it back on the next rebuild.
                    showInputDialog(1, "修改备注[" + device.getName() + "]", device.getRemark(), null, new ValueCallback() {
                        @Override
                        public void onValue(Object object) {
                            String value = (String) object;
                            device.setRemark(value);
                            item.setText(value);
                            DeviceStore.saveRemark(getContext(), device, value);
                        }
                    });
                }
                // Returning true consumes the long press, so the click listener does not also open
                // the action dialog.
                return true;
            }
        };
    }

    private void initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });

        mTopBar.addRightImageButton(R.mipmap.confirm, R.mipmap.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing before a list has loaded, or when a refresh has left fewer devices
                // than selectedIndex.
                if (deviceList == null || selectedIndex >= deviceList.devices.size()) {
                    return;
                }
                // actionType 2 with resultMode 1 submits the device last acted on and selects the
                // submit toast.
                actionType = 2;
                resultMode = 1;
                applyDeviceSetting();
            }
        });
        mTopBar.setTitle(ConfigManager.getInstance().getTitle(this.getClass())).setTextColor(ThemeColors.titleColor);
    }

    /**
     * Sends actionType for the device at selectedIndex. On success it shows the toast chosen by
     * resultMode and calls loadData, whose callback hides the loading indicator; on failure it
     * hides the indicator itself.
     */
    private void applyDeviceSetting() {
        showLoading();
        RouterApi.instance.setDeviceAccess(new ResponseCallback() {
            @Override
            public void onResponse(HashMap<String, Object> dataMap) {
                if (dataMap.get("support").equals(1)) {
                    if (resultMode == 0) {
                        Toast.makeText(getActivity(), "添加禁止设备成功,请按右上角按钮提交禁止", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "设置成功,请确定Mac控制模式为拒绝模式,否则可能无法生效", Toast.LENGTH_SHORT).show();
                    }
                    loadData();
                } else {
                    hideLoading();
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }
            }
        }, actionType, deviceList.devices.get(selectedIndex));
    }

    @Override
    public void loadData() {
        showLoading();
        RouterApi.instance.getClients(new ResponseCallback() {
            @Override
            public void onResponse(HashMap<String, Object> dataMap) {
                // The indicator is hidden before the result is checked, so any response ends it.
                hideLoading();
                if (dataMap.get("support").equals(1)) {
                    ClientList list = (ClientList) dataMap.get("data");
                    if (list.status.equals("ok")) {
                        showDeviceList(list);
                    } else {
                        Toast.makeText(getContext(), list.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Same fetch as loadData but without the loading indicator; the pull-to-refresh animation
        // is stopped after any response.
        RouterApi.instance.getClients(new ResponseCallback() {
            @Override
            public void onResponse(HashMap<String, Object> dataMap) {
                if (dataMap.get("support").equals(1)) {
                    ClientList list = (ClientList) dataMap.get("data");
                    if (list.status.equals("ok")) {
                        showDeviceList(list);
                    } else {
                        Toast.makeText(getContext(), list.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }
                mPullRefreshLayout.finishRefresh();
            }
        });
    }


    /**
     * Rebuilds both sections from scratch and sorts items by device.isOnline. Example: with
     * devices A online, B offline and C online, the tags are 0, 1 and 2. The online section holds
     * A and C. The offline section holds B and is attached because offlineNumber ends at 1.
     */
    public void showDeviceList(ClientList list) {
        this.deviceList = list;
        // A null list leaves the current sections on screen.
        if (deviceList != null) {
            if (onlineGroup != null) {
                onlineGroup.removeFrom(mGroupListView);
            }
            if (offlineGroup != null) {
                offlineGroup.removeFrom(mGroupListView);
            }
            onlineGroup = QMUIGroupListView.newSection(getContext());
            onlineGroup.setTitle("在线设备(长按修改备注)");
            offlineGroup = QMUIGroupListView.newSection(getContext());
            offlineGroup.setTitle("离线设备(长按修改备注)");
            int offlineNumber = 0;
            int count = 0;
            for (ClientDevice device : deviceList.devices) {
                // The remark defaults to empty, and an empty remark makes the item show the device
                // name instead.
                device.setRemark(DeviceStore.getPreferences(getContext()).getString(device.getRemarkKey(), ""));
                String devName = device.getRemark().length() == 0 ? device.getName() : device.getRemark();
                QMUICommonListItemView item = mGroupListView.createItemView(devName);

                item.getTextView().setTextSize(DimenUtils.getDimension(getContext(), R.dimen.font_size_16));
                item.getDetailTextView().setTextSize(DimenUtils.getDimension(getContext(), R.dimen.font_size_16));
                // Type "1" gets the computer icon; any other type gets the phone icon.
                if (device.getType().equals("1")) {
                    item.setImageDrawable(this.getResources().getDrawable(R.drawable.computer));
                } else {
                    item.setImageDrawable(this.getResources().getDrawable(R.drawable.phone));
                }
                item.setOrientation(0);
                item.setAccessoryType(2);
                // count grows once per device, whatever its section, so each tag equals the
                // device's index in deviceList.devices.
                item.setTag(count);
                // The switch is checked when the device is not denied.
                item.getSwitch().setChecked(!device.isDenied());
                item.getSwitch().setTag(count);
                item.setDetailText("IP:" + device.getIp());
                item.getTextView().setTextSize(DimenUtils.getDimension(getContext(), R.dimen.font_size_16));
                item.getDetailTextView().setTextSize(DimenUtils.getDimension(getContext(), R.dimen.font_size_16));

                count++;
                if (device.isOnline()) {
                    onlineGroup.addItemView(item, null);
                } else {
                    offlineGroup.addItemView(item, null);
                    offlineNumber++;
                }
                item.setOnClickListener(itemClickListener);
                item.setOnLongClickListener(itemLongClickListener);
            }
            // The online section is attached even when it holds no items.
            onlineGroup.addTo(mGroupListView);
            // 只有存在离线设备时才显示离线分组
            if(offlineNumber!=0) {
                offlineGroup.addTo(mGroupListView);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void reloadData() {
        // Reloads with the loading indicator shown.
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the store opened in createView.
        settingsStore.close();
    }
}
