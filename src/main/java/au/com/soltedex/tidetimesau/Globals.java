/*
 * Shared fixed values: trial and reward lengths with their wording, tip identifiers, unit labels
 * and conversion factors, and default unit choices. Application.doCreate copies the unit labels
 * and multipliers into Model, Event and Location. Five chart sizes are kept as private fields and
 * filled in by their getters through Utils.dpToPxF.
 */
package au.com.soltedex.tidetimesau;

import au.com.soltedex.tidetimesau.ui.DistanceUnits;
import au.com.soltedex.tidetimesau.ui.TideHeightUnits;
import au.com.soltedex.tidetimesau.ui.Utils;

/**
 * Global constants and lazily computed drawing dimensions.
 */

public class Globals {
    /**
     * Each number is stored apart from its wording, so changing FREE_DAYS means changing
     * FREE_DAYS_TEXT_LOWER_CASE too, and the same for REWARD_HOURS.
     */
    public static final long FREE_DAYS = 7;
    public static final String FREE_DAYS_TEXT_LOWER_CASE = "seven";
    public static final int REWARD_HOURS = 1;
    public static final String REWARD_HOURS_TEXT_LOWER_CASE = "one hour";

    static public final String TIP_SKU_01 = "nz_tides_tip_01";
    static public final String TIP_SKU_02 = "nz_tides_tip_02";
    static public final String TIP_SKU_03 = "nz_tides_tip_03";

    /**
     * Labels begin with a space so they can follow a number directly. The distance labels end with
     * ", " because more text follows them.
     */
    static public final String HEIGHT_UNITS_METRES = " m";
    static public final String DISTANCE_UNITS_KILOMETRES = " km, ";
    /**
     * Metres and kilometres use 1.0, so the other factors convert from them. For example, 5 m ×
     * 3.280840 ≈ 16.4 ft.
     */
    public static final float HEIGHT_MULTIPLIER_METRES = 1.0f;
    public static final float DISTANCE_MULTIPLIER_KILOMETRES = 1.0f;

    static public final String HEIGHT_UNITS_FEET = " ft";
    static public final String DISTANCE_UNITS_MILES = " mi, ";
    static public final String DISTANCE_UNITS_NAUTICAL_MILES = " nmi, ";
    public static final float HEIGHT_MULTIPLIER_FEET = 3.280840f;
    public static final float DISTANCE_MULTIPLIER_MILES = 0.621371f;
    public static final float DISTANCE_MULTIPLIER_NAUTICAL_MILES = 0.539957f;

    // Multiplier applied to Volley's default request timeout.
    static public final int VOLLEY_DEFAULT_TIMEOUT_MS_MULTIPLIER = 12;

    static public final TideHeightUnits DEFAULT_TIDE_HEIGHT_UNITS = TideHeightUnits.Metres;
    static public final DistanceUnits DEFAULT_DISTANCE_UNITS = DistanceUnits.Kilometres;

    // Negative values mark dimensions not yet computed.
    private static float mTimeBandHeight = -999.999f;
    private static float mTimeBandTextHeight = -999.999f;
    private static float mTimeBandTextOffsetX = -999.999f;
    private static float mGridTopAndBottomBandHeight = -999.999f;
    private static float mGridTextHeight = -999.999f;

    /**
     * Only static members, so the class is never instantiated.
     */
    private Globals() {
    }

    /**
     * Each getter converts its dp size on the first call and returns the cached pixel value
     * afterwards. It is never recomputed once it holds a non-negative value.
     */
    public static float getTimeBandHeight() {
        // Any negative value means not yet computed, so the -999.999 sentinel is replaced by the
        // first result of dpToPxF.
        if (mTimeBandHeight < 0)
            mTimeBandHeight = Utils.dpToPxF(25);

        return mTimeBandHeight;
    }

    public static float getTimeBandTextHeight() {
        if (mTimeBandTextHeight < 0)
            mTimeBandTextHeight = Utils.dpToPxF(12);

        return mTimeBandTextHeight;
    }

    public static float getTimeBandTextOffsetX() {
        if (mTimeBandTextOffsetX < 0)
            mTimeBandTextOffsetX = Utils.dpToPxF(2);

        return mTimeBandTextOffsetX;
    }

    public static float getGridTopAndBottomBandHeight() {
        if (mGridTopAndBottomBandHeight < 0)
            mGridTopAndBottomBandHeight = Utils.dpToPxF(26);

        return mGridTopAndBottomBandHeight;
    }

    /**
     * Grid text is 13 dp and the time band text is 12 dp. Both are converted the same way.
     */
    public static float getGridTextHeight() {
        if (mGridTextHeight < 0)
            mGridTextHeight = Utils.dpToPxF(13);

        return mGridTextHeight;
    }
}
