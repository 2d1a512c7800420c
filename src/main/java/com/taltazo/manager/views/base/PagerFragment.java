/*
 * Firewall settings page that builds a grouped list from a FirewallConfig and edits item values
 * through dialogs and switches. onLoad fetches a config through client.flush, and onSave sends the
 * shared settings through client.loadConfig. The settings object is shared by the builder, the
 * listeners and the callbacks. buildList runs from createView and creates groupListBuilder, which
 * setSettings and updateVisibility then use. Rows whose dependency item is unchecked are hidden.
 */
package com.taltazo.manager.views.base;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.manager.R;
import com.taltazo.manager.base.ResultCallback;
import com.taltazo.manager.bean_openwrt.RequestResult;
import com.taltazo.manager.callback.ResultCallback2;
import com.taltazo.manager.config.ConfigItem;
import com.taltazo.manager.config.FirewallConfig;
import com.taltazo.manager.config.GlobalState;
import com.taltazo.manager.views.common.SettingListManager;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import java.util.ArrayList;

public class PagerFragment extends BaseFragment2 {
    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;

    @Override
    protected View createView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.pagerfragment_grouplistview, null);
        // Binding must come first, since buildList hands mGroupListView to the list builder.
        ButterKnife.bind(this,root);
        buildList();
        return root;
    }

    public void buildList() {

        groupListBuilder = new SettingListManager(getContext(), mGroupListView);

        View.OnClickListener myClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v instanceof QMUICommonListItemView){
                    final QMUICommonListItemView tag = (QMUICommonListItemView) v;
                    // The clicked row's tag holds the key used to look up its ConfigItem.
                    final ConfigItem item = settings.getItem((String)tag.getTag());
                    // Type 3 opens a choice dialog that stores the chosen index. Type 4 opens a
                    // text dialog, and any other type opens an input dialog keyed by the item's
                    // kind. The last two store the entered string as the value.
                    if(item.getElementType() ==3){
                        showSelectDialog(item.getOptionHolder().getTexts(), tag, new ResultCallback() {
                            @Override
                            public void onResult(Object o) {
                                item.getOptionHolder().setSelectedIndex((Integer) o);
                            }
                        });
                    } else if (item.getElementType() ==4) {
                        showTextDialog(item.getTitle(), item.getValue(), tag, new ResultCallback() {
                            @Override
                            public void onResult(Object o) {
                                item.setValue((String) o);
                            }
                        });
                    } else {
                        showInputDialog(item.getKind(), item.getTitle(), item.getValue(), tag, new ResultCallback() {
                            @Override
                            public void onResult(Object o) {
                                item.setValue((String) o);
                            }
                        });
                    }

                    updateVisibility();
                }
            }
        };

        CompoundButton.OnCheckedChangeListener cbcListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ConfigItem item = settings.getItem((String)buttonView.getTag());
                // A switch stores "1" or "0", and visibility is recomputed at once so dependent
                // rows follow the switch.
                item.setValue(buttonView.isChecked()? "1" : "0");
                updateVisibility();
            }
        };



        ArrayList<ConfigItem> ll = settings.getSortedItems();

        int num = 0;
        groupListBuilder.addSection("防火墙", "basic");
        // The first section holds sorted items 0 to types[0]-1. With types[0]=5 that is items 0 to
        // 4, and the service loop below starts at the fixed index 5.
        for (num=0; num<settings.types[0]; num++){
            ConfigItem item = ll.get(num);
            groupListBuilder.addConfigItemWithDependency(item, settings.getItem(item.getDependency()), "basic", myClickListener,cbcListener);
        }
        // A section is attached only after all of its rows have been added.
        groupListBuilder.attachSection("basic");

        num = 5;
        groupListBuilder.addSection("从外网访问路由器服务", "service");
        for (int i=num; i<ll.size(); i++){
            ConfigItem item = ll.get(i);
            groupListBuilder.addConfigItemWithDependency(item, settings.getItem(item.getDependency()), "service", myClickListener,cbcListener);
        }

        groupListBuilder.attachSection("service");
    }
    private FirewallConfig settings = new FirewallConfig();
    private SettingListManager groupListBuilder;



    @Override
    public void onSave() {
        showLoading();
        GlobalState.client.loadConfig(new ResultCallback2() {
            @Override
            public void onResponse(RequestResult result) {
                // Loading is hidden whatever the outcome. A success toasts that the changes were
                // submitted, and a failed request toasts a connection error.
                hideLoading();
                if (result.isSuccess()) {
                    Toast.makeText(getActivity(), "已提交修改", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }
            }
        }, settings);
    }

    @Override
    public void onLoad() {
        showLoading();
        GlobalState.client.flush(new ResultCallback2() {
            @Override
            public void onResponse(RequestResult result) {
                hideLoading();
                if (result.isSuccess()) {
                    // The data is cast to FirewallConfig. The settings are replaced only when the
                    // status is exactly "ok", and otherwise the config's message is shown.
                    FirewallConfig cfg = (FirewallConfig) result.getData();
                    if (cfg.status.equals("ok")) {
                        setSettings(cfg);
                    }else {
                        Toast.makeText(getContext(), cfg.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Replaces the shared settings and updates each existing row in place with its dependency
     * item, without rebuilding the list.
     */
    public void setSettings(FirewallConfig st){
        settings = st;
        ArrayList<ConfigItem> ll = settings.getSortedItems();

        for (ConfigItem item : ll){
            groupListBuilder.updateConfigItem(item, st.getItem(item.getDependency()));
        }
    }

    public void updateVisibility(){
        ArrayList<ConfigItem> ll = settings.getSortedItems();
        for (ConfigItem item : ll) {
            // Items with an empty dependency key are skipped, and so are keys that resolve to no
            // item. Other rows show only while their dependency item is checked.
            if (item.getDependency().length()>0) {
                ConfigItem depitem = settings.getItem(item.getDependency());
                if (depitem != null) {
                    groupListBuilder.getItem(item.getKey()).setVisibility(depitem.isChecked() ? View.VISIBLE : View.GONE);
                }
            }
        }
    }
    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onRetry() {
        onLoad();
    }
}
