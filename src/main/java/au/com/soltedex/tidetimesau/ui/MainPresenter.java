/*
 * Connects main-screen UI events to the shared model held by Application and sends the results
 * back to an IMainView. Most handlers log a breadcrumb to Firebase Crashlytics, change model state
 * or stored settings, and then call one view method, so attach must come before any of them.
 * Selecting a location loads its tide data, limited to about a week unless a tip has been bought
 * or a rewarded ad's hour is still running. A purchase or an earned reward reloads the current
 * location without the limit. Unit choices rewrite static multipliers and unit labels that other
 * classes read.
 */
package au.com.soltedex.tidetimesau.ui;

import android.location.Location;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.Globals;
import au.com.soltedex.tidetimesau.data.Event;
import au.com.soltedex.tidetimesau.data.LocationData;
import au.com.soltedex.tidetimesau.data.Model;
import au.com.soltedex.tidetimesau.data.Region;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.temporal.ChronoUnit;

public class MainPresenter implements IMainPresenter
{
    /**
     * Stays null until attach is called; detach leaves it in place.
     */
    private IMainView mView = null;

    // -----------------------------------------------------------------------------
    @Override
    public void attach(IMainView view)
    {
        mView = view;
    }

    // -----------------------------------------------------------------------------
    @Override
    public void detach()
    {
    }

    // -----------------------------------------------------------------------------
    @Override
    public void onViewInitialized()
    {
    }
    
    // -----------------------------------------------------------------------------
    @Override
    public void onShowFavourites()
    {
        // Crashlytics log lines are kept as breadcrumbs that are sent with a later crash report.
        FirebaseCrashlytics.getInstance().log("MainPresenter.onShowFavourites");

        mView.showFavourites();
    }

    // -----------------------------------------------------------------------------
    @Override
    public void onShowNearest()
    {
        FirebaseCrashlytics.getInstance().log("MainPresenter.onShowNearest");

        mView.showNearest();
    }

    // -----------------------------------------------------------------------------
    @Override
    public void onShowMap()
    {
        FirebaseCrashlytics.getInstance().log("MainPresenter.onShowMap");

        mView.showMap();
    }

    // -----------------------------------------------------------------------------
    @Override
    public void onShowList()
    {
        FirebaseCrashlytics.getInstance().log("MainPresenter.onShowList");

        mView.showList();
    }

    // -----------------------------------------------------------------------------
    @Override
    public void onShowMore()
    {
        FirebaseCrashlytics.getInstance().log("MainPresenter.onShowMore");

        mView.showMore();
    }

    // -----------------------------------------------------------------------------
    @Override
    public void onLocationChanged(Location location)
    {
        FirebaseCrashlytics.getInstance().log("MainPresenter.onLocationChanged");

        // The model recomputes nearestLocations from the new position before the view shows them.
        Application.getModel().onLocationChanged(location);
        mView.showNearestLocations(Application.getModel().nearestLocations);
    }

    // -----------------------------------------------------------------------------
    @Override
    public void onLocationClicked(au.com.soltedex.tidetimesau.data.Location location)
    {
        FirebaseCrashlytics.getInstance().log("MainPresenter.onLocationClicked: " + location.toString());

        // A null result means the data was loaded with no date limit.
        Instant maximumDate = setUpLocation(location);

        // Stores the selection that setUpLocation has just written into the model.
        Application.saveLastSelectedLocation();

        mView.showLocation(maximumDate);
    }

    // -----------------------------------------------------------------------------
    @Override
    public void onLastSelectedLocationClicked(au.com.soltedex.tidetimesau.data.Location location)
    {
        FirebaseCrashlytics.getInstance().log("MainPresenter.onLastSelectedLocationClicked: " + location.toString());

        Instant maximumDate = setUpLocation(location);

        Application.saveLastSelectedLocation();

        mView.showLastSelectedLocation(maximumDate);
    }

    // -----------------------------------------------------------------------------
    private Instant setUpLocation(au.com.soltedex.tidetimesau.data.Location location)
    {
        // Null means no limit; it stays null when any of the three tips is recorded as purchased.
        Instant maximumDate = null;
        // limit data to one week unless a tip was purchased or a rewarded ad is still active
        if (!Utils.getIsTipPurchased("nz_tides_tip_01") &&
                !Utils.getIsTipPurchased("nz_tides_tip_02") &&
                !Utils.getIsTipPurchased("nz_tides_tip_03"))
        {
            // 604800 seconds is 7 × 24 × 3600, or seven days; truncating to days cuts the time
            // back to midnight UTC, so a call at 15:00 UTC gives 00:00 UTC seven days later.
            Instant maximumDateUnlimited = Instant.now().plusSeconds(604800).truncatedTo(ChronoUnit.DAYS);
            maximumDate = maximumDateUnlimited;
            // The local wall-clock time is read as if it were UTC, the same way onUserEarnedReward
            // stores the reward expiry, so the two values compare consistently.
            Instant now = LocalDateTime.now().toInstant(ZoneOffset.UTC);
            if (Utils.getRewardedAdRewardDate().isAfter(now))
            {
                // A reward expiry still in the future lifts the limit completely.
                maximumDate = null;
            }
        }

        // The selected location, its data and the limit used are stored together, so
        // onSKUPurchased and onUserEarnedReward can later tell whether the data must be reloaded.
        Application.getModel().mSelectedLocation = location;
        LocationData locationData = Application.getModel().getLocationData(location, maximumDate);
        Application.getModel().mSelectedLocationData = locationData;
        Application.getModel().mSelectedLocationDataMaximumDate = maximumDate;

        return maximumDate;
    }

    // -----------------------------------------------------------------------------
    @Override
    public void onRegionClicked(Region region)
    {
        FirebaseCrashlytics.getInstance().log("MainPresenter.onRegionClicked: " + region.toString());

        // Setting the region comes first, because the list fragment and its adapter read it when
        // they are built.
        Application.getModel().mSelectedRegion = region;

        mView.showRegion();
    }

    // -----------------------------------------------------------------------------
    @Override
    public void onLastSelectedRegionClicked(Region region)
    {
        FirebaseCrashlytics.getInstance().log("MainPresenter.onLastSelectedRegionClicked: " + region.toString());

        Application.getModel().mSelectedRegion = region;

        mView.showLastSelectedRegion();
    }

    // -----------------------------------------------------------------------------
    @Override
    public void onFavouriteToggled()
    {
        FirebaseCrashlytics.getInstance().log("MainPresenter.onFavouriteToggled");

        // Membership is decided by favourites.contains, so it depends on how Location compares for
        // equality.
        boolean favourite = Application.getModel().favourites.contains(Application.getModel().mSelectedLocation);
        if (favourite)
        {
            Application.getModel().favourites.remove(Application.getModel().mSelectedLocation);
            mView.favouriteRemoved();
        }
        else
        {
            Application.getModel().favourites.add(Application.getModel().mSelectedLocation);
            mView.favouriteAdded();
        }
        // Saved after either branch, so adding and removing are both stored.
        Application.saveFavourites();
    }

    // -----------------------------------------------------------------------------
    @Override
    public void onRemoveAdsClicked()
    {
        mView.showRemoveAds();
    }

    // -----------------------------------------------------------------------------
    @Override
    public void onStatisticsClicked()
    {
        FirebaseCrashlytics.getInstance().log("MainPresenter.onStatisticsClicked");

        mView.showStatistics();
    }

    // -----------------------------------------------------------------------------
    @Override
    public void onTideHeightUnitsClicked()
    {
        mView.showTideHeightUnits();
    }

    // -----------------------------------------------------------------------------
    @Override
    public void onDistanceUnitsClicked()
    {
        mView.showDistanceUnits();
    }

    // -----------------------------------------------------------------------------
    @Override
    public void onHelpClicked()
    {
        mView.showHelp();
    }

    // -----------------------------------------------------------------------------
    @Override
    public void onTipsClicked()
    {
        mView.showTips();
    }

    // -----------------------------------------------------------------------------
    @Override
    public void onSKUPurchased(String purchasedSKU)
    {
        // The purchase is recorded first, so later calls to setUpLocation skip the one-week limit.
        Utils.setIsTipPurchased(purchasedSKU, true);

        // reload the selected location without a date limit
        if (Application.getModel().mSelectedLocationDataMaximumDate != null)
        {
            // Reloads only when the current data was loaded with a limit; data that is already
            // unlimited is kept.
            LocationData locationData = Application.getModel().getLocationData(Application.getModel().mSelectedLocation, null);
            Application.getModel().mSelectedLocationData = locationData;
            Application.getModel().mSelectedLocationDataMaximumDate = null;
        }
    

        mView.onSKUPurchased(purchasedSKU);
    }

    // -----------------------------------------------------------------------------
    @Override
    public void onShowRewardedAd()
    {
        mView.showRewardedAd();
    }

    // -----------------------------------------------------------------------------
    @Override
    public void onRewardedAdReadyStatusChanged(boolean isReady)
    {
        mView.rewardedAdReadyStatusChanged(isReady);
    }

    // -----------------------------------------------------------------------------
    @Override
    public void onUserEarnedReward(RewardItem reward)
    {
        // The reward lasts one hour from now and is stored using the same local-as-UTC convention
        // that setUpLocation compares against.
        Instant nextRewardDateUTC = LocalDateTime.now().plusHours(1).toInstant(ZoneOffset.UTC);
        Utils.setRewardedAdRewardDate(nextRewardDateUTC);

        // Reloads with no limit whether or not the current data already had one.
        LocationData locationData = Application.getModel().getLocationData(Application.getModel().mSelectedLocation, null);
        Application.getModel().mSelectedLocationData = locationData;
        Application.getModel().mSelectedLocationDataMaximumDate = null;

        mView.onUserEarnedReward();
    }

    // -----------------------------------------------------------------------------
    @Override
    public void onTideHeightUnitsSelected(TideHeightUnits selectedUnits)
    {
        // The choice is stored before the static conversion values are changed.
        Utils.setTideHeightUnits(selectedUnits);

        // The multiplier and unit label are static and shared, so the change applies at once to
        // every later height calculation and label.
        if (selectedUnits == TideHeightUnits.Feet)
        {
            Model.HEIGHT_MULTIPLIER = Globals.HEIGHT_MULTIPLIER_FEET;
            Event.HEIGHT_UNIT = Globals.HEIGHT_UNITS_FEET;
        }
        else if (selectedUnits == TideHeightUnits.Metres)
        {
            Model.HEIGHT_MULTIPLIER = Globals.HEIGHT_MULTIPLIER_METRES;
            Event.HEIGHT_UNIT = Globals.HEIGHT_UNITS_METRES;
        }
        else
        {
            // Reached only for a value that is neither Feet nor Metres, such as null, after the
            // setting has already been stored.
            throw new AssertionError();
        }

        mView.tideHeightUnitsChanged();
    }

    // -----------------------------------------------------------------------------
    @Override
    public void onDistanceUnitsSelected(DistanceUnits selectedUnits)
    {
        // The choice is stored before the static multiplier and unit label are changed.
        Utils.setDistanceUnits(selectedUnits);

        if (selectedUnits == DistanceUnits.Kilometres)
        {
            Model.DISTANCE_MULTIPLIER = Globals.DISTANCE_MULTIPLIER_KILOMETRES;
            au.com.soltedex.tidetimesau.data.Location.DISTANCE_UNIT = Globals.DISTANCE_UNITS_KILOMETRES;
        }
        else if (selectedUnits == DistanceUnits.Miles)
        {
            Model.DISTANCE_MULTIPLIER = Globals.DISTANCE_MULTIPLIER_MILES;
            au.com.soltedex.tidetimesau.data.Location.DISTANCE_UNIT = Globals.DISTANCE_UNITS_MILES;
        }
        else if (selectedUnits == DistanceUnits.NauticalMiles)
        {
            Model.DISTANCE_MULTIPLIER = Globals.DISTANCE_MULTIPLIER_NAUTICAL_MILES;
            au.com.soltedex.tidetimesau.data.Location.DISTANCE_UNIT = Globals.DISTANCE_UNITS_NAUTICAL_MILES;
        }
        else
        {
            throw new AssertionError();
        }

        // With a known position, the nearest locations are computed again so their distances use
        // the new unit; with no position, only the view is told.
        if (Application.getModel().mLastKnownLocation != null)
        {
            Application.getModel().onLocationChanged(Application.getModel().mLastKnownLocation);
            mView.showNearestLocations(Application.getModel().nearestLocations);
        }
    

        mView.distanceUnitsChanged();
    }

    // -----------------------------------------------------------------------------
}
