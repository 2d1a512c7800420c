/*
 * Lets the user browse and manage files on a remote server through RouterHttpClient. onFirstShow
 * calls connect, which logs in, stores the returned token on the connection and lists the start
 * folder. showFolderList rebuilds the shared items list with a back entry at index 0 and hands it
 * to the adapter. Menu and click handlers call fileService operations, and their callbacks mostly
 * go through handleResult, which shows the server's message and reloads currentPath. Besides items
 * and currentPath, the handlers share clipboardItem for copy or cut then paste, and previewItem
 * for stepping through images and saving the one shown.
 */
package com.taltazo.manager.views.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.taltazo.manager.MainActivity;
import com.taltazo.manager.R;
import com.taltazo.manager.base.ResultCallback;
import com.taltazo.manager.bean_openwrt.UbusResponse;
import com.taltazo.manager.callback.ResultCallback2;
import com.taltazo.manager.config.FileItem2;
import com.taltazo.manager.config.FilePayload;
import com.taltazo.manager.config.FileTransfer;
import com.taltazo.manager.config.ServerConfig2;
import com.taltazo.manager.logging.Logger;
import com.taltazo.manager.util.RouterHttpClient;
import com.taltazo.manager.views.adapter.FileInfoAdapter;
import com.taltazo.manager.views.base.BaseBrowserFragment;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileBrowserFragment2 extends BaseBrowserFragment {
    private FileInfoAdapter fileAdapter;
    /**
     * Built in onCreate from the "json" argument; it gives the top bar its title and can replace
     * downloadDir, and connect stores the login token on it.
     */
    private ServerConfig2 connection = null;
    /**
     * Rows in display order, the same list the adapter was built with, so a click position indexes
     * straight into it; after showFolderList, index 0 is the back entry, which sortItems leaves in
     * place.
     */
    private ArrayList<FileItem2> items = new ArrayList<>();
    /**
     * Stays null until connect runs, which is why loadFiles and onDestroyView check it before use.
     */
    private RouterHttpClient fileService = null;
    /**
     * Index into the four sort options (name, time, type, size). showFolderList does not sort, so
     * a new listing keeps the server's order and this only applies once the user picks an option.
     */
    private int sortMode = 2;
    /**
     * Type checks look for the item's lower-cased extension as a substring of these dotted
     * strings, so order and repeats inside them make no difference.
     */
    private String textExtensions = ".txt.ini.conf.json.log.md.js.py.lua.xml.html.htm.php.lst.sh.asp.php.js.h.c.java.c++.html.htm.py.xml.";
    private String imageExtensions = ".jpg.bmp.gif.png.jpeg";
    private String archiveExtensions = ".zip.7z.rar.gzip.arj.z.tgz.jar.iso.cab.lzh.ace.tar.gz.uue.bz2.";
    /**
     * Holds only the path, the type and a write mode (0 for copy, 1 for cut); it is not cleared
     * after a paste, so the same entry can be pasted again.
     */
    private FileItem2 clipboardItem = null;
    /**
     * Set only after an image preview succeeds; onNext, onPrevious and onSave work relative to it
     * and do nothing while it is null.
     */
    private FileItem2 previewItem = null;

//=====================================================================================================================
// 初始化
//=====================================================================================================================

    @Override
    protected View onCreateView3() {
        // ButterKnife binding and setupTopBar need the view from the base class, and setupTopBar
        // also reads connection, which onCreate has already set.
        View view = super.onCreateView3();
        ButterKnife.bind(this, view);
        setupTopBar();
        initListeners();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The back entry is a FileItem2 whose type is "uptoparent" and whose path is the
                // parent folder that showFolderList computed, so opening it is just another
                // navigateTo.
                FileItem2 item = items.get(position);
                if (item.getType().equals("uptoparent")) {
                    //返回上级目录
                    showLoading();
                    navigateTo(item.getPath());
                } else {
                    if (item.isFolder()) {
                        // 打开文件夹
                        showLoading();
                        navigateTo(item.getPath());
                    } else if (item.isFile()) {
                        // 打开文件
                        openItem(item);
                    }
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The long-press menus below map the tapped option index to an action, so the
                // order of the label strings must match the case numbers.
                final FileItem2 item = items.get(position);
                //显示一个菜单
                if (item.isFolder()) {
                    //文件夹菜单
                    showOptionsDialog(new ResultCallback() {
                        @Override
                        public void onResult(Object response) {
                            switch ((int)response){
                                case 0:
                                    // Folder menu: 0 copy, 1 cut, 2 rename, 3 compress, 4 delete,
                                    // with true passed to deleteItem so the prompt warns that the
                                    // contents go too.
                                    copyItem(item);
                                    break;
                                case 1:
                                    cutItem(item);
                                    break;
                                case 2:
                                    renameItem(item);
                                    break;
                                case 3:
                                    archiveItem(item,true);
                                    break;
                                case 4:
                                    deleteItem(item,true);
                                    break;
                            }
                        }
                    }, "复制", "剪切", "重命名", "压缩", "删除");
                } else if (item.isFile()) {
                    //文件菜单
                    showOptionsDialog(new ResultCallback() {
                        @Override
                        public void onResult(Object response) {
                            switch ((int) response){
                                case 0:
                                    // File menu: 0 preview, 1 copy, 2 cut, 3 rename, 4 download, 5
                                    // compress, 6 delete.
                                    openItem(item);
                                    break;
                                case 1:
                                    copyItem(item);
                                    break;
                                case 2:
                                    cutItem(item);
                                    break;
                                case 3:
                                    renameItem(item);
                                    break;
                                case 4:
                                    downloadItem(item,false);
                                    break;
                                case 5:
                                    archiveItem(item,true);
                                    break;
                                case 6:
                                    deleteItem(item,false);
                                    break;
                            }
                        }
                    }, "预览", "复制", "剪切", "重命名", "下载","压缩","删除");
                }
                // Returning true consumes the long press, so the normal click handler does not
                // open the item as well.
                return true;
            }
        });

        // mkdir creates only the last folder of downloadDir, so its parent must already exist for
        // later saves to succeed.
        File dir = new File(downloadDir);
        if (!dir.exists()) {
            dir.mkdir();
        }
        return view;
    }

    private void copyItem(FileItem2 item) {
        // A fresh FileItem2 is built rather than keeping the listed row, so the clipboard entry
        // stays the same when items is rebuilt by later navigation.
        clipboardItem = new FileItem2();
        clipboardItem.setPath(item.getPath());
        clipboardItem.setType(item.getType());
        clipboardItem.setWriteMode(0);
        showMessage(clipboardItem.getType().toUpperCase() + ":" + clipboardItem.getPath() + "已复制，请选择目的文件夹。");
    }

    private void cutItem(FileItem2 item) {
        clipboardItem = new FileItem2();
        clipboardItem.setPath(item.getPath());
        clipboardItem.setType(item.getType());
        clipboardItem.setWriteMode(1);
        showMessage(clipboardItem.getType().toUpperCase() + ":" + clipboardItem.getPath() + "已剪切，请选择目的文件夹。");
    }

    /**
     * Sorts the rows below the back entry by sortMode: name, time, folders first then extension,
     * or size.
     */
    private void sortItems() {
        // The view from subList(1, size) sorts in place inside items, so the back entry at index 0
        // stays on top.
        Collections.sort(items.subList(1, items.size()), new Comparator<FileItem2>() {
            @Override
            public int compare(FileItem2 o1, FileItem2 o2) {
                switch (sortMode) {
                    case 0:
                        return o1.getName().compareToIgnoreCase(o2.getName());
                    case 1:
                        return Long.compare(o1.getChangeTime(), o2.getChangeTime());
                    case 2:
                        // Type mode puts folders before files, orders folders by name and files by
                        // extension; for example "src", "docs", "b.txt", "a.jpg" becomes docs,
                        // src, a.jpg, b.txt.
                        if (o1.isFolder() != o2.isFolder()) {
                            return o1.isFolder() ? -1 : 1;
                        }
                        return o1.isFolder() ? o1.getName().compareToIgnoreCase(o2.getName())
                                : o1.getExtension().compareToIgnoreCase(o2.getExtension());
                    default:
                        // Any sortMode other than 0, 1 or 2, which here means option 3, orders by
                        // file size from smallest up.
                        return Long.compare(o1.getFileSize(), o2.getFileSize());
                }
            }
        });
    }

    private void showMessage(String message) {
        Snackbar.make(getView(), message, Snackbar.LENGTH_LONG).show();
    }

    public void initListeners() {
    }

    private void pasteClipboard() {
        // Without a copied or cut entry the paste option does nothing at all.
        if (clipboardItem != null) {
            showProgress("正在复制,请稍后...");
            // The clipboard entry's write mode tells transferFile whether to copy or move it into
            // the folder now shown; success ends in handleResult, which reloads that folder.
            fileService.transferFile(clipboardItem, currentPath, new ResultCallback2() {
                @Override
                public void onResponse(UbusResponse result) {
                    hideLoading();
                    if (result.isDone()) {
                        handleResult(result);
                    } else {
                        showConnectError();
                    }
                }
            });
        }
    }

    private void showEditor(final FilePayload payload) {
        // The edit dialog hands back the edited text; it is put on the payload right away, before
        // the user has confirmed saving it.
        FileBrowserFragment2.this.showEditDialog(payload.getName(), payload.getContent2(), (QMUICommonListItemView) null, new ResultCallback() {
            @Override
            public void onResult(Object response) {
                payload.setContent((String) response);
                FileBrowserFragment2.this.showConfirmDialog("提示", "确定保存修改？", "保存", "取消", new ResultCallback() {
                    @Override
                    public void onResult(Object response) {
                        // Only the second button, "保存", gives 1; cancelling leaves the server copy
                        // unchanged and drops the edits.
                        if ((int) response == 1) {
                            fileService.saveFileContent(payload, new ResultCallback2() {
                                @Override
                                public void onResponse(UbusResponse result) {
                                    if (result.isDone()) {
                                        try {
                                            JSONObject json = result.getJson();
                                            // Whether or not the save worked, the server's "data"
                                            // message is shown, and the folder is not reloaded
                                            // afterwards.
                                            showJsonError(json);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        showConnectError();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onNext() {
        if (previewItem != null) {
            // Rows with no extension are passed over, so the back entry and, where they have none,
            // folders are never compared or chosen.
            boolean hit = false;
            FileItem2 imageItem = null;
            for (FileItem2 item : items) {
                if (item.getExtension() != null && item.getExtension().length() != 0) {
                    Logger.log(item.getPath());
                    // Once the current preview has been found, the first later row with an image
                    // extension is shown; if the current one is the last image, nothing happens.
                    if (hit) {
                        if (imageExtensions.contains(item.getExtension().toLowerCase())) {
                            imageItem = item;
                            break;
                        }
                    } else if (previewItem.equals(item)) {
                        hit = true;
                    }
                }
            }
            if (imageItem != null) {
                previewImage(imageItem);
            }
        }
    }

    @Override
    public void onPrevious() {
        if (previewItem != null) {
            boolean hit = false;
            FileItem2 imageItem = null;
            // Same search as onNext, but walking from the end of items toward the start, so it
            // finds the nearest image before the current one.
            for (int i = items.size() - 1; i >= 0; i--) {
                FileItem2 item = items.get(i);
                if (item.getExtension() != null && item.getExtension().length() != 0) {
                    if (hit) {
                        if (imageExtensions.contains(item.getExtension().toLowerCase())) {
                            imageItem = item;
                            break;
                        }
                    } else if (previewItem.equals(item)) {
                        hit = true;
                    }
                }
            }
            if (imageItem != null) {
                previewImage(imageItem);
            }
        }
    }

    @Override
    public void onSave() {
        if (previewItem != null) {
            // A preview that already holds the whole file is written straight from memory;
            // otherwise downloadItem fetches it into downloadDir.
            if (previewItem.isComplete()) {
                try {
                    previewItem.writeFile(downloadDir);
                    showToast("文件已保存到:" + previewItem.getPathWithName(downloadDir));
                } catch (IOException e) {
                    e.printStackTrace();
                    showToast("无法储存文件，请检查是否允许获取储存读写权限！");
                }
            } else {
                downloadItem(previewItem,false);
            }
        }
    }

    private void previewImage(final FileItem2 item) {
        // Without a context, for example once the fragment is detached, the preview is skipped
        // entirely.
        if (getContext() != null) {
            if (item.isComplete()) {
                //有缓存直接用
                try {
                    // decodeByteArray gives null for bytes it cannot decode, so no image appears,
                    // but previewItem still moves to this item.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(item.getContent().getData(), 0, item.getContent().getData().length);
                    if (bitmap != null) {
                        showImage(bitmap);
                    }
                    previewItem = item;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                //没缓存重新下载
                showLoading();
                // The downloaded bytes are decoded once for display; whether they are kept on the
                // item for a later save is up to downloadFile.
                fileService.downloadFile(item, new ResultCallback2() {
                    @Override
                    public void onResponse(UbusResponse result) {
                        hideLoading();
                        if (result.isDone()) {
                            try {
                                Bitmap bitmap = BitmapFactory.decodeByteArray(result.getData(), 0, result.getData().length);
                                if (bitmap != null) {
                                    showImage(bitmap);
                                }
                                previewItem = item;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            showConnectError();
                        }
                    }
                });
            }
        }
    }

    private void openItem(FileItem2 item) {
        Logger.log("edit:", item.getPath());
        // A file with no extension gets the toast here, before any of the type lookups run.
        if (item.getExtension().length() == 0) {
            showToast("无法预览该文件!");
            return;
        }
        if (imageExtensions.contains(item.getExtension().toLowerCase())) {
            //图片文件直接预览
            previewImage(item);
        } else if (textExtensions.contains(item.getExtension().toLowerCase())) {
            showLoading();
            // Text files are fetched as a FilePayload and opened in the editor only if the JSON
            // "code" is true; otherwise the server's "data" text is shown as the error.
            fileService.requestFileInfo(item, new ResultCallback2() {
                @Override
                public void onResponse(UbusResponse result) {
                    hideLoading();
                    if (result.isDone()) {
                        try {
                            JSONObject json = result.getJson();
                            if (json.getBoolean("code")) {
                                JSONObject data = json.getJSONObject("data");
                                FilePayload payload = new FilePayload(data);
                                showEditor(payload);
                                Logger.log("content",payload.getContent2());
                            } else {
                                showJsonError(json);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showParseError();
                        }
                    } else {
                        showConnectError();
                    }
                }
            });
        } else if (archiveExtensions.contains(item.getExtension().toLowerCase())) {
            // Opening an archive asks to extract it (false means extract) instead of previewing
            // it.
            archiveItem(item,false);
        }else{
            showToast("无法预览该文件!");
        }
    }

    private void showJsonError(JSONObject json) throws JSONException {
        // The server puts its message, success or error, in the "data" field, and it is shown as
        // is.
        showToast(json.getString("data"));
    }

    private void showConnectError() {
        showToast("连接出错!");
    }

    private void showParseError() {
        showToast("解析数据出错!");
    }

    private void renameItem(final FileItem2 item) {
        showTextInputDialog(1,"重命名", item.getName(), null, new ResultCallback() {
            @Override
            public void onResult(Object response) {
                //重命名后刷新文件夹
                String newName = (String) response;
                // The new name is simply appended to currentPath; for example "/data/" with
                // "b.txt" gives "/data/b.txt", so the item is renamed inside the folder now shown.
                String newPath = currentPath + newName;
                fileService.renameFile(item, newPath, new ResultCallback2() {
                    @Override
                    public void onResponse(UbusResponse result) {
                        handleResult(result);
                    }
                });
            }
        });
    }

    private void uploadFile(File file) {
        showProgress("正在上传,请稍后...");
        // 31457280 bytes is 30 × 1024 × 1024, i.e. 30 MB; files under it go up in one request, and
        // larger ones are split into chunks.
        if (file.length() < 31457280L) {//30M
            fileService.uploadSingleFile(file, currentPath, new ResultCallback2() {
                @Override
                public void onResponse(UbusResponse result) {
                    if (result.isDone()) {
                        // The callback is called more than once: responses carrying "progress"
                        // only update the dialog, and the first one without it is the final result
                        // for handleResult.
                        if (result.getJson().has("progress")) {
                            try {
                                updateProgress("正在上传,请稍后..." + result.getJson().getInt("progress") + "%");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            handleResult(result);
                        }
                    } else {
                        showConnectError();
                        hideLoading();
                    }
                }
            });
        } else {
            updateProgress("文件过大，正在分片，请稍后...");
            // While the file is being split, a state of 1000 reports progress, with the percentage
            // in getId; a done response carries the FileTransfer that uploadChunks sends.
            fileService.startChunkedUpload(file, new ResultCallback2() {
                @Override
                public void onResponse(UbusResponse result) {
                    if (result.isDone()) {
                        // Splitting is finished, so sending the chunks starts.
                        uploadChunks((FileTransfer) result.getPayload());
                    } else {
                        if (result.getState() == 1000) {
                            updateProgress("文件过大，正在分片，请稍后..." + result.getId() + "%");
                        } else {
                            showToast((String) result.getPayload());
                        }
                    }
                }
            });
        }
    }

    private void uploadChunks(final FileTransfer transfer) {
        fileService.uploadChunk(transfer, currentPath, new ResultCallback2() {
            @Override
            public void onResponse(UbusResponse result) {
                try {
                    if (result.isDone()) {
                        // A false "code" ends the upload with the server's message; "info" marks
                        // the finished upload; "progress" reports the current chunk.
                        if (!result.getJson().getBoolean("code")) {//请求失败
                            showToast(result.getJson().getString("data"));
                            hideLoading();
                        } else if (result.getJson().has("info")) {
                            handleResult(result);
                            showToast(result.getJson().getString("data"));
                        } else if (result.getJson().has("progress")) {
                            int progress = result.getJson().getInt("progress");
                            // Progress is capped at 100 so the dialog never shows more than 100%.
                            if (progress > 100) {
                                progress = 100;
                            }
                            // getIndex counts from zero, so 1 is added for display; for example
                            // the third of five chunks shows "3/5".
                            int now = transfer.getIndex() + 1;
                            if (progress == 100 && transfer.isLast()) {
                                updateProgress("上传已完成，正在转存中...");
                            } else {
                                updateProgress("正在分片上传:"+ now +"/" + transfer.getTotal() +",请稍后..." + progress + "%");
                            }
                        }
                    } else {
                        // A failure on the last chunk is treated as the server still storing the
                        // file, so the user is told to refresh later rather than shown an error;
                        // handleResult(null) only hides the loading dialog.
                        if (transfer.isLast()) {
                            showToast("文件已上传，正在转存中...请稍后刷新查看");
                            handleResult(null);
                        } else {
                            showConnectError();
                        }
                        hideLoading();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void archiveItem(final FileItem2 item, final boolean isCompress) {
        // isCompress picks both the prompt wording and the call: true compresses, false extracts
        // the item.
        FileBrowserFragment2.this.showConfirmDialog("提示", isCompress ? "压缩该文件" : "解压该文件", "确定", "取消", new ResultCallback() {
            @Override
            public void onResult(Object response) {
                if ((int) response == 1) {
                    showLoading();
                    if (isCompress) {
                        fileService.compressFiles(item, new ResultCallback2() {
                            @Override
                            public void onResponse(UbusResponse result) {
                                handleResult(result);
                            }
                        });
                    } else {
                        fileService.extractFile(item, new ResultCallback2() {
                            @Override
                            public void onResponse(UbusResponse result) {
                                handleResult(result);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * isFolder only changes the wording of the prompt; deleteFiles is given the same item either
     * way.
     */
    private void deleteItem(final FileItem2 item, boolean isFolder) {
        //确定删除
        FileBrowserFragment2.this.showConfirmDialog("提示",
                (isFolder ? "确定删除文件夹:["+ item.getName()+"]及其下面的所有文件?" : "确定删除文件:["+ item.getName() + "]?") + "\n删除后不可恢复!",
                "删除", "取消", new ResultCallback() {
                    @Override
                    public void onResult(Object response) {
                        if ((int) response == 1) {
                            showLoading();
                            fileService.deleteFiles(item, new ResultCallback2() {
                                @Override
                                public void onResponse(UbusResponse result) {
                                    handleResult(result);
                                }
                            });
                        }
                    }
                });


    }

    /**
     * Only "json" is read back in onCreate; "index" is stored in the arguments but no code in this
     * class reads it.
     */
    public static FileBrowserFragment2 newInstance(String info, int index) {
        FileBrowserFragment2 fragment = new FileBrowserFragment2();
        Bundle data = new Bundle();
        data.putString("json", info);
        data.putInt("index", index);
        fragment.setArguments(data);
        Logger.log("newInstance");
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String json = getArguments().getString("json");
        connection = new ServerConfig2(json);
        // The connection's folder, when set, takes the place of the base class's downloadDir for
        // every save and download.
        downloadDir = connection.getFolder() == null ? downloadDir : connection.getFolder();
    }

    @Override
    public void loadFiles() {
        //退出kod后自动注销
        FileBrowserFragment2.this.showConfirmDialog("提示", "确定退出Kod文件管理器?", "退出", "取消", new ResultCallback() {
            @Override
            public void onResult(Object response) {
                if ((int) response == 1) {
                    if (fileService != null) {
                        showProgress(1,"正在注销...");
                        fileService.fetchStatus(new ResultCallback2() {
                            @Override
                            public void onResponse(UbusResponse result) {
                                hideLoading();
                                closePage();
                            }
                        });
                    } else {
                        closePage();
                    }
                }
            }
        });
    }

    private void setupTopBar() {

        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTopBar.addRightImageButton(R.mipmap.menu, R.mipmap.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewMenu();
            }
        });

        // connection must already be built by onCreate, or reading its name here would fail.
        mTopBar.setTitle(connection.getConnectionName()).setTextColor(Color.WHITE);
    }

    private void showNewMenu() {
        new BottomSheetDialog.Builder(getActivity(), false)
                .addItem(R.mipmap.addaria, "新建文件夹", "新建文件夹")
                .addItem(R.mipmap.addaria, "新建文件", "新建文件")
                .addItem(R.mipmap.addaria, "粘贴", "粘贴")
                .addItem(R.mipmap.active, "排序方式", "排序方式")
                .addItem(R.mipmap.refresh, "刷新", "刷新")
                .addItem(R.mipmap.play, "上传文件", "上传文件")
                .setOnItemClickListener(new BottomSheetDialog.Builder.OnItemClickListener() {
                    @Override
                    public void onItemClick(BottomSheetDialog dialog, View itemView, int position, String tag) {
                        dialog.dismiss();
                        // Positions follow the order of addItem calls above: 0 new folder, 1 new
                        // file, 2 paste, 3 sort, 4 refresh, 5 upload.
                        switch (position) {
                            case 0:
                                createFolder();
                                break;
                            case 1:
                                createFile();
                                break;
                            case 2:
                                pasteClipboard();
                                break;
                            case 3:
                                showOptionsDialog(new ResultCallback() {
                                    @Override
                                    public void onResult(Object response) {
                                        // The chosen option index becomes sortMode, and the list,
                                        // sorted by it, is handed back to the adapter.
                                        sortMode = (int) response;
                                        sortItems();
                                        fileAdapter.setFiles(items);
                                        fileAdapter.notifyDataSetChanged();
                                        // Switching stackFromBottom on and then off makes the
                                        // ListView lay its rows out again with the reordered data.
                                        if (!listView.isStackFromBottom()) {
                                            listView.setStackFromBottom(true);
                                        }
                                        listView.setStackFromBottom(false);
                                    }
                                }, "名称", "时间", "类型", "大小");
                                break;
                            case 4:
                                navigateTo(currentPath);
                                break;
                            case 5:
                                //上传文件
                                ((MainActivity) getContext()).requestStoragePermission();
                                openFileChooser(1);
                                break;
                        }
                    }
                }).build().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            hideLoading();
            Uri uri = data.getData();
            String path = "file".equalsIgnoreCase(uri.getScheme()) ? uri.getPath() : Build.VERSION.SDK_INT > 19 ? getPathFromUri(getContext(), uri) : getPathFromUri(uri);
            final File file = new File(path);
            // When the name already appears in the current listing, the upload goes ahead only
            // after the user agrees to overwrite.
            if (hasFileNamed(file.getName())) {
                FileBrowserFragment2.this.showConfirmDialog("提示", "远程目录中已存在文件名为\n" + file.getName() + "\n的文件,是否覆盖？", "确定", "取消", new ResultCallback() {
                    @Override
                    public void onResult(Object response) {
                        if ((int) response == 1) {
                            //覆盖文件的操作
                            uploadFile(file);
                        }
                    }
                });
            } else {
                uploadFile(file);
            }
        }
    }

    private boolean hasFileNamed(String name){
        for (FileItem2 item:items){
            // Compares exact names with every row, the back entry included, whose name is
            // currentPath.
            if(item.getName().equals(name)){
                return true;
            }
        }
        return false;
    }

    private void createFolder() {
        showTextInputDialog(1, "新建文件夹", "", null, new ResultCallback() {
            @Override
            public void onResult(Object response) {
                String name = (String) response;
                // An empty name is ignored and nothing is sent.
                if (name.length() != 0) {
                    showLoading();
                    // The new folder is created inside the folder now shown, e.g. "/data/" plus
                    // "new" gives "/data/new".
                    String path = currentPath + name;
                    fileService.createFolder(path, new ResultCallback2() {
                        @Override
                        public void onResponse(UbusResponse result) {
                            handleResult(result);
                        }
                    });
                }
            }
        });
    }

    private void createFile() {
        showTextInputDialog(1, "新建文件", "", null, new ResultCallback() {
            @Override
            public void onResult(Object response) {
                String name = (String) response;
                if (name.length() != 0) {
                    showLoading();
                    // As with folders, the name is appended to currentPath and an empty name sends
                    // nothing.
                    String path = currentPath + name;
                    fileService.createFile(path, new ResultCallback2() {
                        @Override
                        public void onResponse(UbusResponse result) {
                            handleResult(result);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void connect() {
        showLoading();
        // 连接到服务器并登录
        fileService = RouterHttpClient.getInstance();
        // A true "code" means login worked and "data" is the token, which is stored on connection
        // before the first listing so later requests can use it.
        fileService.login(connection, new ResultCallback2() {
            @Override
            public void onResponse(UbusResponse result) {
                if (result.isDone()) {
                    try {
                        JSONObject json = result.getJson();
                        if (json.getBoolean("code")) {
                            connection.setToken(json.getString("data"));
                            // rootPath comes from the base class at this point; after this listing
                            // showFolderList sets it to the parent of the folder shown.
                            fileService.getSystemInfo(rootPath, new ResultCallback2() {
                                @Override
                                public void onResponse(UbusResponse result) {
                                    showFolderList(result);
                                }
                            });
                        } else {
                            showJsonError(json);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showParseError();
                    }
                } else {
                    showToast("连接出错,请查看KodExplorer网址或端口是否正确!");
                }
                // Loading is hidden here for every outcome, as well as in showFolderList once the
                // listing arrives.
                hideLoading();
            }
        });
    }

    @Override
    protected void navigateTo(String path) {
        showLoading();
        // Every refresh goes through here; showFolderList replaces the listing and updates
        // currentPath from the server's reply.
        fileService.getSystemInfo(path, new ResultCallback2() {
            @Override
            public void onResponse(UbusResponse result) {
                showFolderList(result);
            }
        });
    }

    private String parentPath(String path){
        // The first cut drops a trailing slash, the second keeps everything up to and including
        // the slash before the last name; "/a/b/c/" becomes "/a/b/c" and then "/a/b/".
        int end = path.lastIndexOf('/');
        if(end > 0){
            path = path.substring(0,end);
        }
        Logger.log("parentPath1:",path);
        end = path.lastIndexOf('/');
        // For "/" the first step leaves it as is and the second gives "/" again, so the root's
        // parent is itself.
        if(end >= 0){
            path = path.substring(0,end+1);
        }
        Logger.log("parentPath2:",path);
        return path;
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }


    private void showFolderList(UbusResponse result) {
        hideLoading();
        if (result.isDone()) {
            // items is emptied before parsing, so when parsing fails the list ends up with only
            // the back entry.
            items.clear();
            FileItem2 backItem = new FileItem2();
            backItem.setType("uptoparent");
            try {
                JSONObject json = result.getJson();
                if (json.getBoolean("code")) {
                    JSONObject info = json.getJSONObject("data");
                    // The server's "thisPath" becomes both the title and currentPath, which later
                    // uploads, renames and new items use as their folder.
                    mTopBar.setTitle(info.getString("thisPath"));
                    currentPath = info.getString("thisPath");
                    rootPath = parentPath(currentPath);
                    backItem.setName(currentPath);
                    backItem.setPath(rootPath);
                    JSONArray folderList = info.getJSONArray("folderList");
                    for (int i = 0; i < folderList.length(); i++) {
                        // Folders are added before files, which is the order shown until the user
                        // chooses a sort.
                        items.add(new FileItem2(folderList.getJSONObject(i)));
                    }
                    JSONArray fileList = info.getJSONArray("fileList");
                    for (int i = 0; i < fileList.length(); i++) {
                        items.add(new FileItem2(fileList.getJSONObject(i)));
                    }
                } else {
                    showJsonError(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showParseError();
            }
            // The back entry is inserted at index 0 even when the reply carried an error, so the
            // user can always move up.
            items.add(0, backItem);
            // The adapter is created once with the same list; later listings only notify it of the
            // change.
            if (fileAdapter == null) {
                fileAdapter = new FileInfoAdapter(getContext(), items);
                listView.setAdapter(fileAdapter);
            } else {
                fileAdapter.setFiles(items);
                fileAdapter.notifyDataSetChanged();
                if (!listView.isStackFromBottom()) {
                    listView.setStackFromBottom(true);
                }
                listView.setStackFromBottom(false);
            }
        } else {
            showConnectError();
        }
    }

    /**
     * 处理POST或者DELETE的返回动作
     *
     * @param result 返回数据
     */
    private void handleResult(UbusResponse result) {
        hideLoading();
        // A null result is allowed, as uploadChunks passes one after its last chunk, and then this
        // only hides the loading dialog.
        if (result != null) {
            try {
                if (result.isDone()) {
                    JSONObject json = result.getJson();
                    if (json.getBoolean("code")) {
                        //成功后刷新文件列表
                        showToast(json.getString("data"));
                        // After a successful change the current folder is listed again so the view
                        // shows what the server now holds.
                        navigateTo(currentPath);
                    } else {
                        showJsonError(json);
                    }
                } else {
                    showConnectError();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showParseError();
            }
        }
    }

    //=====================================================================================================================
// 文件下载，图片预览以及文本编辑等
//=====================================================================================================================

    private void downloadItem(final FileItem2 item, boolean isPreview) {
        //先查看是否缓存可用
        if (item.isComplete()) {
            //直接存到下载目录中
            try {
                // A file already held in full is written to downloadDir here, and the code after
                // this block still runs resumeDownload for it.
                item.writeFile(downloadDir);
                showToast("文件已保存到:" + item.getPathWithName(downloadDir));
            } catch (IOException e) {
                e.printStackTrace();
                showToast("无法储存文件，请检查是否获取储存读写权限！");
            }
        }
        showProgress(1,"正在下载,请稍后...");
        // resumeDownload calls back repeatedly; each done response carries the item with its
        // current written byte count.
        fileService.resumeDownload(item, downloadDir, new ResultCallback2() {
            @Override
            public void onResponse(UbusResponse result) {
                if (result.isDone()) {
                    final FileItem2 newItem = (FileItem2) result.getPayload();
                    if (newItem.isWrittenEnough()) {
                        hideLoading();
                        showToast("文件已下载至:" + newItem.getPathWithName(downloadDir));
                    } else {
                        // Multiplying by 100L first keeps the integer division from dropping to
                        // zero; for example 512 of 2048 bytes gives 51200 / 2048 = 25%.
                        updateProgress("正在下载,请稍后..." + newItem.getWrittenBytes() * 100L / newItem.getFileSize() + "%");
                    }
                } else {
                    showToast("下载文件出错!");
                    hideLoading();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onFirstShow() {
        // The connection is made when the fragment is first shown, which is what loads the first
        // listing.
        connect();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (fileService != null) {
            // Closes the client once the view goes away; fileService is null if connect never ran.
            fileService.close();
        }
    }
}
