// Stand-in for Google Mobile Ads' AdRequest (ad service, not available here): an empty request.
package com.google.android.gms.ads;

/**
 * A request for an ad; carries nothing in this stand-in.
 */
public class AdRequest {

    private AdRequest() {
    }

    /** Builds AdRequests. */
    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
