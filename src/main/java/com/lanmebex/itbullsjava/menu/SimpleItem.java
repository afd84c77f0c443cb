/*
 * Draws one drawer entry from an icon and a title. createViewHolder inflates item_option, and
 * bindViewHolder sets the title text and icon, then colours them with the selected or normal tints
 * depending on the checked state kept in DrawerItem. The four tints are set after construction by
 * the chainable with methods.
 */
package com.lanmebex.itbullsjava.menu;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmebex.itbullsjava.R;

/**
 * A drawer item with an icon and a title, tinted with the selected colours while checked.
 */
public class SimpleItem extends DrawerItem<SimpleItem.ViewHolder> {
    private Drawable icon;
    private String title;
    /**
     * Colour ints; each one stays 0 until its with method sets it.
     */
    private int iconTint;
    private int textTint;
    private int selectedIconTint;
    private int selectedTextTint;

    public SimpleItem(Drawable icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_option, parent, false));
    }

    @Override
    public void bindViewHolder(ViewHolder holder) {
        holder.title.setText(title);
        holder.icon.setImageDrawable(icon);
        // The tint is chosen on every bind, so a change of checked state shows once
        // DrawerAdapter's setChecked calls notifyDataSetChanged.
        holder.title.setTextColor(isChecked() ? selectedTextTint : textTint);
        holder.icon.setColorFilter(isChecked() ? selectedIconTint : iconTint);
    }

    /**
     * Returns this, so the tint setters can be chained after the constructor.
     */
    public SimpleItem withIconTint(int iconTint) {
        this.iconTint = iconTint;
        return this;
    }

    public SimpleItem withTextTint(int textTint) {
        this.textTint = textTint;
        return this;
    }

    public SimpleItem withSelectedIconTint(int selectedIconTint) {
        this.selectedIconTint = selectedIconTint;
        return this;
    }

    public SimpleItem withSelectedTextTint(int selectedTextTint) {
        this.selectedTextTint = selectedTextTint;
        return this;
    }

    /**
     * Holds the icon and title views of an item.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
        }
    }
}
