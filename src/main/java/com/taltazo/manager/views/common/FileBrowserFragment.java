/*
 * Browses and edits a remote file tree through RouterApiClient, after logging in with a
 * RouterSession built from the "json" fragment argument. connect logs in and lists rootPath, and
 * navigateTo lists any later path; both feed handleListResponse, which rebuilds items with a
 * parent row at index 0, updates currentPath and rootPath, and refreshes the adapter. Row taps,
 * long-press menus and the top-bar sheet start copy, cut/paste, rename, delete, create, upload,
 * download, preview and edit calls, and most mutation callbacks go through handleResponse, which
 * reloads currentPath on success. apiClient is only created in connect, so the list and every
 * remote action need connect to have run first.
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
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.taltazo.manager.MainActivity;
import com.taltazo.manager.R;
import com.taltazo.manager.base.ResultCallback;
import com.taltazo.manager.bean_openwrt.UbusResponse;
import com.taltazo.manager.callback.ResultCallback2;
import com.taltazo.manager.config.FileItem;
import com.taltazo.manager.config.RouterSession;
import com.taltazo.manager.logging.Logger;
import com.taltazo.manager.util.FileUtil;
import com.taltazo.manager.util.RouterApiClient;
import com.taltazo.manager.views.adapter.FileListAdapter;
import com.taltazo.manager.views.base.BaseBrowserFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

public class FileBrowserFragment extends BaseBrowserFragment {
    /**
     * Built in onCreate from the "json" argument; it supplies the login data passed to
     * apiClient.login, the top-bar title and an optional download folder, so onCreate must run
     * before initTopBar or connect.
     */
    private RouterSession session = null;
    /**
     * Rows of the current listing, passed by reference to FileListAdapter; list positions from the
     * click listeners index it directly, and after a listing index 0 holds the parent row.
     */
    private ArrayList<FileItem> items = new ArrayList<FileItem>();
    /**
     * Created anew on each connect and closed in onDestroyView.
     */
    private RouterApiClient apiClient = null;
    /**
     * Index chosen in the sort menu: 0 name, 1 modified time, 2 folders first then extension, any
     * other value size. sortItems runs only from that menu, so a fresh listing keeps the order
     * FileItem.getItems returned.
     */
    private int sortMode = 2;
    /**
     * Local folder with a trailing separator, used by downloads and onSave; onCreate replaces it
     * with session.getFolder() when that is non-null.
     */
    private String downloadPath = Environment.getExternalStorageDirectory() + File.separator + "Download" + File.separator;

    /**
     * Matched with String.contains against the lowercased extension, so this is a substring test
     * and its outcome depends on the exact form getExtension returns.
     */
    private final String textExtensions = ".txt.ini.conf.json.log.md.js.py.lua.xml.html.htm.php.lst.sh.asp.php.js.h.c.java.c++.html.htm.py.xml.";
    /**
     * Substring set used by openFile to route to the image preview and by onNext and onPrevious to
     * pick the neighbouring image.
     */
    private final String imageExtensions = ".jpg.bmp.gif.png.jpeg";
    private final String archiveExtensions = ".zip.7z.rar.gzip.arj.z.tgz.jar.iso.cab.lzh.ace.tar.gz.uue.bz2.";
    /**
     * Created on the first successful listing and afterwards refreshed with setFiles and
     * notifyDataSetChanged.
     */
    private FileListAdapter adapter;
    /**
     * Snapshot of the item picked for copy or cut; pasteItem never clears it, so the same entry
     * can be pasted more than once.
     */
    private FileItem clipboardItem = null;
    /**
     * Selects how pasteItem applies the clipboard: true moves it with patch, false duplicates it
     * with copyFile.
     */
    private boolean clipboardCut = false;
    /**
     * Image currently shown in the preview; set before loading starts, so onSave, onNext and
     * onPrevious act on it even when the load fails.
     */
    private FileItem previewItem = null;

    @Override
    protected View onCreateView3() {
        View view = super.onCreateView3();

        // Reads session.getName(), so it depends on onCreate having already built session.
        initTopBar();
        initListeners();

        // The parent row and folders both reload the list through navigateTo with their url; for
        // the parent row that url is the rootPath set in handleListResponse.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { // 点击后的操作
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                final FileItem item = items.get(i);

                // Tested before isFolder so the synthetic parent row, which only has type, name
                // and url set, is navigated regardless of what isFolder reports for it.
                if (item.getType().equals("uptoparent")) {
                    showLoading();
                    navigateTo(item.getUrl());
                } else if (item.isFolder()) {
                    showLoading();
                    navigateTo(item.getUrl());
                } else if (item.isFile()) {
                    openFile(item);
                }

            }
        });

        // Folders get a four-entry menu and files a six-entry one; returning true consumes the
        // press so it is not also delivered as a normal click.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() { // 长按后的操作
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                final FileItem item = items.get(i);
                if (item.isFolder()) {
                    showMenuDialog(new ResultCallback() {
                        @Override
                        public void onResult(Object v) {
                            // The callback value is the position of the chosen label, so the cases
                            // must stay in the same order as the labels passed to showMenuDialog.
                            switch ((int) v) {
                                case 0: // 复制
                                    copyItem(item);
                                    break;
                                case 1: // 剪切
                                    cutItem(item);
                                    break;
                                case 2: // 重命名
                                    renameItem(item);
                                    break;
                                case 3: // 删除
                                    // The true flag only changes the confirmation wording in
                                    // deleteItem; folders and files go through the same delete
                                    // call.
                                    deleteItem(item, true);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }, "复制", "剪切", "重命名", "删除");
                } else if (item.isFile()) {
                    showMenuDialog(new ResultCallback() {
                        @Override
                        public void onResult(Object object) {
                            // Here case 0 is preview, so every later index is shifted by one
                            // compared with the folder menu above.
                            switch ((int) object) {
                                case 0: // 预览
                                    openFile(item);
                                    break;
                                case 1: // 复制
                                    copyItem(item);
                                    break;
                                case 2: // 剪切
                                    cutItem(item);
                                    break;
                                case 3: // 重命名
                                    renameItem(item);
                                    break;
                                case 4: // 下载
                                    downloadItem(item, false);
                                    break;
                                case 5: // 删除
                                    deleteItem(item, false);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }, "预览", "复制", "剪切", "重命名", "下载", "删除");
                }
                return true;
            }
        });

        // Creates downloadPath, which onCreate may already have replaced with the session folder.
        // mkdirs also makes any missing parent levels, and its result is ignored.
        File file = new File(downloadPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        return view;
    }

    /**
     * Stores a new FileItem holding only url, type and name instead of the row itself, so clearing
     * items on the next listing leaves the clipboard intact.
     */
    private void copyItem(FileItem item) // 复制文件项
    {
        clipboardItem = new FileItem();
        clipboardItem.setUrl(item.getUrl(), false);
        clipboardItem.setType(item.getType());
        clipboardItem.setName(item.getName());

        clipboardCut = false;

        showSnackbar(clipboardItem.getType().toUpperCase() + ":" + clipboardItem.getName() + "已复制，请选择目的文件夹。");
    }

    /**
     * Same snapshot as copyItem, but marks the clipboard as cut so pasteItem moves the entry
     * instead of copying it.
     */
    private void cutItem(FileItem item) {
        clipboardItem = new FileItem();
        clipboardItem.setUrl(item.getUrl(), false);
        clipboardItem.setType(item.getType());
        clipboardItem.setName(item.getName());

        clipboardCut = true;

        showSnackbar(clipboardItem.getType().toUpperCase() + ":" + clipboardItem.getName() + "已剪切，请选择目的文件夹。");
    }

    private void showSnackbar(String message) {
        Snackbar.make(getView(), message, Snackbar.LENGTH_LONG)
                .show();
    }

    /**
     * Does nothing when nothing was copied or cut. A cut is applied as a move to currentPath plus
     * the encoded name; a copy passes only the directory to copyFile.
     */
    private void pasteItem() {
        if (clipboardItem != null) {
            if (clipboardCut) {
                // A null result from urlEncode ends the paste silently, before any loading
                // indicator is shown.
                String name = FileUtil.urlEncode(clipboardItem.getName());
                if (name != null) {
                    // A slash is inserted only when currentPath lacks one: currentPath /files/docs
                    // with encoded name N gives /files/docs/N, and /files/docs/ gives the same.
                    String toPath = currentPath.endsWith("/") ? currentPath + name : currentPath + "/" + name;
                    showLoading();
                    apiClient.patch(clipboardItem, toPath, new ResultCallback2() {
                        @Override
                        public void onResult(UbusResponse d) {
                            handleResponse(d);
                        }
                    });
                }
                // Returning here keeps a cut from also running the copy branch below.
                return;
            }
            showProgressDialog("正在复制,请稍后...");
            apiClient.copyFile(clipboardItem, currentPath, new ResultCallback2() {
                @Override
                public void onResult(UbusResponse d) {
                    hideLoading();
                    // A failed copy always shows the generic connection message, while
                    // handleResponse would show a payload message when one is present.
                    if (d.isDone()) {
                        handleResponse(d);
                    } else {
                        showConnectError();
                    }
                }
            });
        }
    }

    /**
     * Chains three steps: the edit dialog returns the new text, a confirm dialog asks to save, and
     * only the save choice sends put. The text is stored on item before the confirm, so cancelling
     * still leaves the edited content on that object.
     */
    private void editFile(final FileItem item) { //编辑文件
        showEditDialog(item.getName(), item.getContent(), null, new ResultCallback() {
            @Override
            public void onResult(Object object) {
                item.setContent((String) object);
                showConfirmDialog("提示", "确定保存修改？", "保存", "取消", new ResultCallback() {
                    @Override
                    public void onResult(Object object) {
                        // A result of 1 is treated as the save button; any other value skips the
                        // upload.
                        if ((int) object == 1) {
                            // Success only shows a message and does not reload the listing; a
                            // failure shows the payload cast to String when present.
                            apiClient.put(item, new ResultCallback2() {
                                @Override
                                public void onResult(UbusResponse d2) {
                                    if (d2.isDone()) {
                                        showMessage("保存成功");
                                    } else {
                                        if (d2.getPayload() != null) {
                                            showMessage((String) d2.getPayload());
                                        } else {
                                            showConnectError();
                                        }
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
    public void onSave() {
        if (previewItem != null) {
            if (previewItem.isComplete()) {
                try {
                    previewItem.saveTo(downloadPath);
                    showMessage("文件已保存到:" + previewItem.appendName(downloadPath));
                } catch (IOException e) {
                    e.printStackTrace();
                    showMessage("储存文件出错，请检查是否允许储存读写权限！");
                }
            } else {
                downloadItem(previewItem, false);
            }
        }
    }

    @Override
    public void onNext() {
        FileItem next = null;
        if (previewItem != null) {
            boolean findCurrent = false;
            for (FileItem item : items) {
                if (item.getExtension() != null && item.getExtension().length() != 0) {
                    Logger.log(item.getUrl());

                    if (findCurrent) {
                        if (imageExtensions.contains(item.getExtension().toLowerCase())) {
                            next = item;
                            break;
                        }
                    } else if (previewItem.equals(item)) {
                        findCurrent = true;
                    }
                }
            }

            if (next != null) {
                previewFile(next);
            }
        }
    }

    @Override
    public void onPrevious() {
        FileItem prev = null;
        if (previewItem != null) {
            boolean findCurrent = false;
            for (int i = items.size() - 1; i >= 0; i--) {
                FileItem item = items.get(i);

                if (item.getExtension() != null && item.getExtension().length() != 0) {
                    if (findCurrent) {
                        if (imageExtensions.contains(item.getExtension().toLowerCase())) {
                            prev = item;
                            break;
                        }
                    } else if (previewItem.equals(item)) {
                        findCurrent = true;
                    }
                }
            }

            if (prev != null) {
                previewFile(prev);
            }
        }
    }

    /**
     * Returns while detached, since decoding and the dialogs need a context. Complete items are
     * decoded from their cached bytes; others are fetched with fetchBytes. A null Bitmap from
     * decodeByteArray, meaning undecodable data, shows nothing, and decode exceptions are only
     * printed.
     */
    private void previewFile(FileItem item) {
        if (getContext() == null) {
            return;
        }

        previewItem = item;
        if (item.isComplete()) {
            try {
                Bitmap bitmap = BitmapFactory.decodeByteArray(item.getData().getData(), 0, item.getData().getData().length);
                if (bitmap != null) {
                    showImage(bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showLoading();
            apiClient.fetchBytes(item, new ResultCallback2() {
                @Override
                public void onResult(UbusResponse d2) {
                    // Clears the image view's drawing cache before the new image is handed to
                    // showImage.
                    pinchImageView.destroyDrawingCache();

                    hideLoading();
                    if (!d2.isDone()) {
                        showConnectError();
                    } else {
                        try {
                            Bitmap bitmap = BitmapFactory.decodeByteArray(d2.getData(), 0, d2.getData().length);
                            if (bitmap != null) {
                                showImage(bitmap);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

    }

    /**
     * Routes by extension: empty shows a message, images go to previewFile, text types to the
     * editor, and everything else shows the same message. getExtension must be non-null here
     * because length is called on it.
     */
    private void openFile(final FileItem item)
    {
        Logger.logTagged("edit:", item.getUrl());

        if (item.getExtension().length() == 0) {
            showMessage("无法预览该文件!");
        } else if (imageExtensions.contains(item.getExtension().toLowerCase())) {
            previewFile(item);
        } else if (textExtensions.contains(item.getExtension().toLowerCase())) {
            // Items typed "text" are edited directly; any other text-like file is fetched first
            // and a new FileItem built from the response JSON is what gets edited and saved.
            if (item.getType().equals("text")) {
                editFile(item);
            } else {
                showLoading();
                apiClient.get(item, new ResultCallback2() {
                    @Override
                    public void onResult(UbusResponse d2) {
                        hideLoading();

                        if (d2.isDone()) {
                            FileItem item2 = new FileItem(d2.getJson());
                            editFile(item2);
                            Logger.logTagged("content", item2.getContent());
                        } else {
                            showConnectError();
                        }
                    }
                });
            }
        } else {
            showMessage("无法预览该文件!");
        }
    }

    private void showConnectError() {
        showMessage("连接出错!");
    }

    private void renameItem(final FileItem item) {
        // Renaming is a move within currentPath: the encoded new name is appended with the same
        // slash rule as pasteItem and sent with patch. A null encoding leaves the item unchanged
        // without notice.
        showInputDialog(1, "重命名", item.getName(), null, new ResultCallback() {
            @Override
            public void onResult(Object object) {
                String newName = FileUtil.urlEncode((String) object);
                if (newName != null) {
                    String toPath;
                    if (currentPath.endsWith("/")) {
                        toPath = currentPath + newName;
                    } else {
                        toPath = currentPath + "/" + newName;
                    }

                    showLoading();
                    apiClient.patch(item, toPath, new ResultCallback2() {
                        @Override
                        public void onResult(UbusResponse d) {
                            handleResponse(d);
                        }
                    });
                }
            }
        });
    }

    /**
     * The upload callback can fire several times: state 7 reports progress with the payload as the
     * percentage, a done response reloads the listing through handleResponse, and any other state
     * shows the connection error and closes the dialog.
     */
    private void uploadFile(File file) {
        String toPath;
        String name = FileUtil.urlEncode(file.getName());
        if (name == null) {
            showMessage("获取文件失败!");
        } else {
            if (currentPath.endsWith("/")) {
                toPath = currentPath + name;
            } else {
                toPath = currentPath + "/" + name;
            }

            showProgressDialog("正在上传,请稍后...");
            apiClient.upload(file, toPath, new ResultCallback2() {
                @Override
                public void onResult(UbusResponse d) {
                    if (d.isDone()) {
                        handleResponse(d);
                    } else {
                        // 状态 7 表示传输进度
                        if (d.getState() == 7) {
                            updateProgressDialog("正在上传，请稍后..." + d.getPayload() + "%");
                        } else {
                            showConnectError();
                            hideLoading();
                        }
                    }
                }
            });
        }
    }

    private void deleteItem(final FileItem item, boolean isDir) {
        // Only the wording differs between folder and file; both add the no-undo warning on a new
        // line.
        String hint = (isDir ? "确定删除文件夹:[" + item.getName() + "]及其下面的所有文件?" : "确定删除文件:[" + item.getName() + "]?") + "\n删除后不可恢复!";
        showConfirmDialog("提示", hint, "删除", "取消", new ResultCallback() {
            @Override
            public void onResult(Object object) {
                // The delete request is sent only for result 1; the listing is reloaded through
                // handleResponse on success.
                if ((int) object == 1) {
                    showLoading();
                    apiClient.delete(item, new ResultCallback2() {
                        @Override
                        public void onResult(UbusResponse d) {
                            handleResponse(d);
                        }
                    });
                }
            }
        });
    }

    /**
     * Fragments are recreated through a public no-argument constructor, so arguments must be
     * passed with newInstance.
     */
    public FileBrowserFragment() {
        super();
    }

    /**
     * Stores the session JSON under "json", which onCreate reads back to build session; arguments
     * survive fragment recreation, unlike constructor parameters.
     */
    public static FileBrowserFragment newInstance(String jsonStr, int lastId) {
        FileBrowserFragment fragment = new FileBrowserFragment();
        Bundle args = new Bundle();
        args.putString("json", jsonStr);
        args.putInt("index", lastId);
        fragment.setArguments(args);
        Logger.log("newInstance");
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String jsonStr = getArguments().getString("json");
        session = new RouterSession(jsonStr);
        downloadPath = session.getFolder() == null ? downloadPath : session.getFolder();
    }

    public void initListeners() {
    }

    @Override
    public void loadFiles() {
        showConfirmDialog("提示", "确定退出FileBrowser文件管理器?", "退出", "取消", new ResultCallback() {
            @Override
            public void onResult(Object object) {
                if ((int) object == 1) {
                    exitBrowser();
                }
            }
        });
    }

    /**
     * The title set here from the session name is replaced by the folder's virtual path after each
     * successful listing.
     */
    private void initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        mTopBar.addRightImageButton(R.mipmap.menu, R.mipmap.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActionSheet();
            }
        });

        mTopBar.setTitle(session.getName()).setTextColor(Color.WHITE);
    }

    //顶部菜单点击后的选项
    private void showActionSheet() { //菜单
        new BottomSheetDialog.Builder(getActivity(), false).
                addItem(R.mipmap.addaria, "新建文件夹", "新建文件夹")  //0 add
                .addItem(R.mipmap.addaria, "新建文件", "新建文件")   //1 add
                .addItem(R.mipmap.addaria, "粘贴", "粘贴")  //2 paste
                .addItem(R.mipmap.active, "排序方式", "排序方式")  //3 active
                .addItem(R.mipmap.refresh, "刷新", "刷新") //4 refresh
                .addItem(R.mipmap.play, "上传文件", "上传文件") //5 upload
                .setOnItemClickListener(new BottomSheetDialog.Builder.OnItemClickListener() {
                    @Override
                    public void onItemClick(final BottomSheetDialog sheet, View view, int id, String name) {
                        sheet.dismiss();
                        switch (id) {
                            case 0:
                                createFolder();
                                break;
                            case 1:
                                createFile();
                                break;
                            case 2:
                                pasteItem();
                                break;
                            case 3:
                                showMenuDialog(new ResultCallback() {
                                    @Override
                                    public void onResult(Object object) {
                                        // Sort labels map straight to sortMode: name 0, time 1,
                                        // type 2, and size 3, which the comparator handles in its
                                        // default branch.
                                        sortMode = (int) object;
                                        sortItems();
                                        adapter.setFiles(items);
                                        adapter.notifyDataSetChanged();
                                        if (!listView.isStackFromBottom()) {
                                            listView.setStackFromBottom(true);
                                        }
                                        listView.setStackFromBottom(false);
                                    }
                                }, "名称", "时间", "类型", "大小");
                                break;
                            case 4:
                                // Refresh simply lists currentPath again.
                                navigateTo(currentPath);
                                break;
                            case 5:
                                ((MainActivity) getContext()).requestStoragePermission();
                                openFileChooser(1);
                                break;
                            default:
                                break;
                        }
                    }
                }).build().show();
    }

    @Override  // activity传来的事件（上传）
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            hideLoading();
            Uri uri = data.getData();
            String absolutePath = "file".equalsIgnoreCase(uri.getScheme()) ? uri.getPath() : (Build.VERSION.SDK_INT > 19 ? getPathFromUri(getContext(), uri) : getRealPathFromUri(uri));
            final File file = new File(absolutePath);

            // Only the rows currently listed are checked, with a case-sensitive name match.
            if (fileExists(file.getName())) {
                showConfirmDialog("提示", "远程目录中已存在文件名为\n" + file.getName() + "\n的文件,是否覆盖？", "确定", "取消", new ResultCallback() {
                    @Override
                    public void onResult(Object object) {
                        if ((int) object == 1) {
                            uploadFile(file);
                        }
                    }
                });
            } else {
                uploadFile(file);
            }
        }
    }

    /**
     * Linear scan over items with exact, case-sensitive equals; every row, including the parent
     * row, must have a non-null name.
     */
    private boolean fileExists(String name) { //判断收否存在文件
        boolean b = false;
        for (FileItem item : items) {
            if (item.getName().equals(name)) {
                b = true;
                break;
            }
        }
        return b;
    }

    private void createFolder() //新建文件夹
    {
        // Empty input is ignored; otherwise the encoded name is joined to currentPath with the
        // usual slash rule and created with postJson, and the listing reloads through
        // handleResponse.
        showInputDialog(1, "新建文件夹", "", null, new ResultCallback() {
            @Override
            public void onResult(Object object) {
                String folderPath = (String) object;
                if (folderPath.length() == 0) {
                    return;
                }

                String newPath = FileUtil.urlEncode(folderPath);
                if (newPath != null) {
                    showLoading();
                    if (currentPath.endsWith("/")) {
                        folderPath = currentPath + newPath;
                    } else {
                        folderPath = currentPath + "/" + newPath;
                    }

                    apiClient.postJson(folderPath, new ResultCallback2() {
                        @Override
                        public void onResult(UbusResponse d) {
                            handleResponse(d);
                        }
                    });
                }
            }
        });
    }

    private void createFile() { //新建文件
        // Same flow as createFolder, but the path is sent with postForm to create a file.
        showInputDialog(1, "新建文件", "", null, new ResultCallback() {
            @Override
            public void onResult(Object object) {
                String filePath = (String) object;
                if (filePath.length() == 0) {
                    return;
                }

                String newPath = FileUtil.urlEncode(filePath);
                if (newPath != null) {
                    showLoading();
                    if (currentPath.endsWith("/")) {
                        filePath = currentPath + newPath;
                    } else {
                        filePath = currentPath + "/" + newPath;
                    }

                    apiClient.postForm(filePath, new ResultCallback2() {
                        @Override
                        public void onResult(UbusResponse d) {
                            handleResponse(d);
                        }
                    });
                }
            }
        });
    }

    /**
     * Always hides the loading indicator; a null response then does nothing. Success reloads
     * currentPath so the list shows the change, and failure shows the payload as a String or the
     * generic connection message.
     */
    private void handleResponse(UbusResponse response) {
        hideLoading();

        if (response != null) {
            if (response.isDone()) {
                navigateTo(currentPath);
            } else {
                if (response.getPayload() != null) {
                    showMessage((String) response.getPayload());
                } else {
                    showConnectError();
                }
            }
        }
    }

    /**
     * Progress arrives as repeated callbacks with state 7 and a percentage payload; on done the
     * payload is the downloaded FileItem and appendName gives the local path shown to the user.
     */
    private void downloadItem(final FileItem item, boolean isPreview) {  //下载文件
        showProgressDialog("正在下载，请稍后...");

        apiClient.download(item, downloadPath, new ResultCallback2() {
            @Override
            public void onResult(UbusResponse d) {
                if (d.isDone()) {
                    //取出FileItem
                    FileItem fileItem = (FileItem) d.getPayload();
                    showMessage("文件已下载至:" + fileItem.appendName(downloadPath));
                    hideLoading();
                } else {
                    // 状态 7 表示传输进度
                    if (d.getState() == 7) {
                        updateProgressDialog("正在下载,请稍后..." + d.getPayload() + "%");
                    } else {
                        hideLoading();
                        showMessage("下载文件出错!");
                    }
                }
            }
        });
    }

    @Override
    public void connect() {
        showLoading();
        apiClient = new RouterApiClient(getContext());
        apiClient.login(session, new ResultCallback2() {
            @Override
            public void onResult(UbusResponse d) {
                if (d.isDone()) {
                    apiClient.getByPath(rootPath, new ResultCallback2() {
                        @Override
                        public void onResult(UbusResponse d) {
                            handleListResponse(d);
                        }
                    });
                } else {
                    // 状态 5 表示认证失败
                    if (d.getState() == 5) {
                        showMessage("用户名或密码不正确!");
                    } else {
                        showMessage("连接出错,请查看FileBrowser网址或端口是否正确!");
                    }
                }

                hideLoading();
            }
        });
    }

    @Override
    protected void navigateTo(String path) { //导航到某系路径
        showLoading();
        apiClient.getByPath(path, new ResultCallback2() {
            @Override
            public void onResult(UbusResponse d) {
                handleListResponse(d);
            }
        });
    }

    /**
     * Removes the last path segment, treating a trailing slash as its own segment: /a/b gives /a,
     * /a/b/ gives /a/b, and both /a and / give /. A path with no slash is returned unchanged.
     */
    private String parentPath(String path) { //父级路径，如果是根目录，就不变
        int lastSlash = path.lastIndexOf('/');
        if (lastSlash > 0) {
            path = path.substring(0, lastSlash + 1);
        }

        lastSlash = path.lastIndexOf('/');
        if (lastSlash >= 0) {
            path = path.substring(0, lastSlash);
        }

        if (path.length() == 0) {
            path = "/";
        }

        return path;
    }

    /**
     * Sorts the rows below the parent entry by sortMode: name, time, folders first then
     * extension, or size.
     */
    private void sortItems() {
        // Sorting the subList writes through to items and leaves the parent row at index 0 in
        // place; items must hold at least that row, which a successful listing guarantees.
        Collections.sort(items.subList(1, items.size()), new Comparator<FileItem>() {
            @Override
            public int compare(FileItem o1, FileItem o2) {
                switch (sortMode) {
                    case 0:
                        return o1.getName().compareToIgnoreCase(o2.getName());
                    case 1:
                        return o1.getModified().compareTo(o2.getModified());
                    case 2:
                        // In mode 2 folders always come first, folders are ordered by name and
                        // files by extension; Collections.sort is stable, so files sharing an
                        // extension keep their earlier order.
                        if (o1.isDirectory() != o2.isDirectory()) {
                            return o1.isDirectory() ? -1 : 1;
                        }
                        return o1.isDirectory() ? o1.getName().compareToIgnoreCase(o2.getName())
                                : o1.getExtension().compareToIgnoreCase(o2.getExtension());
                    default:
                        return Long.compare(o1.getSize(), o2.getSize());
                }
            }
        });
    }

    private void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * On success the order matters: items is cleared, the folder JSON becomes a FileItem whose url
     * sets currentPath and whose parent sets rootPath, its children are added, and the parent row
     * goes in last at index 0.
     */
    private void handleListResponse(UbusResponse d) { //控制文件列表响应
        hideLoading();
        if (d.isDone()) {
            items.clear();

            FileItem uptoparent = new FileItem();
            uptoparent.setType("uptoparent");

            JSONObject object = d.getJson();  //文件列表json
            FileItem fileItem = new FileItem(object);
            mTopBar.setTitle(fileItem.getVirtualPath());

            currentPath = fileItem.getUrl();
            // rootPath is overwritten here with the parent of the folder just shown, so a later
            // connect or reconnect lists that parent rather than the first path.
            rootPath = parentPath(currentPath);
            uptoparent.setName(fileItem.getVirtualPath());
            uptoparent.setUrl(rootPath, false);

            if (fileItem.getItems() != null) {
                items.addAll(fileItem.getItems());
            }

            // Inserted after addAll so it is always the first row; sortItems and the click
            // handlers rely on that position.
            items.add(0, uptoparent);

            // The first listing creates the adapter on the shared items list; later listings hand
            // the same list back and notify it.
            if (adapter == null) {

                adapter = new FileListAdapter(getContext(), items);
                listView.setAdapter(adapter);
            } else {
                adapter.setFiles(items);
                adapter.notifyDataSetChanged();
                if (!listView.isStackFromBottom()) {
                    listView.setStackFromBottom(true);
                }
                listView.setStackFromBottom(false);
            }
        } else {
            // 状态 5 表示认证失败
            if (d.getState() == 5) {
                showMessage("获取失败，请检查用户名或密码，或者重新登陆!");
            } else {
                if (d.getPayload() != null) {
                    showMessage((String) d.getPayload());
                } else {
                    showConnectError();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void reconnect() {
        connect();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (apiClient != null) {
            apiClient.close();
        }
    }
}
