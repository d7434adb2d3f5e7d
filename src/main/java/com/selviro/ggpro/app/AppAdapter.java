/*
 * Holds the rows' data list and binds each row through its own holder. setData replaces the whole
 * list and redraws everything. onBindViewHolder passes only the position, and the holder's
 * onBindView fetches the item itself with getItem. ViewHolder is an inner class, so each row
 * reaches this adapter's context, its attached RecyclerView and its click listener.
 */
package com.selviro.ggpro.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list; rows are AppAdapter.ViewHolder subclasses built from a layout.
 */
public abstract class AppAdapter<T> extends RecyclerView.Adapter<AppAdapter<?>.ViewHolder> {

    private final Context mContext;
    /**
     * Set only while the adapter is attached to a RecyclerView, and null before and after that.
     */
    private RecyclerView mRecyclerView;
    private List<T> mDataSet = new ArrayList<>();
    private OnItemClickListener mItemClickListener;

    public AppAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void setData(List<T> data) {
        // The caller's list is kept as given, not copied. A null list becomes an empty one, so
        // getCount gives 0 instead of failing.
        mDataSet = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return mDataSet.get(position);
    }

    public int getCount() {
        return mDataSet.size();
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    @Override
    public void onBindViewHolder(@NonNull AppAdapter<?>.ViewHolder holder, int position) {
        holder.onBindView(position);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        mRecyclerView = null;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public abstract class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ViewHolder(@LayoutRes int id) {
            // The row is inflated against the RecyclerView without being attached, so the layout's
            // own layout params take effect. When the adapter is not attached, the parent is null.
            super(LayoutInflater.from(getContext()).inflate(id, mRecyclerView, false));
            itemView.setOnClickListener(this);
        }

        public abstract void onBindView(int position);

        public final <V extends View> V findViewById(@IdRes int id) {
            return itemView.findViewById(id);
        }

        @Override
        public void onClick(View view) {
            // The current adapter position is used rather than the bound one, so clicks follow
            // rows that have moved.
            int position = getBindingAdapterPosition();
            // NO_POSITION appears while a row is being removed or rebound, and such clicks are
            // ignored.
            if (mItemClickListener != null && position != RecyclerView.NO_POSITION) {
                mItemClickListener.onItemClick(mRecyclerView, view, position);
            }
        }
    }

    public interface OnItemClickListener {

        void onItemClick(RecyclerView recyclerView, View itemView, int position);
    }
}
