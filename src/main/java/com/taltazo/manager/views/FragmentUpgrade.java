/*
 * Shows a firmware upgrade page built from a JSON page description passed in the fragment
 * arguments, lets the user pick a firmware file, and uploads it while showing progress. onCreate
 * parses the JSON into upgradeInfo, and initListItems turns its items into sections through
 * GroupListHelper. loadData asks RouterApi to load the page config into that same object, and
 * refreshList then redraws the rows. The file item's value doubles as the selection state: a fixed
 * placeholder text means nothing is chosen, onActivityResult replaces it with a path, and
 * uploadFirmware sends that path.
 */
package com.taltazo.manager.views;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.manager.MainActivity;
import com.taltazo.manager.R;
import com.taltazo.manager.c.ConfigItem;
import com.taltazo.manager.c.Config;
import com.taltazo.manager.c.RouterApi;
import com.taltazo.manager.d.ProgressCallback;
import com.taltazo.manager.d.ResponseCallback;
import com.taltazo.manager.e.LoadingDialog;
import com.taltazo.manager.f.ValueCallback;
import com.taltazo.manager.h.PathUtils;
import com.taltazo.manager.h.DeviceStore;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentUpgrade extends BaseFragment2 {
    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;
    private GroupListHelper listBuilder;
    private Config upgradeInfo = null;
    private String jsonArgs = "";
    private String firmwareVersion = "";
    /**
     * Position given to newInstance; only index 0 triggers loading in onLazyLoad.
     */
    private int index = -1;
    private WebTopFragment webFragment = null;

    @Override
    protected View onCreateContentView() {
        View root =  LayoutInflater.from(getActivity()).inflate(R.layout.pagerfragment_grouplistview,null);
        ButterKnife.bind(this,root);
        initListItems();
        return root;
    }

    /**
     * Values go into the arguments Bundle, which Android keeps across fragment recreation, and
     * onCreate reads them back from there.
     */
    public static final FragmentUpgrade newInstance(String json,int index){
        FragmentUpgrade fragment = new FragmentUpgrade();
        Bundle bundle = new Bundle();
        bundle.putString("json",json);
        bundle.putInt("index",index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jsonArgs = getArguments().getString("json");
        index = getArguments().getInt("index");
        // upgradeInfo must be set before initListItems runs, because that method reads its items.
        // The file item starts at the placeholder text, which uploadFirmware treats as no file
        // chosen.
        upgradeInfo = new Config(jsonArgs);
        upgradeInfo.getItem("file").setValue("点击选择固件");
        firmwareVersion = upgradeInfo.getVersion();
    }

    public void initListItems() {
        listBuilder = new GroupListHelper(getContext(), mGroupListView);

        // Rows carry string tags. The checkUpgrade row opens the release page, and the config item
        // named file requests storage permission and starts the file picker; taps on other rows do
        // nothing.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v instanceof QMUICommonListItemView){
                    QMUICommonListItemView item = (QMUICommonListItemView)v;
                    ConfigItem targetItem = upgradeInfo.getItem((String)item.getTag());
                    if(((String)item.getTag()).equals("checkUpgrade")){
                        openFirmwarePage();
                    }else{
                        if(targetItem!=null) {
                            if (targetItem.getName().equals("file")) {
                                ((MainActivity)getContext()).requestStoragePermission();
                                pickFile(null);
                            }
                        }
                    }
                }
            }
        };

        String sectionName = "";
        ArrayList<ConfigItem> fields = upgradeInfo.getItems();

        int sectionIndex = 0;

        // Items before the first type-6 header are skipped, because sectionName is still empty.
        // For items [header A, x, header B, y], A becomes section0 holding x. section0 is
        // committed when B opens section1, and section1, holding y, is committed after the loop.
        for(int i =0;i<fields.size();i++){
            ConfigItem item = fields.get(i);
            // type 6 starts a new section
            if(item.getType()== 6){
                if(sectionName.length()>0){
                    listBuilder.commitSection(sectionName);
                }
                sectionName = "section"+sectionIndex;
                listBuilder.createSection(item.getTitle(),sectionName);
                sectionIndex++;
            }else {
                if(sectionName.length()>0){
                    // The item found through getLinkedKey is passed along with the item;
                    // refreshList passes the same pair to updateItem.
                    listBuilder.addConfigItem(item,upgradeInfo.getItem(item.getLinkedKey()),sectionName,listener,null);
                }
            }
        }
        listBuilder.commitSection(sectionName);

        listBuilder.createSection("检查更新", "upgrade");
        String text = "";
        // Firmware types other than 1 and 2 leave this row's detail text empty, and
        // openFirmwarePage then opens nothing.
        if(MainActivity.firmwareType==2){
            text = "访问星河固件发布页面";
        }else if(MainActivity.firmwareType==1){
            text = "访问maplefw固件发布页面";
        }
        listBuilder.addItem("检查更新", text, "checkUpgrade", 10, 0, false, "upgrade", listener, null);
        listBuilder.commitSection("upgrade");
    }

    private void openFirmwarePage(){
        showConfirmDialog("提示", "将使用默认浏览器访问固件发布页面", "打开", "取消", new ValueCallback() {
            @Override
            public void onValue(Object value) {
                // Only a dialog value of 1 opens the page, through an implicit VIEW intent that
                // the system hands to a browser.
                if((int)value==1){
                    String url;
                    if(MainActivity.firmwareType==2){
                        url = "http://firmware.example/";
                    }else if(MainActivity.firmwareType==1){
                        url = "http://www.right.com.cn/forum/thread-161324-1-1.html";
                    }else{
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void uploadFirmware() {
        // Both the placeholder and an empty value count as no file. The suffix test is
        // case-sensitive, so fw.trx passes and fw.TRX is rejected.
        if(!upgradeInfo.getItem("file").getValue().equals("点击选择固件")&&upgradeInfo.getItem("file").getValue().length()!=0) {
            if(!upgradeInfo.getItem("file").getValue().endsWith(".trx")){
               Toast.makeText(getContext(),"请选择正确的固件文件(.trx)",Toast.LENGTH_SHORT).show();
            }else{
                // This remote-control warning does not stop the upload.
                if(DeviceStore.getPreferences(getContext()).getBoolean("isRemoteControl",false))
                    Toast.makeText(getContext(),"您正使用远程控制,鉴于网络条件可能会上传失败!",Toast.LENGTH_SHORT).show();
                showLoadingMessage(1, "正在上传固件,请稍后...");
                // After the callback come the upgrade.cgi URL, the page URL built from getPagePath
                // (both under the base URL from PathUtils), the file item's name, and the chosen
                // file path.
                RouterApi.instance.uploadFirmware(new ProgressCallback() {
                                   @Override
                                   public void onProgress(int progress, int max) {
                                       // Integer math: progress 512 with max 2048 gives 51200 /
                                       // 2048 = 25; a percent above 100 leaves the message
                                       // unchanged.
                                       int percent = progress * 100 / max;
                                       LoadingDialog dialog =getLoadingDialog();
                                       if(dialog!=null&&percent<=100){
                                           dialog.setMessage("正在上传固件,请稍后..."+percent+"%");
                                       }
                                   }

                                   @Override
                                   public void onResult(HashMap<String,Object> result) {
                                       hideLoading();
                                       if(result.get("support").equals(1) ){
                                           Toast.makeText(getActivity(),"固件已上传,升级过程大约需要2-3分钟,请耐心等待",Toast.LENGTH_SHORT).show();
                                       }else{
                                           Toast.makeText(getContext(),"固件上传失败,请确认允许了文件访问权限",Toast.LENGTH_SHORT).show();
                                       }
                                   }
                               },
                        PathUtils.getBaseUrl(getContext())+"/upgrade.cgi",
                        PathUtils.getBaseUrl(getContext())+"/"+upgradeInfo.getPagePath(),
                        upgradeInfo.getItem("file").getName(),
                        upgradeInfo.getItem("file").getValue());
            }
        }else{
            Toast.makeText(getContext(),"未选择固件!",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void loadData() {
        showLoading();
        RouterApi.instance.loadPageConfig(new ResponseCallback() {
            @Override
            public void onResult(HashMap<String,Object> ret) {
                hideLoading();
                if(ret.get("support").equals(1) ){
                    Config data = (Config)ret.get("data");
                    if(data.status.equals("ok")){
                        refreshList();
                    }else {
                        Toast.makeText(getContext(),data.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getContext(),"连接出错！",Toast.LENGTH_SHORT).show();
                }
            }
        },upgradeInfo);
    }

    /**
     * Resets the file value to the placeholder first, so a path chosen earlier is dropped on each
     * reload and must be picked again.
     */
    public void refreshList(){
        ArrayList<ConfigItem> fields = upgradeInfo.getItems();
        upgradeInfo.getItem("file").setValue("点击选择固件");
        for (ConfigItem item : fields) {
            listBuilder.updateItem(item,upgradeInfo.getItem(item.getLinkedKey()));
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onLazyLoad() {
        if(index==0) {
            loadData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==Activity.RESULT_OK) {
            hideLoading();
            Uri uri = data.getData();
            String path;
            if ("file".equalsIgnoreCase(uri.getScheme())){
                path = uri.getPath();
            }else if(Build.VERSION.SDK_INT > 19){
                path =  getPathFromUri(getContext(), uri);
            }else{
                path = getPathFromUriLegacy(uri);
            }
            QMUICommonListItemView item = listBuilder.findItemView("file");
            ConfigItem targetItem = upgradeInfo.getItem("file");
            // Both the row and the config item are updated, because uploadFirmware reads the path
            // from the config item, not from the row.
            item.setDetailText(path);
            targetItem.setValue(path);
        }
    }

}
