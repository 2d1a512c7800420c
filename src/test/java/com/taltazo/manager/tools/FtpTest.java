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
import android.widget.ListView;

import com.taltazo.manager.R;
import com.taltazo.manager.views.HomeFTPFragment;
import com.taltazo.manager.views.common.FragmentFTP;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

/**
 * The FTP client, opened from the remote files tab, against a real FTP server (Apache
 * FtpServer): list, make a folder, rename, upload, download and delete, then upload a folder
 * tree.
 */
@RunWith(RobolectricTestRunner.class)
public class FtpTest extends ToolsTestSupport {

    /**
     * Set by openFtp and still null if a test failed before the server started, which is why
     * stopFtp checks it.
     */
    private FtpServer ftp;
    /**
     * The server user's home; assertions read it directly to see what the page really changed.
     */
    private File home;
    /**
     * The local folder saved in the entry, where the page puts downloaded files.
     */
    private File downloads;

    @After
    public void stopFtp() {
        if (ftp != null) {
            // the page logs out on its own thread when it closes
            long end = System.currentTimeMillis() + 5000;
            // Polls the server's live connection count, calling idle() between checks, until it
            // reaches zero or five seconds pass. The server is stopped either way.
            while (((DefaultFtpServer) ftp).getServerContext().getFtpStatistics().getCurrentConnectionNumber() > 0
                    && System.currentTimeMillis() < end) {
                idle();
            }
            ftp.stop();
        }
    }

    /**
     * The password parameter is what the entry stores. The server always expects "ftppass", so any
     * other value makes the login fail.
     */
    private FragmentFTP openFtp(String password) throws Exception {
        home = Hosts.tempDir("ftp-home");
        downloads = Hosts.tempDir("ftp-downloads");
        Files.write(new File(home, "readme.txt").toPath(), "first line\n".getBytes(StandardCharsets.UTF_8));
        ftp = Hosts.ftp(home, "ftpuser", "ftppass");
        // the entry the add page saves for an FTP server
        JSONObject entry = new JSONObject().put("name", "NAS").put("url", "http://127.0.0.1")
                .put("port", String.valueOf(Hosts.ftpPort(ftp))).put("user", "ftpuser").put("pass", password)
                .put("folder", downloads.getAbsolutePath() + "/").put("type", 0);
        // commit() writes synchronously, so the entry is in the preferences before the tab is
        // opened below.
        app.getSharedPreferences("ftp_1", Context.MODE_PRIVATE).edit()
                .putString("ftp_list", new JSONArray().put(entry).toString()).commit();

        HomeFTPFragment files = homeTab("远程文件", HomeFTPFragment.class);
        // Position 0 is the only saved entry.
        tapGridItem(files.getView().<RecyclerView>findViewById(R.id.recyclerView), 0);
        return waitForTop(FragmentFTP.class);
    }

    @Test
    public void listsMakesRenamesUploadsDownloadsAndDeletes() throws Exception {
        FragmentFTP page = openFtp("ftppass");
        ListView list = page.getView().findViewById(R.id.listview);
        waitUntil("listing", () -> rows(list).contains("readme.txt"));
        // The first row is the parent entry "..", above the folder's contents.
        assertEquals("..", rows(list).get(0));

        clickTopBar(page, R.mipmap.menu);
        tapSheetItem("新建文件夹");
        typeInDialog("docs");
        // Folders are listed with a trailing slash, as "docs/".
        waitUntil("new folder", () -> rows(list).contains("docs/"));
        assertTrue(new File(home, "docs").isDirectory());

        tapRow(list, "readme.txt");
        clickInDialog("重命名");
        typeInDialog("notes.txt");
        waitUntil("renamed", () -> rows(list).contains("notes.txt"));
        assertTrue(new File(home, "notes.txt").isFile());
        assertFalse(new File(home, "readme.txt").exists());

        // 300 KiB of random bytes. The fixed seed 7 makes the same content on every run.
        byte[] data = new byte[300 * 1024];
        new Random(7).nextBytes(data);
        File local = new File(Hosts.tempDir("ftp-local"), "photo.bin");
        Files.write(local.toPath(), data);
        clickTopBar(page, R.mipmap.menu);
        tapSheetItem("上传文件");
        // The upload item starts a GET_CONTENT activity for a result. The test answers it with a
        // file Uri, so no real picker runs.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(local)));
        // The progress dialog must be gone as well, so the whole file is on the server before its
        // bytes are compared.
        waitUntil("uploaded", () -> rows(list).contains("photo.bin") && page.getProgressDialog() == null);
        assertArrayEquals(data, Files.readAllBytes(new File(home, "photo.bin").toPath()));

        // Clears the toasts recorded so far before the download's toast is awaited.
        ShadowToast.reset();
        tapRow(list, "photo.bin");
        clickInDialog("下载文件");
        // The expected message contains the entry's download folder as an absolute path.
        waitForToast("文件已下载至" + downloads.getAbsolutePath() + "下.");
        assertArrayEquals(data, Files.readAllBytes(new File(downloads, "photo.bin").toPath()));

        tapRow(list, "notes.txt");
        // Deleting takes two clicks: the row's action, then the confirmation in the next dialog.
        clickInDialog("删除文件");
        clickInDialog("删除");
        waitUntil("file deleted", () -> !rows(list).contains("notes.txt"));
        assertFalse(new File(home, "notes.txt").exists());

        // Folders are acted on with a long press, while files above use a plain tap.
        longPressRow(list, "docs/");
        clickInDialog("删除文件夹");
        clickInDialog("删除");
        waitUntil("folder deleted", () -> !rows(list).contains("docs/"));
        assertFalse(new File(home, "docs").exists());

        // a folder with a subfolder
        File album = new File(Hosts.tempDir("ftp-album"), "album");
        // mkdirs creates both album and album/sub.
        new File(album, "sub").mkdirs();
        Files.write(new File(album, "a.txt").toPath(), "a".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(album, "sub/b.txt").toPath(), "b".getBytes(StandardCharsets.UTF_8));
        clickTopBar(page, R.mipmap.menu);
        tapSheetItem("上传文件");
        picker = shadowOf(main).getNextStartedActivityForResult().intent;
        // This time the Uri names a directory, and the page uploads the whole tree under the
        // current remote folder.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
        // Each of the two files holds one byte, so a length of 1 means it arrived in full.
        waitUntil("folder uploaded", () -> new File(home, "album/a.txt").length() == 1
                && new File(home, "album/sub/b.txt").length() == 1 && page.getProgressDialog() == null);
        String[] uploaded = new File(home, "album").list();
        String[] top = home.list();
        // File.list gives no fixed order, so both listings are sorted before comparing.
        Arrays.sort(uploaded);
        Arrays.sort(top);
        assertEquals("[a.txt, sub]", Arrays.toString(uploaded));
        // Only album and photo.bin remain at the top level, because readme.txt was renamed to
        // notes.txt and then deleted, and docs was deleted.
        assertEquals("[album, photo.bin]", Arrays.toString(top));
    }

    @Test
    public void wrongPasswordIsReported() throws Exception {
        // The entry carries a password the server rejects, so the login fails and the page shows a
        // failure toast.
        openFtp("not-the-password");
        waitForToast("连接ftp服务器失败!请检查用户名或密码!");
    }
}
