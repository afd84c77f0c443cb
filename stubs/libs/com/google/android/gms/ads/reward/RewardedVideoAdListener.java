// Stand-in for Google Mobile Ads' RewardedVideoAdListener (ad service, not available here):
// rewarded video life-cycle events.
package com.google.android.gms.ads.reward;

/**
 * Told about a rewarded video's life cycle.
 */
public interface RewardedVideoAdListener {

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoAdClosed();

    void onRewarded(RewardItem reward);

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoCompleted();
}
