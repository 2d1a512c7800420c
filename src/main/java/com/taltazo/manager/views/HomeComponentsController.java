/*
 * Builds a home dashboard view with one line chart for download and upload speed and two ring
 * charts for CPU and memory. The constructor inflates the layout, binds the views, sets up the top
 * bar, and then runs init. init calls initCharts, which seeds and styles the chart data, and then
 * updateChartData, which turns each history list into points and hands them to the line chart. The
 * history lists, slice lists and bottom axis are static, so every instance shares them and they
 * outlive any single view. They are seeded only while empty. initCharts must run before
 * updateChartData, because it creates the Line objects that updateChartData fills.
 */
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
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SliceValue;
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
    private long lastRxBytes = 0;
    private long lastTxBytes = 0;
    /**
     * Number of zero samples seeded into each history list, so a fresh chart has x indices 0 to
     * 119.
     */
    private int sampleCount = 120;
    private Line uploadLine;
    private Line downloadLine;
    private LineChartData lineChartData ;
    private static SystemInfo sharedStatsCollector = null;
    private static SystemInfo sharedSpeedCollector = null;
    /**
     * Static, so every instance reads and extends the same samples. updateChartData plots them in
     * list order with the index as x.
     */
    private static ArrayList<Float> uploadHistory = new ArrayList<>();
    private static ArrayList<Float> downloadHistory = new ArrayList<>();
    /**
     * Static, so the bottom axis and its caption carry over to later instances. initCharts writes
     * the first caption only while the name is still null.
     */
    private static Axis chartTitle = new Axis();

    float defaultTopValue = 300;
    float defaultMaxValue = 400;
    /**
     * Passed as the top argument of Viewport.set in initCharts, so the visible y range runs from 0
     * up to 50.
     */
    long viewportBottom = 50;

    /**
     * Static slice lists shared by all instances. Each holds a used slice and a remainder slice
     * once initCharts has seeded it.
     */
    private static List<SliceValue> cpuSlices = new ArrayList<>();
    private static List<SliceValue> memSlices = new ArrayList<>();
    private PieChartData cpuPieData;
    private PieChartData memPieData;
    /**
     * Pattern with up to two decimals and no forced leading zero, so 3.14159 formats as "3.14" and
     * 0.5 as ".5".
     */
    DecimalFormat percentFormat = new DecimalFormat(".##");

    /**
     * Inflation has to come before ButterKnife.bind, which looks up the bound fields in the
     * inflated hierarchy. initTopBar and init run after binding because both use bound views.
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

    /**
     * Both overrides pass straight through to BaseLayout without adding behaviour.
     */
    @Override
    protected void dispatchHomeControl(BaseFragment toFragment) {
        super.dispatchHomeControl(toFragment);
    }

    @Override
    public void setHomeControlListener(BaseLayout.HomeControlListener listener) {
        super.setHomeControlListener(listener);
    }

    /**
     * Rebuilds both point lists from scratch on each call, using the list index as x. With the 120
     * seeded zeros, this gives points (0,0) through (119,0) for each line. lineChartData already
     * holds these same Line objects, so setting their values and reassigning the data is enough to
     * redraw.
     */
    private void updateChartData() {
        // Update download points
        List<PointValue> downloadPoints = new ArrayList<>();
        for (int i = 0; i < downloadHistory.size(); i++) {
            float value = downloadHistory.get(i);
            downloadPoints.add(new PointValue(i, value));
        }
        downloadLine.setValues(downloadPoints);

        // Update upload points
        List<PointValue> uploadPoints = new ArrayList<>();
        for (int i = 0; i < uploadHistory.size(); i++) {
            float value = uploadHistory.get(i);
            uploadPoints.add(new PointValue(i, value));
        }
        uploadLine.setValues(uploadPoints);

        // Hand the updated data to the chart
        mChart.setLineChartData(lineChartData);
    }

    /**
     * Order matters: initCharts creates downloadLine, uploadLine and lineChartData, and
     * updateChartData would fail on null lines without it.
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
        uploadLine = new Line();
        uploadLine.setColor(lecho.lib.hellocharts.util.ChartUtils.COLOR_GREEN);
        uploadLine.setHasPoints(false);
        uploadLine.setFilled(true);
        uploadLine.setStrokeWidth(1);

        // Download line
        downloadLine = new Line();
        downloadLine.setColor(lecho.lib.hellocharts.util.ChartUtils.COLOR_ORANGE);
        downloadLine.setHasPoints(false);
        downloadLine.setFilled(true);
        downloadLine.setStrokeWidth(1);

        List<Line> lines = new ArrayList<>();
        lines.add(downloadLine);
        lines.add(uploadLine);

        lineChartData = new LineChartData(lines);

        // Only sets the initial caption when none exists, so a caption written to the shared axis
        // earlier is kept.
        if (chartTitle.getName() == null)
        {
            chartTitle.setName("下载 0 Kbps  上传 0 Kbps");
        }
        chartTitle.setTextColor(lecho.lib.hellocharts.util.ChartUtils.COLOR_ORANGE);
        // The bottom axis is given no values here. It shows only its name as a caption row, with
        // grid lines and no separation line.
        chartTitle.setMaxLabelChars(4);
        chartTitle.setHasLines(true);
        chartTitle.setHasSeparationLine(false);
        lineChartData.setAxisXBottom(chartTitle);

        // The left axis colour matches the orange download line and the right axis colour matches
        // the green upload line. Both lines still share one y range.
        lineChartData.setAxisYLeft(new Axis().setName("下载 [Kbps]").setHasLines(true).setMaxLabelChars(5).setTextColor(lecho.lib.hellocharts.util.ChartUtils.COLOR_ORANGE));
        lineChartData.setAxisYRight(new Axis().setName("上传 [Kbps]").setMaxLabelChars(5).setTextColor(lecho.lib.hellocharts.util.ChartUtils.COLOR_GREEN));

        // Keeps the current left and right edges and sets the top to viewportBottom (50) and the
        // bottom to 0. The same viewport is then applied as both maximum and current, so the chart
        // opens fully zoomed out on that range.
        Viewport maximumViewport = mChart.getMaximumViewport();
        maximumViewport.set(maximumViewport.left, viewportBottom, maximumViewport.right, 0);
        mChart.setMaximumViewport(maximumViewport);
        mChart.setCurrentViewport(maximumViewport);

        // The first slice is the used share at 0 and the second is the rest at 100, so a fresh
        // ring reads as fully free. Seeding is skipped when the static list already holds slices.
        if (memSlices.size() == 0)
        {
            memSlices.add(new SliceValue(0, lecho.lib.hellocharts.util.ChartUtils.COLOR_ORANGE));
            memSlices.add(new SliceValue(100, lecho.lib.hellocharts.util.ChartUtils.DEFAULT_COLOR));
        }

        memPieData = new PieChartData(memSlices);
        memPieData.setHasLabels(true);
        memPieData.setHasLabelsOnlyForSelected(true);
        memPieData.setHasLabelsOutside(true);
        memPieData.setHasCenterCircle(true);
        memPieData.setCenterText1("内存");
        // Converts the dimension from pixels to sp using scaledDensity. For example, 24 px at a
        // scaledDensity of 2 gives 12 sp.
        memPieData.setCenterText1FontSize(lecho.lib.hellocharts.util.ChartUtils.px2sp( getResources().getDisplayMetrics().scaledDensity, (int)getResources().getDimension(R.dimen.font_size_12)));
        memPieData.setCenterText1Color(lecho.lib.hellocharts.util.ChartUtils.DEFAULT_COLOR);
        // Starts at "0%", matching the seeded used slice of 0.
        memPieData.setCenterText2("0%");
        memPieData.setCenterText2FontSize(lecho.lib.hellocharts.util.ChartUtils.px2sp( getResources().getDisplayMetrics().scaledDensity, (int)getResources().getDimension(R.dimen.font_size_12)));
        memPieData.setCenterText2Color(lecho.lib.hellocharts.util.ChartUtils.DEFAULT_COLOR);
        memChart.setPieChartData(memPieData);

        // Same seeding rule as for memory. The static CPU slices are added only once across all
        // instances.
        if (cpuSlices.size() == 0)
        {
            cpuSlices.add(new SliceValue(0, lecho.lib.hellocharts.util.ChartUtils.COLOR_ORANGE));
            cpuSlices.add(new SliceValue(100, lecho.lib.hellocharts.util.ChartUtils.DEFAULT_COLOR));
        }

        cpuPieData = new PieChartData(cpuSlices);
        cpuPieData.setHasLabels(true);
        cpuPieData.setHasLabelsOnlyForSelected(true);
        cpuPieData.setHasLabelsOutside(true);
        cpuPieData.setHasCenterCircle(true);
        cpuPieData.setCenterText1("CPU");
        cpuPieData.setCenterText1FontSize(lecho.lib.hellocharts.util.ChartUtils.px2sp( getResources().getDisplayMetrics().scaledDensity, (int)getResources().getDimension(R.dimen.font_size_12)));
        cpuPieData.setCenterText1Color(lecho.lib.hellocharts.util.ChartUtils.DEFAULT_COLOR);
        cpuPieData.setCenterText2("0%");
        cpuPieData.setCenterText2FontSize(lecho.lib.hellocharts.util.ChartUtils.px2sp( getResources().getDisplayMetrics().scaledDensity, (int)getResources().getDimension(R.dimen.font_size_12)));
        cpuPieData.setCenterText2Color(lecho.lib.hellocharts.util.ChartUtils.DEFAULT_COLOR);
        cpuChart.setPieChartData(cpuPieData);
    }
}
