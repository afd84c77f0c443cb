package com.lanmebex.itbullsjava.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmebex.itbullsjava.R;
import com.lanmebex.itbullsjava.models.AppInfoData;

import java.util.List;

/**
 * Rows of the other apps; tapping one opens its market page.
 */
public class OurAppsListAdapter extends ArrayAdapter<AppInfoData> {
    private int layoutResource;

    public OurAppsListAdapter(Context context, int layoutResource, List<AppInfoData> apps) {
        super(context, layoutResource, apps);
        this.layoutResource = layoutResource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is filled anew below, so every view and the click listener are reset for
        // the current app.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutResource, parent, false);
        AppInfoData app = getItem(position);
        ImageView image = view.findViewById(R.id.appImage);
        // Apps from the server carry no image resource, so they show the app icon.
        image.setImageResource(app.getImageResource() != 0 ? app.getImageResource() : R.drawable.ic_launcher);
        ((TextView) view.findViewById(R.id.appTitle)).setText(app.getTitle());
        ((TextView) view.findViewById(R.id.appDescription)).setText(app.getDescription());
        view.setOnClickListener(v -> getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + app.getAppPackage()))));
        return view;
    }
}
