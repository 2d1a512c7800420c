/*
 * Shows the download tasks of one Aria2 server and lets the user add, pause, resume, stop and
 * clear them. After loadData builds the client, a TaskRefresher loop on a pool thread refreshes
 * the tasks of the current taskType once per second and messages RefreshHandler on the main
 * thread, which hides the loading view and pushes the client's task list into the adapter. Menus
 * and dialogs start a one-shot Aria2TaskRunner for each command. The loop, the runners and the
 * dialogs share the aria2Client, config and taskType fields, so changing any of these takes effect
 * on the next poll.
 */
package com.taltazo.manager.views.common;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.manager.R;
import com.taltazo.manager.aria2.Aria2Client;
import com.taltazo.manager.aria2.Aria2Task;
import com.taltazo.manager.base.ResultCallback;
import com.taltazo.manager.config.ServerConfig;
import com.taltazo.manager.logging.Logger;
import com.taltazo.manager.logging.ThemeColors;
import com.taltazo.manager.util.FileUtil;
import com.taltazo.manager.util.RouterPrefs;
import com.taltazo.manager.views.adapter.Aria2DownloadAdapter;
import com.taltazo.manager.views.base.BaseFragment;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.xmlrpc.XmlRpcException;
import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentAria2 extends BaseFragment {

    @BindView(R.id.topbar)
    QMUITopBar mTopBar;

    @BindView(R.id.listview) ListView listView;

    /**
     * Built in loadData, so the click and refresh paths that use it expect loadData to have run.
     */
    private Aria2DownloadAdapter adapter;
    /**
     * Picks which task list is polled and shown; the refresher reads it on every tick.
     */
    private Aria2Client.TaskType taskType;

    private final String[] activeMenuItems = new String[]{"暂停任务", "停止下载"};
    private final String[] waitingMenuItems = new String[]{"恢复下载", "停止下载"};
    private final String[] stoppedMenuItems = new String[]{"移除任务"};

    /**
     * Built from the "json" argument in onCreate and replaced when the server settings are saved.
     */
    private ServerConfig config = null;
    private Aria2Client aria2Client = null;
    /**
     * Menu position of the shown list, from 1 to 3; values()[tabIndex - 1] turns it into taskType.
     */
    private int tabIndex = 1;
    /**
     * Same list the adapter holds, so an item position from the list view indexes into it.
     */
    private List<Aria2Task> tasks = new ArrayList<Aria2Task>();
    private TaskRefresher refresher;
    /**
     * Checked by the poll loop after each tick; once false the loop ends.
     */
    private boolean running = true;
    /**
     * Position of this server's entry in the saved server list, overwritten when the settings
     * dialog is confirmed.
     */
    private int serverIndex = 0;

    /**
     * Built with the fragment, so it runs on the looper of the thread that creates the fragment;
     * the refresher posts to it from its pool thread.
     */
    private final RefreshHandler handler = new RefreshHandler(this);

    /**
     * Runs on the main thread from RefreshHandler, after refreshTasks on the pool thread has
     * updated the client's copy of the tasks.
     */
    public void loadTasks() {
        tasks = aria2Client.getTasks(taskType);
        adapter.setTasks(tasks);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected View createView() {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_listview, null);
        ButterKnife.bind(this, rootView);
        // With the default tabIndex of 1 this picks values()[0], the type listed first in the
        // enum.
        taskType = Aria2Client.TaskType.values()[tabIndex - 1];
        initTopBar();
        initTagListener();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> adapterView, View view, final int i, long l) {
                String[] menuItems;
                switch (taskType) {
                    case ACTIVE:
                        menuItems = activeMenuItems;
                        break;
                    case WAITING:
                        menuItems = waitingMenuItems;
                        break;
                    case STOPPED:
                        menuItems = stoppedMenuItems;
                        break;
                    default:
                        return;
                }
                // The task is fixed when the dialog opens, as the poll may replace the list.
                final String gid = tasks.get(i).getGid();
                // The callback gets the index of the chosen action; for an active task 0 pauses
                // and 1 stops, for a waiting one 0 resumes and 1 stops, and for a stopped task any
                // choice removes its result.
                showActionDialog(new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        int ri = (int) result;
                        switch (taskType) {
                            case ACTIVE:
                                if (ri == 0) {
                                    new Aria2TaskRunner().execute("pause", gid);
                                } else if (ri == 1) {
                                    new Aria2TaskRunner().execute("stop", gid);
                                }
                                break;
                            case WAITING:
                                if (ri == 0) {
                                    new Aria2TaskRunner().execute("unpause", gid);
                                } else if (ri == 1) {
                                    new Aria2TaskRunner().execute("stop", gid);
                                }
                                break;
                            case STOPPED:
                                new Aria2TaskRunner().execute("removeDownloadResult", gid);
                                break;
                        }
                    }
                }, "编辑任务", tasks.get(i).getName(), menuItems);
            }
        });
        return rootView;
    }

    /**
     * The "json" argument holds the server's config text, not a plain address, and index is its
     * position in the saved server list.
     */
    public static FragmentAria2 newInstance(String url, int index) {
        FragmentAria2 fragment = new FragmentAria2();
        Bundle bundle = new Bundle();
        bundle.putString("json", url);
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        Logger.log("newInstance");
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by newInstance; a fragment built any other way has none to read.
        String json = getArguments().getString("json");
        serverIndex = getArguments().getInt("index");
        this.config = new ServerConfig(json);
    }

    public void initTagListener() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof QMUICommonListItemView) {
                    int index = (Integer) ((QMUICommonListItemView) v).getTag();
                }
            }
        };
    }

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
                showAddMenu();
            }
        });

        // The title comes from the config read at creation and is set only here.
        mTopBar.setTitle(config.getName()).setTextColor(ThemeColors.titleColor);
    }

    private void showAddMenu() {
        // Positions 1 to 3 switch the shown list, and setSelectedIndex(tabIndex) marks the list
        // now showing.
        new BottomSheetDialog.Builder(getActivity(), false)
                .addItem(R.mipmap.addaria, "新建任务", "新建任务")
                .addItem(R.mipmap.active, "下载中的任务", "下载中的任务")
                .addItem(R.mipmap.waiting, "等待中的任务", "等待中的任务")
                .addItem(R.mipmap.stopped, "已完成的任务", "已完成的任务")
                .addItem(R.mipmap.pause, "暂停所有", "暂停所有")
                .addItem(R.mipmap.play, "恢复下载", "恢复下载")
                .addItem(R.mipmap.remove, "清除已完成", "清除已完成")
                .addItem(R.mipmap.setting, "服务器设置", "服务器设置").setOnItemClickListener(new BottomSheetDialog.Builder.OnItemClickListener() {
            @Override
            public void onItemClick(BottomSheetDialog dialog, View itemView, int position, String tag) {
                dialog.dismiss();
                switch (position) {
                    case 0:
                        // Blank input is dropped; any other text is sent as a new download without
                        // further checks.
                        showEditTextDialog(1,
                                "添加任务",
                                "",
                                "输入网址或磁力链接地址",
                                null, new ResultCallback() {
                                    @Override
                                    public void onResult(Object r) {
                                        String s = (String) r;
                                        if (s.length() > 0) {
                                            new Aria2TaskRunner().execute("download", s);
                                        }
                                    }
                                });
                        break;
                    // Only taskType changes here; the next one-second poll fetches the new kind of
                    // task and redraws the list. Position 2, for example, sets tabIndex 2 and
                    // picks values()[1].
                    case 1:
                        tabIndex = position;
                        taskType = Aria2Client.TaskType.values()[tabIndex - 1];
                        break;
                    case 2:
                        tabIndex = position;
                        taskType = Aria2Client.TaskType.values()[tabIndex - 1];
                        break;
                    case 3:
                        tabIndex = position;
                        taskType = Aria2Client.TaskType.values()[tabIndex - 1];
                        break;
                    case 4:
                        // Positions 4 to 6 act on the whole server, so no gid is passed.
                        new Aria2TaskRunner().execute("pauseAll");
                        break;
                    case 5:
                        new Aria2TaskRunner().execute("unpauseAll");
                        break;
                    case 6:
                        new Aria2TaskRunner().execute("purgeDownloadResult");
                        break;
                    case 7:
                        showConfigDialog();
                        break;
                }
            }
        }).setSelectedIndex(tabIndex).build().show();
    }

    @Override
    public void loadData() {
        try {
            // Any failure in building the client or starting the loop is only printed, which
            // leaves the loading view up.
            this.aria2Client = new Aria2Client(config.getUrl(), config.getPort(), config.getRpc(), config.getToken(), config.getUser(), config.getPass());
            showLoading();
            refresher = new TaskRefresher();
            // The pool executor matters: the loop runs until the view is destroyed, and on the
            // default serial executor it would block every Aria2TaskRunner started with execute().
            refresher.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // The adapter gets the client too, and starts with the current tasks list, which is
            // empty on first load.
            adapter = new Aria2DownloadAdapter(getContext(), aria2Client, tasks);
            listView.setAdapter(adapter);
            running = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void reload() {
        loadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag ends the loop after its current tick, and cancel(true) interrupts the
        // one-second sleep so that tick ends at once.
        running = false;
        if (refresher != null) {
            refresher.cancel(true);
        }
    }

    /**
     * Holds the fragment weakly so a pending message cannot keep a destroyed fragment alive; a
     * message that arrives after it is collected is dropped.
     */
    private static class RefreshHandler extends Handler {

        /**
         * True until the first success message, so the success notice and the hiding of the
         * loading view on what == 0 happen only once.
         */
        private boolean connected = true;
        private final WeakReference<FragmentAria2> owner;

        public RefreshHandler(FragmentAria2 f) {
            owner = new WeakReference<FragmentAria2>(f);
        }

        @Override
        public void handleMessage(Message msg) {
            FragmentAria2 f = owner.get();
            if (f != null) {
                // what == 0 means a refresh succeeded and what == 1 means a failure; either way
                // the list is reloaded from the client below.
                if (msg.what == 0) {
                    // 第一次成功连接
                    if (connected && f.getView() != null) {
                        f.hideLoading();
                        Snackbar.make(f.getView(), "成功连接Aria2服务器!", Snackbar.LENGTH_LONG).show();
                        connected = false;
                    }
                } else if (msg.what == 1) {
                    f.hideLoading();
                }
                f.loadTasks();
            }
        }
    }

    /**
     * Long-running poll: it only exits through the running check, and errors are reported while it
     * keeps going.
     */
    private class TaskRefresher extends AsyncTask<Void, Void, Void> {

        private Exception error;
        /**
         * Stays true in the shown code, so a successful refresh always sends what == 0.
         */
        private boolean polling = true;

        protected Void pollTasks(Void... voids) {
            while (true) {
                try {
                    // The sleep comes before the refresh, so the first list arrives one second
                    // after loadData.
                    Thread.sleep(1000); // Refresh per second
                    aria2Client.refreshTasks(taskType);
                    Message m = new Message();
                    if (polling) {
                        m.what = 0;
                    } else {
                        m.what = 1;
                    }
                    handler.sendMessage(m);
                    publishProgress();
                } catch (final XmlRpcException | InterruptedException e) {
                    // The loop keeps going after an error, so a wrong address yields one notice
                    // per second until the view goes away.
                    e.printStackTrace();
                    error = e;
                    if (e instanceof XmlRpcException) {

                        // The hint is picked by matching text in the message; for example a
                        // message containing "Unauthorized" gets the token, user and password hint
                        // appended.
                        String s = e.getLocalizedMessage();
                        if (s.contains("timed out")) {
                            s = s + "\n连接超时:请检查Aria2服务器地址配置";
                        } else if (s.contains("Unauthorized")) {
                            s = s + "\n密码错误:请检查Aria2服务器的token,用户名和密码";
                        }
                        // Shown on the main thread, and only while the view is there.
                        final String message = s;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getView() != null) {
                                    Snackbar.make(getView(), message, Snackbar.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                    // Sent after every caught error, so the loading view is hidden and the list
                    // redrawn with what the client last held.
                    Message m = new Message();
                    m.what = 1;
                    handler.sendMessage(m);
                }
                // Checked after the try block, so an interrupt from onDestroyView still runs one
                // error pass before the loop stops.
                if (!running) {
                    break;
                }
            }
            return null;
        }

        /**
         * Per AsyncTask rules this runs only if the task was not cancelled, so after
         * onDestroyView's cancel it is skipped.
         */
        protected void onPollFinished(Void aVoid) {
            super.onPostExecute(aVoid);
            hideLoading();
            if (error != null) {
                String s = "连接失败!";
                if (error instanceof XmlRpcException) {
                    s = error.getLocalizedMessage();
                }
                Snackbar.make(getView(), s, Snackbar.LENGTH_LONG).show();
            }
        }

        protected void onTasksProgress(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Void doInBackground(Void[] voids) {
            return pollTasks(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onPollFinished(aVoid);
        }

        @Override
        protected void onProgressUpdate(Void[] values) {
            onTasksProgress(values);
        }

    }

    /**
     * Each action's position in the dialog is passed to the callback, and the dialog is dismissed
     * after the callback returns.
     */
    public void showActionDialog(final ResultCallback callback, String title, String msg, String... actions) {
        QMUIDialog.MessageDialogBuilder dialogBuilder = new QMUIDialog.MessageDialogBuilder(getActivity());
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(msg);
        for (String action : actions) {
            dialogBuilder.addAction(action, new QMUIDialogAction.ActionListener() {
                @Override
                public void onClick(QMUIDialog dialog, int index) {
                    callback.onResult(index);
                    dialog.dismiss();
                }
            });
        }
        dialogBuilder.show();
    }

    /**
     * One instance per command; the first string names the command and the second, if any, is its
     * argument.
     */
    private class Aria2TaskRunner extends AsyncTask<String, Void, String> {

        private Exception error;

        @Override
        protected String doInBackground(String... strings) {
            return runCommand(strings);
        }

        /**
         * A result is non-null only for a download, so the added notice appears only then, with
         * the returned id.
         */
        protected void onCommandResult(String s) {
            super.onPostExecute(s);
            // The screen may have been left before the command finished.
            if (getView() == null) {
                return;
            }
            if (s != null) {
                String msg = String.format("任务已添加:%s", s);
                Snackbar.make(getView(), msg, Snackbar.LENGTH_LONG).show();
            } else {
                if (error != null) {
                    if (error instanceof XmlRpcException) {
                        // XML-RPC errors with code 0 are passed over silently; other failures show
                        // nothing.
                        if (((XmlRpcException) error).code != 0) {
                            String msg = error.getLocalizedMessage();
                            Snackbar.make(getView(), msg, Snackbar.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(String s) {
            onCommandResult(s);
        }

        /**
         * The name is first mapped to a number and then dispatched; an unknown name keeps type -1,
         * matches no case, and returns null without a call.
         */
        protected String runCommand(String... strings) {
            String ret = null;
            try {
                int type = -1;
                switch (strings[0]) {
                    case "download":
                        type = 0;
                        break;
                    case "pause":
                        type = 1;
                        break;
                    case "unpause":
                        type = 2;
                        break;
                    case "stop":
                        type = 3;
                        break;
                    case "remove":
                        type = 4;
                        break;
                    case "pauseAll":
                        type = 5;
                        break;
                    case "unpauseAll":
                        type = 6;
                        break;
                    case "purgeDownloadResult":
                        type = 7;
                        break;
                    case "removeDownloadResult":
                        type = 8;
                        break;
                }
                // Every case but "download" and the bulk ones reads strings[1], so those callers
                // must pass a gid.
                switch (type) {
                    case 0:
                        ret = aria2Client.download(strings[1]);
                        break;
                    case 1:
                        aria2Client.pause(strings[1]);
                        break;
                    case 2:
                        aria2Client.unpause(strings[1]);
                        break;
                    case 3:
                        aria2Client.stop(strings[1]);
                        break;
                    case 4:
                        aria2Client.remove(strings[1]);
                        break;
                    case 5:
                        aria2Client.pauseAll();
                        break;
                    case 6:
                        aria2Client.unpauseAll();
                        break;
                    case 7:
                        aria2Client.purgeDownloadResult();
                        break;
                    case 8:
                        aria2Client.removeDownloadResult(strings[1]);
                        break;
                }
            } catch (XmlRpcException e) {
                e.printStackTrace();
                error = e;
            }
            return ret;
        }
    }




    /**
     * Edits this server's entry in the saved list and swaps in a client for it.
     */
    private void showConfigDialog() {
        QMUIDialog.CustomDialogBuilder dialogBuilder = new QMUIDialog.CustomDialogBuilder(getContext());
        dialogBuilder.setLayout(R.layout.aria2_config);
        dialogBuilder.setContentAreaMaxHeight((int) FileUtil.getPaddingSize(getContext(), R.dimen.widget_size_160));
        dialogBuilder.addAction("取消", new QMUIDialogAction.ActionListener() {
            @Override
            public void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
            }
        });
        dialogBuilder.addAction("确定", new QMUIDialogAction.ActionListener() {

            @Override
            public void onClick(QMUIDialog dialog, int index) {
                EditText editName = (EditText) dialog.findViewById(R.id.editName);
                EditText editUrl = (EditText) dialog.findViewById(R.id.editUrl);
                EditText editPort = (EditText) dialog.findViewById(R.id.editPort);
                EditText editRpc = (EditText) dialog.findViewById(R.id.editRpc);
                EditText editSecret = (EditText) dialog.findViewById(R.id.editSecret);
                EditText editUser = (EditText) dialog.findViewById(R.id.editUser);
                EditText editPass = (EditText) dialog.findViewById(R.id.editPass);
                String name = editName.getText().toString();
                String url = editUrl.getText().toString();
                // On each failed check a toast is shown and the dialog is left open for
                // correction.
                if (name.length() == 0) {
                    Toast.makeText(getContext(), "未填写Aria2名称", Toast.LENGTH_SHORT).show();
                } else if (url.length() == 0) {
                    Toast.makeText(getContext(), "未填写Aria2地址", Toast.LENGTH_SHORT).show();
                } else if (!url.startsWith("http")) {
                    Toast.makeText(getContext(), "Aria2地址前请加入http://或https://", Toast.LENGTH_SHORT).show();
                } else {
                    String port = editPort.getText().toString();
                    String rpc = editRpc.getText().toString();
                    String secret = editSecret.getText().toString();
                    String user = editUser.getText().toString();
                    String pass = editPass.getText().toString();
                    try {
                        JSONArray serverList;
                        serverList = new JSONArray(RouterPrefs.getAria2List(getContext()));
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("name", name);
                        jsonObject.put("url", url);
                        jsonObject.put("port", port);
                        jsonObject.put("rpc", rpc);
                        jsonObject.put("token", secret);
                        jsonObject.put("user", user);
                        jsonObject.put("pass", pass);
                        // put at serverIndex replaces this server's entry and leaves the other
                        // servers as they are.
                        serverList.put(serverIndex, jsonObject);
                        config = new ServerConfig(jsonObject.toString());
                        RouterPrefs.saveAria2List(getContext(), serverList.toString());
                        synchronized (config) {
                            // The poll loop reads aria2Client on each tick, so the next refresh
                            // goes to the new server.
                            aria2Client = new Aria2Client(config.getUrl(), config.getPort(), config.getRpc(), config.getToken(), config.getUser(), config.getPass());
                        }
                    } catch (Exception e) {
                        // Any failure, such as unreadable saved text, is only printed, and the
                        // dialog still closes.
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            }
        });
        // The fields exist once create() has built the dialog, so they are filled here before it
        // is shown.
        QMUIDialog dialog = dialogBuilder.setTitle("服务器设置").create();
        EditText editName = (EditText) dialog.findViewById(R.id.editName);
        EditText editUrl = (EditText) dialog.findViewById(R.id.editUrl);
        EditText editPort = (EditText) dialog.findViewById(R.id.editPort);
        EditText editRpc = (EditText) dialog.findViewById(R.id.editRpc);
        EditText editSecret = (EditText) dialog.findViewById(R.id.editSecret);
        EditText editUser = (EditText) dialog.findViewById(R.id.editUser);
        EditText editPass = (EditText) dialog.findViewById(R.id.editPass);
        editName.setText(config.getName());
        editUrl.setText(config.getUrl());
        editPort.setText(config.getPort());
        editRpc.setText(config.getRpc());
        editSecret.setText(config.getToken());
        editUser.setText(config.getUser());
        editPass.setText(config.getPass());
        dialog.show();
    }
}
