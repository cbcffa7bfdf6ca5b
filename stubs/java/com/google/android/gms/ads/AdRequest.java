// Stand-in for the Google Mobile Ads SDK, which no registry serves here: a plain ad request, no ad is ever fetched.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        /**
         * This gives an empty request; the SDK builder also offers setters such as addKeyword.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
