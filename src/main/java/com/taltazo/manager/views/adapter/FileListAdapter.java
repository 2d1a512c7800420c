package com.taltazo.manager.views.adapter;

import android.content.Context;
import android.widget.TextView;

import com.taltazo.manager.config.FileItem;
import com.taltazo.manager.util.FileUtil;

import java.util.List;

/**
 * Rows of a FileBrowser listing: the name, then size and modification time. The "uptoparent"
 * entry FileBrowserFragment puts first is shown as "..", with the current path.
 */
public class FileListAdapter extends TwoLineListAdapter<FileItem> {

    public FileListAdapter(Context context, List<FileItem> files) {
        super(context, files);
    }

    public void setFiles(List<FileItem> files) {
        items = files;
    }

    @Override
    protected void bind(FileItem item, TextView name, TextView detail) {
        String modified = item.getModified() == null ? "" : item.getModified();
        if ("uptoparent".equals(item.getType())) {
            name.setText("..");
            detail.setText(item.getName());
        } else if (item.isDirectory()) {
            name.setText(item.getName() + "/");
            detail.setText(modified);
        } else {
            name.setText(item.getName());
            detail.setText(FileUtil.formatBytes(item.getSize()) + "  " + modified);
        }
    }
}
