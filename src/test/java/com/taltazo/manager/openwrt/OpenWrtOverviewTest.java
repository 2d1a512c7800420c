package com.taltazo.manager.openwrt;

import android.view.View;

import com.taltazo.manager.views.base.BaseFragment;
import com.taltazo.manager.views.common.NavMenuManager;
import com.taltazo.manager.views.common.PageEntry;
import com.taltazo.manager.views.openwrt.OWOverViewFragment;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 3: the overview page and the OpenWrt dashboard (br-lan traffic, load, memory, board). */
@RunWith(RobolectricTestRunner.class)
public class OpenWrtOverviewTest {

    @Rule
    public OpenWrtSession s = new OpenWrtSession();

    @Test
    public void overviewShowsTheBoard() throws Exception {
        s.saveRouter(OpenWrtSession.PASSWORD, 22);
        s.installAcl();
        s.login();
        PageEntry entry = null;
        for (PageEntry e : NavMenuManager.getInstance().getMenuItems()) {
            if (e.getTitle().equals("系统概况")) {
                entry = e;
            }
        }
        assertEquals(OWOverViewFragment.class, entry.getPageClass());

        final BaseFragment page = s.open((BaseFragment) entry.getPageClass().newInstance());

        JSONObject board = s.router.systemBoard();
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

        // the home screen polls every 3 s; from the second answer on it shows the board and the
        // memory the router reports (used = total - free - buffered - shared)
        JSONObject info = s.router.systemInfo();
        JSONObject mem = info.getJSONObject("memory");
        OpenWrtSession.waitFor("system status on the home screen", () -> OpenWrtSession.texts(home).contains("OpenWrt 19.07.10"));
        String shown = OpenWrtSession.texts(home);
        assertTrue(shown, shown.contains("MB/" + mem.getLong("total") / 1024 / 1024 + "MB"));
        assertTrue(shown, shown.contains(s.router.systemBoard().getString("system")));
        assertTrue(shown, shown.contains("[" + s.router.hostname() + "]"));
    }
}
