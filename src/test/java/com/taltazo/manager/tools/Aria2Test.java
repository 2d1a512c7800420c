/*
 * Exercises the Aria2 download manager reached from the "远程下载" home tab against a real aria2c
 * process that Hosts starts with an RPC secret. A local HTTP server serves a 2 MB file slowly, so
 * the task stays active while the test drives it. The first test adds the server by hand, checks
 * the saved entry, and opens the server's page. It moves the task through pause, resume, stop and
 * removal from its action dialog, then edits the entry by long-press. It also changes aria2's
 * state over raw JSON-RPC while a dialog is open. The second test switches the router to variant 1
 * and checks that reconfiguring rewrites the router's aria2 script from the form.
 */
package com.taltazo.manager.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.taltazo.manager.R;
import com.taltazo.manager.util.RouterPrefs;
import com.taltazo.manager.views.HomeAriaFragment;
import com.taltazo.manager.views.common.FragmentAddAria2;
import com.taltazo.manager.views.common.FragmentAria2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * An Aria2 server added from the remote download tab, then its page against the real
 * aria2c: a download by URL (from an HTTP server of the test) seen in the lists, paused, resumed,
 * stopped and removed, also with the list changed under an open action dialog; and the server
 * entry edited.
 */
@RunWith(RobolectricTestRunner.class)
public class Aria2Test extends ToolsTestSupport {

    private static final String SECRET = "aria-secret";

    private Process aria2;
    private HttpServer http;

    /**
     * Ends the aria2 process and the HTTP server after each test; http stays null in the
     * reconfiguring test, which starts none.
     */
    @After
    public void stopHosts() throws Exception {
        Hosts.stop(aria2);
        if (http != null) {
            http.stop(0);
        }
    }

    /**
     * The top-bar menu button opens a sheet, and item is the sheet entry tapped.
     */
    private void menu(FragmentAria2 page, String item) {
        clickTopBar(page, R.mipmap.menu);
        tapSheetItem(item);
    }

    /**
     * Switches to the list named which and waits until row 0's detail starts with aria2's status
     * word, e.g. "paused"; only row 0 is checked, so movie.bin must be the only task in that list.
     */
    private void showList(FragmentAria2 page, ListView list, String which, String status) {
        menu(page, which);
        waitUntil(which + ": " + status, () -> rows(list).contains("movie.bin") && detailOf(list, 0).startsWith(status));
    }

    /**
     * Calls aria2's JSON-RPC endpoint directly, past the app, with the secret as the only
     * parameter in aria2's "token:" form; only the 200 status is checked, the result body is not
     * read.
     */
    private void rpc(int port, String method) throws Exception {
        HttpURLConnection call = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/jsonrpc").openConnection();
        call.setDoOutput(true);
        call.getOutputStream().write(("{\"jsonrpc\":\"2.0\",\"id\":\"t\",\"method\":\"" + method
                + "\",\"params\":[\"token:" + SECRET + "\"]}").getBytes(StandardCharsets.UTF_8));
        assertEquals(200, call.getResponseCode());
    }

    @Test
    public void addsAServerAndManagesADownload() throws Exception {
        File dir = Hosts.tempDir("aria2");
        int port = Hosts.freePort();
        // aria2 demands SECRET on every RPC call, so the token the app saves must match it for the
        // page to work.
        aria2 = Hosts.aria2(dir, port, SECRET);
        // 2 MB at 32 KB/s: the download stays active for the whole test
        http = Hosts.slowHttp("movie.bin", new byte[2 * 1024 * 1024], 32 * 1024);

        HomeAriaFragment downloads = homeTab("远程下载", HomeAriaFragment.class);
        clickTopBar(downloads, R.mipmap.add);
        // "手动添加" leads to the form that the enter calls below fill by field key.
        clickInDialog("手动添加");
        FragmentAddAria2 add = waitForTop(FragmentAddAria2.class);
        enter(add, "name", "router aria2");
        enter(add, "url", "http://127.0.0.1");
        enter(add, "port", String.valueOf(port));
        enter(add, "token", SECRET);
        clickTopBar(add, R.mipmap.confirm);
        waitForToast("添加成功!如果通过自动配置添加aria2请耐心等待Aria2重启。");
        // The saved entry is read back from RouterPrefs: the RPC path is stored as "rpc", and the
        // token is kept.
        JSONObject saved = new JSONArray(RouterPrefs.getAria2List(app)).getJSONObject(0);
        assertEquals("rpc", saved.getString("rpc"));
        assertEquals(SECRET, saved.getString("token"));

        // The tab is looked up afresh on each check, and the wait ends once its grid holds exactly
        // one server.
        waitUntil("server on the tab", () -> tab(HomeAriaFragment.class) != null
                && tab(HomeAriaFragment.class).getView().<RecyclerView>findViewById(R.id.recyclerView).getAdapter().getItemCount() == 1);
        tapGridItem(tab(HomeAriaFragment.class).getView().findViewById(R.id.recyclerView), 0);
        FragmentAria2 page = waitForTop(FragmentAria2.class);
        ListView list = page.getView().findViewById(R.id.listview);

        // The new-task dialog takes the URL of the slow server's file.
        menu(page, "新建任务");
        typeInDialog("http://127.0.0.1:" + http.getAddress().getPort() + "/movie.bin");
        waitUntil("active download", () -> rows(list).contains("movie.bin"));
        // The message is the row detail, so a failure shows the status aria2 reported.
        assertTrue(detailOf(list, 0), detailOf(list, 0).startsWith("active"));

        tapRow(list, "movie.bin");
        clickInDialog("暂停任务");
        // A paused task is no longer active, so the test switches to the waiting list to see it.
        showList(page, list, "等待中的任务", "paused");

        tapRow(list, "movie.bin");
        clickInDialog("恢复下载");
        showList(page, list, "下载中的任务", "active");

        // the poll empties the list under an open action dialog
        tapRow(list, "movie.bin");
        // Pausing every task behind the app's back makes the page's next poll empty the active
        // list while movie.bin's action dialog is still open.
        rpc(port, "aria2.forcePauseAll");
        waitUntil("list emptied", () -> rows(list).isEmpty());
        // The click acts on the task the dialog was opened for; aria2 refuses it, since that task
        // is already paused.
        clickInDialog("暂停任务");
        // aria2 refuses to pause a paused task; once the page shows that, unpause it
        waitUntil("pause refused", () -> find(main.getWindow().getDecorView(), v -> v instanceof TextView
                && ((TextView) v).getText().toString().contains("cannot be paused")) != null);
        rpc(port, "aria2.unpauseAll");
        waitUntil("active again", () -> rows(list).contains("movie.bin"));

        tapRow(list, "movie.bin");
        clickInDialog("停止下载");
        // The stopped task moves to the finished list, where aria2 reports it as "removed".
        showList(page, list, "已完成的任务", "removed");

        tapRow(list, "movie.bin");
        clickInDialog("移除任务");
        // Removing the result leaves the finished list empty.
        waitUntil("result removed", () -> rows(list).isEmpty());

        tapBack(page);
        waitUntil("tab again", () -> tab(HomeAriaFragment.class) != null);
        // A long-press on the server opens the same form filled from the saved entry, so the port
        // row shows the saved port.
        longPressGridItem(tab(HomeAriaFragment.class).getView().findViewById(R.id.recyclerView), 0);
        FragmentAddAria2 edit = waitForTop(FragmentAddAria2.class);
        assertEquals(String.valueOf(port), detail(edit, "port"));
        enter(edit, "name", "nas aria2");
        clickTopBar(edit, R.mipmap.confirm);
        waitForToast("修改成功!");
        saved = new JSONArray(RouterPrefs.getAria2List(app)).getJSONObject(0);
        assertEquals("nas aria2", saved.getString("name"));
        // Editing only the name must keep the token saved before.
        assertEquals(SECRET, saved.getString("token"));
    }

    @Test
    public void reconfiguringWritesTheSecretIntoTheRoutersAria2Settings() throws Exception {
        // the extension firmware build, whose USB apps page carries the Aria2 settings
        router.setVariant(1);
        // The script has a secret to change and a user the test empties, so both a rewritten line
        // and a removed line are checked.
        router.set("scripts.aria2_conf.sh", "rpc-listen-all=true\nrpc-secret=old\nrpc-user=someone\n");
        HomeAriaFragment downloads = homeTab("远程下载", HomeAriaFragment.class);
        clickTopBar(downloads, R.mipmap.add);
        clickInDialog("重新配置");
        // A confirmation comes before the form opens.
        clickInDialog("继续");
        FragmentAddAria2 page = waitForTop(FragmentAddAria2.class);
        // the form starts from the router's Aria2 settings
        waitUntil("router settings", () -> "old".equals(detail(page, "token")));
        // Port and user come from the same loaded settings as the token.
        assertEquals("6800", detail(page, "port"));
        assertEquals("someone", detail(page, "user"));

        enter(page, "token", "new-secret");
        enter(page, "user", "");
        clickTopBar(page, R.mipmap.confirm);
        waitForToast("添加成功!如果通过自动配置添加aria2请耐心等待Aria2重启。");
        // The save also turns on aria_enable on the router.
        assertEquals("1", router.get("aria_enable"));
        // a value given is written, an emptied one is taken out
        assertEquals("rpc-listen-all=true\nrpc-secret=new-secret", router.get("scripts.aria2_conf.sh").trim());
        // The entry saved in the app carries the new secret and port 6800.
        JSONObject saved = new JSONArray(RouterPrefs.getAria2List(app)).getJSONObject(0);
        assertEquals("new-secret", saved.getString("token"));
        assertEquals("6800", saved.getString("port"));
    }
}
