package com.taltazo.manager.openwrt;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.taltazo.manager.LoginListActivity;
import com.taltazo.manager.MainActivity;
import com.taltazo.manager.R;
import com.taltazo.manager.views.HomeFragment;
import com.taltazo.manager.views.adapter.ListRecyclerAdapter;
import com.taltazo.manager.views.base.BaseFragment;
import com.taltazo.manager.views.common.PageEntry;
import com.taltazo.manager.views.openwrt.OWWirelessFragment;
import com.taltazo.manager.views.openwrt.OWWirelessTopFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.openwrt.OpenWrtRouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: an OpenWrt stand-in on 127.0.0.1 saved as the app's router (OpenWrt firmware), the
 * way in through LoginListActivity, and waiting on and poking at the screen.
 */
public class OpenWrtSession extends ExternalResource {

    public static final String USER = "root";
    public static final String PASSWORD = "admin";
    /** The rpcd ACL file MainActivity.enableAcl writes (its path and its grants). */
    public static final String ACL_FILE = "usr/share/rpcd/acl.d/taltazo.json";
    public static final String ACL = "{\"superuser\":{\"description\":\"Super user access role\","
            + "\"read\":{\"ubus\":{\"uci\":[\"*\"],\"system\":[\"info\",\"board\"],\"network.device\":[\"status\"]},\"uci\":[\"*\"]},"
            + "\"write\":{\"ubus\":{\"uci\":[\"*\"]},\"uci\":[\"*\"]}}}";

    private final TemporaryFolder tmp = new TemporaryFolder();
    public OpenWrtRouter router;
    public ActivityController<LoginListActivity> list;
    public ActivityController<MainActivity> main;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Override
    protected void before() throws Throwable {
        // the app's data folder (MAC vendor database)
        new File(com.taltazo.manager.util.MacVendorDatabase.dataDir).mkdirs();
        tmp.create();
        router = new OpenWrtRouter(USER, PASSWORD, tmp.newFolder("router"));
        router.start(0);
    }

    @Override
    protected void after() {
        // no answer of this test may reach the next one's pages
        settle();
        for (ActivityController<?> c : started) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        router.stop();
        tmp.delete();
    }

    /**
     * Lets the router answer what is on its way and the answers arrive, until nothing has been
     * asked of it for a while (a page may load more than once as it is shown).
     */
    public void settle() {
        long end = System.currentTimeMillis() + 5000;
        int quiet = 0;
        while (quiet < 10 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            quiet = router.requestsInFlight() == 0 ? quiet + 1 : 0;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    public Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The router entry as FragmentAddRouter saves it, with the OpenWrt firmware chosen. */
    public void saveRouter(String password, int sshPort) throws Exception {
        SharedPreferences prefs = context().getSharedPreferences("router_pref0", Context.MODE_PRIVATE);
        prefs.edit().putString("routerName", "OpenWrt").putString("name", USER).putString("pass", password)
                .putString("localUrl", router.getUrl()).putString("remoteUrl", "").putBoolean("isRemoteControl", false)
                .putInt("router_type", 3).putString("ssh_port", String.valueOf(sshPort)).commit();
        JSONObject entry = new JSONObject().put("router", "router_pref0").put("aria2", "aria20").put("ftp", "ftp0")
                .put("clients", "router_clients0").put("id", 0);
        context().getSharedPreferences("router_list", Context.MODE_PRIVATE).edit()
                .putString("list", new JSONArray().put(entry).toString()).putInt("size", 1).commit();
    }

    /** The app's ACL file in place and rpcd restarted, as after MainActivity.enableAcl. */
    public void installAcl() throws Exception {
        File f = new File(router.getRoot(), ACL_FILE);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), ACL.getBytes(StandardCharsets.UTF_8));
        router.restartRpcd();
    }

    /** Adds a router with the router list's + form, the firmware chosen in its 固件版本 row. */
    public void addRouter(String user, String password, String url, String firmware) {
        // the phone's Wi-Fi gateway, which the form offers as the router address
        android.net.DhcpInfo dhcp = new android.net.DhcpInfo();
        dhcp.gateway = 0x0100007f;
        shadowOf((android.net.wifi.WifiManager) context().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        list = Robolectric.buildActivity(LoginListActivity.class).setup();
        started.add(list);
        click(list.get().findViewById(R.mipmap.add));
        View form = list.get().getSupportFragmentManager().getFragments().get(0).getView();
        editRow(form, "name", user);
        editRow(form, "pass", password);
        editRow(form, "localUrl", url);
        clickRow(form, "firmver");
        clickInDialog(firmware);
        click(form.findViewById(R.mipmap.confirm));
    }

    /** Taps the saved router in the router list; returns the intent of the activity it opens. */
    public Intent tapRouter() {
        return tapRouter(0);
    }

    public Intent tapRouter(int position) {
        list = Robolectric.buildActivity(LoginListActivity.class).setup();
        started.add(list);
        final ListView routers = list.get().findViewById(R.id.list_view);
        waitFor("router row", () -> routers.getAdapter() != null && routers.getAdapter().getCount() > position);
        shadowOf(routers).performItemClick(position);
        waitFor("next activity or a toast", () -> shadowOf(list.get()).peekNextStartedActivity() != null
                || ShadowToast.getLatestToast() != null);
        return shadowOf(list.get()).getNextStartedActivity();
    }

    /** Logs in from the router list and waits until MainActivity has its ubus session and token. */
    public MainActivity login() {
        return login(0);
    }

    public MainActivity login(int position) {
        Intent intent = tapRouter(position);
        assertNotNull("MainActivity was not opened: " + ShadowToast.getTextOfLatestToast(), intent);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        startMain(intent);
        final SharedPreferences selections = context().getSharedPreferences("selections", Context.MODE_PRIVATE);
        try {
            waitFor("ubus login, ACL check and network sync", () -> selections.contains("ifaces"));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "\nrouter log:\n" + router.syslogText(), e);
        }
        return main.get();
    }

    /** Opens MainActivity with the intent the router list gave. */
    public MainActivity startMain(Intent intent) {
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        started.add(main);
        return main.get();
    }

    /** The fragment in front (MainActivity and LoginListActivity show one at a time). */
    public BaseFragment front() {
        return (BaseFragment) main.get().getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * Opens a page from the full menu, the home screen's "Helper" tab, as the user does: back to
     * the home screen, then a tap on the menu entry.
     */
    public BaseFragment openFromMenu(String title) {
        while (!(front() instanceof HomeFragment)) {
            main.get().onBackPressed();
            waitFor("back", () -> true);
        }
        BaseFragment home = front();
        HomeFragment.MenuTab menu = null;
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof HomeFragment.MenuTab) {
                menu = (HomeFragment.MenuTab) f;
            }
        }
        assertNotNull("no menu tab", menu);
        RecyclerView entries = menu.getView().findViewById(R.id.recyclerView);
        ListRecyclerAdapter<?> adapter = (ListRecyclerAdapter<?>) entries.getAdapter();
        int position = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (((PageEntry) adapter.getItem(i)).getTitle().equals(title)) {
                position = i;
            }
        }
        assertTrue("no menu entry " + title, position >= 0);
        entries.scrollToPosition(position);
        final int at = position;
        waitFor("menu entry " + title, () -> entries.findViewHolderForAdapterPosition(at) != null);
        click(entries.findViewHolderForAdapterPosition(at).itemView);
        waitFor(title + " opened", () -> front() != home && front().isResumed() && front().getView() != null);
        settle();
        return front();
    }

    /** Opens a spec-driven settings page from the menu and waits for its sections. */
    public OWWirelessTopFragment openSettings(String title) {
        final OWWirelessTopFragment page = (OWWirelessTopFragment) openFromMenu(title);
        waitFor(title + " sections", () -> page.getConfig().getResult() != null);
        return page;
    }

    /** The section pages of a settings page, in tab order. */
    public static List<OWWirelessFragment> sectionPages(BaseFragment top) {
        List<OWWirelessFragment> pages = new ArrayList<>();
        for (Fragment f : top.getChildFragmentManager().getFragments()) {
            if (f instanceof OWWirelessFragment) {
                pages.add((OWWirelessFragment) f);
            }
        }
        return pages;
    }

    /** Clicks the row with that key (rows are tagged with their option name) under root. */
    public static void clickRow(View root, String key) {
        View row = findTagged(root, key);
        assertNotNull("no row " + key, row);
        click(row);
    }

    /** Edits a text row: click it, type the value, confirm. */
    public static void editRow(View root, String key, String value) {
        clickRow(root, key);
        enterInDialog(value);
    }

    /** Clicks a top bar button of the page (the buttons carry their image as id). */
    public static void clickButton(BaseFragment page, int id) {
        View b = page.getView().findViewById(id);
        assertNotNull("no top bar button " + id, b);
        click(b);
    }

    // ---- waiting and the screen ----

    /**
     * Runs the main looper, its clock going along with the real one, until the condition holds
     * (the app's HTTP answers arrive on it).
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " (last toast: " + ShadowToast.getTextOfLatestToast() + ")");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void waitForToast(String text) {
        waitFor("toast \"" + text + "\"", () -> ShadowToast.showedToast(text));
    }

    /** Clicks the view of a showing dialog that shows the text, once such a dialog is up. */
    public static void clickInDialog(String text) {
        waitFor("a dialog with \"" + text + "\"", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    /** Types into the text field of the input dialog once it is up, and confirms it. */
    public static void enterInDialog(String value) {
        waitFor("an input dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && findEditText(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null);
        findEditText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText(value);
        clickInDialog("确定");
    }

    public static void click(View v) {
        while (v != null && !v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void longClick(View v) {
        while (v != null && !v.isLongClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first visible view under root whose text equals text. */
    public static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = find(g.getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The visible row (a view with that tag) under root, as list rows are tagged with their key. */
    public static View findTagged(View root, Object tag) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (tag.equals(root.getTag())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = findTagged(g.getChildAt(i), tag);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** All texts shown under root, one per line. */
    public static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View root, StringBuilder sb) {
        if (root.getVisibility() != View.VISIBLE) {
            return;
        }
        if (root instanceof TextView) {
            sb.append(((TextView) root).getText()).append('\n');
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }

    private static TextView findEditText(View root) {
        if (root instanceof android.widget.EditText) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView v = findEditText(g.getChildAt(i));
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
