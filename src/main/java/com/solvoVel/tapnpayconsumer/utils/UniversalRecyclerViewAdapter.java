/*
 * Adapts an untyped list to RecyclerView with one row layout. onCreateViewHolder inflates that
 * layout into a plain holder, and onBindViewHolder hands the holder, the element and its position
 * to the listener. The listener finds and fills the row's views itself.
 */
package com.solvoVel.tapnpayconsumer.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * One adapter for every list: each row inflates itemLayoutResId and the listener binds it.
 */
public class UniversalRecyclerViewAdapter extends RecyclerView.Adapter<UniversalRecyclerViewAdapter.UniversalViewHolder> {
    /**
     * The caller's list is kept by reference, so later changes to it show once the caller notifies
     * the adapter.
     */
    private final List dataList;
    private final int itemLayoutResId;
    private final OnRecyclerViewItemSingleViewSet listener;

    public UniversalRecyclerViewAdapter(Context context, List dataList, int itemLayoutResId, OnRecyclerViewItemSingleViewSet listener) {
        this.dataList = dataList;
        this.itemLayoutResId = itemLayoutResId;
        this.listener = listener;
    }

    @NonNull
    @Override
    public UniversalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot false gives the row the parent's layout params while leaving the attaching
        // to RecyclerView.
        return new UniversalViewHolder(LayoutInflater.from(parent.getContext()).inflate(itemLayoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull UniversalViewHolder holder, int position) {
        // The listener must cast data itself, and because holders are reused, it must set every
        // view it changes again on each bind.
        listener.onItemViewSet(holder, dataList.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never called for it.
        return dataList == null ? 0 : dataList.size();
    }

    public static class UniversalViewHolder extends RecyclerView.ViewHolder {
        public UniversalViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnRecyclerViewItemSingleViewSet {
        void onItemViewSet(UniversalViewHolder holder, Object data, int position);
    }
}
