/*
 * Lists the calls MainActivity carries out for the presenter: switching among the five tabs,
 * pushing region, location and in-app purchase screens, and showing unit, help and statistics
 * dialogs. It also passes favourite, purchase and rewarded-ad events on to whichever screens can
 * use them.
 */
package au.com.soltedex.tidetimesau.ui;

import au.com.soltedex.tidetimesau.data.Location;

import org.threeten.bp.Instant;

import java.util.ArrayList;

/**
 * What MainPresenter asks of the screen.
 */
public interface IMainView
{
    void showFavourites();
    void showNearest();
    void showMap();
    void showList();
    void showMore();

    void showNearestLocations(ArrayList<Location> locations);
    void showRegion();
    void showLastSelectedRegion();
    void showLocation(Instant maximumDate);
    void showLastSelectedLocation(Instant maximumDate);
    void favouriteAdded();
    void favouriteRemoved();
    void showRemoveAds();
    void showStatistics();

    void showTideHeightUnits();
    void showDistanceUnits();
    void showHelp();
    void showTips();
    void tideHeightUnitsChanged();
    void distanceUnitsChanged();

    void onSKUPurchased(String purchasedSKU);
    void showRewardedAd();
    void rewardedAdReadyStatusChanged(boolean isReady);
    void onUserEarnedReward();
}
