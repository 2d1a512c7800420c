/*
 * Shows one router settings page, built from a JSON string, as a grouped list. Users edit its
 * items here and send actions to the router through GlobalState.client. newInstance stores the
 * JSON and index as arguments. onCreate parses them into config, and createView builds the rows
 * from it, so onCreate must run first. The click and switch listeners write edits back into
 * config's items and then recompute which dependent rows are shown. applyChanges reloads the page
 * and refreshItems pushes the values into the existing rows. File picks come back through
 * onActivityResult, keyed by request code.
 */
package com.taltazo.manager.views.padavan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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
import com.taltazo.manager.callback.MapCallback;
import com.taltazo.manager.callback.ResultCallback2;
import com.taltazo.manager.config.ConfigItem;
import com.taltazo.manager.config.GlobalState;
import com.taltazo.manager.config.JsonPage;
import com.taltazo.manager.logging.Logger;
import com.taltazo.manager.logging.ProgressDialog;
import com.taltazo.manager.util.RouterPrefs;
import com.taltazo.manager.util.RouterUrls;
import com.taltazo.manager.views.base.BaseFragment2;
import com.taltazo.manager.views.common.SettingListManager;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every listener and callback below shares config and groupBuilder, which are only usable after
 * onCreate and createView have run.
 */
public class WebFragment extends BaseFragment2 {

    /**
     * WebFragment_ViewBinding fills this when ButterKnife.bind runs in createView and sets it back
     * to null on unbind.
     */
    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;

    /**
     * buildGroupList creates a new one on each call; updateVisibility, refreshItems and
     * onActivityResult all look rows up by item key through it.
     */
    private SettingListManager groupBuilder;
    /**
     * Parsed from the json argument; the null check in onCreate keeps an existing page if onCreate
     * runs again on the same instance.
     */
    private JsonPage config = null;
    private String json = "";
    private String configVersion = "";
    private int index=-1;


    /**
     * Binding must come before buildGroupList, because the builder is handed mGroupListView. The
     * log line reads config, so it relies on onCreate having already parsed the page.
     */
    @Override
    protected View createView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pagerfragment_grouplistview, null);
        ButterKnife.bind(this, view);
        buildGroupList();
        Logger.log("createView"+config.getTitle());
        return view;
    }

    /**
     * The inputs go into the arguments Bundle rather than fields, so onCreate can read them back,
     * also when the system recreates the fragment.
     */
    public static WebFragment newInstance(String json, int index) {
        WebFragment instance = new WebFragment();

        Bundle args = new Bundle();
        args.putString("json", json);
        args.putInt("index",index);
        instance.setArguments(args);
        Logger.log("newInstance");
        Logger.log("json:"+json);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is not checked for null, so the fragment must be created through
        // newInstance.
        json = getArguments().getString("json");
        index=getArguments().getInt("index");
        if(config==null)
            config = new JsonPage(json);

        Logger.log("onCreate"+config.getTitle());

        configVersion = config.getTitle();

    }

    /**
     * The two listeners are created once and shared by every row; each row's tag holds its item
     * key, which is how the listeners find the matching ConfigItem in config.
     */
    public void buildGroupList() {

        groupBuilder = new SettingListManager(getContext(), mGroupListView);

        // Dispatches on the clicked item's element type; after whichever branch runs, including no
        // match, updateVisibility is called at the end.
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only list item rows are handled; any other view that reaches this listener is
                // ignored.
                if (v instanceof QMUICommonListItemView) {
                    String key = (String) ((QMUICommonListItemView) v).getTag();
                    QMUICommonListItemView itemview = (QMUICommonListItemView) v;
                    // The item is looked up by the row's tag key and is not checked for null, so
                    // every clickable row must carry a key that config knows.
                    ConfigItem item = config.getItem(key);
                    // For this type, a confirmed dialog sends the whole page plus this item
                    // through loadTable. On success, applyChanges reloads the page so the rows
                    // show what the router now holds.
                    if (item.getElementType() == 12) {
                        showConfirmDialog(item.getTitle(), item.getContent(), item.getValue(),
                                "取消", new ResultCallback() {
                                    @Override
                                    public void onResult(Object r) {

                                        // The confirm dialog reports 1 for confirm; any other
                                        // result sends nothing to the router.
                                        if ((int) r == 1) {
                                            showLoading();
                                            GlobalState.client.loadTable(new ResultCallback2() {
                                                @Override
                                                public void onResponse(UbusResponse response) {
                                                    hideLoading();
                                                    if (response.isDone()) {
                                                        Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_SHORT).show();
                                                        applyChanges();
                                                    }
                                                    else
                                                        Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                                                }

                                                ;
                                            }, config, item);
                                        }
                                    }
                                });
                    }
                    else if (item.getElementType() == 3 ) {
                        // Types 3 and 7 behave alike: the option holder's texts fill the dialog,
                        // and the returned position becomes the holder's selected index.
                        showOptionDialog(item.getOptionHolder().getTexts(), itemview, new ResultCallback() {
                            @Override
                            public void onResult(Object r) {
                                item.getOptionHolder().setSelectedIndex((int) r);
                            }
                        });
                    } else if (item.getElementType() == 7) {
                        showOptionDialog(item.getOptionHolder().getTexts(), itemview, new ResultCallback() {
                            @Override
                            public void onResult(Object r) {
                                item.getOptionHolder().setSelectedIndex((int) r);
                            }
                        });
                    } else if (item.getElementType() == 4) {
                        // The edited string only replaces the item's value in config; it reaches
                        // the router when the page is saved, for example by commitConfig.
                        showEditDialog(item.getTitle(), item.getValue(), itemview, new ResultCallback() {
                            @Override
                            public void onResult(Object r) {
                                item.setValue((String) r);
                            }
                        });

                    } else if (item.getElementType() == 10) {

                        // This type sends one action with the item's value through setValue.
                        // Unlike type 12, it does not reload the page afterwards, so rows keep
                        // their local values.
                        showConfirmDialog(item.getTitle(), item.getContent(), item.getValue(),
                                "取消", new ResultCallback() {
                                    @Override
                                    public void onResult(Object r) {
                                        if ((int) r == 1) {
                                            showLoading();
                                            GlobalState.client.setValue(new ResultCallback2() {
                                                @Override
                                                public void onResponse(UbusResponse response) {
                                                    hideLoading();
                                                    if (response.isDone()) {
                                                        Toast.makeText(getActivity(), "修改已提交.[若恢复出厂设置,路由器将会重启!]", Toast.LENGTH_SHORT).show();
                                                    }
                                                    else
                                                        Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                                                }

                                                ;
                                            }, item.getAction(), item.getValue());
                                        }
                                    }
                                });
                    } else if (item.getElementType() == 15) {
                        // pick a local file; the request code is the item's index
                        ((MainActivity)getContext()).requestStoragePermission();
                        openFileChooser(item.getIndex());}
                    else if(item.getElementType()==14){
                        // upload the file chosen in the preceding item
                        ((MainActivity)getContext()).requestStoragePermission();
                        // Upload rows take their file path from the item whose id is one below
                        // their own, so a file picker row has to sit directly before the upload
                        // row.
                        showConfirmDialog(item.getTitle(), item.getContent(),item.getValue(),
                                "取消", new ResultCallback() {
                                    @Override
                                    public void onResult(Object r) {
                                        if ((int) r == 1) {
                                            String  dir = RouterUrls.getServerUrl(getContext());
                                            // For example, an upload item at index 9 reads the
                                            // path stored in item 8; if no such item exists, the
                                            // confirmed dialog does nothing.
                                            ConfigItem fileitem = config.getItemById(item.getIndex()-1);
                                            if(fileitem!=null) {
                                                String path ="";
                                                Logger.log("method:"+item.getAction());
                                                // The action string picks the target and the
                                                // required extension: "uploadSetting()" needs a .cfg
                                                // file and posts to restore_nv.cgi. The check
                                                // lowercases the path first, so "backup.CFG" also
                                                // passes. An empty path stops with a notice.
                                                if(item.getAction().equals("uploadSetting()")){
                                                    if(fileitem.getValue().length()==0) {
                                                        Toast.makeText(getContext(), "未选择配置文件!", Toast.LENGTH_SHORT).show();
                                                        return;
                                                    }
                                                    if(fileitem.getValue().toLowerCase().endsWith(".cfg"))
                                                        path=dir+"/"+"restore_nv.cgi";
                                                    else{
                                                        Toast.makeText(getContext(), "请选择正确的配置文件(.cfg)", Toast.LENGTH_SHORT).show();
                                                        return;
                                                    }
                                                    // The remote control flag only triggers a warning;
                                                    // the upload still goes ahead.
                                                    if(RouterPrefs.getRouterPrefs(getContext()).getBoolean("isRemoteControl",false)){
                                                        Toast.makeText(getContext(), "您正使用远程控制,鉴于网络条件可能会上传失败!", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                                else if(item.getAction().equals("uploadStorage()")){
                                                    // "uploadStorage()" follows the same steps with a
                                                    // .tbz file and restore_st.cgi; any other action
                                                    // returns before any request is made.
                                                    if(fileitem.getValue().length()==0) {
                                                        Toast.makeText(getContext(), "未选择配置文件!", Toast.LENGTH_SHORT).show();
                                                        return;
                                                    }
                                                    if(fileitem.getValue().toLowerCase().endsWith(".tbz"))
                                                        path=dir+"/"+"restore_st.cgi";
                                                    else{
                                                        Toast.makeText(getContext(), "请选择正确的配置文件(.tbz)", Toast.LENGTH_SHORT).show();
                                                        return;
                                                    }
                                                    if(RouterPrefs.getRouterPrefs(getContext()).getBoolean("isRemoteControl",false)){
                                                        Toast.makeText(getContext(), "您正使用远程控制,鉴于网络条件可能会上传失败!", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                                else{
                                                    return;
                                                }
                                                showProgressMessage(1, "正在上传,请稍后...");
                                                // executeCommand receives the CGI path, the page URL
                                                // under the server, and the picker item's key and
                                                // stored path. Success means the map's "support"
                                                // entry equals the Integer 1.
                                                GlobalState.client.executeCommand(new MapCallback() {
                                                    @Override
                                                    public void onResult(HashMap<String, Object> r) {
                                                        hideLoading();
                                                        if(r.get("support").equals(1)) {
                                                            Toast.makeText(getActivity(), "上传成功!", Toast.LENGTH_SHORT).show();
                                                        }else{
                                                            Toast.makeText(getContext(), "上传失败！请确认允许了文件访问权限", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }

                                                    @Override
                                                    public void onProgress(int done, int total) {

                                                        // Integer percentage, e.g. 512 of 2048 gives 25; a
                                                        // rate above 100 leaves the message unchanged.
                                                        int rate = done * 100 / total;
                                                        ProgressDialog dialog = getProgressDialog();
                                                        if (dialog != null) {
                                                            if (rate <= 100)
                                                                dialog.setMessage("正在上传,请稍后..." + rate + "%");
                                                        }
                                                    }
                                                }, path, dir + "/" + config.getUrl(), fileitem.getKey(), fileitem.getValue());

                                            }
                                        }
                                    }
                                });

                    }
                    else if(item.getElementType() == 13){
                        // download a backup from the router
                        ((MainActivity)getContext()).requestStoragePermission();
                        showConfirmDialog(item.getTitle(), item.getContent(),item.getValue(),
                                "取消", new ResultCallback() {
                                    @Override
                                    public void onResult(Object r) {
                                        if ((int) r == 1) {
                                            String  dir = RouterUrls.getServerUrl(getContext());
                                            // The download name comes from the page's product id,
                                            // e.g. product id "ABC" gives Settings_ABC.CFG, and
                                            // the file is fetched from the server root.
                                            String  name = "Settings_"+config.getProductId()+".CFG";
                                            String path ="";
                                            // "saveSetting()" keeps the .CFG name, while
                                            // "saveStorage()" switches to Storage_<id>.TBZ; any
                                            // other action returns without starting a download.
                                            if(item.getAction().equals("saveSetting()")){
                                                 path = dir + "/" + name;
                                            }
                                            else if(item.getAction().equals("saveStorage()")){
                                                name = "Storage_"+config.getProductId()+".TBZ";
                                                 path = dir + "/" + name;
                                            }
                                            else{
                                                return;
                                            }
                                            showProgressMessage(1, "正在下载,请稍后...");
                                            // runCommand gets the download URL and file name, with
                                            // empty strings in the two remaining slots. The
                                            // success toast names the
                                            // Environment.DIRECTORY_DOWNLOADS constant, a folder
                                            // name rather than a full path.
                                            GlobalState.client.runCommand(new MapCallback() {
                                                @Override
                                                public void onResult(HashMap<String, Object> r) {
                                                    hideLoading();
                                                    if(r.get("support").equals(1)) {
                                                        Toast.makeText(getActivity(), "下载成功!文件已存入"+ Environment.DIRECTORY_DOWNLOADS, Toast.LENGTH_SHORT).show();
                                                    }else{
                                                        Toast.makeText(getContext(), "下载失败！请确认允许了文件访问权限", Toast.LENGTH_SHORT).show();
                                                    }
                                                }

                                                @Override
                                                public void onProgress(int done, int total) {

                                                    // Same percentage rule as the upload, e.g. 300 of
                                                    // 1200 gives 25.
                                                    int rate = done * 100 / total;
                                                    ProgressDialog dialog = getProgressDialog();
                                                    if (dialog != null) {
                                                        if (rate <= 100)
                                                            dialog.setMessage("正在下载,请稍后..." + rate + "%");
                                                    }
                                                }
                                            }, path, "", name,"");

                                        }
                                    }
                                });

                    }
                    else if(item.getElementType()==1||item.getElementType()==5||item.getElementType()==2) {
                        showTypedEditDialog(item.getKind(),item.getTitle(), item.getValue(),itemview, new ResultCallback() {
                            @Override
                            public void onResult(Object r) {
                                item.setValue((String) r);
                            }
                        });

                    }
                    updateVisibility();
                }
            }
        };

        // Switch rows store "1" or "0", which are exactly the values updateVisibility compares
        // against, so toggling a switch shows or hides its dependent rows at once.
        CompoundButton.OnCheckedChangeListener onChecked = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String  key = (String) buttonView.getTag();
                config.getItem(key).setValue(buttonView.isChecked()?"1":"0");
                updateVisibility();
            }
        };

        // Rows are added in sorted order. A section is only attached to the list when the next
        // section header appears or the loop ends.
        int section = 0;
        String sectionName = "";
        ArrayList<ConfigItem> tmp = config.getSortedItems();
        for (int i = 0; i < tmp.size(); i++) {
            ConfigItem item = tmp.get(i);

            // element type 6 starts a new section
            if(item.getElementType()==6){
                // Closes the previous section before opening the next; at the first header
                // sectionName is still empty, so nothing is attached.
                if (sectionName.length() > 0) groupBuilder.attachSection(sectionName);
                // Internal section names are "section0", "section1" and so on, in header order, so
                // they stay unique within the page.
                sectionName="section"+section;
                groupBuilder.addSection(item.getTitle(),sectionName);
                section++;
            }
            else {
                // Items that come before the first section header are skipped, because there is no
                // section yet to hold them. Each row is added together with the item it depends
                // on.
                if(sectionName.length()>0)
                    groupBuilder.addConfigItemWithDependency(item,config.getItem(item.getDependency()), sectionName, onClick, onChecked);
            }
        }
        // Attaches the last open section; on a page with no headers, sectionName is still empty at
        // this point.
        groupBuilder.attachSection(sectionName);
    }


    /**
     * Only pages of type 0 are sent with saveSystem; for any other type the call does nothing.
     */
    @Override
    public void commitConfig(){
        if(config.getType()==0){
            showLoading();
            GlobalState.client.saveSystem(new ResultCallback2() {
                @Override
                public void onResponse(UbusResponse response) {
                    hideLoading();
                    if(response.isDone())
                    Toast.makeText(getActivity(), "已提交修改", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }
            },config);
        }
    }

    /**
     * Calls loadSystem with config. If the payload's status is "ok", the rows are refreshed from
     * config; otherwise the payload's message is shown. This runs after a type 12 submission and
     * from onRetry.
     */
    public void applyChanges(){
        showLoading();
        GlobalState.client.loadSystem(new ResultCallback2() {
            @Override
            public void onResponse(UbusResponse response) {
                hideLoading();
                if(response.isDone()){
                    JsonPage result = (JsonPage)response.getPayload();
                    if(result.status.equals("ok")){
                        refreshItems();
                    }
                    else {
                        Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                else
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
            }
        },config);
    }

    /**
     * Items at index -1 are hidden instead of updated. The notice is shown once after the loop,
     * however many such items there are.
     */
    public void refreshItems(){
        boolean isOld = false;
        ArrayList<ConfigItem> data = config.getSortedItems();
            for (ConfigItem item : data) {
                if(item.getIndex()==-1) {
                    isOld=true;
                    // The row for an index -1 item must exist in the builder, since the result is
                    // not checked for null.
                    QMUICommonListItemView itemView=groupBuilder.getItem(item.getKey());
                    itemView.setVisibility(View.GONE);
                    continue;
                }
                // Each row is updated together with its dependency item, so the row can reflect
                // both its own value and its parent's.
                groupBuilder.updateConfigItem(item,config.getItem(item.getDependency()));
            }
            if(isOld)
                Toast.makeText(getContext(), "您的固件版本可能较低,无法显示较新的功能设置,请更新固件版本!", Toast.LENGTH_SHORT).show();
    }

    /**
     * A row with a non-empty dependency is visible only while that item's value is "1". If the
     * dependency is missing or at index -1, the row keeps its current visibility. Rows with no
     * dependency are never touched.
     */
    public void updateVisibility() {
        // Every item is checked on every call, so the cost grows with page size.
        ArrayList<ConfigItem> data = config.getSortedItems();

        for (ConfigItem item : data) {
            // Items with an empty dependency are skipped, so they stay in whatever state they were
            // built with.
            if (item.getDependency().length() > 0) {
                ConfigItem dependItem = config.getItem(item.getDependency());
                if (dependItem != null&& dependItem.getIndex()!=-1) {
                    // The dependent row must exist in the builder, since the lookup is not checked
                    // for null.
                    QMUICommonListItemView v = groupBuilder.getItem(item.getKey());
                    v.setVisibility(dependItem.getValue().equals("1") ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.log("onDestroyView webfragment"+config.getTitle());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("onDestroy webfragment"+config.getTitle());
    }

    @Override
    public void onRetry() {
        applyChanges();
    }


    /**
     * The request code is the picker item's index passed to openFileChooser, so getItemById maps
     * the result back to that item. Cancelled picks leave it unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            hideLoading();
            Uri uri = data.getData();
            Logger.log("requestCode:"+requestCode);
            String path;
            // file URIs already carry a usable path. Other schemes go through getPathFromUri, and
            // the API level (above 19 or not) chooses the overload with or without a Context.
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                path = uri.getPath();
            }
            else {
                if (Build.VERSION.SDK_INT > 19) {
                    path=getPathFromUri(getContext(),uri);
                } else {
                    path=getPathFromUri(uri);
                }
            }
            // The picker item for this request code is assumed to exist; its key then finds the
            // row to update.
            ConfigItem fileitem = config.getItemById(requestCode);
            QMUICommonListItemView selitem =  groupBuilder.getItem(fileitem.getKey());
            // The path is shown on the row and also stored as the item's value, which is where the
            // upload branch later reads it from.
            selitem.setDetailText(path);
            fileitem.setValue(path);
        }
    }

}
