/*
 * Hosts the app's screens in one content container: bottom navigation swaps whole tabs, while
 * region, location and purchase screens are pushed on the back stack above them. Fragment events
 * arrive through their listener interfaces and mostly go on to MainPresenter, which calls back
 * through IMainView to change screens or notify the fragments currently shown. The activity also
 * owns the billing client, whose purchase results feed the presenter, and one preloaded rewarded
 * ad that is replaced by a new load each time it is shown.
 */
package au.com.soltedex.tidetimesau.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.BuildConfig;
import au.com.soltedex.tidetimesau.Globals;
import au.com.soltedex.tidetimesau.R;
import au.com.soltedex.tidetimesau.data.Event;
import au.com.soltedex.tidetimesau.data.Location;
import au.com.soltedex.tidetimesau.data.LocationData;
import au.com.soltedex.tidetimesau.data.Region;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.threeten.bp.Instant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The app's one activity: the five tabs, the screens pushed over them, the dialogs, billing and
 * the rewarded ad. MainPresenter decides; this shows.
 */
public class MainActivity extends AppCompatActivity
    implements
        IMainView,
        ListFragment.OnFragmentInteractionListener,
        List2Fragment.OnFragmentInteractionListener,
        TideLocationFragment.OnFragmentInteractionListener,
        NearestFragment.OnFragmentInteractionListener,
        MoreFragment.OnFragmentInteractionListener,
        IAPFragment.OnFragmentInteractionListener,
        PurchasesUpdatedListener,
        BillingClientStateListener,
        OnUserEarnedRewardListener
{
    /**
     * Set at the start of each onCreate, so getInstance returns the most recently created
     * activity, and null before the first one.
     */
    private static MainActivity sInstance;

    /**
     * Created with the activity, attached in onCreate and detached in onDestroy.
     */
    private final IMainPresenter mPresenter = new MainPresenter();
    private BillingClient mBillingClient;
    /**
     * Holds a loaded ad ready to show; null while loading, after a failed load and right after it
     * is shown.
     */
    private RewardedAd mRewardedAd = null;
    /**
     * Read from preferences only on a fresh start; after the activity is recreated it stays null.
     */
    private String mLastSelectedLocationId = null;
    /**
     * The last location screen opened, while it is shown or under a screen pushed over it.
     */
    private TideLocationFragment mTideLocationFragment = null;

    // -----------------------------------------------------------------------------
    public static MainActivity getInstance()
    {
        return sInstance;
    }

    // -----------------------------------------------------------------------------
    public static FirebaseRemoteConfig getFirebaseRemoteConfig()
    {
        return FirebaseRemoteConfig.getInstance();
    }

    // -----------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Set before super.onCreate, so fragments the framework restores inside that call can
        // already reach the activity through getInstance.
        sInstance = this;

        super.onCreate(savedInstanceState);

        FirebaseCrashlytics.getInstance().log("MainActivity.onCreate");

        setContentView(R.layout.activity_main);

        Utils.saveFirstStartDate();

        // Remote config answers with these values for keys that have no fetched value.
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("displayInlineAds", true);
        defaults.put("displayInlineAdsDelayDays", 7L);
        defaults.put("inlineAdType", "banner");
        getFirebaseRemoteConfig().setDefaultsAsync(defaults);

        // Attached before the navigation and restore steps below, which call into the presenter
        // and expect it to reach this view.
        mPresenter.attach(this);

        // setListener(this) sends every purchase result to onPurchasesUpdated, and startConnection
        // reports back through onBillingSetupFinished, where earlier purchases are queried.
        mBillingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        mBillingClient.startConnection(this);

        // Starts the first load now, so an ad may be ready by the time a screen offers it.
        loadRewardedAd();

        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnItemSelectedListener(item -> {
            onNavigationItemSelected(item.getItemId());
            // Returning true lets the bottom bar mark the tapped item as selected.
            return true;
        });

        // Only on a fresh start; on recreation the fragment manager restores the shown screens and
        // back stack itself.
        if (savedInstanceState == null)
        {
            // Selecting the item fires the listener above, which leads to the List tab; the last
            // region and location are then pushed over it.
            navigation.setSelectedItemId(R.id.navigation_list);
            showLastSelectedRegionAndLocation();
        }

        mPresenter.onViewInitialized();
    }

    // -----------------------------------------------------------------------------
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        FirebaseCrashlytics.getInstance().log("MainActivity.onDestroy");

        mPresenter.detach();
        // Releases the billing service connection started in onCreate.
        mBillingClient.endConnection();
    }

    // -----------------------------------------------------------------------------
    private void onNavigationItemSelected(int itemId)
    {
        // Each bottom bar item maps to one presenter call; any other id is ignored.
        if (itemId == R.id.navigation_favourites)
            mPresenter.onShowFavourites();
        else if (itemId == R.id.navigation_nearest)
            mPresenter.onShowNearest();
        else if (itemId == R.id.navigation_map)
            mPresenter.onShowMap();
        else if (itemId == R.id.navigation_list)
            mPresenter.onShowList();
        else if (itemId == R.id.navigation_more)
            mPresenter.onShowMore();
    }

    // -----------------------------------------------------------------------------
    /**
     * Reopens the region and location stored by the last selection, if both are stored.
     */
    private void showLastSelectedRegionAndLocation()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String regionId = prefs.getString("LAST_SELECTED_REGION_ID", null);
        mLastSelectedLocationId = prefs.getString("LAST_SELECTED_LOCATION_ID", null);

        // Both ids must be stored; with either missing, nothing is reopened.
        if (regionId == null || mLastSelectedLocationId == null)
            return;

        // The stored id is matched against the model's regions; if none matches, nothing opens.
        for (Region region : Application.getModel().regions)
        {
            if (region.id.equals(regionId))
                mPresenter.onLastSelectedRegionClicked(region);
        }
    }

    // -----------------------------------------------------------------------------
    private Fragment getShownFragment()
    {
        // R.id.content holds both tabs and pushed screens, so this is whichever one is on top.
        return getSupportFragmentManager().findFragmentById(R.id.content);
    }

    // -----------------------------------------------------------------------------
    private TideLocationFragment getTideLocationFragment()
    {
        // Returns the kept fragment only while it is attached to an activity; a detached one
        // yields null, so callers skip it.
        return (mTideLocationFragment != null && mTideLocationFragment.getActivity() != null) ? mTideLocationFragment : null;
    }

    // -----------------------------------------------------------------------------
    /**
     * Shows a tab's screen in place of the back stack.
     */
    private void showTab(Fragment fragment)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // The flag is raised only around the immediate pop and lowered before the new tab's
        // transaction.
        FragmentUtils.sDisableFragmentAnimations = true;
        // Passing null with POP_BACK_STACK_INCLUSIVE pops every back stack entry at once.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentUtils.sDisableFragmentAnimations = false;

        // Not added to the back stack, so Back on a tab has no earlier screen to return to.
        fragmentManager.beginTransaction().replace(R.id.content, fragment).commit();
    }

    // -----------------------------------------------------------------------------
    private void push(Fragment fragment)
    {
        // Added to the back stack, so Back removes this screen and shows the one it replaced.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).addToBackStack(null).commit();
    }

    // -----------------------------------------------------------------------------
    private void startActivityOrSay(Intent intent)
    {
        try
        {
            startActivity(intent);
        }
        catch (ActivityNotFoundException ex)
        {
            // When no installed app can handle the intent, a short toast is shown instead of the
            // ActivityNotFoundException propagating.
            Toast.makeText(this, R.string.no_app_for_this, Toast.LENGTH_SHORT).show();
        }
    }

    // -----------------------------------------------------------------------------
    private static boolean isAnyTipPurchased()
    {
        // True as soon as any one of the three tip products is stored as purchased.
        return Utils.getIsTipPurchased(Globals.TIP_SKU_01) || Utils.getIsTipPurchased(Globals.TIP_SKU_02) || Utils.getIsTipPurchased(Globals.TIP_SKU_03);
    }

    // -----------------------------------------------------------------------------
    public void addKeywords(AdRequest.Builder builder)
    {
        // Adds the same five keywords to a request; loadRewardedAd uses it.
        builder.addKeyword("tides").addKeyword("fishing").addKeyword("boating").addKeyword("surfing").addKeyword("diving");
    }

    // -----------------------------------------------------------------------------
    public BillingClient getBillingClient()
    {
        return mBillingClient;
    }

    // -----------------------------------------------------------------------------
    public boolean isRewardedAdReady()
    {
        return mRewardedAd != null;
    }

    // -----------------------------------------------------------------------------
    // IMainView
    // -----------------------------------------------------------------------------
    @Override
    public void showFavourites()
    {
        showTab(new FavouritesFragment());
    }

    @Override
    public void showNearest()
    {
        showTab(new NearestFragment());
    }

    @Override
    public void showMap()
    {
        showTab(new TideMapFragment());
    }

    @Override
    public void showList()
    {
        // With a single region the region list is skipped: that region becomes the model's
        // selected region and a List2Fragment is shown as the tab itself.
        if (Application.getModel().regions.size() == 1)
        {
            Application.getModel().mSelectedRegion = Application.getModel().regions.get(0);
            showTab(List2Fragment.newInstance(null, true));
        }
        else
        {
            showTab(new ListFragment());
        }
    }

    @Override
    public void showMore()
    {
        showTab(new MoreFragment());
    }

    // -----------------------------------------------------------------------------
    @Override
    public void showNearestLocations(ArrayList<Location> locations)
    {
        // Applied only while the Nearest tab is on top; otherwise the list is dropped, and a
        // NearestFragment built later starts from the model's nearestLocations.
        if (getShownFragment() instanceof NearestFragment)
            ((NearestFragment) getShownFragment()).setLocations(locations);
    }

    @Override
    public void showRegion()
    {
        push(List2Fragment.newInstance(null, false));
    }

    @Override
    public void showLastSelectedRegion()
    {
        // Hands the location id read from preferences at start-up to the region screen, unlike
        // showRegion, which passes none.
        push(List2Fragment.newInstance(mLastSelectedLocationId, false));
    }

    @Override
    public void showLocation(Instant maximumDate)
    {
        // A fresh fragment each time; its fields are set before the push, and it is kept so later
        // favourite, purchase and ad events can reach it.
        mTideLocationFragment = TideLocationFragment.newInstance();
        mTideLocationFragment.mMaximumDate = maximumDate;
        mTideLocationFragment.mAnyTipIsPurchased = isAnyTipPurchased();
        push(mTideLocationFragment);
    }

    @Override
    public void showLastSelectedLocation(Instant maximumDate)
    {
        showLocation(maximumDate);
    }

    @Override
    public void favouriteAdded()
    {
        // Reaches the location screen even when another screen was pushed over it, as long as it
        // is still attached.
        if (getTideLocationFragment() != null)
            getTideLocationFragment().favouriteAdded();
    }

    @Override
    public void favouriteRemoved()
    {
        if (getTideLocationFragment() != null)
            getTideLocationFragment().favouriteRemoved();
    }

    @Override
    public void showRemoveAds()
    {
        // showRemoveAds and showTips both push the same purchase screen.
        push(new IAPFragment());
    }

    @Override
    public void showStatistics()
    {
        // Built from the selected location's data: the number of days, then the lowest and highest
        // tide heights to two decimals, one per line.
        LocationData locationData = Application.getModel().mSelectedLocationData;
        String message = getString(R.string.statistics_days, locationData.days.size())
            + "\n" + getString(R.string.statistics_lowest, Event.formatHeight("%.2f", locationData.minimumTideHeight))
            + "\n" + getString(R.string.statistics_highest, Event.formatHeight("%.2f", locationData.maximumTideHeight));

        new AlertDialog.Builder(this)
            .setTitle(Application.getModel().mSelectedLocation.name)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show();
    }

    // -----------------------------------------------------------------------------
    @Override
    public void showTideHeightUnits()
    {
        // Passes the enum's values, the stored choice and the presenter callback to the shared
        // dialog below; showDistanceUnits does the same for distances.
        showUnits(R.string.tide_height_units, TideHeightUnits.values(), Utils.getTideHeightUnits(), mPresenter::onTideHeightUnitsSelected);
    }

    @Override
    public void showDistanceUnits()
    {
        showUnits(R.string.distance_units, DistanceUnits.values(), Utils.getDistanceUnits(), mPresenter::onDistanceUnitsSelected);
    }

    /**
     * A single-choice dialog of the units, the current one checked.
     */
    private <T extends Enum<T>> void showUnits(int titleId, T[] units, T current, Consumer<T> onSelected)
    {
        // Labels are the enum constant names passed through Utils.splitCamelCase, in ordinal
        // order, so a row index equals the constant's ordinal.
        String[] names = new String[units.length];
        for (int i = 0; i < units.length; i++)
            names[i] = Utils.splitCamelCase(units[i].name());

        new AlertDialog.Builder(this)
            .setTitle(titleId)
            .setSingleChoiceItems(names, current.ordinal(), (dialog, which) -> {
                // The dialog closes before the callback; Cancel closes it and selects nothing.
                dialog.dismiss();
                onSelected.accept(units[which]);
            })
            .setNegativeButton(android.R.string.cancel, null)
            .show();
    }

    @Override
    public void showHelp()
    {
        new AlertDialog.Builder(this)
            .setTitle(R.string.help)
            .setMessage(R.string.help_text)
            .setPositiveButton(android.R.string.ok, null)
            .show();
    }

    @Override
    public void showTips()
    {
        push(new IAPFragment());
    }

    @Override
    public void tideHeightUnitsChanged()
    {
        // Only a shown More tab needs redrawing; one created later builds its rows afresh.
        if (getShownFragment() instanceof MoreFragment)
            ((MoreFragment) getShownFragment()).refresh();
    }

    @Override
    public void distanceUnitsChanged()
    {
        if (getShownFragment() instanceof MoreFragment)
            ((MoreFragment) getShownFragment()).refresh();
    }

    // -----------------------------------------------------------------------------
    @Override
    public void onSKUPurchased(String purchasedSKU)
    {
        // Both screens are told, since the purchase screen can be pushed over a kept location
        // screen.
        if (getTideLocationFragment() != null)
            getTideLocationFragment().onPurchaseUpdated(purchasedSKU);
        if (getShownFragment() instanceof IAPFragment)
            ((IAPFragment) getShownFragment()).onPurchaseUpdated(purchasedSKU);
    }

    @Override
    public void showRewardedAd()
    {
        // Does nothing while no ad is loaded.
        if (mRewardedAd == null)
            return;

        mRewardedAd.show(this, this);
        // A shown ad is dropped, the presenter is told none is ready, and the next load starts at
        // once; the reward arrives later in onUserEarnedReward(RewardItem).
        mRewardedAd = null;
        mPresenter.onRewardedAdReadyStatusChanged(false);
        loadRewardedAd();
    }

    @Override
    public void rewardedAdReadyStatusChanged(boolean isReady)
    {
        // The location screen is updated only when its view exists as well as being attached.
        if (getTideLocationFragment() != null && getTideLocationFragment().getView() != null)
            getTideLocationFragment().rewardedAdReadyStatusChanged(isReady);
        if (getShownFragment() instanceof IAPFragment)
            ((IAPFragment) getShownFragment()).rewardedAdReadyStatusChanged(isReady);
    }

    @Override
    public void onUserEarnedReward()
    {
        // Passes the reward on to the kept location screen, if it is still attached.
        if (getTideLocationFragment() != null)
            getTideLocationFragment().onUserEarnedReward();
    }

    // -----------------------------------------------------------------------------
    // Fragment listeners
    // -----------------------------------------------------------------------------
    @Override
    public void onRegionClicked(Region region)
    {
        // These listener methods pass fragment events straight to the presenter, which decides
        // what to show.
        mPresenter.onRegionClicked(region);
    }

    @Override
    public void onLocationClicked(Location location)
    {
        mPresenter.onLocationClicked(location);
    }

    @Override
    public void onLastSelectedLocationClicked(Location location)
    {
        mPresenter.onLastSelectedLocationClicked(location);
    }

    @Override
    public void onFavouriteClicked()
    {
        mPresenter.onFavouriteToggled();
    }

    @Override
    public void onRemoveAdsClicked()
    {
        mPresenter.onRemoveAdsClicked();
    }

    @Override
    public void onStatisticsClicked()
    {
        mPresenter.onStatisticsClicked();
    }

    @Override
    public void onDeviceLocationChanged(android.location.Location location)
    {
        mPresenter.onLocationChanged(location);
    }

    @Override
    public void onTipsClicked()
    {
        mPresenter.onTipsClicked();
    }

    @Override
    public void onTideHeightUnitsClicked()
    {
        mPresenter.onTideHeightUnitsClicked();
    }

    @Override
    public void onDistanceUnitsClicked()
    {
        mPresenter.onDistanceUnitsClicked();
    }

    @Override
    public void onHelpClicked()
    {
        mPresenter.onHelpClicked();
    }

    @Override
    public void onEmailClicked()
    {
        FirebaseCrashlytics.getInstance().log("MainActivity.onEmailClicked");

        // ACTION_SENDTO with a mailto URI limits the choice to email apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.email_address)));
        // The subject names the app and version, e.g. version name 2.1 and code 21 give "<label>
        // 2.1 (21)".
        intent.putExtra(Intent.EXTRA_SUBJECT, Application.mApplicationLabel + " " + Application.mVersionName + " (" + Application.mVersionCode + ")");
        startActivityOrSay(intent);
    }

    @Override
    public void onRateClicked()
    {
        FirebaseCrashlytics.getInstance().log("MainActivity.onRateClicked");

        // The market scheme opens the store page for this package; without a store app the toast
        // is shown instead.
        startActivityOrSay(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID)));
    }

    @Override
    public void onPrivacyPolicyClicked()
    {
        FirebaseCrashlytics.getInstance().log("MainActivity.onPrivacyPolicyClicked");

        startActivityOrSay(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url))));
    }

    @Override
    public void onTipClicked(SkuDetails skuDetails)
    {
        FirebaseCrashlytics.getInstance().log("MainActivity.onTipClicked: " + skuDetails.getSku());

        // The outcome arrives later in onPurchasesUpdated, the listener set on the billing client.
        mBillingClient.launchBillingFlow(this, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
    }

    @Override
    public void onWatchVideoClicked()
    {
        mPresenter.onShowRewardedAd();
    }

    // -----------------------------------------------------------------------------
    // Billing
    // -----------------------------------------------------------------------------
    @Override
    public void onBillingSetupFinished(BillingResult billingResult)
    {
        FirebaseCrashlytics.getInstance().log("MainActivity.onBillingSetupFinished: " + billingResult.getResponseCode());

        // Purchases made before, on this or another device, are restored.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
            mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, this::onPurchasesUpdated);
    }

    @Override
    public void onBillingServiceDisconnected()
    {
        FirebaseCrashlytics.getInstance().log("MainActivity.onBillingServiceDisconnected");
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
    {
        // Failed or cancelled flows and a null list change nothing.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null)
            return;

        for (Purchase purchase : purchases)
        {
            // Pending and other incomplete purchases are skipped until a later update reports them
            // as purchased.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
                continue;

            // Play Billing refunds purchases that stay unacknowledged, so each new one is
            // acknowledged here; the result is only logged.
            if (!purchase.isAcknowledged())
            {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                mBillingClient.acknowledgePurchase(params, result -> FirebaseCrashlytics.getInstance().log("MainActivity.acknowledgePurchase: " + result.getResponseCode()));
            }

            // Every product in the purchase goes to the presenter, acknowledged or not, so
            // restored purchases are reported again at each start.
            for (String sku : purchase.getSkus())
                mPresenter.onSKUPurchased(sku);
        }
    }

    // -----------------------------------------------------------------------------
    // Rewarded ad
    // -----------------------------------------------------------------------------
    private void loadRewardedAd()
    {
        AdRequest.Builder builder = new AdRequest.Builder();
        addKeywords(builder);

        RewardedAd.load(this, getString(R.string.com_google_android_gms_rewarded_ad_id), builder.build(), new RewardedAdLoadCallback()
        {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd)
            {
                // A loaded ad fills the field and the presenter learns one is ready.
                mRewardedAd = rewardedAd;
                mPresenter.onRewardedAdReadyStatusChanged(true);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError)
            {
                // A failed load leaves no ad, and the presenter hears that none is ready.
                mRewardedAd = null;
                mPresenter.onRewardedAdReadyStatusChanged(false);
            }
        });
    }

    @Override
    public void onUserEarnedReward(RewardItem reward)
    {
        // Called by the shown ad when the user earns the reward; the presenter receives the reward
        // item.
        mPresenter.onUserEarnedReward(reward);
    }

    // -----------------------------------------------------------------------------
}
