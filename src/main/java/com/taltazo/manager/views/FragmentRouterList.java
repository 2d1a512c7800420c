/*
 * Lists the routers saved in DeviceStore and logs into the one the user taps. onStart rebuilds
 * routerList from the stored JSON, refreshes the adapter and shows the popup unless it was closed.
 * A tap records the router id in DeviceStore.selectedRouterId, checks the username and logs in
 * through LoginClient. connectRouter then probes two router pages to store a router_type
 * preference before openMainActivity starts MainActivity with the title and credentials. A long
 * press opens FragmentAddRouter in edit mode for that id, and the top bar button opens it in add
 * mode.
 */
package com.taltazo.manager.views;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.manager.LoginClient;
import com.taltazo.manager.MainActivity;
import com.taltazo.manager.R;
import com.taltazo.manager.a.AppStrings;
import com.taltazo.manager.a.RouterAdapter;
import com.taltazo.manager.c.LoginResponse;
import com.taltazo.manager.c.RouterApi;
import com.taltazo.manager.c.RouterInfo;
import com.taltazo.manager.d.ResponseCallback;
import com.taltazo.manager.e.Logger;
import com.taltazo.manager.e.ThemeColors;
import com.taltazo.manager.f.ApiConfig;
import com.taltazo.manager.h.DeviceStore;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentRouterList extends BaseFragment {

    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    private QMUIAlphaImageButton addButton;
    @BindView(R.id.closeImg)
    ImageView closeImg;


    @Override
    protected View onCreateView() {

        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.router_list, null);
        ButterKnife.bind(this, rootView);

        initTopBar();
        initViews();

        return rootView;

    }

    private void initTopBar() {

        // routerTitle is a field initializer, so it is already set when onCreateView reaches here.
        mTopBar.a(routerTitle).setTextColor(ThemeColors.themeColor);

        addButton = mTopBar.a(R.mipmap.add, R.mipmap.add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Add mode passes 0 as the id; the long-press path passes the selected router id
                // with "edit".
                FragmentAddRouter fragmentAddRouter = FragmentAddRouter.newInstance("add", 0);
                startFragment(fragmentAddRouter);
            }
        });
    }

    public static FragmentRouterList newInstance() {

        FragmentRouterList fragment = new FragmentRouterList();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        Logger.log("newInstance FragmentRouterList");

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @BindView(R.id.list_view)
    ListView list_view;
    /**
     * Handed to RouterAdapter in initViews and refilled in place by loadRouters, which then calls
     * notifyDataSetChanged; item clicks index into it by position.
     */
    List<RouterInfo> routerList = new ArrayList<>();
    private RouterAdapter adapter;

    @BindView(R.id.poplayout)
    RelativeLayout mPopupView;
    /**
     * Set once the close image is tapped; onStart then skips showing the popup for the rest of
     * this instance's life, since the flag is not saved anywhere.
     */
    private boolean popupClosed = false;
    @BindView(R.id.popup)
    TextView popup;

    private String routerTitle = "啪嗒路由器";

    private ImageView placeholderImg = null;


    public void initViews() {

        // One listener serves both the popup text and the close image, choosing its action by view
        // id.
        popup.setOnClickListener(popupClickListener);

        popup.setText("支持作者 关注作者的淘宝小店");

        closeImg.setOnClickListener(popupClickListener);

        adapter = new RouterAdapter(getContext(), routerList);
        list_view.setAdapter(adapter);
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                if (routerList.get(i) != null) {

                    // The id is stored in shared static state before login starts, so it stays set
                    // even if login fails.
                    DeviceStore.selectedRouterId = routerList.get(i).getId();

                    loginRouter(routerList.get(i));

                }


            }
        });

        list_view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

                view.setPressed(true);

                DeviceStore.selectedRouterId = routerList.get(i).getId();

                FragmentAddRouter fragmentAddRouter = FragmentAddRouter.newInstance("edit", DeviceStore.selectedRouterId);
                startFragment(fragmentAddRouter);

                // Returning true consumes the long press, so the item click listener does not also
                // fire and start a login.
                return true;
            }
        });


    }

    /**
     * Returns true for a non-empty username and false, with a toast, for an empty one; for example
     * "" fails and "admin" passes. The password argument is not examined.
     */
    private boolean checkUsername(String user, String pass) {

        boolean result = false;

        if (user.length()  == 0) {
            Toast.makeText(getContext(), "未输入用户名!", Toast.LENGTH_SHORT).show();
            result = false;
        }
        else {
            result = true;
        }


        return result;


    }

    // Detects the firmware by probing which extension pages the router serves
    private void connectRouter(final String title, final String username, final String password) {

        // Every branch of both probe callbacks dismisses this dialog before finishing.
        final Dialog dialog = new com.qmuiteam.qmui.widget.dialog.e.a(getContext())
                .a(1)
                .a("正在识别固件版本...")
                .a();
        dialog.show();

        // First probe: a 200 here means router_type 1. A 400 leads to the second probe; any other
        // code, or a support value other than 1, stops with a toast and no MainActivity.
        RouterApi.instance.request(ApiConfig.baseUrl + "/Advanced_Extensions_script.asp", new ResponseCallback() {
            @Override
            public void onResponse(HashMap<String, Object> result) {

                // The (int) casts unbox the map values, so support and code must be stored as
                // Integer.
                if ((int) result.get("support") == 1) {

                    Logger.log("code:" + result.get("code"));

                    if ((int) result.get("code") == 200) {

                        dialog.dismiss();

                        SharedPreferences.Editor editor = DeviceStore.getPreferences(getContext()).edit();
                        editor.putInt("router_type", 1);
                        // apply() updates the in-memory preferences at once and writes to disk
                        // later, so the MainActivity opened next already sees the value.
                        editor.apply();

                        openMainActivity(title, username, password);

                    } else if ((int) result.get("code") == 400) {

                        // Second probe, reached only after a 400 on the first page: a 400 again
                        // stores router_type 0 and a 200 stores 2. For example, a router answering
                        // 400 then 200 ends as type 2.
                        RouterApi.instance.request(ApiConfig.baseUrl + "/Advanced_Extensions_Settings.asp", new ResponseCallback() {
                            @Override
                            public void onResponse(HashMap<String, Object> result) {

                                dialog.dismiss();

                                // With support 1, MainActivity opens for any code; a code other
                                // than 200 or 400 writes nothing, leaving router_type as
                                // previously stored.
                                if ((int) result.get("support") == 1) {

                                    if ((int) result.get("code") == 400) {

                                        SharedPreferences.Editor editor = DeviceStore.getPreferences(getContext()).edit();
                                        editor.putInt("router_type", 0);
                                        editor.apply();

                                    } else if ((int) result.get("code") == 200) {

                                        SharedPreferences.Editor editor = DeviceStore.getPreferences(getContext()).edit();
                                        editor.putInt("router_type", 2);
                                        editor.apply();

                                    }

                                    dialog.dismiss();
                                    openMainActivity(title, username, password);

                                } else if ((int) result.get("support") == 5) {

                                    Toast.makeText(getContext(), "用户名或密码不正确!", Toast.LENGTH_SHORT).show();

                                } else {

                                    Toast.makeText(getContext(), AppStrings.requestFailed, Toast.LENGTH_SHORT).show();
                                }





                            }
                        }, getContext());
                    } else {

                        dialog.dismiss();
                        Toast.makeText(getContext(), AppStrings.requestFailed, Toast.LENGTH_SHORT).show();
                    }

                } else if ((int) result.get("support") == 5) {

                    dialog.dismiss();

                    Toast.makeText(getContext(), "用户名或密码不正确!", Toast.LENGTH_SHORT).show();

                } else {

                    dialog.dismiss();
                    Toast.makeText(getContext(), AppStrings.requestFailed, Toast.LENGTH_SHORT).show();

                }



            }
        }, getContext());
    }

    /**
     * Extras are keyed "title", "name" and "pass"; the activity is started through the fragment's
     * context.
     */
    private void openMainActivity(String title, String username, String password) {

        Intent mainIntent = new Intent(getContext(), MainActivity.class);
        mainIntent.putExtra("title", title);
        mainIntent.putExtra("name", username);
        mainIntent.putExtra("pass", password);
        getContext().startActivity(mainIntent);

    }

    /**
     * Validates the username, shows a progress dialog and calls LoginClient.login. On support 1
     * with status "ok" it continues to connectRouter with the title from the response; support 5
     * and other values show the credential and request-failed toasts.
     */
    private void loginRouter(RouterInfo router) {

        String username = router.getUsername();
        String password = router.getPassword();

        Logger.log(username);

        if (this.checkUsername(username, password)) {

            final Dialog dialog = new com.qmuiteam.qmui.widget.dialog.e.a(getContext())
                    .a(1)
                    .a("正在登录...")
                    .a();
            dialog.show();

            LoginClient loginClient = new LoginClient(getContext());
            loginClient.login(username, password, new ResponseCallback() {
                @Override
                public void onResponse(HashMap<String, Object> result) {

                    // The dialog is dismissed before branching, so every outcome closes it;
                    // loginResponse is read only on the support 1 path.
                    LoginResponse loginResponse = (LoginResponse) result.get("data");

                    dialog.dismiss();

                    if ((int) result.get("support") == 1) {

                        if (loginResponse.status.equals("ok")) {
                            connectRouter(loginResponse.getTitle(), username, password);
                        } else {
                            Toast.makeText(getContext(), loginResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    } else if ((int) result.get("support") == 5) {
                        Toast.makeText(getContext(), "用户名或密码不正确!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), AppStrings.requestFailed, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }



    }

    /**
     * Created as a field initializer so initViews can attach it. Closing runs l.b on mPopupView
     * with 500 and sets popupClosed; tapping the text calls onPopupClick.
     */
    View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.popup: {

                    onPopupClick();
                    break;
                }
                case R.id.closeImg: {
                    com.qmuiteam.qmui.a.l.b(mPopupView, 500, null, true, com.qmuiteam.qmui.a.d.TOP_TO_BOTTOM);
                    popupClosed = true;
                    break;
                }
            }
        }
    };


    /**
     * Left empty, so onRefresh has no effect here; the list is rebuilt in onStart instead.
     */
    @Override
    public void reload() {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the list is re-read from storage each time the fragment starts.
        loadRouters();

        if (!popupClosed) {
            com.qmuiteam.qmui.a.l.a(mPopupView, 1000, null, true, com.qmuiteam.qmui.a.d.BOTTOM_TO_TOP);
        }
    }

    private void loadRouters() {

        // Clearing first keeps repeated starts from appending duplicates.
        routerList.clear();

        try {

            JSONObject json = DeviceStore.getRouterJson(getContext());

            JSONArray jsonArray = json.getJSONArray("array");

            // If getJSONObject fails on an entry, the exception ends the loop and earlier routers
            // stay; for example, a malformed third entry leaves two routers shown.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject routerJson = jsonArray.getJSONObject(i);
                RouterInfo routerInfo = new RouterInfo(routerJson, getContext());
                routerList.add(routerInfo);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Called after the try so the list view refreshes even when parsing failed part way or
        // found no "array" key.
        adapter.notifyDataSetChanged();


    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.log("onDestroyView customerlist");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("onDestroy customerlist");

    }

    @Override
    public void onRefresh() {
        reload();
    }
}
