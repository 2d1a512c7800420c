/*
 * Base for RecyclerView lists. onCreateViewHolder inflates the layout a subclass names for the
 * view type, and onBindViewHolder attaches the tap and long-press listeners, then hands the row
 * and its item to bindItem.
 */
package com.taltazo.manager.views.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltazo.manager.views.common.BaseViewHolder;

import java.util.List;

/**
 * RecyclerView adapter over the caller's list (held, not copied). Subclasses name the row layout
 * and fill a row; taps and long presses on a row report its position.
 */
public abstract class ListRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    protected final Context context;
    /**
     * Read directly for the count and the items, so changes to the caller's list show only after
     * the adapter is notified.
     */
    protected final List<T> dataList;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public ListRecyclerAdapter(Context context, List<T> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    /**
     * Resource of the row layout for viewType; unless a subclass overrides getItemViewType,
     * viewType is 0.
     */
    public abstract int getItemLayout(int viewType);

    public abstract void bindItem(BaseViewHolder holder, int position, T item);

    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View itemView = LayoutInflater.from(context).inflate(getItemLayout(viewType), parent, false);
        return new BaseViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at tap time, so it follows moves made since binding.
                    // The listener field is also read then, so a listener set after binding still
                    // gets taps.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onItemLongClick(v, holder.getAdapterPosition());
                    // The press is consumed only when a listener takes it; otherwise false lets
                    // the row handle it normally.
                    return true;
                }
                return false;
            }
        });
        bindItem(holder, position, getItem(position));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View itemView, int position);
    }
}
