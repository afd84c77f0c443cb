/*
 * Shows a list of apps in a ListView. When the device is online, DownloadAppInfoService is asked
 * to fetch the app details and is given this fragment and the progress bar. When offline, the
 * service's built-in default list is shown straight away. onGetAppsCallBack binds the list it
 * receives and falls back to the default list when that list is null or empty.
 */
package com.lanmebex.itbullsjava.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanmebex.itbullsjava.R;
import com.lanmebex.itbullsjava.adapters.OurAppsListAdapter;
import com.lanmebex.itbullsjava.models.AppInfoData;
import com.lanmebex.itbullsjava.services.DownloadAppInfoService;
import com.lanmebex.itbullsjava.services.LanguageService;
import com.lanmebex.itbullsjava.services.NetworkService;
import com.lanmebex.itbullsjava.utils.Utils;

import java.util.List;

public class OurAppsFragment extends Fragment implements InitableFragment {
    private View pBar;

    private DownloadAppInfoService downloadAppInfoService;
    private AppCompatActivity activity;
    private SharedPreferences sp;
    private LanguageService languageService;
    private ListView listView;
    private NetworkService networkService;

    public OurAppsFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Utils.initFragment(this);
        return inflater.inflate(R.layout.fragment_our_apps, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The progress bar belongs to the activity layout; it is raised above sibling views and
        // starts hidden.
        pBar = activity.findViewById(R.id.pBar);
        pBar.bringToFront();
        pBar.setVisibility(View.GONE);
        listView = view.findViewById(R.id.listViewApps);
        // activity must already be set through setActivity, because it is used here and just
        // above.
        downloadAppInfoService = new DownloadAppInfoService(activity, this, pBar);
        activity.setTitle(activity.getString(R.string.our_apps));
        this.networkService = NetworkService.getInstance(activity);
        if(this.networkService.isOnline())
            downloadAppInfoService.getAppsInfo();
        else {
            List<AppInfoData> defaultAppsList = downloadAppInfoService.getDefaultAppsList(activity);
            this.onGetAppsCallBack(defaultAppsList);
        }
    }

    /**
     * Binds the given apps to the list. A null or empty list is swapped for the default list, so
     * an adapter is set in either case.
     */
    public void onGetAppsCallBack(List<AppInfoData> apps) {

        if(apps != null && apps.size() > 0) {
            OurAppsListAdapter myAppAdapter = new
                    OurAppsListAdapter(activity, R.layout.app_single_item, apps);
            listView.setAdapter(myAppAdapter);
        } else {
            List<AppInfoData> defaultAppsList = downloadAppInfoService.getDefaultAppsList(activity);
            OurAppsListAdapter myAppAdapter = new
                    OurAppsListAdapter(activity, R.layout.app_single_item, defaultAppsList);
            listView.setAdapter(myAppAdapter);
        }
    }

    @Override
    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setSharedPreferences(SharedPreferences sp) {
        this.sp = sp;
    }

    @Override
    public void setLanguageService(LanguageService languageService) {
        this.languageService = languageService;
    }
}
