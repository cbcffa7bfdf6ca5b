// Stand-in for the Google Mobile Ads SDK, which no registry serves here: an empty banner view that
// takes a load request and never shows an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private boolean mLoading = false;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        mLoading = true;
    }

    public boolean isLoading() {
        return mLoading;
    }
}
