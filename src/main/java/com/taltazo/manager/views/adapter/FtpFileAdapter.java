package com.taltazo.manager.views.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.taltazo.manager.util.FileUtil;

import java.util.List;

import org.apache.commons.net.ftp.FTPFile;

/**
 * Rows of an FTP listing: the name, then size and time. The entry of type -1 (the current
 * directory, put first by FragmentFTP) is shown as "..", the way up.
 */
public class FtpFileAdapter extends TwoLineListAdapter<FTPFile> {

    public FtpFileAdapter(Context context, List<FTPFile> files) {
        super(context, files);
    }

    public void setFiles(List<FTPFile> files) {
        items = files;
    }

    @Override
    protected void bind(FTPFile item, TextView name, TextView detail) {
        if (item.getType() == -1) {
            name.setText("..");
            detail.setText(item.getName());
        } else if (item.isDirectory()) {
            name.setText(item.getName() + "/");
            detail.setText(time(item));
        } else {
            name.setText(item.getName());
            detail.setText(FileUtil.formatBytes(item.getSize()) + "  " + time(item));
        }
    }

    private static CharSequence time(FTPFile file) {
        return file.getTimestamp() == null ? "" : DateFormat.format("yyyy-MM-dd HH:mm", file.getTimestamp());
    }
}
