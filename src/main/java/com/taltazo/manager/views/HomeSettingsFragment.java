/*
 * Builds a settings screen as a grouped list, reading and writing each setting in the router
 * preferences, and walks the user through setting up a remote-access tunnel on the router.
 * createView binds the views and loads the preferences and the saved remote address. initGroupList
 * then adds the sections and rows and wires two shared listeners: a click listener that dispatches
 * on each row's string tag, and a checked-change listener for switch rows. The tunnel path runs
 * from the useAuthor case through a chain of confirm dialogs into loadExtensionConfig. That method
 * either opens an extension page or loads the router's tunnel page and, when a script is present,
 * hands off to configureFrp to rewrite and save it. The prefs, remoteUrl, configFile and
 * progressDialog fields carry state across these asynchronous callbacks.
 */
package com.taltazo.manager.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.manager.MainActivity;
import com.taltazo.manager.R;
import com.taltazo.manager.base.ResultCallback;
import com.taltazo.manager.bean_openwrt.UbusResponse;
import com.taltazo.manager.callback.ResultCallback2;
import com.taltazo.manager.config.ConfigItem;
import com.taltazo.manager.config.GlobalState;
import com.taltazo.manager.config.JsonPage;
import com.taltazo.manager.config.OptionList;
import com.taltazo.manager.logging.AppMode;
import com.taltazo.manager.logging.Logger;
import com.taltazo.manager.logging.ProgressDialog;
import com.taltazo.manager.logging.ThemeColors;
import com.taltazo.manager.util.FileUtil;
import com.taltazo.manager.util.RouterPrefs;
import com.taltazo.manager.util.RouterUrls;
import com.taltazo.manager.views.base.BaseFragment2;
import com.taltazo.manager.views.base.WebTopFragment;
import com.taltazo.manager.views.common.SettingListManager;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;

/**
 * One instance keeps one SettingListManager and one firmware ConfigItem for the life of its view;
 * initGroupList must run after the ButterKnife binding because it reads mGroupListView.
 */
public class HomeSettingsFragment extends BaseFragment2 {


    @Override
    protected View createView() {
        // The layout is inflated without a parent, and ButterKnife.bind must follow before any
        // bound field is used, since mTopBar, mGroupListView and pullRefreshLayout stay null until
        // then.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_grouplistview, null);
        ButterKnife.bind(this, view);
        // Preferences are loaded before the list is built because initGroupList reads them for row
        // details and both listeners write back through this same object; remoteUrl is empty when
        // no address is stored.
        prefs = RouterPrefs.getRouterPrefs(getContext());
        remoteUrl = prefs.getString("remoteUrl", "");

        // Top bar first, then the list; both depend on the views bound just above.
        initTopBar();
        initGroupList();
        pullRefreshLayout.setEnabled(false);//禁止下拉刷新

        Logger.log("createView HomeSettingsFragment");
        return view;
    }


    /**
     * Set once in createView and null before it, so no listener or dialog callback may run before
     * createView has finished.
     */
    private SharedPreferences prefs = null;
    /**
     * Carries the remote address between the dialogs of the tunnel setup: the random-host step
     * sets it, and the last dialog's callback saves it and shows it on the remoteUrl row.
     */
    private String remoteUrl = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

    }

    /**
     * Adds the basic, remote and version sections, plus an ACL section when AppMode.mode is 1.
     * Each section is opened with addSection, filled with addItem rows that carry the section key,
     * then attached with attachSection. Row clicks reach the listener below through each row's
     * tag.
     */
    public void initGroupList() {
        groupManager = new SettingListManager(getContext(), mGroupListView);
        View.OnClickListener mOnClickListener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only list item rows carry the tags handled here, so clicks from any other view
                // are ignored; the key passed to addItem becomes the tag that picks the case
                // below.
                if (!(v instanceof QMUICommonListItemView)) return;
                QMUICommonListItemView m = (QMUICommonListItemView) v;
                String tag = (String) m.getTag();
                switch (tag) {
                    case "localUrl":
                       // An empty entry is accepted and stored as an empty localUrl, which makes
                       // the list fall back to the gateway address the next time it is built. Any
                       // non-empty entry must pass FileUtil.isValidUrl, or it is rejected with a
                       // toast and nothing is stored.
                       showInputDialog(1, m.getText().toString() + "(留空则用默认)", m.getDetailText().toString(), null, new ResultCallback() {
                            @Override
                            public void onResult(Object result) {
                                String url = (String)result;
                                if (url.length() == 0 || FileUtil.isValidUrl(url)) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("localUrl", url);
                                    editor.apply();
                                    // The toast says the new local address applies after the app
                                    // restarts, so nothing reconnects here.
                                    Toast.makeText(getContext(), "重启软件将使用新的本地地址,若无法连接请在登录页面删除本地地址,留空默认", Toast.LENGTH_SHORT).show();
                                    m.setDetailText(url);

                                } else {
                                    Toast.makeText(getContext(), "输入的URL不合法", Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                    break;
                    // Tunnel setup runs only when the stored router_type is 1, the second entry in
                    // firmwareOptions, and only while remote control is off and no remote address
                    // is saved. Each later step runs inside the previous dialog's callback, so
                    // cancelling any dialog ends the flow without saving.
                    case "useAuthor":
                        if(RouterPrefs.getRouterPrefs(getContext()).getInt("router_type", 0) == 1){

                            if(groupManager.getItem("remoteControl").getSwitch().isChecked()){
                                Toast.makeText(getContext(), "请先关闭远程控制，再进行配置", Toast.LENGTH_SHORT).show();
                            }else if (RouterPrefs.getRouterPrefs(getContext())
                                    .getString("remoteUrl", "").length() == 0){
                                showMessageDialog("提示", "    1.利用Frp穿透通过http访问,无安全加密。\n    2.目前该服务只是作为测试放出,而且不能保证服务器的长期性和稳定性。\n    3.使用的frp版本为0.16.1,新版本可能无法连通。\n    \n    如果您能预知并能接受这些潜在的风险，请点击继续。否则请点击取消。"
                                        , "我接受风险并继续", "取消", new ResultCallback() {
                                    @Override
                                    public void onResult(Object result) {
                                        // The code treats result 1 as going on; any other result
                                        // stops the flow here.
                                        if ((int)result == 1) {
                                            showMessageDialog("搭建说明", "内网穿透利用的是Frp。软件将生成一串长度为15的随机字符作为主机头，主机域名为tunnel.example。\n "
                                                    , "继续", "取消", new ResultCallback() {
                                                @Override
                                                public void onResult(Object result) {
                                                    if ((int)result == 1) {
                                                        // The UUID text without dashes is 32 hex characters,
                                                        // and substring(5, 20) keeps the 15 characters at
                                                        // indexes 5 to 19. For the dash-free form
                                                        // 0123456789abcdef0123456789abcdef, the host label
                                                        // is 56789abcdef0123.
                                                        remoteUrl = "http://" + UUID.randomUUID().toString().replace("-", "").substring(5, 20) + ".tunnel.example";
                                                        showMessageDialog("主机域名", "生成的随机域名为:\n" + remoteUrl + "\n你可以选择[自行配置]或者利用软件[自动配置]Frp内网穿透", "自动配置", "转到Frp设置页面", new ResultCallback() {
                                                            @Override
                                                            public void onResult(Object result) {
                                                                // Both buttons save the new address before anything
                                                                // else, so it is kept whichever way the user
                                                                // continues. The button result is passed on as
                                                                // loadExtensionConfig's type, where 1 runs automatic
                                                                // setup and 0 opens the extension pages.
                                                                SharedPreferences.Editor editor = prefs.edit();
                                                                editor.putString("remoteUrl", remoteUrl);
                                                                editor.apply();
                                                                loadExtensionConfig((int)result);
                                                                groupManager.getItem("remoteUrl").setDetailText(remoteUrl);
                                                            }
                                                        });
                                                    }
                                                }
                                            });

                                        }
                                    }
                                });
                            }else{
                                // A saved remote address blocks a new random one, so an existing
                                // address is never overwritten by this flow.
                                Toast.makeText(getContext(), "您已填写远程控制地址", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            // Any router_type other than 1 only gets this toast.
                            Toast.makeText(getContext(), "未能确定您的固件是否安装Frp客户端,功能暂时无法使用.", Toast.LENGTH_SHORT).show();

                        }
                        break;
                    case "ssh_port":
                        // Any non-empty text is saved as the port string without a numeric check;
                        // empty input leaves both the stored value and the row unchanged.
                        showInputDialog(2,m.getText().toString(), m.getDetailText().toString(), null, new ResultCallback() {
                            @Override
                            public void onResult(Object result) {
                                String str = (String)result;
                                if(str.length() != 0){
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("ssh_port", str);
                                    editor.apply();
                                    m.setDetailText(str);

                                }
                            }
                        });

                        break;
                    case "acls":
                        showMessageDialog("提示",  "清除权限后将无法使用啪嗒路由器软件管理路由器。", "清除", "取消", new ResultCallback() {
                            @Override
                            public void onResult(Object result) {
                                // Acts only on confirmation and only while the fragment is still
                                // attached, since getActivity() is null after detach; the cast
                                // assumes the host is MainActivity.
                                if((int)result == 1)
                                    if(getActivity() != null)
                                        ((MainActivity)getActivity()).disableAcl();
                            }
                        });
                        break;
                    // This click handler, not the switch itself, flips the remote-control switch.
                    // Turning it on asks for confirmation first, because a remote address must
                    // already be set; turning it off happens at once. In both paths the stored
                    // isRemoteControl flag follows the switch's new state.
                    case "remoteControl":
                        if(!m.getSwitch().isChecked()){
                            showMessageDialog("提示", "需要填写外网访问内网路由器的网络地址才能进行远程控制。开启前必须先填写好远程控制地址！否则可能无法正常连接路由器。", "开启", "取消", new ResultCallback() {
                                @Override
                                public void onResult(Object result) {
                                    if((int)result == 1){
                                        m.getSwitch().setChecked(!m.getSwitch().isChecked());
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putBoolean("isRemoteControl", m.getSwitch().isChecked());
                                        editor.apply();
                                    }

                                }
                            });
                        }else{
                            m.getSwitch().setChecked(!m.getSwitch().isChecked());
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("isRemoteControl", m.getSwitch().isChecked());
                            editor.apply();
                        }

                        break;
                    case "firmver":
                        // The chosen index is also the firmware type. It updates the option
                        // holder, the stored router_type read by the tunnel setup, and the static
                        // MainActivity.routerMode; choosing index 1 is what unlocks tunnel setup.
                        showChoiceDialog(firmwareConfig.getOptionHolder().getTexts(), m, new ResultCallback() {
                            @Override
                            public void onResult(Object result) {
                                firmwareConfig.getOptionHolder().setSelectedIndex((int)result);
                                SharedPreferences.Editor editor = RouterPrefs.getRouterPrefs(getContext()).edit();
                                editor.putInt("router_type", (int)result);
                                MainActivity.routerMode = (int)result;
                                editor.apply();

                            }
                        });
                        break;

                    case "remoteUrl":
                        showInputDialog(1,
                                m.getText().toString(),
                                m.getDetailText().toString(),
                                null, new ResultCallback() {
                            @Override
                            public void onResult(Object result) {
                                // Same rule as the local address: empty clears the stored remote
                                // address, otherwise the text must pass isValidUrl before it is
                                // stored and shown.
                                remoteUrl = (String)result;
                                if (remoteUrl.length() == 0 || FileUtil.isValidUrl(remoteUrl)) {

                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("remoteUrl", remoteUrl);
                                    editor.apply();
                                    m.setDetailText(remoteUrl);

                                } else {
                                    Toast.makeText(getContext(), "输入的URL不合法", Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                        break;
                    case "checkUpgrade":
                        openReleasePage();

                        break;
                    case "kbps":
                        String value;
                        // Toggles the unit label: exactly kbps becomes KB/s, and anything else,
                        // including KB/s, becomes kbps. The label string itself is saved under
                        // isKbps.
                        if (((String) m.getDetailText()).equals("kbps")) {
                            value = "KB/s";
                        } else{
                            value = "kbps";

                        }
                        m.setDetailText(value);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("isKbps", value);
                        editor.apply();

                        break;

                    default:

                        break;
                }
            }
        };

        // Switch rows tagged autoLogin, aria2 or ftp save their checked state here; any other tag
        // changes nothing.
        CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                String tag = (String) buttonView.getTag();
                switch (tag) {
                    case "autoLogin":
                        // Auto login is saved only when isSavePass is already true. Otherwise a
                        // toast explains why and the stored flag stays as it was, even though the
                        // switch has moved.
                        boolean isSave = prefs.getBoolean("isSavePass", false);
                        if (isSave) {
                            editor.putBoolean("isAutoLogin", buttonView.isChecked());
                            editor.apply();
                        }else
                            Toast.makeText(getContext(), "您并未设置自动登录或未选择记录账户和密码", Toast.LENGTH_SHORT).show();
                        break;
                    case "aria2":
                        editor.putBoolean("isShowAria2", buttonView.isChecked());
                        editor.apply();

                        break;
                    case "ftp":
                        editor.putBoolean("isShowFtp", buttonView.isChecked());
                        editor.apply();

                        break;
                }
            }
        };

        groupManager.addSection("基本设置", "login");
        // A missing or empty localUrl shows the gateway address with an http prefix, while the
        // preference itself stays empty.
        String url = prefs.getString("localUrl", "");
        if (url.length() == 0) url = "http://" + RouterUrls.getGatewayUrl(getContext());
        groupManager.addItem("本地控制地址",
                url, "localUrl", 2, 0, false, "login", mOnClickListener2, null);

        groupManager.addItem("SSH端口",
                prefs.getString("ssh_port", "22"),
                "ssh_port", 2, 0, false, "login", mOnClickListener2, null);


        // Both tab switches default to on when nothing is stored, and as the row text says, a
        // change takes effect only after a restart.
        groupManager.addItem("显示下载选项卡", "重启程序生效",
                "aria2", 2, QMUICommonListItemView.ACCESSORY_TYPE_SWITCH, false, "login", null, checkedChangeListener);
        groupManager.getItem("aria2").getSwitch().setChecked(prefs.getBoolean("isShowAria2", true));

        groupManager.addItem("显示文件选项卡", "重启程序生效",
                "ftp", 2, QMUICommonListItemView.ACCESSORY_TYPE_SWITCH, false, "login", null, checkedChangeListener);
        groupManager.getItem("ftp").getSwitch().setChecked(prefs.getBoolean("isShowFtp", true));

        // The detail starts from the stored unit label, or kbps when unset; the kbps case toggles
        // it from there.
        groupManager.addItem("显示速率",
                prefs.getString("isKbps","kbps"), "kbps", 2, 0, false, "login", mOnClickListener2, null);
        groupManager.attachSection("login");

        // The ACL section exists only when AppMode.mode is 1. Its path row has no click listener,
        // so only the clear row acts.
        if(AppMode.mode == 1){
            groupManager.addSection("控制权限", "ubus");
            groupManager.addItem("ACL文件位置", "/usr/share/rpcd/acl.d/taltazo.json",
                    "aclspath", 2, 0, false, "ubus", null, null);
            groupManager.addItem("清除UBUS访问权限",
                    "点击清除权限", "acls", 2, 0, false, "ubus", mOnClickListener2, null);
            groupManager.attachSection("ubus");
        }


        groupManager.addSection("远程控制", "remote");
        // The switch row is added with no listeners; then the stored flag sets its state and the
        // shared click listener is put on the row, so clicks reach the remoteControl case.
        groupManager.addItem("开启远程控制", "",
                "remoteControl", 2, QMUICommonListItemView.ACCESSORY_TYPE_SWITCH, false, "remote", null, null);
        groupManager.getItem("remoteControl").getSwitch().setChecked(prefs.getBoolean("isRemoteControl", false));
        groupManager.getItem("remoteControl").setOnClickListener(null);
        groupManager.getItem("remoteControl").setOnClickListener(mOnClickListener2);
        // When no address is stored, the detail shows a prompt text instead, and the preference is
        // not written until the user enters a value.
        groupManager.addItem("远程控制地址",
                prefs.getString("remoteUrl", "请填入外网访问路由器的网址"),
                "remoteUrl", 2, 0, false, "remote", mOnClickListener2, null);

        groupManager.attachSection("remote");


        groupManager.addSection("版本", "4");

        firmwareConfig.setLabel("固件版本");
        firmwareConfig.setOptionHolder(firmwareOptions());
        // In AppMode.mode 0 the selection follows MainActivity.routerMode; in any other mode it is
        // fixed at index 3, the last firmware option.
        if(AppMode.mode == 0)
            firmwareConfig.getOptionHolder().setSelectedIndex(MainActivity.routerMode);
        else
            firmwareConfig.getOptionHolder().setSelectedIndex(3);

        groupManager.addItem(firmwareConfig.getTitle(), firmwareConfig.getOptionHolder().getSelectedText(), "firmver",
                10, 1, false, "4", mOnClickListener2, null);


        // The version row is a ConfigItem of element type 9. Its detail is set again after adding,
        // so the row shows the version string whatever addConfigItemWithDependency does with the
        // value.
        ConfigItem checkUpgrade = new ConfigItem();
        checkUpgrade.setKey("checkUpgrade");
        checkUpgrade.setElementType(9);
        checkUpgrade.setLabel("软件版本");
        checkUpgrade.setValue(getAppVersionName(getContext()));
        groupManager.addConfigItemWithDependency(checkUpgrade, null,"4",mOnClickListener2,null);
        groupManager.getItem(checkUpgrade.getKey()).setDetailText(checkUpgrade.getValue());
        // This row uses the checkUpgrade tag, so its clicks go to openReleasePage through the
        // shared listener.
        groupManager.addItem("检查更新", "访问啪嗒路由器发布页面", "checkUpgrade",
                10, 0, false, "4", mOnClickListener2, null);

        groupManager.attachSection("4");

    }



    /**
     * Returns the installed package's versionName, or 1.0 when the package manager cannot find
     * this package; the version code is only logged.
     */
    public String getAppVersionName(Context context) {
        String versionName = "1.0";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            Logger.log("verName:" + pi.versionName + "  " + pi.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    private void initTopBar() {
        mTopBar.setTitle("设置").setTextColor(ThemeColors.textColor);
        mTopBar.setBackgroundDividerEnabled(false);

    }
    /**
     * The tunnel page model: built in loadExtensionConfig, filled by loadSystem, then edited and
     * saved by configureFrp, which checks it for null.
     */
    private JsonPage configFile = null;
    /**
     * Created in loadExtensionConfig and reused by configureFrp for the save step, which relies on
     * that order.
     */
    private ProgressDialog progressDialog = null;
    // 0: open the extension settings page, 1: fetch the Frp page and configure it automatically
    private void loadExtensionConfig(int type) {
        // A JSON array describing extension pages: a heading string first, then one object per
        // page with a title, a page url and an arr list of field rows keyed by setting name. Type
        // 0 hands the whole text to WebTopFragment; type 1 uses only one page object from it.
        String example = "[\"内网穿透\",\n" +
                    "{\n" +
                    "\"title\":\"花生壳内网版\",\n" +
                    "\"url\":\"Advanced_Extensions_phddns.asp\",\n" +
                    "\"arr\":\n" +
                    "[\n" +
                    "[0,\"开关\",0,\"1\"],\n" +
                    "[0,\"启用 花生壳内网版\",1,\"phddns\",\"switch\",\"\"]\n" +
                    "]\n" +
                    "},\n" +
                    "{\n" +
                    "\"title\":\"Ngrok\",\n" +
                    "\"url\":\"Advanced_Extensions_ngrok.asp\",\n" +
                    "\"arr\":\n" +
                    "[\n" +
                    "[0,\"Ngrok 内网穿透\",0,\"1\"],\n" +
                    "[0,\"启用 Ngrok 内网穿透\",1,\"ngrok_enable\",\"switch\",\"\"],\n" +
                    "[0,\"服务器地址\",1,\"ngrok_server\",\"text\",\"ngrok_enable\"],\n" +
                    "[0,\"服务器端口\",1,\"ngrok_port\",\"num\",\"ngrok_enable\"],\n" +
                    "[0,\"服务器 Token\",1,\"ngrok_token\",\"pass\",\"ngrok_enable\"],\n" +
                    "[0,\"系统分配域名映射\",0,\"2\"],\n" +
                    "[0,\"系统分配域名映射\",1,\"ngrok_domain\",\"switch\",\"\"],\n" +
                    "[0,\"协议类型\",1,\"ngrok_domain_type\",\"text\",\"ngrok_domain\"],\n" +
                    "[0,\"本地地址\",1,\"ngrok_domain_lhost\",\"text\",\"ngrok_domain\"],\n" +
                    "[0,\"本地端口\",1,\"ngrok_domain_lport\",\"num\",\"ngrok_domain\"],\n" +
                    "[0,\"分配域名\",1,\"ngrok_domain_sdname\",\"text\",\"ngrok_domain\"],\n" +
                    "[0,\"TCP 端口转发映射\",0,\"3\"],\n" +
                    "[0,\"TCP 端口转发映射\",1,\"ngrok_tcp\",\"switch\",\"\"],\n" +
                    "[0,\"协议类型\",1,\"ngrok_tcp_type\",\"text\",\"ngrok_tcp\"],\n" +
                    "[0,\"本地地址\",1,\"ngrok_tcp_lhost\",\"text\",\"ngrok_tcp\"],\n" +
                    "[0,\"本地端口\",1,\"ngrok_tcp_lport\",\"num\",\"ngrok_tcp\"],\n" +
                    "[0,\"远程端口\",1,\"ngrok_tcp_rport\",\"num\",\"ngrok_tcp\"],\n" +
                    "[0,\"自定义域名映射\",0,\"4\"],\n" +
                    "[0,\"自定义域名映射\",1,\"ngrok_custom\",\"switch\",\"\"],\n" +
                    "[0,\"协议类型\",1,\"ngrok_custom_type\",\"text\",\"ngrok_custom\"],\n" +
                    "[0,\"本地地址\",1,\"ngrok_custom_lhost\",\"text\",\"ngrok_custom\"],\n" +
                    "[0,\"本地端口\",1,\"ngrok_custom_lport\",\"num\",\"ngrok_custom\"],\n" +
                    "[0,\"自定义域名\",1,\"ngrok_custom_hostname\",\"text\",\"ngrok_custom\"],\n" +
                    "\n" +
                    "[0,\"ngrok_script\",1,\"scripts.ngrok_script.sh\",\"area\",\"\"]\n" +
                    "\n" +
                    "]\n" +
                    "},\n" +
                    "{\n" +
                    "\"title\":\"Frp\",\n" +
                    "\"url\":\"Advanced_Extensions_frp.asp\",\n" +
                    "\"arr\":\n" +
                    "[\n" +
                    "[0,\"Frp开关\",0,\"1\"],\n" +
                    "[0,\"启用 Frp 内网穿透\",1,\"frp_enable\",\"switch\",\"\"],\n" +
                    "[0,\"操作\",1,\"updatefrp\",\"submit\",\"\",\"button_updatefrp()\",\"\"],\n" +
                    "[0,\"使用指定版本\",1,\"frp_version\",\"select\",\"\"],\n" +
                    "[0,\"启用 Frpc 客户端\",1,\"frpc_enable\",\"switch\",\"\"],\n" +
                    "[0,\"启用 Frps 服务端\",1,\"frps_enable\",\"switch\",\"\"],\n" +
                    "[0,\"frp_script\",1,\"scripts.frp_script.sh\",\"area\",\"\"]\n" +
                    "]\n" +
                    "},\n" +
                    "{\n" +
                    "\"title\":\"DNSPod\",\n" +
                    "\"url\":\"Advanced_Extensions_DNSPod.asp\",\n" +
                    "\"arr\":\n" +
                    "[\n" +
                    "[0,\"DNSPod 中国版\",0,\"1\"],\n" +
                    "[0,\"启用 DNSPod 中国版 域名解析\",1,\"dnspod_enable\",\"switch\",\"\"],\n" +
                    "[0,\"检查周期(秒)\",1,\"dnspod_interval\",\"num\",\"dnspod_enable\"],\n" +
                    "[0,\"用户名称\",1,\"dnspod_username\",\"text\",\"dnspod_enable\"],\n" +
                    "[0,\"用户密码\",1,\"dnspod_password\",\"pass\",\"dnspod_enable\"],\n" +
                    "[0,\"ID,Token\",1,\"dnspod_Token\",\"text\",\"dnspod_enable\"],\n" +
                    "[0,\"主机头1\",1,\"dnspod_host\",\"text\",\"dnspod_enable\"],\n" +
                    "[0,\"主机域名1\",1,\"dnspod_domian\",\"text\",\"dnspod_enable\"],\n" +
                    "[0,\"主机头2\",1,\"dnspod_host2\",\"text\",\"dnspod_enable\"],\n" +
                    "[0,\"主机域名2\",1,\"dnspod_domian2\",\"text\",\"dnspod_enable\"],\n" +
                    "\n" +
                    "[0,\"DNSPod 国际版\",0,\"2\"],\n" +
                    "[0,\"启用 DNSPod 国际版 域名解析\",1,\"dns_com_pod_enable\",\"switch\",\"\"],\n" +
                    "[0,\"检查周期(秒)\",1,\"dns_com_pod_interval\",\"num\",\"dns_com_pod_enable\"],\n" +
                    "[0,\"用户名称\",1,\"dns_com_pod_username\",\"text\",\"dns_com_pod_enable\"],\n" +
                    "[0,\"用户密码\",1,\"dns_com_pod_password\",\"pass\",\"dns_com_pod_enable\"],\n" +
                    "[0,\"ID,Token\",1,\"dns_com_pod_user_token\",\"text\",\"dns_com_pod_enable\"],\n" +
                    "[0,\"主机头1\",1,\"dns_com_pod_host\",\"text\",\"dns_com_pod_enable\"],\n" +
                    "[0,\"主机域名1\",1,\"dns_com_pod_domian\",\"text\",\"dns_com_pod_enable\"],\n" +
                    "[0,\"主机头2\",1,\"dns_com_pod_host2\",\"text\",\"dns_com_pod_enable\"],\n" +
                    "[0,\"主机域名2\",1,\"dns_com_pod_domian2\",\"text\",\"dns_com_pod_enable\"],\n" +
                    "[0,\"脚本\",0,\"3\"],\n" +
                    "[0,\"DNSPod脚本-基于DNSPod用户API实现的纯Shell动态域名客户端\",1,\"scripts.ddns_script.sh\",\"area\",\"\"]\n" +
                    "]\n" +
                    "},\n" +
                    "{\n" +
                    "\"title\":\"CloudXNS\",\n" +
                    "\"url\":\"Advanced_Extensions_CloudXNS.asp\",\n" +
                    "\"arr\":\n" +
                    "[\n" +
                    "[0,\"CloudXNS设置\",0,\"1\"],\n" +
                    "[0,\"启用 CloudXNS 域名解析\",1,\"cloudxns_enable\",\"switch\",\"\"],\n" +
                    "[0,\"检查周期(秒)\",1,\"cloudxns_interval\",\"num\",\"cloudxns_enable\"],\n" +
                    "[0,\"用户 API_KEY\",1,\"cloudxns_username\",\"text\",\"cloudxns_enable\"],\n" +
                    "[0,\"用户 SECRET_KEY\",1,\"cloudxns_password\",\"pass\",\"cloudxns_enable\"],\n" +
                    "[0,\"ID,Token\",1,\"cloudxns_Token\",\"text\",\"cloudxns_enable\"],\n" +
                    "[0,\"主机头1\",1,\"cloudxns_host\",\"text\",\"cloudxns_enable\"],\n" +
                    "[0,\"主机域名1\",1,\"cloudxns_domian\",\"text\",\"cloudxns_enable\"],\n" +
                    "[0,\"主机头2\",1,\"cloudxns_host2\",\"text\",\"cloudxns_enable\"],\n" +
                    "[0,\"主机域名2\",1,\"cloudxns_domian2\",\"text\",\"cloudxns_enable\"],\n" +
                    "\n" +
                    "[0,\"脚本\",0,\"2\"],\n" +
                    "[0,\"CloudXNS脚本-基于CloudXNS用户API实现的纯Shell动态域名客户端\",1,\"scripts.ddns_script.sh\",\"area\",\"\"]\n" +
                    "]\n" +
                    "},\n" +
                    "{\n" +
                    "\"title\":\"Aliddns\",\n" +
                    "\"url\":\"Advanced_Extensions_aliddns.asp\",\n" +
                    "\"arr\":\n" +
                    "[\n" +
                    "[0,\"Aliddns设置\",0,\"1\"],\n" +
                    "[0,\"启用 Aliddns 域名解析\",1,\"aliddns_enable\",\"switch\",\"\"],\n" +
                    "[0,\"检查周期(秒)\",1,\"aliddns_interval\",\"num\",\"aliddns_enable\"],\n" +
                    "[0,\"解析TTL(秒)\",1,\"aliddns_ttl\",\"num\",\"aliddns_enable\"],\n" +
                    "[0,\"Access Key ID\",1,\"aliddns_ak\",\"text\",\"aliddns_enable\"],\n" +
                    "[0,\"Access Key Secret\",1,\"aliddns_sk\",\"pass\",\"aliddns_enable\"],\n" +
                    "[0,\"主机头1\",1,\"aliddns_name\",\"text\",\"aliddns_enable\"],\n" +
                    "[0,\"主机域名1\",1,\"aliddns_domain\",\"text\",\"aliddns_enable\"],\n" +
                    "[0,\"主机头2\",1,\"aliddns_name2\",\"text\",\"aliddns_enable\"],\n" +
                    "[0,\"主机域名2\",1,\"aliddns_domain2\",\"text\",\"aliddns_enable\"],\n" +
                    "\n" +
                    "[0,\"脚本\",0,\"2\"],\n" +
                    "[0,\"Aliddns 脚本-基于 Aliddns 用户 API 实现的纯 Shell 动态域名客户端\",1,\"scripts.ddns_script.sh\",\"area\",\"\"]\n" +
                    "]\n" +
                    "},\n" +
                    "{\n" +
                    "\"title\":\"Cloudflare\",\n" +
                    "\"url\":\"Advanced_Extensions_cloudflare.asp\",\n" +
                    "\"arr\":\n" +
                    "[\n" +
                    "[0,\"Cloudflare设置\",0,\"1\"],\n" +
                    "[0,\"启用 Cloudflare 域名解析\",1,\"cloudflare_enable\",\"switch\",\"\"],\n" +
                    "[0,\"检查周期(秒)\",1,\"cloudflare_interval\",\"num\",\"cloudflare_enable\"],\n" +
                    "[0,\"用户 Email Address\",1,\"cloudflare_Email\",\"text\",\"cloudflare_enable\"],\n" +
                    "[0,\"用户 Global API Key\",1,\"cloudflare_Key\",\"pass\",\"cloudflare_enable\"],\n" +
                    "[0,\"主机头1\",1,\"cloudflare_host\",\"text\",\"cloudflare_enable\"],\n" +
                    "[0,\"主机域名1\",1,\"cloudflare_domian\",\"text\",\"cloudflare_enable\"],\n" +
                    "[0,\"主机头2\",1,\"cloudflare_host2\",\"text\",\"cloudflare_enable\"],\n" +
                    "[0,\"主机域名2\",1,\"cloudflare_domian2\",\"text\",\"cloudflare_enable\"],\n" +
                    "[0,\"脚本\",0,\"2\"],\n" +
                    "[0,\"Cloudflare脚本-基于cloudflare用户API实现的纯Shell动态域名客户端\",1,\"scripts.ddns_script.sh\",\"area\",\"\"]\n" +
                    "]\n" +
                    "},\n" +
                    "{\n" +
                    "\"title\":\"QCloud\",\n" +
                    "\"url\":\"Advanced_Extensions_qcloud.asp\",\n" +
                    "\"arr\":\n" +
                    "[\n" +
                    "[0,\"QCloud设置\",0,\"1\"],\n" +
                    "[0,\"启用 qcloud 域名解析\",1,\"qcloud_enable\",\"switch\",\"\"],\n" +
                    "[0,\"检查周期(秒)\",1,\"qcloud_interval\",\"num\",\"qcloud_enable\"],\n" +
                    "[0,\"解析TTL(秒)\",1,\"qcloud_ttl\",\"num\",\"qcloud_enable\"],\n" +
                    "[0,\"Access Key ID\",1,\"qcloud_ak\",\"pass\",\"qcloud_enable\"],\n" +
                    "[0,\"Access Key Secret\",1,\"qcloud_sk\",\"text\",\"qcloud_enable\"],\n" +
                    "[0,\"主机头1\",1,\"qcloud_name\",\"text\",\"qcloud_enable\"],\n" +
                    "[0,\"主机域名1\",1,\"qcloud_domain\",\"text\",\"qcloud_enable\"],\n" +
                    "[0,\"主机头2\",1,\"qcloud_name2\",\"text\",\"qcloud_enable\"],\n" +
                    "[0,\"主机域名2\",1,\"qcloud_domain2\",\"text\",\"qcloud_enable\"],\n" +
                    "[0,\"主机头3(IPV6)\",1,\"qcloud_name6\",\"text\",\"qcloud_enable\"],\n" +
                    "[0,\"主机域名2(IPV6)\",1,\"qcloud_domain6\",\"text\",\"qcloud_enable\"],\n" +
                    "[0,\"脚本\",0,\"2\"],\n" +
                    "[0,\"qcloud 脚本-基于 qcloud 用户 API 实现的纯 Shell 动态域名客户端\",1,\"scripts.ddns_script.sh\",\"area\",\"\"]\n" +
                    "]\n" +
                    "}\n" +
                    "]";
        // Any type other than 0 or 1 does nothing.
        if(type == 0){
            startFragment(WebTopFragment.newInstance(example));
        }else if(type == 1){
            try {
                JSONArray jsonArray = new JSONArray(example);
                // Index 0 is the heading string, so indexes 1, 2 and 3 are the first three page
                // objects. Index 3 is the page with url Advanced_Extensions_frp.asp and rows
                // frp_enable, frp_version and scripts.frp_script.sh; getString returns that
                // object's JSON text, which JsonPage parses.
                example = jsonArray.getString(3);
                configFile = new JsonPage(example);

                progressDialog = new ProgressDialog.Builder(getActivity()).setIconType(1)
                        .setMessage("正在获取Frp数据...").create();
                progressDialog.show();
                // loadSystem is given configFile, and the callback reads the script from
                // configFile rather than from the payload, so it relies on the load having filled
                // configFile's items. The dialog is dismissed before any branch runs.
                GlobalState.client.loadSystem(new ResultCallback2() {
                    @Override
                    public void onResponse(UbusResponse response) {
                        progressDialog.dismiss();
                        if(response.isDone()){
                            JsonPage json = (JsonPage)response.getPayload();
                            if(json.status.equals("ok")){
                                String content = configFile.getItem("scripts.frp_script.sh").getValue();
                                // An empty script means the router returned no tunnel script, so
                                // automatic setup stops and the user is asked to enable it by hand
                                // first.
                                if (content.length() != 0) {
                                    configureFrp();
                                } else{
                                    Toast.makeText(getContext(), "配置失败,请手动开启Frp后再尝试!", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }else{
                                Toast.makeText(getContext(), json.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                        }

                    }
                }, configFile);
            } catch (Exception e) {
                // Errors from parsing or from starting the load are only printed to the log, and
                // the user gets no message.
                e.printStackTrace();
            }

        }

    }

    /**
     * Edits configFile in place and then saves it to the router. It selects the 0.16.1 version
     * option, turns the two enable keys on, rewrites the script's [common] block with fixed server
     * settings, and inserts an http proxy section named after the remote host label. It runs only
     * from loadExtensionConfig's success path, after the progress dialog exists.
     */
    private void configureFrp(){
        if(configFile == null)
            Toast.makeText(getContext(), "配置出错!", Toast.LENGTH_SHORT).show();

        else{
            try{
                ConfigItem item = configFile.getItem("frp_version");
                if(item != null){
                    // findIndex looks the option up by its text; the index it returns is logged
                    // and selected as is.
                    int value = item.getOptionHolder().findIndex("0.16.1");
                    Logger.log("value:" + value);
                    item.getOptionHolder().setSelectedIndex(value);
                }
                // Values are strings, and 1 switches these two keys on. getItem results are used
                // here without null checks, so a missing key throws into the catch below and shows
                // the manual-setup toast.
                configFile.getItem("frp_enable").setValue("1");
                configFile.getItem("frpc_enable").setValue("1");
                String content = configFile.getItem("scripts.frp_script.sh").getValue();
                String scr;
                // The [common] block runs from its header to the next '[' after the header, or to
                // the end of the script when no section follows. That
                // whole span is replaced by the server settings below, and whatever sections
                // follow it are kept as they are.
                int a = content.indexOf("[common]");
                int b = content.indexOf("[", a + "[common]".length());
                if (b < 0) b = content.length();
                StringBuilder sb = new StringBuilder(content);
                scr="[common]\nserver_addr = frp.tunnel.example\n" +
                        "server_port = 7000\n" +
                        "privilege_token = YOUR_FRP_TOKEN\n\n";
                // Replacing the span from a to b swaps the whole old block for the new one; later
                // sections keep their text because they start at b.
                sb.replace(a, b, scr);

                String name;
                name = RouterPrefs.getRouterPrefs(getContext())
                        .getString("remoteUrl", "");
                if(name.contains("."))
                    name = name.substring(name.indexOf("://")+3, name.indexOf("."));
                content = sb.toString();
                // Positions are found again on the edited text because the replacement changed its
                // length. b now points just past the new [common] block, so the proxy section goes
                // before any kept section, or at the end.
                a = content.indexOf("[common]");
                b = content.indexOf("[", a + "[common]".length());
                if (b < 0) b = content.length();
                sb = new StringBuilder(content);

                String sre;
                // The section is named after the host label, uses it as the subdomain, and points
                // at port 80 on the router's gateway address.
                sre = "[" + name + "]\n";
                sre += "type = http\n";
                sre += "local_port = 80\n";
                sre += "local_ip = " + RouterUrls.getGatewayUrl(getContext()) +"\n";
                sre += "use_gzip = true\n";
                sre += "subdomain = " + name + "\n\n";
                sb.insert(b, sre);
                // The edited script is written back into configFile's item, which saveSystem then
                // sends.
                configFile.getItem("scripts.frp_script.sh").setValue(sb.toString());
                // Reuses the dialog from loadExtensionConfig, which was dismissed when the load
                // finished.
                progressDialog.setMessage("正在修改Frp脚本...");
                progressDialog.show();
                GlobalState.client.saveSystem(new ResultCallback2() {
                    @Override
                    public void onResponse(UbusResponse response) {
                        progressDialog.dismiss();
                        if(response.isDone()){
                            Toast.makeText(getActivity(), "已修改完成,请等待Frp重启.如果无法穿透,请手动修改Frp脚本.", Toast.LENGTH_LONG)
                                    .show();
                        }else{
                            Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, configFile);
            } catch (Exception e) {
                // Any exception during the edit lands here, and the user is pointed to manual
                // setup.
                Toast.makeText(getContext(), "出现错误,无法完成配置。请使用手动配置", Toast.LENGTH_SHORT)
                        .show();
                e.printStackTrace();
            }
        }

    }
    /**
     * Created in initGroupList, and the listeners fetch rows from it by key; they run only after
     * it exists.
     */
    private SettingListManager groupManager;
    /**
     * Holds the firmware choice list: initGroupList sets its label and options, and the firmver
     * case updates its selection.
     */
    private ConfigItem firmwareConfig = new ConfigItem();

    /**
     * The firmware choices; a choice's value, the same as its index, is stored as router_type.
     */
    public static OptionList firmwareOptions() {
        // Texts and values are parallel lists, so the text at index i pairs with the value i as a
        // string.
        OptionList lst = new OptionList();
        ArrayList<String> a = new ArrayList<>();
        a.add("Padavan原版固件");
        a.add("hiboyhiboyhiboy固件");
        a.add("荒野无灯固件");
        a.add("OpenWrt");
        lst.setTexts(a);
        ArrayList<String> a2 = new ArrayList<>();
        a2.add("0");
        a2.add("1");
        a2.add("2");
        a2.add("3");
        lst.setValues(a2);
        return lst;
    }

    /**
     * Stores the given string under json and the position under index in the arguments bundle.
     */
    public static HomeSettingsFragment newInstance(String url, int position) {
        HomeSettingsFragment fragment = new HomeSettingsFragment();
        Bundle args = new Bundle();
        args.putString("json", url);
        args.putInt("index", position);
        fragment.setArguments(args);
        Logger.log("newInstance HomeChartFragment");
        return fragment;
    }

    /**
     * Empty hooks; onLeave forwards to onHide, so leaving the page does nothing here.
     */
    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.log("onDestroyView HomeChartFragment");

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("onDestroy HomeChartFragment");
    }

    @Override
    public void onLeave() {
        onHide();
    }

    /**
     * Filled by ButterKnife.bind in createView from the inflated layout; null before that call.
     */
    @BindView(R.id.topbar)
    QMUITopBar mTopBar;


    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;

    @BindView(R.id.pull_to_refresh)
    QMUIPullRefreshLayout pullRefreshLayout;



    /**
     * Asks first, and only result 1 builds an ACTION_VIEW intent for the release page.
     * startActivity throws ActivityNotFoundException if no installed app can handle it.
     */
    private void openReleasePage() {
        showMessageDialog("提示", "将使用默认浏览器访问软件发布页面", "打开", "取消", new ResultCallback() {
            @Override
            public void onResult(Object result) {
                if((int)result == 1){
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    String str2 = "http://www.right.com.cn/forum/thread-315066-1-1.html";
                    Uri content_url = Uri.parse(str2);
                    intent.setData(content_url);
                    startActivity(intent);
                }
            }
        });

    }

}
