/*
 * Builds a two-section list of router settings from the ConfigItem entries of a RouterConfig,
 * through GroupListHelper. initItems creates the rows once from an empty RouterConfig; later,
 * loadData fetches the real config and showConfig swaps it in. Dialogs and switches edit the items
 * of the current routerConfig in place, and updateVisibility shows or hides rows by their
 * dependency item. saveConfig posts that same object.
 */
package com.taltazo.manager.views;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.manager.R;
import com.taltazo.manager.c.ConfigItem;
import com.taltazo.manager.c.RouterApi;
import com.taltazo.manager.c.RouterConfig;
import com.taltazo.manager.d.ResponseCallback;
import com.taltazo.manager.f.ValueCallback;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import java.util.ArrayList;
import java.util.HashMap;

public class PagerFragment extends BaseFragment2 {

    private GroupListHelper groupManager;
    /**
     * Starts as a fresh RouterConfig so that initItems can lay out rows before any load, and
     * showConfig replaces it. The listeners read this field at event time, so they act on the
     * latest object.
     */
    private RouterConfig routerConfig = new RouterConfig();
    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pagerfragment_grouplistview, null);
        ButterKnife.bind(this, view);
        initItems();
        return view;
    }

    public void initItems() {
        groupManager = new GroupListHelper(getContext(), mGroupListView);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof QMUICommonListItemView) {
                    QMUICommonListItemView itemView = (QMUICommonListItemView) v;
                    // The row tag serves as the item key, looked up in whichever routerConfig is
                    // current at click time.
                    final ConfigItem item = routerConfig.getItem((String) itemView.getTag());
                    // type 3 picks from a list of options, type 4 edits plain text
                    if (item.getType() == 3) {
                        showChoiceDialog(item.getOption().getOptions(), itemView, new ValueCallback() {
                            @Override
                            public void onValue(Object value) {
                                item.getOption().setSelected((int) value);
                            }
                        });
                    } else if (item.getType() == 4) {
                        showTextEditDialog(item.getTitle(), item.getValue(), itemView, new ValueCallback() {
                            @Override
                            public void onValue(Object value) {
                                item.setValue((String) value);
                            }
                        });
                    } else {
                        // Any type other than 3 or 4 gets an input dialog with the item's own
                        // input type.
                        showInputDialog(item.getInputType(), item.getTitle(), item.getValue(), itemView, new ValueCallback() {
                            @Override
                            public void onValue(Object value) {
                                item.setValue((String) value);
                            }
                        });
                    }
                    updateVisibility();
                }

            }
        };
        CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the switch state as "1" or "0" and then recomputes which dependent rows
                // are visible.
                routerConfig.getItem((String) buttonView.getTag()).setValue(buttonView.isChecked() ? "1" : "0");
                updateVisibility();
            }
        };
        ArrayList<ConfigItem> helpers = routerConfig.getItems();
        // Each section is built as addSection, then addItem for each row, then commitSection, all
        // tied together by the same section key.
        groupManager.addSection("防火墙", "basic");
        // The first section takes items 0 to sectionCounts[0]-1, and the second takes index 5 to
        // the end. With 12 items and sectionCounts[0] at 5, basic gets 0–4 and service gets 5–11.
        for (int i = 0; i < routerConfig.sectionCounts[0]; i++) {
            ConfigItem item = helpers.get(i);
            groupManager.addItem(item, routerConfig.getItem(item.getDependKey()), "basic", clickListener, checkedListener);
        }
        groupManager.commitSection("basic");
        groupManager.addSection("从外网访问路由器服务", "service");
        for (int i = 5; i < helpers.size(); i++) {
            ConfigItem item = helpers.get(i);
            groupManager.addItem(item, routerConfig.getItem(item.getDependKey()), "service", clickListener, checkedListener);
        }
        groupManager.commitSection("service");
    }

    @Override
    public void saveConfig() {
        showLoadingDialog();
        RouterApi.instance.saveRouterConfig(new ResponseCallback() {
            @Override
            public void onResponse(HashMap<String, Object> map) {
                hideLoadingDialog();
                if (map.get("support").equals(1)) {
                    Toast.makeText(getActivity(), "已提交修改", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }
            }
        }, routerConfig);
    }

    @Override
    public void loadData() {
        showLoadingDialog();
        RouterApi.instance.loadRouterConfig(new ResponseCallback() {
            @Override
            public void onResponse(HashMap<String, Object> map) {
                hideLoadingDialog();
                // Support 1 means the request went through. The config's status "ok" then decides
                // between showing it and a toast of its message.
                if (map.get("support").equals(1)) {
                    RouterConfig routerConfig = (RouterConfig) map.get("data");
                    if (routerConfig.status.equals("ok"))
                        showConfig(routerConfig);
                    else
                        Toast.makeText(getContext(), routerConfig.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * No rows are rebuilt. Each existing row is updated with the new item and the item under its
     * depend key.
     */
    public void showConfig(RouterConfig config) {
        this.routerConfig = config;
        ArrayList<ConfigItem> helpers = routerConfig.getItems();
        for (ConfigItem item : helpers) {
            groupManager.updateItem(item, config.getItem(item.getDependKey()));
        }
    }

    public void updateVisibility() {
        ArrayList<ConfigItem> helpers = routerConfig.getItems();
        for (ConfigItem item : helpers) {
            // Rows with an empty depend key are left as they are. Any other row is GONE whenever
            // its dependency's isChecked() is false, and VISIBLE otherwise.
            if (item.getDependKey().length() > 0) {
                ConfigItem depend = routerConfig.getItem(item.getDependKey());
                if (depend != null)
                    groupManager.getItemView(item.getKey()).setVisibility(depend.isChecked() ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRetry() {
        loadData();
    }

}
