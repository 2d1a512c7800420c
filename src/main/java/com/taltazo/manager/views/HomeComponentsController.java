package com.taltazo.manager.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.manager.R;
import com.taltazo.manager.config.SystemInfo;
import com.taltazo.manager.logging.ThemeColors;
import com.taltazo.manager.views.base.BaseFragment;
import com.taltazo.manager.views.base.BaseLayout;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.model.b;
import lecho.lib.hellocharts.model.j;
import lecho.lib.hellocharts.model.k;
import lecho.lib.hellocharts.model.l;
import lecho.lib.hellocharts.model.m;
import lecho.lib.hellocharts.model.o;
import lecho.lib.hellocharts.view.LineChartView;
import lecho.lib.hellocharts.view.PieChartView;

public class HomeComponentsController extends BaseLayout
{
    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    @BindView(R.id.chart)
    LineChartView mChart;
    @BindView(R.id.cpu)
    PieChartView cpuChart;
    @BindView(R.id.mem)
    PieChartView memChart;
    @BindView(R.id.memtx1)
    TextView memText;
    /**
     * Persists between calls only as long as this instance; the histories and chart title below
     * are static and shared by every instance.
     */
    private long lastRxBytes = 0;
    private long lastTxBytes = 0;
    private int sampleCount = 120;
    private j uploadLine;
    private j downloadLine;
    private k lineChartData ;
    private static SystemInfo sharedStatsCollector = null;
    private static SystemInfo sharedSpeedCollector = null;
    /**
     * Static, so the history survives this view being rebuilt; initCharts only seeds it when
     * empty. The index in the list becomes the x value when the chart is drawn.
     */
    private static ArrayList<Float> uploadHistory = new ArrayList<>();
    private static ArrayList<Float> downloadHistory = new ArrayList<>();
    private static b chartTitle = new b();

    float defaultTopValue = 300;
    float defaultMaxValue = 400;
    long viewportBottom = 50;

    private static List<o> cpuSlices = new ArrayList<>();
    private static List<o> memSlices = new ArrayList<>();
    private l cpuPieData;
    private l memPieData;
    DecimalFormat percentFormat = new DecimalFormat(".##");

    /**
     * Inflate before bind so the bound views exist, and bind before initTopBar and init, which
     * both use them.
     */
    public HomeComponentsController(Context context)
    {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.home_layout, this);
        ButterKnife.bind(this);

        initTopBar();

        init();
    }
    @Override
    protected String getTitle()
    {
        return "Home";
    }

    public void initTopBar()
    {
        mTopBar.setTitle(getTitle()).setTextColor(ThemeColors.titleColor);

        mTopBar.addRightImageButton(R.mipmap.icon_topbar_about, R.id.topbar_right_about_button).
                setOnClickListener(new OnClickListener()
        {
                    @Override
                    public void onClick(View v)
                    {
                    }
        });
    }

    @Override
    protected void dispatchHomeControl(BaseFragment toFragment) {
        super.dispatchHomeControl(toFragment);
    }

    @Override
    public void setHomeControlListener(BaseLayout.HomeControlListener listener) {
        super.setHomeControlListener(listener);
    }

    /**
     * Rebuilds every point from the history lists on each call. The x value is the list index, so
     * points are evenly spaced oldest first; with 120 samples x runs from 0 to 119.
     */
    private void updateChartData() {
        // Update download points
        List<m> downloadPoints = new ArrayList<>();
        for (int i = 0; i < downloadHistory.size(); i++) {
            float value = downloadHistory.get(i);
            downloadPoints.add(new m(i, value));
        }
        downloadLine.a(downloadPoints);

        // Update upload points
        List<m> uploadPoints = new ArrayList<>();
        for (int i = 0; i < uploadHistory.size(); i++) {
            float value = uploadHistory.get(i);
            uploadPoints.add(new m(i, value));
        }
        uploadLine.a(uploadPoints);

        // Hand the updated data to the chart
        mChart.setLineChartData(lineChartData);
    }

    /**
     * initCharts must run first: it seeds empty histories and creates the lines that
     * updateChartData fills.
     */
    private void init() {
        initCharts();
        updateChartData();
    }

    private void initCharts() {
        // Initialize data if empty
        if (downloadHistory.size() == 0) {
            for (int i = 0; i < sampleCount; i++) {
                downloadHistory.add(0f);
                uploadHistory.add(0f);
            }
        }

        // Upload line
        uploadLine = new j();
        uploadLine.a(lecho.lib.hellocharts.h.b.e);
        uploadLine.a(false);
        uploadLine.b(true);
        uploadLine.b(1);

        // Download line
        downloadLine = new j();
        downloadLine.a(lecho.lib.hellocharts.h.b.f);
        downloadLine.a(false);
        downloadLine.b(true);
        downloadLine.b(1);

        // The chart data holds these two line objects, so later point updates go through it
        // without being re-added.
        List<j> lines = new ArrayList<>();
        lines.add(downloadLine);
        lines.add(uploadLine);

        lineChartData = new k(lines);

        // chartTitle is static, so text set by an earlier instance is kept; the initial text is
        // applied only when none is set yet.
        if (chartTitle.b() == null)
        {
            chartTitle.a("下载 0 Kbps  上传 0 Kbps");
        }
        chartTitle.a(lecho.lib.hellocharts.h.b.f);
        chartTitle.b(4);
        chartTitle.a(true);
        chartTitle.c(false);
        lineChartData.a(chartTitle);

        lineChartData.b(new b().a("下载 [Kbps]").a(true).b(5).a(lecho.lib.hellocharts.h.b.f));
        lineChartData.c(new b().a("上传 [Kbps]").b(5).a(lecho.lib.hellocharts.h.b.e));

        // The adjusted viewport is used as both the maximum and the current viewport, so the chart
        // starts out showing the whole adjusted range.
        Viewport maximumViewport = mChart.getMaximumViewport();
        maximumViewport.a(maximumViewport.a, viewportBottom, maximumViewport.c, 0);
        mChart.setMaximumViewport(maximumViewport);
        mChart.setCurrentViewport(maximumViewport);

        // The slice lists are static and seeded only once, with values 0 and 100. A rebuilt view
        // reuses the existing entries.
        if (memSlices.size() == 0)
        {
            memSlices.add(new o(0, lecho.lib.hellocharts.h.b.f));
            memSlices.add(new o(100, lecho.lib.hellocharts.h.b.a));
        }

        memPieData = new l(memSlices);
        memPieData.a(true);
        memPieData.b(true);
        memPieData.c(true);
        memPieData.d(true);
        memPieData.a("内存");
        memPieData.b(lecho.lib.hellocharts.h.b.c( getResources().getDisplayMetrics().scaledDensity, (int)getResources().getDimension(R.dimen.font_size_12)));
        memPieData.a(lecho.lib.hellocharts.h.b.a);
        memPieData.b("0%");
        memPieData.d(lecho.lib.hellocharts.h.b.c( getResources().getDisplayMetrics().scaledDensity, (int)getResources().getDimension(R.dimen.font_size_12)));
        memPieData.c(lecho.lib.hellocharts.h.b.a);
        memChart.setPieChartData(memPieData);

        if (cpuSlices.size() == 0)
        {
            cpuSlices.add(new o(0, lecho.lib.hellocharts.h.b.f));
            cpuSlices.add(new o(100, lecho.lib.hellocharts.h.b.a));
        }

        cpuPieData = new l(cpuSlices);
        cpuPieData.a(true);
        cpuPieData.b(true);
        cpuPieData.c(true);
        cpuPieData.d(true);
        cpuPieData.a("CPU");
        cpuPieData.b(lecho.lib.hellocharts.h.b.c( getResources().getDisplayMetrics().scaledDensity, (int)getResources().getDimension(R.dimen.font_size_12)));
        cpuPieData.a(lecho.lib.hellocharts.h.b.a);
        cpuPieData.b("0%");
        cpuPieData.d(lecho.lib.hellocharts.h.b.c( getResources().getDisplayMetrics().scaledDensity, (int)getResources().getDimension(R.dimen.font_size_12)));
        cpuPieData.c(lecho.lib.hellocharts.h.b.a);
        cpuChart.setPieChartData(cpuPieData);
    }
}
