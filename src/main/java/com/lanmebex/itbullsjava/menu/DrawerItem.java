package com.lanmebex.itbullsjava.menu;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * An item of the drawer menu that can be checked and draws itself in a view holder.
 */
public abstract class DrawerItem<T extends RecyclerView.ViewHolder> {
    private boolean isChecked;

    public abstract T createViewHolder(ViewGroup parent);

    public abstract void bindViewHolder(T holder);

    public DrawerItem<T> setChecked(boolean isChecked) {
        this.isChecked = isChecked;
        return this;
    }

    public boolean isChecked() {
        return isChecked;
    }
}
