/*
 * Shows up to two USB storage disks attached to the router in a pull-to-refresh grouped list.
 * initPullRefresh builds two identical sections through GroupListHelper, tagging rows with names
 * such as "diskName" and "removeDevice" for the first disk and the same names ending in "1" for
 * the second. loadData and onPullRefresh fetch the disk list from RouterApi, replace storageInfo
 * and call updateDiskInfo to fill the rows. Tapping a remove row builds a removal task for that
 * disk, asks for confirmation and posts it; the format switches set the "0"/"1" flag sent with the
 * task.
 */
package com.taltazo.manager.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.a.a.a.l;
import com.taltazo.manager.R;
import com.taltazo.manager.api.DiskInfo;
import com.taltazo.manager.api.LoginResponse;
import com.taltazo.manager.api.RouterApi;
import com.taltazo.manager.callback.ResponseCallback;
import com.taltazo.manager.common.Logger;
import com.taltazo.manager.common.ThemeColors;
import com.taltazo.manager.listener.ValueCallback;
import com.taltazo.manager.utils.PathUtils;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import java.util.HashMap;

public class USBFragment extends BaseListFragment {

    @BindView(R.id.topbar)
    QMUITopBar mTopBar;

    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;

    /**
     * Created in initPullRefresh; updateDiskInfo looks rows up through it by tag, so it must exist
     * before any data arrives.
     */
    private GroupListHelper listHelper;

    /**
     * Created in onCreate and replaced by each successful disk-list response; the click handler
     * and updateDiskInfo read disks from whichever object is current.
     */
    private LoginResponse storageInfo = null;


    private String pendingStatus = "";
    private String pendingDetail = "";
    private int selectedIndex = -1;
    /**
     * Format flag for the first disk, "1" when its format switch is on and "0" otherwise; passed
     * unchanged to buildRemoveTask.
     */
    private String formatFlagPrimary = "0";
    /**
     * Same flag for the second disk, set by the "mkfs1" switch.
     */
    private String formatFlagSecondary = "0";

    @Override
    protected View createView() {
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_grouplistview, null);

        // Bind before initTopBar and initPullRefresh, which both use the bound mTopBar and
        // mGroupListView.
        ButterKnife.bind(this, inflate);

        initTopBar();


        initPullRefresh();

        // Relies on onCreate having run first, since that is where storageInfo is created.
        Logger.log("createView"+storageInfo.getSummary());

        return inflate;
    }


    private void initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });

        mTopBar.setTitle(ConfigManager.getInstance().getTitle(getClass())).setTextColor(ThemeColors.primary);

    }

    /**
     * Arguments are an empty Bundle; the fragment reads nothing from them.
     */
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

        // Only created when absent, so an existing storageInfo is kept; the title is reset on
        // every call.
        if (storageInfo == null) storageInfo = new LoginResponse();

        storageInfo.setTitle("USB设备管理");
    }

    @Override
    public void initPullRefresh() {
        super.initPullRefresh();


        // The helper wraps mGroupListView, so this must run after ButterKnife.bind in createView.
        listHelper=new GroupListHelper(getContext(),mGroupListView);

        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (v instanceof QMUICommonListItemView) {
                    QMUICommonListItemView item = (QMUICommonListItemView) v;
                    DiskInfo diskInfo = null;
                    String enableFormat = "0";
                    // Tags pick the disk: "removeDevice" means disk 0 if at least one disk exists,
                    // "removeDevice1" means disk 1 if at least two exist. Any other tag, such as
                    // the info rows that share this listener, returns with no action.
                    if(v.getTag().equals("removeDevice")){
                        if (storageInfo.getDiskCount() > 0) diskInfo = storageInfo.getDisk(0);
                        enableFormat = formatFlagPrimary;
                    }else if(v.getTag().equals("removeDevice1")){
                        if (storageInfo.getDiskCount() > 1) diskInfo = storageInfo.getDisk(1);
                        enableFormat = formatFlagSecondary;
                    }else{
                        return;
                    }
                    // A null disk means the tapped section has no disk. For example, with a disk
                    // count of 1, tapping the second remove row leaves diskInfo null and shows the
                    // "no USB storage mounted" toast.
                    if(diskInfo!=null) {

                        // The task is built before the dialog opens, from the device path, mount
                        // path and format flag as they are at tap time; it is final so the dialog
                        // callback can send it.
                        final l rmvTask = storageInfo.buildRemoveTask(diskInfo.getDevicePath(), diskInfo.getMountPath(), enableFormat);

                        String title = "确定移除设备[" + diskInfo.getName() + "]吗？\n如果设备被占用,可能会移除失败.";
                        String buttonText = "移除";
                        // When formatting is on, the confirm message and button text also say the
                        // disk will be formatted as EXT4.
                        if(enableFormat.equals("1")){
                            title="确定移除设备["+diskInfo.getName()+"],\n并将其[格式化为EXT4格式]吗？\n如果设备被占用,可能会移除失败.";
                            buttonText=("移除")+"并格式化";
                        }
                        showConfirmDialog("移除USB储存设备", title, buttonText, "取消", new ValueCallback() {
                            @Override
                            public void onValue(Object o) {
                                if ((int) o == 1) {//确定
                                    showLoading();
                                    // Posts the task to the router's safely_remove_disk.asp page
                                    // under the app's root path. The response map is not
                                    // inspected; the toast only says removal is under way.
                                    RouterApi.instance.removeDisk(new ResponseCallback() {
                                        @Override
                                        public void onResponse(HashMap<String, Object> map) {
                                            hideLoading();
                                            Toast.makeText(getContext(), "正在移除USB储存设备...", Toast.LENGTH_SHORT).show();

                                        }
                                    }, PathUtils.getRootPath(getContext()) + "/device-map/safely_remove_disk.asp", "", rmvTask);

                                }
                            }
                        });
                    }else{
                        Toast.makeText(getContext(), "未挂载USB储存设备！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

        final CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switch tags map to disks the same way as the remove rows: "mkfs" sets the flag
                // for disk 0 and "mkfs1" for disk 1.
                if(buttonView.getTag().equals("mkfs")){
                    Logger.log("mkfs");
                    formatFlagPrimary = buttonView.isChecked() ? "1" : "0";
                }else if(buttonView.getTag().equals("mkfs1")){
                    Logger.log("mkfs1");
                    formatFlagSecondary = buttonView.isChecked() ? "1" : "0";
                }

            }
        };

        //主设备
        listHelper.addSection("USB储存", "section");
        listHelper.addItem("型号","", "diskName", 0, 0, false, "section",mOnClickListener,null);

        listHelper.addItem("总容量","0GB", "diskSize", 0, 0, false, "section",mOnClickListener, null);
        listHelper.addItem("空闲容量","0GB", "diskFree", 0, 0, false, "section",mOnClickListener, null);
        listHelper.addItem("使用率","0%", "diskPercent", 0, 0, false, "section",mOnClickListener, null);
        listHelper.addItem("移除设备", "点击移除USB设备", "removeDevice", 0, 0, false, "section",mOnClickListener, null);
        // The format switch gets only the checked-change listener, with no click listener.
        listHelper.addItem("移除时格式化为EXT4","", "mkfs", 0, 2, false, "section",null, mOnCheckedChangeListener);
        listHelper.commitSection("section");

        listHelper.addSection("USB储存2", "section1");
        listHelper.addItem("型号","", "diskName1", 0, 0, false, "section1",mOnClickListener,null);

        listHelper.addItem("总容量","0GB", "diskSize1", 0, 0, false, "section1",mOnClickListener, null);
        listHelper.addItem("空闲容量","0GB", "diskFree1", 0, 0, false, "section1",mOnClickListener, null);
        listHelper.addItem("使用率","0%", "diskPercent1", 0, 0, false, "section1",mOnClickListener, null);
        listHelper.addItem("移除设备", "点击移除USB设备", "removeDevice1", 0, 0, false, "section1",mOnClickListener, null);
        listHelper.addItem("移除时格式化为EXT4","", "mkfs1", 0, 2, false, "section1",null, mOnCheckedChangeListener);
        listHelper.commitSection("section1");
    }


    @Override
    public void loadData() {
        showLoading();

        RouterApi.instance.getDiskList(new ResponseCallback() {
            @Override
            public void onResponse(HashMap<String, Object> map) {
                hideLoading();
                if (map.get("support").equals(1)) {
                    // storageInfo is replaced before the status check, so an error response still
                    // becomes the object later taps read disks from.
                    storageInfo = (LoginResponse) map.get("data");
                    if (storageInfo.status.equals("ok")) {
                        updateDiskInfo();

                    } else {
                        Toast.makeText(getContext(), storageInfo.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }


    @Override
    public void onPullRefresh() {
        RouterApi.instance.getDiskList(new ResponseCallback() {
            @Override
            public void onResponse(HashMap<String, Object> map) {
                mPullRefreshLayout.finishRefresh();
                if (map.get("support").equals(1)) {
                    storageInfo = (LoginResponse) map.get("data");
                    if (storageInfo.status.equals("ok")) {
                        updateDiskInfo();

                    } else {
                        Toast.makeText(getContext(), storageInfo.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fills rows for disk counts 0, 1 and 2 only; any other count leaves every row as it was.
     */
    public void updateDiskInfo() {

        if (storageInfo.getDiskCount() == 0) {
            listHelper.getItem("diskName").setDetailText("无储存设备");
            listHelper.getItem("diskName1").setDetailText("无储存设备");
        } else if (storageInfo.getDiskCount() == 1) {
            listHelper.getItem("diskName").setDetailText(storageInfo.getDisk(0).getName());
            // Values are shown with fixed suffixes; for example, a total size of 32 is displayed
            // as "32GB".
            listHelper.getItem("diskSize").setDetailText(storageInfo.getDisk(0).getTotalSize() + "GB");
            listHelper.getItem("diskFree").setDetailText(storageInfo.getDisk(0).getFreeSize() + "GB");
            listHelper.getItem("diskPercent").setDetailText(storageInfo.getDisk(0).getUsagePercent() + "%");
            // With one disk, only the second section's name row is reset; its size, free and usage
            // rows keep whatever they last showed.
            listHelper.getItem("diskName1").setDetailText("无储存设备");

        } else if (storageInfo.getDiskCount() == 2) {
            listHelper.getItem("diskName").setDetailText(storageInfo.getDisk(0).getName());
            listHelper.getItem("diskSize").setDetailText(storageInfo.getDisk(0).getTotalSize() + "GB");
            listHelper.getItem("diskFree").setDetailText(storageInfo.getDisk(0).getFreeSize() + "GB");
            listHelper.getItem("diskPercent").setDetailText(storageInfo.getDisk(0).getUsagePercent() + "%");
            listHelper.getItem("diskName1").setDetailText(storageInfo.getDisk(1).getName());
            listHelper.getItem("diskSize1").setDetailText(storageInfo.getDisk(1).getTotalSize() + "GB");
            listHelper.getItem("diskFree1").setDetailText(storageInfo.getDisk(1).getFreeSize() + "GB");
            listHelper.getItem("diskPercent1").setDetailText(storageInfo.getDisk(1).getUsagePercent() + "%");
        }

    }

    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reads storageInfo, which onCreate guarantees is non-null by this point.
        Logger.log("onDestroyView webfragment"+storageInfo.getSummary());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("onDestroy webfragment"+storageInfo.getSummary());
    }

    @Override
    public void onRefresh() {
        loadData();
    }
}
