// Stand-in for Google Mobile Ads' MobileAds (ad service, not available here): set-up and the
// rewarded video factory.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/**
 * Entry point of the ad service.
 */
public final class MobileAds {

    private MobileAds() {
    }

    /** Does nothing. */
    public static void initialize(Context context, String applicationId) {
    }

    /** Returns a new rewarded video ad. */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
