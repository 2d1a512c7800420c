/*
 * Lists saved remote file servers (FTP, 可道云 and FileBrowser) as a three-column grid. The entries
 * are read from a JSON array string in preferences. createView loads the prefs and sets up the add
 * button and the grid, and onStart rebuilds ftpItems from prefs and refreshes the adapter. The add
 * button and a long press both open FragmentAddFileManager, as "add" and "edit" respectively. A
 * tap re-reads the JSON at that position and opens the page matching its "type". ftpItems is the
 * same list object the adapter holds, so it is refilled in place rather than replaced.
 */
package com.taltazo.manager.views;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.manager.R;
import com.taltazo.manager.logging.Logger;
import com.taltazo.manager.logging.ThemeColors;
import com.taltazo.manager.util.RouterPrefs;
import com.taltazo.manager.views.adapter.ListRecyclerAdapter;
import com.taltazo.manager.views.base.BaseFragment;
import com.taltazo.manager.views.base.BaseFragment2;
import com.taltazo.manager.views.common.DividerDecoration;
import com.taltazo.manager.views.common.FileBrowserFragment;
import com.taltazo.manager.views.common.FileBrowserFragment2;
import com.taltazo.manager.views.common.FragmentAddFileManager;
import com.taltazo.manager.views.common.FragmentFTP;
import com.taltazo.manager.views.common.PageEntry;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFTPFragment extends BaseFragment2 {
    @BindView(R.id.topbar)
    QMUITopBar mTopBar;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    /**
     * Null until createView runs. onStart and the click handler read through it.
     */
    SharedPreferences mPrefs = null; // 声明一个SP存储对象
    /**
     * Key of a JSON array string. Each element is an object with a "name" string and an optional
     * integer "type".
     */
    private String listKey = "ftp_list";
    /**
     * The adapter is built on this exact list, so loadFtpItems clears and refills it instead of
     * assigning a new one.
     */
    List<PageEntry> ftpItems = new ArrayList<>();
    private HomeController.ItemAdapter adapter;

    /**
     * The prefs must be loaded before onStart fills the list with loadFtpItems.
     */
    @Override
    protected View createView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tools_layout, null);
        ButterKnife.bind(this, view);

        mPrefs = RouterPrefs.getFtpPrefs(getContext());

        initToolbar();
        initRecyclerView();
        Logger.log("createView HomeFtpFragment");
        return view;
    }

    public void initToolbar() {
        mTopBar.setTitle("远程文件").setTextColor(ThemeColors.titleColor);
        // R.mipmap.add serves both as the button image and as its view id.
        mTopBar.addRightImageButton(R.mipmap.add, R.mipmap.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });

    }

    /**
     * The tag given as the third argument of addItem is the server type: 0 for FTP, 1 for 可道云, 2
     * for FileBrowser.
     */
    private void showAddDialog() {
        new QMUIBottomSheet.BottomGridSheetBuilder(getActivity())
                .addItem(R.drawable.ftp, "添加FTP", 0, 0)
                .addItem(R.drawable.kod, "添加可道云", 1, 0)
                .addItem(R.drawable.fb, "添加FileBrowser", 2, 0)
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomGridSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView) {
                        dialog.dismiss();
                        // The tag is read back as the type and passed as fType, with index 0
                        // because an add has no existing position.
                        int index = (int)itemView.getTag();
                        openFileManager("add", 0, index);
                    }
                })
                .build().show();

    }

    /**
     * action is "add" or "edit", index is the position in the saved array, and fType is the server
     * type.
     */
    private void openFileManager(String action, int index, int fType) {
        startFragment(FragmentAddFileManager.newInstance(action, index, fType));
    }

    public static HomeFTPFragment newInstance(String json, int index) {
        HomeFTPFragment homeFragment = new HomeFTPFragment();
        Bundle args = new Bundle();
        args.putString("json", json);
        args.putInt("index", index);
        homeFragment.setArguments(args);
        Logger.log("newInstance HomeFtpFragment");
        return homeFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("onCreate HomeFtpFragment");
    }
    @Override
    public Object getPageKey() {
        return super.getPageKey();
    }
    private void loadFtpItems() {
        try {

            // A missing key yields "[]", which gives an empty list. If parsing fails, the
            // exception is caught before the clear, so the old items stay.
            JSONArray array = new JSONArray(mPrefs.getString(listKey, "[]"));
            ftpItems.clear();
            if (array.length() > 0)
                for (int i = 0; i < array.length(); i++) {
                    // Every entry starts as an FTP page with the FTP icon and keeps its element's
                    // JSON text. The tap handler does not use these; it rereads prefs. For
                    // example, {"name":"nas","type":2} becomes title "nas" with the FileBrowser
                    // icon and priority 2.
                    PageEntry item = new PageEntry(FragmentFTP.class, array.getJSONObject(i).getString("name"), R.drawable.ftp, array.getJSONObject(i).toString());
                    if (array.getJSONObject(i).has("type")) {
                        if(array.getJSONObject(i).getInt("type") == 1){
                            item.setIconRes(R.drawable.kod);
                        } else if(array.getJSONObject(i).getInt("type") == 2){
                            item.setIconRes(R.drawable.fb);
                        }

                        // priority holds the raw type, which the long-press handler passes on as
                        // fType. Types other than 1 or 2 keep the FTP icon.
                        item.setPriority(array.getJSONObject(i).getInt("type"));
                    } else {
                        item.setPriority(0);
                    }

                    ftpItems.add(item);
                }

        } catch (Exception e) {
            // An element without "name" or with a bad "type" stops the loop here. Entries added
            // before it stay in the list.
            e.printStackTrace();
        }

    }

    private void initRecyclerView() {
        adapter = new HomeController.ItemAdapter(getContext(), ftpItems);

        adapter.setOnItemClickListener(new ListRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    // Reads prefs again rather than ftpItems, so the position maps straight to the
                    // saved array index. The bounds check ignores taps past its end.
                    JSONArray array = new JSONArray(mPrefs.getString(listKey, "[]"));
                    if (position < array.length()){
                        JSONObject object = array.getJSONObject(position);
                        BaseFragment fragment = null;
                        if (object.has("type")) {
                            // type 0 = FTP, 1 = 可道云, 2 = FileBrowser
                            switch (object.getInt("type"))
                            {
                                case 0:
                                    fragment = FragmentFTP.newInstance(array.getJSONObject(position).toString(), position);
                                    break;
                                case 1:
                                    fragment = FileBrowserFragment2.newInstance(array.getJSONObject(position).toString(), position);
                                    break;
                                case 2:
                                    fragment = FileBrowserFragment.newInstance(array.getJSONObject(position).toString(), position);
                                    break;
                                // Unknown types leave fragment null, so the tap opens nothing.
                                default:
                                    break;
                            }
                        } else {
                            // Elements with no "type" open as FTP, matching priority 0 in
                            // loadFtpItems.
                            fragment = FragmentFTP.newInstance(array.getJSONObject(position).toString(), position);
                        }

                        if (fragment != null) {
                            startFragment(fragment);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        adapter.setOnItemLongClickListener(new ListRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                // Edits the entry at this position, passing its stored type so the editor opens in
                // the matching mode.
                openFileManager("edit", position, ftpItems.get(position).getPriority());

            }
        });

        // Leaves the server icons untinted, unlike the dark grey tint HomeController.ItemAdapter
        // applies by default.
        adapter.setShowIcon(false);
        mRecyclerView.setAdapter(adapter);

        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), 3));
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onStart() {
        super.onStart();
        // also when the kept view comes back from the add, edit or delete page: the entries as saved
        loadFtpItems();
        // A full refresh is needed because the list was cleared and refilled in place, so its size
        // and every item may have changed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.log("onDestroyView HomeFtpFragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("onDestroy HomeFtpFragment");
    }
    @Override
    public void onReload() {
        onShow();
    }
}
