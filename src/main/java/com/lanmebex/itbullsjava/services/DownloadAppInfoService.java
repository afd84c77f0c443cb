/*
 * Loads the list of related apps shown by OurAppsFragment from a remote endpoint, with a built-in
 * list as fallback. getAppsInfo shows the progress view and sends a GET request carrying the app
 * package and the device language. The reply is parsed by GsonUtils and handed to the fragment's
 * onGetAppsCallBack. On a Volley error the fragment receives the three hard-coded entries from
 * getDefaultAppsList instead, so either callback hides the progress view and feeds the fragment
 * one list.
 */
package com.lanmebex.itbullsjava.services;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lanmebex.itbullsjava.R;
import com.lanmebex.itbullsjava.fragments.OurAppsFragment;
import com.lanmebex.itbullsjava.models.AppInfoData;
import com.lanmebex.itbullsjava.utils.VolleyUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DownloadAppInfoService {

    private AppCompatActivity activity;
    private OurAppsFragment ourAppsFragment;
    private View pBar;

    public DownloadAppInfoService(AppCompatActivity activity, OurAppsFragment ourAppsFragment, View pBar) {
        this.activity = activity;
        this.ourAppsFragment = ourAppsFragment;
        this.pBar = pBar;
    }

    /**
     * Builds three fixed entries from string and drawable resources, each with null as the first
     * constructor argument.
     */
    public List<AppInfoData> getDefaultAppsList(Context context) {
        List<AppInfoData> listApps = new ArrayList<>();
        Resources res = context.getResources();
        listApps.add(new AppInfoData(null, res.getString(R.string.betbulls_title), res.getString(R.string.betbulls_description),
                res.getString(R.string.betbulls_package), R.drawable.betbulls));
        listApps.add(new AppInfoData(null, res.getString(R.string.roulette_pro_title), res.getString(R.string.roullete_pro_description),
                res.getString(R.string.roulette_pro_package), R.drawable.roulettepro));
        listApps.add(new AppInfoData(null, res.getString(R.string.bet_pro_title), res.getString(R.string.bet_pro_description),
                res.getString(R.string.bet_pro_package), R.drawable.betpro));
        return listApps;
    }

    public void getAppsInfo() {
        pBar.setVisibility(View.VISIBLE);
        RequestQueue queue = Volley.newRequestQueue(activity);
        // getLanguage() yields a lowercase language code such as "en", which goes into the lang
        // query parameter so the reply can match the device language.
        StringRequest request = new StringRequest(Request.Method.GET,
                String.format("http://api.example/groot-translator/server/restapi/getAppsInfo.php?appPackage=%s&lang=%s",
                "com.lanmebex.learnit.java.free", Locale.getDefault().getLanguage()),
                this::onSuccessInfoReceived, this::onError);
        VolleyUtils.sendRequest(request, queue, activity, pBar);
    }

    private void onSuccessInfoReceived(String response) {
        pBar.setVisibility(View.GONE);
        ourAppsFragment.onGetAppsCallBack(GsonUtils.getListAppsDataFromJson(response));
    }

    private void onError(VolleyError error) {
        pBar.setVisibility(View.GONE);
        // The activity serves as the Context for the fallback list, so even a failed request
        // leaves the fragment with content to display.
        ourAppsFragment.onGetAppsCallBack(getDefaultAppsList(activity));
    }

}
