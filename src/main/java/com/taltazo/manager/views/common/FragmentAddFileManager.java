/*
 * Shows a form to add, edit or delete one file-server entry (FTP, KodExplorer or FileBrowser),
 * kept in a JSON array string read and written through RouterPrefs. onCreate reads the mode, entry
 * position and type index from the arguments. createContentView then binds the views and builds
 * the top bar and the six-field list, and in edit mode fills the fields from the stored entry.
 * Confirm turns the field texts into one JSON object and either appends it or overwrites the entry
 * at position. Delete rebuilds the array without that entry, and each successful save or delete
 * calls goBack.
 */
package com.taltazo.manager.views.common;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.manager.R;
import com.taltazo.manager.base.ResultCallback;
import com.taltazo.manager.logging.Logger;
import com.taltazo.manager.logging.ThemeColors;
import com.taltazo.manager.util.RouterPrefs;
import com.taltazo.manager.util.RouterUrls;
import com.taltazo.manager.views.base.BaseFragment2;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAddFileManager extends BaseFragment2 {

    private SettingListManager groupListBuilder;
    /**
     * Default for the folder field: the external storage root followed by a Download directory,
     * already ending in a separator as the folder editor requires.
     */
    public final static String downloadDir = Environment.getExternalStorageDirectory() + File.separator + "Download" + File.separator;
    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;

    /**
     * Replaced in onCreate; "edit" adds the delete button and loads the stored entry, and any
     * value other than "add" makes confirm update instead of append.
     */
    private String mode = "add";
    private String title = "设置信息";
    private int position = 0;
    /**
     * Indexes typeNames and typeDefaults, so it must be 0, 1 or 2; it is saved with each entry as
     * "type".
     */
    private int routerType = 0;
    /**
     * Each key is the tag of one form row, the lookup key for getItem and the field name in the
     * saved JSON; index 4 is kept out of the log and index 5 is the folder.
     */
    private String[] fieldKeys = {"name", "url", "port", "user", "pass", "folder"};

    private String[] typeNames = {"FTP", "KodExplorer", "FileBrowser"};
    /**
     * Default name and port per type, in typeNames order; for example type 2 starts with name
     * FileBrowser and port 888.
     */
    private String[][] typeDefaults = {{"FTP", "21"}, {"KodExplorer", "82"}, {"FileBrowser", "888"}};

    @Override
    protected View createContentView() {
        // Binding comes first because both init methods use the bound views, and initTopBar runs
        // before initGroupList because loadConfig, reached from it in edit mode, retitles mTopBar.
        View mRoot = LayoutInflater.from(getActivity()).inflate(R.layout.addrouter, null);
        ButterKnife.bind(this, mRoot);
        initTopBar();
        initGroupList();
        return mRoot;
    }

    @Override
    public void onEnter() {
        onFragmentHidden();
    }

    /**
     * onCreate reads these back under "type" (mode), "id" (entry position) and "mType" (type
     * index).
     */
    public static FragmentAddFileManager newInstance(String type, int position, int mType) {
        FragmentAddFileManager fragment = new FragmentAddFileManager();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putInt("id", position);
        args.putInt("mType", mType);
        fragment.setArguments(args);
        return fragment;
    }

    public void initGroupList() {
        groupListBuilder = new SettingListManager(getContext(), mGroupListView);

        // Shared by every row: the dialog is seeded with the row's label and value, and the
        // entered text becomes the value that buildConfigJson later reads.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof QMUICommonListItemView) {
                    final QMUICommonListItemView item = (QMUICommonListItemView) v;
                    showInputDialog(1, item.getText().toString(), item.getDetailText().toString(), item, new ResultCallback() {
                        @Override
                        public void onResult(Object result) {
                            String text = result.toString();
                            // the folder entry always ends with a slash
                            if (item.getTag().equals(fieldKeys[5])){
                                // For example "/sdcard/Movies" is stored as "/sdcard/Movies/",
                                // while a value already ending in "/" is left unchanged.
                                if (!text.endsWith("/"))
                                    text = text + "/";
                                item.setDetailText(text);
                            }else {
                                item.setDetailText(text);
                            }
                        }
                    });
                }
            }
        };

        groupListBuilder.addSection(typeNames[routerType] + "配置", "section");
        groupListBuilder.addItem(typeNames[routerType] + "名称", typeDefaults[routerType][0], fieldKeys[0], 0, 0, false, "section", listener, null);
        groupListBuilder.addItem(typeNames[routerType] + "地址", RouterUrls.getServerHost(getContext()), fieldKeys[1], 1, 0, false, "section", listener, null);
        groupListBuilder.addItem(typeNames[routerType] + "端口", typeDefaults[routerType][1], fieldKeys[2], 2, 0, false, "section", listener, null);
        groupListBuilder.addItem("用户名", "", fieldKeys[3], 5, 0, false, "section", listener, null);
        groupListBuilder.addItem("密码", "", fieldKeys[4], 6, 0, true, "section", listener, null);
        groupListBuilder.addItem("下载目录", downloadDir, fieldKeys[5], 7, 0, false, "section", listener, null);
        groupListBuilder.attachSection("section");

        groupListBuilder.addSection("提示:\n    1.名称只是方便识别，随意填\n    2.KodExplorer用户名密码不能为空。\n ", "tip");
        groupListBuilder.attachSection("tip");

        if (mode.equals("edit")) {
            loadConfig();
        }
    }

    /**
     * JSONArray.put(index, value) overwrites the slot at position, so the edited entry keeps its
     * place in the list; on a JSON error nothing is saved and the form stays open.
     */
    private void updateConfig() {
        try {
            JSONArray ftpList = new JSONArray(RouterPrefs.getFtpList(getContext()));
            ftpList.put(position, buildConfigJson());
            RouterPrefs.saveFtpList(getContext(), ftpList.toString());
            Toast.makeText(getContext(), "修改成功!", Toast.LENGTH_SHORT).show();
            goBack();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Saves only when name and address are non-empty; the new entry goes to the end of the array,
     * so its position equals the array's previous length.
     */
    private void addConfig() {
        try {
            JSONObject config = buildConfigJson();
            if (config.getString(fieldKeys[0]).length() == 0) {
                Toast.makeText(getContext(), "未填写" + typeNames[routerType] + "名称", Toast.LENGTH_SHORT).show();
            } else if (config.getString(fieldKeys[1]).length() == 0) {
                Toast.makeText(getContext(), "未填写" + typeNames[routerType] + "地址", Toast.LENGTH_SHORT).show();
            } else {
                JSONArray ftpList = new JSONArray(RouterPrefs.getFtpList(getContext()));
                ftpList.put(config);
                RouterPrefs.saveFtpList(getContext(), ftpList.toString());
                Toast.makeText(getContext(), "添加成功!", Toast.LENGTH_LONG).show();
                goBack();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        mTopBar.addRightImageButton(R.mipmap.confirm, R.mipmap.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode.equals("add")) {
                    addConfig();
                } else {
                    updateConfig();
                }
            }
        });
        // An add form gets only back and confirm, since there is no stored entry to delete yet.
        if (mode.equals("edit")) {
            mTopBar.addRightImageButton(R.mipmap.remove_w, R.mipmap.remove_w).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog();
                }
            });
        }
        mTopBar.setTitle(title).setTextColor(ThemeColors.TITLE_TEXT);
        mTopBar.setBackgroundDividerEnabled(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These must be read before the view is built, because the title, row labels and buttons
        // depend on them; a mode other than add or edit keeps the default title.
        mode = getArguments().getString("type");
        routerType = getArguments().getInt("mType");
        switch (mode) {
            case "add":
                title = "添加" + typeNames[routerType];
                break;
            case "edit":
                title = "修改" + typeNames[routerType];
                break;
            default:
                break;
        }
        position = getArguments().getInt("id");
    }

    @Override
    public void onFragmentShown() {

    }

    public void showDeleteDialog() {
        showConfirmDialog("提示", "删除该" + typeNames[routerType] + "配置？", "删除", "取消", new ResultCallback() {
            @Override
            public void onResult(Object result) {
                if ((Integer) result == 1) {
                    try {
                        JSONArray ftpList = new JSONArray(RouterPrefs.getFtpList(getContext()));
                        // Later entries move down by one: with three entries and position 1, the
                        // saved list holds the old entries 0 and 2 at indices 0 and 1.
                        JSONArray newList = new JSONArray();
                        for (int i = 0; i < ftpList.length(); i++) {
                            if (i == position) continue;
                            newList.put(ftpList.getJSONObject(i));
                        }
                        RouterPrefs.saveFtpList(getContext(), newList.toString());
                        goBack();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    @Override
    public void onFragmentHidden() {

    }

    /**
     * Collects the value text of each row plus the numeric type, giving fields such as name "FTP",
     * port "21", user "" and type 0; the port is saved as a string.
     */
    private JSONObject buildConfigJson() throws JSONException {
        JSONObject config = new JSONObject();
        QMUICommonListItemView item;
        for (String key : fieldKeys) {
            item = groupListBuilder.getItem(key);
            config.put(key, item.getDetailText().toString());
        }
        config.put("type", routerType);
        return config;
    }

    private void fillForm(JSONObject config) throws JSONException {
        QMUICommonListItemView item;
        // Only the logged copy loses the password; the config used to fill the form still has it.
        JSONObject logged = new JSONObject(config.toString());
        logged.remove(fieldKeys[4]);
        Logger.log(logged.toString());
        for (String key : fieldKeys) {
            // A key missing from the stored entry leaves that row's default from initGroupList.
            if (config.has(key)) {
                item = groupListBuilder.getItem(key);
                item.setDetailText(config.getString(key));
            }
        }
        // The stored type replaces the argument's type for the title and any later save, and an
        // entry without one counts as type 0.
        if (config.has("type")) {
            routerType = config.getInt("type");
        } else {
            routerType = 0;
        }
        title = "修改" + typeNames[routerType];
        mTopBar.setTitle(title);
    }

    /**
     * If position is outside the stored array, getJSONObject throws, the error is printed and the
     * form keeps its defaults.
     */
    public void loadConfig() {
        try {
            JSONArray ftpList = new JSONArray(RouterPrefs.getFtpList(getContext()));
            fillForm(ftpList.getJSONObject(position));
        } catch (JSONException e) {
            e.printStackTrace();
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
}
