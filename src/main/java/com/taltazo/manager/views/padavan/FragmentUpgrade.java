/*
 * Shows a firmware upgrade page built from a JSON description passed in through newInstance, plus
 * a fixed check-for-updates row. onCreate parses the JSON into upgradeConfig and puts a
 * placeholder text into its file item, and initItems turns the page's sorted items into list
 * sections. Tapping the file row opens a file chooser. onActivityResult writes the chosen path
 * into both the row and upgradeConfig, and uploadFirmware later reads it from there to post the
 * file. loadUpgradeInfo has the client refresh upgradeConfig and then redraws the rows.
 */
package com.taltazo.manager.views.padavan;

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
import com.taltazo.manager.base.ResultCallback;
import com.taltazo.manager.bean_openwrt.UbusResponse;
import com.taltazo.manager.callback.MapCallback;
import com.taltazo.manager.callback.ResultCallback2;
import com.taltazo.manager.config.ConfigItem;
import com.taltazo.manager.config.GlobalState;
import com.taltazo.manager.config.JsonPage;
import com.taltazo.manager.logging.ProgressDialog;
import com.taltazo.manager.util.RouterPrefs;
import com.taltazo.manager.util.RouterUrls;
import com.taltazo.manager.views.base.BaseFragment2;
import com.taltazo.manager.views.base.WebTopFragment;
import com.taltazo.manager.views.common.SettingListManager;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentUpgrade extends BaseFragment2 {
    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;

    /**
     * Shared by every method here: the rows, the click handling, the upload and onActivityResult
     * all read or write its items.
     */
    private JsonPage upgradeConfig = null;
    private String jsonData = "";
    private String firmwareVersion = "";
    private SettingListManager itemBuilder;
    private int pageIndex = -1;
    private WebTopFragment webFragment = null;

    @Override
    protected View createContentView() {

        View root = LayoutInflater.from(getActivity()).inflate(R.layout.pagerfragment_grouplistview, null);
        ButterKnife.bind(this, root);

        // initItems reads upgradeConfig, which onCreate builds; Android runs onCreate before the
        // fragment's view is created.
        initItems();
        return root;
    }

    /**
     * The JSON text and tab index travel through the arguments Bundle, which is read again in
     * onCreate.
     */
    public static final FragmentUpgrade newInstance(String jsonData, int tabIndex) {
        FragmentUpgrade fragment = new FragmentUpgrade();
        Bundle bundle = new Bundle();
        bundle.putString("json", jsonData);
        bundle.putInt("index", tabIndex);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jsonData = getArguments().getString("json");
        pageIndex = getArguments().getInt("index");
        upgradeConfig = new JsonPage(jsonData);

        // This placeholder text marks that no firmware file has been chosen. uploadFirmware tests
        // for it, and refreshItems puts it back.
        upgradeConfig.getItem("file").setValue("点击选择固件");
        firmwareVersion = upgradeConfig.getProductId();
    }

    public void initItems() {

        itemBuilder = new SettingListManager(getContext(), mGroupListView);
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (view instanceof QMUICommonListItemView) {
                    final QMUICommonListItemView item = (QMUICommonListItemView)view;
                    // The lookup uses the row's tag as key and may give null, hence the null check
                    // below.
                    final ConfigItem configItem = upgradeConfig.getItem((String)item.getTag());


                    if (((String)item.getTag()).equals("checkUpgrade")) {
                        promptOpenBrowser();
                    }else if (configItem!=null ){
                        if (configItem.getKey().equals("file")) {
                            ((MainActivity)getContext()).requestStoragePermission();
                            openFileChooser(1);
                        }
                    }
                }
            }
        };

        //显示页面配置项
        String currentSection="";
        String title = "";
        int sectionId = 0;
        ArrayList<ConfigItem> gui = upgradeConfig.getSortedItems();

        for (int i=0; i<gui.size(); i++) {
            ConfigItem configItem = gui.get(i);
            // Element type 6 starts a new section: the open one is attached first, then a new one
            // is named section0, section1 and so on. For types [6, a, b, 6, c], a and b go into
            // section0, which is attached when the second header is met, and c goes into section1.
            if (configItem.getElementType() == 6) {
                 if (currentSection.length()>0)
                     itemBuilder.attachSection(currentSection);
                 currentSection = "section"+sectionId;
                 title = configItem.getTitle();
                 itemBuilder.addSection(title, currentSection);
                 sectionId++;
            }
            else {
                // Items that come before the first header have no open section and are skipped.
                if (currentSection.length()>0)
                    itemBuilder.addConfigItemWithDependency(configItem, upgradeConfig.getItem(configItem.getDependency()), currentSection, clickListener, null);
            }
        }

        // Attaches the last open section, which the loop never attaches.
        itemBuilder.attachSection(currentSection);

        //检查更新
        itemBuilder.addSection("检查更新", "upgrade");
        String subTitle = "";
        if (MainActivity.routerMode == 2)
            subTitle = "访问星河固件发布页面";
        else if (MainActivity.routerMode == 1)
            subTitle = "访问lucylucylucy固件发布页面";

        itemBuilder.addItem("检查更新",subTitle,"checkUpgrade", 10, 0, false,"upgrade" , clickListener, null);
        itemBuilder.attachSection("upgrade");
    }

    private void promptOpenBrowser() {
        showConfirmDialog("提示", "将使用默认浏览器访问固件发布页面", "打开", "取消", new ResultCallback() {
            @Override
            public void onResult(Object value) {
                // Only the confirm button (value 1) opens the browser, and only in router modes 1
                // or 2. Any other mode returns without starting an activity.
                if (((int) value) == 1) {
                    String url = "";
                    if (MainActivity.routerMode == 2)
                        url = "http://firmware-site.example/";
                    else if (MainActivity.routerMode == 1)
                        url = "http://www.right.com.cn/forum/thread-161324-1-1.html";
                    else
                        return;
                    Intent intent= new Intent();
                    // A VIEW intent with an http URI is handed to whatever browser the system
                    // picks.
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void uploadFirmware() {

        // Both the placeholder and an empty value count as no file chosen.
        if (upgradeConfig.getItem("file").getValue().equals("点击选择固件") || upgradeConfig.getItem("file").getValue().length() == 0) {
           Toast.makeText(getContext(), "未选择固件!",Toast.LENGTH_SHORT).show();
           return;
        }

        // The check is case-sensitive, so a name ending in ".TRX" is rejected.
        if (!upgradeConfig.getItem("file").getValue().endsWith(".trx")) {
            Toast.makeText(getContext(), "请选择正确的固件文件(.trx)",Toast.LENGTH_SHORT).show();
            return;
        }

        // Remote control only triggers a warning; the upload still goes ahead.
        if (RouterPrefs.getRouterPrefs(getContext()).getBoolean("isRemoteControl", false)) {
            Toast.makeText(getContext(), "您正使用远程控制,鉴于网络条件可能会上传失败!" ,Toast.LENGTH_SHORT).show();
        }

        showProgressDialog(1,"正在上传固件,请稍后...");
        // The arguments after the callback are the upload address (server URL plus
        // "/upgrade.cgi"), a second address built from the page's URL, and the file item's key and
        // chosen path.
        GlobalState.client.executeCommand(new MapCallback() {
            @Override
            public void onProgress(int now, int total) {
                // Widening to long keeps now * 100 from overflowing int: now = 50,000,000 and
                // total = 100,000,000 give 5,000,000,000 / 100,000,000 = 50.
                int nowPercent = (int) ((long) now * 100 / total);
                ProgressDialog progressDialog = getProgressDialog();
                if (progressDialog != null && nowPercent<=100 ) {
                    progressDialog.setMessage("正在上传固件,请稍后..."+ nowPercent + "%");
                }

            }

            @Override
            public void onResult(HashMap<String, Object> result) {
                hideLoading();
                // Success is judged only by the "support" entry equalling the Integer 1.
                if (result.get("support").equals(1)) {
                    Toast.makeText(getActivity(), "固件已上传,升级过程大约需要2-3分钟,请耐心等待", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "固件上传失败,请确认允许了文件访问权限" ,Toast.LENGTH_SHORT).show();
                }
            }
        }, RouterUrls.getServerUrl(getContext())+"/upgrade.cgi", RouterUrls.getServerUrl(getContext())+"/"+upgradeConfig.getUrl(), upgradeConfig.getItem("file").getKey(), upgradeConfig.getItem("file").getValue());
    }

    public void loadUpgradeInfo() {
        showLoading();
        GlobalState.client.loadSystem(new ResultCallback2() {
            @Override
            public void onResponse(UbusResponse result) {
                hideLoading();
                if (result.isDone()) {
                    JsonPage updateJson = (JsonPage) result.getPayload();
                    if (updateJson.status.equals("ok")) {
                        // refreshItems reads upgradeConfig, the object passed to loadSystem,
                        // not updateJson.
                        refreshItems();
                    }
                    else
                        Toast.makeText(getContext(), updateJson.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }
            }
        }, upgradeConfig);
    }

    public void refreshItems() {
        // The placeholder is restored before the rows are redrawn, so any path chosen earlier is
        // dropped from upgradeConfig after each load.
        ArrayList<ConfigItem> gui = upgradeConfig.getSortedItems();
        upgradeConfig.getItem("file").setValue("点击选择固件");
        for (ConfigItem configItem: gui) {
            itemBuilder.updateConfigItem(configItem, upgradeConfig.getItem(configItem.getDependency()));
        }
    }



    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRetry() {
        loadUpgradeInfo();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any request code is handled, as long as the chooser returned RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            hideLoading();
            Uri uri = data.getData();
            // The raw path is the default and is kept for "file" URIs. Other URIs are resolved by
            // the helper for the device's SDK level, and API 19 itself takes the legacy branch.
            String path = uri.getPath();

            if ("file".equalsIgnoreCase(uri.getScheme())){
                path = uri.getPath();
            }else if (Build.VERSION.SDK_INT > 19) {
                //4.4以后
                path = getPathFromUri(getContext(), uri);
            }else{//4.4及以下系统调用方法
                path = getPathFromUriLegacy(uri);
            }
            QMUICommonListItemView item = itemBuilder.getItem("file");
            ConfigItem config = upgradeConfig.getItem("file");

            // Both the row and the config item get the path, so the screen and uploadFirmware see
            // the same file.
            item.setDetailText(path);
            config.setValue(path);

        }
    }


}
