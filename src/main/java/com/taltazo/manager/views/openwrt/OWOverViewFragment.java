/*
 * Shows an overview screen built from router data described by a bean created from the overview
 * string resource. loadData asks the client for an update with that bean and passes the second
 * element of the result array, as text, to updateOverview. updateOverview loads that text into the
 * bean and lays its options out in sections through SettingListManager. The top bar's confirm and
 * add buttons appear only when the bean asks for them. The bean must exist before initTopBar runs,
 * and overviewList, created in initPullListener, must exist before updateOverview runs.
 */
package com.taltazo.manager.views.openwrt;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.manager.R;
import com.taltazo.manager.bean_openwrt.JsonRpcRequest;
import com.taltazo.manager.bean_openwrt.MenuItem;
import com.taltazo.manager.bean_openwrt.UbusCommonBean;
import com.taltazo.manager.bean_openwrt.UbusResponse;
import com.taltazo.manager.callback.ResultCallback2;
import com.taltazo.manager.config.GlobalState;
import com.taltazo.manager.util.ArrayUtils;
import com.taltazo.manager.views.base.BaseListFragment;
import com.taltazo.manager.views.common.NavMenuManager;
import com.taltazo.manager.views.common.SettingListManager;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import java.util.ArrayList;

import org.json.JSONException;

public class OWOverViewFragment extends BaseListFragment {
    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;
    private QMUIAlphaImageButton confirmButton;
    private QMUIAlphaImageButton addButton;

    /**
     * Built in createContentView. initTopBar reads its button flags and updateOverview loads
     * options into it.
     */
    private UbusCommonBean overviewData = null;
    private SettingListManager overviewList = null;

    @Override
    protected View createContentView() {
        View view= LayoutInflater.from(getActivity()).inflate(R.layout.fragment_grouplistview,null);
        ButterKnife.bind(this,view);
        mPullRefreshLayout.setEnabled(false);
        // Created before initTopBar, which reads isCommitButton and isAddButton from it.
        overviewData = new UbusCommonBean(ArrayUtils.getString(getContext(), R.string.overview));
        initTopBar();
        initPullListener();
        return view;
    }

    @Override
    public void initPullListener() {
        super.initPullListener();
         View.OnClickListener switchClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof QMUICommonListItemView) {
                    final QMUICommonListItemView itemView = (QMUICommonListItemView) v;
                }
            }
        };

        // Created here rather than in createContentView, so updateOverview depends on
        // initPullListener having run.
        overviewList = new SettingListManager(getContext(), mGroupListView);

    }

    private void initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });

        if( overviewData.isCommitButton() ) {
            confirmButton = mTopBar.addRightImageButton(R.mipmap.confirm, R.mipmap.confirm);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onConfirmClick();
                }
            });
        }
        if( overviewData.isAddButton() ) {
            addButton = mTopBar.addRightImageButton(R.mipmap.add, R.mipmap.add);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAddClick();
                }
            });
        }

        mTopBar.setTitle( NavMenuManager.getInstance().getTitle(getClass()) )
                .setTextColor( Color.WHITE);
    }

    private void onConfirmClick() {
    }

    private void onAddClick() {
    }

    @Override
    public void loadData() {
        showLoading();
        GlobalState.client.onUpdate(
                new ResultCallback2() {
                    @Override
                    public void onResponse(UbusResponse response) {
                        if (response.isOk() ) {
                            try {
                                // Only element 1 of the result array is used. A shorter array or a
                                // non-object there throws JSONException and shows the error toast;
                                // the appended argument is an empty JSON object.
                                updateOverview(response.getResultArray().getJSONObject(1).toString(), "{}");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                            }
                            hideLoading();
                        } else {
                            Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                            hideLoading();
                        }
                     }
                },
                (JsonRpcRequest) overviewData
        );
    }

    /**
     * Loads the options, then walks them in order. A type code 0 option attaches the current
     * section and opens a new one, other codes add a row to the open section, and modified options
     * are skipped; rows before the first section are dropped. Example: [0 WAN, 3 a, 3 b, 0 LAN, 2
     * c] gives WAN with a and b, attached when LAN opens, and LAN with c, attached after the loop.
     */
    public void updateOverview(final String response, final String appended) throws JSONException {
        overviewData.loadOptions(response, appended);
        if( overviewData.isLoaded() ) {
            ArrayList<MenuItem> options = overviewData.getOptions();
            if( options != null ) {
                String section = null;
                for ( MenuItem option : options ) {
                    int typeCode = option.getTypeCode();
                    if( option.isModified() ) continue;

                    switch (typeCode) {
                        // type 0 starts a new section
                        case 0 :
                            if(section != null) {
                                overviewList.attachSection(section);
                            }
                            section = overviewList.addSection(option.getGroup(), option.getKind());
                            break;
                        default:
                            if( section != null )
                                overviewList.addOptionItem(option, option.getCurrentValue(), section, null, null );
                            break;
                    }
                }
                // Attaches the last open section, which the loop never attaches on its own.
                overviewList.attachSection(section);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onPullRefresh() {
    }
}
