/*
 * Static helpers in two groups. One converts dp to pixels using the system display density. The
 * other reads and writes values in the app's default shared preferences: each is read with a
 * default when absent and written with commit. Keys are fixed strings, the tip key has the product
 * id appended, and enums are stored by name.
 */
package au.com.soltedex.tidetimesau.ui;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.Globals;

import org.threeten.bp.Duration;
import org.threeten.bp.Instant;

/**
 * Unit conversions and the stored settings, purchases, reward and first start.
 */
public class Utils {
    private Utils() {
    }

    public static int dpToPx(float dp) {
        // Rounds to the nearest pixel: at density 1.5, 3 dp is 4.5 px and becomes 5.
        return Math.round(dpToPxF(dp));
    }

    public static float dpToPxF(float dp) {
        // Uses the system resources' density rather than an activity's, so no context is needed.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(Application.getContext());
    }

    public static TideHeightUnits getTideHeightUnits() {
        // valueOf throws IllegalArgumentException if the stored string matches no constant.
        return TideHeightUnits.valueOf(getPreferences().getString("TIDE_HEIGHT_UNITS", Globals.DEFAULT_TIDE_HEIGHT_UNITS.name()));
    }

    public static void setTideHeightUnits(TideHeightUnits units) {
        getPreferences().edit().putString("TIDE_HEIGHT_UNITS", units.name()).commit();
    }

    public static DistanceUnits getDistanceUnits() {
        return DistanceUnits.valueOf(getPreferences().getString("DISTANCE_UNITS", Globals.DEFAULT_DISTANCE_UNITS.name()));
    }

    public static void setDistanceUnits(DistanceUnits units) {
        getPreferences().edit().putString("DISTANCE_UNITS", units.name()).commit();
    }

    /**
     * "NauticalMiles" gives "Nautical Miles".
     */
    public static String splitCamelCase(String text) {
        // Inserts a space at each point where a lower-case letter is followed by an upper-case
        // one; capitals after capitals or digits stay joined.
        return text.replaceAll("(?<=[a-z])(?=[A-Z])", " ");
    }

    public static boolean getIsTipPurchased(String sku) {
        return getPreferences().getBoolean("TIP_PURCHASED_" + sku, false);
    }

    public static void setIsTipPurchased(String sku, boolean purchased) {
        getPreferences().edit().putBoolean("TIP_PURCHASED_" + sku, purchased).commit();
    }

    /**
     * The end of the last reward; with none stored, a date long past.
     */
    public static Instant getRewardedAdRewardDate() {
        return Instant.ofEpochSecond(getPreferences().getLong("REWARDED_AD_REWARD_DATE", 0));
    }

    public static void setRewardedAdRewardDate(Instant date) {
        // Stored as whole epoch seconds, so any part of a second is dropped.
        getPreferences().edit().putLong("REWARDED_AD_REWARD_DATE", date.getEpochSecond()).commit();
    }

    /**
     * Stores the first start's date, once.
     */
    public static void saveFirstStartDate() {
        // The contains check keeps the first stored date, so later starts do not move it.
        if (!getPreferences().contains("FIRST_START_DATE"))
            getPreferences().edit().putLong("FIRST_START_DATE", Instant.now().getEpochSecond()).commit();
    }

    /**
     * True once the given number of days have passed since the first start.
     */
    public static boolean shouldDisplayInlineAds(long days) {
        // With no date stored, now is used, so the span is about zero and only a days value of
        // zero or less gives true.
        Instant firstStart = Instant.ofEpochSecond(getPreferences().getLong("FIRST_START_DATE", Instant.now().getEpochSecond()));
        // Spans equal to or longer than the given days pass. With days 3, a first start exactly 3
        // days ago leaves zero, which is not negative, so the result is true; a start 2 days ago
        // leaves minus one day, so the result is false.
        return !Duration.between(firstStart, Instant.now()).minusDays(days).isNegative();
    }
}
