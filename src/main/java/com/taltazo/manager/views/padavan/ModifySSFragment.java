/*
 * Shows a form with a switch and four text fields filled from a FormPage, and sends the edited
 * form back through GlobalState.client. onAttach requests the page from client.backup and passes
 * it to showConfig, which fills the views and then wires the ok button to save. save copies the
 * views into the same FormPage and passes it to client.loadNetwork, reporting the result in a
 * toast.
 */
package com.taltazo.manager.views.padavan;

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
import com.taltazo.manager.bean_openwrt.UbusResponse;
import com.taltazo.manager.callback.ResultCallback2;
import com.taltazo.manager.config.FormPage;
import com.taltazo.manager.config.GlobalState;
import com.taltazo.manager.logging.Logger;
import com.taltazo.manager.views.base.BaseFragment;
import com.qmuiteam.qmui.widget.QMUITopBar;

public class ModifySSFragment extends BaseFragment {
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
    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    /**
     * The FormPage last shown. save mutates this same object in place, so it must be set before
     * save runs.
     */
    FormPage config;

    @Override
    protected View createContentView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.modify_ss, null);
        ButterKnife.bind(this, root);
        initTopBar();
        return root;
    }

    private void initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mTopBar.setTitle("SS Settings").setTextColor(Color.WHITE);
    }

    @Override
    public void loadData() {
    }

    public void save() {
        // The mapping mirrors showConfig: switch to enabled, IP to value, port to hint, password
        // to suffix and method to selected label. Changing one side alone would put values in the
        // wrong field on the next round trip.
        config.setEnabled(ss_open.isChecked());
        config.setValue(input_ip.getText().toString());
        config.setHint(input_port.getText().toString());
        config.setSuffix(input_pass.getText().toString());
        config.setSelectedLabel(input_method.getText().toString());

        GlobalState.client.loadNetwork(new ResultCallback2() {
            @Override
            public void onResponse(UbusResponse response) {
                Logger.log("modify-------------------------------------------");
                // The response can arrive after the fragment has detached, when getActivity() is
                // null and no toast can be shown, so that case is only logged.
                if (getActivity() == null) {
                    Logger.log("mActivity==null");
                } else {
                    Toast.makeText(getActivity(), response.isDone() ? "修改成功" : "连接出错！",
                            Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }, config);
    }

    public void showConfig(FormPage config) {
        // The button gets its listener only here, so save is reached from the button only after
        // showConfig has run.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        this.config = config;
        // Filling the views requires ButterKnife.bind to have run in createContentView, since
        // every field used here is a bound view.
        ss_open.setChecked(this.config.isEnabled());
        input_ip.setText(this.config.getValue());
        input_pass.setText(this.config.getSuffix());
        input_port.setText(this.config.getHint());
        input_method.setText(this.config.getSelectedLabel());
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        GlobalState.client.backup(new ResultCallback2() {
            @Override
            public void onResponse(UbusResponse response) {

                // A null response, or a payload of any other type, leaves the form as inflated and
                // is only logged.
                if (response == null || !(response.getPayload() instanceof FormPage)) {
                    Logger.log("load ss config failed");
                    return;
                }
                FormPage forms = (FormPage) response.getPayload();
                showConfig(forms);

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
    public void onRetry() {
        // loadData has an empty body here, so a retry sends no request; the only fetch is the one
        // started in onAttach.
        loadData();
    }
}
