// Stand-in for Google Mobile Ads' AdListener (ad service, not available here): ad life-cycle
// events, all empty by default.
package com.google.android.gms.ads;

/**
 * Told about an ad's life cycle; override the events of interest.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
