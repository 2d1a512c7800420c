/*
 * Shows one settings page as grouped list rows built from a UciPage that is parsed from the
 * argument JSON. initItems turns the page's sorted fields into sections and rows, and its click
 * and switch listeners write edits straight back into the matching ConfigItem. loadData fetches
 * values through the shared client and then refreshes every row, and onSave sends config back for
 * top-level pages. Switch changes recompute which dependent rows are visible, and a file chosen in
 * another activity comes back through onActivityResult, keyed by the field's id.
 */
package com.taltazo.manager.views.openwrt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.manager.R;
import com.taltazo.manager.base.ResultCallback;
import com.taltazo.manager.bean_openwrt.UbusResponse;
import com.taltazo.manager.bean_openwrt.UciPage;
import com.taltazo.manager.callback.ResultCallback2;
import com.taltazo.manager.config.ConfigItem;
import com.taltazo.manager.config.GlobalState;
import com.taltazo.manager.logging.AppMode;
import com.taltazo.manager.logging.Logger;
import com.taltazo.manager.views.base.BaseFragment2;
import com.taltazo.manager.views.common.SettingListManager;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import java.util.ArrayList;

public class OpenWrtWebFragment extends BaseFragment2 {
    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;
    /**
     * Every listener and callback reads and writes fields through this page object.
     */
    private UciPage config = null;
    /**
     * Owns the rows and sections; it is built in initItems and later refreshes depend on it.
     */
    private SettingListManager helper;
    private String json = "";
    private String title = "";
    private int index = -1;

    @Override
    protected View createView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.pagerfragment_grouplistview, null);
        ButterKnife.bind(this, root);
        initItems();
        Logger.log("createView" + config.getTitle());

        return root;
    }

    public static OpenWrtWebFragment newInstance(String json, int index) {
        OpenWrtWebFragment fragment = new OpenWrtWebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("json", json);
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        Logger.log("newInstance");
        Logger.log(json);
        Logger.log("RouterUtilFactory.OS_TYPE" + AppMode.osType);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        json = getArguments().getString("json");
        index = getArguments().getInt("index");
        // Config is built only when it is absent, so an existing page object and its edited values
        // survive a second onCreate.
        if (this.config == null) {
            this.config = new UciPage(json);
        }
        Logger.log("onCreate" + config.getTitle());
        this.title = this.config.getTitle();
    }

    /**
     * Fields of type 6 open a new section with the id section0, section1 and so on; other fields
     * join the current section together with their dependency field. Each section is attached when
     * the next header arrives, and the last one after the loop.
     */
    public void initItems() {

        helper = new SettingListManager(getContext(), mGroupListView);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // List rows carry the field key in their tag, and that key finds the ConfigItem.
                if (v instanceof QMUICommonListItemView) {

                    final QMUICommonListItemView item = (QMUICommonListItemView) v;
                    final ConfigItem submit = config.getFieldByKey((String) item.getTag());
                    // Only type 4 fields react to clicks: they open an editor prefilled with the
                    // current value, and the result updates both the field and the row text.
                    if (submit.getElementType() == 4) {
                        showEditDialog(submit.getTitle(), submit.getValue(), (QMUICommonListItemView) null, new ResultCallback() {
                            @Override
                            public void onResult(Object param) {
                                submit.setValue((String) param);
                                item.setDetailText(submit.getValue());
                            }
                        });
                    }
                }
            }
        };


        CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                ConfigItem item = config.getFieldByKey((String) compoundButton.getTag());
                // A switch stores "1" or "0", the values that updateItemVisibility compares
                // against.
                item.setValue(compoundButton.isChecked() ? "1" : "0");
                updateItemVisibility();
            }
        };
        ArrayList<ConfigItem> submits = this.config.getSortedFields();
        int index_count = 0;
        String lgid = "";
        for (int i = 0; i < submits.size(); i++) {
            ConfigItem submit = submits.get(i);
            Logger.logValues("add element view:", submit.getTitle());
            if (submit.getElementType() == 6) {
                // The previous section is attached before the next one starts.
                if (lgid.length() > 0) {
                    this.helper.attachSection(lgid);
                }
                lgid = "section" + index_count;
                this.helper.addSection(submit.getTitle(), lgid);
                index_count++;
            } else {
                // Fields before the first section header have no section to go in and get no row.
                if (lgid.length() > 0) {
                    this.helper.addConfigItemWithDependency(submit, config.getFieldByKey(submit.getDependency()), lgid, listener, checkedListener);
                }

            }

        }

        // Attaches the section still open after the loop.
        this.helper.attachSection(lgid);
        Logger.log("basicFireWallViewHelper size:" + this.helper.getItemCount() + " " + this.helper.getSectionCount());
    }

    @Override
    public void onSave() {
        // Only depth-0 pages submit; at other depths save does nothing.
        if (this.config.getDepth() == 0) {
            showLoading();
            GlobalState.client.saveSystem(new ResultCallback2() {
                @Override
                public void onResponse(UbusResponse response) {
                    hideLoading();
                    if (response.isDone()) {
                        Toast.makeText(getActivity(), "已提交修改", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                    }
                }
            }, config);
        }
    }

    @Override
    public void loadData() {

        showLoading();
        GlobalState.client.loadSystem(new ResultCallback2() {
            @Override
            public void onResponse(UbusResponse response) {
                hideLoading();
                if (response.isDone()) {
                    // The payload is cast to UciPage; its status must be "ok" for the rows to
                    // refresh, and otherwise its message is shown in a toast.
                    UciPage page = (UciPage) response.getPayload();
                    if (page.status.equals("ok")) {
                        showOutdatedFirmwareTip();
                    } else {
                        Toast.makeText(getContext(), page.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }
            }
        }, config);
    }

    /**
     * Refreshes each row from config after a load. Rows of type -1 fields are hidden, and if any
     * were hidden a toast asks the user to update the firmware.
     */
    public void showOutdatedFirmwareTip() {
        boolean hidden = false;
        for (ConfigItem item : config.getSortedFields()) {
            if (item.getElementType() != -1) {
                helper.updateConfigItem(item, null);
            } else {
                helper.getItem(item.getKey()).setVisibility(View.GONE);
                hidden = true;
            }
        }
        if (hidden) {
            Toast.makeText(getContext(), "您的固件版本可能较低,无法显示较新的功能设置,请更新固件版本!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A dependent row is shown only while its dependency's value is "1", so switching a field off
     * hides every row that names it as dependency. A dependency that is missing or of type -1
     * leaves the row unchanged.
     */
    public void updateItemVisibility() {
        for (ConfigItem item : config.getSortedFields()) {
            if (item.getDependency().length() > 0) {
                ConfigItem depend = config.getFieldByKey(item.getDependency());
                if (depend == null) {
                    continue;
                }
                if (depend.getElementType() == -1) {
                    continue;
                }
                helper.getItem(item.getKey()).setVisibility(depend.getValue().equals("1") ? View.VISIBLE : View.GONE);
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
        Logger.log("onDestroyView webfragment" + config.getTitle());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("onDestroy webfragment" + config.getTitle());
    }

    @Override
    public void onRetry() {
        loadData();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful pick is handled, and data is then expected to carry a URI.
        if (resultCode == Activity.RESULT_OK) {
            hideLoading();
            Uri uri = data.getData();
            String path = "";
            Context ctx = getContext();
            // File URIs give their path directly; other schemes go through the document-URI
            // resolver above API 19 and through the plain resolver otherwise.
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                path = uri.getPath();
            } else {
                if (Build.VERSION.SDK_INT > 19) {
                    path = getPathFromDocumentUri(ctx, uri);
                } else {
                    path = getPathFromUri(uri);
                }
            }
            // The request code is the field's id, and it picks the ConfigItem whose row and value
            // receive the path.
            ConfigItem item = config.getFieldById(requestCode);
            QMUICommonListItemView child = helper.getItem(item.getKey());
            child.setDetailText(path);
            item.setValue(path);
        }
    }
}
