package com.taltazo.manager.padavan;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.taltazo.manager.LoginListActivity;
import com.taltazo.manager.MainActivity;
import com.taltazo.manager.R;
import com.taltazo.manager.config.GlobalState;
import com.taltazo.manager.util.MacVendorDatabase;
import com.taltazo.manager.util.RouterPrefs;
import com.taltazo.manager.views.base.BaseFragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.RuntimeEnvironment;
import stubs.padavan.PadavanRouter;

/**
 * Runs the app against the Padavan stand-in on 127.0.0.1: one saved router whose local URL is the
 * stand-in, logged in from the router list as a user would.
 */
public abstract class PadavanTestSupport {

    protected static final String USER = "admin";
    protected static final String PASS = "n56u-secret";

    protected PadavanRouter router;
    protected Context app;
    protected MainActivity main;
    private ActivityController<MainActivity> mainController;
    private ActivityController<LoginListActivity> listController;

    @Before
    public void startRouter() throws Exception {
        router = new PadavanRouter(USER, PASS, variant());
        int port = router.start(0);
        app = RuntimeEnvironment.getApplication();
        // where the app keeps its MAC vendor database (the app's data folder on a device); the
        // app copies it from raw/mac when it is not there yet
        new File(MacVendorDatabase.dataDir).mkdirs();
        new File(MacVendorDatabase.dataDir, "mac.db").delete();
        saveRouter("Home", USER, PASS, "http://127.0.0.1:" + port);
    }

    @After
    public void stopRouter() {
        // let the app's last requests come back while its screens still stand, then drop any
        // that are still out, so that none answers into the next test
        settle();
        if (mainController != null) {
            mainController.pause().stop().destroy();
        }
        if (listController != null) {
            listController.pause().stop().destroy();
        }
        if (GlobalState.client != null) {
            GlobalState.client.cancelRequests();
        }
        GlobalState.client = null;
        router.stop();
    }

    /** The firmware build the stand-in plays. */
    protected int variant() {
        return 0;
    }

    /** The router entry the add-router page writes: the list entry and the router's own prefs. */
    protected void saveRouter(String name, String user, String pass, String url) {
        app.getSharedPreferences("router_list", Context.MODE_PRIVATE).edit()
                .putString("list", "[{\"router\":\"router_pref1\",\"aria2\":\"aria2_1\",\"clients\":\"router_clients1\",\"ftp\":\"ftp_1\",\"id\":1}]")
                .putInt("size", 2).commit();
        app.getSharedPreferences("router_pref1", Context.MODE_PRIVATE).edit()
                .putString("routerName", name).putString("name", user).putString("pass", pass)
                .putString("localUrl", url).putString("remoteUrl", "").putBoolean("isRemoteControl", false)
                .putBoolean("isShowAria2", false).putBoolean("isShowFtp", false).commit();
        RouterPrefs.currentRouterId = 1;
    }

    protected SharedPreferences routerPrefs() {
        return app.getSharedPreferences("router_pref1", Context.MODE_PRIVATE);
    }

    /** Opens the router list and taps the saved router; returns the intent the login started. */
    protected Intent tapRouterInList() {
        ShadowToast.reset();
        if (listController != null) {
            listController.pause().stop().destroy();
        }
        listController = Robolectric.buildActivity(LoginListActivity.class).setup();
        LoginListActivity list = listController.get();
        ListView listView = list.findViewById(R.id.list_view);
        waitUntil("router row", () -> listView.getAdapter() != null && listView.getAdapter().getCount() > 0);
        shadowOf(listView).performItemClick(0);
        final Intent[] started = new Intent[1];
        waitUntil("login to finish", () -> (started[0] = shadowOf(list).getNextStartedActivity()) != null
                || ShadowToast.getLatestToast() != null);
        return started[0];
    }

    /** Logs in from the router list and opens the main screen the login starts. */
    protected MainActivity loginToMain() {
        Intent intent = tapRouterInList();
        assertNotNull("main screen started, toast: " + ShadowToast.getTextOfLatestToast(), intent);
        mainController = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = mainController.get();
        idle();
        return main;
    }

    /** Pushes page onto the main screen, as the menu does, and waits for its first load. */
    protected <T extends BaseFragment> T open(T page) {
        if (main == null) {
            loginToMain();
        }
        main.startFragment(page);
        waitUntil("page shown", () -> page.getView() != null);
        return page;
    }

    /** Runs what the main thread has queued, with a little clock so that layout passes run too. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Waits until the app has stopped talking to the router for a moment. */
    protected void settle() {
        int seen = -1;
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            int now = router.requests();
            if (now != seen) {
                seen = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 400) {
                return;
            }
            sleep(20);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected void waitUntil(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " (last toast: " + ShadowToast.getTextOfLatestToast() + ")");
            }
            sleep(20);
        }
    }

    /** Waits for a toast with this text. */
    protected void waitForToast(String text) {
        waitUntil("toast \"" + text + "\"", () -> ShadowToast.showedToast(text));
    }

    /** The list row a page registered under tag. */
    protected QMUICommonListItemView row(Fragment page, Object tag) {
        View v = findTagged(page.getView(), tag);
        assertNotNull("row " + tag, v);
        return (QMUICommonListItemView) v;
    }

    protected String detail(Fragment page, Object tag) {
        return String.valueOf(row(page, tag).getDetailText());
    }

    /** The n-th list row (0 first) whose title is title. */
    protected QMUICommonListItemView rowTitled(Fragment page, String title, int n) {
        java.util.List<QMUICommonListItemView> rows = new java.util.ArrayList<>();
        collectRows(page.getView(), title, rows);
        assertTrue("row \"" + title + "\" #" + n, rows.size() > n);
        return rows.get(n);
    }

    protected QMUICommonListItemView rowTitled(Fragment page, String title) {
        return rowTitled(page, title, 0);
    }

    private static void collectRows(View root, String title, java.util.List<QMUICommonListItemView> rows) {
        if (root instanceof QMUICommonListItemView && title.equals(String.valueOf(((QMUICommonListItemView) root).getText()))) {
            rows.add((QMUICommonListItemView) root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectRows(g.getChildAt(i), title, rows);
            }
        }
    }

    /** Clicks the top-bar button the page added with that id. */
    protected void clickTopBar(Fragment page, int id) {
        View button = page.getView().findViewById(id);
        assertNotNull("top-bar button", button);
        button.performClick();
        idle();
    }

    /** Clicks the view showing text in the dialog on top. */
    protected void clickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog", dialog);
        View v = findClickable(dialog.getWindow().getDecorView(), text);
        assertNotNull("\"" + text + "\" in the dialog", v);
        v.performClick();
        idle();
    }

    /** Types text into the input dialog on top and confirms it. */
    protected void typeInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        android.widget.EditText edit = findFirst(dialog.getWindow().getDecorView(), android.widget.EditText.class);
        assertNotNull("an input field", edit);
        edit.setText(text);
        clickInDialog("确定");
    }

    /** The first view under root, depth first, that matches. */
    protected static View find(View root, Predicate<View> match) {
        if (root == null) {
            return null;
        }
        if (match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static View findTagged(View root, Object tag) {
        return find(root, v -> v instanceof QMUICommonListItemView && tag.equals(v.getTag()));
    }

    /** The last clickable view showing text (a dialog's title comes before its buttons). */
    protected static View findClickable(View root, String text) {
        View found = null;
        if (root instanceof TextView && root.hasOnClickListeners() && text.equals(String.valueOf(((TextView) root).getText()))) {
            found = root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = findClickable(g.getChildAt(i), text);
                if (v != null) {
                    found = v;
                }
            }
        }
        return found;
    }

    protected static View findText(View root, String text) {
        return find(root, v -> v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText())));
    }

    protected static <V extends View> V findFirst(View root, Class<V> type) {
        return type.cast(find(root, type::isInstance));
    }
}
