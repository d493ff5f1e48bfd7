/*
 * Single callback telling whether a rewarded ad is ready to show.
 */
package au.com.soltedex.tidetimesau.ui;

public interface IRewarededAdListener {
    void rewardedAdReadyStatusChanged(boolean ready);
}
