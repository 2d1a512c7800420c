/*
 * Shows a form for adding a new router login or editing the current one, and stores it in shared
 * preferences. newInstance puts the mode and id into the arguments. onCreate reads them to pick
 * the title and id, and createView then builds the top bar and the form, loading saved values in
 * edit mode. Confirm checks the fields in order, then either stores a new router under numbered
 * preference files plus an entry in the router list, or overwrites the current router's
 * preferences. Delete removes the list entry and clears the files it names.
 */
package com.taltazo.manager.views.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.manager.R;
import com.taltazo.manager.base.ResultCallback;
import com.taltazo.manager.config.OptionList;
import com.taltazo.manager.logging.Logger;
import com.taltazo.manager.logging.ThemeColors;
import com.taltazo.manager.util.RouterPrefs;
import com.taltazo.manager.util.RouterUrls;
import com.taltazo.manager.views.HomeSettingsFragment;
import com.taltazo.manager.views.base.BaseFragment2;
import com.qmuiteam.qmui.util.QMUIViewHelper;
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

    /**
     * Set from the "type" argument in onCreate. Only "add" and "edit" are tested; any other value
     * gets the edit title and the save path, but no delete button and no loading of saved values.
     */
    private String routerType = "add";
    private String title = "添加路由器";
    /**
     * Read from the arguments for every type other than "add"; deleteRouter compares it with each
     * list entry's "id".
     */
    private int routerId = 0;
    private SettingListManager listAdapter;
    /**
     * Holds the selected firmware index. The choice dialog and loadSettings change it, and both
     * save paths store its selected value parsed with Integer.parseInt, so each option value must
     * be a numeric string.
     */
    private final OptionList firmwareOptions = HomeSettingsFragment.firmwareOptions();

    @Override
    protected View createView() {
        // Binding must come before setupTopBar and setupListItems, which use mTopBar and
        // mGroupListView. routerType and title are already set, because onCreate runs before the
        // view is built.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.addrouter, null);
        ButterKnife.bind(this, root);
        setupTopBar();
        setupListItems();
        return root;
    }

    /**
     * Use this factory rather than the constructor, since onCreate reads the "type" string from
     * the arguments with no null check. The id is read back only when type is not "add".
     */
    public final static FragmentAddRouter newInstance(String param1,int id) {
        FragmentAddRouter fragment = new FragmentAddRouter();
        Bundle args = new Bundle();
        args.putString("type", param1);
        args.putInt("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the form. Each item's tag is the key that getItem uses later on. Every tag except
     * "remote" and "firmver" (saved as router_type) also names the preference key it is saved under.
     */
    public void setupListItems() {
        // The manager keeps the items so that loadSettings, saveSettings and addRouter can fetch
        // them again by tag through getItem.
        listAdapter = new SettingListManager(getContext(), mGroupListView);
        View.OnClickListener onItemClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view instanceof QMUICommonListItemView) {
                    final QMUICommonListItemView item = (QMUICommonListItemView) view;
                    // Picks the dialog label and input type from the tapped item's tag. Tags not
                    // listed keep the default label and plain text, and "pass" masks the input.
                    String desc = "名称";
                    int inputType = InputType.TYPE_CLASS_TEXT;
                    switch (((String) item.getTag())) {
                        case "name":
                            desc = "账号";
                            break;
                        case "pass":
                            desc = "密码";
                            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                            break;
                        case "localUrl":
                            desc = "本地地址";
                            break;
                        case "remoteUrl":
                            desc = "远程地址";
                            break;
                        case "routerName":
                            desc = "名称";
                            break;
                    }
                    // The dialog opens with the item's current text filled in, and the callback
                    // writes the entered text back into the item.
                    showInputDialog(inputType, desc, item.getDetailText().toString(), item, new ResultCallback() {
                        @Override
                        public void onResult(Object content) {
                            String value = content.toString();

                            if (((String) item.getTag()).equalsIgnoreCase("localUrl") ||
                                    ((String) item.getTag()).equalsIgnoreCase("remoteUrl")) {
                                int canConnect = checkUrl(value);
                                if (canConnect == 1) {
                                    QMUIViewHelper.playBackgroundBlinkAnimation(item, Color.YELLOW);
                                    Toast.makeText(getContext(), "地址请以http://或https://开头,否则无法连通!", Toast.LENGTH_LONG).show();
                                } else if (canConnect == 2) {
                                    QMUIViewHelper.playBackgroundBlinkAnimation(item, Color.YELLOW);
                                    Toast.makeText(getContext(), "地址以斜杠/结尾,可能无法连通,请去掉结尾的斜杠/！", Toast.LENGTH_LONG).show();
                                }
                            }
                            item.setDetailText(content.toString());
                        }

                    });
                }
            }
        };

        CompoundButton.OnCheckedChangeListener onCheckBoxItemChange = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                switch (((String) compoundButton.getTag())) {
                    case "remote":
                        break;
                }
            }
        };

        listAdapter.addSection("填写登录信息", "login");
        listAdapter.addItem("名称", "默认", "routerName", 5, 0, false, "login", onItemClick, null);
        listAdapter.addItem("账号", "", "name", 0, 0, false, "login", onItemClick, null);
        listAdapter.addItem("密码", "", "pass", 1, 0, true, "login", onItemClick, null);
        listAdapter.addItem("路由器地址", "http://" + RouterUrls.getGatewayUrl(getContext()), "localUrl", 2, 0, false, "login", onItemClick, null);
        listAdapter.addItem("开启远程", "开启远程登录", "remote", 3, 2, false, "login", null, onCheckBoxItemChange);
        listAdapter.addItem("远程路由器地址", "", "remoteUrl", 4, 0, false, "login", onItemClick, null);
        // The settings tab's firmware choices, saved as router_type; a new router is Padavan (0).
        listAdapter.addItem("固件版本", firmwareOptions.getSelectedText(), "firmver", 6, 1, false, "login", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback gets the chosen index as an Integer and moves the option list's
                // selection to it.
                showChoiceDialog(firmwareOptions.getTexts(), (QMUICommonListItemView) view, new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        firmwareOptions.setSelectedIndex((int) result);
                    }
                });
            }
        }, null);

        // Attaching the section once every item is added puts the form on screen. loadSettings
        // then runs only in edit mode, overwriting the defaults above, and it needs every tagged
        // item to exist already.
        listAdapter.attachSection("login");

        if (routerType.equals("edit")) {
            loadSettings();
        }
    }

    private void setupTopBar() {
        // Going back leaves without saving anything.
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popBackStack();
            }
        });

        // Confirm sends "add" to addRouter and every other type to saveSettings.
        mTopBar.addRightImageButton(R.mipmap.confirm, R.mipmap.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (routerType.equals("add")) {
                    addRouter();
                } else
                    saveSettings();
            }
        });
        // The delete button is added only when type is exactly "edit"; deleteRouter relies on
        // routerId, which onCreate reads for every type other than "add".
        if (routerType.equals("edit")) {
            mTopBar.addRightImageButton(R.mipmap.remove_w, R.mipmap.remove_w).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteRouter();
                }
            });
        }
        mTopBar.setTitle(title).setTextColor(ThemeColors.TITLE_TEXT_COLOR);
        mTopBar.setBackgroundDividerEnabled(false);
    }

    @Override
    public void onLoadData() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before createView, so routerType, title and routerId are ready when the
        // top bar and form are built.
        routerType = getArguments().getString("type");
        if (routerType.equals("add")) {
            title = "添加路由器";
        } else {
            title = "修改路由器";
            routerId = getArguments().getInt("id");
        }
    }

    public void loadSettings() {

        // Fills each item from the preferences RouterPrefs.getRouterPrefs returns, using the same
        // defaults the form starts with when a key is missing. The switch reads isRemoteControl
        // and the firmware item reads router_type.
        SharedPreferences settings = RouterPrefs.getRouterPrefs(getContext());
        listAdapter.getItem("routerName").setDetailText(settings.getString("routerName", "默认"));
        listAdapter.getItem("name").setDetailText(settings.getString("name", ""));
        listAdapter.getItem("pass").setDetailText(settings.getString("pass", ""));
        listAdapter.getItem("localUrl").setDetailText(settings.getString("localUrl", "http://" + RouterUrls.getGatewayUrl(getContext())));
        listAdapter.getItem("remoteUrl").setDetailText(settings.getString("remoteUrl", ""));
        listAdapter.getItem("remote").getSwitch().setChecked(settings.getBoolean("isRemoteControl", false));
        // The index must be set before its text is read so that the item shows the saved choice; a
        // missing router_type gives index 0.
        firmwareOptions.setSelectedIndex(settings.getInt("router_type", 0));
        listAdapter.getItem("firmver").setDetailText(firmwareOptions.getSelectedText());
    }

    private void saveSettings() {
        // Values are read back from the item texts, because the form keeps no separate model.
        String routerName = listAdapter.getItem("routerName").getDetailText().toString();
        String name = listAdapter.getItem("name").getDetailText().toString();
        String pass = listAdapter.getItem("pass").getDetailText().toString();
        String localUrl = listAdapter.getItem("localUrl").getDetailText().toString();
        String remoteUrl = listAdapter.getItem("remoteUrl").getDetailText().toString();
        boolean isRemote = listAdapter.getItem("remote").getSwitch().isChecked();

        // The checks run in order: account, password, local URL, remote URL. The first failure
        // shows a toast, blinks that item and saves nothing. Empty URLs pass, because checkUrl
        // returns 0 for them.
        if (name.length() == 0) {
            Toast.makeText(getContext(), "请填写账号!", Toast.LENGTH_SHORT).show();
            QMUIViewHelper.playBackgroundBlinkAnimation(listAdapter.getItem("name"), Color.YELLOW);

        } else if (pass.length() == 0) {
            Toast.makeText(getContext(), "请填写密码!", Toast.LENGTH_SHORT).show();
            QMUIViewHelper.playBackgroundBlinkAnimation(listAdapter.getItem("pass"), Color.YELLOW);

        } else if (checkUrl(localUrl) != 0) {
            if (checkUrl(localUrl) == 1)
                Toast.makeText(getContext(), "远程地址不合法!请填写http://或者https://", Toast.LENGTH_SHORT).show();
            else if (checkUrl(localUrl) == 2)
                Toast.makeText(getContext(), "远程地址不合法!请去掉最后面的斜杠/", Toast.LENGTH_SHORT).show();

            QMUIViewHelper.playBackgroundBlinkAnimation(listAdapter.getItem("localUrl"), Color.YELLOW);

        } else if (checkUrl(remoteUrl) != 0) {
            if (checkUrl(remoteUrl) == 1)
                Toast.makeText(getContext(), "远程地址不合法!请填写http://或者https://", Toast.LENGTH_SHORT).show();
            else if (checkUrl(remoteUrl) == 2)
                Toast.makeText(getContext(), "远程地址不合法!请去掉最后面的斜杠/", Toast.LENGTH_SHORT).show();

            QMUIViewHelper.playBackgroundBlinkAnimation(listAdapter.getItem("remoteUrl"), Color.YELLOW);

        } else {
            // Overwrites the same preferences that loadSettings reads, then leaves the page; apply
            // writes them in the background.
            SharedPreferences.Editor editor = RouterPrefs.getRouterPrefs(getContext()).edit();
            editor.putString("routerName", routerName);
            editor.putString("name", name);
            editor.putString("pass", pass);
            editor.putString("localUrl", localUrl);
            editor.putString("remoteUrl", remoteUrl);
            editor.putBoolean("isRemoteControl", isRemote);
            editor.putInt("router_type", Integer.parseInt(firmwareOptions.getSelectedValue()));
            editor.apply();
            popBackStack();
        }
    }

    // 0: empty or valid, 1: missing http:// or https://, 2: trailing slash
    private int checkUrl(String url) {
        if (url.length() != 0) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                if (url.endsWith("/")) {
                    return 2;
                } else return 0;
            }
            return 1;
        }
        return 0;
    }

    public void addRouter() {
        // The reads and check order are the same as in saveSettings; only the storage step
        // differs.
        String routerName = listAdapter.getItem("routerName").getDetailText().toString();
        String name = listAdapter.getItem("name").getDetailText().toString();
        String pass = listAdapter.getItem("pass").getDetailText().toString();
        String localUrl = listAdapter.getItem("localUrl").getDetailText().toString();
        String remoteUrl = listAdapter.getItem("remoteUrl").getDetailText().toString();
        boolean isRemote = listAdapter.getItem("remote").getSwitch().isChecked();

        if (name.length() == 0) {
            Toast.makeText(getContext(), "请填写账号!", Toast.LENGTH_SHORT).show();
            QMUIViewHelper.playBackgroundBlinkAnimation(listAdapter.getItem("name"), Color.YELLOW);
        } else if (pass.length() == 0) {
            Toast.makeText(getContext(), "请填写密码!", Toast.LENGTH_SHORT).show();
            QMUIViewHelper.playBackgroundBlinkAnimation(listAdapter.getItem("pass"), Color.YELLOW);
        } else if (checkUrl(localUrl) != 0) {
            if (checkUrl(localUrl) == 1)
                Toast.makeText(getContext(), "远程地址不合法!请填写http://或者https://", Toast.LENGTH_SHORT).show();
            else if (checkUrl(localUrl) == 2)
                Toast.makeText(getContext(), "远程地址不合法!请去掉最后面的斜杠/", Toast.LENGTH_SHORT).show();

            QMUIViewHelper.playBackgroundBlinkAnimation(listAdapter.getItem("localUrl"), Color.YELLOW);

        } else if (checkUrl(remoteUrl) != 0) {
            if (checkUrl(remoteUrl) == 1)
                Toast.makeText(getContext(), "远程地址不合法!请填写http://或者https://", Toast.LENGTH_SHORT).show();
            else if (checkUrl(remoteUrl) == 2)
                Toast.makeText(getContext(), "远程地址不合法!请去掉最后面的斜杠/", Toast.LENGTH_SHORT).show();

            QMUIViewHelper.playBackgroundBlinkAnimation(listAdapter.getItem("remoteUrl"), Color.YELLOW);
        } else {
            JSONObject routerList = RouterPrefs.getRouterList(getContext());
            try {
                // The list's "size" becomes the new router's id and the suffix of its four
                // preference file names. For size 2 the files are router_pref2, aria22, ftp2 and
                // router_clients2, the entry gets id 2, and size becomes 3.
                int id = routerList.getInt("size");

                String pref1Name = "router_pref" + id;
                String pref2Name = "aria2" + id;
                String pref3Name = "ftp" + id;
                String pref4Name = "router_clients" + id;
                // Only the router login file is written here; the aria2, ftp and clients names are
                // only recorded in the list entry.
                SharedPreferences.Editor editor1 = getContext().getSharedPreferences(pref1Name, Context.MODE_PRIVATE).edit();
                editor1.putString("routerName", routerName);
                editor1.putString("name", name);
                editor1.putString("pass", pass);
                editor1.putString("localUrl", localUrl);
                editor1.putString("remoteUrl", remoteUrl);
                editor1.putBoolean("isRemoteControl", isRemote);
                editor1.putInt("router_type", Integer.parseInt(firmwareOptions.getSelectedValue()));
                editor1.apply();

                //ROUTER PREF
                JSONObject jsonObjectRouter = new JSONObject();
                // deleteRouter reads these four keys back to find which files to clear.
                jsonObjectRouter.put("router", pref1Name);
                jsonObjectRouter.put("aria2", pref2Name);
                jsonObjectRouter.put("ftp", pref3Name);
                jsonObjectRouter.put("clients", pref4Name);
                jsonObjectRouter.put("id", id);

                // If "array" is missing this throws after the router file has already been
                // applied, so the list stays unchanged and the page stays open.
                JSONArray routerArray = routerList.getJSONArray("array");

                routerArray.put(jsonObjectRouter);

                routerList.put("array", routerArray);
                routerList.put("size", id + 1);

                SharedPreferences.Editor editor3 = RouterPrefs.getPrefs(getContext()).edit();
                // Stores the size as id + 1 next to the array's JSON text in the shared list
                // preferences.
                editor3.putInt("size", routerList.getInt("size"));
                editor3.putString("list", routerArray.toString());
                editor3.apply();

                // The page is left only when no JSONException occurred.
                popBackStack();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void deleteRouter() {
        // Only a result of 1 deletes; any other value changes nothing.
        showConfirmDialog("提示", "删除该路由器配置？", "删除", "取消", new ResultCallback() {
            @Override
            public void onResult(Object data) {
                if ((int) data == 1) {

                    try {
                        JSONObject routerList = RouterPrefs.getRouterList(getContext());
                        JSONArray routerArray = routerList.getJSONArray("array");

                        JSONArray newArray = new JSONArray();
                        JSONObject currentObj = null;
                        // Copies every entry except those whose id equals routerId. The matching
                        // entry is kept so its file names can be cleared, and if several match,
                        // the last one wins.
                        for (int index = 0; index < routerArray.length(); ++index) {
                            JSONObject tmpObj = routerArray.getJSONObject(index);
                            if (tmpObj.getInt("id") != routerId) {
                                newArray.put(tmpObj);
                            } else {
                                currentObj = tmpObj;
                            }
                        }

                        //save route list pref.
                        routerList.put("array", newArray);
                        // Only "list" is rewritten here; the stored "size" stays as it was.
                        SharedPreferences.Editor editor3 = RouterPrefs.getPrefs(getContext()).edit();
                        editor3.putString("list", newArray.toString());
                        editor3.apply();

                        //delete current router prefs.
                        SharedPreferences.Editor editorRouter = getContext().getSharedPreferences(currentObj.getString("router"), Context.MODE_PRIVATE).edit();
                        // Calling clear and then apply empties each of the four files named in the
                        // removed entry.
                        editorRouter.clear();
                        editorRouter.apply();
                        SharedPreferences.Editor editorAria2 = getContext().getSharedPreferences(currentObj.getString("aria2"), Context.MODE_PRIVATE).edit();
                        editorAria2.clear();
                        editorAria2.apply();
                        SharedPreferences.Editor editorFTP = getContext().getSharedPreferences(currentObj.getString("ftp"), Context.MODE_PRIVATE).edit();
                        editorFTP.clear();
                        editorFTP.apply();
                        SharedPreferences.Editor editorClients = getContext().getSharedPreferences(currentObj.getString("clients"), Context.MODE_PRIVATE).edit();
                        editorClients.clear();
                        editorClients.apply();

                        popBackStack();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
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
        // onLoadData is empty, so the lazy-load hook does nothing here.
        onLoadData();
    }
}
