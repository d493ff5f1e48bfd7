// Stand-in for the Google Mobile Ads SDK (an ad service that can't be had here): what a rewarded ad gives.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
