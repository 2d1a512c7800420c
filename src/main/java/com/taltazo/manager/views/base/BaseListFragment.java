package com.taltazo.manager.views.base;

import butterknife.BindView;

import com.taltazo.manager.R;
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout;

public abstract class BaseListFragment extends BaseFragment {
	@BindView(R.id.pull_to_refresh)
	public QMUIPullRefreshLayout mPullRefreshLayout;

	/**
	 * Must run after binding, or mPullRefreshLayout is null. Only the refresh event is forwarded,
	 * and onMoveTarget and onMoveRefreshView ignore the offset.
	 */
	public void initPullListener(){
		mPullRefreshLayout.setOnPullListener(new QMUIPullRefreshLayout.OnPullListener() {
			@Override
			public void onMoveTarget(int offset) {

			}

			@Override
			public void onMoveRefreshView(int offset) {

			}

			@Override
			public void onRefresh() {
				BaseListFragment.this.onRefresh();
			}
		});
	}

	public abstract void onRefresh();
}
