/*
 * Shows the contents of a remote FTP directory as a list and lets the user browse, create, rename,
 * delete, upload and download entries. Every remote action goes through the shared FtpManager with
 * a ResultCallback that wraps the result map in a Message and posts it to FtpMessageHandler. The
 * message's what code picks how the list and dialogs are updated: 0 for login, 1 for a directory
 * listing, 2 for a file change and 3 for a transfer. The files list is the shared state: the
 * server listing is sorted by sortMode, then an entry of type -1 named after the current directory
 * is put at index 0, and clicks treat that entry as going up. connectAndLoad has to run first,
 * since it sets ftpHelper and, through showFiles, creates the adapter that later refreshes reuse.
 */
package com.taltazo.manager.views.common;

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
import com.taltazo.manager.base.DialogCallback;
import com.taltazo.manager.callback.ResultCallback;
import com.taltazo.manager.config.RemoteServer;
import com.taltazo.manager.logging.ProgressDialog;
import com.taltazo.manager.logging.Logger;
import com.taltazo.manager.util.FtpManager;
import com.taltazo.manager.views.adapter.FtpFileAdapter;
import com.taltazo.manager.views.base.BaseFragment;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.commons.net.ftp.FTPFile;

public class FragmentFTP extends BaseFragment {
    @BindView(R.id.listview)
    ListView listView;

    @BindView(R.id.topbar)
    QMUITopBar mTopBar;

    private RemoteServer config = null;

    /**
     * Backing list for the adapter, so a list position is used directly as an index here; after a
     * load, index 0 holds the type -1 entry and the sorted listing follows it.
     */
    private ArrayList<FTPFile> files = new ArrayList<>();

    /**
     * Set in connectAndLoad; the click handlers and menu actions below call it directly, so they
     * assume a load has already started.
     */
    private FtpManager ftpHelper = null;
    private FtpFileAdapter adapter;
    /**
     * Built with the fragment, so it uses the Looper of the thread that created the fragment;
     * results posted here are handled on that thread, whatever thread runs the FTP callback.
     */
    private final FtpMessageHandler handler = new FtpMessageHandler(this);

    /**
     * Selects a case in compareFiles: 0 name, 1 timestamp, 2 type then name or extension, 3 size;
     * it starts at 2.
     */
    private int sortMode = 2;

    /**
     * Default local folder for downloads; it ends with a separator because downloadFile appends
     * the bare file name, so a folder set in onCreate needs a trailing separator to join the same
     * way.
     */
    private String downloadDir = Environment.getExternalStorageDirectory() + File.separator + "Download" + File.separator;

    @Override
    protected View createView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_listview, null);
        ButterKnife.bind(this, root);
        setupTopBar();
        initData();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter shows this same list, so the clicked position maps straight to its
                // entry.
                final FTPFile file = files.get(position);
                if (file.getType() == -1) {
                    //点击列表首项(类型为-1)返回上一级目录
                    navigateUp();
                } else {
                    if (file.isDirectory()) {
                        // The loading indicator is cleared by the handler when the code-1 result
                        // arrives, whether it succeeded or failed.
                        showLoading();
                        ftpHelper.changeDirectory(file.getName(), new ResultCallback() {
                            @Override
                            public void onComplete(HashMap<String, Object> taskResult) {
                                Message message = new Message();
                                // Code 1 sends the new listing to refreshFiles, which keeps the
                                // existing adapter.
                                message.what = 1;
                                message.obj = taskResult;
                                handler.sendMessage(message);
                            }
                        });
                    } else if (file.isFile()) {
                        showOptionDialog(new DialogCallback() {
                            @Override
                            public void onResult(Object value) {
                                // The option index follows the order of the labels passed below: 0
                                // delete, 1 rename, 2 download.
                                switch ((Integer) value) {
                                    case 0:
                                        confirmDelete(file, false);
                                        break;
                                    case 1:
                                        renameFile(file);
                                        break;
                                    case 2:
                                        // Only a single name component is appended to downloadDir;
                                        // for example 'a/b.txt' or '..' is refused with a toast
                                        // instead of being downloaded.
                                        if (isPlainFileName(file.getName())) {
                                            downloadFile(file, downloadDir + file.getName());
                                        } else {
                                            Toast.makeText(getContext(), "无效的文件名:" + file.getName(), Toast.LENGTH_SHORT).show();
                                        }
                                }
                            }
                        }, "删除文件", "重命名", "下载文件");
                    }
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final FTPFile file = files.get(position);
                // Long press offers actions only for directories; the type -1 entry is not a
                // directory, so long-pressing it does nothing.
                if (file.isDirectory()) {
                    showOptionDialog(new DialogCallback() {
                        @Override
                        public void onResult(Object value) {
                            switch ((Integer) value) {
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
                // Returning true consumes the long press for every row, so no click event follows
                // it.
                return true;
            }
        });

        // This runs after onCreate, so it creates whichever folder downloadDir ended up as; mkdir
        // makes only the last level, so a missing parent folder leaves it uncreated.
        File fullLocalPathDir = new File(downloadDir);
        if (!fullLocalPathDir.exists()) {
            //如果下载默认地址不存在，则创建
            fullLocalPathDir.mkdir();
        }
        return root;
    }

    private void renameFile(final FTPFile file) {
        // The dialog is prefilled with the current name, and whatever string it returns is passed
        // on as the new remote name.
        showInputDialog(1, "重命名", file.getName(), null, new DialogCallback() {
            @Override
            public void onResult(Object value) {
                String name = (String) value;
                ftpHelper.rename(file.getName(), name, new ResultCallback() {
                    @Override
                    public void onComplete(HashMap<String, Object> taskResult) {
                        Message message = new Message();
                        message.obj = taskResult;
                        // Rename reports with code 1, so the handler only refreshes the list and
                        // does not check an 'extra' flag the way code 2 does.
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                });
            }
        });
    }

    /**
     * 删除文件时，弹出确认对话框
     */
    private void confirmDelete(final FTPFile file, boolean isDir) {
        // The flag only changes the warning text; the same ftpHelper.delete call handles both
        // files and folders.
        String warnMes = null;
        if (isDir) {
            warnMes = "确定删除文件夹:" + file.getName() + "及其下面的所有文件?";
        } else {
            warnMes = "确定删除文件:" + file.getName() + "?";
        }
        showConfirmDialog("提示", warnMes, "删除", "取消", new DialogCallback() {
            @Override
            public void onResult(Object value) {
                // Only a dialog result of 1 starts the delete; any other value leaves the entry
                // alone.
                if ((int) value == 1) {
                    showLoading();
                    ftpHelper.delete(file, new ResultCallback() {
                        @Override
                        public void onComplete(HashMap<String, Object> taskResult) {
                            Message message = new Message();
                            message.obj = taskResult;
                            // Code 2 refreshes the list and, when the result carries extra=false,
                            // adds the operation-failed toast.
                            message.what = 2;
                            handler.sendMessage(message);
                        }
                    });
                }
            }
        });
    }

    /**
     * Puts the server description JSON into the fragment arguments so that it is kept when the
     * fragment is recreated; onCreate parses it back into config.
     */
    public static FragmentFTP newInstance(String json, int index) {
        FragmentFTP fragment = new FragmentFTP();
        Bundle args = new Bundle();
        args.putString("json", json);
        args.putInt("index", index);
        fragment.setArguments(args);
        Logger.log("newInstance");
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments exist, which holds when the fragment is built through newInstance.
        String json = getArguments().getString("json");
        config = new RemoteServer(json);
        // A null folder keeps the external storage Download default.
        downloadDir = config.getFolder() == null ? downloadDir : config.getFolder();
    }

    public void initData() {
    }

    public void confirmExit() {
        showConfirmDialog("提示", "确定退出FTP?", "退出", "取消", new DialogCallback() {
            @Override
            public void onResult(Object value) {
                // Only a result of 1 leaves through exitFragment; any other value keeps the
                // session open.
                if ((int) value == 1) {
                    exitFragment();
                }
            }
        });
    }

    /**
     * Needs config from onCreate for the title. The back button and the up arrow both go to the
     * parent directory rather than leaving the fragment. The title starts as the server name and
     * is replaced by the current directory path once a listing arrives.
     */
    private void setupTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateUp();
            }
        });
        mTopBar.addRightImageButton(R.mipmap.menu, R.mipmap.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu();
            }
        });

        mTopBar.addRightImageButton(R.mipmap.up, R.mipmap.up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateUp();
            }
        });

        mTopBar.setTitle(config.getName()).setTextColor(Color.WHITE);
    }

    private String getFileExtension(FTPFile file) {
        // Takes the text from the last dot, dot included: 'a.tar.gz' gives '.gz', 'README' gives
        // '', and '.profile' gives the whole name.
        return file.getName().contains(".") ? file.getName().substring(file.getName().lastIndexOf(".")) : "";
    }

    /**
     * Sorts files in place; the load paths call it before inserting the type -1 entry, so that
     * entry ends up at index 0 in every mode.
     */
    private void sortFiles() {
        Collections.sort(files, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareFiles((FTPFile) o1, (FTPFile) o2);
            }

            public int compareFiles(FTPFile o1, FTPFile o2) {
                // ret starts at 1, so a sortMode outside 0 to 3 returns 1 for every pair.
                int ret = 1;
                switch (sortMode) {
                    case 0:
                        // Compares o2 with o1, so names come out in reverse case-insensitive
                        // order, 'Zip' before 'apple'.
                        ret = o2.getName().compareToIgnoreCase(o1.getName());
                        break;
                    case 1:
                        // Oldest timestamp first.
                        ret = Long.valueOf(o1.getTimestamp().getTimeInMillis()).compareTo(o2.getTimestamp().getTimeInMillis());
                        break;
                    case 2:
                        // Within one type, directories are ordered by name and other entries by
                        // extension only, so 'b.txt' and 'a.txt' compare equal and keep their
                        // listing order, because Collections.sort is stable.
                        if (o1.getType() == o2.getType()) {
                            if (o1.isDirectory()) {
                                ret = o1.getName().compareToIgnoreCase(o2.getName());
                            } else {
                                ret = getFileExtension(o1).compareToIgnoreCase(getFileExtension(o2));
                            }
                        } else {
                            // Higher type number comes first: with commons-net FILE_TYPE 0 and
                            // DIRECTORY_TYPE 1, comparing a file with a directory gives
                            // 1.compareTo(0) = 1, so directories are listed before files.
                            ret = Integer.valueOf(o2.getType()).compareTo(o1.getType());
                        }
                        break;
                    case 3:
                        // Smallest size first.
                        ret = Long.valueOf(o1.getSize()).compareTo(o2.getSize());
                        break;
                }
                return ret;
            }
        });
    }

    private void showMenu() {
        new BottomSheetDialog.Builder(getActivity(), false)
                .addItem(R.mipmap.addaria, "新建文件夹", "新建文件夹")
                .addItem(R.mipmap.active, "排序方式", "排序方式")
                .addItem(R.mipmap.refresh, "刷新", "刷新")
                .addItem(R.mipmap.play, "上传文件", "上传文件")
                .setOnItemClickListener(new BottomSheetDialog.Builder.OnItemClickListener() {
                    @Override
                    public void onItemClick(final BottomSheetDialog dialog, View itemView, int position, String tag) {
                        // The sheet is closed before the chosen action opens its own dialog.
                        dialog.dismiss();
                        // Positions follow the order in which the items were added above.
                        switch (position) {
                            case 0:
                                createFolder();
                                break;
                            case 1:
                                showOptionDialog(new DialogCallback() {
                                    @Override
                                    public void onResult(Object value) {
                                        // The chosen position becomes sortMode directly, so the
                                        // label order name, time, type, size must match cases 0 to
                                        // 3 in compareFiles.
                                        sortMode = (int) value;
                                        sortFiles();
                                        adapter.setFiles(files);
                                        adapter.notifyDataSetChanged();
                                        // Turning stack-from-bottom on and then off again makes
                                        // the ListView lay itself out again with the reordered
                                        // rows.
                                        if (!listView.isStackFromBottom()) {
                                            listView.setStackFromBottom(true);
                                        }
                                        listView.setStackFromBottom(false);
                                    }
                                }, "名称", "时间", "类型", "大小");
                                break;
                            case 2:
                                // An empty directory name is passed for the refresh item; the
                                // result is handled as code 1, like any other navigation.
                                ftpHelper.changeDirectory("", new ResultCallback() {
                                    @Override
                                    public void onComplete(HashMap<String, Object> taskResult) {
                                        Message message = new Message();
                                        message.obj = taskResult;
                                        message.what = 1;
                                        handler.sendMessage(message);
                                    }
                                });
                                break;
                            case 3:
                                ((MainActivity) getContext()).requestStoragePermission();
                                pickFile(1);
                                break;
                        }
                    }
                }).build().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancelled pick, does nothing.
        if (resultCode == Activity.RESULT_OK) {
            hideLoading();
            Uri uri = data.getData();
            String path = null;
            // A file URI already carries the path; other URIs are turned into a filesystem path by
            // getPath above KITKAT or by getRealPathFromUri otherwise.
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                path = uri.getPath();
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                path = getPath(getContext(), uri);// 4.4以后
            } else {
                path = getRealPathFromUri(uri);// 4.4以下
            }
            final File file = new File(path);
            // Checks against the names currently listed, using an exact, case-sensitive match; a
            // clash asks before overwriting, and both branches run the same upload.
            if (hasFileNamed(file.getName())) {
                showConfirmDialog("提示", "远程目录中已存在文件名为\n" + file.getName() + "\n的文件,是否覆盖？", "确定", "取消", new DialogCallback() {
                    @Override
                    public void onResult(Object value) {
                        if ((int) value == 1) {
                            // The progress dialog text is updated by code-3 progress messages and
                            // the dialog is closed when the final code-3 message arrives.
                            showProgress(1, "正在执行,请稍后...");
                            ftpHelper.upload(file, new ResultCallback() {
                                @Override
                                public void onComplete(HashMap<String, Object> taskResult) {
                                    Message message = new Message();
                                    message.obj = taskResult;
                                    message.what = 3;
                                    handler.sendMessage(message);
                                }
                            });
                        }
                    }
                });
            } else {
                showProgress(1, "正在执行,请稍后...");
                ftpHelper.upload(file, new ResultCallback() {
                    @Override
                    public void onComplete(HashMap<String, Object> taskResult) {
                        Message message = new Message();
                        message.obj = taskResult;
                        message.what = 3;
                        handler.sendMessage(message);
                    }
                });
            }
        }
    }

    /**
     * Linear scan of the listed names, which includes the type -1 entry whose name is the current
     * directory path.
     */
    private boolean hasFileNamed(String name) {
        for (FTPFile file : files) {
            if (file.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    private void createFolder() {
        // Opens with an empty field; the entered name goes to createDirectory, and the result
        // returns as code 2 so a failed change gets the permission toast.
        showInputDialog(1, "新建文件夹", "", null, new DialogCallback() {
            @Override
            public void onResult(Object value) {
                String name = (String) value;
                ftpHelper.createDirectory(name, new ResultCallback() {
                    @Override
                    public void onComplete(HashMap<String, Object> taskResult) {
                        Message message = new Message();
                        message.obj = taskResult;
                        message.what = 2;
                        handler.sendMessage(message);
                    }
                });
            }
        });
    }

    /**
     * Accepts only a single path component. Null, empty, '.' and '..' are rejected, and new
     * File(name).getName() differs from the name whenever a separator splits it: 'x/y' gives 'y',
     * so it fails, while 'report.pdf' passes.
     */
    private static boolean isPlainFileName(String name) {
        if (name == null || name.isEmpty() || ".".equals(name) || "..".equals(name)) {
            return false;
        }
        return new File(name).getName().equals(name) && name.indexOf(File.separatorChar) < 0;
    }

    private void downloadFile(FTPFile file, String localFile) {
        // Downloads share the progress dialog and code 3 with uploads, so the handler treats both
        // the same way.
        showProgress(1, "正在执行,请稍后...");
        ftpHelper.download(file, localFile, new ResultCallback() {
            @Override
            public void onComplete(HashMap<String, Object> taskResult) {
                Message message = new Message();
                message.obj = taskResult;
                message.what = 3;
                handler.sendMessage(message);
            }
        });
    }

    @Override
    public void connectAndLoad() {
        // The login result comes back as code 0, which builds a new adapter through showFiles.
        showLoading();
        // getInstance returns the shared manager; onDestroyView disconnects it.
        ftpHelper = FtpManager.getInstance();
        ftpHelper.login(config, new ResultCallback() {
            @Override
            public void onComplete(HashMap<String, Object> taskResult) {
                Message message = new Message();
                message.obj = taskResult;
                message.what = 0;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * The only place the adapter is created; refreshFiles reuses it later. Any exception is
     * printed, and the list stays as far as it got.
     */
    public void showFiles(FTPFile[] ftpFiles) {
        try {
            mTopBar.setTitle(ftpHelper.getCurrentDirectory());
            files.clear();
            // The entry named after the current directory gets type -1 and is inserted only after
            // sorting, which keeps it at position 0 as the row that goes up.
            FTPFile parent = new FTPFile();
            parent.setName(ftpHelper.getCurrentDirectory());
            parent.setType(-1);
            Collections.addAll(files, ftpFiles);
            sortFiles();
            files.add(0, parent);
            adapter = new FtpFileAdapter(getContext(), files);
            listView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshFiles(FTPFile[] ftpFiles) {
        // Clearing happens before the try, so a failure below leaves an empty or partial list. The
        // adapter must already exist from showFiles; otherwise the call on it throws and lands in
        // the catch.
        files.clear();
        try {
            mTopBar.setTitle(ftpHelper.getCurrentDirectory());
            Collections.addAll(files, ftpFiles);
            sortFiles();
            FTPFile parent = new FTPFile();
            parent.setName(ftpHelper.getCurrentDirectory());
            parent.setType(-1);
            files.add(0, parent);
            adapter.setFiles(files);
            adapter.notifyDataSetChanged();
            // Turning stack-from-bottom on and off again makes the ListView lay itself out again
            // with the new listing.
            if (!listView.isStackFromBottom()) {
                listView.setStackFromBottom(true);
            }
            listView.setStackFromBottom(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRefresh() {
        // A pull to refresh logs in again and goes through code 0, so the adapter is rebuilt
        // rather than reused.
        connectAndLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // ftpHelper is still null if connectAndLoad never ran.
        if (ftpHelper != null) {
            //销毁视图时关闭FTP连接
            ftpHelper.disconnect();
        }
    }

    public void navigateUp() {
        //退到上一级目录
        showLoading();
        // '#parent' is passed as the directory name, and the result is handled as code 1, like any
        // other navigation.
        ftpHelper.changeDirectory("#parent", new ResultCallback() {
            @Override
            public void onComplete(HashMap<String, Object> taskResult) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = taskResult;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Static, and holds the fragment only through a weak reference, so queued messages do not keep
     * a destroyed fragment reachable; messages that arrive after the fragment is collected are
     * dropped.
     */
    private static class FtpMessageHandler extends Handler {
        private final WeakReference<FragmentFTP> fragmentFTPWeakReference;

        FtpMessageHandler(FragmentFTP fragment) {
            fragmentFTPWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            FragmentFTP fragment = fragmentFTPWeakReference.get();
            if (fragment != null) {
                if (msg.what == 0) {
                    //连接服务器返回结果
                    HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    // A 'support' value of 1 is the success path; 6 and 5 pick the address-or-port
                    // toast and the username-or-password toast, and any other value gets the
                    // generic failure toast.
                    if (map.get("support").equals(1)) {
                        fragment.showFiles((FTPFile[]) map.get("data"));
                    } else if (map.get("support").equals(6)) {
                        Toast.makeText(fragment.getContext(), "连接FTP服务器失败!请检查FTP地址或端口号!", Toast.LENGTH_LONG).show();
                    } else if (map.get("support").equals(5)) {
                        Toast.makeText(fragment.getContext(), "连接ftp服务器失败!请检查用户名或密码!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(fragment.getContext(), "连接ftp服务器失败!", Toast.LENGTH_SHORT).show();
                    }
                    // hideLoading runs after every login result, success or not.
                    fragment.hideLoading();
                } else if (msg.what == 1) {
                    //刷新列表返回结果
                    HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    if (map.get("support").equals(1)) {
                        fragment.refreshFiles((FTPFile[]) map.get("data"));
                    } else if (map.get("support").equals(6)) {
                        Toast.makeText(fragment.getContext(), "连接FTP服务器失败!请检查FTP地址或端口号!", Toast.LENGTH_LONG).show();
                    } else if (map.get("support").equals(5)) {
                        Toast.makeText(fragment.getContext(), "连接ftp服务器失败!请检查用户名或密码!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(fragment.getContext(), "连接ftp服务器失败!", Toast.LENGTH_SHORT).show();
                    }
                    fragment.hideLoading();
                } else if (msg.what == 2) {
                    //操作文件返回信息
                    HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    if (map.get("support").equals(1)) {
                        fragment.refreshFiles((FTPFile[]) map.get("data"));
                        // An 'extra' of false still shows the returned listing but adds the
                        // operation-failed toast.
                        if (map.containsKey("extra") && !(boolean) map.get("extra")) {
                            Toast.makeText(fragment.getContext(), "操作失败,尝试检查用户操作权限.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (map.get("support").equals(6)) {
                        Toast.makeText(fragment.getContext(), "连接FTP服务器失败!请检查FTP地址或端口号!", Toast.LENGTH_LONG).show();
                    } else if (map.get("support").equals(5)) {
                        Toast.makeText(fragment.getContext(), "连接ftp服务器失败!请检查用户名或密码!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(fragment.getContext(), "连接ftp服务器失败!", Toast.LENGTH_SHORT).show();
                    }
                    fragment.hideLoading();
                } else if (msg.what == 3) {
                    //下载与上传文件返回信息
                    HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    if (map.get("support").equals(1)) {
                        // Messages with a 'progress' key are interim updates: they only rewrite
                        // the dialog text as progressname followed by the number and '%', for
                        // example 42 gives '…42%'; values above 100 are ignored.
                        if (map.containsKey("progress")) {
                            ProgressDialog dialog = fragment.getProgressDialog();
                            if (dialog != null) {
                                if ((int) map.get("progress") <= 100) {
                                    dialog.setMessage((String) map.get("progressname") + (int) map.get("progress") + "%");
                                }
                            }
                        } else {
                            // Without 'progress', this is the final transfer result: the list is
                            // refreshed, the dialog closes, and an optional 'toast' text from the
                            // result is shown.
                            fragment.refreshFiles((FTPFile[]) map.get("data"));
                            if (map.containsKey("extra") && !(boolean) map.get("extra")) {
                                Toast.makeText(fragment.getContext(), "操作失败,尝试检查用户操作权限.", Toast.LENGTH_SHORT).show();
                            }
                            fragment.hideLoading();
                            if (map.containsKey("toast")) {
                                Toast.makeText(fragment.getContext(), (String) map.get("toast"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (map.get("support").equals(6)) {
                        Toast.makeText(fragment.getContext(), "连接FTP服务器失败!请检查FTP地址或端口号!", Toast.LENGTH_LONG).show();
                    } else if (map.get("support").equals(5)) {
                        Toast.makeText(fragment.getContext(), "连接ftp服务器失败!请检查用户名或密码!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(fragment.getContext(), "连接ftp服务器失败!", Toast.LENGTH_SHORT).show();
                    }
                    // This runs for every code-3 message except successful progress updates.
                    if (!map.get("support").equals(1) || !map.containsKey("progress")) {
                        fragment.hideLoading();
                    }
                }
            }
        }
    }
}
