/*
 * Builds a settings screen as grouped list rows: router name and admin account, password, time
 * zone and NTP, an optional scheduled reboot, and an immediate reboot. Each row carries an integer
 * tag, and one shared click listener uses that tag to pick what happens. Loading goes through
 * RouterApi into a DeviceSettings object that fillSettings both keeps and shows on the rows. Each
 * edit dialog then writes straight into that same object, and the top-bar confirm validates it and
 * sends it back. itemViews maps the key strings to rows, so fillSettings depends on
 * initPullRefresh having created every row it reads. The scheduled-reboot section and its rows
 * exist only when MainActivity.firmwareType is 1, and every code path that touches them checks
 * that same condition.
 */
package com.taltazo.manager.views;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.manager.MainActivity;
import com.taltazo.manager.R;
import com.taltazo.manager.c.DeviceSettings;
import com.taltazo.manager.c.RouterApi;
import com.taltazo.manager.d.ResponseCallback;
import com.taltazo.manager.f.ValueCallback;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import java.util.HashMap;

public class FragmentSystem extends BaseListFragment {
    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;
    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    /**
     * Starts as an empty DeviceSettings so edits made before the first load have a target;
     * fillSettings later replaces it with the loaded instance, and submitSettings sends whichever
     * instance is current at that moment.
     */
    private DeviceSettings settings = null;
    /**
     * Filled by BaseFragment.addListItem and read back by fillSettings with the same key strings,
     * so a key read there without a row created here would make get return null.
     */
    private HashMap<String,QMUICommonListItemView> itemViews;
    private QMUIGroupListView.Section deviceSection = null;
    private QMUIGroupListView.Section timeSection = null;
    private QMUIGroupListView.Section timedRebootSection = null;
    private QMUIGroupListView.Section rebootSection = null;
    private QMUIGroupListView.Section spareSection = null;

    /**
     * Keys for itemViews; each row also gets a distinct integer tag that the click listener
     * switches on, for example the nameKey row has tag 0 and the rebootDeviceKey row has tag 11.
     */
    private String nameKey = "name";
    private String userKey = "user";
    private String passKey = "pass";
    private String passConfirmKey = "pass1";
    private String timezoneKey = "timezone";
    private String timePeriodKey = "timeperiod";
    private String timeServerKey = "timeserver";
    private String timeServer2Key = "timeserver1";
    private String setTimeKey = "settime";
    private String rebootKey = "rebboot"; //自动重启开关
    private String rebootTimeKey = "reboottime"; //自动重启时间
    private String rebootDeviceKey = "rebootdevice";

    @Override
    protected View onCreateContentView() {
        View root =  LayoutInflater.from(getActivity()).inflate(R.layout.fragment_grouplistview,null);
        // Binding must come before initTopBar and initPullRefresh, because both use the bound
        // views mTopBar and mGroupListView.
        ButterKnife.bind(this,root);
        settings = new DeviceSettings();
        initTopBar();
        initPullRefresh();
        return root;
    }


    @Override
    public void initPullRefresh() {
        super.initPullRefresh();

        // One listener serves every row; the row's tag, passed as the sixth argument to
        // addListItem below, chooses the dialog and which DeviceSettings field the dialog's result
        // is written to.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v instanceof QMUICommonListItemView){
                    final QMUICommonListItemView item = (QMUICommonListItemView)v;
                    switch ((int)item.getTag()){
                        //deviceSection
                        case 0:
                        case 1:
                            // Rows 0 and 1 share one edit dialog, which is given the row's title,
                            // its current detail text and the row itself; the callback reads the
                            // tag again to choose setDeviceName or setAdminUser.
                            showEditDialog(1, item.getText().toString(),item.getDetailText().toString(), item,new ValueCallback() {
                                @Override
                                public void onValue(Object data) {
                                    switch ((int)item.getTag()) {
                                        case 0:
                                            settings.setDeviceName(String.valueOf(data));
                                            break;
                                        case 1:
                                            settings.setAdminUser(String.valueOf(data));
                                            break;
                                    }
                                }
                            });
                            break;
                        case 2:
                        case 3:
                            // 129 is the same value the password rows' detail views get as their
                            // input type further down.
                            showEditDialog(129, item.getText().toString(),item.getDetailText().toString(), item,new ValueCallback() {
                                @Override
                                public void onValue(Object data) {
                                    switch ((int)item.getTag()) {
                                        case 2:
                                            settings.setPassword(String.valueOf(data));
                                            // These checks only warn: the value is already stored,
                                            // and the blocking check happens later in
                                            // submitSettings through validate. A five-character
                                            // entry such as abc12 is kept but still shows the
                                            // too-short toast.
                                            if(settings.getPassword().length()<6)
                                                Toast.makeText(getContext(),"密码长度过短!",Toast.LENGTH_SHORT).show();
                                            if( settings.hasInvalidChars(settings.getPassword()))
                                                Toast.makeText(getContext(),"请使用英文字母和数字作为密码！",Toast.LENGTH_SHORT).show();
                                            break;
                                        case 3:
                                            settings.setPasswordConfirm(String.valueOf(data));
                                            if(settings.getPasswordConfirm().length()<6)
                                                Toast.makeText(getContext(),"密码长度过短!",Toast.LENGTH_SHORT).show();
                                            if( settings.hasInvalidChars(settings.getPasswordConfirm()))
                                                Toast.makeText(getContext(),"请使用英文字母和数字作为密码!",Toast.LENGTH_SHORT).show();
                                            break;
                                    }
                                }
                            });
                            break;
                        case 4:
                            // List rows pass the option list and get back the chosen position as
                            // an int, which select stores on the settings' option holder;
                            // fillSettings later shows it through getSelectedLabel.
                            showListDialog(settings.getTimezone().getOptions(),item,new ValueCallback() {
                                @Override
                                public void onValue(Object data) {
                                    settings.getTimezone().select((int)data);
                                }
                            });
                            break;
                        case 5:
                            showListDialog(settings.getNtpPeriod().getOptions(),item,new ValueCallback() {
                                @Override
                                public void onValue(Object data) {
                                    settings.getNtpPeriod().select((int)data);
                                }
                            });
                            break;
                        case 6:
                            showEditDialog(1, item.getText().toString(),item.getDetailText().toString(), item,new ValueCallback() {
                                @Override
                                public void onValue(Object data) {
                                    settings.setNtpServer1(String.valueOf(data));
                                }
                            });
                            break;
                        case 7:
                            showEditDialog(1, item.getText().toString(),item.getDetailText().toString(), item,new ValueCallback() {
                                @Override
                                public void onValue(Object data) {
                                    settings.setNtpServer2(String.valueOf(data));
                                }
                            });
                            break;
                        case 8:
                            showEditDialog(4, item.getText().toString(),item.getDetailText().toString(), item,new ValueCallback() {
                                @Override
                                public void onValue(Object data) {

                                }
                            });
                            break;

                        //timedRebootSection
                        case 9:
                            // Reachable only when firmwareType is 1, since only then are rows
                            // tagged 9 and 10 created.
                            showListDialog(settings.getRebootSchedule().getOptions(),item,new ValueCallback() {
                                @Override
                                public void onValue(Object data) {
                                    settings.getRebootSchedule().select((int)data);
                                }
                            });
                            break;
                        case 10:
                            showEditDialog(32, item.getText().toString(),item.getDetailText().toString(), item,new ValueCallback() {
                                @Override
                                public void onValue(Object data) {
                                    settings.setRebootTime(String.valueOf(data));
                                }
                            });
                            break;

                        case 11:
                            // Asks for confirmation first; only a callback value of 1 starts the
                            // reboot request.
                            showConfirmDialog("重启路由器","重启路由器大约需要90秒左右","确定","取消",new ValueCallback() {
                                @Override
                                public void onValue(Object data) {
                                    if((int)data==1){
                                        showLoading();
                                        BaseFragment.rebootRouter(new ResponseCallback() {
                                            @Override
                                            public void onResult(HashMap<String,Object> result) {
                                                hideLoading();
                                                // equals(1) compares against a boxed Integer, so
                                                // success needs an Integer 1 under support in the
                                                // result map; any other value shows the
                                                // connection-error toast.
                                                if(result.get("support").equals(1) ){
                                                    Toast.makeText(getActivity(),"路由器已重启,请等待90秒再重新连接",Toast.LENGTH_SHORT).show();
                                                }else{
                                                    Toast.makeText(getContext(),"连接出错！",Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                            break;
                    }
                }
            }
        };

        // Rebuilt on each call, so rows from an earlier call can no longer be reached through the
        // keys.
        itemViews = new HashMap();

        deviceSection = QMUIGroupListView.newSection(getContext());
        deviceSection.a("系统辨识");

        timeSection = QMUIGroupListView.newSection(getContext());
        timeSection.a("系统时间");

        // timedRebootSection stays null unless firmwareType is 1; the later addListItem and addTo
        // calls for it sit behind the same check.
        if(MainActivity.firmwareType== 1){
            timedRebootSection = QMUIGroupListView.newSection(getContext());
            timedRebootSection.a("定时重启");
        }

        rebootSection = QMUIGroupListView.newSection(getContext());
        rebootSection.a("重启路由器");

        BaseFragment.addListItem(getContext(), 1, "重启路由器", "重启路由器大约需要90秒左右", rebootDeviceKey, 11, listener, mGroupListView,rebootSection, itemViews);
        BaseFragment.addListItem(getContext(), 0, "设备名称", "", nameKey, 0, listener, mGroupListView,deviceSection, itemViews);
        BaseFragment.addListItem(getContext(), 0, "管理员账号", "", userKey, 1, listener, mGroupListView,deviceSection, itemViews);
        BaseFragment.addListItem(getContext(), 0, "新密码", "", passKey, 2, listener, mGroupListView,deviceSection, itemViews);
        BaseFragment.addListItem(getContext(), 0, "再次输入新密码", "", passConfirmKey, 3, listener, mGroupListView,deviceSection, itemViews);
        // 129 = text password input
        itemViews.get(passKey).getDetailTextView().setInputType(129);
        itemViews.get(passConfirmKey).getDetailTextView().setInputType(129);
        BaseFragment.addListItem(getContext(), 1, "时区", "", timezoneKey, 4, listener, mGroupListView, timeSection, itemViews);
        BaseFragment.addListItem(getContext(), 1, "NTP 同步周期", "", timePeriodKey, 5, listener, mGroupListView, timeSection, itemViews);
        BaseFragment.addListItem(getContext(), 0, "NTP 服务器 1", "", timeServerKey, 6, listener, mGroupListView, timeSection, itemViews);
        BaseFragment.addListItem(getContext(), 0, "NTP 服务器 2", "", timeServer2Key, 7, listener, mGroupListView, timeSection, itemViews);

        // Sections are attached in this order: reboot, device, time, and last the optional
        // timed-reboot section.
        rebootSection.addTo(mGroupListView);
        deviceSection.addTo(mGroupListView);
        timeSection.addTo(mGroupListView);
        // The rows for this section are created only here, so fillSettings must repeat this
        // firmwareType test before it reads rebootKey or rebootTimeKey.
        if(MainActivity.firmwareType==1){
            BaseFragment.addListItem(getContext(), 1, "定时重启", "", rebootKey, 9, listener, mGroupListView, timedRebootSection, itemViews);
            BaseFragment.addListItem(getContext(), 0, "重启时间", "", rebootTimeKey, 10, listener, mGroupListView, timedRebootSection, itemViews);
            timedRebootSection.addTo(mGroupListView);
        }
    }

    /**
     * Wires the top bar: a click on the view from b() pops this fragment, the confirm icon calls
     * submitSettings, and the title text comes from ConfigManager for this class and is drawn in
     * white.
     */
    private void initTopBar() {
        mTopBar.b().setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });

        mTopBar.a(R.mipmap.confirm,R.mipmap.confirm).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                submitSettings();
            }
        });

        mTopBar.a(ConfigManager.getInstance().getTitle(getClass())).setTextColor(Color.WHITE);
    }


    /**
     * validate can run up to three times, once per branch. From the toasts, 1 means the two
     * passwords differ, 2 means too short and 3 means special characters; any other result sends
     * settings. For example, a result of 3 fails the first two tests and stops at the third
     * without saving.
     */
    private void submitSettings(){
        if(settings.validate()==1){
            Toast.makeText(getContext(),"两次输入密码不一致!",Toast.LENGTH_SHORT).show();
            return;
        }else if(settings.validate()==2){
            Toast.makeText(getContext(),"密码长度过短!",Toast.LENGTH_SHORT).show();
            return;
        }else if(settings.validate()==3){
            Toast.makeText(getContext(),"密码含有特殊字符!",Toast.LENGTH_SHORT).show();
            return;
        }
        // The loading indicator is hidden in the callback on both outcomes; the object sent is the
        // same one the dialogs edited.
        showLoading();
        RouterApi.instance.saveSystemSettings(new ResponseCallback() {
            @Override
            public void onResult(HashMap<String,Object> result) {
                hideLoading();
                if(result.get("support").equals(1) ){
                    Toast.makeText(getActivity(),"已提交修改",Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getContext(),"连接出错！",Toast.LENGTH_SHORT).show();
                }
            }
        },settings);

    }

    @Override
    public void loadData() {
        showLoading();
        RouterApi.instance.loadSystemSettings(new ResponseCallback() {
            @Override
            public void onResult(HashMap<String,Object> ret) {
                hideLoading();
                if(ret.get("support").equals(1) ){
                    DeviceSettings data = (DeviceSettings)ret.get("data");
                    if(data.status.equals("ok")){
                        fillSettings(data);
                    }else {
                        Toast.makeText(getContext(),data.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getContext(),"连接出错！",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Stores ret as the live settings object before filling the rows, so later dialog edits change
     * the loaded data itself. List-backed fields show the selected option's label, not its index.
     */
    public void fillSettings(DeviceSettings ret){
        this.settings = ret;
        if(this.settings!=null) {
            itemViews.get(nameKey).setDetailText(ret.getDeviceName());
            itemViews.get(userKey).setDetailText(ret.getAdminUser());
            itemViews.get(passKey).setDetailText(ret.getPassword());
            itemViews.get(passConfirmKey).setDetailText(ret.getPasswordConfirm());
            itemViews.get(timezoneKey).setDetailText(ret.getTimezone().getSelectedLabel());
            itemViews.get(timePeriodKey).setDetailText(ret.getNtpPeriod().getSelectedLabel());
            itemViews.get(timeServerKey).setDetailText(ret.getNtpServer1());
            itemViews.get(timeServer2Key).setDetailText(ret.getNtpServer2());
            // The reboot rows exist only under this same firmwareType check; without it get would
            // return null here.
            if(MainActivity.firmwareType==1) {
                itemViews.get(rebootKey).setDetailText(ret.getRebootSchedule().getSelectedLabel());
                itemViews.get(rebootTimeKey).setDetailText(ret.getRebootTime());
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onLazyLoad() {
        loadData();
    }

    @Override
    public void onRefresh() {
        // Handles the response the same way as loadData, but shows no loading dialog and calls c()
        // on the pull-refresh layout where loadData calls hideLoading.
        RouterApi.instance.loadSystemSettings(new ResponseCallback() {
            @Override
            public void onResult(HashMap<String,Object> ret) {

                mPullRefreshLayout.c();
                if(ret.get("support").equals(1) ){
                    DeviceSettings data = (DeviceSettings) ret.get("data");
                    if(data.status.equals("ok")){
                        fillSettings(data);
                    }else {
                        Toast.makeText(getContext(),data.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getContext(),"连接出错！",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
