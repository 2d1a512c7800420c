/*
 * Connects HomeChartFragment's annotated fields to views in an inflated layout and releases them
 * again. The constructor looks up each view by id in source and assigns it to its field.
 * findRequiredViewAsType fails when an id is missing or the view has another type, and its message
 * names the field. unbind clears the target reference first and then every field, so the fragment
 * cannot use stale views.
 */
package com.taltazo.manager.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltazo.manager.R;
import com.qmuiteam.qmui.widget.QMUIFontFitTextView;
import com.qmuiteam.qmui.widget.QMUITopBar;

import lecho.lib.hellocharts.view.LineChartView;
import lecho.lib.hellocharts.view.PieChartView;

public class HomeChartFragment_ViewBinding implements Unbinder {
  private HomeChartFragment target;

  @UiThread
  public HomeChartFragment_ViewBinding(HomeChartFragment target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.mChart = Utils.findRequiredViewAsType(source, R.id.chart, "field 'mChart'", LineChartView.class);
    target.cpuChart = Utils.findRequiredViewAsType(source, R.id.cpu, "field 'cpuChart'", PieChartView.class);
    target.memChart = Utils.findRequiredViewAsType(source, R.id.mem, "field 'memChart'", PieChartView.class);
    target.memText = Utils.findRequiredViewAsType(source, R.id.memtx1, "field 'memText'", TextView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView1, "field 'mRecyclerView'", RecyclerView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.router_title, "field 'titleView'", QMUIFontFitTextView.class);
    target.netInfo = Utils.findRequiredViewAsType(source, R.id.netinfo2, "field 'netInfo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeChartFragment target = this.target;
    // A second unbind finds the target already cleared and throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mChart = null;
    target.cpuChart = null;
    target.memChart = null;
    target.memText = null;
    target.status = null;
    target.mRecyclerView = null;
    target.titleView = null;
    target.netInfo = null;
  }
}
