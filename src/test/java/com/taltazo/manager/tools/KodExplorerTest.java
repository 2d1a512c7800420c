/*
 * Exercises the file manager page opened for a type-1 entry against a local KodExplorerServer
 * whose root is a temp folder, checking the page's rows and the files on disk after each action.
 * openKod seeds the root with docs/ and readme.txt, starts the server on a free port, saves a
 * single entry with the given password and taps it. The first test chains its steps, so later ones
 * act on names created or moved earlier. The other tests cover a compress and extract round trip,
 * a chunked upload of a large file and a rejected login.
 */
package com.taltazo.manager.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.taltazo.manager.R;
import com.taltazo.manager.views.HomeFTPFragment;
import com.taltazo.manager.views.common.FileBrowserFragment2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import stubs.kodexplorer.KodExplorerServer;

/**
 * The KodExplorer file manager, opened from the remote files tab, against the KodExplorer
 * stand-in: log in, list, make a folder and a file, sort, edit and save a text file, rename, copy,
 * move, delete, download and upload.
 */
@RunWith(RobolectricTestRunner.class)
public class KodExplorerTest extends ToolsTestSupport {

    /**
     * Null when a test fails before openKod starts the server, so stopKod checks it.
     */
    private KodExplorerServer kod;
    private File root;
    private File downloads;

    @After
    public void stopKod() {
        if (kod != null) {
            kod.stop();
        }
    }

    /**
     * The server always expects "kodpass"; the password parameter is only what the saved entry
     * sends.
     */
    private FileBrowserFragment2 openKod(String password) throws Exception {
        root = Hosts.tempDir("kod-root");
        downloads = Hosts.tempDir("kod-downloads");
        new File(root, "docs").mkdir();
        Files.write(new File(root, "readme.txt").toPath(), "hello kod".getBytes(StandardCharsets.UTF_8));
        kod = new KodExplorerServer(root, "admin", "kodpass");
        // start(0) returns the port actually bound, which the entry stores as a string.
        int port = kod.start(0);
        JSONObject entry = new JSONObject().put("name", "Kod").put("url", "http://127.0.0.1")
                .put("port", String.valueOf(port)).put("user", "admin").put("pass", password)
                .put("folder", downloads.getAbsolutePath() + "/").put("type", 1);
        app.getSharedPreferences("ftp_1", Context.MODE_PRIVATE).edit()
                .putString("ftp_list", new JSONArray().put(entry).toString()).commit();

        HomeFTPFragment files = homeTab("远程文件", HomeFTPFragment.class);
        tapGridItem(files.getView().<RecyclerView>findViewById(R.id.recyclerView), 0);
        return waitForTop(FileBrowserFragment2.class);
    }

    /**
     * Menu actions are reached by the top bar's menu icon followed by an item in the sheet it
     * opens.
     */
    private void menu(FileBrowserFragment2 page, String item) {
        clickTopBar(page, R.mipmap.menu);
        tapSheetItem(item);
    }

    /**
     * Reads a file under the server root as UTF-8, so the assertions check the server's disk, not
     * the page.
     */
    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(root, path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void managesFilesOnTheServer() throws Exception {
        FileBrowserFragment2 page = openKod("kodpass");
        ListView list = page.getView().findViewById(R.id.listview);
        waitUntil("listing", () -> rows(list).contains("readme.txt"));
        // A fresh listing shows the parent entry first, then folders, then files.
        assertEquals("[.., docs/, readme.txt]", rows(list).toString());

        menu(page, "新建文件夹");
        typeInDialog("new");
        waitUntil("new folder", () -> rows(list).contains("new/"));
        menu(page, "新建文件");
        typeInDialog("todo.txt");
        waitUntil("new file", () -> rows(list).contains("todo.txt"));
        assertTrue(new File(root, "new").isDirectory() && new File(root, "todo.txt").isFile());
        menu(page, "排序方式");
        clickInDialog("大小");
        assertEquals("[.., docs/, new/, todo.txt, readme.txt]", rows(list).toString());

        // Tapping a text file opens an editor dialog; the wait holds until the dialog has an
        // EditText.
        tapRow(list, "readme.txt");
        waitUntil("editor", () -> findFirst(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                android.widget.EditText.class) != null);
        assertEquals("hello kod", findFirst(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                android.widget.EditText.class).getText().toString());
        // The new text replaces the old one rather than adding to it, as the saved content shows.
        typeInDialog("hello again");
        clickInDialog("保存");
        waitForToast("保存成功");
        assertEquals("hello again", read("readme.txt"));

        longPressRow(list, "todo.txt");
        clickInDialog("重命名");
        typeInDialog("done.txt");
        waitUntil("renamed", () -> rows(list).contains("done.txt"));

        longPressRow(list, "readme.txt");
        // Copying only marks the file. The paste from inside docs/ below writes it there.
        clickInDialog("复制");
        tapRow(list, "docs/");
        // Waits until the page shows the "/docs/" path before pasting, so the paste targets that
        // folder.
        waitUntil("in docs", () -> page.getView().<android.widget.TextView>findViewById(R.id.topbar) != null
                && findText(page.getView(), "/docs/") != null);
        menu(page, "粘贴");
        waitUntil("copied", () -> rows(list).contains("readme.txt"));
        assertEquals("hello again", read("docs/readme.txt"));
        // A copy leaves the source in place.
        assertTrue(new File(root, "readme.txt").isFile());

        tapRow(list, "..");
        waitUntil("back at the root", () -> rows(list).contains("done.txt"));
        longPressRow(list, "done.txt");
        // Unlike the copy above, a cut followed by a paste moves the file, so done.txt disappears
        // from the root.
        clickInDialog("剪切");
        tapRow(list, "docs/");
        waitUntil("in docs", () -> rows(list).contains("readme.txt"));
        menu(page, "粘贴");
        waitUntil("moved", () -> rows(list).contains("done.txt"));
        assertTrue(new File(root, "docs/done.txt").isFile());
        assertFalse(new File(root, "done.txt").exists());

        tapRow(list, "..");
        waitUntil("back at the root", () -> rows(list).contains("new/"));
        longPressRow(list, "new/");
        clickInDialog("删除");
        // The same label is clicked twice: the row action, then the confirmation.
        clickInDialog("删除");
        waitUntil("deleted", () -> !rows(list).contains("new/"));
        assertFalse(new File(root, "new").exists());

        ShadowToast.reset();
        longPressRow(list, "readme.txt");
        clickInDialog("下载");
        // The toast carries the full local path of the downloaded file.
        waitForToast("文件已下载至:" + downloads.getAbsolutePath() + "/readme.txt");
        assertEquals("hello again", new String(Files.readAllBytes(new File(downloads, "readme.txt").toPath()), StandardCharsets.UTF_8));

        // 200 KiB of random bytes; the fixed seed 3 gives the same content on every run.
        byte[] data = new byte[200 * 1024];
        new Random(3).nextBytes(data);
        File local = new File(Hosts.tempDir("kod-local"), "photo.bin");
        Files.write(local.toPath(), data);
        menu(page, "上传文件");
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(local)));
        waitUntil("uploaded", () -> rows(list).contains("photo.bin"));
        assertArrayEquals(data, Files.readAllBytes(new File(root, "photo.bin").toPath()));
    }

    @Test
    public void compressesAFolderAndOpeningTheArchiveExtractsIt() throws Exception {
        FileBrowserFragment2 page = openKod("kodpass");
        ListView list = page.getView().findViewById(R.id.listview);
        // a.txt is written straight to disk inside docs/, so the archive has content to prove the
        // round trip.
        Files.write(new File(root, "docs/a.txt").toPath(), "inside".getBytes(StandardCharsets.UTF_8));
        waitUntil("listing", () -> rows(list).contains("docs/"));

        longPressRow(list, "docs/");
        clickInDialog("压缩");
        // Confirming the dialog leaves docs.zip next to the folder.
        clickInDialog("确定");
        waitUntil("archive", () -> rows(list).contains("docs.zip"));
        longPressRow(list, "docs/");
        // The source folder is deleted so that the extraction below must recreate it.
        clickInDialog("删除");
        clickInDialog("删除");
        waitUntil("folder deleted", () -> !rows(list).contains("docs/"));

        // an archive is not previewed: opening it offers to extract it
        tapRow(list, "docs.zip");
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "解压该文件"));
        clickInDialog("确定");
        waitUntil("extracted", () -> rows(list).contains("docs/"));
        // The extracted file has the same content as before compression.
        assertEquals("inside", read("docs/a.txt"));
    }

    @Test
    public void largeFileGoesUpInChunks() throws Exception {
        FileBrowserFragment2 page = openKod("kodpass");
        ListView list = page.getView().findViewById(R.id.listview);
        waitUntil("listing", () -> rows(list).contains("readme.txt"));
        // 30 MiB and more go up in pieces of 20 MiB
        byte[] data = new byte[31 * 1024 * 1024];
        new Random(11).nextBytes(data);
        File local = new File(Hosts.tempDir("kod-big"), "big.iso");
        Files.write(local.toPath(), data);
        menu(page, "上传文件");
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(local)));
        waitUntil("uploaded", () -> rows(list).contains("big.iso"));
        assertArrayEquals(data, Files.readAllBytes(new File(root, "big.iso").toPath()));
        // Files list in name order, so big.iso comes before readme.txt.
        assertEquals("[.., docs/, big.iso, readme.txt]", rows(list).toString());
    }

    @Test
    public void wrongPasswordShowsTheServersAnswer() throws Exception {
        // The entry's password is rejected by the server, and the page shows the server's error as
        // a toast.
        openKod("not-the-password");
        waitForToast("用户名或密码错误!");
    }
}
