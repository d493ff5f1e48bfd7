/*
 * Robolectric tests of the free-day limit and the ways to lift it: a tip purchase, a rewarded ad,
 * and the delay before inline banners appear. Each test opens Wellington through Launcher and
 * reads the selected location's days and mSelectedLocationDataMaximumDate from the shared Model.
 * The results therefore depend on the purchase, reward and first-start state kept by Utils and the
 * default preferences. removeAds reaches the Remove Ads item in the toolbar of the fragment that
 * Launcher.shown returns.
 */
package au.com.soltedex.tidetimesau;

import static au.com.soltedex.tidetimesau.Launcher.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import au.com.soltedex.tidetimesau.data.Day;
import au.com.soltedex.tidetimesau.ui.IAPFragment;
import au.com.soltedex.tidetimesau.ui.MainActivity;
import au.com.soltedex.tidetimesau.ui.Utils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.rewarded.RewardItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneOffset;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TipsTest {
    private static List<Day> days() {
        return Application.getModel().mSelectedLocationData.days;
    }

    /**
     * The toolbar belongs to the shown fragment's view, so this works only while a fragment with
     * that toolbar is on top.
     */
    private static MenuItem removeAds(MainActivity activity) {
        return ((Toolbar) shown(activity).requireView().findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_action_remove_ads);
    }

    @Test
    public void theFreeDaysEndSevenDaysAheadWithTheTipsPanelOnTheLastOne() {
        MainActivity activity = Launcher.start();
        Launcher.open(activity, Launcher.location("Wellington"));

        Instant limit = Application.getModel().mSelectedLocationDataMaximumDate;
        // 604800 seconds is seven days; the limit is that moment truncated to UTC midnight, and it
        // is also the date of the last day loaded.
        assertEquals(Instant.now().plusSeconds(604800).truncatedTo(org.threeten.bp.temporal.ChronoUnit.DAYS), limit);
        assertEquals(limit, days().get(days().size() - 1).date);
        // The tips panel starts disabled while an earlier day is shown.
        assertFalse(activity.findViewById(R.id.scroll_view_iap).isEnabled());

        activity.findViewById(R.id.date_button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDateTime last = LocalDateTime.ofInstant(limit, ZoneOffset.UTC);
        // DatePicker months count from 0, hence the minus one.
        picker.updateDate(last.getYear(), last.getMonthValue() - 1, last.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Advancing the main looper two seconds lets posts delayed by up to that long run before
        // the panels are checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

        assertTrue(activity.findViewById(R.id.scroll_view_iap).isEnabled());
        assertFalse(activity.findViewById(R.id.scroll_view_location).isEnabled());
        assertFalse(activity.findViewById(R.id.watch_video_button).isEnabled()); // no ad fills here
    }

    @Test
    public void aPurchaseLiftsTheLimitAndHidesTheRemoveAdsItem() throws Exception {
        MainActivity activity = Launcher.start();
        Launcher.open(activity, Launcher.location("Wellington"));
        assertTrue(removeAds(activity).isVisible());
        ((Toolbar) shown(activity).requireView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_action_remove_ads, 0);
        Launcher.idle();
        assertTrue(shown(activity) instanceof IAPFragment);
        activity.getSupportFragmentManager().popBackStackImmediate();

        // The purchase is built from JSON with the second tip SKU and purchaseState 0, then
        // delivered through the billing callback with an OK result.
        Purchase purchase = new Purchase("{\"productId\":\"" + Globals.TIP_SKU_02 + "\",\"purchaseToken\":\"token\",\"purchaseState\":0}", "signature");
        activity.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(purchase));
        Launcher.idle();

        assertTrue(Utils.getIsTipPurchased(Globals.TIP_SKU_02));
        // After the purchase the limit is null, so the location loads the full year and the menu
        // item hides.
        assertNull(Application.getModel().mSelectedLocationDataMaximumDate);
        assertTrue(days().size() >= 365);
        assertFalse(removeAds(activity).isVisible());

        activity = Launcher.start(); // reopens the location, still without the limit
        assertTrue(days().size() >= 365);
        assertFalse(removeAds(activity).isVisible());
    }

    @Test
    public void aRewardLiftsTheLimitForAnHour() {
        MainActivity activity = Launcher.start();
        Launcher.open(activity, Launcher.location("Wellington"));
        int freeDays = days().size();

        // The anonymous RewardItem carries nothing; the test calls the activity's reward callback
        // directly.
        activity.onUserEarnedReward(new RewardItem() {});
        Launcher.idle();
        assertTrue(days().size() >= 365);
        // Local clock time read as if it were UTC. The reward date must lie at least 59 minutes
        // after it, leaving slack below the full hour.
        Instant now = LocalDateTime.now().toInstant(ZoneOffset.UTC);
        assertTrue(Duration.between(now, Utils.getRewardedAdRewardDate()).toMinutes() >= 59);
        Launcher.open(activity, Launcher.location("Wellington"));
        assertTrue(days().size() >= 365);
        // A reward lifts the limit but leaves Remove Ads visible, unlike a purchase.
        assertTrue(removeAds(activity).isVisible());

        Utils.setRewardedAdRewardDate(now.minusSeconds(1)); // the hour has passed
        Launcher.open(activity, Launcher.location("Wellington"));
        // Once the reward date has passed, reopening the location returns to the free day count
        // seen before the reward.
        assertEquals(freeDays, days().size());
    }

    @Test
    public void inlineAdsWaitForTheirDelayAfterTheFirstStart() {
        MainActivity activity = Launcher.start();
        // On a first start, shouldDisplayInlineAds holds for a delay of 0 days but not for 7.
        assertTrue(Utils.shouldDisplayInlineAds(0));
        assertFalse(Utils.shouldDisplayInlineAds(7));
        Launcher.open(activity, Launcher.location("Wellington"));
        // No banner is added before the delay has passed.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.banner_ad_holder1)).getChildCount());

        // Writing FIRST_START_DATE eight days back, in epoch seconds, and committing synchronously
        // makes the seven-day delay pass for the next start.
        PreferenceManager.getDefaultSharedPreferences(Application.getContext()).edit()
            .putLong("FIRST_START_DATE", Instant.now().minusSeconds(8 * 86400).getEpochSecond()).commit();
        activity = Launcher.start();
        assertTrue(Utils.shouldDisplayInlineAds(7));

        // The in-app default asks for banners; the stand-in ad service never fills them.
        ViewGroup banner = activity.findViewById(R.id.banner_ad_holder1);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // An AdView is added, yet its holder stays GONE because no ad loads.
        assertEquals(View.GONE, banner.getVisibility());
    }
}
