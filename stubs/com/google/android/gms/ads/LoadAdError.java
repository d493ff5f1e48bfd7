// Stand-in for the Google Mobile Ads SDK (an ad service that can't be had here): why a load failed.
package com.google.android.gms.ads;

public class LoadAdError {
    public static final LoadAdError NO_FILL = new LoadAdError();

    private LoadAdError() {
    }
}
