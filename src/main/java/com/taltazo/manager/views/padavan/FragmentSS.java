package com.taltazo.manager.views.padavan;

import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.manager.R;
import com.taltazo.manager.base.ResultCallback;
import com.taltazo.manager.bean_openwrt.UbusResponse;
import com.taltazo.manager.callback.ResultCallback2;
import com.taltazo.manager.config.FormPage;
import com.taltazo.manager.config.GlobalState;
import com.taltazo.manager.logging.ThemeColors;
import com.taltazo.manager.util.FileUtil;
import com.taltazo.manager.views.base.BaseListFragment;
import com.taltazo.manager.views.common.NavMenuManager;
import com.taltazo.manager.views.common.PageEntry;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import java.util.HashMap;

/**
 * Row lookup is by string key in mItemMap, and click dispatch is by the Integer tag on each row,
 * so both must stay consistent when rows are added.
 */
public class FragmentSS extends BaseListFragment {
	@BindView(R.id.topbar)
	QMUITopBar mTopBar;
	@BindView(R.id.groupListView)
	QMUIGroupListView mGroupListView;

	/**
	 * Null until the first successful load; the click listener and saveConfig both treat null as
	 * "nothing loaded yet".
	 */
	private FormPage mSsConfig;
	/**
	 * Filled in initPullListener, so every method that reads it assumes that method has already
	 * run.
	 */
	private HashMap<String,QMUICommonListItemView> mItemMap;
	private PageEntry mThemeConfig;

	@Override
	protected View createView() {
		// ButterKnife must bind before initTopBar and initPullListener, because both use mTopBar
		// or mGroupListView.
		View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_grouplistview, null);
		ButterKnife.bind(this, root);
		mThemeConfig = NavMenuManager.getInstance().findItem(this.getClass());
		initTopBar();
		initPullListener();
		return root;
	}

	@Override
	public void initPullListener() {
		super.initPullListener();

		// A fresh map is created here, so calling this again would drop references to rows already
		// added to the list.
		mItemMap = new HashMap<>();

		QMUICommonListItemView itemWithState = mGroupListView.createItemView("状态");
		itemWithState.getTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16));
		itemWithState.getDetailTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16));
		// Tag 0 reaches the switch branch, which does nothing; the switch state is only read in
		// saveConfig.
		itemWithState.setTag(Integer.valueOf(0));
		itemWithState.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
		mItemMap.put("state", itemWithState);

		QMUICommonListItemView itemType = mGroupListView.createItemView("代理类型");
		itemType.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
		itemType.getTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16));
		itemType.getDetailTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16));
		itemType.setTag(Integer.valueOf(6));
		itemType.setDetailText("");
		mItemMap.put("type",itemType);

		QMUICommonListItemView itemMode = mGroupListView.createItemView("工作模式");
		itemMode.getTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16));
		itemMode.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
		itemMode.getDetailTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16));
		itemMode.setTag(Integer.valueOf(5));
		itemMode.setDetailText("");
		mItemMap.put("mode",itemMode);

		QMUICommonListItemView itemIP = mGroupListView.createItemView("地址");
		itemIP.getTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16));
		itemIP.getDetailTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16));
		itemIP.setTag(Integer.valueOf(1));
		itemIP.setDetailText("");
		mItemMap.put("ip",itemIP);

		QMUICommonListItemView itemPort = mGroupListView.createItemView("端口");
		itemPort.getTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16));
		itemPort.getDetailTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16));
		itemPort.setTag(Integer.valueOf(2));
		itemPort.setDetailText("");
		mItemMap.put("port",itemPort);

		QMUICommonListItemView itemPass = mGroupListView.createItemView("密码");
		itemPass.getTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16));
		itemPass.getDetailTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16));
		itemPass.setTag(Integer.valueOf(3));
		itemPass.setDetailText("");
		// Masks the password row's shown value; the same flag pair (1 | 128 = 129) is passed to
		// showEditDialog for this row.
		itemPass.getDetailTextView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mItemMap.put("pass",itemPass);

		QMUICommonListItemView itemMethod = mGroupListView.createItemView("加密");
		itemMethod.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
		itemMethod.getTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16));
		itemMethod.getDetailTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16));
		itemMethod.setTag(Integer.valueOf(4));
		itemMethod.setDetailText("");
		mItemMap.put("method",itemMethod);

		QMUICommonListItemView itemProtocol = mGroupListView.createItemView("协议插件");
		itemProtocol.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
		itemProtocol.getTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16));
		itemProtocol.getDetailTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16));
		itemProtocol.setTag(Integer.valueOf(7));
		itemProtocol.setDetailText("");
		mItemMap.put("protocol",itemProtocol);
		itemProtocol.setVisibility(View.GONE);

		QMUICommonListItemView itemProtocolCustom = mGroupListView.createItemView("协议参数");
		itemProtocolCustom.getTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16));
		itemProtocolCustom.getDetailTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16));
		itemProtocolCustom.setTag(Integer.valueOf(8));
		itemProtocolCustom.setDetailText("");
		mItemMap.put("protocolCustom",itemProtocolCustom);
		itemProtocolCustom.setVisibility(View.GONE);

		QMUICommonListItemView itemObfs = mGroupListView.createItemView("混淆插件");
		itemObfs.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
		itemObfs.getTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16));
		itemObfs.getDetailTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16));
		itemObfs.setTag(Integer.valueOf(9));
		itemObfs.setDetailText("");
		mItemMap.put("obfs",itemObfs);
		itemObfs.setVisibility(View.GONE);

		QMUICommonListItemView itemObfsCustom = mGroupListView.createItemView("混淆参数");
		itemObfsCustom.getTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16));
		itemObfsCustom.getDetailTextView().setTextSize(FileUtil.getAxisTextSize(getContext(), R.dimen.font_size_16));
		itemObfsCustom.setTag(Integer.valueOf(10));
		itemObfsCustom.setDetailText("");
		mItemMap.put("obfsCustom",itemObfsCustom);
		itemObfsCustom.setVisibility(View.GONE);



		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v instanceof QMUICommonListItemView) {
					QMUICommonListItemView itemView = ((QMUICommonListItemView)v);
					// Tags 1 to 3 (address, port, password) stay editable before a config loads,
					// since they only change row text; tags from 4 up need mSsConfig for their
					// choice lists or callbacks.
					if (mSsConfig == null && (int)itemView.getTag() >= 4) {
						return;
					}
					switch ((int)itemView.getTag()) {
						case 0: // state
							break;
						case 1: // address
						case 2: // port
							// No callback here: the edited text stays in the row and is copied
							// into mSsConfig by saveConfig.
							showEditDialog(1, itemView.getText().toString(), itemView.getDetailText().toString(), itemView, null);
							break;
						case 3:
							// 129 is TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD, matching the
							// password row's input type.
							showEditDialog(129, itemView.getText().toString(), itemView.getDetailText().toString(), itemView, null);
							break;
						case 4:
							// Method also has no callback; saveConfig later stores the row's
							// detail text with setSelectedLabel.
							showChoiceDialog(mSsConfig.getLabels(), itemView, null);
							break;
						case 5:
							// The chosen position goes straight into mSsConfig, so saveConfig does
							// not need to read the mode row.
							showChoiceDialog(mSsConfig.getTexts(),itemView, new ResultCallback() {
								@Override
								public void onResult(Object result) {
									mSsConfig.setSelectedPosition((int)result);
								}
							});
							break;
						case 6:
							showChoiceDialog(mSsConfig.getIndexedLabels(),itemView, new ResultCallback() {
								@Override
								public void onResult(Object result) {
									mSsConfig.setSelectedIndex((int)result);
									updateVisibility();
								}
							});
							break;
						case 7:
							showChoiceDialog(mSsConfig.getChoices(),itemView, new ResultCallback() {
								@Override
								public void onResult(Object result) {
									// The callback result is a list position; it is turned back
									// into the string from the same getChoices list before storing
									// it.
									mSsConfig.setFormName((String) mSsConfig.getChoices().get((int)result));
								}
							});
							break;
						case 8:
							// The free-text result is converted with String.valueOf and stored
							// immediately, unlike the address and port edits.
							showEditDialog(1, itemView.getText().toString(), itemView.getDetailText().toString(),itemView, new ResultCallback() {
								@Override
								public void onResult(Object result) {
									mSsConfig.setFormDefault(String.valueOf(result));
								}
							});
							break;
						case 9:
							// Same index-to-string lookup as the protocol choice, but against
							// getValues and stored as the form extra.
							showChoiceDialog(mSsConfig.getValues(),itemView, new ResultCallback() {
								@Override
								public void onResult(Object result) {
									mSsConfig.setFormExtra((String) mSsConfig.getValues().get((int)result));
								}
							});
							break;
						case 10:
							showEditDialog(1, itemView.getText().toString(), itemView.getDetailText().toString(),itemView, new ResultCallback() {
								@Override
								public void onResult(Object result) {
									mSsConfig.setFormExtra2(String.valueOf(result));
								}
							});
							break;
					}
				}
			}
		};

		// The state row gets no click listener because its switch carries the value; the other ten
		// rows share one listener.
		QMUIGroupListView.newSection(getContext())
				.addItemView(itemWithState, null)
				.addItemView(itemType, listener)
				.addItemView(itemMode, listener)
				.addItemView(itemIP, listener)
				.addItemView(itemPort, listener)
				.addItemView(itemPass, listener)
				.addItemView(itemMethod, listener)
				.addItemView(itemProtocol, listener)
				.addItemView(itemProtocolCustom, listener)
				.addItemView(itemObfs, listener)
				.addItemView(itemObfsCustom, listener)
				.addTo(mGroupListView);
	}

	/**
	 * The back button pops this fragment, and the confirm button triggers saveConfig; the title
	 * comes from the nav menu entry for this class.
	 */
	private void initTopBar() {
		mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popBackStack();
			}
		});

		mTopBar.addRightImageButton(R.mipmap.confirm,R.mipmap.confirm)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						saveConfig();
					}
				});
		mTopBar.setTitle(NavMenuManager.getInstance().getTitle(this.getClass())).setTextColor(ThemeColors.TEXT_WHITE);
	}

	/**
	 * Returns without feedback when nothing is loaded yet, since there is no FormPage to send.
	 */
	private void saveConfig(){
		if (mSsConfig == null) {
			return;
		}
		showLoading();
		mSsConfig.setEnabled(mItemMap.get("state").getSwitch().isChecked());
		mSsConfig.setValue(mItemMap.get("ip").getDetailText().toString());
		mSsConfig.setHint(mItemMap.get("port").getDetailText().toString());
		mSsConfig.setSuffix(mItemMap.get("pass").getDetailText().toString());
		mSsConfig.setSelectedLabel(mItemMap.get("method").getDetailText().toString());

		// The loading indicator is cleared on every response, whether the call finished or not.
		GlobalState.client.loadNetwork(new ResultCallback2() {
			@Override
			public void onResponse(UbusResponse response) {
				hideLoading();
				if(response.isDone()){
					Toast.makeText(getActivity(),"修改成功,请等待SS重启。",Toast.LENGTH_SHORT).show();
				}
				else{
					Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
				}
			}
		}, mSsConfig);

	}

	/**
	 * Used for the first load; a response that is done but whose status is not "ok" shows the
	 * server's message instead of binding.
	 */
	public void loadConfig() {
		showLoading();
		GlobalState.client.backup(new ResultCallback2() {
			@Override
			public void onResponse(UbusResponse response) {
				hideLoading();
				if(response.isDone()){
					FormPage formConfig = (FormPage) response.getPayload();
					if(formConfig.status.equals("ok")){
						bindConfig(formConfig);
					}
					else{
						Toast.makeText(getContext(), formConfig.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
				else{
					Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Does the same request as loadConfig but ends the pull-to-refresh animation instead of the
	 * loading indicator.
	 */
	@Override
	public void onRefresh() {
		GlobalState.client.backup(new ResultCallback2() {
			@Override
			public void onResponse(UbusResponse response) {
				mPullRefreshLayout.finishRefresh();
				if(response.isDone()){
					FormPage formConfig = (FormPage) response.getPayload();
					if(formConfig.status.equals("ok")){
						bindConfig(formConfig);
					}
					else{
						Toast.makeText(getContext(), formConfig.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
				else{
					Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Replaces mSsConfig with the new page and overwrites every row, including edits not yet
	 * saved.
	 */
	public void bindConfig(FormPage formConfig){
		this.mSsConfig = formConfig;
		mItemMap.get("state").getSwitch().setChecked(formConfig.isEnabled());
		mItemMap.get("type").setDetailText(formConfig.getCurrentLabel());
		mItemMap.get("mode").setDetailText(formConfig.getSelectedText());
		mItemMap.get("ip").setDetailText(formConfig.getValue());
		mItemMap.get("pass").setDetailText(formConfig.getSuffix());
		mItemMap.get("port").setDetailText(formConfig.getHint());
		mItemMap.get("method").setDetailText(formConfig.getSelectedLabel());
		mItemMap.get("protocol").setDetailText(formConfig.getFormName());
		mItemMap.get("protocolCustom").setDetailText(formConfig.getFormDefault());
		mItemMap.get("obfs").setDetailText(formConfig.getFormExtra());
		mItemMap.get("obfsCustom").setDetailText(formConfig.getFormExtra2());
		// Must follow the assignment of mSsConfig, because updateVisibility reads its selected
		// index.
		updateVisibility();
	}

	// Protocol and obfuscation items are hidden for proxy type 0
	private void updateVisibility(){
		// Requires a non-null mSsConfig; its callers are bindConfig and the type-choice callback,
		// which only runs after the listener's null check.
		if(mSsConfig.getSelectedIndex() == 0){

			mItemMap.get("protocol").setVisibility(View.GONE);
			mItemMap.get("protocolCustom").setVisibility(View.GONE);
			mItemMap.get("obfs").setVisibility(View.GONE);
			mItemMap.get("obfsCustom").setVisibility(View.GONE);
		}
		else{
			mItemMap.get("protocol").setVisibility(View.VISIBLE);
			mItemMap.get("protocolCustom").setVisibility(View.VISIBLE);
			mItemMap.get("obfs").setVisibility(View.VISIBLE);
			mItemMap.get("obfsCustom").setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Loading is deferred until the fragment is lazily shown, not done in createView.
	 */
	@Override
	public void onLazyLoad() {
		loadConfig();
	}
}
