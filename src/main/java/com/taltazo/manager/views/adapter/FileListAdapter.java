package com.taltazo.manager.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltazo.manager.config.FileItem;
import com.taltazo.manager.util.FileUtil;

import java.util.List;

/**
 * Rows of a FileBrowser listing: the name, then size and modification time. The "uptoparent"
 * entry FileBrowserFragment puts first is shown as "..", with the current path.
 */
public class FileListAdapter extends BaseAdapter {
    private final Context context;
    private List<FileItem> files;

    public FileListAdapter(Context context, List<FileItem> files) {
        this.context = context;
        this.files = files;
    }

    public void setFiles(List<FileItem> files) {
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
        FileItem item = files.get(position);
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
        return convertView;
    }
}
