package com.taltazo.manager.views.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltazo.manager.util.FileUtil;

import java.util.List;

import org.apache.commons.net.ftp.FTPFile;

/**
 * Rows of an FTP listing: the name, then size and time. The entry of type -1 (the current
 * directory, put first by FragmentFTP) is shown as "..", the way up.
 */
public class FtpFileAdapter extends BaseAdapter {
    private final Context context;
    private List<FTPFile> files;

    public FtpFileAdapter(Context context, List<FTPFile> files) {
        this.context = context;
        this.files = files;
    }

    public void setFiles(List<FTPFile> files) {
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
        FTPFile file = files.get(position);
        if (file.getType() == -1) {
            name.setText("..");
            detail.setText(file.getName());
        } else if (file.isDirectory()) {
            name.setText(file.getName() + "/");
            detail.setText(time(file));
        } else {
            name.setText(file.getName());
            detail.setText(FileUtil.formatBytes(file.getSize()) + "  " + time(file));
        }
        return convertView;
    }

    private static CharSequence time(FTPFile file) {
        return file.getTimestamp() == null ? "" : DateFormat.format("yyyy-MM-dd HH:mm", file.getTimestamp());
    }
}
