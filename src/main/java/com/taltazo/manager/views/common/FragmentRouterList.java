/*
 * Shows the saved routers in a list and logs into the one the user taps. The top-bar button opens
 * FragmentAddRouter in "add" mode, and a long press opens it in "edit" mode for that entry. Each
 * onStart rebuilds the shared routers list from RouterPrefs and slides in the bottom popup unless
 * the user closed it. A tap records RouterPrefs.currentRouterId, checks the user name and calls
 * RouterLogout.logout. In AppMode 0 a result with status "ok" goes through detectFirmware, which
 * stores router_type before opening MainActivity; in AppMode 1 MainActivity opens directly with os
 * 1.
 */
package com.taltazo.manager.views.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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

import com.taltazo.manager.MainActivity;
import com.taltazo.manager.R;
import com.taltazo.manager.RouterLogout;
import com.taltazo.manager.base.ApiConfig;
import com.taltazo.manager.bean_openwrt.UbusResponse;
import com.taltazo.manager.callback.ResultCallback2;
import com.taltazo.manager.config.GlobalState;
import com.taltazo.manager.config.RouterConfig;
import com.taltazo.manager.config.RouterConfig2;
import com.taltazo.manager.logging.AppMode;
import com.taltazo.manager.logging.Logger;
import com.taltazo.manager.logging.ThemeColors;
import com.taltazo.manager.util.RouterPrefs;
import com.taltazo.manager.views.adapter.Messages;
import com.taltazo.manager.views.adapter.RouterListAdapter;
import com.taltazo.manager.views.base.BaseFragment;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.util.QMUIDirection;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentRouterList extends BaseFragment {


    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    @BindView(R.id.list_view)
    ListView list_view;

    /**
     * Both the adapter and the click handlers read this one list instance, so list positions index
     * straight into it. loadRouters clears and refills it in place instead of replacing it, which
     * keeps the adapter pointing at the current data.
     */
    List<RouterConfig2> routers = new ArrayList<RouterConfig2>();
    private RouterListAdapter routerAdapter;
    @BindView(R.id.poplayout)
    RelativeLayout mPopupView;
    @BindView(R.id.popup)
    TextView popup;
    @BindView(R.id.closeImg)
    ImageView closeImg;
    private QMUIAlphaImageButton addButton;
    /**
     * Set only by the close image and never reset, so once closed the popup stays hidden for later
     * onStart calls on this fragment instance.
     */
    private boolean popupClosed = false;

    private String title = "啪嗒路由器";
    private ImageView placeholderImg = null;

    @Override
    protected View createView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.router_list, null);
        // Binding has to come before setupTopBar and setupViews, because both use the bound fields
        // (mTopBar, popup, closeImg, list_view).
        ButterKnife.bind(this, view);
        setupTopBar();
        setupViews();

        return view;
    }

    private void setupTopBar() {
        mTopBar.setTitle(title).setTextColor(ThemeColors.titleColor);
        addButton = mTopBar.addRightImageButton(R.mipmap.add, R.mipmap.add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "add" mode is given router id 0, while edit mode passes the id of the pressed
                // entry.
                FragmentAddRouter addRouter = FragmentAddRouter.newInstance("add", 0);
                FragmentRouterList.this.startFragment(addRouter);
            }
        });

    }

    /**
     * Opens the author's shop page in the default browser.
     */
    private void openShop() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://shop.example/")));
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


    /**
     * The popup text and the close image share this listener, which picks the action from the
     * clicked view's id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.closeImg:
                    // Slides the popup out over 500 ms. The flag below keeps onStart from sliding
                    // it back in.
                    QMUIViewHelper.slideOut(mPopupView, 500, null, true, QMUIDirection.TOP_TO_BOTTOM);
                    popupClosed = true;
                    break;
                case R.id.popup:
                    openShop();
                    break;
            }
        }
    };


    public void setupViews() {
        //监听点击事件
        popup.setOnClickListener(clickListener);
        popup.setText("支持作者 关注作者的淘宝小店");

        closeImg.setOnClickListener(clickListener);


        // The adapter is created here and loadRouters calls notifyDataSetChanged on it, so
        // setupViews must run before the first loadRouters.
        routerAdapter = new RouterListAdapter(getContext(), routers);
        list_view.setAdapter(routerAdapter);
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //记录最后一次选择
                RouterConfig2 entry = routers.get(position);
                if (entry != null) {
                    // The id is stored before the asynchronous login starts, so the selection is
                    // recorded even if login fails.
                    RouterPrefs.currentRouterId = routers.get(position).getRouterId();
                    login(routers.get(position));
                }

            }
        });

        list_view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                view.setPressed(true);
                // Returning true consumes the long press, so the normal item click and its login
                // do not also run. The chosen id goes both into RouterPrefs.currentRouterId and
                // into the edit fragment's arguments.
                RouterPrefs.currentRouterId = routers.get(position).getRouterId();

                FragmentAddRouter addCustomer = FragmentAddRouter.newInstance("edit", RouterPrefs.currentRouterId);
                FragmentRouterList.this.startFragment(addCustomer);
                return true;
            }
        });
    }


    /**
     * Only the name is checked. An empty name shows a toast and returns false, and the password
     * argument is not examined.
     */
    private boolean validateName(String name, String password) {
        boolean pass = true;
        if (name.length() == 0) {
            Toast.makeText(getContext(), "未输入用户名!", Toast.LENGTH_SHORT).show();
            return false;
        }
        return pass;
    }


    /**
     * Finds the firmware type by probing two pages under ApiConfig.baseUrl and reading the HTTP
     * status of each. If the first probe gives 200, router_type is 1. If it gives 400, the second
     * page is probed: 400 there gives 0 and 200 gives 2. Each stored outcome then opens
     * MainActivity with os 0. A denied or failed result only shows a toast.
     */
    private void detectFirmware(final String title, final String name, final String pass) {

        final Dialog dialog = new QMUITipDialog.Builder(getContext())
                .setIconType(1).setTipWord("正在识别固件版本...").create();
        dialog.show();
        // 根据页面请求返回的状态码判断固件类型
        try {
            String detectLE = ApiConfig.baseUrl + "/Advanced_Extensions_script.asp";
            GlobalState.client.connect(detectLE, new ResultCallback2() {

                @Override
                public void onResult(UbusResponse ur) {
                    if (ur.isDone()) {
                        if (ur.getStatus() == 400) {
                            String detect = ApiConfig.baseUrl + "/Advanced_Extensions_Settings.asp";
                            GlobalState.client.connect(detect, new ResultCallback2() {
                                @Override
                                public void onResult(UbusResponse ur) {
                                    dialog.dismiss();
                                    if (ur.isDone()) {
                                        if (ur.getStatus() == 400) {
                                            // The Settings probe's status decides router_type 0 or
                                            // 2. Any other status writes nothing, but MainActivity
                                            // still opens.
                                            SharedPreferences.Editor mShared = RouterPrefs.getRouterPrefs(getContext()).edit();
                                            mShared.putInt("router_type", 0 );
                                            mShared.apply();
                                        } else if (ur.getStatus() == 200) {
                                            SharedPreferences.Editor mShared = RouterPrefs.getRouterPrefs(getContext()).edit();
                                            mShared.putInt("router_type", 2 );
                                            mShared.apply();
                                        }
                                        dialog.dismiss();
                                        openMainActivity(title, name, pass, 0);

                                    } else if (ur.isDenied()) {
                                        Toast.makeText(getContext(), Messages.deniedMessage, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getContext(), Messages.failedMessage, Toast.LENGTH_SHORT).show();
                                    }

                                }
                            }, getContext());
                        } else if (ur.getStatus() == 200) {
                            dialog.dismiss();
                            SharedPreferences.Editor mShared = RouterPrefs.getRouterPrefs(getContext()).edit();
                            mShared.putInt("router_type", 1 );
                            mShared.apply();
                            openMainActivity(title, name, pass, 0);
                        }
                    } else if (ur.isDenied()) {
                        dialog.dismiss();
                        Toast.makeText(getContext(), Messages.deniedMessage, Toast.LENGTH_SHORT).show();
                    } else {
                        dialog.dismiss();
                        Toast.makeText(getContext(), Messages.failedMessage, Toast.LENGTH_SHORT).show();
                    }

                }
            }, getContext());
        } catch (Exception e) {
            dialog.dismiss();
            SharedPreferences.Editor mShared = RouterPrefs.getRouterPrefs(getContext()).edit();
            mShared.putInt("router_type", 0 );
            mShared.apply();
            openMainActivity(title, name, pass, 0);
            Toast.makeText(getContext(), Messages.detectErrorMessage, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * The four values are passed to MainActivity as the intent extras "title", "name", "pass" and
     * "os". os_type is 0 after firmware detection and 1 in AppMode 1.
     */
    private void openMainActivity(String title, String name, String pass, int os_type) {
        Intent indexIntent = new Intent(getContext(), MainActivity.class);
        indexIntent.putExtra("title", title);
        indexIntent.putExtra("name", name);
        indexIntent.putExtra("pass", pass);
        indexIntent.putExtra("os", os_type);
        getContext().startActivity(indexIntent);

    }

    /**
     * A progress dialog stays up while logout is called with the saved credentials. The callback
     * is dismissed according to the global AppMode.mode, which decides how the result is read.
     */
    private void login(final RouterConfig2 key) {
        String name = key.getUserName();
        String password = key.getPassword();

        if (validateName(name, password)) {

            final Dialog dialog = new QMUITipDialog.Builder(getContext())
                    .setIconType(1)
                    .setTipWord("正在登录...").create();
            dialog.show();

            RouterLogout route = new RouterLogout(getContext());
            route.logout(getContext(), name, password, new ResultCallback2() {

                @Override
                public void onResult(UbusResponse ur) {
                    if (AppMode.mode == 0) {
                        // In mode 0 the payload is cast to RouterConfig before isDone is checked,
                        // so this branch expects that payload type from the callback.
                        RouterConfig o = (RouterConfig) ur.getPayload();
                        dialog.dismiss();
                        if (ur.isDone()) {
                            RouterConfig entry = o;
                            // Only the status "ok" continues to firmware detection, passing the
                            // router name as the MainActivity title. Any other status shows the
                            // message the response carries.
                            if (entry.status.equals("ok")) {
                                //检查固件版本
                                detectFirmware(entry.getRouterName(), name, password);
                            } else {
                                Toast.makeText(getContext(), entry.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else if (ur.isDenied()) {
                            Toast.makeText(getContext(), Messages.deniedMessage, Toast.LENGTH_SHORT).show();
                        } else {
                            //失败
                            Toast.makeText(getContext(), Messages.failedMessage, Toast.LENGTH_SHORT).show();
                        }
                    } else if (AppMode.mode == 1) {
                        dialog.dismiss();

                        if (ur.isDone()) {
                            // In mode 1 no firmware probe runs, and the title is fixed to
                            // "OpenWrt" with os 1.
                            openMainActivity("OpenWrt", name, password, 1);
                        } else if (ur.isDenied()) {
                            Toast.makeText(getContext(), Messages.deniedMessage, Toast.LENGTH_SHORT).show();
                        } else {
                            //失败
                            Toast.makeText(getContext(), Messages.failedMessage, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }

    }

    /**
     * This is empty, so reload below has no effect on this screen. The list refreshes only through
     * onStart.
     */
    @Override
    public void onRefresh() {


    }


    @Override
    public void onStart() {
        super.onStart();
        // The list is reloaded on every onStart, so entries added or edited in FragmentAddRouter
        // show up when the user comes back.
        loadRouters();
        if (!popupClosed){
            QMUIViewHelper.slideIn(mPopupView, 1000, null, true, QMUIDirection.BOTTOM_TO_TOP);
        }

    }

    /**
     * Each element of the stored "array" becomes a RouterConfig2. Its token is set from the
     * "os_type" value in a per-router SharedPreferences file named by the element's "router"
     * string, with "" as the default.
     */
    private void loadRouters() {
        routers.clear();
        try {
            JSONArray jsonArray = RouterPrefs.getRouterList(getContext()).getJSONArray("array");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                RouterConfig2 config = new RouterConfig2(object, getContext());
                // When the fragment has no context, the per-router preference lookup is skipped
                // and the token is left unset.
                if (getContext() != null) {
                    SharedPreferences routerPrefs = getContext().getSharedPreferences(object.getString("router"), Context.MODE_PRIVATE);
                    config.setToken(routerPrefs.getString("os_type", ""));
                }
                routers.add(config);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        routerAdapter.notifyDataSetChanged();
    }

    //生命周期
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
    public void reload() {
        onRefresh();
    }

}
