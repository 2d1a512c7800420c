/*
 * Edits one ServerConfig2 through an enable switch and text fields for address, port, password and
 * method. onAttach requests the config from RouterApi, and the response goes to showConfig, which
 * fills the widgets and only then wires the OK button. Pressing OK runs saveConfig, which copies
 * the widgets back into that same object and posts it with saveSsConfig.
 */
package com.taltazo.manager.views;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.manager.R;
import com.taltazo.manager.c.RouterApi;
import com.taltazo.manager.c.ServerConfig2;
import com.taltazo.manager.d.ResponseCallback;
import com.taltazo.manager.e.Logger;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.util.HashMap;

public class ModifySSFragment extends BaseFragment {

    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    @BindView(R.id.ss_open)
    Switch ss_open;
    @BindView(R.id.input_ip)
    EditText input_ip;
    @BindView(R.id.input_port)
    EditText input_port;
    @BindView(R.id.input_pass)
    EditText input_pass;
    @BindView(R.id.input_method)
    EditText input_method;
    @BindView(R.id.ss_ok)
    Button ok;

    /**
     * Null until the load response arrives. Because saveConfig writes into it, the OK button gets
     * its listener inside showConfig rather than when the view is created.
     */
    ServerConfig2 ssConfig;
    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.modify_ss, null);
        // Binding comes before initTopBar, which uses mTopBar.
        ButterKnife.bind(this, view);
        initTopBar();
        return view;
    }

    private void initTopBar() {
        mTopBar.b().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mTopBar.a("SS Settings").setTextColor(Color.WHITE);
    }

    /**
     * Copies every field into the loaded object, keeping the port as text. Success is a "support"
     * of 1, as on the other pages.
     */
    public void saveConfig(){
        ssConfig.setEnabled(ss_open.isChecked());
        ssConfig.setIp(input_ip.getText().toString());
        ssConfig.setPort(input_port.getText().toString());
        ssConfig.setPassword(input_pass.getText().toString());
        ssConfig.setMethod(input_method.getText().toString());

        // 修改配置信息
        RouterApi.instance.saveSsConfig(new ResponseCallback() {
            @Override
            public void onResponse(HashMap<String, Object> map) {
                Logger.log("modify-------------------------------------------");
                // The response can arrive after the fragment has left its activity. In that case
                // only a log line is written, not a toast.
                if (getActivity() == null) {
                    Logger.log("mActivity==null");
                } else {
                    Toast.makeText(getActivity(), map.get("support").equals(1) ? "修改成功" : "连接出错！", Toast.LENGTH_SHORT).show();
                }
            }
        },ssConfig);
    }

    public void showConfig(ServerConfig2 ssConfig) {
        // Until this runs, OK has no listener, so saveConfig cannot be reached before a config
        // exists.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveConfig();
            }
        });
        this.ssConfig=ssConfig;
        ss_open.setChecked(ssConfig.isEnabled());
        input_ip.setText(ssConfig.getIp());
        input_pass.setText(ssConfig.getPassword());
        input_port.setText(ssConfig.getPort());
        input_method.setText(ssConfig.getMethod());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Unlike the other pages, loading starts when the fragment attaches, not through loadData,
        // and shows no loading dialog.
        RouterApi.instance.loadSsConfig(new ResponseCallback() {
            @Override
            public void onResponse(HashMap<String, Object> map) {
                ServerConfig2 ssConfig = (ServerConfig2) map.get("data");
                showConfig(ssConfig);
                Logger.log(ssConfig.getMethod()+" "+ssConfig.getIp()+" "+ssConfig.getPort());
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void loadData() {

    }

    @Override
    public void onRetry() {
        loadData();
    }

}
