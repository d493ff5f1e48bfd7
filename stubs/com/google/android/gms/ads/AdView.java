// Stand-in for the Google Mobile Ads SDK (an ad service that can't be had here): a banner view whose
// every load reports "no fill" through its listener, so no ad shows.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void destroy() {
        mAdListener = null;
    }

    public void loadAd(AdRequest adRequest) {
        post(() -> {
            if (mAdListener != null)
                mAdListener.onAdFailedToLoad(LoadAdError.NO_FILL);
        });
    }
}
