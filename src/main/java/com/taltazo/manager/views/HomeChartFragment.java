/*
 * Builds the home dashboard: a line chart of download and upload speed, memory and CPU pie charts,
 * a status line, a traffic summary and a three-column grid of shortcut pages. Samples arrive
 * through onDataReceived. Tag 0 carries traffic counters, which become speed points. Tag 1 carries
 * system info, which updates the pies, the status text and the title. Histories, pie slices and
 * the latest samples live on the hosting MainActivity rather than here, so they survive a rebuild
 * of the fragment, and buildCharts seeds them only when they are empty. onCreate has to run before
 * createView so the router title from the arguments reaches the top bar.
 */
package com.taltazo.manager.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.CornerPathEffect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.manager.MainActivity;
import com.taltazo.manager.R;
import com.taltazo.manager.config.BaseModel;
import com.taltazo.manager.config.GlobalState;
import com.taltazo.manager.config.SystemInfo;
import com.taltazo.manager.config.TrafficStats;
import com.taltazo.manager.bean_openwrt.UbusResponse;
import com.taltazo.manager.logging.AppMode;
import com.taltazo.manager.logging.Logger;
import com.taltazo.manager.logging.ThemeColors;
import com.taltazo.manager.util.RouterPrefs;
import com.taltazo.manager.util.FileUtil;
import com.taltazo.manager.util.ArrayUtils;
import com.taltazo.manager.views.base.BaseFragment;
import com.taltazo.manager.views.base.BaseFragment2;
import com.taltazo.manager.views.base.WebTopFragment;
import com.taltazo.manager.views.common.NavMenuManager;
import com.taltazo.manager.views.common.BaseViewHolder;
import com.taltazo.manager.views.common.DividerDecoration;
import com.taltazo.manager.views.common.PageEntry;
import com.taltazo.manager.views.adapter.ListRecyclerAdapter;
import com.taltazo.manager.views.openwrt.OWWirelessTopFragment;
import com.taltazo.manager.views.openwrt.OpenWrtWebTopFragment;
import com.taltazo.manager.base.ResultCallback;
import com.taltazo.manager.callback.ResultCallback2;
import com.qmuiteam.qmui.widget.QMUIFontFitTextView;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.view.LineChartView;
import lecho.lib.hellocharts.view.PieChartView;

public class HomeChartFragment extends BaseFragment2 {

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

    @BindView(R.id.status)
    TextView status;


    @BindView(R.id.recyclerView1)
    RecyclerView mRecyclerView;

    @BindView(R.id.router_title)
    QMUIFontFitTextView titleView;

    @BindView(R.id.netinfo2)
    TextView netInfo;

    /**
     * X-axis style for the line chart; buildCharts sets it up and attaches it once.
     */
    private Axis axisStyle = new Axis();
    /**
     * The upload series is filled from the activity's loadHistory and the download series from its
     * memoryHistory; lineData holds both and is handed to the chart again on every refresh.
     */
    private Line uploadSeries;
    private Line downloadSeries;
    private LineChartData lineData;

    private PieChartData cpuPieData;
    private PieChartData memPieData;


    /**
     * Traffic counters from the previous sample. A value of 0 means no sample has arrived yet, so
     * the first traffic sample only records a baseline and plots nothing.
     */
    private long lastRxBytes = 0;
    private long lastTxBytes = 0;
    /**
     * Length of each speed history; once it is full, the oldest point is dropped before a new one
     * is added.
     */
    private int maxPoints = 28;
    /**
     * Top of the Y range that buildCharts pins the chart viewport to, with 0 as the bottom.
     */
    private long maxViewportTop = 50;
    /**
     * Prints up to two decimals with no forced leading zero, so 0.5 prints as ".5" and 256.0 as
     * "256".
     */
    private DecimalFormat decimalFormat = new DecimalFormat(".##");
    //网速单位，true表示Kbps，否则KB/s
    private boolean kbpsMode = true;

    /**
     * Created on the first pie tap and reused for both pies afterwards.
     */
    private com.qmuiteam.qmui.widget.popup.QMUIPopup popup;
    private TextView popupText;

    /**
     * Placeholder only; onCreate overwrites it with the "json" argument, which is null if that key
     * is absent.
     */
    private String routerTitle = "[My Router]";

    private MainActivity activity = null;


    @Override
    protected View createView() {


        // The host must be a MainActivity, or this cast throws; all shared chart state is read
        // through it.
        activity = (MainActivity) getBaseActivity();
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.workspace, null);
        // Must come before every step below, since they all touch bound views.
        ButterKnife.bind(this, content);

        SharedPreferences routerPrefs = RouterPrefs.getRouterPrefs(getContext());
        // Only the exact value "kbps", which is also the default when the key is unset, selects
        // Kbps; any other stored string selects KB/s. This has to be read before initCharts,
        // because buildCharts puts the unit into the axis names.
        kbpsMode = routerPrefs.getString("isKbps", "kbps").equals("kbps");

        initTopBar();
        initCharts();
        initRecyclerView();

        Logger.log("createView HomeChartFragment");

        // Mode 0 shows the CPU pie and mode 1 swaps it for the status text; any other mode leaves
        // the visibility set by the layout.
        if (AppMode.mode == 0) {
            status.setVisibility(View.GONE);
            cpuChart.setVisibility(View.VISIBLE);
        } else if (AppMode.mode == 1) {
            if (activity.systemInfo != null) {
                status.setText(activity.systemInfo.getStatusText());
            }
            status.setVisibility(View.VISIBLE);
            cpuChart.setVisibility(View.GONE);
        }

        // Fills the speed and memory text at once; it reads statusInfo and systemInfo from the
        // activity, so both must already be set.
        updateNetInfo();

        return content;
    }

    private void initTopBar() {
        mTopBar.setTitle("首页").setTextColor(ThemeColors.primary);
        mTopBar.setBackgroundDividerEnabled(false);

        // Wraps the title in brackets; routerTitle already holds the argument value because the
        // lifecycle runs onCreate before createView.
        this.titleView.setText("[" + this.routerTitle + "]");
    }

    private void initCharts() {

        // Order matters: buildCharts creates the series and lineData that refreshChartData then
        // fills.
        buildCharts();
        refreshChartData();

    }

    public void setRouterTitle(String routerTitle) {
        // Skips the redundant setText when the title is unchanged; titleView must already be
        // bound, so this only works after createView.
        if (!this.routerTitle.equals(routerTitle)) {
            this.routerTitle = routerTitle;
            this.titleView.setText("[" + this.routerTitle + "]");
        }
    }

    /**
     * Rebuilds both series from the activity histories, with x as the list index and y as the
     * stored value times 8. Example: an Rx delta of 30720 bytes is stored as 30720/1024/3 = 10 in
     * Kbps mode and plotted as 80; in KB/s mode it is stored as 1.25 and plotted as 10.
     */
    private void refreshChartData() {

        List<PointValue> values = new ArrayList<>();
        for (int i = 0; i < activity.memoryHistory.size(); ++i) {
            float val = activity.memoryHistory.get(i) * 8;
            // Negative values, such as from a counter that reads lower than the previous sample,
            // are clamped to 0.
            if (val < 0) {
                val = 0;
            }
            values.add(new PointValue(i, val));
        }
        downloadSeries.setValues(values);
        values = new ArrayList<>();
        for (int i = 0; i < activity.loadHistory.size(); ++i) {
            float val = activity.loadHistory.get(i) * 8;
            if (val < 0) {
                val = 0;
            }
            values.add(new PointValue(i, val));
        }
        uploadSeries.setValues(values);


        // Replaces the axis names set in buildCharts with the running totals. This happens on
        // every refresh, including the first one in initCharts, so statusInfo must be non-null
        // from createView on.
        lineData.getAxisYLeft().setName("总下载 [" + activity.statusInfo.getTotalRxText() + "]");
        lineData.getAxisYRight().setName("总上传 [" + activity.statusInfo.getTotalTxText() + "]");
        mChart.setLineChartData(lineData);


    }

    private void buildCharts() {

        // Seeds both histories with maxPoints zeros so the chart starts at full width; only
        // memoryHistory is checked, so the two lists are expected to stay the same length.
        if (this.activity.memoryHistory.size() == 0) {
            for (int v = 0; v < maxPoints; ++v) {
                this.activity.memoryHistory.add(0f);
                this.activity.loadHistory.add(0f);
            }
        }

        uploadSeries = new Line();

        uploadSeries.setColor(lecho.lib.hellocharts.util.ChartUtils.COLOR_GREEN);
        uploadSeries.setHasPoints(true);
        uploadSeries.setPointRadius(1);
        uploadSeries.setFilled(true);
        uploadSeries.setStrokeWidth(2);
        uploadSeries.setPathEffect(new CornerPathEffect(lecho.lib.hellocharts.util.ChartUtils.dp2px(this.getResources().getDisplayMetrics().scaledDensity, 16)));

        downloadSeries = new Line();

        downloadSeries.setColor(lecho.lib.hellocharts.util.ChartUtils.COLOR_ORANGE);
        downloadSeries.setHasPoints(true);
        downloadSeries.setPointRadius(1);
        downloadSeries.setFilled(true);
        downloadSeries.setStrokeWidth(2);
        downloadSeries.setPathEffect(new CornerPathEffect(lecho.lib.hellocharts.util.ChartUtils.dp2px(this.getResources().getDisplayMetrics().scaledDensity, 16)));

        List<Line> lines = new ArrayList<>();

        lines.add(downloadSeries);
        lines.add(uploadSeries);

        lineData = new LineChartData(lines);

        axisStyle.setName(" ");
        axisStyle.setTextColor(lecho.lib.hellocharts.util.ChartUtils.COLOR_ORANGE);
        axisStyle.setMaxLabelChars(4);
        axisStyle.setHasLines(true);
        axisStyle.setHasSeparationLine(false);
        lineData.setAxisXBottom(axisStyle);
        String unit = kbpsMode ? "Kbps" : "KB/s";
        // Yields, for example, "[Kbps]".
        unit = "" + "[" + unit + "]";

        lineData.setAxisYLeft(new Axis().setName("下载 " + unit).setHasLines(true).setInside(true).setTextColor(lecho.lib.hellocharts.util.ChartUtils.COLOR_ORANGE));
        lineData.setAxisYRight(new Axis().setName("上传 " + unit).setInside(true).setTextColor(lecho.lib.hellocharts.util.ChartUtils.COLOR_GREEN));

        // Keeps the current X span and sets Y to 0..maxViewportTop for both the maximum and the
        // current viewport.
        Viewport maxvp = mChart.getMaximumViewport();
        maxvp.set(maxvp.left, maxViewportTop, maxvp.right, 0);
        mChart.setMaximumViewport(maxvp);
        mChart.setCurrentViewport(maxvp);

        // The slices live on the activity, so a rebuilt fragment reuses existing ones. There are
        // two slices: the used percent and its remainder to 100, so 37.5 gives 37.5 and 62.5.
        if (this.activity.memoryLines.size() == 0 && activity.systemInfo != null) {
            this.activity.memoryLines.add(new SliceValue(activity.systemInfo.getMemory().getUsagePercent(), lecho.lib.hellocharts.util.ChartUtils.COLOR_ORANGE));
            this.activity.memoryLines.add(new SliceValue(100 - activity.systemInfo.getMemory().getUsagePercent(), lecho.lib.hellocharts.util.ChartUtils.DEFAULT_COLOR));
        }
        // Wraps the activity's list itself; onDataReceived later edits these slices in place.
        this.memPieData = new PieChartData(this.activity.memoryLines);
        this.memPieData.setHasLabels(true);
        this.memPieData.setHasLabelsOnlyForSelected(true);
        this.memPieData.setHasLabelsOutside(true);
        this.memPieData.setHasCenterCircle(true);
        this.memPieData.setCenterText1("内存");
        this.memPieData.setCenterText1FontSize(lecho.lib.hellocharts.util.ChartUtils.px2sp(this.getResources().getDisplayMetrics().scaledDensity, (int) this.getResources().getDimension(R.dimen.font_size_12)));
        this.memPieData.setCenterText1Color(lecho.lib.hellocharts.util.ChartUtils.DEFAULT_COLOR);
        // Shows the truncated percent, so 37.9 gives "37%"; systemInfo is read directly here, so
        // it must be set by this point.
        this.memPieData.setCenterText2((int) activity.systemInfo.getMemory().getUsagePercent() + "%");
        this.memPieData.setCenterText2FontSize(lecho.lib.hellocharts.util.ChartUtils.px2sp(this.getResources().getDisplayMetrics().scaledDensity, (int) this.getResources().getDimension(R.dimen.font_size_12)));
        this.memPieData.setCenterText2Color(lecho.lib.hellocharts.util.ChartUtils.DEFAULT_COLOR);
        memChart.setPieChartData(this.memPieData);
        // A tap fills the shared popup with memory details (tag 0) and shows it anchored to the
        // pie.
        memChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(0);
                HomeChartFragment.this.popup.setAnimStyle(3);
                HomeChartFragment.this.popup.setPreferredDirection(0);
                HomeChartFragment.this.popup.show(v);
            }
        });

        // CPU usage is computed against the previous system info sample
        if (this.activity.loadLines.size() == 0 && activity.systemInfo != null) {
            // Both slices use the previous sample's CPU figures, so lastSystemInfo has to be set
            // whenever systemInfo is.
            this.activity.loadLines.add(new SliceValue(activity.systemInfo.computeBusyPercent(activity.lastSystemInfo.getCpu()), lecho.lib.hellocharts.util.ChartUtils.COLOR_ORANGE));
            this.activity.loadLines.add(new SliceValue(100 - activity.systemInfo.computeBusyPercent(activity.lastSystemInfo.getCpu()), lecho.lib.hellocharts.util.ChartUtils.DEFAULT_COLOR));
        }
        this.cpuPieData = new PieChartData(this.activity.loadLines);
        this.cpuPieData.setHasLabels(true);
        this.cpuPieData.setHasLabelsOnlyForSelected(true);
        this.cpuPieData.setHasLabelsOutside(true);
        this.cpuPieData.setHasCenterCircle(true);
        this.cpuPieData.setCenterText1("CPU");
        this.cpuPieData.setCenterText1FontSize(lecho.lib.hellocharts.util.ChartUtils.px2sp(this.getResources().getDisplayMetrics().scaledDensity, (int) this.getResources().getDimension(R.dimen.font_size_12)));
        this.cpuPieData.setCenterText1Color(lecho.lib.hellocharts.util.ChartUtils.DEFAULT_COLOR);
        this.cpuPieData.setCenterText2((int) activity.systemInfo.computeBusyPercent(activity.lastSystemInfo.getCpu()) + "%");

        this.cpuPieData.setCenterText2FontSize(lecho.lib.hellocharts.util.ChartUtils.px2sp(this.getResources().getDisplayMetrics().scaledDensity, (int) this.getResources().getDimension(R.dimen.font_size_12)));
        this.cpuPieData.setCenterText2Color(lecho.lib.hellocharts.util.ChartUtils.DEFAULT_COLOR);
        cpuChart.setPieChartData(this.cpuPieData);
        // Same popup as the memory pie, but filled with tag 1 details.
        cpuChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(1);
                HomeChartFragment.this.popup.setAnimStyle(3);
                HomeChartFragment.this.popup.setPreferredDirection(0);

                HomeChartFragment.this.popup.show(v);
            }
        });
    }

    /**
     * Builds the popup and its 200dp-wide, centered, padded text view on the first call, then
     * reuses them. Each later call only swaps in systemInfo's detail text for the tag; if
     * systemInfo is null, the previous text stays.
     */
    private void showPopup(int tag) {
        if (this.popup == null) {
            this.popup = new com.qmuiteam.qmui.widget.popup.QMUIPopup(this.getContext(), 2);
            this.popupText = new TextView(this.getContext());
            this.popupText.setLayoutParams(this.popup.generateLayoutParam(com.qmuiteam.qmui.util.QMUIDisplayHelper.dp2px(this.getContext(), 200), ViewGroup.LayoutParams.WRAP_CONTENT));
            this.popupText.setGravity(17);
            this.popupText.setLineSpacing(com.qmuiteam.qmui.util.QMUIDisplayHelper.dp2px(this.getContext(), 4), 1.0f);
            int padding = com.qmuiteam.qmui.util.QMUIDisplayHelper.dp2px(this.getContext(), 10);
            this.popupText.setPadding(padding, padding, padding, padding);
            if (activity.systemInfo != null) {
                this.popupText.setText(activity.systemInfo.getDetailText(tag));
            }

            this.popupText.setTextColor(ContextCompat.getColor(this.getContext(), R.color.app_color_description));
            this.popup.setContentView(this.popupText);
            this.popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
        } else {
            if (activity.systemInfo != null) {
                this.popupText.setText(activity.systemInfo.getDetailText(tag));
            }
        }
    }

    /**
     * Stores the title under the key "json" and the index under "index"; onCreate reads back only
     * "json".
     */
    public static HomeChartFragment newInstance2(String routerTitle, int index) {
        HomeChartFragment fragment = new HomeChartFragment();
        Bundle bundle = new Bundle();
        bundle.putString("json", routerTitle);

        bundle.putInt("index", index);
        fragment.setArguments(bundle);

        Logger.log("newInstance HomeChartFragment");

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Assumes the fragment was built by newInstance2; with no arguments, this line throws.
        this.routerTitle = arguments.getString("json");

    }


    @Override
    public void onShow() {


    }

    @Override
    public void onHide() {


    }

    /**
     * Each speed is the difference between the current counter and the previous sample, divided by
     * 3, and is formatted as a bit rate or a byte speed depending on kbpsMode. It must run before
     * the previous counters are overwritten.
     */
    private void updateNetInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("↓ ");
        long dRxBytes = activity.statusInfo.getRxBytes() - lastRxBytes;
        long speedDown = dRxBytes / 3;

        if (kbpsMode) {
            sb.append(FileUtil.formatBitrate(speedDown));
        } else {
            sb.append(FileUtil.formatSpeed(speedDown));
        }

        sb.append(" | ");

        sb.append("↑ ");
        long dTxBytes = activity.statusInfo.getTxBytes() - lastTxBytes;
        long sppedUp = dTxBytes / 3;

        if (kbpsMode) {
            sb.append(FileUtil.formatBitrate(sppedUp));
        } else {
            sb.append(FileUtil.formatSpeed(sppedUp));
        }
        netInfo.setText(sb.toString());


        // Divides used and total by 1024 and labels them MB, so 262144 and 524288 give
        // "256MB/512MB".
        memText.setText(decimalFormat.format(Float.valueOf(this.activity.systemInfo.getMemory().getUsed()) / 1024) + "MB/" + decimalFormat.format(Float.valueOf(this.activity.systemInfo.getMemory().getTotal()) / 1024) + "MB");

    }

    /**
     * Tag 0 carries traffic counters and tag 1 carries system info; any other tag is ignored.
     */
    public void onDataReceived(BaseModel data, final int tag) {


        if (tag == 0) {
            activity.statusInfo = (TrafficStats) data;
            // Drops the oldest point from both histories while they are full, so each list holds
            // maxPoints entries after the add.
            if (activity.memoryHistory.size() >= maxPoints) {
                activity.memoryHistory.remove(0);
                activity.loadHistory.remove(0);
            }
            if (lastRxBytes > 0) {
                // The Tx delta becomes inSpeed for the upload history, and the Rx delta becomes
                // outSpeed for the download history. Each is the delta in KiB divided by 3, and
                // divided by 8 again in KB/s mode, which refreshChartData's times-8 undoes.
                float inSpeed = ((activity.statusInfo.getTxBytes() - lastTxBytes) / 1024f) / 3f;
                float outSpeed = ((activity.statusInfo.getRxBytes() - lastRxBytes) / 1024f) / 3f;

                if (!kbpsMode) {
                    inSpeed = inSpeed / 8;
                    outSpeed = outSpeed / 8;
                }

                activity.memoryHistory.add(outSpeed);
                activity.loadHistory.add(inSpeed);
                // Runs before the counters below are replaced, so its deltas still cover this
                // sample.
                updateNetInfo();
                refreshChartData();
            }
            lastRxBytes = activity.statusInfo.getRxBytes();
            lastTxBytes = activity.statusInfo.getTxBytes();
        } else if (tag == 1) {
            activity.systemInfo = (SystemInfo) data;
            // The hostname becomes the title only when it is non-empty and only in mode 1.
            if (activity.systemInfo.getHostname().length() != 0) {
                if (AppMode.mode == 1) {
                    setRouterTitle(activity.systemInfo.getHostname());
                }

            }

            // Both pies are updated only when a previous sample exists and the CPU slices were
            // already seeded; the memory pie sits inside the same guard.
            if (activity.lastSystemInfo != null) {
                if (activity.loadLines.size() != 0) {
                    if (AppMode.mode == 0) {
                        // Slices are edited in place and then handed back to the chart so it
                        // redraws.
                        activity.loadLines.get(0).setValue(activity.systemInfo.computeBusyPercent(activity.lastSystemInfo.getCpu()));
                        activity.loadLines.get(1).setValue(100 - activity.systemInfo.computeBusyPercent(activity.lastSystemInfo.getCpu()));
                        cpuPieData.setValues(activity.loadLines);
                        cpuPieData.setCenterText2((int) activity.systemInfo.computeBusyPercent(activity.lastSystemInfo.getCpu()) + "%");
                        cpuChart.setPieChartData(cpuPieData);
                        status.setVisibility(View.GONE);
                        cpuChart.setVisibility(View.VISIBLE);
                    } else {
                        cpuChart.setVisibility(View.GONE);

                        status.setVisibility(View.VISIBLE);
                        status.setText(activity.systemInfo.getStatusText());
                    }


                    memChart.setVisibility(View.VISIBLE);

                    activity.memoryLines.get(0).setValue(activity.systemInfo.getMemory().getUsagePercent());
                    activity.memoryLines.get(1).setValue(100 - activity.systemInfo.getMemory().getUsagePercent());
                    memPieData.setValues(activity.memoryLines);

                    memPieData.setCenterText2((int) activity.systemInfo.getMemory().getUsagePercent() + "%");
                    memChart.setPieChartData(memPieData);

                    memText.setText(decimalFormat.format(Float.valueOf(this.activity.systemInfo.getMemory().getUsed()) / 1024) + "MB/" + decimalFormat.format(Float.valueOf(this.activity.systemInfo.getMemory().getTotal()) / 1024) + "MB");


                }
            }

            // Must stay last: the CPU percent above is measured against the previous sample, which
            // this line replaces.
            activity.lastSystemInfo = activity.systemInfo;
        }

    }

    private void initRecyclerView() {

        final ShortcutAdapter adapter = new ShortcutAdapter(this.getContext(), NavMenuManager.getInstance().getCompactItems());

        adapter.setOnItemClickListener(new ListRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                PageEntry item = adapter.getItem(position);

                Logger.log("item tag:" + item.getPriority());


                try {

                    // Priority 10 marks the reboot shortcut rather than a page; the confirm dialog
                    // reports the chosen button index, and only 1 goes ahead.
                    if (item.getPriority() == 10) {
                        showConfirmDialog("重启路由器", "重启路由器大约需要90秒左右", "确定", "取消", new ResultCallback() {
                            @Override
                            public void onResult(Object data) {
                                int index = ((Integer) data).intValue();
                                if (index == 1) {
                                    showLoading();
                                    // The loading indicator stays up until the response arrives;
                                    // isDone decides which toast is shown.
                                    GlobalState.client.startTask(new ResultCallback2() {
                                        @Override
                                        public void onResponse(UbusResponse data) {
                                            HomeChartFragment.this.hideLoading();
                                            if (data.isDone()) {
                                                Toast.makeText(getActivity(), "路由器准备重启,请等待重启完成后再重新连接", Toast.LENGTH_SHORT).show();


                                            } else {
                                                Toast.makeText(HomeChartFragment.this.getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                                            }
                                        }


                                    });
                                }
                            }

                        });
                    } else {

                        // WebTopFragment gets the item's params, and the two OpenWrt pages get a
                        // string array loaded from the item's title resource. Any other class is
                        // built through its no-argument constructor and cast to BaseFragment.
                        Class claz = item.getPageClass();
                        if (WebTopFragment.class == claz) {
                            WebTopFragment fragment = WebTopFragment.newInstance(item.getParams());
                            startFragment(fragment);
                        } else if (OpenWrtWebTopFragment.class.equals(item.getPageClass())) {
                            OpenWrtWebTopFragment fragment = OpenWrtWebTopFragment.newInstance(ArrayUtils.loadArray(HomeChartFragment.this.getContext(), item.getTitleRes()));
                            startFragment(fragment);
                        } else if (OWWirelessTopFragment.class.equals(item.getPageClass())) {
                            OWWirelessTopFragment fragment = OWWirelessTopFragment.newInstance(ArrayUtils.loadArray(HomeChartFragment.this.getContext(), item.getTitleRes()));
                            startFragment(fragment);
                        } else {
                            BaseFragment fragment = (BaseFragment) item.getPageClass().newInstance();
                            startFragment(fragment);
                        }
                    }
                } catch (Exception e) {
                    // Any exception, such as a page class that cannot be instantiated or cast, is
                    // only printed, and no page opens.
                    e.printStackTrace();
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
        // Three-column grid, with dividers laid out for three columns.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), 3));

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.log("onDestroyView HomeChartFragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("onDestroy HomeChartFragment");
    }

    @Override
    public void onLeave() {
        // onHide is empty, so leaving currently does nothing beyond this call.
        onHide();
    }

    /**
     * Renders each shortcut PageEntry with bottom_item_layout, showing its title and icon.
     */
    class ShortcutAdapter extends ListRecyclerAdapter<PageEntry> {

        public ShortcutAdapter(Context context, List<PageEntry> dataList) {
            super(context, dataList);
        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.bottom_item_layout;
        }

        @Override
        public void bindItem(BaseViewHolder holder, int position, PageEntry item) {
            holder.getTextView(R.id.item_name).setText(item.getTitle());
            // An icon is set, and tinted orange, only for a non-zero resource id.
            if (item.getIconRes() != 0) {
                holder.getImageView(R.id.item_icon).setImageResource(item.getIconRes());
                holder.getImageView(R.id.item_icon).setColorFilter(lecho.lib.hellocharts.util.ChartUtils.COLOR_ORANGE);
            }
        }


    }


}
