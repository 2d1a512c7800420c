/*
 * Builds a form for adding or editing one configuration section from a JSON description, then
 * sends the edited values as a command through GlobalState.client. onCreate must run first: it
 * reads the newInstance arguments into mode, config, device and json, and sets title and action.
 * createView then binds the views, builds the top bar, and calls setupList. setupList calls
 * loadConfig, which turns each entry of the description into a MenuItem in items; each item
 * becomes a list row whose listeners write values back into that MenuItem. On confirm,
 * buildRequest and collectValues read items again, and applyChanges runs the update, commit and
 * optional restart one after another.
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

import com.taltazo.manager.MainActivity;
import com.taltazo.manager.R;
import com.taltazo.manager.base.ResultCallback;
import com.taltazo.manager.bean_openwrt.MenuItem;
import com.taltazo.manager.bean_openwrt.UbusCommonBean;
import com.taltazo.manager.bean_openwrt.UbusResponse;
import com.taltazo.manager.callback.ResultCallback2;
import com.taltazo.manager.config.GlobalState;
import com.taltazo.manager.logging.Logger;
import com.taltazo.manager.logging.ThemeColors;
import com.taltazo.manager.util.ArrayUtils;
import com.taltazo.manager.views.common.SettingListManager;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OWAddWifiIfaceFragment extends OptionDialogFragment {
    /**
     * Raw text of the existing section's values. It is parsed into valuesJson only when it looks
     * like a JSON object.
     */
    private String json;
    /**
     * Name of the section being edited, read from valuesJson under the key named by
     * get.nameforsection. It stays null in add mode; buildRequest passes it as the target section,
     * and confirmDelete does nothing while it is null.
     */
    private String sectionName;
    /**
     * Either "add" or "set". It is passed as the call action in buildRequest and chooses the
     * branch taken in collectValues.
     */
    private String action;
    private JSONObject configJson;
    private JSONObject valuesJson;
    /**
     * One MenuItem per entry of the chosen option array, in description order. The same instances
     * back the list rows, the listeners and collectValues, so edits made in the rows are what gets
     * submitted.
     */
    private List<MenuItem> items = new ArrayList<>();
    private SettingListManager listHelper;
    private String title;
    /**
     * Only the exact value "edit" adds the delete button and runs applyValues. Any type other than
     * "add" still gets action "set".
     */
    private String mode;
    private String device;
    private String config;
    /**
     * True only when addtype is 1 and addsectiontype is present. This makes loaded values count as
     * original values, and makes collectValues submit only changed items.
     */
    private boolean addingSection;

    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;

    /**
     * A JSONException from setupList is only printed, so the view is returned with whatever rows
     * were added before the failure.
     */
    @Override
    protected View createView() {
        View w = LayoutInflater.from(getActivity()).inflate(R.layout.addrouter, null);
        ButterKnife.bind(this, w);
        setupTopBar();
        try {
            setupList();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return w;
    }

    /**
     * Defaults that onCreate replaces from the arguments before any view is built.
     */
    public OWAddWifiIfaceFragment() {
        super();
        mode = "add";
        title = "新建";
        device = "radio0";
        json = null;
        config = null;
        sectionName = null;
        action = null;
        configJson = null;
        valuesJson = null;
        addingSection = false;
    }

    /**
     * A type of "add" opens an empty form; any other type is handled as an edit of the section
     * whose values are in json.
     */
    public static OWAddWifiIfaceFragment newInstance(String json,String config,String device,String type,int id) {
        OWAddWifiIfaceFragment fragment = new OWAddWifiIfaceFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putInt("id", id);
        args.putString("device", device);
        args.putString("config", config);
        args.putString("json", json);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Clears items first, so calling this again rebuilds the list instead of appending duplicates.
     */
    private void loadConfig() throws JSONException {
        items.clear();
        configJson = new JSONObject(config);
        JSONObject selections = null;
        if (configJson.has("selections")) {
            selections = configJson.getJSONObject("selections");
        }
        // Only text that starts with "{" and ends with "}" is parsed. Otherwise valuesJson stays
        // as it was (null after construction), and setupList adds rows with their default values.
        if (json!=null && json.startsWith("{") && json.endsWith("}")) {
            valuesJson = new JSONObject(json);
            String sId = configJson.getJSONObject("get").getString("nameforsection");
            if (valuesJson.has(sId)) {
                sectionName = valuesJson.getString(sId);
            }
        }
        JSONArray allArray;
        // Picks the option array. If addtype is 1 and addsectiontype is X, the array is options.X
        // and addingSection is set. If addtype is 1 without addsectiontype, it is "option".
        // Otherwise it is "childoption".
        if (configJson.has("addtype") && configJson.getInt("addtype") == 1) {
            if (configJson.has("addsectiontype")) {
                allArray = configJson.getJSONObject("options").getJSONArray(configJson.getString("addsectiontype"));
                addingSection = true;
            } else {
                allArray = configJson.getJSONArray("option");
            }
        } else {
            allArray = configJson.getJSONArray("childoption");
        }
        SharedPreferences prf = getContext().getSharedPreferences("selections", Context.MODE_PRIVATE);
        String[] selectionNames = ArrayUtils.getStringArray(getContext(), R.array.selections);
        for (int i = 0; i < allArray.length(); i++) {
            // Each entry is itself a JSON array. The optional selections object, the "selections"
            // preferences and the R.array.selections names are handed to every item.
            MenuItem item = new MenuItem(allArray.getJSONArray(i), selections, prf, selectionNames);
            if (item.isAdvanced()) {
                item.setMode(1);
            }
            items.add(item);
        }
    }
    /**
     * Linear search by kind that returns the first match, or null. Row tags hold the kind, so
     * listeners use this to map a row back to its MenuItem.
     */
    private MenuItem findItem(String key) {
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
     * Must run after loadConfig has filled items and after the views are bound, because the list
     * helper wraps mGroupListView.
     */
    public void setupList() throws JSONException {
        loadConfig();
        Logger.log("formatJson:" + json);
        Logger.log("config" + config);
        listHelper = new SettingListManager(getContext(), mGroupListView);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof QMUICommonListItemView) {
                    final QMUICommonListItemView item = (QMUICommonListItemView) v;
                    String key=item.getTag().toString();

                    MenuItem menuItemTmp = null;
                    menuItemTmp = findItem(key);

                    if (menuItemTmp == null) {
                        return;
                    }

                    final MenuItem menuItem = menuItemTmp;
                    int type = menuItem.getTypeCode();
                    // Codes 1, 12 and 3 open dialog style 1, and code 2 opens style 2. The chosen
                    // text becomes the item's original value and the row shows the item's current
                    // value. Other codes do nothing on click.
                    switch (type) {
                        case 1:
                        case 12:
                            showOptionDialog(1, item.getText().toString(), item.getDetailText().toString(), item, new ResultCallback() {
                                @Override
                                public void onResult(final Object o) {
                                    String value = o.toString();
                                    menuItem.setOriginalValue(value);
                                    item.setDetailText(menuItem.getCurrentValue());
                                }
                            });
                            break;
                        case 2:
                            showOptionDialog(2, item.getText().toString(), item.getDetailText().toString(), item, new ResultCallback() {
                                @Override
                                public void onResult(final Object o) {
                                    String value = o.toString();
                                    menuItem.setOriginalValue(value);
                                    item.setDetailText(menuItem.getCurrentValue());
                                }
                            });
                            break;
                        case 3:
                            showOptionDialog(1, item.getText().toString(), item.getDetailText().toString(), item, new ResultCallback() {
                                @Override
                                public void onResult(final Object o) {
                                    String value = o.toString();
                                    menuItem.setOriginalValue(value);
                                    item.setDetailText(menuItem.getCurrentValue());
                                }
                            });
                            break;

                        // For code 6, a changed value also calls updateSections, so rows that
                        // depend on this item are re-evaluated before the new text is shown.
                        case 6:
                            showOptionDialog(new ResultCallback() {
                                @Override
                                public void onResult(final Object o1) {
                                    String value=(String) o1;
                                    if(!value.equals(item.getDetailText())) {
                                        updateSections();
                                        item.setDetailText(value);
                                    }
                                }
                            }, menuItem);
                            break;

                    }
                }
            }
        };

        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                String key=compoundButton.getTag().toString();

                MenuItem menuItemTmp = null;
                menuItemTmp = findItem(key);

                if (menuItemTmp == null) {
                    return;
                }

                int type = menuItemTmp.getTypeCode();
                // Switch rows store text, not booleans. Code 10 stores "on"/"off", code 4 stores
                // "1"/"0", and code 5 is inverted: checked stores "0".
                switch (type) {
                    case 10:
                        menuItemTmp.setOriginalValue(checked?"on":"off");
                        break;
                    case 4:
                        menuItemTmp.setOriginalValue(checked?"1":"0");
                        break;
                    case 5:
                        menuItemTmp.setOriginalValue(checked?"0":"1");
                        break;

                }


            }
        };

        String sessionName = null;
        for (MenuItem item: items) {
             MenuItem.UrlParam param;
             param = item.getUrlParam();
             // An item with a UrlParam gets enabled=true when the item named by its section has a
             // current value different from its option. Because collectValues skips enabled items,
             // the item is submitted only while that value equals the option or is missing.
             if(param!=null) {
                MenuItem item2=findItem(param.getSection());
                if(item2 != null && item2.getCurrentValue()!=null && !item2.getCurrentValue().equals(param.getOption())) {
                item.setEnabled(true);
                } else {
                item.setEnabled(false);
                }

            }

            int type = item.getTypeCode();
            switch (type) {
                case 11:
                case 13:
                case 14:
                    break;
                // Before a new header starts, the pending section is attached. A header whose kind
                // starts with "crl" opens no section, so the following options keep going into the
                // previous sessionName. Options that come before the first header are never shown.
                case 0: //section
                    if (sessionName != null) {
                        listHelper.attachSection(sessionName);
                    }
                    if (!item.getKind().startsWith("crl")) {
                        sessionName = listHelper.addSection(item.getGroup(), item.getKind());
                    }
                    break;
                case -1:
                    break;
                default://options

                    if (sessionName != null) {
                        if (valuesJson == null) {
                            listHelper.addOptionItem(item, item.getCurrentValue(), sessionName, onClickListener, onCheckedChangeListener);
                        } else {
                            if (valuesJson.has(item.getKind())) {
                                // When adding a section, loaded values become original values;
                                // when editing, setValues is used instead. Options missing from
                                // valuesJson are added with their own current value.
                                if (addingSection) {
                                    item.setOriginalValue(valuesJson.getString(item.getKind()));
                                } else {
                                    item.setValues(valuesJson.getString(item.getKind()));
                                }
                                listHelper.addOptionItem(item, item.getCurrentValue(), sessionName, onClickListener, onCheckedChangeListener);
                            } else {
                                if (!valuesJson.has(item.getKind())) {
                                    listHelper.addOptionItem(item, item.getCurrentValue(), sessionName, onClickListener, onCheckedChangeListener);
                                }
                            }
                        }
                    }
                    break;
            }
        }

        // Attaches the last open section, since the loop attaches a section only when the next
        // header arrives.
        listHelper.attachSection(sessionName);
        // applyValues needs a parsed valuesJson, so edit mode needs json to be object text.
        if (this.mode.equals("edit")) {
            try {
                applyValues();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    private void setupTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // title is set in onCreate, so this must run after it.
        mTopBar.setTitle(this.title).setTextColor(ThemeColors.primary);

        mTopBar.addRightImageButton(R.mipmap.confirm, R.mipmap.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initViews();
            }
        });
        if (this.mode.equals("edit")) {
            mTopBar.addRightImageButton(R.mipmap.remove_w, R.mipmap.remove_w).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete();
                }
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getString("type") must not be null, because equals is called on it right away;
        // newInstance always stores it.
        mode = getArguments().getString("type");
        device = getArguments().getString("device");
        config = getArguments().getString("config");
        if (mode.equals("add")) {
            title = "新建";
            action = "add";
            json = getArguments().getString("json");
            sectionName = null;
        } else {
            title = "修改";
            json = getArguments().getString("json");
            Logger.log("json:" + json);
            action = "set";
        }

    }

    /**
     * Second step after a successful update. It sends call code 6 with "commit" for the named
     * config only, and passes the response to callback unchanged.
     */
    private void submitChange(final ResultCallback2 callback, String method, String object, String config) throws JSONException {
        UbusCommonBean command = new UbusCommonBean();
        command.setCallParams(6, method, object, "commit");
        command.setConfigValues(config, null, null, null);
        GlobalState.client.onUpdate(new ResultCallback2() {
            @Override
            public void onResult(UbusResponse response) {
                callback.onResult(response);
            }
        }, command);
    }

    /**
     * Returns null when nothing qualifies, which buildRequest turns into a null command and
     * initViews into the "no data modified" toast. Headers (0), codes 11, 13 and 14, and enabled
     * items are never included.
     */
    private JSONObject collectValues() throws JSONException {
        JSONObject values = new JSONObject();
        for (MenuItem item:items) {
            if (item.getTypeCode()==0 || item .getTypeCode() == 11 || item .getTypeCode() == 13 || item .getTypeCode() == 14 || item.isEnabled()) {
                continue;
            } else if (action.equals("add")) {
                // When adding a section, only changed items are sent, and ".type" is excluded.
                if (addingSection && item.hasChanges() && !item .getKind().equals(".type")) {
                    if (item.getTypeCode()==12) {
                        // Code 12 values must be JSON array text here. A parse failure propagates,
                        // and the confirm then reports an error.
                        values.put(item.getKind(),new JSONArray(item.getCurrentValue()));
                    } else if(item.getKind().equals("ifname-1")) {
                            MenuItem item1 =findItem("ifname");
                            if(item1!=null && item1.getCurrentValue()!=null) {
                                values.put("ifname", item1.getCurrentValue() + " " + item.getCurrentValue());
                            }
                    } else {
                        values.put(item.getKind(), item.getCurrentValue());
                    }
                } else if(item .isSimple()) {
                    if (item.getTypeCode()==12 && item.getCurrentValue().startsWith("[") &&item.getCurrentValue().endsWith("]")) {
                        values.put(item.getKind(),new JSONArray(item.getCurrentValue()));
                    } else {
                        values.put(item.getKind(), item.getCurrentValue());
                    }
                }
            } else if (action.equals("set")) {
                if (item.hasChanges()) {
                    values.put(item.getKind(),item.getCurrentValue());
                }
            }
        }
        if (values.length()==0) {
            values=null;
        } else if (action.equals("add") && (!configJson.has("addtype") || configJson.getInt("addtype") != 1)) {
            values.put("device", device);
        }
        return values;
    }

    /**
     * Confirm handler. An IllegalStateException means a JSONException happened while building the
     * request, and it is reported as a submit error.
     */
    @Override
    public void initViews() {
        UbusCommonBean command;
        try {
            command = buildRequest();
        } catch (IllegalStateException e) {
            Toast.makeText(getContext(), "提交出错!", Toast.LENGTH_SHORT).show();
            return;
        }
        if(command==null) {
            Toast.makeText(getContext(),"未修改任何数据！",Toast.LENGTH_SHORT).show();
        } else {
            applyChanges(command);
        }
    }
    /**
     * Shared by save and delete. The command is sent, then committed, then the service named by
     * getRestart is restarted if one is set. A failure at any step shows an error toast and hides
     * the progress. A JSONException from submitChange hides the progress without a toast.
     */
    private void applyChanges(final UbusCommonBean command) {
        showProgress();
        GlobalState.client.onUpdate(new ResultCallback2() {
            @Override
            public void onResult(UbusResponse ubusResponse) {
                if (ubusResponse.isOk()) {
                    try {
                        submitChange(new ResultCallback2() {
                            @Override
                            public void onResult(UbusResponse ubusResponse2) {
                                if (ubusResponse2.isOk()) {
                                    if (command.getRestart()==null) {
                                        hideProgress();
                                        goBack();
                                        // Returning without a restart raises
                                        // MainActivity.vlanChanged when the config is "network".
                                        if (command.getConfig().equals("network")) {
                                            MainActivity.vlanChanged =true;
                                        }
                                    } else {
                                        Logger.log("restart servcie " + command.getRestart());
                                        GlobalState.client.restartService(new ResultCallback2() {
                                            @Override
                                            public void onResult(UbusResponse ubusResponse2) {
                                                // Only state 1 counts as success here. The progress
                                                // is hidden on both outcomes.
                                                if (ubusResponse2.getState()==1) {
                                                    Toast.makeText(getContext(), command.getRestart()+"配置中..." , Toast.LENGTH_SHORT).show();
                                                    goBack();
                                                    if (command.getConfig().equals("network") && command.getConfig().equals("network")) {
                                                        MainActivity.vlanChanged =true;
                                                    }
                                                } else {
                                                    Toast.makeText(getContext(), command.getRestart()+"配置出错..." , Toast.LENGTH_SHORT).show();
                                                }
                                                hideProgress();
                                            }
                                        },command);
                                    }
                                    // Shown as soon as the commit succeeds, including while the
                                    // restart is still pending.
                                    Toast.makeText(getContext(), "提交成功!正在配置..." , Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getContext(), "提交出错!", Toast.LENGTH_SHORT).show();
                                    hideProgress();
                                }
                            }
                        }, command.getMethod(), command.getObject(), command.getConfig());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideProgress();
                    }
                } else {
                    Toast.makeText(getContext(), "提交出错!", Toast.LENGTH_SHORT).show();
                    hideProgress();
                }
            }
        }, command);
    }

    /**
     * Returns null when no values were collected, and throws IllegalStateException when a
     * JSONException occurred.
     */
    private UbusCommonBean buildRequest() {
        try {
            UbusCommonBean command = new UbusCommonBean();
            if (configJson.has("restart")) {
                command.setRestart(configJson.getString("restart"));
            }
            if (configJson.has("status")) {
                command.setStatus(configJson.getString("status"));
            }
            JSONObject jsonObject = configJson.getJSONObject("get");
            // Call code 5 carries action ("add" or "set"). Method, object and config name come
            // from the description's get object.
            command.setCallParams(5, jsonObject.getString("method"), jsonObject.getString("object"), action);
            JSONObject values = collectValues();
            if (values!=null) {
                if (configJson.has("addtype") && configJson.getInt("addtype") ==1) {
                    String name = null;
                    // ".name" is taken out of the values so it is not written as an option. It is
                    // used as the command name only when addsectiontype is present, and is dropped
                    // otherwise.
                    if (values.has(".name")) {
                        name = values.getString(".name");
                        values.remove(".name");
                    }
                    if (configJson.has("addsectiontype")) {
                        command.setName(name);
                        command.setConfigValues(jsonObject.getString("config"), sectionName, configJson.getString("addsectiontype"), values);
                    } else {
                        command.setConfigValues(jsonObject.getString("config"), sectionName, jsonObject.getString("type"), values);
                    }
                } else {
                    // Child sections take their type from get.formatdata.child_type, while other
                    // section adds use addsectiontype or get.type.
                    command.setConfigValues(jsonObject.getString("config"), sectionName, jsonObject.getJSONObject("formatdata").getString("child_type"), values);
                }
                return command;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
        return null;
    }
    /**
     * Deletes only after choice 1 and when sectionName is known. It sends call code 6 "delete"
     * with empty values and copies restart but not status, then follows the same applyChanges
     * path.
     */
    public void confirmDelete() {
        showConfirmDialog("提示", "删除该配置？","确定","取消",new ResultCallback() {
            @Override
            public void onResult(final Object o) {
                if ((Integer) o == 1 && OWAddWifiIfaceFragment.this.sectionName != null) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = OWAddWifiIfaceFragment.this.configJson.getJSONObject("get");
                        UbusCommonBean command = new UbusCommonBean();
                        if (configJson.has("restart")) {
                            command.setRestart(configJson.getString("restart"));
                        }
                        command.setCallParams(6, jsonObject.getString("method"), jsonObject.getString("object"), "delete");
                        command.setConfigValues(jsonObject.getString("config"), sectionName, null, new JSONObject());
                        applyChanges(command);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onReload() {

    }

    /**
     * Runs only in edit mode after setupList, and needs a non-null valuesJson. Code 7 is skipped
     * here but not in setupList. Options before the first header are skipped, and every other
     * option row is refreshed with its current value.
     */
    public void applyValues() throws JSONException {
        String sessionName = null;
        for(MenuItem item:items) {
            switch (item.getTypeCode()) {
                case 7:
                case 11:
                case 13:
                case 14:
                    break;
                case 0://section
                    sessionName = item.getKind();
                    break;
                case -1:
                    break;
                default://options
                    if (sessionName != null) {
                        if (valuesJson.has(item.getKind())) {
                            item.setValues(valuesJson.getString(item.getKind()));
                            listHelper.updateOptionItem(item, null, item.getCurrentValue());
                            Logger.log("has:" + item.getKind() + " " + item.getCurrentValue());
                        } else {
                            listHelper.updateOptionItem(item, null, item.getCurrentValue());
                            Logger.log("not has:" + item.getKind() + " " + item.getCurrentValue());
                        }
                    }
                    break;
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
        Logger.log("onDestroyView HomeChartFragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("onDestroy FragmentAddRouter");
    }

    /**
     * Delegates to onReload, which has an empty body, so loading data changes nothing.
     */
    @Override
    public void onLoadData() {
        onReload();
    }
    /**
     * Recomputes the UrlParam enabled flag with the same rule as setupList, then refreshes row
     * visibility. Items for which isModified is true keep their flag and their visibility
     * unchanged.
     */
    public void updateSections() {
        for (MenuItem item:items) {
            if (!item.isModified()) {
                MenuItem.UrlParam param;
                param = item.getUrlParam();
                if(param!=null) {
                    MenuItem item2=findItem(param.getSection());
                    if(item2 != null && item2.getCurrentValue()!=null && !item2.getCurrentValue().equals(param.getOption())) {
                        item.setEnabled(true);
                    } else {
                        item.setEnabled(false);
                    }

                }
                listHelper.updateOptionVisibility(item);
            }
        }
    }
}
