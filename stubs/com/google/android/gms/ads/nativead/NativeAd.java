// Stand-in for the Google Mobile Ads SDK (an ad service that can't be had here): a native ad; the stand-in
// loader never makes one.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public abstract void destroy();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
