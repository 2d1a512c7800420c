/*
 * Starts the app on a screen that hosts FragmentRouterList. Before that, a one-time migration
 * registers an older single-router preference file as an entry in the router list. A counter in
 * the "update" preferences gates the migration so it runs until it first succeeds. The fragment is
 * added only on a fresh start, and back on the router list asks for confirmation before ending the
 * process.
 */
package com.taltazo.manager;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.taltazo.manager.logging.Logger;
import com.taltazo.manager.util.MacVendorDatabase;
import com.taltazo.manager.util.RouterPrefs;
import com.taltazo.manager.views.base.BaseFragment;
import com.taltazo.manager.views.base.BaseFragmentActivity;
import com.taltazo.manager.views.common.FragmentRouterList;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginListActivity extends BaseFragmentActivity {

    private static String TAG = "LoginListActivity";
    private FragmentRouterList routerListFragment = null;

    @Override
    protected int getContainerId() {
        return R.id.router;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when the activity is recreated, because the FragmentManager restores the
        // fragment and adding it again would create a second copy.
        if (savedInstanceState == null) {
            SharedPreferences update = getSharedPreferences("update", MODE_PRIVATE);
            int v = update.getInt("v", 0);
            // If migrateLegacyConfig throws, v stays 0 and the migration is retried on the next
            // fresh start. On success v becomes 1 and the migration is skipped from then on.
            if (v == 0) {
                try {
                    migrateLegacyConfig();
                    SharedPreferences.Editor edit = update.edit();
                    edit.putInt("v", 1);
                    edit.apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The fragment goes into R.id.router and onto the back stack, tagged with its simple
            // class name.
            routerListFragment = FragmentRouterList.newInstance();
            getSupportFragmentManager().beginTransaction().
                    add(getContainerId(), routerListFragment, routerListFragment.getClass().getSimpleName()).
                    addToBackStack(routerListFragment.getClass().getSimpleName()).commit();
        }
        // Runs on every creation, including after recreation, unlike the migration and the
        // fragment setup.
        initAppServices();
    }


    /**
     * Acts only when router_pref holds a saved name. It appends an entry with id 0, whose fields
     * name the legacy preference files, to the array from RouterPrefs.getRouterList. It then
     * writes the list and raises size by one, for example from 0 to 1.
     */
    private void migrateLegacyConfig() throws JSONException {
        SharedPreferences pref = getSharedPreferences("router_pref", MODE_PRIVATE);
        if (pref.contains("name")) {
            SharedPreferences shared_list = getSharedPreferences("router_list", MODE_PRIVATE);
            SharedPreferences.Editor edit_list = shared_list.edit();
            JSONArray list = RouterPrefs.getRouterList(getBaseContext()).getJSONArray("array");
            JSONObject newv = new JSONObject();
            newv.put("router", "router_pref");
            newv.put("aria2", "aria2");
            newv.put("clients", "router_clients");
            newv.put("ftp", "ftp");
            newv.put("id", 0);
            list.put(newv);
            edit_list.putString("list", list.toString());
            edit_list.putInt("size", shared_list.getInt("size", 0) + 1);
            edit_list.apply();
        } else {
            Logger.log("不存在配置文件，无需更新");
        }
    }

    public void initAppServices() {
        // Opens and closes MacVendorDatabase with no query between, so its only effect is whatever
        // open() itself does.
        MacVendorDatabase macVendorDatabase = new MacVendorDatabase(this);
        macVendorDatabase.open();
        macVendorDatabase.close();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

    }

    @Override
    public void onBackPressed() {
        // Checks the first fragment the manager holds. The confirm-and-exit dialog appears only
        // when that fragment is the router list; otherwise back is handled by the superclass.
        BaseFragment baseFragment = ((BaseFragment) getSupportFragmentManager().getFragments().get(0));
        if (baseFragment.getClass().equals(FragmentRouterList.class)) {
            new QMUIDialog.MessageDialogBuilder(this)
                    .setTitle("确定退出？")
                    .setMessage("退出啪嗒路由器.")
                    .addAction("取消", new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                        }
                    })
                    .addAction(0, "退出", QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                            System.exit(0);
                        }
                    })
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log("LoginListActivity onDestroy");
    }

}
