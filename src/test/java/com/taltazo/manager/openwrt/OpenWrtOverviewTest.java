/*
 * Checks what the app shows from the router's ubus system data: the overview page opened from the
 * menu, and the polling dashboard on the home screen. Expected values come from the
 * OpenWrtRouter's own systemBoard and systemInfo answers, so the tests hold for whatever board it
 * reports. The dashboard test parses the memory line with a regex and recomputes the used figure
 * from the reported counters.
 */
package com.taltazo.manager.openwrt;

import android.view.View;

import com.taltazo.manager.views.base.BaseFragment;
import com.taltazo.manager.views.openwrt.OWOverViewFragment;

import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The overview page and the OpenWrt dashboard (br-lan traffic, load, memory, board). */
@RunWith(RobolectricTestRunner.class)
public class OpenWrtOverviewTest {

    @Rule
    public OpenWrtSession s = new OpenWrtSession();

    @Test
    public void overviewShowsTheBoard() throws Exception {
        s.saveRouter(OpenWrtSession.PASSWORD, 22);
        s.installAcl();
        s.login();
        final BaseFragment page = s.openFromMenu("系统概况");
        assertEquals(OWOverViewFragment.class, page.getClass());

        JSONObject board = s.router.systemBoard();
        // Only the model is waited for; once it shows, the other board rows are checked on one
        // snapshot of the page text.
        OpenWrtSession.waitFor("board rows", () -> OpenWrtSession.texts(page.getView()).contains(board.optString("model")));
        String shown = OpenWrtSession.texts(page.getView());
        assertTrue(shown, shown.contains(board.getString("hostname")));
        assertTrue(shown, shown.contains(board.getString("kernel")));
        assertTrue(shown, shown.contains(board.getJSONObject("release").getString("description")));
    }

    @Test
    public void dashboardFollowsTheRouter() throws Exception {
        s.saveRouter(OpenWrtSession.PASSWORD, 22);
        s.installAcl();
        s.login();
        final View home = s.front().getView();
        JSONObject board = s.router.systemBoard();
        // The version line is the distribution and revision joined by a space; its appearance
        // marks the answer that filled the board rows.
        final String version = board.getJSONObject("release").getString("distribution") + " "
                + board.getJSONObject("release").getString("revision");

        // the home screen polls every 3 s; from the second answer on it shows the board, the load
        // and the memory the router reports (used = total - free - buffered - shared)
        OpenWrtSession.waitFor("system status on the home screen", () -> OpenWrtSession.texts(home).contains(version));
        String shown = OpenWrtSession.texts(home);
        assertTrue(shown, shown.contains(board.getString("system")));
        assertTrue(shown, shown.contains("[" + board.getString("hostname") + "]"));
        // Group 1 is the used memory and group 2 the total, both in MB, as in 58.0MB/128.0MB.
        Matcher mem = Pattern.compile("([0-9.]+)MB/([0-9.]+)MB").matcher(shown);
        assertTrue(shown, mem.find());
        JSONObject m = s.router.systemInfo().getJSONObject("memory");
        // Bytes become MB by dividing by 1048576. For example, 134217728 total minus 67108864
        // free, 4194304 buffered and 2097152 shared leaves 60817408 bytes, which is 58.0 MB.
        double used = (m.getLong("total") - m.getLong("free") - m.getLong("buffered") - m.getLong("shared")) / 1048576.0;
        assertEquals(m.getLong("total") / 1048576.0, Double.parseDouble(mem.group(2)), 0.01);
        // The used figure is allowed 0.5 MB of difference, while the total must match within 0.01
        // MB.
        assertEquals(used, Double.parseDouble(mem.group(1)), 0.5);
        // the br-lan counters move with the traffic, so a speed is shown
        assertTrue(shown, Pattern.compile("↓ [0-9.]+ [KM]?bps").matcher(shown).find());
    }
}
