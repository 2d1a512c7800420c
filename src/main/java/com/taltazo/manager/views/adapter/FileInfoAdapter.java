package com.taltazo.manager.views.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltazo.manager.config.FileItem2;
import com.taltazo.manager.util.FileUtil;

import java.util.ArrayList;

/**
 * Rows of a KodExplorer listing: the name, then size and change time (seconds). The
 * "uptoparent" entry FileBrowserFragment2 puts first is shown as "..", with the current path.
 */
public class FileInfoAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<FileItem2> files;

    public FileInfoAdapter(Context context, ArrayList<FileItem2> files) {
        this.context = context;
        this.files = files;
    }

    public void setFiles(ArrayList<FileItem2> files) {
        this.files = files;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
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
        FileItem2 item = files.get(position);
        CharSequence time = DateFormat.format("yyyy-MM-dd HH:mm", item.getChangeTime() * 1000L);
        if (item.getType().equals("uptoparent")) {
            name.setText("..");
            detail.setText(item.getName());
        } else if (item.isFolder()) {
            name.setText(item.getName() + "/");
            detail.setText(time);
        } else {
            name.setText(item.getName());
            detail.setText(FileUtil.formatBytes(item.getFileSize()) + "  " + time);
        }
        return convertView;
    }
}
