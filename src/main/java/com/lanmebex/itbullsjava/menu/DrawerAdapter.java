package com.lanmebex.itbullsjava.menu;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * Shows the drawer items and tells the listener which one the user selects.
 */
public class DrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<DrawerItem> items;
    private OnItemSelectedListener listener;

    public DrawerAdapter(List<DrawerItem> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // The view type is the item's position, so each item creates its own holder.
        return items.get(position).createViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        items.get(position).bindViewHolder(holder);
        holder.itemView.setOnClickListener(v -> setSelected(holder.getAdapterPosition()));
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Checks the item at the position alone and tells the listener.
     */
    public void setSelected(int position) {
        setChecked(position);
        if (listener != null) {
            listener.onItemSelected(position);
        }
    }

    /**
     * Checks the item at the position alone.
     */
    public void setChecked(int position) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setChecked(i == position);
        }
        notifyDataSetChanged();
    }

    public void uncheckAllItems() {
        setChecked(RecyclerView.NO_POSITION);
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Told when the user selects a drawer item.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }
}
