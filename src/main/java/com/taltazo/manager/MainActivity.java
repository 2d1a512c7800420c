/*
 * Runs the router management screen and keeps its link to the router alive. onCreate reads the
 * router type and credentials, adds a HomeFragment on first start, and branches on AppMode.mode.
 * In mode 1 it logs in over ubus and checks permissions before syncing network config and starting
 * the timer; in any other mode it starts the timer at once. A java.util.Timer posts a Message
 * every 3 s to MainHandler, whose onTimerTick refreshes the home charts and sends a heartbeat
 * every 60th tick. A refused permission check can lead to enableAcl, which writes an rpcd ACL file
 * over SSH and retries the login.
 */
package com.taltazo.manager;

import android.Manifest;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.taltazo.manager.asus.OpenWrtService;
import com.taltazo.manager.base.ResultCallback;
import com.taltazo.manager.bean_openwrt.JsonRpcRequest;
import com.taltazo.manager.bean_openwrt.LoginBean;
import com.taltazo.manager.bean_openwrt.SystemInfoBean;
import com.taltazo.manager.bean_openwrt.UbusCommonBean;
import com.taltazo.manager.bean_openwrt.UbusResponse;
import com.taltazo.manager.callback.ResultCallback2;
import com.taltazo.manager.config.BaseModel;
import com.taltazo.manager.config.Credentials;
import com.taltazo.manager.config.GlobalState;
import com.taltazo.manager.config.SystemInfo;
import com.taltazo.manager.config.TrafficStats;
import com.taltazo.manager.logging.AppMode;
import com.taltazo.manager.logging.Logger;
import com.taltazo.manager.logging.ProgressDialog;
import com.taltazo.manager.ssh.CommandCallback;
import com.taltazo.manager.ssh.ShellCallback;
import com.taltazo.manager.ssh.SshCommandExecutor;
import com.taltazo.manager.ssh.SshConfig;
import com.taltazo.manager.util.ArrayUtils;
import com.taltazo.manager.util.RouterPrefs;
import com.taltazo.manager.util.RouterUrls;
import com.taltazo.manager.util.MacVendorDatabase;
import com.taltazo.manager.views.HomeFragment;
import com.taltazo.manager.views.base.BaseBrowserFragment;
import com.taltazo.manager.views.base.BaseFragment;
import com.taltazo.manager.views.base.BaseFragmentActivity;
import com.taltazo.manager.views.common.FileBrowserFragment;
import com.taltazo.manager.views.common.FileBrowserFragment2;
import com.taltazo.manager.views.common.FragmentFTP;
import com.taltazo.manager.views.common.FragmentSSH;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import lecho.lib.hellocharts.model.SliceValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity {

    private static String TAG = "MainActivity";

    /**
     * Polled on every timer tick; when true, the tick clears it and calls syncNetworkConfig again.
     */
    public static boolean vlanChanged = false;
    /**
     * Router type read from RouterPrefs in onCreate and kept in a static field.
     */
    public static int routerMode = 0;

    /**
     * Both are requested together with request code 1, but requestStoragePermission checks only
     * the read permission before asking.
     */
    private static String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Shared by the tick schedule; it is cancelled by showSessionExpired, the back-press exit and
     * onDestroy, and a cancelled java.util.Timer accepts no new tasks.
     */
    private final Timer timer = new Timer();
    /**
     * Stays null until startHeartbeat runs; the null check there keeps at most one task scheduled,
     * although startHeartbeat is reached from both onCreate and checkUbusPermission.
     */
    private TimerTask heartbeatTask = null;
    /**
     * Filled from the intent extras "name" and "pass" in onCreate.
     */
    private Credentials routerSession = new Credentials();
    /**
     * Replaced in onCreate by the intent's "title" extra, which getStringExtra returns as null
     * when the extra is absent.
     */
    private String title = "My Router";
    public String pendingMessage = "";
    public SystemInfo systemInfo = new SystemInfo();
    public SystemInfo lastSystemInfo = new SystemInfo();
    public TrafficStats statusInfo = new TrafficStats();
    public ArrayList<Float> loadHistory = new ArrayList<>();
    public ArrayList<Float> memoryHistory = new ArrayList<>();
    public List<SliceValue> loadLines = new ArrayList<>();
    public List<SliceValue> memoryLines = new ArrayList<>();
    /**
     * Counts timer ticks from 1 to 60; see onTimerTick for how it wraps.
     */
    private int heartbeatCounter = 1;
    /**
     * Set the first time showSessionExpired shows its alert, so later calls do nothing.
     */
    private boolean sessionExpired = false;
    /**
     * Shared dialog. enableAcl and disableAcl replace it, so showProgress, hideProgress and
     * showUbusError act on whichever instance was created last.
     */
    ProgressDialog progressDialog = null;
    /**
     * Created while the activity is constructed on the main thread, so messages posted from the
     * timer thread are handled on the main thread.
     */
    private final MainHandler handler = new MainHandler(this);

    /**
     * Static with a weak reference, so queued tick messages do not keep a finished activity
     * reachable; each message becomes one onTimerTick call.
     */
    private static class MainHandler extends Handler {
        private final WeakReference<FragmentActivity> activityRef;

        public MainHandler(FragmentActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null once the activity has been collected; the message is then dropped.
            FragmentActivity activity = activityRef.get();
            if (activity != null) {
                ((MainActivity) activity).onTimerTick();
            }
        }
    }

    /**
     * Requests the config named by the R.string.network resource and saves two JSON arrays of
     * [label, value] pairs under "vlan" and "ifaces" in the "selections" preferences. For example,
     * a section {".type":"switch_vlan","vlan":"2"} adds ["eth0.2","eth0.2"], and an interface
     * section named "wan" adds ["WAN","wan"].
     */
    public void syncNetworkConfig(){
        final UbusCommonBean commonBean = new UbusCommonBean(ArrayUtils.getString(this, R.string.network));
        commonBean.setErrorMessage(null);
        GlobalState.client.onUpdate(new ResultCallback2() {
            @Override
            public void onResponse(UbusResponse response) {
                if (response.isOk()) {
                    try {
                        commonBean.handleResponse(response.getJson());
                        // JSONObject.names() returns null for an empty object; the exception that
                        // length() then throws is caught below, and nothing is stored.
                        JSONArray jsonKeys = commonBean.getResult().names();
                        JSONArray vLanArray = new JSONArray();
                        JSONArray ifaceArray = new JSONArray();
                        for (int i = 0; i < jsonKeys.length(); i++) {
                            JSONObject item = commonBean.getResult().getJSONObject(jsonKeys.getString(i));
                            // getString throws if a section has no ".type". That aborts the whole
                            // loop, so the preferences keep their previous values.
                            if (item.getString(".type").equals("switch_vlan")) {
                                JSONArray vLanItem = new JSONArray();
                                vLanItem.put("eth0." + item.getString("vlan"));
                                vLanItem.put("eth0." + item.getString("vlan"));
                                vLanArray.put(vLanItem);
                            } else if (item.getString(".type").equals("interface") && !item.getString(".name").equals(commonBean.getSkip())) {
                                JSONArray ifaceItem = new JSONArray();
                                ifaceItem.put(item.getString(".name").toUpperCase());
                                ifaceItem.put(item.getString(".name"));
                                ifaceArray.put(ifaceItem);
                            }
                        }
                        Logger.log(vLanArray.toString(), ifaceArray.toString());
                        // Both keys are written in one editor; apply() stores them asynchronously.
                        SharedPreferences p = getSharedPreferences("selections", MODE_PRIVATE);
                        SharedPreferences.Editor editor = p.edit();
                        editor.putString("vlan", vLanArray.toString());
                        editor.putString("ifaces", ifaceArray.toString());
                        editor.apply();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        },commonBean);
    }

    public void requestStoragePermission() {
        int permissionStatus = ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionStatus !=PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,storagePermissions,1);
        }
    }

    /**
     * Logs in over SSH with the stored router credentials, deletes the ACL file and restarts rpcd,
     * then calls the client's reboot. In mode 1 it also destroys the ubus session, and the
     * activity finishes either way.
     */
    public void disableAcl(){
        // Replaces the shared dialog field, so the callbacks below and any later hideProgress
        // dismiss this instance.
        progressDialog = new ProgressDialog.Builder(this).setStyle(1).setMessage("正在连接ssh服务...")
                .create();
        final SshCommandExecutor executor = SshCommandExecutor.getInstance();
        SharedPreferences preferences = RouterPrefs.getRouterPrefs(getBaseContext());
        executor.setConnectInfo(new SshConfig(preferences.getString("name",""),
                preferences.getString("pass",""), RouterUrls.getServerHost(getBaseContext()).split(":")[0],
                Integer.valueOf(preferences.getString("ssh_port","22"))));
        executor.setConnectCallback(new ShellCallback() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onSuccess(String msg) {
                // rpcd restart runs in the background with "&", so the script reaches "exit"
                // without waiting for it, and the shell session ends.
                executor.runCommand("rm /usr/share/rpcd/acl.d/taltazo.json \nrpcd restart&\nexit\n",new CommandCallback() {
                    @Override
                    public void onError() {
                        progressDialog.dismiss();
                        showToast("清除ACl失败!");
                    }

                    @Override
                    public void onStart() {
                        progressDialog.setMessage("正在清除ACL文件/usr/share/rpcd/acl.d/taltazo.json");
                    }

                    @Override
                    public void onOutput(String s) {
                        // The SSH link is closed as soon as the command produces output, before
                        // the logout requests start.
                        executor.disconnect();
                        showToast("ACl配置文件已清除");
                        progressDialog.setMessage("正在注销,请稍后...");
                        progressDialog.setCancelable(true);
                        // While the dialog is up, cancelling it aborts the client's pending
                        // requests.
                        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                GlobalState.client.cancelRequests();
                            }
                        });
                        // The reboot response is not inspected; the callback moves on to the
                        // session cleanup whatever the result.
                        GlobalState.client.reboot(new ResultCallback2() {
                            @Override
                            public void onResponse(UbusResponse response) {
                                // mode 1 is OpenWrt: its ubus session is destroyed before leaving
                                if (AppMode.mode == 1){
                                    UbusCommonBean logoutBean = new UbusCommonBean();
                                    try {
                                        // Builds a ubus "session destroy" call. If building it
                                        // throws JSONException, the activity still finishes.
                                        logoutBean.setCallParams(0,"call","session","destroy");
                                        GlobalState.client.onUpdate(new ResultCallback2() {
                                            @Override
                                            public void onResponse(UbusResponse response) {
                                                progressDialog.dismiss();
                                                finish();
                                            }
                                        },logoutBean);
                                    } catch (JSONException ex) {
                                        finish();
                                        progressDialog.dismiss();
                                        ex.printStackTrace();
                                    }
                                }else {
                                    progressDialog.dismiss();
                                    finish();
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                // The SSH connection failed: the dialog is closed and the activity stays open.
                Logger.log("ssh connect","fail");
                progressDialog.dismiss();
                showToast("ssh 连接失败!");
            }
        });
        executor.connect();
    }

    /**
     * Logs in over SSH, writes an rpcd ACL file, restarts rpcd, then calls connectUbus so the
     * login and permission check run again.
     */
    public void enableAcl(){
        progressDialog = new ProgressDialog.Builder(this).setStyle(1).setMessage("正在连接ssh服务...")
                .create();
        final SshCommandExecutor executor = SshCommandExecutor.getInstance();
        SharedPreferences preferences = RouterPrefs.getRouterPrefs(getBaseContext());
        executor.setConnectInfo(new SshConfig(preferences.getString("name",""),
                preferences.getString("pass",""), RouterUrls.getServerHost(getBaseContext()).split(":")[0],
                Integer.valueOf(preferences.getString("ssh_port","22"))));
        executor.setConnectCallback(new ShellCallback() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onSuccess(String msg) {
                // The heredoc writes everything between "<<EOF" and the closing "EOF" line into
                // the file. The "superuser" role gets read access to uci, system info/board and
                // network.device status, and write access to uci. Then rpcd is restarted in the
                // background and the shell exits.
                String aclString = "cat >/usr/share/rpcd/acl.d/taltazo.json <<EOF\n" +
                        "{\n" +
                        "        \"superuser\": {\n" +
                        "                \"description\": \"Super user access role\",\n" +
                        "                \"read\": {\n" +
                        "                        \"ubus\": {\n" +
                        "                                \"uci\":[ \"*\" ],\n" +
                        "                                \"system\": [ \"info\",\"board\" ],\n" +
                        "                                \"network.device\": [ \"status\" ]\n" +
                        "                        },\n" +
                        "                        \"uci\": [ \"*\" ]\n" +
                        "                },\n" +
                        "                \"write\": {\n" +
                        "                        \"ubus\":{\n" +
                        "                                \"uci\":[ \"*\" ]\n" +
                        "                        },\n" +
                        "                        \"uci\": [ \"*\" ]\n" +
                        "                }\n" +
                        "        }\n" +
                        "}\n" +
                        "EOF\n" +
                        "rpcd restart&\n" +
                        "exit\n";
                executor.runCommand(aclString,new CommandCallback() {
                    @Override
                    public void onError() {
                        progressDialog.dismiss();
                        showToast("修改ACl失败!");
                    }

                    @Override
                    public void onStart() {
                        progressDialog.setMessage("正在添加ACL文件/usr/share/rpcd/acl.d/taltazo.json");
                    }

                    @Override
                    public void onOutput(String s) {
                        // The dialog is dismissed before connectUbus, which shows the same shared
                        // dialog again through showProgress.
                        progressDialog.dismiss();
                        executor.disconnect();
                        // connectUbus acts only in mode 1, which is the only mode that reaches
                        // enableAcl through checkUbusPermission.
                        connectUbus();
                        showToast("写入ACl成功,文件位置：/usr/share/rpcd/acl.d/taltazo.json,请等待连接...");
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                Logger.log("ssh connect","fail");
                progressDialog.dismiss();
                showToast("ssh 连接失败!");
            }
        });
        executor.connect();
    }

    /**
     * Uses the base context with LENGTH_LONG, so it works from the callbacks without needing a
     * fragment.
     */
    public void showToast(String message){
        Toast.makeText(getBaseContext(),message,Toast.LENGTH_LONG).show();
    }

    @Override
    protected int getContainerId() {
        // The container that onCreate adds HomeFragment into.
        return R.id.router;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        routerMode = RouterPrefs.getRouterType(getBaseContext());
        title = getIntent().getStringExtra("title");
        routerSession.setUsername(getIntent().getStringExtra("name"));
        routerSession.setPassword(getIntent().getStringExtra("pass"));
        // After recreation the FragmentManager restores the existing HomeFragment, so it is added
        // only on a fresh start to avoid a duplicate.
        if (savedInstanceState == null) {
            // The HomeFragment gets the title, a 0 argument, and the aria2 and FTP visibility
            // prefs.
            HomeFragment frag = HomeFragment.newInstance(title,0,
                    RouterPrefs.isAria2Shown(getBaseContext()),RouterPrefs.isFtpShown(getBaseContext()));
            getSupportFragmentManager().beginTransaction().
                    add(getContainerId(), frag, frag.getClass().getSimpleName())
                    .addToBackStack(frag.getClass().getSimpleName())
                    .commit();
        }
        initUtils();
        // Must exist before connectUbus, which calls showProgress on it; it is not cancelable, so
        // the user waits for the login result.
        progressDialog = new ProgressDialog.Builder(this).setStyle(1)
                .setMessage("正在加载").create();
        progressDialog.setCancelable(false);
        SharedPreferences pref = RouterPrefs.getRouterPrefs(getBaseContext());
        SharedPreferences.Editor edit = pref.edit();
        // In mode 1 the heartbeat is not started here; checkUbusPermission starts it only after
        // the permission check passes.
        if (AppMode.mode == 1){
            connectUbus();
            edit.putString("os_type","openwrt");
            edit.apply();
        }else {
            startHeartbeat();
            edit.putString("os_type","padavan");
            edit.apply();
        }
    }

    /**
     * Sends a LoginBean with the client's credentials and handles the reply by status. Status -1
     * shows a toast only. HTTP 200 with a result array whose first element is 0 counts as success
     * and goes on to checkUbusPermission. Anything else calls showUbusError, which ends with
     * finish().
     */
    private void connectUbus(){
        if (AppMode.mode == 1){
            showProgress();
            ((OpenWrtService) GlobalState.client).onUpdate(new ResultCallback2() {
                @Override
                public void onResponse(UbusResponse response) {
                    // This branch does not call showUbusError, so the progress dialog stays open.
                    if (response.getStatus() == -1){
                        Toast.makeText(getBaseContext(),"未知错误!",Toast.LENGTH_SHORT).show();
                    }else if (response.getStatus() == HttpURLConnection.HTTP_OK){
                        try {
                            if (response.isOk()){
                                JSONArray res = response.getResultArray();
                                // The first element of the result array is the status code; a
                                // nonzero value is shown by name through getStatusName.
                                if (res.getInt(0) == 0){
                                    // The session id is taken only from a reply with id 1. It is
                                    // stored statically in JsonRpcRequest for the requests that
                                    // follow.
                                    if (response.getJson().getInt("id") == 1)
                                      JsonRpcRequest.sessionId = res.getJSONObject(1).getString("ubus_rpc_session");
                                    Toast.makeText(getBaseContext(),"Ubus 连接成功!",Toast.LENGTH_SHORT).show();
                                    // The progress dialog stays open; checkUbusPermission hides it
                                    // when its own reply arrives.
                                    checkUbusPermission();
                                }else {
                                    showUbusError();
                                    Toast.makeText(getBaseContext(),"ERR:"
                                            + response.getStatusName(res.getInt(0)),Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                showUbusError();
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            Toast.makeText(getBaseContext(),"未知错误!",Toast.LENGTH_SHORT).show();
                            showUbusError();
                        }
                    }else {
                        Toast.makeText(getBaseContext(),"Ubus连接失败!",Toast.LENGTH_SHORT).show();
                        showUbusError();
                    }
                }
            },new LoginBean(GlobalState.client.getUsername(),GlobalState.client.getPassword()));
        }
    }

    /**
     * Needs at least one fragment, with the first a BaseFragment; otherwise get(0) or the cast
     * throws. Confirming the alert finishes the activity.
     */
    private void showUbusError() {
        progressDialog.dismiss();
        ((BaseFragment) getSupportFragmentManager().getFragments().get(0)).showAlert("提示",
                "连接ubus失败，请确定您已经安装[uhttpd-mod-ubus]模块!","确定",new ResultCallback() {
                    @Override
                    public void onResult(Object data) {
                        finish();
                    }
                });
    }

    private void showProgress(){
        progressDialog.show();
    }

    private void hideProgress(){
        progressDialog.dismiss();
    }

    /**
     * The vendor database is opened and closed at once, so whatever open() prepares is done during
     * startup.
     */
    public void initUtils(){
        MacVendorDatabase macVendorDatabase = new MacVendorDatabase(this);
        macVendorDatabase.open();
        macVendorDatabase.close();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /**
     * Sends a SystemInfoBean request and then a reset without waiting for the first reply, so the
     * two replies may arrive in either order. Only the first reply is checked; a failure shows a
     * toast.
     */
    private void sendHeartbeat(){
        GlobalState.client.onUpdate(new ResultCallback2() {
            @Override
            public void onResponse(UbusResponse response) {
                if (response.isOk()){
                    Logger.log("heartbeat......connection ok!");
                }else {
                    Logger.log("heartbeat......connection fail!");
                    Toast.makeText(getBaseContext(),"连接出错！",Toast.LENGTH_LONG).show();
                }
            }
        },new SystemInfoBean());
        GlobalState.client.reset(new ResultCallback2() {
            @Override
            public void onResponse(UbusResponse response) {

            }
        });
    }

    /**
     * Calls reloadAll and sorts the reply into one of three cases. (1) HTTP 200 with a JSON-RPC
     * "error": -32002 offers enableAcl, any other code shows the ubus error. (2) isOk(): a reset
     * follows, and if it completes the config is synced and the heartbeat starts. (3) Anything
     * else: error code 6 is shown as a permission refusal, other failures as the ubus error.
     */
    private void checkUbusPermission(){
        // Read once before the request, so the callbacks use the fragment that was first when the
        // check began.
        final BaseFragment fragment = (BaseFragment)getSupportFragmentManager().getFragments().get(0);
        GlobalState.client.reloadAll(new ResultCallback2() {
            @Override
            public void onResponse(UbusResponse response) {
                if (response.getStatus() == HttpURLConnection.HTTP_OK
                        && response.getJson().has("error")) {
                    try {
                        // -32002: the request was refused for lack of ACL permission
                        if (response.getJson().getJSONObject("error").getInt("code") == -32002){
                            hideProgress();
                        fragment.showOptionDialog("提示", "ubus请求权限失败，您可能未设置ACL访问控制!是否开启ACL访问控制权限？\n(需要SSH服务开启，端口使用22)",
                                "开启", "取消", new ResultCallback() {
                                    @Override
                                    public void onResult(Object data) {
                                        // 1 is the positive button; any other choice finishes the
                                        // activity.
                                        if ((int) data == 1) {
                                            enableAcl();
                                        }else {
                                            finish();
                                        }
                                    }
                                });
                        } else {
                            showUbusError();
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        hideProgress();
                    }
                }else if (response.isOk()){
                    // The reset reply decides the outcome: if it is not done, the session is
                    // treated as expired.
                    GlobalState.client.reset(new ResultCallback2() {
                        @Override
                        public void onResponse(UbusResponse response) {
                            if (response.isDone()){
                            syncNetworkConfig();
                            startHeartbeat();
                            }else {
                                showSessionExpired();
                            }
                            // Hidden on both reset outcomes, after the sync or the expiry alert
                            // has started.
                            hideProgress();
                        }
                    });
                }else {
                    hideProgress();
                    if (response.getErrorCode() == 6) {
                        fragment.showAlert("提示",
                                "ubus请求权限失败，您可能未设置ACL访问控制!", "确定", new ResultCallback() {
                                    @Override
                                    public void onResult(Object data) {
                                        finish();
                                    }
                                });
                    } else {
                        showUbusError();
                    }

                }
            }
        });

    }

    /**
     * Stops all further ticks by cancelling the timer, then shows one alert whose confirmation
     * finishes the activity. Once the timer is cancelled, startHeartbeat could not schedule again.
     */
    private void showSessionExpired(){
        if (!sessionExpired){
            BaseFragment fragment = (BaseFragment) getSupportFragmentManager().getFragments().get(0);
        timer.cancel();
        fragment.showAlert("提示", "您登录信息可能已过期，请重新登录!",
                "确定", new ResultCallback() {
                    @Override
                    public void onResult(Object data) {
                    finish();
                    }
                });
            sessionExpired = true;
        }
    }

    /**
     * Runs on the main thread for each 3 s tick. A null client is treated as an expired session.
     * The charts refresh only while the first fragment's class is exactly HomeFragment; a subclass
     * does not match.
     */
    private void onTimerTick(){
        if (GlobalState.client == null){
            showSessionExpired();
            return;
        }else {
            // a heartbeat goes out on every 60th tick
            if (heartbeatCounter % 60 == 0){
                // The counter runs from 1 to 60. Ticks that find it at 1 to 59 only increment it;
                // at 60 it resets to 1. With the first tick at 0 s, the first heartbeat goes out
                // on tick 60 (177 s) and then every 60 ticks (180 s).
                heartbeatCounter = 1;
                sendHeartbeat();
            }else {
                heartbeatCounter++;
            }
            if (MainActivity.vlanChanged){
                // The flag is cleared before the sync, so if it is set again while the request
                // runs, the next tick syncs once more.
                MainActivity.vlanChanged = false;
                syncNetworkConfig();
            }
            BaseFragment fragment = (BaseFragment) getSupportFragmentManager().getFragments().get(0);
            if (fragment.getClass().equals(HomeFragment.class)) {
                final HomeFragment homeFragment = (HomeFragment) fragment;
                GlobalState.client.loadStatus(new ResultCallback2() {
                    @Override
                    public void onResponse(UbusResponse response) {
                    if (response.isDone()){
                        // The loadStatus payload is cast to TrafficStats and drawn as chart 0, but
                        // only when its status is "ok".
                        TrafficStats config = (TrafficStats)response.getPayload();
                        if (config.status.equals("ok")){
                            homeFragment.setChartData(config,0);
                        }
                    }
                    }
                });
                GlobalState.client.reloadAll(new ResultCallback2() {
                    @Override
                    public void onResponse(UbusResponse response) {
                        if (response.isDone()){
                            // The reloadAll payload is read as a BaseModel and drawn as chart 1.
                            BaseModel config = (BaseModel)response.getPayload();
                            if (config.status.equals("ok")){
                                homeFragment.setChartData(config,1);
                            }
                            // An HTTP 200 reply with error code 6 on this periodic call is taken
                            // as an expired session.
                            if (response.getStatus() == HttpURLConnection.HTTP_OK
                                    && response.getErrorCode() == 6) {
                                showSessionExpired();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * The first run is immediate (delay 0), then every 3000 ms. The task runs on the Timer's
     * background thread, so it only posts a Message; all UI work happens in MainHandler.
     */
    private void startHeartbeat(){
        if (heartbeatTask == null){
            heartbeatTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    handler.sendMessage(message);
                }
            };
            timer.schedule(heartbeatTask,0,3000);
        }
    }

    /**
     * Picks the back action from the exact class of the first fragment. The home screen asks to
     * confirm exit, the FTP and SSH fragments close their own sessions, and both file browsers
     * call loadFiles. Only other fragments fall through to the default back handling.
     */
    @Override
    public void onBackPressed() {
        final BaseFragment fragment = (BaseFragment) getSupportFragmentManager().getFragments().get(0);
        if (fragment.getClass().equals(HomeFragment.class)) {
            fragment.showConfirm("确定退出?", "注销路由器并返回路由器列表界面.", "退出", "手滑", new ResultCallback() {
                @Override
                public void onResult(Object data) {
                    if ((int) data == 1) {
                        // The timer is cancelled first, so no tick sends requests while the logout
                        // runs or after it.
                        timer.cancel();
                        final ProgressDialog dialog = new ProgressDialog.Builder(MainActivity.this)
                                .setStyle(1).setMessage("正在注销请稍后...")
                                .create();
                        dialog.setCancelable(true);
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                GlobalState.client.cancelRequests();
                            }
                        });
                        dialog.show();;
                        // The reboot reply is not checked. In mode 1 the ubus session is destroyed
                        // before finishing, just as in disableAcl.
                        GlobalState.client.reboot(new ResultCallback2() {
                            @Override
                            public void onResponse(UbusResponse response) {
                                if (AppMode.mode == 1){
                                    UbusCommonBean logoutBean = new UbusCommonBean();
                                    try {
                                        logoutBean.setCallParams(0,"call","session","destroy");
                                        GlobalState.client.onUpdate(new ResultCallback2() {
                                            @Override
                                            public void onResponse(UbusResponse response) {
                                                dialog.dismiss();
                                                finish();
                                            }
                                        },logoutBean);
                                    } catch (JSONException ex) {
                                        finish();
                                        dialog.dismiss();
                                        ex.printStackTrace();
                                    }
                                }else {
                                    dialog.dismiss();
                                    finish();
                                }
                            }
                        });
                    }
                }
            });
        } else if (fragment.getClass().equals(FragmentFTP.class)){
            ((FragmentFTP)fragment).confirmExit();
        }else if (fragment.getClass().equals(FileBrowserFragment2.class)
                || fragment.getClass().equals(FileBrowserFragment.class)){
            BaseBrowserFragment bFragment = (BaseBrowserFragment) fragment;
            // Back is consumed by loadFiles here; the browser fragment is not popped.
            bFragment.loadFiles();
        }else if (fragment.getClass().equals(FragmentSSH.class)){
            ((FragmentSSH) fragment).exitSession();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log("MainActivity" + " onDestroy");
        // Stops the timer thread when the activity goes away. Cancelling an already cancelled
        // Timer has no effect.
        timer.cancel();
    }
}
