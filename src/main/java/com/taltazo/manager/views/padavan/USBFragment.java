/*
 * Shows up to two USB storage devices of a Padavan router in a two-section list and lets the user
 * remove each one, optionally formatting it as EXT4. onCreate sets a placeholder usbInfo, and
 * createView binds the views and builds the rows through initPullListener. onFirstShow calls
 * loadData, and pull-to-refresh calls onRefresh; both query GlobalState.client.check, replace
 * usbInfo with the payload and fill the rows through updateDiskInfo. The switch rows store "1" or
 * "0" in formatFlag/formatFlag1, which the remove rows read when tapped. After confirmation, the
 * remove rows post the built parameters to the router's safe-removal page.
 */
package com.taltazo.manager.views.padavan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.loopj.android.http.RequestParams;
import com.taltazo.manager.R;
import com.taltazo.manager.base.ResultCallback;
import com.taltazo.manager.bean_openwrt.UbusResponse;
import com.taltazo.manager.callback.ResultCallback2;
import com.taltazo.manager.config.DiskInfo;
import com.taltazo.manager.config.GlobalState;
import com.taltazo.manager.config.RouterConfig;
import com.taltazo.manager.logging.Logger;
import com.taltazo.manager.logging.ThemeColors;
import com.taltazo.manager.util.RouterUrls;
import com.taltazo.manager.views.base.BaseListFragment;
import com.taltazo.manager.views.common.NavMenuManager;
import com.taltazo.manager.views.common.SettingListManager;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

/**
 * Padavan的USB设备管理页面
 */
public class USBFragment extends BaseListFragment {

    @BindView(R.id.topbar)
    QMUITopBar mTopBar;

    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;

    /**
     * Built in initPullListener, so it exists before any load; updateDiskInfo finds rows in it by
     * the tags given to addItem.
     */
    private SettingListManager groupListBuilder;

    //USB设备信息
    private RouterConfig usbInfo =null;

    //移除设备时是否格式化,"1"为格式化
    private String formatFlag="0";
    /**
     * Format flag for the second device, set by the "mkfs1" switch. Like formatFlag, it is read
     * only when the matching remove row is tapped.
     */
    private String formatFlag1="0";

    @Override
    protected View createView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_grouplistview, null);
        ButterKnife.bind(this, view);
        initTopBar();
        // Runs after the bind so mGroupListView is set; it builds the list rows that later loads
        // write into.
        initPullListener();
        // usbInfo is not null here because onCreate always sets it.
        Logger.log("createView"+usbInfo.getRouterName());
        return view;
    }

    private void initTopBar() {
        // 返回按钮
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();//pop当前Fragment
            }
        });

        mTopBar.setTitle(NavMenuManager.getInstance().getTitle(getClass())).setTextColor(ThemeColors.titleColor);
    }

    public static USBFragment newInstance() {
        USBFragment fragment = new USBFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        Logger.log("newInstance");
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a placeholder carrying a name for the log calls. The first successful loadData or
        // onRefresh replaces this object with the server payload.
        if (usbInfo==null)
            usbInfo=new RouterConfig();

        usbInfo.setRouterName("USB设备管理");
    }
    @Override
    public void initPullListener() {
        super.initPullListener();

        groupListBuilder = new SettingListManager(getContext(), mGroupListView);
        // One listener is shared by every clickable row in both sections. Only the two remove rows
        // do anything, and a tap on any other row returns early.
        View.OnClickListener removeDev = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof QMUICommonListItemView){
                    QMUICommonListItemView itemview=(QMUICommonListItemView) v;
                    DiskInfo di=null;
                    String mkfsFlag="0";
                    if (v.getTag().equals("removeDevice")) {
                        // removeDevice maps to device 0 and removeDevice1 to device 1. For
                        // example, with one device mounted, tapping the second section's remove
                        // row gives di null and the "not mounted" toast.
                        di = usbInfo.getItemCount() > 0 ? usbInfo.getItem(0) : null;
                        mkfsFlag=formatFlag;
                    }else if (v.getTag().equals("removeDevice1")) {
                        di=usbInfo.getItemCount()>1?usbInfo.getItem(1):null;
                        mkfsFlag=formatFlag1;
                    }else
                        return;

                    if (di!=null) {
                        // Parameters are built at tap time from the device's getUsePercent and
                        // getInfo and the current switch flag. A switch change while the dialog is
                        // open does not affect this request.
                        RequestParams rp=usbInfo.buildFormatParams(di.getUsePercent(),di.getInfo(),mkfsFlag);
                        String msg="确定移除设备["+di.getPath()+"]吗？\n如果设备被占用,可能会移除失败.";
                        String title="移除";
                        // With the flag "1", the message and button title both warn that the
                        // device will also be formatted.
                        if (mkfsFlag.equals("1")) {
                            msg="确定移除设备["+di.getPath()+"],\n并将其[格式化为EXT4格式]吗？\n如果设备被占用,可能会移除失败.";
                            title+="并格式化";
                        }
                        showConfirmDialog( "移除USB储存设备", msg, title, "取消", new ResultCallback() {
                            @Override
                            public void onResult(Object value) {
                                // Only a callback value of 1 sends the request; any other value
                                // closes the dialog with nothing sent.
                                if ((int) value == 1) {
                                    showLoading();
                                    // The response is not inspected. The loading indicator is
                                    // hidden and the "removing" toast shows for any reply, so the
                                    // list changes only on the next load or refresh.
                                    GlobalState.client.setValueWithParams(new ResultCallback2() {
                                        @Override
                                        public void onResponse(UbusResponse r) {
                                            hideLoading();

                                            Toast.makeText(getContext(), "正在移除USB储存设备...", Toast.LENGTH_SHORT).show();
                                        }
                                    }, RouterUrls.getServerUrl(getContext())+"/device-map/safely_remove_disk.asp", "", rp);
                                }

                            }
                        });
                    }else
                        Toast.makeText(getContext(),"未挂载USB储存设备！", Toast.LENGTH_SHORT).show();
                }
            }
        };
        // Keeps each section's format flag in step with its switch, matched by the tags "mkfs" and
        // "mkfs1".
        CompoundButton.OnCheckedChangeListener onSwitch = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.getTag().equals("mkfs")) {
                    formatFlag=buttonView.isChecked()?"1":"0";
                }else if (buttonView.getTag().equals("mkfs1")) {
                    formatFlag1=buttonView.isChecked()?"1":"0";
                }
            }
        };
        // Each section's row tags differ only by the "1" suffix, which is what removeDev, onSwitch
        // and updateDiskInfo match on. The format rows pass 2 instead of 0 and take the switch
        // listener instead of the click listener.
        groupListBuilder.addSection("USB储存","section");
        groupListBuilder.addItem("型号", "", "diskName", 0, 0, false, "section", removeDev,null);
        groupListBuilder.addItem("总容量", "0GB", "diskSize", 0, 0, false, "section", removeDev,null);
        groupListBuilder.addItem("空闲容量", "0GB", "diskFree", 0, 0, false, "section", removeDev,null);
        groupListBuilder.addItem("使用率", "0%", "diskPercent", 0, 0, false, "section", removeDev,null);
        groupListBuilder.addItem("移除设备", "点击移除USB设备", "removeDevice", 0, 0, false, "section", removeDev,null);
        groupListBuilder.addItem("移除时格式化为EXT4", "", "mkfs", 0, 2, false, "section", null,onSwitch);
        groupListBuilder.attachSection("section");

        groupListBuilder.addSection("USB储存2","section1");
        groupListBuilder.addItem("型号", "", "diskName1", 0, 0, false, "section1", removeDev,null);
        groupListBuilder.addItem("总容量", "0GB", "diskSize1", 0, 0, false, "section1", removeDev,null);
        groupListBuilder.addItem("空闲容量", "0GB", "diskFree1", 0, 0, false, "section1", removeDev,null);
        groupListBuilder.addItem("使用率", "0%", "diskPercent1", 0, 0, false, "section1", removeDev,null);
        groupListBuilder.addItem("移除设备", "点击移除USB设备", "removeDevice1", 0, 0, false, "section1", removeDev,null);
        groupListBuilder.addItem("移除时格式化为EXT4", "", "mkfs1", 0, 2, false, "section1", null,onSwitch);
        groupListBuilder.attachSection("section1");
    }

    @Override
    public void loadData() {
        // Shown before the request and hidden first thing in the callback, whatever the outcome.
        showLoading();
        GlobalState.client.check(new ResultCallback2() {
            @Override
            public void onResponse(UbusResponse response) {
                hideLoading();
                // A response that is not done shows a connection error. A payload whose status is
                // not "ok" shows the payload's own message, and the rows are left unchanged.
                if(response.isDone()) {
                    // Later taps on the remove rows read devices from this payload, so removal
                    // targets whatever the last successful load returned.
                    usbInfo = (RouterConfig) response.getPayload();
                    if (usbInfo.status.equals("ok")) {
                        //更新配置到视图模型中
                        updateDiskInfo();
                    }
                    else {
                        Toast.makeText(getContext(),usbInfo.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Toast.makeText(getContext(),"连接出错！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Same flow as loadData, except it ends the pull-refresh animation instead of hiding a
        // loading indicator.
        GlobalState.client.check(new ResultCallback2() {
            @Override
            public void onResponse(UbusResponse response) {
                mPullRefreshLayout.finishRefresh();
                if(response.isDone()) {
                    usbInfo = (RouterConfig) response.getPayload();
                    if (usbInfo.status.equals("ok")) {
                        //更新配置到视图模型中
                        updateDiskInfo();
                    }
                    else {
                        Toast.makeText(getContext(),usbInfo.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Toast.makeText(getContext(),"连接出错！", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    //更新USB设备视图信息
    public void updateDiskInfo(){
        // Rows are filled by device count. With 0 devices, both name rows read "无储存设备". With 1,
        // the first section gets device 0 and the second name row reads "无储存设备". With 2, each
        // section gets its own device.
        if(usbInfo.getItemCount()==0){
            groupListBuilder.getItem("diskName").setDetailText("无储存设备");
            groupListBuilder.getItem("diskName1").setDetailText("无储存设备");
        }
        else if(usbInfo.getItemCount()==1) {
            groupListBuilder.getItem("diskName").setDetailText(usbInfo.getItem(0).getPath());
            // Sizes are shown with a "GB" suffix and usage with "%". For example, totals of 29 and
            // 12 become "29GB" and "12GB".
            groupListBuilder.getItem("diskSize").setDetailText(usbInfo.getItem(0).getTotalGb()+"GB");
            groupListBuilder.getItem("diskFree").setDetailText(usbInfo.getItem(0).getFreeGb()+"GB");
            groupListBuilder.getItem("diskPercent").setDetailText(usbInfo.getItem(0).getUsagePercent()+"%");
            groupListBuilder.getItem("diskName1").setDetailText("无储存设备");
        }
        else if(usbInfo.getItemCount()==2) {
            groupListBuilder.getItem("diskName").setDetailText(usbInfo.getItem(0).getPath());
            groupListBuilder.getItem("diskSize").setDetailText(usbInfo.getItem(0).getTotalGb()+"GB");
            groupListBuilder.getItem("diskFree").setDetailText(usbInfo.getItem(0).getFreeGb()+"GB");
            groupListBuilder.getItem("diskPercent").setDetailText(usbInfo.getItem(0).getUsagePercent()+"%");

            groupListBuilder.getItem("diskName1").setDetailText(usbInfo.getItem(1).getPath());
            groupListBuilder.getItem("diskSize1").setDetailText(usbInfo.getItem(1).getTotalGb()+"GB");
            groupListBuilder.getItem("diskFree1").setDetailText(usbInfo.getItem(1).getFreeGb()+"GB");
            groupListBuilder.getItem("diskPercent1").setDetailText(usbInfo.getItem(1).getUsagePercent()+"%");
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After a successful load, usbInfo is the payload, so the logged name comes from it rather
        // than the placeholder set in onCreate.
        Logger.log("onDestroyView webfragment"+usbInfo.getRouterName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("onDestroy webfragment"+usbInfo.getRouterName());
    }

    @Override
    public void onFirstShow() {
        // Loading is triggered only on first show; after that, the list updates through
        // pull-to-refresh.
        loadData();
    }
}
