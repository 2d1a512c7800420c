/*
 * Fills the five bound view fields of HomeComponentsController from a source view by id, and nulls
 * them again on unbind.
 */
package com.taltazo.manager.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltazo.manager.R;
import com.qmuiteam.qmui.widget.QMUITopBar;

import lecho.lib.hellocharts.view.LineChartView;
import lecho.lib.hellocharts.view.PieChartView;

public class HomeComponentsController_ViewBinding implements Unbinder
{
  private HomeComponentsController target;

  @UiThread
  public HomeComponentsController_ViewBinding(HomeComponentsController target, View source)
  {
    this.target = target;

    // Each lookup finds the id under source and casts it to the given class. The quoted field name
    // is used in the error raised when the view is missing or has the wrong type.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.mChart = Utils.findRequiredViewAsType(source, R.id.chart, "field 'mChart'", LineChartView.class);
    target.cpuChart = Utils.findRequiredViewAsType(source, R.id.cpu, "field 'cpuChart'", PieChartView.class);
    target.memChart = Utils.findRequiredViewAsType(source, R.id.mem, "field 'memChart'", PieChartView.class);
    target.memText = Utils.findRequiredViewAsType(source, R.id.memtx1, "field 'memText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind()
  {
    HomeComponentsController target = this.target;
    // target is cleared before the fields, so a second unbind call throws here instead of nulling
    // the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mChart = null;
    target.cpuChart = null;
    target.memChart = null;
    target.memText = null;
  }
}
