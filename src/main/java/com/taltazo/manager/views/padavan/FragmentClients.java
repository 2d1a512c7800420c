/*
 * Lists the router's client devices in an online and an offline section, and lets the user view a
 * device's details, send it a wake-on-LAN request, toggle a per-device network block, or edit a
 * local remark. loadData and onRefresh fetch a DeviceList through GlobalState.client.applyService,
 * and showDevices rebuilds the sections, tagging each row with its index into deviceList.devices
 * so the listeners can find the entry again. Blocking takes two calls to applySettings: a row
 * toggle sends mode 1 or 0 for that device, then the top-bar confirm button sends mode 2 for the
 * last toggled device. networkHelper is opened in createView and closed in onDestroy.
 */
package com.taltazo.manager.views.padavan;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.loopj.android.http.RequestParams;
import com.taltazo.manager.R;
import com.taltazo.manager.base.ApiConfig;
import com.taltazo.manager.base.ResultCallback;
import com.taltazo.manager.bean_openwrt.UbusCommonBean;
import com.taltazo.manager.bean_openwrt.UbusResponse;
import com.taltazo.manager.callback.ResultCallback2;
import com.taltazo.manager.config.ClientDevice;
import com.taltazo.manager.config.DeviceList;
import com.taltazo.manager.config.GlobalState;
import com.taltazo.manager.logging.ThemeColors;
import com.taltazo.manager.util.MacVendorDatabase;
import com.taltazo.manager.util.FileUtil;
import com.taltazo.manager.util.RouterPrefs;
import com.taltazo.manager.views.base.BaseListFragment;
import com.taltazo.manager.views.common.NavMenuManager;
import com.taltazo.manager.views.common.PageEntry;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import java.util.HashMap;

public class FragmentClients extends BaseListFragment {
    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;
    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    /**
     * Latest list handed to showDevices, null until the first successful load; row tags and
     * deviceIndex are positions in its devices list.
     */
    private DeviceList deviceList = null;
    private View.OnClickListener itemClickListener = null;
    private View.OnLongClickListener itemLongClickListener = null;
    private QMUIGroupListView.Section onlineSection = null;
    private QMUIGroupListView.Section offlineSection = null;
    /**
     * Passed to applySettings: 1 or 0 from a row toggle, depending on the toggled switch; 2 from
     * the confirm button.
     */
    private int mode=0;
    /**
     * Selects the success toast in applySettings: 0 after a row toggle, 1 after the confirm
     * button.
     */
    private int pendingStep=0;
    /**
     * Device last toggled; the confirm button reuses it, so before any toggle it acts on the
     * device at index 0.
     */
    private int deviceIndex=0;
    private PageEntry viewConfig;
    private MacVendorDatabase networkHelper=null;
    private HashMap<String, QMUICommonListItemView> itemViews;
    
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected View createView() {
        // Inflated without a parent; ButterKnife then fills mGroupListView and mTopBar, which
        // initTopBar needs right after.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_grouplistview, null);
        ButterKnife.bind(this, root);
        viewConfig= NavMenuManager.getInstance().findItem(this.getClass());
        // Opened once per view creation and closed in onDestroy; the click listener uses it for
        // vendor lookups.
        networkHelper= new MacVendorDatabase(getContext());
        networkHelper.open();
        initTopBar();
        // Builds the row listeners before any data arrives, because showDevices attaches these
        // same instances to every row it creates.
        initPullListener();
        return root;
    }

    @Override
    public void initPullListener() {
        super.initPullListener();
        itemViews=new HashMap<>();
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof QMUICommonListItemView) {
                    final QMUICommonListItemView deviceItem = ((QMUICommonListItemView) v);
                    // The tag is the counter set in showDevices, so it indexes the same deviceList
                    // the row was built from.
                    final ClientDevice deviceEntry = deviceList.devices.get((int) deviceItem.getTag());
                    // The vendor is looked up by OUI on every click and stored on the entry before
                    // describe() builds the dialog text.
                    String vendor = networkHelper.lookupVendor(deviceEntry.getOui());
                    deviceEntry.setVendor(vendor);
                    // The label of the block option depends on the entry's current hasNoColonMatch
                    // state; result 1 runs the toggle branch, 2 runs the wake request, and any
                    // other result does nothing.
                    showChoiceDialog("详细信息", deviceEntry.describe(), "网络唤醒", deviceEntry.hasNoColonMatch() ? "允许联网" : "禁止联网", "取消", new ResultCallback() {
                        @Override
                        public void onResult(Object value) {
                            if ((int) value == 1) {
                                // The switch is flipped first and its new state becomes the
                                // entry's flag, so mode follows it: a checked switch turned off
                                // gives setNoColonMatch(false) and mode 0.
                                deviceItem.getSwitch().toggle();
                                deviceEntry.setNoColonMatch(deviceItem.getSwitch().isChecked());
                                mode = deviceEntry.hasNoColonMatch() ? 1 : 0;
                                pendingStep = 0;
                                // Recorded so applySettings, and later the confirm button, address
                                // this device.
                                deviceIndex = (int) deviceItem.getTag();
                                applySettings();
                            } else if ((int) value == 2) {
                                RequestParams params = new RequestParams();
                                // The wake request carries the MAC upper-cased as dstmac and is
                                // posted to baseUrl plus /wol_action.asp.
                                params.put("dstmac", deviceEntry.getMac().toUpperCase());
                                GlobalState.client.setValueWithParams(new ResultCallback2() {
                                    @Override
                                    public void onResult(UbusResponse result) {
                                        if (result.isDone()) {
                                            String output = ((String) result.getPayload());
                                            // Success is judged by the reply text containing the
                                            // MAC, compared upper-cased on both sides; a null
                                            // reply or one without the MAC shows the failure
                                            // toast.
                                            if (output != null && output.toUpperCase().contains(deviceEntry.getMac().toUpperCase())) {
                                                Toast.makeText(getContext(), "MAC:" + deviceEntry.getMac().toUpperCase() + ",发送唤醒成功!", Toast.LENGTH_SHORT).show();
                                            } else
                                                Toast.makeText(getContext(), "发送唤醒失败!", Toast.LENGTH_SHORT).show();
                                        } else
                                            Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                                    }
                                }, ApiConfig.baseUrl + "/wol_action.asp", "", params);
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
                    final QMUICommonListItemView deviceItem = ((QMUICommonListItemView) v);
                    final ClientDevice deviceEntry = deviceList.devices.get((int) deviceItem.getTag());
                    // The input dialog is prefilled with the current remark and titled with the
                    // hostname.
                    showInputDialog(1, "修改备注[" + deviceEntry.getHostname() + "]", deviceEntry.getExtra(), null, new ResultCallback() {
                        @Override
                        public void onResult(Object result) {
                            // The new remark updates the entry, the row label and the stored
                            // preferences together, so the next showDevices reads it back.
                            String s = (String) result;
                            deviceEntry.setExtra(s);
                            deviceItem.setText(s);
                            RouterPrefs.saveClientEntry(getContext(), deviceEntry, s);
                        }
                    });
                }
                // Consumed, so lifting the finger does not also fire the click listener.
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
        QMUIAlphaImageButton rightButton = mTopBar.addRightImageButton(R.mipmap.confirm, R.mipmap.confirm);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing to send if no list is loaded yet or a reload shrank the list below the
                // remembered index, e.g. deviceIndex 5 with 3 devices.
                if (deviceList == null || deviceIndex >= deviceList.devices.size())
                    return;
                // Mode 2 with pendingStep 1 makes applySettings submit the block list and show the
                // second success toast.
                mode=2;
                pendingStep=1;
                applySettings();
            }
        });
        mTopBar.setTitle(NavMenuManager.getInstance().getTitle(this.getClass())).setTextColor(ThemeColors.titleColor);
    }

    /**
     * Sends mode, plus the device at deviceIndex, to updateMacFilter. On success it reloads the
     * list. On success the spinner shown here is hidden by loadData's callback, otherwise here.
     */
    private void applySettings() {
        showLoading();
        // The device is taken from deviceList at call time, so deviceIndex must still be in range
        // when this runs.
        GlobalState.client.applySetting(new ResultCallback2() {
            @Override
            public void onResult(UbusResponse result) {
                if (result.isDone()) {
                     // pendingStep 0 means a device was only added, and the toast asks the user to
                     // press the confirm button to submit it.
                     if(pendingStep==0){
                         Toast.makeText(getActivity(), "添加禁止设备成功,请按右上角按钮提交禁止", Toast.LENGTH_SHORT).show();
                     }else{
                         Toast.makeText(getActivity(), "设置成功,请确定Mac控制模式为拒绝模式,否则可能无法生效", Toast.LENGTH_SHORT).show();
                     }
                    loadData();
                } else {
                    hideLoading();
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }
            }
        }, mode, deviceList.devices.get(deviceIndex));
    }

    @Override
    public void loadData() {
        // The spinner is hidden as soon as any result arrives, whether or not the list loaded.
        showLoading();
        GlobalState.client.applyService(new ResultCallback2() {
            @Override
            public void onResult(UbusResponse result){
                hideLoading();
                if (result.isDone()) {
                    DeviceList list = (DeviceList)result.getPayload();
                    // A delivered reply still fails unless its status is "ok"; otherwise the
                    // server's message is shown and the current rows stay.
                    if (list.status.equals("ok")) {
                        showDevices(list);
                    } else {
                        Toast.makeText(getContext(), list.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }
            }
        }, (UbusCommonBean) null);
    }

    @Override
    public void onRefresh() {
        // Same fetch as loadData but without the spinner, since the pull-to-refresh indicator
        // shows progress instead.
        GlobalState.client.applyService(new ResultCallback2() {
            @Override
            public void onResult(UbusResponse result){
                if (result.isDone()) {
                    DeviceList list = (DeviceList)result.getPayload();
                    if (list.status.equals("ok")) {
                        showDevices(list);
                    } else {
                        Toast.makeText(getContext(), list.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }
                // Runs on every outcome so the pull indicator never stays open.
                mPullRefreshLayout.finishRefresh();
            }
        }, (UbusCommonBean) null);
    }

    public void showDevices(DeviceList deviceList) {
        // The list is stored even when null; a null list leaves the existing sections on screen.
        this.deviceList = deviceList;
        if (this.deviceList != null) {
            // Old sections are removed first so repeated refreshes don't stack duplicate rows.
            if (onlineSection != null)
                onlineSection.removeFrom(mGroupListView);
            if (offlineSection != null)
                offlineSection.removeFrom(mGroupListView);
            onlineSection = QMUIGroupListView.newSection(getContext());
            onlineSection.setTitle("在线设备(长按修改备注)");
            offlineSection = QMUIGroupListView.newSection(getContext());
            offlineSection.setTitle("离线设备(长按修改备注)");
            boolean hasOffline = false;
            int counter = 0;
            for (ClientDevice deviceEntry:this.deviceList.devices) {
                //------------添加备注-----------------
                SharedPreferences pv = RouterPrefs.getClientsPrefs(getContext());
                // The remark is read from the clients preferences under the colon-free MAC; an
                // empty remark falls back to the hostname, so a device with hostname "pc1" and no
                // remark is shown as "pc1".
                deviceEntry.setExtra(pv.getString(deviceEntry.getMacNoColon(), ""));
                String extra = deviceEntry.getExtra().length()==0?deviceEntry.getHostname():deviceEntry.getExtra();
                QMUICommonListItemView deviceItem = mGroupListView.createItemView(extra);
                deviceItem.getTextView().setTextSize(FileUtil.getAxisTextSize(getContext(),R.dimen.font_size_16));
                deviceItem.getDetailTextView().setTextSize(FileUtil.getAxisTextSize(getContext(),R.dimen.font_size_16));
                // A remark of "1" picks the computer icon; any other value picks the phone icon.
                if (deviceEntry.getRemark().equals("1"))
                    deviceItem.setImageDrawable(getResources().getDrawable(R.drawable.computer));
                else
                    deviceItem.setImageDrawable(getResources().getDrawable(R.drawable.phone));
                deviceItem.setOrientation(0);
                deviceItem.setAccessoryType(2);
                // The row and its switch carry the same counter, which matches the device's
                // position in deviceList.devices.
                deviceItem.setTag(counter);
                // The switch shows checked when isNoColonMatch() is false.
                deviceItem.getSwitch().setChecked(!deviceEntry.isNoColonMatch());
                deviceItem.getSwitch().setTag(counter);
                deviceItem.setDetailText("IP:"+deviceEntry.getIp());
                deviceItem.getTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16));
                deviceItem.getDetailTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16));
                counter++;
                // isUnlimited() true puts the row in the online section, otherwise in the offline
                // one.
                if(deviceEntry.isUnlimited()){
                    onlineSection.addItemView(deviceItem,null);
                } else {
                    offlineSection.addItemView(deviceItem,null);
                    hasOffline = true;
                }
                deviceItem.setOnClickListener(itemClickListener);
                deviceItem.setOnLongClickListener(itemLongClickListener);
            }
            // The online section is always added, even when empty, while the offline section
            // appears only if it holds a row.
            onlineSection.addTo(mGroupListView);
            if(hasOffline)
                offlineSection.addTo(mGroupListView);
        }
    }


    @Override
    public void reload() {
            loadData();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the vendor database opened in createView.
        networkHelper.close();
    }

}
