/*
 * Shows and edits frp settings fetched from the router: three on/off switches and a script entry
 * in one grouped list, with back and confirm buttons on the top bar. loadData asks RouterApi for
 * the config, and on an ok reply showConfig stores it in the config field and copies it into the
 * rows. The script row's dialog writes into that same object, and confirm copies the switch states
 * in and submits it. Both directions find the rows through the itemViews map, keyed by fixed
 * names. Until a load succeeds, config stays null, so script edits are dropped and confirm does
 * nothing.
 */
package com.taltazo.manager.views;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.manager.R;
import com.taltazo.manager.callback.ResponseCallback;
import com.taltazo.manager.data.BaseInfo;
import com.taltazo.manager.data.FrpConfig;
import com.taltazo.manager.data.RouterApi;
import com.taltazo.manager.listener.ValueCallback;
import com.taltazo.manager.theme.ThemeColors;
import com.taltazo.manager.util.DimenUtils;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import java.util.HashMap;

public class FragmentFrp extends BaseFragment {
    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;
    private FrpConfig config;
    /**
     * Rows are looked up by name. The keys set here must match the ones used in saveConfig and
     * showConfig, which fetch rows without a null check.
     */
    private HashMap<String,QMUICommonListItemView> itemViews;

    @Override
    protected View createContentView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_grouplistview, null);
        ButterKnife.bind(this,root);
        setupTopBar();
        setupGroupList();
        return root;
    }

    private void setupGroupList() {
        itemViews = new HashMap<>();
        QMUICommonListItemView frp_onof = mGroupListView.createItemView("启用Frp内网穿透");
        // Tags identify rows inside the shared click listener; only tag 3 is acted on.
        frp_onof.setTag(0);
        frp_onof.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
        itemViews.put("frp_onof", frp_onof);
        QMUICommonListItemView frpc_onof = mGroupListView.createItemView("启用Frp客户端");
        frpc_onof.setTag(1);
        frpc_onof.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
        itemViews.put("frpc_onof", frpc_onof);
        QMUICommonListItemView frps_onof = mGroupListView.createItemView("启用Frp服务端");
        frps_onof.setTag(2);
        frps_onof.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
        itemViews.put("frps_onof", frps_onof);
        QMUICommonListItemView frp_script = mGroupListView.createItemView("frp_script");
        frp_script.setTag(3);
        itemViews.put("frp_script", frp_script);
        // Attached only to the script row below. The switch rows get no listener and are read
        // directly when saving.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof QMUICommonListItemView){
                    QMUICommonListItemView item = (QMUICommonListItemView)v;
                    switch ((int)item.getTag()){
                        // the script item opens an editor and stores the entered text
                        case 3:
                            // Opens the editor with the row title and the current detail text. The
                            // entered value goes only into config and reaches the router on the
                            // next confirm.
                            showEditDialog(item.getText().toString(),item.getDetailText().toString(),item,new ValueCallback() {
                                @Override
                                public void onValue(Object value) {
                                    // Guarded because the script row can be tapped before any
                                    // config has loaded.
                                    if (config != null) config.setScript(String.valueOf(value));
                                }
                            });
                            break;
                    }
                }
            }
        };
        QMUIGroupListView.newSection(getContext())
                .addItemView(frp_onof,null)
                .addItemView(frpc_onof,null)
                .addItemView(frps_onof,null)
                .addItemView(frp_script,onClickListener)
                .addTo(mGroupListView);
        // Applies the font_size_16 dimension to both the title and the detail text of every row in
        // the map.
        for (QMUICommonListItemView view: itemViews.values()) {
            view.getTextView().setTextSize(DimenUtils.getDimenSp(getContext(), R.dimen.font_size_16));
            view.getDetailTextView().setTextSize(DimenUtils.getDimenSp(getContext(),R.dimen.font_size_16));
        }
    }

    private void setupTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener((v)->{
            popBackStack();
        });
        mTopBar.addRightImageButton(R.mipmap.confirm,R.mipmap.confirm).setOnClickListener((v)->{
            saveConfig();
        });
        mTopBar.setTitle(ConfigManager.getInstance().getTitle(this.getClass())).setTextColor(ThemeColors.titleColor);
    }

    private void saveConfig() {
        // With no loaded config there is nothing to fill in, so confirm does nothing.
        if (config == null) return;
        config.setFrpEnabled(itemViews.get("frp_onof").getSwitch().isChecked());
        config.setFrpcEnabled(itemViews.get("frpc_onof").getSwitch().isChecked());
        config.setFrpsEnabled(itemViews.get("frps_onof").getSwitch().isChecked());
        // loadItems runs before the request and updateVisibility runs in its callback, the same
        // pairing as in loadData.
        loadItems();
        RouterApi.instance.submitFrpConfig(new ResponseCallback() {
            @Override
            public void onResponse(HashMap<String, Object> datas) {
                updateVisibility();
                // Only a value under support that equals Integer 1 counts as success. Any other
                // value, such as a Long 1 or a string, shows the connection error.
                if (datas.get("support").equals(1))Toast.makeText(getActivity(),"已提交修改.",Toast.LENGTH_SHORT).show();
                else Toast.makeText(getContext(),"连接出错！",Toast.LENGTH_SHORT).show();
            }
        },config);
    }

    @Override
    public void loadData() {
        loadItems();
        RouterApi.instance.loadFrpConfig(new ResponseCallback() {
            @Override
            public void onResponse(HashMap<String, Object> datas) {
                updateVisibility();
                if (datas.get("support").equals(1)) {
                    // This local shadows the field; the field is set only when showConfig runs for
                    // an ok status.
                    FrpConfig config = (FrpConfig)datas.get("data");
                    // A reply whose status is not ok leaves the previous config and rows unchanged
                    // and shows its message instead.
                    if (config.status.equals("ok")) showConfig(config);
                    else Toast.makeText(getContext(),config.getMessage(),Toast.LENGTH_SHORT).show();
                } else Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showConfig(BaseInfo basicInfo){
        // The cast needs an FrpConfig at runtime; any other BaseInfo subtype throws
        // ClassCastException before any row changes.
        this.config = (FrpConfig)basicInfo;
        itemViews.get("frp_onof").getSwitch().setChecked(config.getFrpEnabled());
        itemViews.get("frpc_onof").getSwitch().setChecked(config.getFrpcEnabled());
        itemViews.get("frps_onof").getSwitch().setChecked(config.getFrpsEnabled());
        // The script text becomes the row's detail text, which the edit dialog then starts from.
        itemViews.get("frp_script").setDetailText(config.getScript());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRetry() {
        // Retry repeats the full fetch, including the loadItems and updateVisibility pairing.
        loadData();
    }
}
