package com.lanmebex.itbullsjava.widgets;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Repeats the items of another adapter over and over, so that a list of them loops both ways. It
 * starts in the middle of the repeats.
 */
public class InfiniteScrollAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    private static final int CENTRE = Integer.MAX_VALUE / 2;

    private RecyclerView.Adapter<T> adapter;

    private InfiniteScrollAdapter(RecyclerView.Adapter<T> adapter) {
        this.adapter = adapter;
    }

    public static <T extends RecyclerView.ViewHolder> InfiniteScrollAdapter<T> wrap(RecyclerView.Adapter<T> adapter) {
        return new InfiniteScrollAdapter<>(adapter);
    }

    /**
     * Returns the position in the middle of the repeats that shows the item at realPosition.
     */
    public int getClosestPosition(int realPosition) {
        return CENTRE - CENTRE % adapter.getItemCount() + realPosition;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.scrollToPosition(getClosestPosition(0));
    }

    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        adapter.onBindViewHolder(holder, position % adapter.getItemCount());
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position % adapter.getItemCount());
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() == 0 ? 0 : Integer.MAX_VALUE;
    }
}
