/*
 * Tests the FileBrowser file manager page reached from the "远程文件" home tab against a local
 * FileBrowserServer that serves a temp folder. openFileBrowser fills that folder with a docs
 * folder and readme.txt and starts the server with fixed credentials. It writes one entry with the
 * password under test into the ftp_1 prefs, then taps the tab's first grid item. The tests act
 * through menus, long-press dialogs and the system picker, and check both the page's rows and the
 * files on disk, since the server works on the real folder. One test stops the server mid-session,
 * and one reaches the page's RouterApiClient by reflection to send two requests at once.
 */
package com.taltazo.manager.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import com.taltazo.manager.R;
import com.taltazo.manager.bean_openwrt.UbusResponse;
import com.taltazo.manager.callback.ResultCallback2;
import com.taltazo.manager.config.FileItem;
import com.taltazo.manager.util.RouterApiClient;
import com.taltazo.manager.views.HomeFTPFragment;
import com.taltazo.manager.views.common.FileBrowserFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import stubs.filebrowser.FileBrowserServer;

/**
 * The FileBrowser file manager, opened from the remote files tab, against the FileBrowser
 * stand-in: log in, list, make a folder and a file, sort, edit and save a text file, rename, copy,
 * delete, download and upload; a refused or lost request is reported; overlapping requests each
 * report to their own caller.
 */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest extends ToolsTestSupport {

    private FileBrowserServer server;
    /**
     * The folder the server serves; read resolves paths against it.
     */
    private File root;
    /**
     * The entry's download folder, stored in the entry with a trailing slash.
     */
    private File downloads;

    @After
    public void stopServer() {
        // refusedAndLostRequestsAreReported stops the server itself and sets this to null, so it
        // is not stopped twice.
        if (server != null) {
            server.stop();
        }
    }

    private FileBrowserFragment openFileBrowser(String password) throws Exception {
        root = Hosts.tempDir("fb-root");
        downloads = Hosts.tempDir("fb-downloads");
        new File(root, "docs").mkdir();
        Files.write(new File(root, "readme.txt").toPath(), "hello fb".getBytes(StandardCharsets.UTF_8));
        server = new FileBrowserServer(root, "admin", "fbpass");
        int port = server.start(0);
        // Written straight into ftp_1, the prefs named in the saved router's list, with the
        // password under test; the server itself accepts only fbpass.
        JSONObject entry = new JSONObject().put("name", "FB").put("url", "http://127.0.0.1")
                .put("port", String.valueOf(port)).put("user", "admin").put("pass", password)
                .put("folder", downloads.getAbsolutePath() + "/").put("type", 2);
        app.getSharedPreferences("ftp_1", Context.MODE_PRIVATE).edit()
                .putString("ftp_list", new JSONArray().put(entry).toString()).commit();

        HomeFTPFragment files = homeTab("远程文件", HomeFTPFragment.class);
        // The list holds only the entry just written, so grid item 0 is this server.
        tapGridItem(files.getView().<RecyclerView>findViewById(R.id.recyclerView), 0);
        return waitForTop(FileBrowserFragment.class);
    }

    private void menu(FileBrowserFragment page, String item) {
        clickTopBar(page, R.mipmap.menu);
        tapSheetItem(item);
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(root, path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void managesFilesOnTheServer() throws Exception {
        FileBrowserFragment page = openFileBrowser("fbpass");
        ListView list = page.getView().findViewById(R.id.listview);
        waitUntil("listing", () -> rows(list).contains("readme.txt"));
        // Rows list ".." first, then folders with a trailing slash, then files.
        assertEquals("[.., docs/, readme.txt]", rows(list).toString());

        menu(page, "新建文件夹");
        typeInDialog("new");
        waitUntil("new folder", () -> rows(list).contains("new/"));
        menu(page, "新建文件");
        typeInDialog("todo.txt");
        waitUntil("new file", () -> rows(list).contains("todo.txt"));
        // The server works on the real folder, so the new folder and file must exist on disk.
        assertTrue(new File(root, "new").isDirectory() && new File(root, "todo.txt").isFile());
        menu(page, "排序方式");
        clickInDialog("大小");
        assertEquals("[.., todo.txt, readme.txt, docs/, new/]", rows(list).toString());

        // Tapping a text file opens an editor dialog filled with the file's content from the
        // server.
        tapRow(list, "readme.txt");
        waitUntil("editor", () -> ShadowDialog.getLatestDialog() != null
                && findFirst(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class) != null);
        assertEquals("hello fb", findFirst(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class)
                .getText().toString());
        typeInDialog("hello again");
        clickInDialog("保存");
        waitForToast("保存成功");
        // The edit must reach the file on disk, not just the page.
        assertEquals("hello again", read("readme.txt"));

        longPressRow(list, "todo.txt");
        clickInDialog("重命名");
        typeInDialog("done.txt");
        waitUntil("renamed", () -> rows(list).contains("done.txt") && !rows(list).contains("todo.txt"));

        longPressRow(list, "readme.txt");
        clickInDialog("复制");
        tapRow(list, "docs/");
        // Inside docs only the ".." row is listed before the paste, which is what size == 1
        // checks.
        waitUntil("in docs", () -> rows(list).size() == 1);
        menu(page, "粘贴");
        waitUntil("copied", () -> rows(list).contains("readme.txt"));
        assertEquals("hello again", read("docs/readme.txt"));

        tapRow(list, "..");
        waitUntil("back at the root", () -> rows(list).contains("new/"));
        longPressRow(list, "done.txt");
        clickInDialog("剪切");
        tapRow(list, "docs/");
        // The root's "new/" row disappearing shows that the listing has switched to docs.
        waitUntil("in docs", () -> !rows(list).contains("new/"));
        menu(page, "粘贴");
        waitUntil("moved", () -> rows(list).contains("done.txt"));
        // Cut then paste is a move, so the source must be gone from the root.
        assertFalse(new File(root, "done.txt").exists());

        tapRow(list, "..");
        waitUntil("back at the root", () -> rows(list).contains("new/"));
        longPressRow(list, "new/");
        clickInDialog("删除");
        // The first "删除" is the long-press action, the second confirms in the dialog that follows
        // it.
        clickInDialog("删除");
        waitUntil("deleted", () -> !rows(list).contains("new/"));
        assertFalse(new File(root, "new").exists());

        // Clears earlier toasts so only the download's toast can satisfy the wait.
        ShadowToast.reset();
        longPressRow(list, "readme.txt");
        clickInDialog("下载");
        waitForToast("文件已下载至:" + downloads.getAbsolutePath() + "/readme.txt");
        assertEquals("hello again", new String(Files.readAllBytes(new File(downloads, "readme.txt").toPath()), StandardCharsets.UTF_8));

        // 200 KB of seeded random bytes, so a cut-short or altered upload fails the byte
        // comparison.
        byte[] data = new byte[200 * 1024];
        new Random(5).nextBytes(data);
        File local = new File(Hosts.tempDir("fb-local"), "photo.bin");
        Files.write(local.toPath(), data);
        menu(page, "上传文件");
        // The upload goes through the system picker: the started intent is answered on main, which
        // passes the result on to the page.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(local)));
        waitUntil("uploaded", () -> rows(list).contains("photo.bin"));
        assertArrayEquals(data, Files.readAllBytes(new File(root, "photo.bin").toPath()));
    }

    @Test
    public void refusedAndLostRequestsAreReported() throws Exception {
        FileBrowserFragment page = openFileBrowser("fbpass");
        ListView list = page.getView().findViewById(R.id.listview);
        waitUntil("listing", () -> rows(list).contains("readme.txt"));
        // a name that is taken: the server refuses the rename
        longPressRow(list, "readme.txt");
        clickInDialog("重命名");
        // docs is already taken, so the server refuses and readme.txt must stay in place.
        typeInDialog("docs");
        waitForToast("连接出错!");
        assertTrue(new File(root, "readme.txt").isFile());

        // With the server gone, a create and a rename must each report the same toast; server is
        // nulled so the @After step skips it.
        server.stop();
        server = null;
        ShadowToast.reset();
        menu(page, "新建文件夹");
        typeInDialog("new");
        waitForToast("连接出错!");
        ShadowToast.reset();
        longPressRow(list, "readme.txt");
        clickInDialog("重命名");
        typeInDialog("notes.txt");
        waitForToast("连接出错!");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void overlappingCopyAndRenameEachReportToTheirCaller() throws Exception {
        FileBrowserFragment page = openFileBrowser("fbpass");
        ListView list = page.getView().findViewById(R.id.listview);
        waitUntil("listing", () -> rows(list).contains("readme.txt"));
        // Reaches the page's private apiClient and items by name; getDeclaredField throws if the
        // fragment's field names differ.
        Field clientField = FileBrowserFragment.class.getDeclaredField("apiClient");
        Field itemsField = FileBrowserFragment.class.getDeclaredField("items");
        clientField.setAccessible(true);
        itemsField.setAccessible(true);
        RouterApiClient client = (RouterApiClient) clientField.get(page);
        FileItem readme = ((List<FileItem>) itemsField.get(page)).stream()
                .filter(item -> item.getName().equals("readme.txt")).findFirst().get();
        List<String> results = new ArrayList<>();
        // copyFile and patch are started back to back on one client without waiting, and each
        // callback records its own label.
        client.copyFile(readme, "/docs", new ResultCallback2() {
            @Override
            public void onResult(UbusResponse response) {
                results.add("copy");
            }
        });
        client.patch(readme, "/notes.txt", new ResultCallback2() {
            @Override
            public void onResult(UbusResponse response) {
                results.add("rename");
            }
        });
        // Waits only for two results; the assert then needs one of each, so two copies or two
        // renames fail.
        waitUntil("both results", () -> results.size() == 2);
        assertTrue(results.toString(), results.contains("copy") && results.contains("rename"));
    }

    @Test
    public void wrongPasswordIsReported() throws Exception {
        // The server accepts only fbpass, so the login is refused and the page must report it.
        openFileBrowser("not-the-password");
        waitForToast("用户名或密码不正确!");
    }
}
