/*
 * Each onStart re-reads the stored Aria2 client JSON from RouterPrefs into items, one PageEntry
 * per object, and refreshes the three-column grid. A tap opens FragmentAria2 with that entry's
 * JSON and position. A long press opens FragmentAddAria2 in "edit" mode for that index. The
 * top-bar add button offers manual add, auto add and reconfigure; the last two ask for
 * confirmation in a dialog first. createView must run before loadAriaList, because the adapter
 * that loadAriaList notifies is created there.
 */
package com.taltazo.manager.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.manager.R;
import com.taltazo.manager.base.ResultCallback;
import com.taltazo.manager.logging.Logger;
import com.taltazo.manager.logging.ThemeColors;
import com.taltazo.manager.util.RouterPrefs;
import com.taltazo.manager.views.adapter.ListRecyclerAdapter;
import com.taltazo.manager.views.base.BaseFragment2;
import com.taltazo.manager.views.common.DividerDecoration;
import com.taltazo.manager.views.common.FragmentAddAria2;
import com.taltazo.manager.views.common.FragmentAria2;
import com.taltazo.manager.views.common.PageEntry;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the saved Aria2 clients in a grid and lets the user add,
 * configure or edit them.
 */
public class HomeAriaFragment extends BaseFragment2 {

    /**
     * Filled in by HomeAriaFragment_ViewBinding when createView calls ButterKnife.bind.
     */
    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    /**
     * Wraps the items list, so refilling items and then calling notifyDataSetChanged updates the
     * grid.
     */
    private HomeController.ItemAdapter itemAdapter;

    @Override
    protected View createView() {
        // Inflated without a parent; the binding has to happen before setupTopBar and
        // setupRecyclerView use the bound views.
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.tools_layout, null);
        ButterKnife.bind(this, rootView);
        setupTopBar();
        setupRecyclerView();
        Logger.log("createView HomeAriaFragment");
        return rootView;
    }

    public void setupTopBar(){

        mTopBar.setTitle("远程下载").setTextColor(ThemeColors.TITLE_TEXT_COLOR);
        mTopBar.addRightImageButton(R.mipmap.add,R.mipmap.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddMenu();
            }
        });
    }

    private void showAddMenu(){
        new QMUIBottomSheet.BottomListSheetBuilder(getActivity())
                .addItem("手动添加", "manualadd")
                .addItem("自动添加", "autoadd")
                .addItem("重新配置", "autoset")
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                        dialog.dismiss();
                        // position follows the order of the addItem calls, so reordering those
                        // rows changes which action runs; the tags are not read here.
                        switch (position) {
                            case 0:
                                openManualAdd();
                                break;
                            case 1:
                                openAutoAdd();
                                break;
                            case 2:
                                openAutoSet();
                                break;
                        }
                    }
                })
                .setCheckedIndex(0)
                .build().show();
    }

    private void openManualAdd(){
        // The mode string picks the FragmentAddAria2 flow; the non-edit modes pass index 0.
        FragmentAddAria2 fragmentAddAria = FragmentAddAria2.newInstance("manualadd",0);
        startFragment(fragmentAddAria);
    }

    private void openAutoAdd(){
        showQMUIDialog("自动添加","    需要[复制好aria到根目录并设置好Aria2的配置文件]。\n" +
                "    程序将读取您的Aria2配置并自动添加客户端。",
                "继续",
                "取消",
                new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        // Only a result of 1 opens the add screen; any other result does nothing.
                        if ((int) result == 1) {
                            FragmentAddAria2 fragmentAddAria = FragmentAddAria2.newInstance("autoadd",0);
                            startFragment(fragmentAddAria);
                        }                    }
                });
    }

    private void openAutoSet(){
        showQMUIDialog("重新配置","    需要[复制aria文件夹到硬盘根目录]。\n" +
                        "    程序将根据您的添加信息修改Aria2配置文件并自动添加客户端。当然您也可以通过此方法简单修改Aria2配置文件。",
                "继续",
                "取消",
                new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        if ((int) result == 1) {
                            FragmentAddAria2 fragmentAddAria = FragmentAddAria2.newInstance("autoset",0);
                            startFragment(fragmentAddAria);
                        }                    }
                });
    }

    /**
     * The grid position equals the position in the stored JSON array, because loadAriaList adds
     * entries in array order.
     */
    private void openEdit(int index){
        FragmentAddAria2 fragmentAddAria = FragmentAddAria2.newInstance("edit",index);
        startFragment(fragmentAddAria);
    }

    /**
     * Stores params under "json" and index under "index" in the arguments bundle.
     */
    public static HomeAriaFragment newInstance(String params, int index) {
        HomeAriaFragment fragment = new HomeAriaFragment();
        Bundle bundle = new Bundle();
        bundle.putString("json", params);
        bundle.putInt("index",index);
        fragment.setArguments(bundle);
        Logger.log("newInstance HomeAriaFragment");
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("onCreate HomeAriaFragment");
    }

    @Override
    public Object getPageData() {
        return super.getPageData();
    }

    /**
     * If the stored text is not a JSON array, the constructor throws before clear and the old
     * items stay. A bad element, for example one with no "name", stops the loop and keeps the
     * entries added before it.
     */
    private void loadAriaList(){
        try {
            JSONArray ariaJson = new JSONArray(RouterPrefs.getAria2List(getContext()));
            items.clear();
            if (ariaJson.length() >0) {
                for (int i = 0; i < ariaJson.length(); i++) {
                    JSONObject ariaItem = ariaJson.getJSONObject(i);
                    // The whole object's JSON text becomes the entry's params, which a tap later
                    // passes to FragmentAria2.
                    PageEntry entry = new PageEntry(FragmentAria2.class,
                            ariaItem.getString("name"), R.drawable.aria2,
                            ariaItem.toString());
                    items.add(entry);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Runs even after an exception, so the grid always shows whatever items now holds.
        itemAdapter.notifyDataSetChanged();
    }

    private void setupRecyclerView() {
        itemAdapter = new HomeController.ItemAdapter(
                getContext(), items);
        itemAdapter.setShowIcon(false);
        itemAdapter.setOnItemClickListener(new ListRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                PageEntry entry = (PageEntry) itemAdapter.getItem(position);
                try {
                    // position is passed as the client's index in the stored list, matching the
                    // index used by openEdit.
                    FragmentAria2 fragmentAria2 = FragmentAria2.newInstance(entry.getParams(),position);
                    startFragment(fragmentAria2);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        itemAdapter.setOnItemLongClickListener(new ListRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View itemView, int postion) {
                openEdit(postion);
            }
        });
        mRecyclerView.setAdapter(itemAdapter);
        // A span count of 3 matches the column count given to DividerDecoration on the next line.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), 3));
    }

    public void onPrepareData() {

    }

    public void onRefreshData() {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading on every start, not just in createView, makes changes saved elsewhere appear
        // when the fragment starts again.
        loadAriaList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.log("onDestroyView HomeAriaFragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("onDestroy HomeAriaFragment");
    }

    @Override
    public void onLazyLoad() {
        // onRefreshData is empty, so lazy loading adds no work beyond what onStart does.
        onRefreshData();
    }

    /**
     * Shared with itemAdapter; it is only cleared and refilled, never reassigned, so the adapter
     * keeps seeing the current entries.
     */
    List<PageEntry> items = new ArrayList<PageEntry>();
}
