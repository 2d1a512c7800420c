/*
 * Formats each aria2 task into a two-line row for a TwoLineListAdapter list.
 */
package com.taltazo.manager.views.adapter;

import android.content.Context;
import android.widget.TextView;

import com.taltazo.manager.aria2.Aria2Client;
import com.taltazo.manager.aria2.Aria2Task;
import com.taltazo.manager.util.FileUtil;

import java.util.List;

/**
 * Rows of one aria2 task list: the name, then status, bytes done of the total with the percent,
 * and the download speed.
 */
public class Aria2DownloadAdapter extends TwoLineListAdapter<Aria2Task> {
    private final Aria2Client client;

    public Aria2DownloadAdapter(Context context, Aria2Client client, List<Aria2Task> tasks) {
        super(context, tasks);
        this.client = client;
    }

    public void setTasks(List<Aria2Task> tasks) {
        // Only swaps the list; the rows change after notifyDataSetChanged is called on this
        // adapter.
        items = tasks;
    }

    @Override
    protected void bind(Aria2Task item, TextView name, TextView detail) {
        long total = item.getTotalLength();
        // Whole percent by integer division: 250 of 1000 bytes gives 25. An unknown or zero total
        // shows 0 instead of dividing by zero.
        long percent = total > 0 ? item.getCompletedLength() * 100 / total : 0;
        name.setText(item.getName());
        detail.setText(item.getStatus() + "  " + FileUtil.formatBytes(item.getCompletedLength()) + "/"
                + FileUtil.formatBytes(total) + " (" + percent + "%)  " + FileUtil.formatSpeed(item.getDownloadSpeed()));
    }
}
