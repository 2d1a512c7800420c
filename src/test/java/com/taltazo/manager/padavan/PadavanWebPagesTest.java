/*
 * Drives the menu's settings pages through MainActivity against the router server that
 * PadavanTestSupport starts. Each test opens a WebTopFragment the way the menu builds it and
 * switches its ViewPager to one tab. It waits until that tab's rows show the router's values, then
 * acts on rows and dialogs and reads back what the router stored. File rows get their files by
 * calling the tab's onActivityResult directly with a file Uri.
 */
package com.taltazo.manager.padavan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.taltazo.manager.R;
import com.taltazo.manager.views.base.WebTopFragment;
import com.taltazo.manager.views.common.NavMenuManager;
import com.taltazo.manager.views.common.PageEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Jobs 12, 13 and 14: the menu's settings pages, settings backup and restore, firmware upload. */
@RunWith(RobolectricTestRunner.class)
public class PadavanWebPagesTest extends PadavanTestSupport {

    /** The menu's page with that title, opened the way the menu opens it. */
    private WebTopFragment menuPage(String title) {
        // main is null until loginToMain has run in this test, so the first call logs in and later
        // calls push onto the same main screen, which lets one test open two menu pages.
        if (main == null) {
            loginToMain();
        }
        // Looks the page up by exact title among NavMenuManager's items and builds it from that
        // entry's params, so the fragment gets the arguments the menu itself would pass; the first
        // matching entry is used.
        for (PageEntry e : NavMenuManager.getInstance().getMenuItems()) {
            if (e.getTitle().equals(title)) {
                return open(WebTopFragment.newInstance(e.getParams()));
            }
        }
        // Reached only when no entry's title matched, so the test fails here instead of opening
        // nothing.
        throw new AssertionError("no menu entry " + title);
    }

    private Fragment tab(WebTopFragment top, int index) {
        // The pager is moved without animation, and refreshCurrentTab is called so the newly
        // selected tab starts its load; both are skipped when the pager is already on index.
        ViewPager pager = top.getView().findViewById(R.id.contentViewPager);
        if (pager.getCurrentItem() != index) {
            pager.setCurrentItem(index, false);
            top.refreshCurrentTab();
        }
        // The child fragment at position index is taken as that tab, so the wait needs more than
        // index children and that child's view, e.g. tab(top, 3) waits until at least four exist.
        waitUntil("tab " + index, () -> top.getChildFragmentManager().getFragments().size() > index
                && top.getChildFragmentManager().getFragments().get(index).getView() != null);
        return top.getChildFragmentManager().getFragments().get(index);
    }

    @Test
    public void settingsPageLoadsAndSaves() {
        // Set before the page opens, so the first load has to read 2 from the router and show it
        // as the detail the wait below looks for.
        router.set("front_led_wan", "2");
        WebTopFragment top = menuPage("自定义设置");
        Fragment leds = tab(top, 0);
        waitUntil("LED settings", () -> "闪烁".equals(String.valueOf(rowTitled(leds, "WAN LED").getDetailText())));
        // settle returns only after the router has seen no new request for 400 ms, so the save
        // below is not mixed with the page's load requests.
        settle();

        // Picking "关闭" in the row's choice dialog and confirming must store front_led_wan as 0,
        // checked once the toast appears.
        rowTitled(leds, "WAN LED").performClick();
        clickInDialog("关闭");
        clickTopBar(top, R.mipmap.confirm);
        waitForToast("已提交修改");
        assertEquals("0", router.get("front_led_wan"));

        // a radio row saved untouched keeps its value
        router.set("sw_mode", "3");
        // sw_mode was set after the first page loaded, so this second page reads 3 in its own load
        // and the save must post it back unchanged.
        WebTopFragment system = menuPage("系统管理");
        tab(system, 1);
        settle();
        // The first save showed the same toast, so it is cleared here; otherwise waitForToast
        // would pass at once.
        ShadowToast.reset();
        clickTopBar(system, R.mipmap.confirm);
        waitForToast("已提交修改");
        assertEquals("3", router.get("sw_mode"));
    }

    @Test
    public void actionRowSendsItsRequest() {
        // Seeded so the action's request can be checked to carry the value loaded into the "Server
        // CN" row.
        router.set("https_gen_cn", "router.lan");
        WebTopFragment top = menuPage("系统管理");
        Fragment services = tab(top, 0);
        waitUntil("services page", () -> "router.lan".equals(String.valueOf(rowTitled(services, "Server CN").getDetailText())));

        // The row opens a confirmation whose button shares the row's title; clickInDialog takes
        // the last clickable view with that text.
        rowTitled(services, "生成").performClick();
        clickInDialog("生成");
        waitForToast("提交成功");
        // last_action and common_name are what the router recorded from the posted action; the
        // name is the loaded row value, since the test changed nothing.
        assertEquals("CreateCertHTTPS", router.get("last_action"));
        assertEquals("router.lan", router.get("common_name"));
    }

    @Test
    public void settingsBackedUpAndRestored() throws Exception {
        // The export is written to the Downloads folder of Robolectric's external storage, so the
        // folder must exist before the save.
        File downloads = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        WebTopFragment top = menuPage("系统管理");
        Fragment backup = tab(top, 3);
        // The "上传" row showing "上传" as its detail is taken as the sign that the backup tab has
        // built its rows.
        waitUntil("backup page", () -> "上传".equals(String.valueOf(rowTitled(backup, "上传").getDetailText())));

        rowTitled(backup, "导出路由器设置").performClick();
        clickInDialog("保存");
        waitForToast("下载成功!文件已存入" + Environment.DIRECTORY_DOWNLOADS);
        // The export must land in Downloads under this name and hold the router's current rt_ssid
        // line.
        File cfg = new File(downloads, "Settings_RT-N56U.CFG");
        assertEquals(true, new String(Files.readAllBytes(cfg.toPath()), StandardCharsets.UTF_8).contains("rt_ssid=Padavan_2.4G"));

        router.set("rt_ssid", "changed-after-backup");
        // the file picker hands back the saved file for the upload row's chooser
        rowTitled(backup, "上传路由器设置").performClick();
        // Hands the saved file back with the request code the page uses for its file_nv row, as
        // the chooser would after the row click above.
        int request = rowIndexOf(backup, "file_nv");
        backup.onActivityResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cfg)));
        rowTitled(backup, "上传").performClick();
        clickInDialog("上传");
        waitForToast("上传成功!");
        // The restore must bring back the backed-up SSID, overwriting the change made after the
        // export.
        assertEquals("Padavan_2.4G", router.get("rt_ssid"));
    }

    @Test
    public void firmwareFileIsPosted() throws Exception {
        File image = File.createTempFile("RT-N56U_3.4.3.9-100", ".trx");
        byte[] content = "HDR0 firmware image".getBytes(StandardCharsets.UTF_8);
        Files.write(image.toPath(), content);
        WebTopFragment top = menuPage("系统管理");
        Fragment upgrade = tab(top, 2);
        // Both the model and the firmware rows must show the router's values, so the tab's load is
        // over before a file is chosen.
        waitUntil("model and firmware", () -> "RT-N56U".equals(String.valueOf(rowTitled(upgrade, "产品型号").getDetailText()))
                && "3.4.3.9-099".equals(String.valueOf(rowTitled(upgrade, "固件版本").getDetailText())));
        rowTitled(upgrade, "固件文件").performClick();
        // The result arrives with request code 1, which this page must accept as its firmware file
        // row's code.
        upgrade.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        clickTopBar(top, R.mipmap.confirm);
        waitForToast("固件已上传,升级过程大约需要2-3分钟,请耐心等待");
        // The router must receive the file's bytes unchanged.
        assertArrayEquals(content, router.firmware());
        assertEquals(image.getName(), router.firmwareName());
    }

    @Test
    public void firmwareMustBeTrxImage() throws Exception {
        // Only the suffix differs from the accepted case; the file is left empty.
        File image = File.createTempFile("notes", ".zip");
        WebTopFragment top = menuPage("系统管理");
        Fragment upgrade = tab(top, 2);
        // No wait on the tab's rows here: the file is handed over as soon as the tab's view
        // exists.
        upgrade.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        clickTopBar(top, R.mipmap.confirm);
        waitForToast("请选择正确的固件文件(.trx)");
        // null means the router received no firmware upload at all.
        assertEquals(null, router.firmware());
    }

    /** The request code the page uses for a file row: the item's index in its page. */
    private int rowIndexOf(Fragment page, String key) {
        // Rebuilds JsonPage from the fragment's "json" argument, the description the page was
        // built from, and returns the index of the item keyed key.
        com.taltazo.manager.config.JsonPage json = new com.taltazo.manager.config.JsonPage(
                page.getArguments().getString("json"));
        return json.getItem(key).getIndex();
    }
}
