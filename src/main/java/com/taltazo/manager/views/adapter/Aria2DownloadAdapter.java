package com.taltazo.manager.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltazo.manager.aria2.Aria2Client;
import com.taltazo.manager.aria2.Aria2Task;
import com.taltazo.manager.util.FileUtil;

import java.util.List;

/**
 * Rows of one aria2 task list: the name, then status, bytes done of the total with the percent,
 * and the download speed.
 */
public class Aria2DownloadAdapter extends BaseAdapter {
    private final Context context;
    private final Aria2Client client;
    private List<Aria2Task> tasks;

    public Aria2DownloadAdapter(Context context, Aria2Client client, List<Aria2Task> tasks) {
        this.context = context;
        this.client = client;
        this.tasks = tasks;
    }

    public void setTasks(List<Aria2Task> tasks) {
        this.tasks = tasks;
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        TextView name = convertView.findViewById(android.R.id.text1);
        TextView detail = convertView.findViewById(android.R.id.text2);
        Aria2Task task = tasks.get(position);
        long total = task.getTotalLength();
        long percent = total > 0 ? task.getCompletedLength() * 100 / total : 0;
        name.setText(task.getName());
        detail.setText(task.getStatus() + "  " + FileUtil.formatBytes(task.getCompletedLength()) + "/"
                + FileUtil.formatBytes(total) + " (" + percent + "%)  " + FileUtil.formatSpeed(task.getDownloadSpeed()));
        return convertView;
    }
}
