package com.taltazo.manager.views.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.taltazo.manager.config.FileItem2;
import com.taltazo.manager.util.FileUtil;

import java.util.ArrayList;

/**
 * Rows of a KodExplorer listing: the name, then size and change time (seconds). The
 * "uptoparent" entry FileBrowserFragment2 puts first is shown as "..", with the current path.
 */
public class FileInfoAdapter extends TwoLineListAdapter<FileItem2> {

    public FileInfoAdapter(Context context, ArrayList<FileItem2> files) {
        super(context, files);
    }

    public void setFiles(ArrayList<FileItem2> files) {
        items = files;
    }

    @Override
    protected void bind(FileItem2 item, TextView name, TextView detail) {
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
    }
}
