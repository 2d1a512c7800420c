/*
 * Drives the remote files tab through its UI to add three server entries, then checks both the
 * JSON array saved under "ftp_list" in the "ftp_1" preferences and the tab's grid. The entries are
 * added in type order, so array index i holds type i with that type's default port. The test then
 * edits the entry at index 1 and removes the one at index 0, checking the saved list and the grid
 * after each change. Every add returns to the tab before the next, so the tab is looked up again
 * each time instead of reusing the first reference.
 */
package com.taltazo.manager.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.taltazo.manager.R;
import com.taltazo.manager.views.HomeFTPFragment;
import com.taltazo.manager.views.adapter.ListRecyclerAdapter;
import com.taltazo.manager.views.common.PageEntry;
import com.taltazo.manager.views.common.FragmentAddFileManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * File-server entries added, edited and removed from the remote files tab, one of each
 * type (FTP, KodExplorer, FileBrowser).
 */
@RunWith(RobolectricTestRunner.class)
public class FileServerEntryTest extends ToolsTestSupport {

    /**
     * Parses the saved list fresh on each call, falling back to an empty array "[]" before
     * anything is saved, so each assertion sees what was last committed.
     */
    private JSONArray saved() throws Exception {
        return new JSONArray(app.getSharedPreferences("ftp_1", Context.MODE_PRIVATE).getString("ftp_list", "[]"));
    }

    /**
     * Opens the add page for the dialog item named by kind and fills only name, user and password,
     * so url, port and folder keep the page's defaults. It returns once the success toast has
     * shown and the tab is on top again.
     */
    private void add(HomeFTPFragment files, String kind, String name) {
        clickTopBar(files, R.mipmap.add);
        tapDialogItem(kind);
        FragmentAddFileManager page = waitForTop(FragmentAddFileManager.class);
        enter(page, "name", name);
        enter(page, "user", "admin");
        enter(page, "pass", "secret");
        clickTopBar(page, R.mipmap.confirm);
        waitForToast("添加成功!");
        waitUntil("back on the tab", () -> tab(HomeFTPFragment.class) != null);
    }

    @Test
    public void addsEditsAndRemovesOneEntryOfEachType() throws Exception {
        HomeFTPFragment files = homeTab("远程文件", HomeFTPFragment.class);
        add(files, "添加FTP", "nas-ftp");
        // Each add leaves the tab and comes back, so the tab is fetched again rather than passing
        // the earlier reference.
        add(tab(HomeFTPFragment.class), "添加可道云", "nas-kod");
        add(tab(HomeFTPFragment.class), "添加FileBrowser", "nas-fb");

        JSONArray list = saved();
        assertEquals(3, list.length());
        // Default port per type index, stored as strings: type 0 gives "21", type 1 gives "82",
        // type 2 gives "888".
        String[] ports = {"21", "82", "888"};
        for (int i = 0; i < 3; i++) {
            JSONObject e = list.getJSONObject(i);
            assertEquals(i, e.getInt("type"));
            assertEquals(ports[i], e.getString("port"));
            // the router's own address is the default
            assertEquals(routerPrefs().getString("localUrl", "").substring("http://".length()), e.getString("url"));
            assertEquals("admin", e.getString("user"));
        }
        // A name check at index 1 shows the entries keep the order they were added in.
        assertEquals("nas-kod", list.getJSONObject(1).getString("name"));

        // back from each page the tab shows the entries as saved
        RecyclerView grid = tab(HomeFTPFragment.class).getView().findViewById(R.id.recyclerView);
        assertEquals(3, grid.getAdapter().getItemCount());

        // A long press on grid position 1 opens the same add page in edit mode, prefilled from the
        // saved entry.
        longPressGridItem(grid, 1);
        FragmentAddFileManager edit = waitForTop(FragmentAddFileManager.class);
        assertEquals("nas-kod", detail(edit, "name"));
        assertNotNull("edit title", findText(edit.getView(), "修改KodExplorer"));
        enter(edit, "name", "nas-kodexplorer");
        enter(edit, "port", "8082");
        enter(edit, "folder", "/sdcard/kod");
        clickTopBar(edit, R.mipmap.confirm);
        waitForToast("修改成功!");
        assertEquals("8082", saved().getJSONObject(1).getString("port"));
        // The folder is typed without a trailing slash and saved with one appended, so
        // "/sdcard/kod" becomes "/sdcard/kod/".
        assertEquals("/sdcard/kod/", saved().getJSONObject(1).getString("folder"));
        // Editing keeps the entry's type, so the edited entry stays type 1.
        assertEquals(1, saved().getJSONObject(1).getInt("type"));

        waitUntil("back on the tab", () -> tab(HomeFTPFragment.class) != null);
        grid = tab(HomeFTPFragment.class).getView().findViewById(R.id.recyclerView);
        // The renamed entry keeps its grid position, since editing does not reorder the list.
        assertEquals("nas-kodexplorer", ((PageEntry) ((ListRecyclerAdapter<?>) grid.getAdapter()).getItem(1)).getTitle());
        // Removing position 0, the FTP entry, shifts the other two down: the edited entry moves to
        // index 0 and "nas-fb" to index 1.
        longPressGridItem(grid, 0);
        FragmentAddFileManager remove = waitForTop(FragmentAddFileManager.class);
        clickTopBar(remove, R.mipmap.remove_w);
        clickInDialog("删除");
        waitUntil("entry removed", () -> {
            try {
                // saved() declares a checked exception, so the wait condition rethrows any parse
                // failure unchecked.
                return saved().length() == 2;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals("nas-kodexplorer", saved().getJSONObject(0).getString("name"));
        assertEquals("nas-fb", saved().getJSONObject(1).getString("name"));
        waitUntil("back on the tab", () -> tab(HomeFTPFragment.class) != null);
        // The grid shrinks to match the saved list, two entries.
        assertEquals(2, tab(HomeFTPFragment.class).getView().<RecyclerView>findViewById(R.id.recyclerView).getAdapter().getItemCount());
    }
}
