/*
 * Shows one settings page built from a JSON config. onCreate parses the "json" argument into a
 * Config, and createView turns its items into sectioned list rows through GroupListHelper. Clicks
 * and switch toggles look up the item from the row's tag, change it through dialogs, and then
 * recompute which rows depend on switched-on items. loadData, onSave and the submit actions send
 * data through RouterApi, and each reply must carry a "support" value of 1 to count as success.
 * onCreate must run before createView, because the view code reads dataModel.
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

import com.taltazo.manager.R;
import com.taltazo.manager.common.Logger;
import com.taltazo.manager.data.Config;
import com.taltazo.manager.data.ConfigItem;
import com.taltazo.manager.data.RouterApi;
import com.taltazo.manager.listener.ValueCallback;
import com.taltazo.manager.net.ResponseCallback;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import java.util.ArrayList;
import java.util.HashMap;

public class WebFragment extends BaseFragment2{


    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;

    /**
     * Created in initGroupList. loadItems and updateVisibility use it to find row views by item
     * key, so they can only run after the view exists.
     */
    private GroupListHelper groupHelper;

    /**
     * Built once in onCreate and then edited in place by the dialogs and switches. onSave,
     * loadData and the type 12 submit all send this same object.
     */
    private Config dataModel = null;
    private String jsonArgs = "";
    private String title = "";
    private int  index = -1;

    @Override
    protected View createView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.pagerfragment_grouplistview, null);
        ButterKnife.bind(this, root);
        initGroupList();

        // dataModel is read here, so onCreate must already have parsed the arguments.
        Logger.log("createView" + dataModel.getTitle());

        return root;
    }

    /**
     * The json string and id go into the arguments bundle under "json" and "index", the keys
     * onCreate reads back. Fragment arguments are kept when the system re-creates the fragment.
     */
    public static WebFragment newInstance(String json,int id) {
        WebFragment fragment = new WebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("json", json);
        bundle.putInt("index", id);
        fragment.setArguments(bundle);

        Logger.log("newInstance");

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        jsonArgs = getArguments().getString("json");
        index = getArguments().getInt("index");

        // The model is built only when none is held yet, so edits already in dataModel are not
        // replaced by the raw argument JSON.
        if(dataModel==null){
            dataModel = new Config(jsonArgs);
        }

        Logger.log("onCreate" + dataModel.getTitle());

        this.title = dataModel.getTitle();


    }

    public void initGroupList() {

        // Both listeners below find their ConfigItem from the row's String tag, which findItem
        // resolves back to the item.
        groupHelper = new GroupListHelper(getContext(), mGroupListView);

        // Dispatches on the clicked item's type. Each branch opens a dialog and writes the
        // dialog's result back into the ConfigItem. Views that are not QMUICommonListItemView are
        // ignored.
        View.OnClickListener onClickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (v instanceof QMUICommonListItemView) {

                     {
                        QMUICommonListItemView itemView = (QMUICommonListItemView)v;

                        final ConfigItem dataItem = dataModel.findItem((String)itemView.getTag());

                        if(dataItem.getType()==12){
                            // 按钮 & 确认框
                            showConfirmDialog(dataItem.getTitle(), dataItem.getMessage(),dataItem.getValue(),"取消", new ValueCallback() {
                                @Override
                                public void onResult(Object value) {
                                    // The dialog reports its choice as an int. Only 1 starts the
                                    // request, and any other value sends nothing.
                                    if ((int) value == 1) {
                                        showLoading();
                                        // Sends the whole model together with this item. On
                                        // success, loadData reloads the page so the rows are
                                        // redrawn after the submit.
                                        RouterApi.instance.submitItem(new ResponseCallback() {
                                            @Override
                                            public void onResponse(HashMap<String, Object> data) {
                                                hideLoading();
                                                // equals(1) compares with a boxed Integer, so
                                                // success needs "support" to hold exactly the
                                                // Integer 1.
                                                if (data.get("support").equals(1)) {
                                                    Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_SHORT).show();
                                                    loadData();
                                                } else {
                                                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }, dataModel,dataItem);
                                    }
                                }
                            });
                        }else if(dataItem.getType()==3){
                            // Types 3 and 7 open the same choice dialog. The returned int is
                            // stored as the selected option index, not as the item's value string.
                            showChoiceDialog(dataItem.getOptions().getLabels(),itemView,new ValueCallback() {
                                @Override
                                public void onResult(Object object) {
                                    dataItem.getOptions().setSelected((int)object);
                                }
                            });
                        } else if(dataItem.getType()==7){
                            showChoiceDialog(dataItem.getOptions().getLabels(),itemView,new ValueCallback() {
                                @Override
                                public void onResult(Object object) {
                                    dataItem.getOptions().setSelected((int)object);
                                }
                            });
                        }
                        else if(dataItem.getType()==4){
                            // Type 4 opens an edit dialog prefilled with the current value, and
                            // the returned String replaces that value.
                            showEditDialog(dataItem.getTitle(),dataItem.getValue(),itemView,new ValueCallback() {
                                @Override
                                public void onResult(Object object) {
                                    dataItem.setValue((String)object);
                                }
                            });
                        }
                        else if(dataItem.getType()==10){
                            // Unlike type 12, this path sends only the item's command and its
                            // arguments, not the model, and it does not reload the page after
                            // success.
                            showConfirmDialog(dataItem.getTitle(), dataItem.getMessage(),dataItem.getValue(),"取消",new ValueCallback() {
                                @Override
                                public void onResult(Object object) {
                                     if((int)object==1){
                                         showLoading();
                                         RouterApi.instance.runCommand(new ResponseCallback() {
                                             @Override
                                             public void onResponse(HashMap<String, Object> data) {
                                                 hideLoading();

                                                 if (data.get("support").equals(1)) {
                                                     Toast.makeText(getActivity(), "修改已提交.[若恢复出厂设置,路由器将会重启!]", Toast.LENGTH_SHORT).show();

                                                 } else {
                                                     Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                                                 }
                                             }
                                         }, dataItem.getCommand(),dataItem.getCommandArgs());
                                     }

                                }
                            });
                        }
                        else if(dataItem.getType()==1 || dataItem.getType()==5 ||dataItem.getType()==2){
                            // Types 1, 5 and 2 share one input dialog whose input type comes from
                            // the item. The entered String replaces the value.
                            showInputDialog(dataItem.getInputType(), dataItem.getTitle(),dataItem.getValue(),itemView,new ValueCallback() {
                                @Override
                                public void onResult(Object object) {
                                    dataItem.setValue((String)object);
                                }
                            });
                        }

                    }

                    // Runs after every click on a list row, whichever branch was taken, so rows
                    // that depend on other items are checked again.
                    updateVisibility();
                }
            }
        };

        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                final ConfigItem dataItem = dataModel.findItem((String)buttonView.getTag());
                // Switches store their state as "1" or "0". These are the strings that
                // updateVisibility compares with "1" to decide whether dependent rows are shown.
                dataItem.setValue((buttonView.isChecked() ? "1" : "0"));
                updateVisibility();
            }
        };

        // Items are grouped by walking the list in order. Each type 6 item closes the open section
        // and starts a new one named "section" plus a counter. Example: types 6, 1, 6, 3 put item
        // 1 in "section0", close it, put item 3 in "section1", and the final endSection closes
        // "section1".
        int sectionIdx=0;
        String section="";

        ArrayList<ConfigItem> list = dataModel.getItems();
        for(int i=0;i< list.size();i++) {

            final ConfigItem dataItem = list.get(i);

            if(dataItem.getType()==6)
            {
                // This step is skipped for the first type 6 item, when no section is open yet.
                if(section.length()>0){
                    groupHelper.endSection(section);
                }
                section = "section"+sectionIdx;
                groupHelper.addSection(dataItem.getTitle(),section);

                sectionIdx++;

            }else{
                //加item
                if(section.length()>0) {
                    // Reached only once a section is open, so items that come before the first
                    // type 6 item get no row. Each row is given the item it depends on, looked up
                    // by its dependency key.
                    groupHelper.addItem(dataItem,dataModel.findItem(dataItem.getDependency()),section,onClickListener,onCheckedChangeListener);
                }

            }

        }

        // Closes the last open section. When the list has no type 6 item, this call receives the
        // empty name.
        groupHelper.endSection(section);

    }

    @Override
    public void  onSave() {
        // Saving is skipped entirely unless the model's status is 0. In that case no loading
        // indicator or toast appears.
        if(dataModel.getStatus()!=0)return;
        showLoading();
        // Sends the whole edited model, and nothing is reloaded after success.
        RouterApi.instance.saveConfig(new ResponseCallback() {
            @Override
            public void onResponse(HashMap<String, Object> data) {
                hideLoading();
                if (data.get("support").equals(1)) {
                    Toast.makeText(getActivity(), "已提交修改", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }
            }
        } , dataModel);
    }

    @Override
    public void loadData() {
        showLoading();
        // The reply's "data" entry is cast to a Config whose result must be "ok". Then loadItems
        // redraws the rows from dataModel, not from the returned object. Otherwise the returned
        // message is shown as a toast.
        RouterApi.instance.loadConfig(new ResponseCallback() {
            @Override
            public void onResponse(HashMap<String, Object> data) {
                hideLoading();
                if (data.get("support").equals(1)) {

                    Config data_ = (Config)data.get("data");
                    if (!data_.result.equals("ok")) {
                        Toast.makeText(getContext(), data_.getMessage(), Toast.LENGTH_SHORT).show();

                    }else{
                        loadItems();
                    }
                } else {
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }
            }
        }, dataModel);
    }

    public void loadItems(){
        // Records whether any item has type -1, so that one toast is shown after the loop however
        // many such items there are.
        boolean hide=false;
        ArrayList<ConfigItem> list = dataModel.getItems();
        for(ConfigItem dataItem: list){
            if(dataItem.getType() != -1) {
                // Every item not of type -1 has its row refreshed together with the item it
                // depends on.
                groupHelper.updateItem(dataItem, dataModel.findItem(dataItem.getDependency()));

            }else {
                // Rows of type -1 items are hidden instead of updated.
                groupHelper.findItemView(dataItem.getKey()).setVisibility(View.GONE);
                hide = true;
            }
        }
        if(hide == true)
            Toast.makeText(getContext(), "您的固件版本可能较低,无法显示较新的功能设置,请更新固件版本!", Toast.LENGTH_SHORT).show();
    }

    public void updateVisibility(){
        // A row with a dependency is visible only while that dependency's value is "1". If the
        // dependency is not found or has type -1, the row keeps its current visibility. Example: a
        // switch set to "0" hides every row that names it as its dependency.
        ArrayList<ConfigItem> list = dataModel.getItems();
        for(ConfigItem item: list) {
            if (item.getDependency().length() > 0) {
                ConfigItem dataItem = dataModel.findItem(item.getDependency());
                if (dataItem != null && dataItem.getType() != -1) {
                    groupHelper.findItemView(item.getKey()).setVisibility(dataItem.getValue().equals("1") ? View.VISIBLE : View.GONE);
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
        Logger.log("onDestroyView webfragment" + dataModel.getTitle());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("onDestroy webfragment" + dataModel.getTitle());
    }

    @Override
    public void   onRefresh(){
        // A refresh takes the same load path that runs after a successful submit.
        loadData();
    } ;

}
