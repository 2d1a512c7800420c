/*
 * Builds a settings form for one Aria2 connection entry and saves it into a JSON list kept by
 * RouterPrefs, either directly or after pushing matching changes to the router. The "type"
 * argument picks the mode: "manualadd" and "autoadd" only store a new entry, "edit" rewrites or
 * deletes the entry at the given index, "autoset" first rewrites the router's Aria2 settings, and
 * "autoremote" also rewrites its Frp script. In the auto modes onLoadData fetches the router's
 * Aria2 page and fillAriaFields fills the form from it. For "autoremote", configureFrp then
 * fetches the Frp page and applyFrpConfig patches it. The initialized flag holds back the router
 * writes until the pages each mode needs are loaded and patched.
 */
package com.taltazo.manager.views.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.manager.R;
import com.taltazo.manager.base.ResultCallback;
import com.taltazo.manager.bean_openwrt.UbusResponse;
import com.taltazo.manager.callback.ResultCallback2;
import com.taltazo.manager.config.ConfigItem;
import com.taltazo.manager.config.GlobalState;
import com.taltazo.manager.config.JsonPage;
import com.taltazo.manager.logging.Logger;
import com.taltazo.manager.logging.ProgressDialog;
import com.taltazo.manager.logging.ThemeColors;
import com.taltazo.manager.util.ConfUtil;
import com.taltazo.manager.util.RouterPrefs;
import com.taltazo.manager.util.RouterUrls;
import com.taltazo.manager.views.base.BaseFragment2;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAddAria2  extends BaseFragment2 {


    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;
    @BindView(R.id.topbar)
    QMUITopBar mTopBar;

    /**
     * Holds the form rows by key; collectFormValues, fillForm and fillAriaFields all find rows
     * through it with the fieldKeys strings, so it must exist before any of them run.
     */
    private SettingListManager itemBuilder;
    /**
     * Mode string from the "type" argument; onCreate overwrites this default, and initTopBar,
     * initItems and onLoadData branch on it. On confirm, any value other than the four add and
     * auto modes falls through to saveEdit.
     */
    private String mode="add";
    /**
     * Replaced in onCreate by one of three titles before initTopBar shows it.
     */
    private String title="Aria2设置信息";
    /**
     * Position of the entry in the stored Aria2 list, used by loadExisting, saveEdit and
     * confirmDelete, so it only matters when the fragment was opened on an existing entry.
     */
    private int itemIndex = 0;
    /**
     * Keys of the seven form rows, also used as the JSON keys of a stored entry; the order matters
     * because code below picks rows by position, e.g. index 1 is the address row and indexes 4 to
     * 6 are token, user and pass.
     */
    private String[] fieldKeys={"name","url","port","rpc","token","user","pass"};

    /**
     * Router page descriptions built in onLoadData and configureFrp; each is handed to loadSystem,
     * then read and modified, then sent back through saveSystem.
     */
    private JsonPage ariaConfig=null;
    private JsonPage frpConfig=null;

    /**
     * Working copies of the aria2.conf and Frp script text, one line per element; they are edited
     * with ConfUtil and joined back into the page's script item.
     */
    ArrayList<String> ariaConfLines=new ArrayList<>();
    ArrayList<String> frpConfLines=new ArrayList<>();

    /**
     * Created in applyAriaSettings and configureFrp; applyFrpSettings reuses the one configureFrp
     * built, so in "autoremote" configureFrp must have run first.
     */
    private ProgressDialog progressDialog=null;
    /**
     * Becomes true once the data the mode needs is in the working copies: after fillAriaFields for
     * "autoset", and only after applyFrpConfig for "autoremote".
     */
    private boolean initialized=false;

    @Override
    protected View createView() {
        // Binding must come before initTopBar and initItems, because both use the bound views; the
        // mode and title set in onCreate decide which buttons and which text the top bar gets.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layoutView = inflater.inflate(R.layout.addrouter, null);
        ButterKnife.bind(this, layoutView);
        initTopBar();
        initItems();
        return layoutView;
    }

    /**
     * 实例化当前Fragment时，父Activity必须使用该方式来创建当前Fragment，而不是直接使用new的方式
     * @param type 参数1
     * @param id 参数2
     * @return fragment实例
     */
    public static FragmentAddAria2 newInstance(String type,int id) {

        FragmentAddAria2 fragment = new FragmentAddAria2();
        Bundle bundle = new Bundle();
        bundle.putString("type",type);
        bundle.putInt("id",id);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds the form rows and, in edit mode, fills them from the stored entry; the rows must
     * exist before loadExisting runs, because it looks them up by key.
     */
    public void initItems() {
        itemBuilder = new SettingListManager(getContext(), mGroupListView);

        // Shared tap handler for every row: it opens an edit dialog seeded with the row's label
        // and current value and writes the returned text back as the row's detail text, which is
        // where collectFormValues later reads it.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof QMUICommonListItemView) {
                    final QMUICommonListItemView listItemView = (QMUICommonListItemView) v;
                    showEditDialog(1, listItemView.getText().toString(), listItemView.getDetailText().toString(),listItemView,new ResultCallback() {
                        @Override
                        public void onResult(Object result) {
                            listItemView.setDetailText(result.toString());
                        }
                    });
                }
            }
        };

        itemBuilder.addSection("填写Aria2信息","aria2");
        // Each row is keyed by its fieldKeys entry; the detail text given here is the value until
        // the user or fillAriaFields changes it.
        itemBuilder.addItem("Aria2名称","本地aria2",fieldKeys[0],0,0,false,"aria2",listener,null);
        itemBuilder.addItem("Aria2地址","http://192.168.123.1",fieldKeys[1],1,0,false,"aria2",listener,null);
        itemBuilder.addItem("rpc端口","6800",fieldKeys[2],2,0,false,"aria2",listener,null);
        itemBuilder.addItem("rpc地址名称","rpc",fieldKeys[3],3,0,false,"aria2",listener,null);
        itemBuilder.addItem("token密码","",fieldKeys[4],4,0,true,"aria2",listener,null);
        itemBuilder.addItem("账户","",fieldKeys[5],5,0,false,"aria2",listener,null);
        itemBuilder.addItem("密码","",fieldKeys[6],6,0,true,"aria2",listener,null);
        itemBuilder.attachSection("aria2");

        // This second section only shows usage notes and holds no form rows.
        itemBuilder.addSection("提示:\n" +
                "    1.rpc地址名称不要修改,因使用xmlrpc默认rpc即可，不要修改成jsonrpc.\n" +
                "    2.token,账户或密码如果未设置请留空。\n" +
                "    3.如果是重新配置添加，airia2将会重新启动。\n"+
                "    4.新手推荐使用重新配置。\n"+
                "    5.远程配置需要在内网中配置成功才可访问，配置完成后请等待frp重新启动（大约30秒左右）后才能连接成功。",
                "tip");

        itemBuilder.attachSection("tip");
        if(mode.equals("edit")){
            //进行编辑状态时，读取选定的数据填入表单。
            loadExisting();
        }
    }

    //保存表单数据
    private void saveRouter(){
        try {
            JSONObject aria2Item = this.collectFormValues();
            if (aria2Item.getString(fieldKeys[0]).length() == 0) {
                Toast.makeText(getContext(), "未填写Aria2名称", Toast.LENGTH_SHORT).show();
            } else if (aria2Item.getString(fieldKeys[1]).length() == 0) {
                Toast.makeText(getContext(), "未填写Aria2地址", Toast.LENGTH_SHORT).show();
            } else if(!aria2Item.getString(fieldKeys[1]).startsWith("http")){
                Toast.makeText(getContext(), "Aria2地址前请加入http://或https://", Toast.LENGTH_SHORT).show();
            } else {
                // The stored list is parsed, the new entry is appended at its end and the whole
                // list is written back, so saving the same form twice stores two entries.
                JSONArray aria2List =new JSONArray(RouterPrefs.getAria2List(getContext()));
                aria2List.put(aria2Item);
                RouterPrefs.saveAria2List(getContext(), aria2List.toString());
                Toast.makeText(getContext(), "添加成功!如果通过自动配置添加aria2请耐心等待Aria2重启。", Toast.LENGTH_LONG).show();
                popBackStack();
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //保存自动配置参数
    private void saveAutoAdd(){
        // In "autoadd" mode the confirm button only stores the form, the same as manual add; the
        // router page loaded in onLoadData is not written back.
        saveRouter();
    }

    //更新Aria参数
    private void applyAriaSettings(){
        // Stops until fillAriaFields has copied the router's aria2.conf into ariaConfLines;
        // without that, the conf rewrite below would run on an empty line list.
        if(!initialized){
            Toast.makeText(getContext(), "配置尚未获取完成，请稍后再试！", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject aria2Item = this.collectFormValues();


            // Forces Aria2 on and copies the form's port into the RPC port item, so the router
            // listens on the port the stored entry will use.
            ariaConfig.getItem("aria_enable").setValue("1");
            ariaConfig.getItem("aria_rport").setValue(aria2Item.getString("port"));
            // Each of rpc-secret, rpc-user and rpc-pass is written when its form field is
            // non-empty and removed from the conf when it is empty, so clearing a field also
            // clears it on the router.
            if(aria2Item.getString("token").length()!=0){
                ConfUtil.putValue(ariaConfLines,"rpc-secret",aria2Item.getString("token"),-1);
            } else {
                ConfUtil.removeKey(ariaConfLines,"rpc-secret");
            }
            if(aria2Item.getString("user").length()!=0){
                ConfUtil.putValue(ariaConfLines,"rpc-user",aria2Item.getString("user"),-1);
            }else {
                ConfUtil.removeKey(ariaConfLines,"rpc-user");
            }
            if(aria2Item.getString("pass").length()!=0){
                ConfUtil.putValue(ariaConfLines,"rpc-pass",aria2Item.getString("pass"),-1);
            }else {
                ConfUtil.removeKey(ariaConfLines,"rpc-pass");
            }
            // The edited lines are joined back into the page's aria2.conf item; only this page
            // object is sent by saveSystem below.
            ariaConfig.getItem("scripts.aria2_conf.sh").setValue(ConfUtil.join(ariaConfLines));

            progressDialog = new ProgressDialog.Builder(getActivity())
                    .setType(1)
                    .setMessage("正在配置aria2文件...")
                    .build();
            progressDialog.show();
            // The local entry is saved only after the router reports the write as done; on failure
            // nothing is stored and the page stays open.
            GlobalState.client.saveSystem(new ResultCallback2() {
                @Override
                public void onResponse(UbusResponse result) {
                    // Dismissed before the result is checked, so the dialog closes on both
                    // outcomes.
                    progressDialog.dismiss();
                    if (result.isDone()) {
                        saveRouter();

                    } else {
                        Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                    }
                }
            }, ariaConfig);

        }catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //更新FRP参数
    private void applyFrpSettings(){
        // Requires configureFrp and applyFrpConfig to have finished, which also leaves
        // progressDialog built; initialized is set only at the end of applyFrpConfig.
        if(!initialized){
            Toast.makeText(getContext(), "配置尚未获取完成，请稍后再试！", Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.setMessage("正在修改Frp脚本...");
        progressDialog.show();
        // Sends only the patched Frp page; the aria2.conf text is not written back in this mode,
        // and the local entry is stored once the router accepts the change.
        GlobalState.client.saveSystem(new ResultCallback2() {
            @Override
            public void onResponse(UbusResponse result) {
                progressDialog.dismiss();
                if (result.isDone()) {
                    Toast.makeText(getActivity(),"已修改完成,请等待Frp重启.如果无法穿透,请手动修改Frp脚本.", Toast.LENGTH_LONG).show();
                    saveRouter();
                } else {
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }
            }
        }, frpConfig);
    }


    private void initTopBar() {
        // The back button leaves without saving anything.
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });


        // The confirm button dispatches on mode: manualadd and autoadd store a new entry, autoset
        // and autoremote write to the router first, and every other mode, edit included,
        // overwrites the entry at itemIndex.
        ImageView confirm=mTopBar.addRightImageButton(R.mipmap.confirm,R.mipmap.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mode.equals("manualadd")) {
                    saveRouter();
                } else if(mode.equals("autoadd")){
                    saveAutoAdd();
                } else if(mode.equals("autoset")){
                    applyAriaSettings();
                }else if(mode.equals("autoremote")){
                    applyFrpSettings();
                } else {
                    saveEdit();
                }
            }
        });
        // Only edit mode gets a delete button, and it asks for confirmation before removing the
        // stored entry.
        if(mode.equals("edit")) {
            ImageView delt = mTopBar.addRightImageButton(R.mipmap.remove_w, R.mipmap.remove_w);
            delt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete();
                }
            });
        }
        mTopBar.setTitle(this.title).setTextColor(ThemeColors.titleColor);
        mTopBar.setBackgroundDividerEnabled(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the arguments set by newInstance; mode is dereferenced right away, so the "type"
        // key must be present. "edit" and "autoremote" get their own titles, and every other mode
        // gets the add title.
        this.mode=getArguments().getString("type");
        if(this.mode.equals("edit")){
            this.title="修改Aria2";
        }else if(this.mode.equals("autoremote")){
            this.title="添加远程Aria2";
        }else{
            this.title="添加Aria2";
        }
        // A missing "id" gives 0 from getInt, which would point edit and delete at the first
        // stored entry.
        this.itemIndex=getArguments().getInt("id");
    }

    /**
     * Builds a stored entry from the current detail text of every row, one string value per
     * fieldKeys key; the port row, for example, yields {"port":"6800"} as text, not as a number.
     */
    private JSONObject collectFormValues() throws JSONException{
        JSONObject routerItem = new JSONObject();
        for(int idx=0;idx<fieldKeys.length;idx++) {
            routerItem.put(fieldKeys[idx],itemBuilder.getItem(fieldKeys[idx]).getDetailText().toString());
        }
        return routerItem;
    }

    /**
     * Reverse of collectFormValues; getString throws if the stored entry lacks one of the seven
     * keys, which stops filling at that row.
     */
    private void fillForm(JSONObject aria2Item) throws JSONException{
        for(int idx=0;idx<fieldKeys.length;idx++) {
            itemBuilder.getItem(fieldKeys[idx]).setDetailText(aria2Item.getString(fieldKeys[idx]));
        }
    }

    /**
     * put(itemIndex, value) replaces the entry in place, so the list keeps its length and order;
     * editing index 2 of a three-entry list leaves indexes 0 and 1 untouched.
     */
    private void saveEdit() {
        try {
            JSONArray aria2List =new JSONArray(RouterPrefs.getAria2List(getContext()));
            aria2List.put(this.itemIndex,this.collectFormValues());
            RouterPrefs.saveAria2List(getContext(), aria2List.toString());
            Toast.makeText(getContext(), "修改成功!", Toast.LENGTH_SHORT).show();
            popBackStack();
            } catch (JSONException e) {
                e.printStackTrace();
            }
     }

    @Override
    public void onFirstShow() {

    }
    public void confirmDelete() {
        // The dialog reports the chosen button as an int, and only 1 deletes.
        showMessageDialog("提示", "删除该Aria2配置？", "删除", "取消", new ResultCallback() {
            @Override
            public void onResult(Object result) {
                if ((int) result == 1) {
                    try {
                        // Copies every entry except the one at itemIndex into a new array, so
                        // later entries shift down by one; deleting index 1 of [A,B,C] stores
                        // [A,C], and C now has index 1.
                        JSONArray aria2List= new JSONArray(RouterPrefs.getAria2List(getContext()));
                        JSONArray aria2ListNew= new JSONArray();
                        for(int idx=0;idx<aria2List.length();idx++){
                            if(idx!=FragmentAddAria2.this.itemIndex) {
                                aria2ListNew.put(aria2List.getJSONObject(idx));
                            }
                        }
                        RouterPrefs.saveAria2List(getContext(), aria2ListNew.toString());
                        popBackStack();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    @Override
    public void onLoadData(){
        // Only the auto modes need router data; manual add and edit work from local storage alone.
        if(mode.equals("autoadd") || mode.equals("autoset") || mode.equals("autoremote")) {
            showLoading();
            try {
                // The page list is a title string followed by page objects, each with a title, an
                // asp page name and rows naming router keys such as aria_enable, aria_rport and
                // scripts.aria2_conf.sh; the getItem calls in this class depend on these key
                // names.
                JSONArray arr = new JSONArray("[\"USB 应用程序\",\n" +
                        "{\n" +
                        "\t\"title\":\"其他设置\",\n" +
                        "\t\"url\":\"Advanced_AiDisk_others.asp\",\n" +
                        "\t\"arr\":\n" +
                        "\t[\n" +
                        "\t[0,\"USB 磁盘和应用程序的常用设置\",0,\"0\"],\n" +
                        "\t[0,\"禁用 USB3.0 接口(仅保留 USB2.0)\",1,\"usb3_disable\",\"select\",\"\"],\n" +
                        "\t[0,\"硬盘超时休眠\",1,\"hdd_spindt\",\"select\",\"\"],\n" +
                        "\t[0,\"禁用硬盘 APM\",1,\"hdd_apmoff\",\"select\",\"\"],\n" +
                        "\t[0,\"插入磁盘时自动检测文件系统\",1,\"achk_enable\",\"select\",\"\"],\n" +
                        "\t[0,\"自动回收 I/O 内存的缓存\",1,\"pcache_reclaim\",\"select\",\"\"],\n" +
                        "\t[0,\"允许运行 Optware\",1,\"optw_enable\",\"select\",\"\"],\n" +
                        "\t[0,\"允许同步连接的最大数量\",1,\"st_max_user\",\"num\",\"\"],\n" +
                        "\n" +
                        "\t[0,\"SMB 服务器 (Windows网络邻居)\",0,\"1\"],\n" +
                        "\t[0,\"启用 SMB 服务器\",1,\"enable_samba\",\"switch\",\"\"],\n" +
                        "\t[0,\"工作组\",1,\"st_samba_workgroup\",\"text\",\"enable_samba\"],\n" +
                        "\t[0,\"共享访问模式\",1,\"st_samba_mode\",\"select\",\"enable_samba\"],\n" +
                        "\t[0,\"启用主浏览服务器\",1,\"st_samba_lmb\",\"select\",\"enable_samba\"],\n" +
                        "\t[0,\"Netfilter 忽略 SMB 流量\",1,\"st_samba_fp\",\"select\",\"enable_samba\"],\n" +
                        "\n" +
                        "\t[0,\"FTP 服务器\",0,\"2\"],\n" +
                        "\t[0,\"启用 FTP 服务器\",1,\"enable_ftp\",\"switch\",\"\"],\n" +
                        "\t[0,\"共享访问模式\",1,\"st_ftp_mode\",\"select\",\"enable_ftp\"],\n" +
                        "\t[0,\"启用日志保存\",1,\"st_ftp_log\",\"select\",\"enable_ftp\"],\n" +
                        "\t[0,\"被动模式端口范围 开始\",1,\"st_ftp_pmin\",\"num\",\"enable_ftp\"],\n" +
                        "\t[0,\"被动模式端口范围 结束\",1,\"st_ftp_pmax\",\"num\",\"enable_ftp\"],\n" +
                        "\n" +
                        "\t[0,\"NFS 服务器\",0,\"3\"],\n" +
                        "\t[0,\"启用 NFS 服务器\",1,\"nfsd_enable\",\"switch\",\"\"],\n" +
                        "\n" +
                        "\t[0,\"UPnP/DLNA 多媒体服务器\",0,\"4\"],\n" +
                        "\t[0,\"启用 UPnP/DLNA 多媒体服务器\",1,\"apps_dms\",\"switch\",\"\"],\n" +
                        "\t[0,\"媒体文件源路径\",1,\"dlna_src1\",\"text\",\"apps_dms\"],\n" +
                        "\t[0,\"媒体文件源路径\",1,\"dlna_src2\",\"text\",\"apps_dms\"],\n" +
                        "\t[0,\"媒体文件源路径\",1,\"dlna_src3\",\"text\",\"apps_dms\"],\n" +
                        "\t[0,\"启动时重建数据库目录\",1,\"dlna_rescan\",\"select\",\"apps_dms\"],\n" +
                        "\t[0,\"通知间隔(秒)\",1,\"dlna_disc\",\"num\",\"apps_dms\"],\n" +
                        "\t[0,\"客户端根目录\",1,\"dlna_root\",\"select\",\"apps_dms\"],\n" +
                        "\t[0,\"强制目录排序\",1,\"dlna_sort\",\"select\",\"apps_dms\"],\n" +
                        "\n" +
                        "\t[0,\"iTunes媒体服务器 (Firefly)\",0,\"5\"],\n" +
                        "\t[0,\"启用 iTunes 媒体服务器\",1,\"apps_itunes\",\"switch\",\"\"],\n" +
                        "\n" +
                        "\t[0,\"磁力链接 Transmission\",0,\"6\"],\n" +
                        "\t[0,\"启用 Transmission\",1,\"trmd_enable\",\"switch\",\"\"],\n" +
                        "\t[0,\"传入端口\",1,\"trmd_pport\",\"num\",\"trmd_enable\"],\n" +
                        "\t[0,\"RPC 控制端口\",1,\"trmd_rport\",\"num\",\"trmd_enable\"],\n" +
                        "\n" +
                        "\t[1,\"Aria2 下载管理\",0,\"7\"],\n" +
                        "\t[1,\"启用 Aria2\",1,\"aria_enable\",\"switch\",\"\"],\n" +
                        "\t[1,\"传入端口\",1,\"aria_pport\",\"num\",\"aria_enable\"],\n" +
                        "\t[1,\"RPC 控制端口\",1,\"aria_rport\",\"num\",\"aria_enable\"],\n" +
                        "\t[1,\"aria2.conf详细设置\",1,\"scripts.aria2_conf.sh\",\"area\",\"aria_enable\"]\n" +
                        "\t]\n" +
                        "},\n" +
                        "{\n" +
                        "\t\"title\":\"打印机\",\n" +
                        "\t\"url\":\"Advanced_Printer_others.asp\",\n" +
                        "\t\"arr\":\n" +
                        "\t[\n" +
                        "\t[0,\"打印机设置\",0,\"1\"],\n" +
                        "\t[0,\"启用 TCP/IP RAW 端口\",1,\"rawd_enable\",\"select\",\"\"],\n" +
                        "\t[0,\"启用 TCP/IP LPR 端口\",1,\"lprd_enable\",\"switch\",\"\"],\n" +
                        "\t[0,\"启用 USB 以太网端口\",1,\"u2ec_enable\",\"switch\",\"\"]\n" +
                        "\t]\n" +
                        "}\n" +
                        "]");

                // Index 1 is the first page object after the leading title string, the one holding
                // the Aria2 rows; getString returns that object as JSON text for JsonPage to
                // parse.
                String ariaStr=arr.getString(1);
                ariaConfig=new JsonPage(ariaStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // loadSystem is given ariaConfig itself, and fillAriaFields afterwards reads
            // ariaConfig's items rather than the payload; the payload is only checked for an "ok"
            // status.
            GlobalState.client.loadSystem(new ResultCallback2() {
                @Override
                public void onResponse(UbusResponse result) {
                    hideLoading();
                    if (result.isDone()) {
                        JsonPage page=(JsonPage)result.getPayload();
                        // A completed call can still carry a non-ok page status; its message is
                        // shown, the form keeps its defaults and initialized stays false.
                        if(page.status.equals("ok")){
                            fillAriaFields();
                        }else {
                            Toast.makeText(getContext(), page.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                    }
                }
            }, ariaConfig);
        }
    }

    /**
     * Copies the router's Aria2 values into the form and into the conf working copy. The name and
     * address defaults are fixed local values, while the port comes from the router's RPC port
     * item.
     */
    public void fillAriaFields(){
        String confStr=ariaConfig.getItem("scripts.aria2_conf.sh").getValue();
        // An empty conf text means the router returned no aria2.conf; the dialog leaves the page
        // once dismissed, but execution continues below without waiting for it.
        if(confStr.length()==0){
            showMessageDialog("提示", "无法获取Aria2配置文件，请手动开启Aria2服务。", "确定", null, new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    popBackStack();
                }
            });
        }
        String port=ariaConfig.getItem("aria_rport").getValue();
        String url="http://192.168.123.1";
        String name="本地Aria2";
        // For remote access the address becomes a generated host whose first label is "frp" plus
        // 15 hex characters taken from positions 5 to 19 of a random UUID with its dashes removed;
        // the port becomes 80, and the port row is relabelled to say it is not the Aria2 port.
        if(mode.equals("autoremote")){
            url="http://frp"+UUID.randomUUID().toString().replace("-","").substring(5,20)+".relay.example";
            port="80";
            name="远程Aria2";
            itemBuilder.getItem(fieldKeys[1]).setText("远程穿透地址");
            itemBuilder.getItem(fieldKeys[2]).setText("端口(非Aria2的端口)");
        }
        itemBuilder.getItem(fieldKeys[0]).setDetailText(name);
        itemBuilder.getItem(fieldKeys[1]).setDetailText(url);
        itemBuilder.getItem(fieldKeys[2]).setDetailText(port);
        // Must run before the rpc-secret, rpc-user and rpc-pass lookups below, which read from
        // this list.
        ariaConfLines= ConfUtil.splitLines(confStr);
        // Remote mode stays uninitialized until applyFrpConfig has patched the Frp script.
        initialized=!mode.equals("autoremote");
        // Missing keys fall back to an empty string, so the form shows blank credentials when the
        // conf sets none.
        itemBuilder.getItem(fieldKeys[4]).setDetailText(ConfUtil.getValue(ariaConfLines,"rpc-secret",""));
        itemBuilder.getItem(fieldKeys[5]).setDetailText(ConfUtil.getValue(ariaConfLines,"rpc-user",""));
        itemBuilder.getItem(fieldKeys[6]).setDetailText(ConfUtil.getValue(ariaConfLines,"rpc-pass",""));
        // Starts the second load, for the Frp page; it runs after the Aria2 RPC port is available
        // in ariaConfig, which applyFrpConfig needs for local_port.
        if(mode.equals("autoremote")){
            this.configureFrp();
        }
    }

    /**
     * Patches the loaded Frp page in memory: it selects version 0.16.1 when that option exists,
     * rewrites the script's server settings, adds an http proxy section for the generated host,
     * then turns Frp and its client on. Nothing is sent here; applyFrpSettings sends the page on
     * confirm.
     */
    private void applyFrpConfig(){

        String confStr=frpConfig.getItem("scripts.frp_script.sh").getValue();
        if(confStr.length()==0){
            showMessageDialog("提示", "无法获取frp配置文件，请手动启动frp服务。", "确定", null, new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    popBackStack();
                }
            });
        }

        //设置frp版本为0.16.1
        ConfigItem frpVersion=frpConfig.getItem("frp_version");
        // Skipped when getItem yields no version item for the loaded page.
        if(frpVersion!=null){
            int optid=frpVersion.getOptionHolder().findIndex("0.16.1");
            frpVersion.getOptionHolder().setSelectedIndex(optid);
        }
        //移除旧的token配置
        frpConfLines=ConfUtil.splitLines(confStr);
        ConfUtil.removeKey(frpConfLines,"token");
        //添加server_addr
        int tmpIdx=ConfUtil.putValue(frpConfLines,"server_addr","frp.relay.example",-1)+1;
        //添加server_port
        ConfUtil.putValue(frpConfLines,"server_port","7000",tmpIdx);
        // The return value of the server_addr write is treated as that line's index plus one, so
        // server_port goes right after it and privilege_token after that.
        tmpIdx++;
        //添加privilege_token
        ConfUtil.putValue(frpConfLines,"privilege_token","FRP_PRIVILEGE_TOKEN",tmpIdx);
        // Looks privilege_token up again instead of trusting the counter, so the new section
        // always follows that line wherever it ended up; if it sits at index 9, the blank line
        // goes to 10 and the header to 11.
        tmpIdx=ConfUtil.indexOfKey(frpConfLines,"privilege_token");
        tmpIdx++;
        //解析Domain
        String domain = itemBuilder.getItem(fieldKeys[1]).getDetailText().toString();
        String domainName = domain.substring(domain.indexOf("://") + 3, domain.indexOf("."));
        //添加[http]
        ConfUtil.insertLine(frpConfLines,"\n",tmpIdx);tmpIdx++;
        ConfUtil.insertLine(frpConfLines,"["+domainName+"]",tmpIdx);tmpIdx++;
        ConfUtil.insertValue(frpConfLines,"type","http",tmpIdx);tmpIdx++;
        // local_port is the router's Aria2 RPC port read from ariaConfig, not the form's port
        // field, which in remote mode holds 80.
        ConfUtil.insertValue(frpConfLines,"local_port",ariaConfig.getItem("aria_rport").getValue(),tmpIdx);tmpIdx++;
        // local_ip comes from the gateway address RouterUrls returns for this context.
        ConfUtil.insertValue(frpConfLines,"local_ip", RouterUrls.getGatewayUrl(getContext()),tmpIdx);tmpIdx++;
        ConfUtil.insertValue(frpConfLines,"use_gzip","true",tmpIdx);tmpIdx++;
        ConfUtil.insertValue(frpConfLines,"subdomain",domainName,tmpIdx);tmpIdx++;
        ConfUtil.insertLine(frpConfLines,"\n",tmpIdx);
        // The joined script and the two enable switches are set on frpConfig only; setting
        // initialized afterwards lets the confirm button send the page.
        frpConfig.getItem("scripts.frp_script.sh").setValue(ConfUtil.join(frpConfLines));
        frpConfig.getItem("frp_enable").setValue("1");
        frpConfig.getItem("frpc_enable").setValue("1");
        initialized=true;

    }

    /**
     * Builds the Frp page description, loads its current values from the router and, when the
     * script is non-empty, patches it through applyFrpConfig.
     */
    public void configureFrp(){
        try {
            // Same page-list shape as in onLoadData, here for the remote-access pages; only the
            // Frp page is used, and its keys frp_enable, frp_version, frpc_enable and
            // scripts.frp_script.sh are the ones applyFrpConfig touches.
            JSONArray arr=new JSONArray("[\"内网穿透\",\n" +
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
                    "]");

            // Index 3 picks the Frp page: index 0 is the title string, and indexes 1 and 2 are the
            // two pages before it.
            String frpStr=arr.getString(3);
            frpConfig=new JsonPage(frpStr);

            // The dialog is kept in the field so applyFrpSettings can reuse it later.
            progressDialog = new ProgressDialog.Builder(getActivity())
                    .setType(1)
                    .setMessage("正在获取Frp配置...")
                    .build();
            progressDialog.show();
            GlobalState.client.loadSystem(new ResultCallback2() {
                @Override
                public void onResponse(UbusResponse result) {
                    progressDialog.dismiss();
                    if (result.isDone()) {
                        JsonPage page=(JsonPage)result.getPayload();
                        if(page.status.equals("ok")){
                            // Read from frpConfig, which loadSystem was given; an empty script
                            // means Frp is not set up on the router, so the user is told to enable
                            // it by hand and initialized stays false.
                            String frpScript=frpConfig.getItem("scripts.frp_script.sh").getValue();
                            if(frpScript.length()!=0) {
                                applyFrpConfig();
                            }else{
                                Toast.makeText(getContext(), "配置失败,请手动开启Frp后再尝试!", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(getContext(), page.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                    }
                }
            }, frpConfig);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fills the form from the stored entry at itemIndex; getJSONObject throws when the index is
     * past the end, which is caught and leaves the default rows in place.
     */
    public void loadExisting(){
        try {
            JSONArray aria2List= new JSONArray(RouterPrefs.getAria2List(getContext()));
            JSONObject aria2Item = aria2List.getJSONObject(this.itemIndex);
            this.fillForm(aria2Item);
        }catch (JSONException e) {
            e.printStackTrace();
        }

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
        Logger.log("onDestroy FragmentAddRouter");
    }

    /**
     * Reloading repeats the router fetch, which refills the form and, in remote mode, generates a
     * new host name.
     */
    @Override
    public void onReload() {
        onLoadData();
    }
}
