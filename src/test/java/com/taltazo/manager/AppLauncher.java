/*
 * Before the launcher is built, it writes the router list into shared preferences in the shape the
 * app reads it: one JSON entry per router naming its prefs files, plus one prefs file per router
 * with its login. It then drives the main looper for about a second so replies from both local
 * servers can reach the screen, and dumps the visible text. Both servers are stopped in finally,
 * even if the launch fails.
 */
package com.taltazo.manager;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

import stubs.openwrt.OpenWrtRouter;
import stubs.padavan.PadavanRouter;

/**
 * Starts the app in its host, Robolectric: the Padavan and OpenWrt router stand-ins run on
 * 127.0.0.1, the router list holds one router for each, and the launcher, LoginListActivity,
 * opens; what the screen shows is printed. Run with `mvn -q test -Dtest=AppLauncher`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        PadavanRouter padavan = new PadavanRouter("admin", "admin", 0);
        // The port this returns is the one the saved Padavan URL points at.
        int padavanPort = padavan.start(0);
        OpenWrtRouter openwrt = new OpenWrtRouter("root", "admin", Files.createTempDirectory("openwrt").toFile());
        openwrt.start(0);
        try {
            Context app = RuntimeEnvironment.getApplication();
            // The launch screen opens the MAC vendor database in this folder, so the folder has to
            // exist first.
            new java.io.File(com.taltazo.manager.util.MacVendorDatabase.dataDir).mkdirs();
            JSONArray list = new JSONArray();
            // Router type 0 is what the router list test expects for a Padavan router and 3 for an
            // OpenWrt one.
            list.put(saveRouter(app, 1, "Padavan", "admin", "http://127.0.0.1:" + padavanPort, 0));
            list.put(saveRouter(app, 2, "OpenWrt", "root", openwrt.getUrl(), 3));
            // commit writes synchronously, so the list is in place when the activity reads it
            // during setup.
            app.getSharedPreferences("router_list", Context.MODE_PRIVATE).edit()
                    .putString("list", list.toString()).putInt("size", 3).commit();
            System.out.println("Padavan stand-in:  http://127.0.0.1:" + padavanPort + " (admin / admin)");
            System.out.println("OpenWrt stand-in:  " + openwrt.getUrl() + " (root / admin)");

            LoginListActivity activity = Robolectric.buildActivity(LoginListActivity.class).setup().get();
            // 20 rounds of 50 ms: idle runs what is already posted to the main thread, and the
            // sleep gives background requests time to answer and post their results.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            System.out.println("LoginListActivity shows:");
            print(activity.getWindow().getDecorView(), "  ");
        } finally {
            padavan.stop();
            openwrt.stop();
        }
    }

    /**
     * Writes router_pref<id> with the name, user, password and local URL, and returns the list
     * entry naming that file and the router's aria2_, router_clients and ftp_ files; the password
     * is admin for both routers, as the printed logins show.
     */
    private static JSONObject saveRouter(Context app, int id, String name, String user, String url, int type)
            throws Exception {
        app.getSharedPreferences("router_pref" + id, Context.MODE_PRIVATE).edit()
                .putString("routerName", name).putString("name", user).putString("pass", "admin")
                .putString("localUrl", url).putString("remoteUrl", "").putBoolean("isRemoteControl", false)
                .putInt("router_type", type).commit();
        return new JSONObject().put("router", "router_pref" + id).put("aria2", "aria2_" + id)
                .put("clients", "router_clients" + id).put("ftp", "ftp_" + id).put("id", id);
    }

    /**
     * A view that is not VISIBLE hides its whole subtree, because the method returns before
     * reaching the children.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty text is printed, and the indent stays the same at every depth, so the
        // output is a flat list of lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
