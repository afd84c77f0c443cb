// Stand-in for Google Mobile Ads' RewardItem (ad service, not available here): what a watched
// video earns.
package com.google.android.gms.ads.reward;

/**
 * A reward for watching a video.
 */
public interface RewardItem {
}
