/*
 * Builds a settings screen with three switch rows and one text row, fills it from a FlagStatus
 * fetched through GlobalState.client, and sends that same object back with the switch states
 * copied in. createView must run before any load result arrives, because showConfig and saveConfig
 * look up rows in the map that setupGroupList builds. loadData's callback hands the fetched object
 * to showConfig, which keeps it in frpConfig. saveConfig and the text row's edit callback both
 * write into that stored object, so nothing can be saved until one load has succeeded.
 */
package com.taltazo.manager.views.padavan;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.manager.R;
import com.taltazo.manager.base.ResultCallback;
import com.taltazo.manager.bean_openwrt.UbusResponse;
import com.taltazo.manager.callback.ResultCallback2;
import com.taltazo.manager.config.BaseModel;
import com.taltazo.manager.config.FlagStatus;
import com.taltazo.manager.config.GlobalState;
import com.taltazo.manager.logging.ThemeColors;
import com.taltazo.manager.util.FileUtil;
import com.taltazo.manager.views.base.BaseFragment;
import com.taltazo.manager.views.common.NavMenuManager;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import java.util.HashMap;

public class FragmentFrp extends BaseFragment {
    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;

    /**
     * Rows keyed "frp_onof", "frpc_onof", "frps_onof" and "frp_script"; showConfig and saveConfig
     * fetch rows by these exact strings, so a key renamed in one place makes get return null and
     * the following getSwitch or setDetailText call throw.
     */
    private HashMap<String, QMUICommonListItemView> listItems;

    /**
     * Null until loadData succeeds; saveConfig returns early and the edit callback skips the label
     * while it is null.
     */
    private FlagStatus frpConfig;

    @Override
    protected View createView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_grouplistview, null);
        ButterKnife.bind(this, root);
        setupTopBar();
        setupGroupList();
        return root;
    }

    private void setupGroupList() {
        listItems = new HashMap<>();

        QMUICommonListItemView enableOnOff = mGroupListView.createItemView("启用Frp内网穿透");
        // The tag is read back as an int by the click listener below, which only acts on tag 3.
        enableOnOff.setTag(0);
        // The three switch rows all use accessory type 2, and saveConfig and showConfig read and
        // set their state through getSwitch().
        enableOnOff.setAccessoryType(2);
        listItems.put("frp_onof", enableOnOff);

        QMUICommonListItemView frpc_onof = mGroupListView.createItemView("启用Frp客户端");
        frpc_onof.setTag(1);
        frpc_onof.setAccessoryType(2);
        listItems.put("frpc_onof", frpc_onof);

        QMUICommonListItemView frps_onof = mGroupListView.createItemView("启用Frp服务端");
        frps_onof.setTag(2);
        frps_onof.setAccessoryType(2);
        listItems.put("frps_onof", frps_onof);

        // This row has no accessory; showConfig puts the config label into its detail text.
        QMUICommonListItemView script = mGroupListView.createItemView("frp_script");
        script.setTag(3);
        listItems.put("frp_script", script);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof QMUICommonListItemView) {
                    QMUICommonListItemView item = (QMUICommonListItemView) v;
                    // Only the script row is given this listener, so case 3 is the only tag that
                    // can reach it.
                    switch ((int) item.getTag()) {
                        case 3:
                            // The dialog opens with the row's title and current detail text, and
                            // the row itself is passed in. The callback stores whatever value it
                            // returns as the label of the loaded config.
                            showEditDialog(item.getText().toString(), item.getDetailText().toString(), item, new ResultCallback() {
                                @Override
                                public void onResult(Object obj) {
                                    if (frpConfig != null) {
                                        frpConfig.setLabel(String.valueOf(obj));
                                    }
                                }
                            });
                            break;
                    }
                }
            }
        };

        // The switch rows are added with a null listener, so tapping them only toggles the switch;
        // saveConfig picks up the state later.
        QMUIGroupListView.newSection(getContext())
                .addItemView(enableOnOff, null)
                .addItemView(frpc_onof, null)
                .addItemView(frps_onof, null)
                .addItemView(script, onClickListener)
                .addTo(mGroupListView);

        // The same text size is applied to both the title and detail text of all four rows.
        for (QMUICommonListItemView item : listItems.values()) {
            item.getTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16));
            item.getDetailTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16));
        }
    }

    private void setupTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        mTopBar.addRightImageButton(R.mipmap.confirm, R.mipmap.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveConfig();
            }
        });
        mTopBar.setTitle(NavMenuManager.getInstance().getTitle(getClass())).setTextColor(ThemeColors.primaryColor);
    }

    /**
     * Copies the switches into frpConfig: frp_onof goes to enabled, frpc_onof to active, frps_onof
     * to connected, the reverse of showConfig. The label is not read from the row here, because
     * the edit callback has already set it. The whole object is then sent.
     */
    private void saveConfig() {
        if (frpConfig == null) {
            return;
        }
        frpConfig.setEnabled(listItems.get("frp_onof").getSwitch().isChecked());
        frpConfig.setActive(listItems.get("frpc_onof").getSwitch().isChecked());
        frpConfig.setConnected(listItems.get("frps_onof").getSwitch().isChecked());

        showLoading();
        GlobalState.client.loadInfo(new ResultCallback2() {
            @Override
            public void onResult(UbusResponse response) {
                // The loading indicator is hidden before branching, so it clears on both success
                // and failure.
                hideLoading();
                if (response.isDone()) {
                    Toast.makeText(getActivity(), "已提交修改.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }
            }
        }, frpConfig);
    }

    @Override
    public void loadData() {
        showLoading();
        GlobalState.client.upgrade(new ResultCallback2() {
            @Override
            public void onResult(UbusResponse response) {
                hideLoading();
                if (response.isDone()) {
                    FlagStatus config = (FlagStatus) response.getPayload();
                    if (config.status.equals("ok")) {
                        showConfig(config);
                    } else {
                        Toast.makeText(getContext(), config.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The BaseModel is cast to FlagStatus, kept as frpConfig and pushed into the rows. This needs
     * listItems from createView, so it must not run before the view exists.
     */
    public void showConfig(BaseModel data) {
        frpConfig = (FlagStatus) data;
        listItems.get("frp_onof").getSwitch().setChecked(frpConfig.isEnabled());
        listItems.get("frpc_onof").getSwitch().setChecked(frpConfig.isActive());
        listItems.get("frps_onof").getSwitch().setChecked(frpConfig.isConnected());

        listItems.get("frp_script").setDetailText(frpConfig.getLabel());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void reload() {
        loadData();
    }
}
