/*
 * Presents one configuration section as an editable grouped list and writes the edits back through
 * the shared client in GlobalState. The constructor arguments carry two JSON strings, a UI
 * description and the section's data; loadOptions turns them into MenuItem rows, and populateList
 * lays those rows out in sections and wires click and switch handlers that change each row's value
 * in place. Saving (initViews) or adding (addItem) gathers the values into a UbusCommonBean, and
 * submitRequest chains an update, a commit and an optional service restart, with a progress
 * indicator around the chain. Delete, apply and mode-switch actions each go through a confirm
 * dialog first, and reload pushes new data into rows that populateList already built.
 */
package com.taltazo.manager.views.openwrt;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.loopj.android.http.RequestParams;
import com.taltazo.manager.MainActivity;
import com.taltazo.manager.R;
import com.taltazo.manager.base.ApiConfig;
import com.taltazo.manager.base.ResultCallback;
import com.taltazo.manager.bean_openwrt.MenuItem;
import com.taltazo.manager.bean_openwrt.UbusCommonBean;
import com.taltazo.manager.bean_openwrt.UbusResponse;
import com.taltazo.manager.callback.ResultCallback2;
import com.taltazo.manager.config.GlobalState;
import com.taltazo.manager.logging.Logger;
import com.taltazo.manager.util.ArrayUtils;
import com.taltazo.manager.views.common.SettingListManager;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OWWirelessFragment extends OptionDialogFragment {
    /**
     * Section data JSON; replaced by the "json" argument in onCreate and by reload, and parsed
     * again into dataJson on every loadOptions call.
     */
    private String jsonData = "{}";
    /**
     * UI description JSON from the "configjson" argument; it is parsed into uiConfig only once,
     * and OWAddWifiIfaceFragment and UbusCommonBean receive it as a raw string.
     */
    private String configJson = "{}";
    private String pendingValue = "";
    /**
     * Set only by reload; the "index" argument written in newInstance is not read back here.
     */
    private int index = -1;
    /**
     * Created in populateList and shared by every row it adds, including the child rows that
     * addChildOptions adds, so all clicks arrive at one handler that looks the row up by its view
     * tag.
     */
    private View.OnClickListener itemClickListener = null;
    /**
     * Parsed form of jsonData, rebuilt on each loadOptions call; request building and child-row
     * lookups read the section name and "childlist" from it.
     */
    private JSONObject dataJson = null;
    /**
     * Parsed once, lazily, from configJson in loadOptions or buildRequest; later code expects its
     * "get" object to hold method, object, config, nameforsection and formatdata.
     */
    private JSONObject uiConfig = null;
    /**
     * Bound by ButterKnife in createView, so it must be bound before populateList hands it to
     * SettingListManager.
     */
    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;
    /**
     * Rebuilt on each populateList call; reload and switchOption update rows through it, so
     * populateList must have run before either of them.
     */
    private SettingListManager groupAdapter;
    /**
     * Copy-on-write, so loops in populateList and reload that call addChildOptions can append to
     * this list while they iterate it: each loop walks a snapshot, skips the rows it appends and
     * does not fail.
     */
    private List<MenuItem> items = new java.util.concurrent.CopyOnWriteArrayList<MenuItem>();
    /**
     * Parent fragment supplying the config and section-name keys for type 14 and 15 actions and
     * reloaded after a restart; it stays null unless setTopFragment is called.
     */
    private OWWirelessTopFragment topFragment = null;

    public void setTopFragment(OWWirelessTopFragment topfragment) {
        this.topFragment = topfragment;
    }

    /**
     * Inflates the list layout and binds views before populateList runs. A JSONException is
     * printed and the view is still returned, possibly with a partly built list.
     */
    @Override
    protected View createView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pagerfragment_grouplistview, null);
        ButterKnife.bind(this, view);
        Logger.log("createView");
        try {
            populateList();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Packs the data JSON, the UI JSON and an index into the fragment's arguments, which the
     * platform keeps across re-creation.
     */
    public static OWWirelessFragment newInstance(String json, String config, int index) {
        OWWirelessFragment fragment = new OWWirelessFragment();
        Bundle args = new Bundle();
        args.putString("json", json);
        args.putString("configjson", config);
        args.putInt("index", index);
        fragment.setArguments(args);
        Logger.log("newInstance OWWirelessFragment");
        return fragment;
    }

    /**
     * Copies both JSON strings out of the arguments, because loadOptions parses them from these
     * fields.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jsonData = getArguments().getString("json");
        configJson = getArguments().getString("configjson");
        Logger.log("OWWirelessFragment:" + jsonData);
    }

    /**
     * Rebuilds items from uiConfig and the current jsonData. Each row of the chosen JSONArray
     * becomes one MenuItem, which also gets the "selections" object, the "selections" preferences
     * and the selections string array. With neither "option" nor "options" in the config, items
     * stays empty.
     */
    private void loadOptions() throws JSONException {
        JSONObject optionsjson = null;
        items.clear();
        // The cached uiConfig is reused, so a later change to configJson has no effect once it has
        // been parsed.
        if (uiConfig == null) {
            uiConfig = new JSONObject(configJson);
        }
        if (uiConfig.has("selections")) {
            optionsjson = uiConfig.getJSONObject("selections");
        }
        // Parsed on every call, so reload sees the new jsonData it just stored.
        dataJson = new JSONObject(jsonData);
        SharedPreferences pref = getContext().getSharedPreferences("selections", Context.MODE_PRIVATE);
        String[] ss = ArrayUtils.getStringArray(getContext(), R.array.selections);
        // A fixed "option" array takes priority over the data-dependent "options" table.
        if (uiConfig.has("option")) {
            JSONArray jadata = uiConfig.getJSONArray("option");
            for (int i = 0; i < jadata.length(); i++) {
                MenuItem option = new MenuItem(jadata.getJSONArray(i), optionsjson, pref, ss);
                items.add(option);
            }
        } else {
            // Here the row set depends on the data: "options" maps a value to a list of rows, for
            // example if op_select_key is "mode" and the data holds "mode":"ap", the rows come
            // from options.ap. A missing key throws JSONException.
            if (uiConfig.has("options")) {
                JSONObject opsjson = uiConfig.getJSONObject("options");
                JSONArray jadata = null;
                if (uiConfig.has("op_select_key"))
                    jadata = opsjson.getJSONArray(dataJson.getString(uiConfig.getString("op_select_key")));
                else
                    jadata = opsjson.getJSONArray(dataJson.getString(uiConfig.getJSONObject("get").getString("nameforsection")));
                for (int i = 0; i < jadata.length(); i++) {
                    MenuItem option = new MenuItem(jadata.getJSONArray(i), optionsjson, pref, ss);
                    items.add(option);
                }
            }
        }
    }

    // Searches the top-level items first, then the children of the last list item (type 8).
    private MenuItem findOption(String key) {
        // Returns null when nothing matches, and the click and check handlers then ignore the
        // event.
        MenuItem option = null;
        if (items != null) {
            MenuItem slast = null;
            for (MenuItem item : items) {
                if (item.getKind().equals(key)) {
                    return item;
                }
                if (item.getTypeCode() == 8) {
                    slast = item;
                }
            }
            if (slast != null)
                for (MenuItem item : slast.getChildren()) {
                    if (item.getKind().equals(key)) {
                        option = item;
                        break;
                    }
                }
        }
        return option;
    }

    /**
     * Looks only at items itself, not at the children of type 8 rows; dependency checks and the
     * ".type" and ".name" lookups use it.
     */
    private MenuItem findTopLevelOption(String key) {
        if (items != null) {
            for (MenuItem item : items) {
                if (item.getKind().equals(key)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Builds the whole list: each type 0 row opens a new section, and the rows that follow go into
     * that section until the next type 0. Rows before the first type 0 are dropped, and rows
     * marked modified by addChildOptions are skipped. Throws JSONException when uiConfig has no
     * "get" object.
     */
    public void populateList() throws JSONException {
        String kind = null;

        loadOptions();
        final JSONObject get = uiConfig.getJSONObject("get");
        // A new manager for each build, so rows added by an earlier build are not reused.
        groupAdapter = new SettingListManager(getContext(), mGroupListView);
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows are found through the string tag on the view, and findOption also covers
                // the children of the last type 8 row.
                if (v instanceof QMUICommonListItemView) {
                    QMUICommonListItemView itemwidget = (QMUICommonListItemView) v;
                    try {
                        String key = v.getTag().toString();
                        final MenuItem option = findOption(key);
                        if (option == null) return;
                        // Modified rows are the child entries from addChildOptions. Each
                        // "childlist" entry whose section name equals the tag opens
                        // OWAddWifiIfaceFragment in "edit" mode with that entry's JSON and the
                        // name read from its formatdata "name_for" key.
                        if (option.isModified()) {
                            JSONArray childlist = dataJson.getJSONArray("childlist");
                            for (int i = 0; i < childlist.length(); i++) {
                                JSONObject data2 = childlist.getJSONObject(i);
                                if (data2.getString(get.getString("nameforsection")).equals(key)) {
                                    startFragment(OWAddWifiIfaceFragment.newInstance(data2.toString(), configJson, data2.getString(get.getJSONObject("formatdata").getString("name_for")), "edit", 0));
                                }
                            }
                        } else
                            switch (option.getTypeCode()) {
                                // Text-style types share edit dialog mode 1; the result is stored
                                // as the new value and the detail text shows getCurrentValue,
                                // which may format it.
                                case 1:
                                case 3:
                                case 9:
                                case 12:
                                    showEditDialog(1, itemwidget.getText().toString(), itemwidget.getDetailText().toString(), itemwidget, new ResultCallback() {
                                        @Override
                                        public void onResult(Object result) {
                                            String revalue = result.toString();
                                            option.setOriginalValue(revalue);
                                            itemwidget.setDetailText(option.getCurrentValue());
                                        }
                                    });
                                    break;
                                // Same flow as the text types, but the dialog opens in mode 2.
                                case 2:
                                    showEditDialog(2, itemwidget.getText().toString(), itemwidget.getDetailText().toString(), itemwidget, new ResultCallback() {
                                        @Override
                                        public void onResult(Object result) {
                                            String revalue = result.toString();
                                            option.setOriginalValue(revalue);
                                            itemwidget.setDetailText(option.getCurrentValue());
                                        }
                                    });
                                    break;
                                // The selection index is captured before the dialog opens, so
                                // switchOption can put it back if the user cancels the warning.
                                case 6:
                                    final int idx = option.getSelectedIndex();
                                    final QMUICommonListItemView itemView = itemwidget;
                                    showOptionDialog(new ResultCallback() {
                                        @Override
                                        public void onResult(Object result) {
                                            String sv = (String) result;
                                            // Nothing changes when the user picks the entry
                                            // already shown.
                                            if (!sv.equals(itemView.getDetailText())) {
                                                // Only a change to the "proto" row asks for the
                                                // warning that deletes and re-adds the section; any
                                                // other selection just refreshes dependent rows.
                                                switchOption(option.getKind().equals("proto"), idx, option, itemView);
                                                itemView.setDetailText(sv);
                                            }
                                        }
                                    }, option);
                                    break;
                                // Type 11 deletes the whole section after confirmation, type 13
                                // and 14 run a remote action, and type 15 sends a plain request.
                                case 11:
                                    confirmDelete(option);
                                    break;
                                case 13:
                                    confirmAndApply(option, 13);
                                    break;
                                case 14:
                                    confirmAndApply(option, 14);
                                    break;
                                case 15:
                                    confirmSimple(option);
                                    break;
                            }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // Switch rows store text values: type 10 stores "on" or "off", type 4 stores "1" or "0",
        // and type 5 is inverted, so switching it on stores "0".
        CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                String key = v.getTag().toString();
                final MenuItem option = findOption(key);
                Logger.log("OnCheckedChangeListener");
                if (option != null)
                    switch (option.getTypeCode()) {
                        case 10:
                            option.setOriginalValue(isChecked ? "on" : "off");
                            break;
                        case 4:
                            option.setOriginalValue(isChecked ? "1" : "0");
                            break;
                        case 5:
                            option.setOriginalValue(isChecked ? "0" : "1");
                            break;
                    }
            }
        };

        String section = null;
        // Each row first has its dependency resolved and is then placed according to its type
        // code.
        for (MenuItem option : items) {
            int code = option.getTypeCode();

            if (!option.isModified()) {
                MenuItem.UrlParam up = option.getUrlParam();
                // A dependency names another top-level row (section) and a value (option). The
                // flag is set when that row has a value different from it, for example a
                // dependency ("mode","sta") with mode at "ap" sets the flag, and a missing row or
                // null value clears it. The collect methods skip flagged rows.
                if (up != null) {
                    MenuItem temp = findTopLevelOption(up.getSection());
                    if (temp != null && temp.getCurrentValue() != null && !temp.getCurrentValue().equals(up.getOption())) {
                        option.setEnabled(true);
                    } else option.setEnabled(false);
                }

                switch (code) {
                    // Attaches the section being filled before a new one starts; the row's kind is
                    // the section key, and a non-empty current value replaces the group title.
                    case 0:
                        if (section != null)
                            groupAdapter.attachSection(section);
                        section = groupAdapter.addSection(option.getGroup(), option.getKind());
                        // The group is remembered so a following type 7 row can name its child
                        // section.
                        if (option.getCurrentValue() != null && option.getCurrentValue().length() > 0)
                            groupAdapter.getSection(section).setTitle(option.getCurrentValue());
                        kind = option.getGroup();
                        break;
                    // Child rows come from the data's "childlist" array, which must exist here or
                    // JSONException ends the build.
                    case 7:
                        if (section != null)
                            addChildOptions(section, kind, dataJson.getJSONArray("childlist"), option);
                        break;
                    // A list row is shown only when the data has an array under its kind;
                    // loadArrayItems fills its children, which findOption then searches.
                    case 8:
                        if (section != null)
                            if (dataJson.has(option.getKind())) {
                                option.loadArrayItems(dataJson.getJSONArray(option.getKind()), option.getGroup());
                                groupAdapter.addOptionItem(option, option.getCurrentValue(), section, itemClickListener, checkListener);
                            }
                        break;
                    // Any other type is shown even when the data lacks its key, with the default
                    // value from the config.
                    default:
                        if (section != null) {
                            if (dataJson.has(option.getKind())) {
                                option.setValues(dataJson.getString(option.getKind()));
                                groupAdapter.addOptionItem(option, option.getCurrentValue(), section, itemClickListener, checkListener);
                            } else {
                                groupAdapter.addOptionItem(option, option.getCurrentValue(), section, itemClickListener, checkListener);
                            }
                        }
                }
            }
        }
        // The section still open when the loop ends is attached here, since only a new type 0 row
        // attaches the one before it.
        groupAdapter.attachSection(section);
    }

    /**
     * Runs the remote action tied to a type 13 or 14 row once the user confirms; the dialog result
     * 1 means confirm and any other value does nothing.
     */
    private void confirmAndApply(MenuItem option, int type) {
        final int oftype = type;
        final MenuItem item = option;
        showConfirm(option.getGroup(), option.getCurrentValue(), "确定", "取消", new ResultCallback() {
            @Override
            public void onResult(Object result) {
                int typecode = (Integer) result;
                if (typecode == 1)
                    try {
                        // Type 13 sends a delete to the base URL plus the row's label and reports
                        // the result in a toast built from the row's value; the progress indicator
                        // is hidden in both outcomes.
                        if (oftype == 13) {
                            showProgress();
                            GlobalState.client.deleteValue(new ResultCallback2() {
                                                         @Override
                                                         public void onResult(UbusResponse result) {
                                                             if (result.isDone()) {
                                                                 Toast.makeText(getContext(), item.getCurrentValue() + "成功", Toast.LENGTH_SHORT).show();
                                                             } else {
                                                                 Toast.makeText(getContext(), item.getCurrentValue() + "失败", Toast.LENGTH_SHORT).show();
                                                             }
                                                             hideProgress();
                                                         }
                                                     }, ApiConfig.baseUrl + item.getLabel()
                                    , null);

                        } else if (oftype == 14) {
                            // Type 14 does nothing unless the parent fragment and its config
                            // exist.
                            if (topFragment != null)
                                if (topFragment.getConfig() != null) {
                                    RequestParams params = new RequestParams();
                                    params.put("cbi.submit", "1");
                                    // Builds a form field key from config name, section, and the
                                    // row's description, for example config "wireless", section
                                    // "wifinet0" and description "disabled" give
                                    // "cbid.wireless.wifinet0.disabled", carrying the row's
                                    // current value.
                                    params.put("cbid." + topFragment.getConfig().getConfig() + "." + dataJson.getString(topFragment.getConfig().getSectionName()) + "." + item.getDescription(), item.getCurrentValue());

                                    showProgress();
                                    GlobalState.client.setValueWithParams(new ResultCallback2() {
                                                                @Override
                                                                public void onResult(UbusResponse result) {
                                                                    if (result.isDone()) {
                                                                        Toast.makeText(getContext(), item.getCurrentValue() + "成功", Toast.LENGTH_SHORT).show();
                                                                        // After a successful submit, a "restart" key in the
                                                                        // UI config triggers a service restart built from
                                                                        // the raw config JSON; the section flag makes a
                                                                        // state 1 reply reload the parent fragment.
                                                                        if (uiConfig.has("restart")) {
                                                                            UbusCommonBean jrb = new UbusCommonBean(configJson);
                                                                            jrb.setSectionFlag(true);
                                                                            OWWirelessFragment.this.sendRequest(new ResultCallback2() {
                                                                                @Override
                                                                                public void onResult(UbusResponse result) {
                                                                                    // State 1 is the only restart reply treated as
                                                                                    // success; any other state shows an error toast.
                                                                                    if (result.getState() == 1) {
                                                                                        hideProgress();
                                                                                        Toast.makeText(getContext(), jrb.getRestart() + "配置中...", Toast.LENGTH_SHORT).show();
                                                                                        if (jrb.isSectionFlag())
                                                                                            topFragment.loadData();
                                                                                    } else {
                                                                                        Toast.makeText(getContext(), jrb.getRestart() + "配置出错...", Toast.LENGTH_SHORT).show();
                                                                                        hideProgress();
                                                                                    }
                                                                                }
                                                                            }, jrb);
                                                                        } else {
                                                                            hideProgress();
                                                                        }
                                                                    } else {
                                                                        Toast.makeText(getContext(), item.getCurrentValue() + "失败", Toast.LENGTH_SHORT).show();
                                                                        hideProgress();
                                                                    }
                                                                }
                                                            }, ApiConfig.baseUrl + item.getLabel()
                                            , ApiConfig.baseUrl + item.getLabel(), params);
                                }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideProgress();
                    }

            }
        });
    }

    /**
     * Deletes the section shown by this fragment after confirmation: a delete call with the
     * section name from the data and empty values goes through submitRequest, so it is also
     * committed and, when "restart" is configured, followed by a restart.
     */
    private void confirmDelete(MenuItem option) {
        showConfirm(option.getGroup(), option.getCurrentValue(), "确定", "取消", new ResultCallback() {
            @Override
            public void onResult(Object result) {
                int typecode = (Integer) result;
                if (typecode == 1)
                    try {
                        JSONObject get = uiConfig.getJSONObject("get");
                        UbusCommonBean jrb = new UbusCommonBean();
                        if (uiConfig.has("restart")) {
                            jrb.setRestart(uiConfig.getString("restart"));
                        }
                        jrb.setSectionFlag(true);
                        jrb.setCallParams(10010, get.getString("method"), get.getString("object"), "delete");
                        jrb.setConfigValues(get.getString("config"), dataJson.getString(get.getString("nameforsection")), null, new JSONObject());
                        OWWirelessFragment.this.submitRequest(jrb);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
        });
    }

    /**
     * After confirmation, sends an empty parameter set to the base URL plus the row's label and
     * the section name, logging that URL first; nothing is sent without the parent fragment and
     * its config.
     */
    private void confirmSimple(MenuItem option) {
        final MenuItem item2 = option;
        showConfirm(option.getGroup(), option.getCurrentValue(), "确定", "取消", new ResultCallback() {
            @Override
            public void onResult(Object result) {
                int typecode = (Integer) result;
                if (typecode == 1)
                    try {
                        if (topFragment != null && topFragment.getConfig() != null)
                            Logger.log(ApiConfig.baseUrl + item2.getLabel() + dataJson.getString(topFragment.getConfig().getSectionName()));
                        if (topFragment != null)
                            if (topFragment.getConfig() != null) {
                                RequestParams params = new RequestParams();
                                showProgress();
                                GlobalState.client.setValueWithParams(new ResultCallback2() {
                                                            @Override
                                                            public void onResult(UbusResponse result) {
                                                                if (result.isDone()) {
                                                                    Toast.makeText(getContext(), item2.getCurrentValue() + "成功", Toast.LENGTH_SHORT).show();
                                                                    hideProgress();
                                                                } else {
                                                                    Toast.makeText(getContext(), item2.getCurrentValue() + "失败", Toast.LENGTH_SHORT).show();
                                                                    hideProgress();
                                                                }
                                                            }
                                                        }, ApiConfig.baseUrl + item2.getLabel() + dataJson.getString(topFragment.getConfig().getSectionName())
                                        , ApiConfig.baseUrl + item2.getLabel(), params);
                            }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
        });
    }

    /**
     * Rebuilds the named section with one row per "childlist" entry. The type 7 row must have at
     * least two children: the first names the field used as the row title, the second the status
     * field. Each entry is also appended to items as a modified MenuItem whose kind is the entry's
     * section name, so clicks on its row resolve through findOption.
     */
    private void addChildOptions(String name, String group, JSONArray items0, MenuItem item) throws JSONException {
        // Detaching first lets this replace the section when it is rebuilt.
        groupAdapter.detachSection(name);
        groupAdapter.addSection(group, name);
        JSONObject get = uiConfig.getJSONObject("get");

        for (int i = 0; i < items0.length(); i++) {
            JSONObject data2 = items0.getJSONObject(i);
            MenuItem option = new MenuItem();
            option.setModified(true);
            option.setKind(data2.getString(get.getString("nameforsection")));
            // A status field holding "1" selects the first status text; any other value, or a
            // missing field, selects the second.
            String label = data2.has(item.getChildren().get(1).getKind()) ?
                    (data2.getString(item.getChildren().get(1).getKind()).equals("1")
                            ? "未开启" : "已开启") : "已开启";
            // An entry without the title field gets no visible row, but its MenuItem is still
            // added below.
            if (data2.has(item.getChildren().get(0).getKind())) {
                groupAdapter.addItem(data2.getString(item.getChildren().get(0).getKind()), label,
                        data2.getString(get.getString("nameforsection")), 1, 1, false,
                        name, itemClickListener, null);
            }
            items.add(option);
        }
        groupAdapter.attachSection(name);
    }

    /**
     * Runs the write chain: update with the request, then commit the config, then restart the
     * service when a restart target is set. The progress indicator stays up through the chain; a
     * failed update hides it without a toast.
     */
    private void submitRequest(UbusCommonBean jb) {
        showProgress();

        GlobalState.client.onUpdate(new ResultCallback2() {
                                    @Override
                                    public void onResult(UbusResponse result) {
                                        if (result.isOk()) {
                                            try {
                                                OWWirelessFragment.this.sendCommit(new ResultCallback2() {
                                                                                       @Override
                                                                                       public void onResult(UbusResponse presult) {
                                                                                           if (presult.isOk()) {
                                                                                               Toast.makeText(getContext(), "提交成功!正在配置...", Toast.LENGTH_SHORT).show();
                                                                                           } else
                                                                                               Toast.makeText(getContext(), "提交出错!", Toast.LENGTH_SHORT).show();

                                                                                           // Without a restart target the chain ends after the
                                                                                           // commit, and a commit of the "network" config sets
                                                                                           // MainActivity.vlanChanged.
                                                                                           if (jb.getRestart() == null)
                                                                                           {
                                                                                               if(jb.getConfig().equals("network"))
                                                                                                   MainActivity.vlanChanged = true;
                                                                                               hideProgress();
                                                                                           }
                                                                                           else {
                                                                                               OWWirelessFragment.this.sendRequest(new ResultCallback2() {
                                                                                                   @Override
                                                                                                   public void onResult(UbusResponse presult) {
                                                                                                       if (presult.getState() == 1) {
                                                                                                           Toast.makeText(getContext(), jb.getRestart() + "配置中...", Toast.LENGTH_SHORT).show();
                                                                                                           // After a successful restart, a request with the
                                                                                                           // section flag either reloads the parent fragment
                                                                                                           // when reflash is set or hides the progress
                                                                                                           // indicator.
                                                                                                           if (jb.isSectionFlag()) {
                                                                                                               if (jb.isReflash())
                                                                                                                   topFragment.loadData();
                                                                                                               else hideProgress();
                                                                                                           }
                                                                                                           if(jb.getConfig().equals("network"))
                                                                                                               MainActivity.vlanChanged = true;
                                                                                                       } else {
                                                                                                           Toast.makeText(getContext(), jb.getRestart() + "配置出错...", Toast.LENGTH_SHORT).show();
                                                                                                           hideProgress();
                                                                                                       }
                                                                                                   }
                                                                                               }, jb);
                                                                                           }
                                                                                       }
                                                                                   }
                                                        , jb.getMethod(), jb.getObject(), jb.getConfig());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                hideProgress();
                                            }
                                        } else {
                                            hideProgress();
                                        }
                                    }
                                }
                , jb);
    }

    private void sendRequest(ResultCallback2 rc, UbusCommonBean jb) {
        GlobalState.client.restartService(rc, jb);
    }

    /**
     * Sends a commit call (call id 6) for the whole config, with no section or values, and passes
     * the reply straight to rc.
     */
    private void sendCommit(final ResultCallback2 rc, String method, String objt, String config) throws JSONException {
        UbusCommonBean jrb = new UbusCommonBean();
        jrb.setCallParams(6, method, objt, "commit");
        jrb.setConfigValues(config, null, null, null);
        GlobalState.client.onUpdate(new ResultCallback2() {
                                    @Override
                                    public void onResult(UbusResponse result) {
                                        rc.onResult(result);
                                    }
                                }
                , jrb);
    }

    /**
     * Gathers values for a new section, taking the current value of each unflagged type 6, 1 or 4
     * row whether or not it changed. Kinds starting with "." are left out, as buildRequest sends
     * the type and name separately. Returns null when no row qualifies.
     */
    private JSONObject collectFormValues() throws JSONException {
        JSONObject values = new JSONObject();
        for (MenuItem option : items) {
            if (option.isEnabled()) continue;
            if ((option.getKind()).startsWith(".")) continue;
            if (option.getTypeCode() != 6 && option.getTypeCode() != 1 && option.getTypeCode() != 4)
                continue;

            values.put(option.getKind(), option.getCurrentValue());
        }
        if (values.length() == 0) {
            values = null;
        } else {
            // Simple rows are reset only after their values have been copied into the result, and
            // this happens before any request is sent.
            for (MenuItem option : items) {
                if (option.isSimple()) {
                    option.resetValue();
                }
            }
        }
        return values;
    }

    /**
     * Gathers only changed, unflagged rows into a JSON object keyed by kind, or returns null when
     * nothing changed, which callers report as no edits.
     */
    private JSONObject collectValues() throws JSONException {
        JSONObject values = new JSONObject();
        for (MenuItem option : items) {
            if (option.isEnabled()) continue;
            if (option.hasChanges()) {
                // A type 12 value wrapped in brackets is sent as a JSON array, for example
                // "[\"a\",\"b\"]" becomes a two-element array; other values go as text.
                if (option.getTypeCode() == 12) {
                    if (option.getCurrentValue().startsWith("[") && option.getCurrentValue().endsWith("]")) {
                        values.put(option.getKind(), new JSONArray(option.getCurrentValue()));
                    } else values.put(option.getKind(), option.getCurrentValue());
                } else if (option.getTypeCode() == 8) values.put(option.getKind(), option.toJsonArray());
                else if (option.getKind().equals("ifname-1")) {
                    // An "ifname-1" row is merged into the "ifname" row with a space: "eth0" plus
                    // "eth1" stores "eth0 eth1" in the parent row and sends it under "ifname".
                    // Without a parent row the change is dropped.
                    MenuItem parent = findTopLevelOption("ifname");
                    if (parent != null) {
                        if (parent.getCurrentValue() != null && parent.getCurrentValue().length() > 0)
                            parent.setOriginalValue(parent.getCurrentValue() + " " + option.getCurrentValue());
                        else
                            parent.setOriginalValue(option.getCurrentValue());
                        values.put(parent.getKind(), parent.getCurrentValue());
                    }
                } else
                    values.put(option.getKind(), option.getCurrentValue());
            }
        }
        // As in collectFormValues, the reset happens after copying and does not depend on whether
        // the request later succeeds.
        if (values.length() == 0) {
            values = null;
        } else {
            for (MenuItem option : items) {
                if (option.isSimple()) {
                    option.resetValue();
                }
            }
        }
        return values;
    }

    /**
     * Builds a set or add request (call id 5) and copies the reflash, restart and status flags
     * from the UI config. Returns null when there is nothing to send or the JSON is malformed.
     */
    private UbusCommonBean buildRequest(String action, String type, String name) {
        UbusCommonBean jrb = null;
        String secname = null;
        try {
            jrb = new UbusCommonBean();
            if (uiConfig == null) {
                uiConfig = new JSONObject(configJson);
            }
            if (uiConfig.has("reflash")) {
                jrb.setReflash(uiConfig.getBoolean("reflash"));
            }
            if (uiConfig.has("restart")) {
                jrb.setRestart(uiConfig.getString("restart"));
            }
            if (uiConfig.has("status")) {
                jrb.setStatus(uiConfig.getString("status"));
            }
            JSONObject get = uiConfig.getJSONObject("get");
            jrb.setCallParams(5, get.getString("method"), get.getString("object"), action);
            String config = get.getString("config");
            // Only an edit of an existing section takes the section name from the data; a new
            // section has no name here and gets it through setName.
            if (name == null) secname = dataJson.getString(get.getString("nameforsection"));
            JSONObject vobj = null;
            // Passing both a type and a name selects the full form values; otherwise only the
            // changed values are sent.
            if (name != null && type != null)
                vobj = collectFormValues();
            else
                vobj = collectValues();
            if (vobj == null) jrb = null;
            else {
                jrb.setConfigValues(config, secname,
                        type, vobj);
                if (name != null) jrb.setName(name);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            jrb = null;
        }
        return jrb;
    }

    /**
     * Saves the edits to the current section; with nothing changed it shows a toast and hides the
     * progress indicator instead of sending.
     */
    @Override
    public void initViews() {
        UbusCommonBean jrb = buildRequest("set", null, null);
        if (jrb == null) {
            Toast.makeText(getContext(), "未修改任何数据！", Toast.LENGTH_SHORT).show();
            hideProgress();
        } else {
            // The section flag lets a successful restart reload the parent or hide the progress
            // indicator.
            jrb.setSectionFlag(true);
            submitRequest(jrb);
        }
    }

    /**
     * Adds a new section whose type and name come from the ".type" and ".name" rows, which must
     * exist, with the form values from collectFormValues.
     */
    public void addItem() {
        final MenuItem typeitem = findTopLevelOption(".type");
        final MenuItem nameitem = findTopLevelOption(".name");
        UbusCommonBean jrb = buildRequest("add", typeitem.getCurrentValue(), nameitem.getCurrentValue());
        if (jrb == null) {
            Toast.makeText(getContext(), "未修改任何数据！", Toast.LENGTH_SHORT).show();
            hideProgress();
        } else {
            jrb.setSectionFlag(true);
            submitRequest(jrb);
        }
    }

    /**
     * Left empty, so onShow does no work.
     */
    @Override
    public void onReload() {
    }

    /**
     * Pushes new data into the rows that populateList already built without rebuilding the list,
     * so populateList must have run first. Dependencies are resolved again, and child sections are
     * rebuilt from the new "childlist".
     */
    public void reload(String data, int index) throws JSONException {
        jsonData = data;
        this.index = index;
        // Clears items, so child rows from the previous data are replaced by those that
        // addChildOptions adds below.
        loadOptions();
        String lastiface = null;
        String kind = null;
        for (MenuItem option : items) {
            if (!option.isModified()) {
                MenuItem.UrlParam up = option.getUrlParam();
                if (up != null) {
                    MenuItem temp = findTopLevelOption(up.getSection());
                    if (temp != null && temp.getCurrentValue() != null && !temp.getCurrentValue().equals(up.getOption())) {
                        option.setEnabled(true);
                    } else option.setEnabled(false);
                }

                switch (option.getTypeCode()) {
                    // Only the section key and group are tracked here; the existing section header
                    // is not changed.
                    case 0:
                        lastiface = option.getKind();
                        kind = option.getGroup();
                        break;
                    case 7:
                        if (lastiface != null) {
                            addChildOptions(lastiface, kind, dataJson.getJSONArray("childlist"), option);
                        }
                        break;
                    // Type 8 rows fall here as well, so they receive the data value as a string
                    // instead of reloaded children.
                    default:
                        if (lastiface != null) {
                            if (dataJson.has(option.getKind())) {
                                groupAdapter.updateOptionItem(option, null, dataJson.getString(option.getKind()));
                            } else {
                                groupAdapter.updateOptionItem(option, null, option.getCurrentValue());
                            }
                        }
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
        Logger.log("onDestroyView OWWirelessFragment Wireless");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("onDestroy OWWirelessFragment Wireless");
    }

    @Override
    public void onShow() {
        onReload();
    }

    /**
     * Resolves every dependency again after a selection change and refreshes row visibility;
     * findOption is used here, so a dependency may also name a child of the last type 8 row. With
     * the warning on, confirming deletes the current section and re-adds it through addItem, and
     * cancelling restores the previous selection.
     */
    public void switchOption(boolean showwarnning, final int index, final MenuItem item, final QMUICommonListItemView itemwidget) {
        for (MenuItem option : items) {
            if (!option.isModified()) {
                MenuItem.UrlParam up = option.getUrlParam();
                if (up != null) {
                    MenuItem temp = findOption(up.getSection());
                    if (temp != null && temp.getCurrentValue() != null && !temp.getCurrentValue().equals(up.getOption())) {
                        option.setEnabled(true);
                    } else option.setEnabled(false);
                }
                groupAdapter.updateOptionVisibility(option);
            }
        }

        if (showwarnning) {
            showWarning("警告", "此操作将删除已有配置!是否确定切换?", "切换", "取消", new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    int typecode = (Integer) result;
                    if (typecode == 1)
                        try {
                            JSONObject get = uiConfig.getJSONObject("get");
                            UbusCommonBean jrb = new UbusCommonBean();
                            if (uiConfig.has("restart")) {
                                jrb.setRestart(uiConfig.getString("restart"));
                            }
                            // The delete goes through a plain update with the ".name" row as
                            // section and no commit of its own; the commit comes from the
                            // submitRequest run by addItem.
                            jrb.setCallParams(6, get.getString("method"), get.getString("object"), "delete");
                            jrb.setConfigValues(get.getString("config"), findTopLevelOption(".name").getCurrentValue(), null, new JSONObject());
                            showProgress();
                            GlobalState.client.onUpdate(new ResultCallback2() {
                                                        @Override
                                                        public void onResult(UbusResponse result) {
                                                            if (result.isOk()) {
                                                                // Only after the delete succeeds is the section
                                                                // added again with the current form values.
                                                                addItem();
                                                            } else {
                                                                hideProgress();
                                                            }
                                                        }
                                                    }
                                    , jrb);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideProgress();
                        }
                    else {
                        // Any answer other than 1 puts back the earlier index and text, then
                        // recomputes dependencies without warning, which does not ask again.
                        item.selectIndex(index);
                        itemwidget.setDetailText(item.getDisplayValue());
                        switchOption(false, index, item, itemwidget);
                    }
                }
            });
        }
    }

}
