// Stand-in for Google Mobile Ads' AdView (ad service, not available here): an empty banner view.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A banner placeholder that never shows an ad.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Does nothing. */
    public void loadAd(AdRequest request) {
    }
}
