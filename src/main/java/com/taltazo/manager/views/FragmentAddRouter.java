/*
 * Shows a form for one router's login details and either stores it as a new router entry or
 * rewrites the current settings, depending on the "type" argument. onCreate reads the arguments
 * into routerType, title and routerId before createView builds the top bar and the list, so the
 * buttons and the edit-only load step see those values. Text rows open an edit dialog that writes
 * the entered value back into the row's detail text, and the save paths later read every row back
 * by its tag. New routers get preference file names keyed by the list's current size and are
 * appended to a JSON list in device settings, while deletion filters that list by id and clears
 * the removed entry's four preference files.
 */
package com.taltazo.manager.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.manager.R;
import com.taltazo.manager.callback.ValueCallback;
import com.taltazo.manager.data.DeviceStore;
import com.taltazo.manager.util.Logger;
import com.taltazo.manager.util.ThemeColors;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAddRouter extends BaseFragment2 {

    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;

    private GroupListHelper listBuilder;
    /**
     * Holds "add" or "edit" from the "type" argument; any value other than "add" takes the edit
     * branch in onCreate and on confirm, while the delete button and loadSettings need exactly
     * "edit".
     */
    private String routerType = "add"; //edit
    private String title = "添加路由器";
    /**
     * Set only in edit mode and stays 0 when adding; the delete dialog matches it against each
     * list entry's "id".
     */
    private int routerId = 0;

    @Override
    protected View createView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.addrouter, null);
        // Binding has to come before initTopBar and initItems, because both use mTopBar and
        // mGroupListView, which ButterKnife fills from root.
        ButterKnife.bind(this, root);
        initTopBar();
        initItems();
        return root;
    }

    /**
     * Packs type and id into the arguments bundle that onCreate reads; the id is used only when
     * type is not "add".
     */
    public static final FragmentAddRouter newInstance(String type, int id){
        FragmentAddRouter f=new FragmentAddRouter();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putInt("id", id);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Builds the rows of the "login" section, each under a tag that later getItem calls use as its
     * key.
     */
    public void initItems(){
        listBuilder = new GroupListHelper(getContext(), mGroupListView);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only list rows open the dialog; the tag picks the dialog title and input type,
                // and "routerName" or any unmatched tag keeps the default title with plain text
                // input.
                if(v instanceof QMUICommonListItemView) {

                    final QMUICommonListItemView item = (QMUICommonListItemView)v;
                    int type = InputType.TYPE_CLASS_TEXT;
                    String title = "名称";
                    String tag = (String)item.getTag();
                    switch (tag) {
                        case "name":
                            title = "账号";
                            break;
                        case "pass":
                            title = "密码";
                            // The password variation masks what is typed in the dialog.
                            type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                            break;
                        case "localUrl":
                            title = "本地地址";
                            break;
                        case "remoteUrl":
                            title = "远程地址";
                            break;
                    }
                    // The dialog starts from the row's current detail text, and the callback
                    // replaces that detail with the returned value converted by toString.
                    showEditTextDialog(type,title, item.getDetailText().toString(), item, new ValueCallback(){

                        @Override
                        public void onValue(Object o) {
                            item.setDetailText(o.toString());
                        }

                    });
                }
            }
        };


        // The switch state is not kept here; both save methods read it back from the "remote" row
        // when confirming.
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                String tag = (String)button.getTag();
                switch (tag) {
                    case "remote":
                        break;
                }

            }
        };


        // The section is added first, then its rows, and build("login") runs only after all rows
        // exist.
        listBuilder.addSection("填写登录信息", "login");

        listBuilder.addItem("名称","默认","routerName", 5,
                0, false, "login", onClickListener, null);

        listBuilder.addItem("账号", "", "name", 0,
                0, false ,"login", onClickListener, null);
        listBuilder.addItem("密码", "", "pass", 1, 0, true,
                "login", onClickListener, null);

        listBuilder.addItem("路由器地址", "http://192.168.123.1", "localUrl", 2,
                0, false ,"login", onClickListener, null);
        // This row takes the checked listener instead of a click listener, and it is the row whose
        // getSwitch() the save and load methods use.
        listBuilder.addItem("开启远程", "开启远程登录", "remote",
                3, 2, false, "login", null, onCheckedChangeListener);


        listBuilder.addItem("远程路由器地址", "", "remoteUrl", 4,
                0, false, "login", onClickListener, null);

        listBuilder.build("login");



        // Stored values are loaded only after build, because loadSettings finds the rows by tag
        // and overwrites their detail text and switch.
        if(routerType.equals("edit")) {
            loadSettings();
        }
    }


    private void initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button leaves without saving, so anything typed in the rows is
                // discarded.
                popBackStack();
            }
        });
        mTopBar.a(R.mipmap.confirm, R.mipmap.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm adds a list entry in "add" mode and otherwise rewrites the settings
                // returned by DeviceStore.getSettings.
                if(routerType.equals("add")) {
                    saveNewRouter();
                } else {
                    saveSettings();
                }
            }
        });

        // The delete button is added only when editing, since there is no stored entry yet when
        // adding.
        if(routerType.equals("edit")) {
            mTopBar.a(R.mipmap.remove_w, R.mipmap.remove_w).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDeleteDialog();
                }
            });
        }

        // The title was chosen in onCreate from the type argument.
        mTopBar.a(title).setTextColor(ThemeColors.titleColor);

        mTopBar.setBackgroundDividerEnabled(false);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the arguments set by newInstance; the id is read only for the edit case, so an
        // added router keeps routerId 0.
        routerType = getArguments().getString("type");
        //定义标题
        if(routerType.equals("add")) {
            title = "添加路由器";
        } else {
            title = "修改路由器";
            routerId = getArguments().getInt("id");
        }
    }

    /**
     * Reads the six row values and writes them under the same keys loadSettings reads, then
     * leaves; apply saves in the background, so popBackStack does not wait for the write.
     */
    private void saveSettings() {
        String routerName = listBuilder.getItem("routerName").getDetailText().toString();
        String name =  listBuilder.getItem("name").getDetailText().toString();
        String pass = listBuilder.getItem("pass").getDetailText().toString();
        String localUrl = listBuilder.getItem("localUrl").getDetailText().toString();
        String remoteUrl = listBuilder.getItem("remoteUrl").getDetailText().toString();
        boolean isRemoteControl = listBuilder.getItem("remote").getSwitch().isChecked();

        SharedPreferences settings = DeviceStore.getSettings(getContext());
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("routerName", routerName);
        edit.putString("name", name);
        edit.putString("pass", pass);
        edit.putString("localUrl", localUrl);
        edit.putString("remoteUrl", remoteUrl);
        edit.putBoolean("isRemoteControl", isRemoteControl);
        edit.apply();
        popBackStack();
    }

    //确定
    @Override
    public void saveNewRouter(){
        String routerName = listBuilder.getItem("routerName").getDetailText().toString();
        String name =  listBuilder.getItem("name").getDetailText().toString();
        String pass = listBuilder.getItem("pass").getDetailText().toString();
        String localUrl = listBuilder.getItem("localUrl").getDetailText().toString();
        String remoteUrl = listBuilder.getItem("remoteUrl").getDetailText().toString();
        boolean isRemoteControl = listBuilder.getItem("remote").getSwitch().isChecked();

        // The router list object carries a "size" counter and an "array" of entries; the counter
        // supplies both the new id and the file name suffix.
        JSONObject jsonObject = DeviceStore.getRouterList(getContext());
        try {
            // Example: with size 2 the new entry gets "router_pref2", "aria22", "ftp2",
            // "router_clients2" and id 2, and size becomes 3.
            int size = jsonObject.getInt("size");
            //命名：路由、aria2、ftp
            String routerPrefix = "router_pref" + size;
            String aria2 = "aria2" + size;
            String ftp = "ftp" + size;
            String clients = "router_clients" + size;

            //初始化路由配置
            SharedPreferences sharedPreferences = getContext().getSharedPreferences(routerPrefix, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("routerName", routerName);
            editor.putString("name", name);
            editor.putString("pass", pass);
            editor.putString("localUrl", localUrl);
            editor.putString("remoteUrl", remoteUrl);
            editor.putBoolean("isRemoteControl", isRemoteControl);
            editor.apply();

            //添加到列表
            JSONObject newrouter = new JSONObject();
            newrouter.put("router", routerPrefix);
            newrouter.put("aria2", aria2);
            newrouter.put("ftp", ftp);
            newrouter.put("clients", clients);
            newrouter.put("id", size);

            // put appends to this array in place, and the list string and the raised size are
            // saved together to device settings.
            JSONArray jsonArray = jsonObject.getJSONArray("array");
            jsonArray.put(newrouter);
            jsonObject.put("array", jsonArray);
            jsonObject.put("size", size + 1);
            //保存到设备
            SharedPreferences deviceSettings = DeviceStore.getDeviceSettings(getContext());
            SharedPreferences.Editor editor7 = deviceSettings.edit();
            editor7.putInt("size", jsonObject.getInt("size"));
            editor7.putString("list", jsonArray.toString());
            editor7.apply();
            //跳转
            popBackStack();


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void showDeleteDialog() {
        showConfirmDialog("提示", "删除该路由器配置？", "删除", "取消", new ValueCallback(){

            @Override
            public void onValue(Object o) {
                // The dialog passes an int, and only the value 1 goes on to delete.
                int ret = (int)o;
                if(ret != 1) return;

                try {
                    JSONObject jsonObject = DeviceStore.getRouterList(getContext());

                    JSONArray jsonArray = jsonObject.getJSONArray("array");
                    JSONArray newArray = new JSONArray();
                    JSONObject removedRouter = null;
                    // Every entry whose id differs from routerId is kept; a matching entry is
                    // remembered so its files can be cleared, and if several match, all are
                    // dropped and the last one is the one remembered.
                    for (int i = 0; i < jsonArray.length(); i++){
                        JSONObject routerobj = jsonArray.getJSONObject(i);
                        int id = routerobj.getInt("id");
                        if(id != routerId) {
                            newArray.put(routerobj);
                        } else {
                            removedRouter = routerobj;
                        }
                    }
                    jsonObject.put("array", newArray);

                    //保存到设备
                    SharedPreferences deviceSettings = DeviceStore.getDeviceSettings(getContext());
                    SharedPreferences.Editor editor7 = deviceSettings.edit();
                    // Only "list" is rewritten; "size" is left as it was, so later adds keep
                    // counting upward instead of reusing a deleted id.
                    editor7.putString("list", newArray.toString());
                    editor7.apply();

                    //删除连接、路由、aria2、ftp的配置信息
                    SharedPreferences routerSettings = getContext().getSharedPreferences(removedRouter.getString("router"), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = routerSettings.edit();
                    editor.clear().apply();
                    SharedPreferences aria2Settings = getContext().getSharedPreferences(removedRouter.getString("aria2"), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor2 = aria2Settings.edit();
                    editor2.clear().apply();
                    SharedPreferences ftpSettings = getContext().getSharedPreferences(removedRouter.getString("ftp"), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor3 = ftpSettings.edit();
                    editor3.clear().apply();
                    SharedPreferences clientSettings = getContext().getSharedPreferences(removedRouter.getString("clients"), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor4 = clientSettings.edit();
                    editor4.clear().apply();

                    //返回
                    popBackStack();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }


    @Override
    public void loadData() {

    }

    /**
     * Fills the rows from the keys saveSettings writes, using the default name "默认", empty strings
     * for the text fields and false for the remote switch when a key is absent.
     */
    public void loadSettings() {
        SharedPreferences settings = DeviceStore.getSettings(getContext());
        listBuilder.getItem("routerName").setDetailText(settings.getString("routerName", "默认"));
        listBuilder.getItem("name").setDetailText(settings.getString("name", ""));
        listBuilder.getItem("pass").setDetailText(settings.getString("pass", ""));
        listBuilder.getItem("localUrl").setDetailText(settings.getString("localUrl", ""));
        listBuilder.getItem("remoteUrl").setDetailText(settings.getString("remoteUrl", ""));
        listBuilder.getItem("remote").getSwitch().setChecked(settings.getBoolean("isRemoteControl", false));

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

    @Override
    public void onLazyLoad() {
        // Lazy loading goes through loadData, which does nothing here.
        loadData();
    }
}
