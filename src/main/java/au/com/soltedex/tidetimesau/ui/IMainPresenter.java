/*
 * Declares the calls a main view makes on its presenter: attaching and detaching, switching tabs,
 * device position updates, choosing locations and regions, unit and help settings, tips, purchases
 * and rewarded ads.
 */
package au.com.soltedex.tidetimesau.ui;

import android.location.Location;

import au.com.soltedex.tidetimesau.data.Region;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface IMainPresenter
{
    void attach(IMainView view);
    void detach();
    void onViewInitialized();

    void onShowFavourites();
    void onShowNearest();
    void onShowMap();
    void onShowList();
    void onShowMore();

    /**
     * Takes the platform's device position, while the methods below take the app's own Location,
     * written with its full package name to tell the two apart.
     */
    void onLocationChanged(Location location);
    void onLocationClicked(au.com.soltedex.tidetimesau.data.Location location);
    void onLastSelectedLocationClicked(au.com.soltedex.tidetimesau.data.Location location);
    void onRegionClicked(Region region);
    void onLastSelectedRegionClicked(Region region);
    void onFavouriteToggled();
    void onRemoveAdsClicked();
    void onStatisticsClicked();

    void onTideHeightUnitsClicked();
    void onDistanceUnitsClicked();
    void onHelpClicked();
    void onTipsClicked();
    void onTideHeightUnitsSelected(TideHeightUnits selectedUnits);
    void onDistanceUnitsSelected(DistanceUnits selectedUnits);

    void onSKUPurchased(String purchasedSKU);
    void onShowRewardedAd();
    void onRewardedAdReadyStatusChanged(boolean isReady);
    void onUserEarnedReward(RewardItem reward);
}
