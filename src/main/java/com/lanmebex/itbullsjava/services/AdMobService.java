/*
 * Sets up the mobile ads library with the app id held on LoginActivity, then requests an ad for
 * the activity's banner view.
 */
package com.lanmebex.itbullsjava.services;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.lanmebex.itbullsjava.R;
import com.lanmebex.itbullsjava.activities.LoginActivity;

/**
 * Starts the ad service and loads the banner of an activity's layout.
 */
public class AdMobService {

    private AdMobService() {
    }

    public static void initAdMob(Activity activity) {
        MobileAds.initialize(activity, LoginActivity.ADD_MOB_ID);
        // The layout must contain a view with id adView; otherwise findViewById returns null and
        // loadAd throws a NullPointerException.
        AdView adView = activity.findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
