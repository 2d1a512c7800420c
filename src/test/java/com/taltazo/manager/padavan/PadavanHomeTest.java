/*
 * Logs in to the Padavan stub through loginToMain and checks the main screen's tabs. chart() and
 * menu() find the chart and menu tabs by scanning the child fragments of each top-level fragment.
 * They return null until the tab's view exists, so tests poll them with waitUntil. Pages opened
 * from the grid or menu become the first top-level fragment, which tests check by type, and
 * popBackStack returns home. Reboots and logouts are counted on the stub.
 */
package com.taltazo.manager.padavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.taltazo.manager.MainActivity;
import com.taltazo.manager.R;
import com.taltazo.manager.views.HomeChartFragment;
import com.taltazo.manager.views.HomeFragment;
import com.taltazo.manager.views.padavan.FragmentLog;
import com.taltazo.manager.views.padavan.FragmentInternet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 2 and 16: the dashboard, its shortcut grid, the full menu, the reboot shortcut and logging out. */
@RunWith(RobolectricTestRunner.class)
// a phone tall enough for the chart, the pies and the shortcut grid
@Config(qualifiers = "w360dp-h900dp")
public class PadavanHomeTest extends PadavanTestSupport {

    /**
     * Returns the first HomeChartFragment that has a view, or null, looking only one level below
     * the activity's fragments.
     */
    private HomeChartFragment chart(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child instanceof HomeChartFragment && child.getView() != null) {
                    return (HomeChartFragment) child;
                }
            }
        }
        return null;
    }

    @Test
    public void dashboardShowsTrafficCpuAndMemoryFromTheTimer() {
        MainActivity main = loginToMain();
        waitUntil("chart tab", () -> chart(main) != null);
        HomeChartFragment chart = chart(main);
        TextView mem = chart.getView().findViewById(R.id.memtx1);
        TextView net = chart.getView().findViewById(R.id.netinfo2);
        // 63000 of 126000 KB in use, as the router's status page says
        waitUntil("memory figures", () -> mem.getText().toString().equals("61.52MB/123.05MB"));
        // the second traffic sample gives a speed: the WAN receives 1572864 and sends 262144 bytes in 3 s
        waitUntil("traffic speed", () -> net.getText().toString().equals("↓ 4.19 Mbps | ↑ 699.05 Kbps"));
        // the totals: received from 50 MiB up, sent from 10 MiB up
        lecho.lib.hellocharts.model.LineChartData lines = chart.getView().<lecho.lib.hellocharts.view.LineChartView>findViewById(R.id.chart).getLineChartData();
        // The pattern accepts any download total from 50.00 to 59.99 MiB, and the upload check
        // below accepts 10.00 to 19.99 MiB.
        assertTrue(lines.getAxisYLeft().getName(), lines.getAxisYLeft().getName().matches("总下载 \\[5\\d\\.\\d\\d MiB]"));
        assertTrue(lines.getAxisYRight().getName(), lines.getAxisYRight().getName().matches("总上传 \\[1\\d\\.\\d\\d MiB]"));
        // The title is the router's name in square brackets.
        assertEquals("[RT-N56U]", String.valueOf(((TextView) chart.getView().findViewById(R.id.router_title)).getText()));
    }

    @Test
    public void gridOpensPageAndRebootShortcutRebootsRouter() {
        MainActivity main = loginToMain();
        waitUntil("chart tab", () -> chart(main) != null);
        RecyclerView grid = chart(main).getView().findViewById(R.id.recyclerView1);
        // Six shortcuts are expected: child 1 opens the WAN status page and child 5 is the reboot
        // shortcut.
        waitUntil("grid laid out", () -> grid.getChildCount() == 6);

        grid.getChildAt(1).performClick();
        // A page opened from home becomes the first fragment of the activity's manager.
        waitUntil("WAN status page", () -> main.getSupportFragmentManager().getFragments().get(0) instanceof FragmentInternet);
        FragmentInternet wan = (FragmentInternet) main.getSupportFragmentManager().getFragments().get(0);
        waitUntil("WAN status", () -> wan.getView() != null && "已连接".equals(detail(wan, 2)));

        main.popBackStack();
        waitUntil("home again", () -> chart(main) != null);
        // The chart tab is fetched again after popping back rather than reusing the earlier
        // reference.
        chart(main).getView().<RecyclerView>findViewById(R.id.recyclerView1).getChildAt(5).performClick();
        clickInDialog("确定");
        waitForToast("路由器准备重启,请等待重启完成后再重新连接");
        assertEquals(1, router.reboots());
    }

    @Test
    public void menuTabOpensItsPages() {
        MainActivity main = loginToMain();
        waitUntil("menu tab", () -> menu(main) != null);
        RecyclerView list = menu(main).getView().findViewById(R.id.recyclerView);
        waitUntil("menu laid out", () -> findText(list, "系统日志") != null);
        android.view.View item = findText(list, "系统日志");
        // Climbs from the matched text up to the list's direct child, the row, and clicks that
        // rather than the text view.
        while (item.getParent() != list) {
            item = (android.view.View) item.getParent();
        }
        item.performClick();
        waitUntil("log page", () -> main.getSupportFragmentManager().getFragments().get(0) instanceof FragmentLog);
    }

    /**
     * Uses the same one-level scan as chart(), this time for the menu tab.
     */
    private Fragment menu(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child instanceof HomeFragment.MenuTab && child.getView() != null) {
                    return child;
                }
            }
        }
        return null;
    }

    @Test
    public void backOnHomeLogsOut() {
        MainActivity main = loginToMain();
        // Read before the back press so the check counts only this logout.
        int before = router.logouts();
        main.onBackPressed();
        clickInDialog("退出");
        waitUntil("main screen closed", main::isFinishing);
        assertEquals(before + 1, router.logouts());
    }
}
