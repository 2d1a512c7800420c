/*
 * Shows the listing of a remote FTP directory in a ListView and lets the user browse, sort,
 * create, rename, delete, upload and download entries. Each remote action is passed to FtpManager
 * with a ResponseCallback. The callback wraps the returned HashMap in a Message with a code from 0
 * to 3 and posts it to MessageHandler, which applies it on the handler's own thread rather than
 * inside the callback. The files list is the shared state: it is sorted in place, shown by the
 * adapter and indexed by position in the click listeners. loadFiles must run first, because it
 * obtains ftpManager and its reply creates the adapter that every later update relies on.
 */
package com.taltazo.manager.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.manager.MainActivity;
import com.taltazo.manager.R;
import com.taltazo.manager.model.ServerConfig;
import com.taltazo.manager.callback.ResponseCallback;
import com.taltazo.manager.util.LoadingDialog;
import com.taltazo.manager.util.Logger;
import com.taltazo.manager.listener.ValueCallback;
import com.taltazo.manager.ftp.FtpManager;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.net.ftp.FTPFile;

public class FragmentFTP extends BaseFragment {
    @BindView(R.id.topbar)
    QMUITopBar mTopBar;

    @BindView(R.id.listview)
    ListView listView;

    private FileListAdapter adapter;

    private final String[] runningMenuItems = new String[]{"暂停任务", "停止下载"};
    private final String[] pausedMenuItems = new String[]{"恢复下载", "停止下载"};
    private final String[] taskMenuItems = new String[]{"移除任务"};

    /**
     * Parsed in onCreate from the "json" argument, then used for the top bar title and the
     * connection in loadFiles.
     */
    private ServerConfig config = null;
    /**
     * The current remote directory listing, kept in the same sorted order as the adapter so that a
     * click position maps to the right entry.
     */
    private List<FTPFile> files = new ArrayList<>();
    /**
     * Assigned only in loadFiles, so every other remote action assumes loadFiles has already run.
     */
    private FtpManager ftpManager = null;

    /**
     * Holds one of the SORTMODE_ constants, which equal the option indexes offered in showMenu
     * (name 0, time 1, type 2, size 3), so a picked index can be stored directly.
     */
    private int sortMode = SORTMODE_TYPE;

    private static final int SORTMODE_NAME = 0;
    private static final int SORTMODE_TIME = 1;
    private static final int SORTMODE_TYPE = 2;
    private static final int SORTMODE_SIZE = 3;

    /**
     * Ends with a separator so that appending a remote file name gives a full local path, for
     * example ".../Download/" + "a.txt".
     */
    private String downloadDir = Environment.getExternalStorageDirectory() + File.separator + "Download" + File.separator;


    /**
     * Every ResponseCallback in this class posts to this one handler, which gives each reply a
     * single place where it updates the list and dialogs.
     */
    private final MessageHandler handler = new MessageHandler(this);

    /**
     * Applies FtpManager replies to the fragment according to msg.what. It holds the fragment only
     * through a weak reference, so a queued message does not keep a discarded fragment alive.
     */
    private static class MessageHandler extends Handler {
        private boolean active = true;

        private final WeakReference<FragmentFTP> ftpRef;

        public MessageHandler(FragmentFTP fragmentFTP) {
            ftpRef = new WeakReference<>(fragmentFTP);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // A null referent means the fragment was already collected, and the message is then
            // dropped.
            FragmentFTP r = ftpRef.get();
            if (r != null) {
                if (msg.what == 0) {//0 reply by loadfiles
                    HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
                    // A "support" value equal to Integer 1 marks success, and "data" then carries
                    // the new listing; any other value shows a connection error toast.
                    if (result.get("support").equals(1)) {
                        FTPFile[] ftpfiles = (FTPFile[]) result.get("data");
                        // setFiles builds the adapter the first time; codes 1 to 3 call
                        // updateFiles, which needs this adapter to exist.
                        r.setFiles(ftpfiles);
                    } else {
                        Toast.makeText(r.getContext(), "连接ftp服务器失败!", Toast.LENGTH_SHORT).show();
                    }
                    r.hideLoading();
                } else if (msg.what == 1) {//reply by directory change, rename and refresh
                    HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
                    if (result.get("support").equals(1)) {
                        FTPFile[] ftpfiles = (FTPFile[]) result.get("data");
                        r.updateFiles(ftpfiles);
                    } else {
                        Toast.makeText(r.getContext(), "连接FTP服务器失败!", Toast.LENGTH_SHORT).show();
                    }
                    r.hideLoading();
                } else if (msg.what == 2) {//reply by create delete file
                    HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
                    if (result.get("support").equals(1)) {
                        FTPFile[] ftpfiles = (FTPFile[]) result.get("data");
                        r.updateFiles(ftpfiles);
                        // An "extra" of false means the server returned a listing but refused the
                        // create or delete, so the refreshed list is shown together with a
                        // permission hint.
                        if (result.containsKey("extra") && !((Boolean) result.get("extra"))) {
                            Toast.makeText(r.getContext(), "操作失败,尝试检查用户操作权限.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(r.getContext(), "连接FTP服务器失败!", Toast.LENGTH_SHORT).show();
                    }
                    r.hideLoading();
                } else if (msg.what == 3) {//reply by upload and download file
                    HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
                    if (result.get("support").equals(1)) {
                        // While a transfer runs, replies carry "progress" and only change the
                        // dialog text, for example "progressname" + 42 + "%"; the dialog stays
                        // open until a reply without "progress" arrives.
                        if (result.containsKey("progress")) {
                            LoadingDialog dlg = r.getLoadingDialog();
                            if (dlg != null) {
                                int progress = (int) result.get("progress");
                                // Values above 100 are ignored and leave the last message in
                                // place.
                                if (progress <= 100) {
                                    dlg.setMessage((String) result.get("progressname") + (int) result.get("progress") + "%");
                                }

                            }
                        } else {
                            // A final transfer reply refreshes the listing, closes the dialog and
                            // may carry a "toast" text shown after it.
                            FTPFile[] ftpfiles = (FTPFile[]) result.get("data");
                            r.updateFiles(ftpfiles);
                            if (result.containsKey("extra") && !((Boolean) result.get("extra"))) {
                                Toast.makeText(r.getContext(), "操作失败,尝试检查用户操作权限.", Toast.LENGTH_SHORT).show();
                            }
                            r.hideLoading();
                            if (result.containsKey("toast")) {
                                Toast toast = Toast.makeText(r.getContext(), (String) result.get("toast"), Toast.LENGTH_SHORT);
                                toast.show();
                            }


                        }
                    } else {
                        // On failure the dialog is closed here too, because no later reply will
                        // close it.
                        Toast.makeText(r.getContext(), "连接FTP服务器失败!", Toast.LENGTH_SHORT).show();
                        r.hideLoading();
                    }
                }
            }

        }
    }

    @Override
    protected View createView() {
        @SuppressLint("InflateParams") View rootview = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_listview, null);
        // Binding must come before setupTopBar and the listeners, since they use mTopBar and
        // listView.
        ButterKnife.bind(this, rootview);
        setupTopBar();
        onViewReady();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Position indexes files directly; this holds only because setFiles and
                // updateFiles give the adapter the same sorted list.
                final FTPFile file = files.get(position);
                if (file.isDirectory()) {
                    showLoading();
                    ftpManager.changeDirectory(file.getName(), new ResponseCallback() {
                        @Override
                        public void onResponse(HashMap<String, Object> result) {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        }
                    });
                } else if (file.isFile()) {
                    // Option index 0 deletes, 1 renames and 2 downloads; the labels passed below
                    // are in that same order.
                    showOptions(new ValueCallback() {
                        @Override
                        public void onResult(Object result) {
                            switch ((int) result) {
                                case 0:
                                    confirmDelete(file, false);
                                    break;
                                case 1:
                                    renameFile(file);
                                    break;
                                case 2:
                                    // The remote name goes straight into a local path, so a name
                                    // such as "../x" would resolve outside downloadDir;
                                    // isInsideDownloadDir rejects such names before any transfer
                                    // starts.
                                    String target = downloadDir + file.getName();
                                    if (isInsideDownloadDir(target)) {
                                        downloadFile(file, target);
                                    } else {
                                        Toast.makeText(getContext(), "文件名无效!", Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                            }
                        }
                    }, "删除文件", "重命名", "下载文件");
                }
            }
        });
        // Only directories get the long-press menu of delete and rename; files are opened by a
        // normal click.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final FTPFile file = files.get(position);
                if (file.isDirectory()) {
                    showOptions(new ValueCallback() {
                        @Override
                        public void onResult(Object result) {
                            switch ((int) result) {
                                case 0:
                                    confirmDelete(file, true);
                                    break;
                                case 1:
                                    renameFile(file);
                                    break;
                            }
                        }
                    }, "删除文件夹", "重命名");
                }
                // Returning true consumes the long press for files as well, so no click event
                // follows it.
                return true;
            }
        });

        // Creates only the last path level, which is enough because the storage root is expected
        // to exist already.
        File dir = new File(downloadDir);
        if (!dir.exists()) {
            dir.mkdir();
        }

        return rootview;
    }

    /**
     * Prefills the input with the current name; the reply uses code 1 and refreshes the listing
     * the same way navigation does.
     */
    private void renameFile(final FTPFile file) {
        showInput(1,"重命名", file.getName(), null, new ValueCallback() {
            @Override
            public void onResult(Object result) {
                String newName = (String) result;
                ftpManager.rename(file.getName(), newName, new ResponseCallback() {
                    @Override
                    public void onResponse(HashMap<String, Object> result) {
                        Message msg = new Message();
                        msg.obj = result;
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                });
            }
        });
    }

    /**
     * The folder flag only changes the confirmation text; files and folders go through the same
     * deleteFile call, and its reply uses code 2.
     */
    private void confirmDelete(final FTPFile file, boolean folder) {
        showConfirm("提示", folder ? "确定删除文件夹:" + file.getName() + "及其下面的所有文件?" : "确定删除文件:" + file.getName() + "?", "删除", "取消", new ValueCallback() {
            @Override
            public void onResult(Object result) {
                // Only a confirm result of 1 goes ahead; any other result leaves the file
                // untouched.
                if ((int) result == 1) {
                    showLoading();
                    ftpManager.deleteFile(file, new ResponseCallback() {
                        @Override
                        public void onResponse(HashMap<String, Object> result) {
                            Message msg = new Message();
                            msg.obj = result;
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    });

                }
            }
        });
    }

    /**
     * Packs the server config JSON under "json" and loggedIn under "index" into the arguments, so
     * they survive fragment recreation; onCreate reads "json" back.
     */
    public static FragmentFTP newInstance(String config, int loggedIn) {
        FragmentFTP instance = new FragmentFTP();
        Bundle bundle = new Bundle();
        bundle.putString("json", config);
        bundle.putInt("index", loggedIn);
        instance.setArguments(bundle);
        Logger.log("newInstance");
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String json = getArguments().getString("json");
        config = new ServerConfig(json);
    }

    /**
     * Empty hook called from createView after the top bar is set up.
     */
    public void onViewReady() {
    }


    /**
     * Wires the back confirmation, the menu and "up" buttons, and the title; it reads config, so
     * onCreate must already have set it.
     */
    private void setupTopBar() {
        mTopBar.b().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirm("提示", "确定退出FTP?", "退出", "取消", new ValueCallback() {
                    @Override
                    public void onResult(Object result) {
                        if ((int) result == 1) {
                            exit();
                        }
                    }
                });


            }
        });

        mTopBar.a(R.mipmap.menu, R.mipmap.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
        mTopBar.a(R.mipmap.up, R.mipmap.up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openParent();
            }
        });
        // The title comes from the parsed server config and is drawn in white.
        mTopBar.a(config.getTitle()).setTextColor(Color.WHITE);
    }

    /**
     * Returns the text from the last dot onward, dot included: "a.tar.gz" gives ".gz", and
     * "README" gives "".
     */
    private String getFileExtension(FTPFile file) {
        String ext = "";
        if (file.getName().contains(".")) {
            ext = file.getName().substring(file.getName().lastIndexOf("."));
        }
        return ext;
    }


    /**
     * Sorts files in place by sortMode; callers then pass the same list to the adapter so that
     * positions stay aligned.
     */
    private void sortFiles() {
        Comparator<FTPFile> filecompator = new Comparator<FTPFile>() {
            @Override
            public int compare(FTPFile o1, FTPFile o2) {
                return compareFiles(o1, o2);
            }

            public int compareFiles(FTPFile a, FTPFile b) {
                switch (sortMode) {
                    case SORTMODE_NAME:
                        // b is compared with a, so name mode orders entries from Z to A, ignoring
                        // case.
                        return b.getName().compareToIgnoreCase(a.getName());
                    case SORTMODE_TIME:
                        // Time and size modes sort in ascending order, oldest or smallest first.
                        return Long.valueOf(a.getTimestamp().getTimeInMillis()).compareTo(b.getTimestamp().getTimeInMillis());
                    case SORTMODE_SIZE:
                        return Long.valueOf(a.getSize()).compareTo(b.getSize());
                    case SORTMODE_TYPE:
                        // In the commons-net FTPFile constants, DIRECTORY_TYPE (1) is higher than
                        // FILE_TYPE (0), so the reversed compare below puts directories before
                        // files.
                        if (a.getType() == b.getType()) {
                            if (a.isDirectory()) {
                                // Directories are ordered by name, and all other entries of one
                                // type by extension, so "b.jpg" sorts before "a.txt".
                                return a.getName().compareToIgnoreCase(b.getName());
                            } else {
                                return getFileExtension(a).compareToIgnoreCase(getFileExtension(b));
                            }
                        } else {
                            return Integer.valueOf(b.getType()).compareTo(a.getType());
                        }
                    default:
                        return 1;
                }
            }
        };
        Collections.sort(files, filecompator);
    }


    /**
     * Action positions 0 to 3 are new folder, sort, refresh and upload, in the order the items are
     * added.
     */
    private void showMenu() {

        ActionSheet sheet = new ActionSheet.Builder(getActivity(), false)
                .addItem(R.mipmap.addaria, "新建文件夹", "新建文件夹")
                .addItem(R.mipmap.active, "排序方式", "排序方式")
                .addItem(R.mipmap.refresh, "刷新", "刷新")
                .addItem(R.mipmap.play, "上传文件", "上传文件")
                .setOnActionItemClickListener(new ActionSheet.Builder.OnActionItemClickListener() {
                    @Override
                    public void onActionItemClick(ActionSheet sheet, View v, int pos, String itemDesc) {
                        sheet.dismiss();
                        switch (pos) {
                            case 0:
                                createFolder();
                                break;
                            case 1:
                                showOptions(new ValueCallback() {
                                    @Override
                                    public void onResult(Object result) {
                                        // The picked index is stored as the sort mode, and the
                                        // list is re-sorted and redrawn locally without contacting
                                        // the server.
                                        sortMode = (int) result;
                                        sortFiles();
                                        if (adapter != null) {
                                            adapter.setItems(files);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }, "名称", "时间", "类型", "大小");
                                break;
                            case 2:

                                // Refresh asks changeDirectory for an empty name and handles the
                                // reply as code 1, like any navigation.
                                ftpManager.changeDirectory("", new ResponseCallback() {
                                    @Override
                                    public void onResponse(HashMap<String, Object> result) {
                                        Message msg = new Message();
                                        msg.obj = result;
                                        msg.what = 1;
                                        handler.sendMessage(msg);
                                    }
                                });
                                break;

                            case 3:
                                // Upload opens the activity's file chooser; a RESULT_OK reply is
                                // handled by onActivityResult below.
                                MainActivity ma = (MainActivity) getContext();
                                ma.openFileChooser();
                                showOptions(null);
                                break;
                        }
                    }
                })
                .build();
        sheet.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Turns the chosen Uri into a local path and uploads it, asking first if the current
        // listing already holds that name.
        if (resultCode == Activity.RESULT_OK) {
            hideLoading();
            Uri sourceUri = data.getData();
            String localFile = null;
            // A file: Uri already carries the path, while other schemes are resolved through a
            // helper chosen by SDK level.
            if ("file".equalsIgnoreCase(sourceUri.getScheme())) {
                localFile = sourceUri.getPath();
            } else {
                if (Build.VERSION.SDK_INT > 19) {
                    localFile = getPathFromUri(getContext(), sourceUri);
                } else {
                    localFile = getPathFromUriLegacy(sourceUri);
                }
            }
            final File file = new File(localFile);//这里取的是本地路径
            // Only the listing loaded last is checked, with an exact, case-sensitive name match.
            if (hasFileNamed(file.getName())) {
                showConfirm("提示", "远程目录中已存在文件名为\n" + file.getName() + "\n的文件,是否覆盖？", "确定", "取消", new ValueCallback() {
                    @Override
                    public void onResult(Object result) {
                        if ((int) result == 1) {
                            showProgress(1, "正在执行,请稍后...");
                            //upload
                            ftpManager.uploadFile(file, new ResponseCallback() {
                                @Override
                                public void onResponse(HashMap<String, Object> result) {
                                    Message msg = new Message();
                                    msg.obj = result;
                                    msg.what = 3;
                                    handler.sendMessage(msg);
                                }
                            });
                        }
                    }
                });
            } else {//直接上传
                showProgress(1, "正在执行,请稍后...");
                //upload
                ftpManager.uploadFile(file, new ResponseCallback() {
                    @Override
                    public void onResponse(HashMap<String, Object> result) {
                        Message msg = new Message();
                        msg.obj = result;
                        msg.what = 3;
                        handler.sendMessage(msg);
                    }
                });
            }

        }
    }

    /**
     * Linear scan of the current listing; true on the first exact name match.
     */
    private boolean hasFileNamed(String name) {
        for (FTPFile file : files) {
            if (file.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts with an empty input; the create reply uses code 2, so a refused create shows the
     * permission hint.
     */
    private void createFolder() {
        showInput(1,"新建文件夹", "", null, new ValueCallback() {
            @Override
            public void onResult(Object result) {
                String newFolderName = (String) result;
                ftpManager.createDirectory(newFolderName, new ResponseCallback() {
                    @Override
                    public void onResponse(HashMap<String, Object> result) {
                        Message msg = new Message();
                        msg.obj = result;
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                });
            }
        });
    }

    /**
     * Compares canonical paths, so ".." and links are resolved first. For example, base
     * "/sdcard/Download" becomes "/sdcard/Download/"; then "/sdcard/Download/a.txt" passes, while
     * "/sdcard/Download/../a.txt" resolves to "/sdcard/a.txt" and fails.
     */
    private boolean isInsideDownloadDir(String target) {
        try {
            String base = new File(downloadDir).getCanonicalPath();
            String path = new File(target).getCanonicalPath();
            // Appending the separator stops a sibling folder such as "/sdcard/Download2/x" from
            // matching the prefix.
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            // If a path cannot be resolved, the download is refused.
            return false;
        }
    }

    /**
     * Opens the progress dialog before the transfer; code 3 replies then update it and finally
     * close it.
     */
    private void downloadFile(FTPFile file, String target) {
        showProgress(1, "正在执行,请稍后...");
        ftpManager.downloadFile(file, target, new ResponseCallback() {
            @Override
            public void onResponse(HashMap<String, Object> result) {
                Message msg = new Message();
                msg.obj = result;
                msg.what = 3;
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public void loadFiles() {
        showLoading();
        // The only place ftpManager is assigned; the connect reply comes back as code 0 and builds
        // the adapter through setFiles.
        ftpManager = FtpManager.getInstance();
        ftpManager.connect(config, new ResponseCallback() {
            @Override
            public void onResponse(HashMap<String, Object> result) {
                Message msg = new Message();
                msg.obj = result;
                msg.what = 0;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * First listing after connecting: replaces the list, sorts it and creates a new adapter bound
     * to listView.
     */
    public void setFiles(FTPFile[] newfiles) {
        files.clear();
        // Arrays.asList wraps the array in a fixed-size list; sortFiles sorts that array in place.
        files = Arrays.asList(newfiles);
        sortFiles();

        adapter = new FileListAdapter(getContext(), files);
        listView.setAdapter(adapter);
    }

    /**
     * Later listings reuse the adapter from setFiles; it must already exist, so a code 0 reply has
     * to come before any code 1 to 3 reply.
     */
    public void updateFiles(FTPFile[] newfiles) {
        files = Arrays.asList(newfiles);
        sortFiles();
        adapter.setItems(files);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onFirstShow() {
        loadFiles();
    }

    /**
     * Releases the FTP manager with the view, but only if loadFiles had obtained one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (ftpManager != null) {
            ftpManager.release();
        }
    }

    public void openParent() {
        showLoading();
        // "#parent" is passed as the name to request the parent directory; the reply is handled as
        // code 1.
        ftpManager.changeDirectory("#parent", new ResponseCallback() {
            @Override
            public void onResponse(HashMap<String, Object> result) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
    }

}
