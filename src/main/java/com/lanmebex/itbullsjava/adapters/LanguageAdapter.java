/*
 * Feeds a RecyclerView from a list of LanguageData. onCreateViewHolder inflates item_language
 * rows, and onBindViewHolder fills a row's flag and name from the language at that position. It
 * also puts the language code in the row view's tag, so whatever handles a tap on the row can read
 * the code straight from the view.
 */
package com.lanmebex.itbullsjava.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmebex.itbullsjava.R;
import com.lanmebex.itbullsjava.models.LanguageData;

import java.util.List;

/**
 * The languages of the language dialog: flag and name, each view tagged with its language code.
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {
    private List<LanguageData> languages;

    public LanguageAdapter(List<LanguageData> languages) {
        // The list is kept as given, not copied, so later changes to it show only after the
        // adapter is notified.
        this.languages = languages;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LanguageData language = languages.get(position);
        holder.flag.setImageResource(language.getFlagResource());
        holder.name.setText(language.getDisplayName());
        holder.itemView.setTag(language.getLanguageCode());
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    /**
     * Holds the flag and name of a language.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView flag;
        private TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            flag = itemView.findViewById(R.id.languageFlag);
            name = itemView.findViewById(R.id.languageName);
        }
    }
}
