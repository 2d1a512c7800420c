/*
 * Builds a grouped settings list for the device name, admin account and password, time zone, NTP
 * period and servers, and a router-restart button, plus a scheduled-reboot section only when
 * MainActivity.routerMode is 1. Every row carries an integer tag, and one shared click listener
 * switches on it to open an edit, choice or confirm dialog. The dialog callback writes the result
 * into the SystemPage held in settings. fetchSettings and onRefresh ask GlobalState.client.update
 * for a SystemPage and pass it to showSettings, which replaces settings and fills the rows by key
 * through itemViews. The top bar's confirm button runs saveSettings, which checks the password
 * status before sending settings.
 */
package com.taltazo.manager.views.padavan;

import android.graphics.Color;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.manager.MainActivity;
import com.taltazo.manager.R;
import com.taltazo.manager.base.ResultCallback;
import com.taltazo.manager.bean_openwrt.UbusResponse;
import com.taltazo.manager.callback.ResultCallback2;
import com.taltazo.manager.config.GlobalState;
import com.taltazo.manager.config.SystemPage;
import com.taltazo.manager.views.base.BaseFragment;
import com.taltazo.manager.views.base.BaseListFragment;
import com.taltazo.manager.views.common.NavMenuManager;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import java.util.HashMap;

public class FragmentSystem extends BaseListFragment {

    @BindView(R.id.topbar)
    QMUITopBar mTopBar;

    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;

    /**
     * Starts as an empty SystemPage from createContentView, so dialogs have an object to write
     * into before any fetch finishes. showSettings swaps in the fetched object, so edits made
     * before that moment are lost.
     */
    private SystemPage settings = null;
    private QMUIGroupListView.Section systemSection = null;
    private QMUIGroupListView.Section timeSection = null;
    /**
     * Stays null unless routerMode is 1, so every use of it, and of the rebootKey and
     * rebootTimeKey rows, sits behind that same check.
     */
    private QMUIGroupListView.Section rebootSection = null;
    private QMUIGroupListView.Section rebootRouterSection = null;
    private QMUIGroupListView.Section unusedSection = null;

    /**
     * Keys under which each row is stored in itemViews. showSettings looks rows up by the same
     * strings, so a key there with no matching addGroupItem call gives a null row.
     */
    private String deviceNameKey = "name";
    private String userKey = "user";
    private String passKey = "pass";
    private String pass1Key = "pass1";
    private String timezoneKey = "timezone";
    private String timePeriodKey = "timeperiod";
    private String timeServerKey = "timeserver";
    private String timeServer1Key = "timeserver1";
    private String setTimeKey = "settime";
    private String rebootKey = "rebboot";
    private String rebootTimeKey = "reboottime";
    private String rebootDeviceKey = "rebootdevice";

    /**
     * Maps row keys to their views. A repeated key would replace the earlier row in the map, so
     * each key must stay unique.
     */
    private HashMap<String, QMUICommonListItemView> itemViews;

    @Override
    protected View createContentView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_grouplistview, null);
        // Binding must come before initTopBar and initPullListener, because both use mTopBar or
        // mGroupListView, which are only set here.
        ButterKnife.bind(this, root);

        // Created before initPullListener so the click callbacks never see a null settings before
        // the first fetch.
        settings = new SystemPage();

        initTopBar();
        initPullListener();

        return root;
    }



    @Override
    public void initPullListener() {
        super.initPullListener();

        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (view instanceof QMUICommonListItemView) {
                    final QMUICommonListItemView item = (QMUICommonListItemView)view;
                    // The tag is read as the row's number. The numbers passed to addGroupItem
                    // below (0 to 7, 9 to 11) are the ones this switch handles.
                    final int index = (Integer) item.getTag();

                    switch(index) {
                        // Rows 0 and 1 share a plain-text dialog; input type 1 is
                        // InputType.TYPE_CLASS_TEXT.
                        case 0: //设备名称
                        case 1: //管理员账号
                            showEditDialog(1, item.getText().toString(), item.getDetailText().toString(), item, new ResultCallback() {
                                @Override
                                public void onResult(Object value) {
                                    // The tag is read again inside the callback to choose which
                                    // setter receives the entered text.
                                    switch ((int) item.getTag()) {
                                        case 0:
                                            settings.setComputerName(String.valueOf(value));
                                            break;

                                        case 1:
                                            settings.setHttpUsername(String.valueOf(value));
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                            break;
                        case 2: //密码
                        case 3: //确认密码
                            // 129 is TYPE_CLASS_TEXT (1) combined with
                            // TYPE_TEXT_VARIATION_PASSWORD (128), so both password dialogs mask
                            // their input.
                            showEditDialog(129, item.getText().toString(), item.getDetailText().toString(), item, new ResultCallback() {
                                @Override
                                public void onResult(Object value) {
                                    switch ((int) item.getTag()) {
                                        case 2:
                                            settings.setHttpPassword(String.valueOf(value));
                                            // The value is stored even when it is too short or
                                            // holds other characters; the toasts only warn.
                                            // saveSettings decides through getPasswordStatus
                                            // whether the page is sent.
                                            if (settings.getHttpPassword().length()<6)
                                                Toast.makeText(getContext(), "密码长度过短!", Toast.LENGTH_SHORT).show();

                                            if (settings.hasInvalidChars(settings.getHttpPassword()))
                                                Toast.makeText(getContext(), "请使用英文字母和数字作为密码！", Toast.LENGTH_SHORT).show();
                                            break;
                                        case 3:
                                            // The second entry is stored through setComputerName2,
                                            // and showSettings shows it back in the pass1Key row.
                                            settings.setComputerName2(String.valueOf(value));
                                            if (settings.getComputerName2().length()<6)
                                                Toast.makeText(getContext(), "密码长度过短!", Toast.LENGTH_SHORT).show();

                                            if (settings.hasInvalidChars(settings.getComputerName2()))
                                                Toast.makeText(getContext(), "请使用英文字母和数字作为密码!", Toast.LENGTH_SHORT).show();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                            break;
                        case 4: //时区
                            // The callback gets the chosen index. Storing it with setSelectedIndex
                            // lets showSettings show it again through getSelectedText of the same
                            // object.
                            showChoiceDialog(settings.getTimeZone().getTexts(),  item, new ResultCallback() {
                                @Override
                                public void onResult(Object value) {
                                    settings.getTimeZone().setSelectedIndex((int) value);
                                }
                            });
                            break;
                        case 5: //NTP同步周期
                            showChoiceDialog(settings.getNtpPeriod().getTexts(),  item, new ResultCallback() {
                                @Override
                                public void onResult(Object value) {
                                    settings.getNtpPeriod().setSelectedIndex((int) value);
                                }
                            });
                            break;
                        case 6: //NTP服务器1
                            showEditDialog(1, item.getText().toString(), item.getDetailText().toString(), item, new ResultCallback() {
                                @Override
                                public void onResult(Object value) {
                                    settings.setNtpServer0(String.valueOf(value));
                                }
                            });
                            break;
                        case 7: //NTP服务器2
                            showEditDialog(1, item.getText().toString(), item.getDetailText().toString(), item, new ResultCallback() {
                                @Override
                                public void onResult(Object value) {
                                    settings.setNtpServer1(String.valueOf(value));
                                }
                            });
                            break;
                        case 8:
                            showEditDialog(InputType.TYPE_CLASS_DATETIME, item.getText().toString(), item.getDetailText().toString(), item, new ResultCallback() {
                                @Override
                                public void onResult(Object value) {



                                }
                            });
                            break;
                        case 9: //定时重启
                            showChoiceDialog(settings.getRebootMode().getTexts(),  item, new ResultCallback() {
                                @Override
                                public void onResult(Object value) {
                                    settings.getRebootMode().setSelectedIndex((int) value);
                                }
                            });
                            break;
                        case 10: //重启时间
                            showEditDialog(InputType.TYPE_DATETIME_VARIATION_TIME, item.getText().toString(), item.getDetailText().toString(), item, new ResultCallback() {
                                @Override
                                public void onResult(Object value) {
                                    // Text from the time dialog goes through setRebootTime.
                                    // showSettings displays it again through getRebootTime.
                                    settings.setRebootTime(String.valueOf(value));
                                }
                            });
                            break;

                        case 11: //重启按钮
                            // Only a value of 1 from the dialog starts the restart request; any
                            // other value leaves the router alone.
                            showConfirmDialog("重启路由器","重启路由器大约需要90秒左右","确定", "取消", new ResultCallback() {
                                @Override
                                public void onResult(Object value) {
                                    if (((int)value) == 1) {
                                        // The loading overlay is shown before the asynchronous
                                        // call and hidden first thing in its callback, whatever
                                        // the outcome.
                                        showLoading();
                                        GlobalState.client.startTask(new ResultCallback2() {
                                            @Override
                                            public void onResponse(UbusResponse result) {
                                                hideLoading();
                                                if (result.isDone()) {
                                                    Toast.makeText(getActivity(), "路由器已重启,请等待90秒再重新连接",Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        // Case 11 has no break, so control continues into default, which only
                        // breaks.
                        default:
                            break;
                    }
                }
            }
        };


        // Created before any addGroupItem call fills it, and before showSettings can read it.
        itemViews = new HashMap<String, QMUICommonListItemView>();

        systemSection = QMUIGroupListView.newSection(getContext());
        systemSection.setTitle("系统辨识");

        timeSection = QMUIGroupListView.newSection(getContext());
        timeSection.setTitle("系统时间");

        // The section object is created only in this mode; the same check further down adds its
        // rows and attaches it.
        if (MainActivity.routerMode == 1) {
            rebootSection = QMUIGroupListView.newSection(getContext());
            rebootSection.setTitle("定时重启");
        }

        //重启路由器按钮
        rebootRouterSection = QMUIGroupListView.newSection(getContext());
        rebootRouterSection.setTitle("重启路由器");
        // Row 11 is the restart button handled by the confirm dialog in the switch above.
        BaseFragment.addGroupItem(getContext(), 1,"重启路由器","重启路由器大约需要90秒左右", rebootDeviceKey, 11, clickListener, mGroupListView, rebootRouterSection, itemViews);


        BaseFragment.addGroupItem(getContext(), 0,"设备名称","", deviceNameKey, 0, clickListener, mGroupListView, systemSection, itemViews);
        BaseFragment.addGroupItem(getContext(), 0,"管理员账号","", userKey, 1, clickListener, mGroupListView, systemSection, itemViews);
        BaseFragment.addGroupItem(getContext(), 0,"新密码","", passKey, 2, clickListener, mGroupListView, systemSection, itemViews);
        BaseFragment.addGroupItem(getContext(), 0,"再次输入新密码","", pass1Key, 3, clickListener, mGroupListView, systemSection, itemViews);

        // This lookup works only after the addGroupItem calls above have registered passKey and
        // pass1Key. The password input type makes the stored password show masked in the row.
        itemViews.get(passKey).getDetailTextView().setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PASSWORD);

        itemViews.get(pass1Key).getDetailTextView().setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PASSWORD);

        BaseFragment.addGroupItem(getContext(), 1,"时区","", timezoneKey, 4, clickListener, mGroupListView, timeSection, itemViews);
        BaseFragment.addGroupItem(getContext(), 1,"NTP 同步周期","", timePeriodKey, 5, clickListener, mGroupListView, timeSection, itemViews);
        BaseFragment.addGroupItem(getContext(), 0,"NTP 服务器 1","", timeServerKey, 6, clickListener, mGroupListView, timeSection, itemViews);
        BaseFragment.addGroupItem(getContext(), 0,"NTP 服务器 2","", timeServer1Key, 7, clickListener, mGroupListView, timeSection, itemViews);

        // The order of the addTo calls sets the on-screen order: restart first, then system and
        // time, with the reboot section last when present.
        rebootRouterSection.addTo(mGroupListView);

        systemSection.addTo(mGroupListView);
        timeSection.addTo(mGroupListView);

        if (MainActivity.routerMode == 1) {
            BaseFragment.addGroupItem(getContext(), 1,"定时重启","", rebootKey, 9, clickListener, mGroupListView, rebootSection, itemViews);
            BaseFragment.addGroupItem(getContext(), 0,"重启时间","", rebootTimeKey, 10, clickListener, mGroupListView, rebootSection, itemViews);
            rebootSection.addTo(mGroupListView);
        }

    }

    private void initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popBackStack();
            }
        });

        mTopBar.addRightImageButton(R.mipmap.confirm, R.mipmap.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSettings();
            }
        });

        // The title is looked up by this fragment's class, so the menu manager must know
        // FragmentSystem.
        mTopBar.setTitle(NavMenuManager.getInstance().getTitle(getClass())).setTextColor(Color.WHITE);

    }

    private void saveSettings() {
        // Status 1 means the two entries differ, 2 means too short, 3 means disallowed characters.
        // Any other value lets the save go ahead.
        if (settings.getPasswordStatus() ==  1) {
            Toast.makeText(getContext(), "两次输入密码不一致!", Toast.LENGTH_SHORT).show();
        } else if (settings.getPasswordStatus() ==  2) {
            Toast.makeText(getContext(), "密码长度过短!", Toast.LENGTH_SHORT).show();
        } else if (settings.getPasswordStatus() ==  3) {
            Toast.makeText(getContext(), "密码含有特殊字符!", Toast.LENGTH_SHORT).show();
        } else  {

            showLoading();
            // The whole settings object is passed as the last argument. The callback only reports
            // whether the request completed.
            GlobalState.client.loadWireless(new ResultCallback2() {
                @Override
                public void onResponse(UbusResponse result) {
                    hideLoading();
                    if (result.isDone()) {
                        Toast.makeText(getActivity(), "已提交修改", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                    }
                }
            }, settings);
        }
    }

    @Override
    public void fetchSettings() {
        showLoading();
        // A completed response carries a SystemPage. Its status "ok" leads to showSettings;
        // anything else shows the page's own message. An incomplete response is reported as a
        // connection error.
        GlobalState.client.update(new ResultCallback2() {
            @Override
            public void onResponse(UbusResponse result) {
                hideLoading();
                if (result.isDone()) {
                    SystemPage systemPage = (SystemPage) result.getPayload();
                    if (systemPage.status.equals("ok")) {
                        showSettings(systemPage);
                    } else {
                        Toast.makeText(getContext(), systemPage.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The field is replaced before the null check, so later dialog edits go to the fetched object
     * rather than the one from createContentView.
     */
    public void showSettings(SystemPage settings)  {
        this.settings = settings;
        if (this.settings != null) {
            itemViews.get(deviceNameKey).setDetailText(settings.getComputerName());
            itemViews.get(userKey).setDetailText(settings.getHttpUsername());
            itemViews.get(passKey).setDetailText(settings.getHttpPassword());
            itemViews.get(pass1Key).setDetailText(settings.getComputerName2());
            itemViews.get(timezoneKey).setDetailText(settings.getTimeZone().getSelectedText());
            itemViews.get(timePeriodKey).setDetailText(settings.getNtpPeriod().getSelectedText());
            itemViews.get(timeServerKey).setDetailText(settings.getNtpServer0());
            itemViews.get(timeServer1Key).setDetailText(settings.getNtpServer1());

            // The reboot rows exist only in mode 1, so reading them outside this check would get
            // null from itemViews.
            if (MainActivity.routerMode == 1) {
                itemViews.get(rebootKey).setDetailText(settings.getRebootMode().getSelectedText());
                itemViews.get(rebootTimeKey).setDetailText(settings.getRebootTime());
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRetry() {
        // Retrying reloads through fetchSettings, which shows the loading overlay.
        fetchSettings();
    }

    @Override
    public void onRefresh() {
        // Same flow as fetchSettings, but it ends the pull-to-refresh animation instead of the
        // loading overlay. finishRefresh runs first, whatever the outcome.
        GlobalState.client.update(new ResultCallback2() {
            @Override
            public void onResponse(UbusResponse result) {
                mPullRefreshLayout.finishRefresh();
                if (result.isDone()) {
                    SystemPage systemPage = (SystemPage) result.getPayload();
                    if (systemPage.status.equals("ok")) {
                        showSettings(systemPage);
                    } else {
                        Toast.makeText(getContext(), systemPage.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
