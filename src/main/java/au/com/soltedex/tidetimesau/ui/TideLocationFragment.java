/*
 * Shows the tide, sun and moon data of the location selected in the application model as a
 * horizontal list of day items, with a header that tracks the moment under the centre of the
 * screen. onCreateView binds the views, installs the adapter and scrolls to the current time;
 * every scroll then turns the centre pixel into an instant, asks TideUtils for the height and the
 * surrounding high and low events, and refreshes the header, redrawing the tide, rise/set and moon
 * tables only when the visible day changes. Reaching the day equal to mMaximumDate crossfades the
 * list into an in-app purchase panel, and purchase or reward callbacks reload the location data
 * and return to the list. Inline banner or native ads load in pairs according to remote config and
 * appear only when both ads of a pair have arrived. Every instant is turned into text through
 * LocalDateTime at ZoneOffset.UTC, so the wall-clock fields stored in an instant are shown
 * unchanged.
 */
package au.com.soltedex.tidetimesau.ui;

import android.animation.LayoutTransition;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Fade;
import androidx.transition.TransitionManager;
import androidx.window.layout.WindowMetrics;
import androidx.window.layout.WindowMetricsCalculator;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.R;
import au.com.soltedex.tidetimesau.data.Day;
import au.com.soltedex.tidetimesau.data.Event;
import au.com.soltedex.tidetimesau.data.HeightEventsEvents;
import au.com.soltedex.tidetimesau.data.Location;
import au.com.soltedex.tidetimesau.data.LocationData;
import au.com.soltedex.tidetimesau.data.TideUtils;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.temporal.ChronoUnit;

/**
 * Implements the purchase and rewarded-ad listener interfaces so it can receive those callbacks;
 * the host context must also implement OnFragmentInteractionListener, which onAttach enforces by
 * throwing.
 */
public class TideLocationFragment extends Fragment
    implements
        IPurchaseUpdatedListener,
        IRewarededAdListener
{

    /**
     * Argument keys; newInstance writes fixed strings under them and onCreate reads them back into
     * mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * When non-null, OnRecyclerViewScrolled compares the visible day's instant, truncated to whole
     * days, with this value and shows the purchase panel on a match; purchase and reward callbacks
     * reload it from the model.
     */
    public Instant mMaximumDate = null;
    /**
     * Read in onCreateView to hide the remove-ads item and skip inline ads; onPurchaseUpdated sets
     * it true, after which later purchase callbacks do nothing.
     */
    public boolean mAnyTipIsPurchased = false;
    /**
     * Records which panel setIAPVisible last faded in; it is set when the crossfade starts, so a
     * repeat call with the same value during the animation does nothing.
     */
    private boolean mIAPVisible = false;
    /**
     * Keeps querySkuDetailsAsync to the first time the purchase panel finishes fading in.
     */
    private boolean mRequestedIAPSKUs = false;
    /**
     * One-shot flag set by ScrollToDate and cleared by the RecyclerView layout-change listener,
     * which then runs OnRecyclerViewScrolled once.
     */
    private boolean mRespondToOnLayoutChangeListener = false;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private Toolbar mToolbar;

    /**
     * Table that fixLayout re-measures after the first layout pass.
     */
    private TableLayout mTideEventsTableLayout;
    /**
     * Indexed [event][column]: column 0 is the high/low label, 1 the time and 2 the height, for up
     * to five events of one day.
     */
    private TextView mTideEventTextViews[][] = new TextView[5][3];
    /**
     * Two table rows per event, shown or hidden together; event 0 has no entries because its rows
     * are never hidden.
     */
    private TableRow mTideEventTableRows[][] = new TableRow[5][2];

    private TextView mMorningAstronomicalTwilightTextView;
    private TextView mEveningAstronomicalTwilightTextView;

    private TextView mMorningNauticalTwilightTextView;
    private TextView mEveningNauticalTwilightTextView;

    private TextView mMorningTwilightTextView;
    private TextView mEveningTwilightTextView;

    private TextView mSunriseTextView;
    private TextView mSunsetTextView;

    private TextView mMoonriseTextView;
    private TextView mMoonsetTextView;

    /**
     * Phase labels and moon drawables share one index, 0 to 3, taken from Day.previousMoonEvent
     * and Day.nextMoonEvent in setMoons.
     */
    private String mMoonPhases[] = new String[4];
    private Drawable mMoonDrawables[] = new Drawable[4];

    private TextView mNextMoonEventTextView;
    private ImageView mNextMoonImageView;
    private TextView mNextMoonDateTextView;
    private TextView mNextMoonTimeTextView;

    private TextView mPreviousMoonEventTextView;
    private ImageView mPreviousMoonImageView;
    private TextView mPreviousMoonDateTextView;
    private TextView mPreviousMoonTimeTextView;

    /**
     * Index of the day whose tables are shown; -1 means none yet, so the first
     * OnRecyclerViewScrolled call always fills the tables.
     */
    private int mDayIndex = -1;

    private TextView mDateTextView;

    private ChartCursorView mCursorView;

    private Button mStatisticsButton;
    private LinearLayout mLinearLayout;

    private ImageButton mNowButton;
    private ImageButton mDateButton;

    private DrawerView mDrawerView;
    private ScrollView mScrollViewLocation;
    private ScrollView mScrollViewIAP;

    private IAPFragment mIAPFragment;
    private MotionLayout mMotionLayout;

    /**
     * Native ads kept by the fragment; onDestroy destroys whichever are non-null.
     */
    private NativeAd mNativeAd1 = null;
    private ConstraintLayout mNativeAdHolder1 = null;
    private NativeAd mNativeAd2 = null;
    private ConstraintLayout mNativeAdHolder2 = null;

    private AdView mBannerAd1 = null;
    /**
     * Both banner flags must be true before animateAds reveals the banner holders.
     */
    private boolean mBannerAdLoaded1 = false;
    private ConstraintLayout mBannerAdHolder1 = null;
    private AdView mBannerAd2 = null;
    private boolean mBannerAdLoaded2 = false;
    private ConstraintLayout mBannerAdHolder2 = null;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private TextView mNextHighTideDurationTextView;
    private TextView mNextLowTideDurationTextView;
    private TextView mPreviousHighTideDurationTextView;
    private TextView mPreviousLowTideDurationTextView;

    private TextView mMessageTextView;

    private TableLayout mWarningTableLayout;
    private TextView mWarningTextView;

    /**
     * Taken from the model in onCreateView; locationData is replaced after a purchase or a reward
     * and passed to the adapter again.
     */
    private Location location;
    private LocationData locationData;

    /**
     * Factory that attaches an argument bundle holding two fixed strings, which onCreate reads
     * back.
     */
    public static TideLocationFragment newInstance() {
        TideLocationFragment fragment = new TideLocationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, "param1");
        args.putString(ARG_PARAM2, "param2");
        fragment.setArguments(args);
        return fragment;
    }

    public TideLocationFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Text colours for events whose name is "h" and for every other event, used by setTideEvents
     * and the four duration lines.
     */
    private int iOSHighTideColor;
    private int iOSLowTideColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(
            R.layout.fragment_tide_location,
            container,
            false
        );

        // The model's selected location and its data must be set before this view is created;
        // almost every following step dereferences them.
        location = Application.getModel().mSelectedLocation;
        locationData = Application.getModel().mSelectedLocationData;

        iOSHighTideColor = ContextCompat.getColor(Application.getContext(), R.color.colorIOSHighTide);
        iOSLowTideColor = ContextCompat.getColor(Application.getContext(), R.color.colorIOSLowTide);

        // Moon Drawables

        mMoonDrawables[0] = ContextCompat.getDrawable(Application.getContext(), R.drawable.moon_0_southern);
        mMoonDrawables[1] = ContextCompat.getDrawable(Application.getContext(), R.drawable.moon_1_southern);
        mMoonDrawables[2] = ContextCompat.getDrawable(Application.getContext(), R.drawable.moon_2_southern);
        mMoonDrawables[3] = ContextCompat.getDrawable(Application.getContext(), R.drawable.moon_3_southern);

        // Order must match the drawables loaded above, since setMoons uses the same index for the
        // label and the image.
        mMoonPhases[0] = "New Moon";
        mMoonPhases[1] = "First Quarter";
        mMoonPhases[2] = "Full Moon";
        mMoonPhases[3] = "Last Quarter";

        // Date

        mDateTextView = view.findViewById(R.id.date_text);

        // Cursor

        mCursorView = view.findViewById(R.id.cursor);

        // Goto Buttons

        mNowButton = view.findViewById(R.id.now_button);
        mDateButton = view.findViewById(R.id.date_button);

        // Tide Table

        mTideEventsTableLayout = view.findViewById(R.id.table_tide_times);

        // Column 0 of each event line, the high/low label.
        mTideEventTextViews[0][0] = view.findViewById(R.id.text_view_hl_01);
        mTideEventTextViews[1][0] = view.findViewById(R.id.text_view_hl_02);
        mTideEventTextViews[2][0] = view.findViewById(R.id.text_view_hl_03);
        mTideEventTextViews[3][0] = view.findViewById(R.id.text_view_hl_04);
        mTideEventTextViews[4][0] = view.findViewById(R.id.text_view_hl_05);

        mTideEventTextViews[0][1] = view.findViewById(R.id.text_view_date_01);
        mTideEventTextViews[1][1] = view.findViewById(R.id.text_view_date_02);
        mTideEventTextViews[2][1] = view.findViewById(R.id.text_view_date_03);
        mTideEventTextViews[3][1] = view.findViewById(R.id.text_view_date_04);
        mTideEventTextViews[4][1] = view.findViewById(R.id.text_view_date_05);

        mTideEventTextViews[0][2] = view.findViewById(R.id.text_view_height_01);
        mTideEventTextViews[1][2] = view.findViewById(R.id.text_view_height_02);
        mTideEventTextViews[2][2] = view.findViewById(R.id.text_view_height_03);
        mTideEventTextViews[3][2] = view.findViewById(R.id.text_view_height_04);
        mTideEventTextViews[4][2] = view.findViewById(R.id.text_view_height_05);

        // Row pair 0 stays null: setTideEvents only makes rows visible for events after the first,
        // and its hiding loop starts at the event count.
        mTideEventTableRows[0][0] = null;
        mTideEventTableRows[0][1] = null;
        mTideEventTableRows[1][0] = view.findViewById(R.id.table_row_tide_times_02);
        mTideEventTableRows[1][1] = view.findViewById(R.id.table_row_tide_times_03);
        mTideEventTableRows[2][0] = view.findViewById(R.id.table_row_tide_times_04);
        mTideEventTableRows[2][1] = view.findViewById(R.id.table_row_tide_times_05);
        mTideEventTableRows[3][0] = view.findViewById(R.id.table_row_tide_times_06);
        mTideEventTableRows[3][1] = view.findViewById(R.id.table_row_tide_times_07);
        mTideEventTableRows[4][0] = view.findViewById(R.id.table_row_tide_times_08);
        mTideEventTableRows[4][1] = view.findViewById(R.id.table_row_tide_times_09);

        // Rise / Set.
        mMorningAstronomicalTwilightTextView = view.findViewById(R.id.text_view_rise_date_01);
        mEveningAstronomicalTwilightTextView = view.findViewById(R.id.text_view_set_date_01);

        mMorningNauticalTwilightTextView = view.findViewById(R.id.text_view_rise_date_02);
        mEveningNauticalTwilightTextView = view.findViewById(R.id.text_view_set_date_02);

        mMorningTwilightTextView = view.findViewById(R.id.text_view_rise_date_03);
        mEveningTwilightTextView = view.findViewById(R.id.text_view_set_date_03);

        mSunriseTextView = view.findViewById(R.id.text_view_rise_date_04);
        mSunsetTextView = view.findViewById(R.id.text_view_set_date_04);

        mMoonriseTextView = view.findViewById(R.id.text_view_rise_date_05);
        mMoonsetTextView = view.findViewById(R.id.text_view_set_date_05);

        // Moons.

        mPreviousMoonImageView = view.findViewById(R.id.image_view_previous_moon);
        mPreviousMoonEventTextView = view.findViewById(R.id.text_view_previous_moon_event);
        mPreviousMoonDateTextView = view.findViewById(R.id.text_view_previous_moon_date1);
        mPreviousMoonTimeTextView = view.findViewById(R.id.text_view_previous_moon_date2);

        mNextMoonImageView = view.findViewById(R.id.image_view_next_moon);
        mNextMoonEventTextView = view.findViewById(R.id.text_view_next_moon_event);
        mNextMoonDateTextView = view.findViewById(R.id.text_view_next_moon_date1);
        mNextMoonTimeTextView = view.findViewById(R.id.text_view_next_moon_date2);

        // Durations.

        mNextHighTideDurationTextView = view.findViewById(R.id.text_view_next_high_02);
        mNextLowTideDurationTextView =  view.findViewById(R.id.text_view_next_low_02);
        mPreviousHighTideDurationTextView = view.findViewById(R.id.text_view_previous_high_02);
        mPreviousLowTideDurationTextView = view.findViewById(R.id.text_view_previous_low_02);

        // Statistics Button

        mStatisticsButton = view.findViewById(R.id.statistics_button);
        // The statistics button only forwards the click to the host through mListener.
        mStatisticsButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TideLocationFragment.this.onStatisticsButtonClick();
                }
            }
        );

        // Message TextView

        mMessageTextView = view.findViewById(R.id.text_view_message);

        // The location message is shown as given, with no check for null or empty text.
        mMessageTextView.setText(
            location.message
        );

        mWarningTableLayout = view.findViewById(R.id.table_warning);

        mWarningTextView = view.findViewById(R.id.text_view_warning);

        // The warning table is removed from layout when the location has no warning or an empty
        // one.
        if (location.warning != null && location.warning.length() > 0) {
             mWarningTextView.setText(
                    location.warning
            );
        } else {
            mWarningTableLayout.setVisibility(View.GONE);
        }

        @ColorInt int primaryColor = ContextCompat.getColor(Application.getContext(), R.color.colorPrimary);

        // All three buttons get the same selectable background built from the primary colour with
        // an 8.0F argument.
        mNowButton.setBackground(Drawables.getSelectableDrawableFor(primaryColor, 8.0F));
        mDateButton.setBackground(Drawables.getSelectableDrawableFor(primaryColor, 8.0F));
        mStatisticsButton.setBackground(Drawables.getSelectableDrawableFor(primaryColor, 8.0F));

        mNowButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OnGotoNowClicked();
                }
            }
        );

        mDateButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OnGotoDateClicked();
                }
            }
        );

        mToolbar = view.findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_white_baseline_arrow_back_24px);
        mToolbar.setNavigationOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Back navigation pops the activity's fragment back stack rather than
                    // finishing the activity.
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        );
        mToolbar.setTitle(location.name);

        // Menu items are looked up by position in R.menu.location: index 0 is the favourite star
        // and index 1 is remove ads, so reordering the menu resource would swap these handlers.
        mToolbar.inflateMenu(R.menu.location);
        mFavouriteMenu = mToolbar.getMenu().getItem(0);
        mFavouriteMenu.setOnMenuItemClickListener(
            new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onFavouriteMenuItemClick();
                    return true;
                }
            }
        );

        mRemoveAdsMenu = mToolbar.getMenu().getItem(1);
        mRemoveAdsMenu.setOnMenuItemClickListener(
            new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onRemoveAdsMenuItemClick();
                    return true;
                }
            }
        );

        // All four ad holders start GONE; animateAds reveals a pair only after both of its ads
        // load, and onPurchaseUpdated hides them again.
        mNativeAdHolder1 = view.findViewById(R.id.native_ad_holder1);
        mNativeAdHolder1.setVisibility(View.GONE);
        mNativeAdHolder2 = view.findViewById(R.id.native_ad_holder2);
        mNativeAdHolder2.setVisibility(View.GONE);

        mBannerAdHolder1 = view.findViewById(R.id.banner_ad_holder1);
        mBannerAdHolder1.setVisibility(View.GONE);
        mBannerAdHolder2 = view.findViewById(R.id.banner_ad_holder2);
        mBannerAdHolder2.setVisibility(View.GONE);

        // Buyers never see the remove-ads item; onPurchaseUpdated hides it for a purchase made
        // while this view is open.
        if (mAnyTipIsPurchased) {
            mRemoveAdsMenu.setVisible(false);
        }

        mScrollViewLocation = view.findViewById(R.id.scroll_view_location);
        mScrollViewIAP = view.findViewById(R.id.scroll_view_iap);
        mDrawerView = view.findViewById(R.id.handle);
        mLinearLayout = view.findViewById(R.id.linearLayout);

        // The purchase fragment must be declared in the layout under R.id.IAPFragment; it is given
        // a fixed list height of 321 dp converted by Utils.dpToPx.
        mIAPFragment = (IAPFragment) getChildFragmentManager().findFragmentById(R.id.IAPFragment);
        int iapHeight = Utils.dpToPx(321.0F);
        mIAPFragment.setRecyclerViewHeight(iapHeight);

        mMotionLayout = view.findViewById(R.id.layout);

        // A 1 ms fade to zero with fill-after leaves the purchase scroll view transparent but
        // still in layout, and disabling it keeps it inactive until setIAPVisible fades it in.
        Animation animationIAP = new AlphaAnimation(1.0F, 0.0F);
        animationIAP.setInterpolator(new AccelerateInterpolator());
        animationIAP.setDuration(1);
        mScrollViewIAP.startAnimation(animationIAP);
        animationIAP.setFillAfter(true);
        mScrollViewIAP.setEnabled(false);

        // Z order at start: the location list above the purchase panel, with the drawer handle
        // above both; setIAPVisible swaps the first two the same way.
        mScrollViewLocation.bringToFront();
        mDrawerView.bringToFront();

        // Initialize and populate the RecyclerView:

        mRecyclerView = view.findViewById(R.id.recycler_view);

        // Horizontal list of days; mWidthPixels is a field initialiser, so it already holds the
        // screen width when this anonymous class reads it.
        mLinearLayoutManager = new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false) {

            // Asks for five screen widths of extra layout space, so items beyond the visible ones
            // are laid out ahead of scrolling.
            private final int DEFAULT_EXTRA_LAYOUT_SPACE = mWidthPixels * 5;

            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return DEFAULT_EXTRA_LAYOUT_SPACE;
            }
        };

        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        // Every scroll step recomputes the header from the item positions.
        mRecyclerView.addOnScrollListener(
            new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    OnRecyclerViewScrolled(recyclerView, dx, dy);
                }
            }
        );

        // Acts only when ScrollToDate set the flag; clearing it first means one layout pass
        // triggers one refresh.
        mRecyclerView.addOnLayoutChangeListener(
            new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (mRespondToOnLayoutChangeListener) {
                        mRespondToOnLayoutChangeListener = false;
                        // The null and -1 arguments are harmless because OnRecyclerViewScrolled
                        // reads positions from the layout manager, not from its parameters.
                        OnRecyclerViewScrolled(null, -1, -1);
                    }
                }
            }
        );

        // The adapter gets this fragment and the current locationData; purchase and reward
        // callbacks later hand it new data through setLocationData.
        mRecyclerView.setAdapter(new TideLocationFragmentRecyclerViewAdapter(this, locationData));

        // Filled star when the location is among the model's favourites, outline otherwise;
        // favouriteAdded and favouriteRemoved change it later.
        mFavouriteMenu.setIcon(
            Application.getModel().favourites.contains(location)
            ? getResources().getDrawable(R.drawable.ic_white_baseline_star_24px)
            : getResources().getDrawable(R.drawable.ic_white_baseline_star_border_24px)
        );

        // Jumps to the current time, which sets the list position that the first scroll callback
        // turns into mDayIndex and the tables.
        GotoNow(false);

        // Inline ads load only for non-buyers, when the remote config flag is on and
        // Utils.shouldDisplayInlineAds accepts the configured delay in days.
        if (!mAnyTipIsPurchased && MainActivity.getFirebaseRemoteConfig().getBoolean("displayInlineAds") && Utils.shouldDisplayInlineAds(MainActivity.getFirebaseRemoteConfig().getLong("displayInlineAdsDelayDays"))) {
            String inlineAdType = MainActivity.getFirebaseRemoteConfig().getString("inlineAdType");
            // The inlineAdType value picks banner or native ads; any other value loads no ads at
            // all.
            if (inlineAdType.equals("banner")) {
                loadBannerAd(view);
            } else
            if (inlineAdType.equals("native")) {
                loadNativeAdvancedAd(view);
            }
        }

        // The no-argument Handler posts to the looper of the calling thread, here the main thread,
        // so fixLayout runs 100 ms after the view is returned.
        new Handler().postDelayed(

            new Runnable() {
                @Override
                public void run() {
                    fixLayout();
                }
            },

            100
        );

        return view;
    }

    /**
     * Invalidates and re-lays out the tide table and marks the location scroll view for a new
     * layout once the first pass has run.
     */
    private void fixLayout() {
        mTideEventsTableLayout.invalidate();
        mTideEventsTableLayout.requestLayout();
        mScrollViewLocation.forceLayout();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Native ads held by the fragment are released here. Ones it declined were destroyed when
        // they arrived. The banner ads are released here too.
        if (mNativeAd1 != null) {
            mNativeAd1.destroy();
        }

        if (mNativeAd2 != null) {
            mNativeAd2.destroy();
        }

        if (mBannerAd1 != null) {
            mBannerAd1.destroy();
        }

        if (mBannerAd2 != null) {
            mBannerAd2.destroy();
        }
    }

    /**
     * Requests two native ads in one loadAds call; the first to arrive is only stored, and the
     * second fills both templates and starts the reveal animation.
     */
    private void loadNativeAdvancedAd(View view) {
        String adUnitId = Application.getContext().getString(R.string.com_google_android_gms_native_advanced_ad_id);
        AdLoader adLoader =
            new AdLoader.Builder(MainActivity.getInstance(), adUnitId)
                .forNativeAd(
                    new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                            // An ad arriving after the fragment lost its view has no place to
                            // show, so it is destroyed on arrival instead of being stored.
                            if (isRemoving() || isDetached() || !isAdded() || TideLocationFragment.this.getView() == null) {
                                nativeAd.destroy();
                                return;
                            }

                            // With both slots already filled, any further ad is destroyed
                            // immediately.
                            if (mNativeAd1 != null && mNativeAd2 != null) {
                                nativeAd.destroy();
                                return;
                            }

                            // The first ad is only stored; nothing is shown until a second one
                            // arrives.
                            if (mNativeAd1 == null) {
                                mNativeAd1 = nativeAd;
                                return;
                            }

                            if (mNativeAd2 == null) {
                                mNativeAd2 = nativeAd;
                            }

                            // Reaching this point means both slots are filled; view is the root
                            // passed in from onCreateView, so the templates are found in that
                            // layout.
                            NativeTemplateStyle styles1 = new NativeTemplateStyle.Builder().build();
                            TemplateView template1 = view.findViewById(R.id.native_ad_template1);
                            template1.setStyles(styles1);
                            template1.setNativeAd(mNativeAd1);

                            NativeTemplateStyle styles2 = new NativeTemplateStyle.Builder().build();
                            TemplateView template2 = view.findViewById(R.id.native_ad_template2);
                            template2.setStyles(styles2);
                            template2.setNativeAd(mNativeAd2);

                            animateAds(mNativeAdHolder1, mNativeAdHolder2);
                        }
                    }
                )
                .withAdListener(
                    new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            // Failures are ignored; the ad holders stay hidden.
                        }
                    }
                )
                .withNativeAdOptions(
                    new NativeAdOptions.Builder()
                        .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                        .build()
                )
                .build();

        AdRequest.Builder builder = new AdRequest.Builder();
        MainActivity.getInstance().addKeywords(builder);
        // The count of 2 matches the two slots and the two template views.
        adLoader.loadAds(builder.build(), 2);
    }

    /**
     * Builds two banner AdViews, each with its own ad unit id and an adaptive size from getAdSize,
     * adds each to its holder and pins it to all four edges.
     */
    private void loadBannerAd(View view) {
        String adUnitId = Application.getContext().getString(R.string.com_google_android_gms_banner_inline_ad_id_1);
        // Each AdView gets a generated id because ConstraintSet connections refer to views by id.
        mBannerAd1 = new AdView(this.getContext());
        mBannerAd1.setId(View.generateViewId());
        mBannerAd1.setAdListener(
            new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Once both banners have loaded, later onAdLoaded calls return at once, so the
                    // holders are animated only one time.
                    if (mBannerAdLoaded1 && mBannerAdLoaded2) {
                        return;
                    }

                    mBannerAdLoaded1 = true;

                    // The reveal waits for the second banner; if one banner never loads, both
                    // holders stay hidden.
                    if (mBannerAdLoaded1 && mBannerAdLoaded2) {
                        animateAds(mBannerAdHolder1, mBannerAdHolder2);
                    }
                }
            }
        );

        mBannerAd1.setAdUnitId(adUnitId);
        AdSize adSize = getAdSize(mBannerAdHolder1);
        mBannerAd1.setAdSize(adSize);
        AdRequest.Builder builder1 = new AdRequest.Builder();
        MainActivity.getInstance().addKeywords(builder1);
        AdRequest adRequest1 = builder1.build();
        mBannerAd1.loadAd(adRequest1);
        // The banner is inserted as the first child, then a ConstraintSet cloned from the holder
        // connects its four sides to the holder's four sides.
        mBannerAdHolder1.addView(mBannerAd1, 0);
        ConstraintSet constraintSet1 = new ConstraintSet();
        constraintSet1.clone(mBannerAdHolder1);
        constraintSet1.connect(mBannerAd1.getId(), ConstraintSet.TOP, mBannerAdHolder1.getId(), ConstraintSet.TOP, 0);
        constraintSet1.connect(mBannerAd1.getId(),ConstraintSet.BOTTOM, mBannerAdHolder1.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet1.connect(mBannerAd1.getId(),ConstraintSet.START, mBannerAdHolder1.getId(),ConstraintSet.START, 0);
        constraintSet1.connect(mBannerAd1.getId(),ConstraintSet.END, mBannerAdHolder1.getId(),ConstraintSet.END, 0);
        constraintSet1.applyTo(mBannerAdHolder1);

        adUnitId = Application.getContext().getString(R.string.com_google_android_gms_banner_inline_ad_id_2);
        mBannerAd2 = new AdView(this.getContext());
        mBannerAd2.setId(View.generateViewId());
        mBannerAd2.setAdListener(
            new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (mBannerAdLoaded1 && mBannerAdLoaded2) {
                        return;
                    }

                    mBannerAdLoaded2 = true;

                    if (mBannerAdLoaded1 && mBannerAdLoaded2) {
                        animateAds(mBannerAdHolder1, mBannerAdHolder2);
                    }
                }
            }
        );

        mBannerAd2.setAdUnitId(adUnitId);
        AdSize adSize2 = getAdSize(mBannerAdHolder2);
        mBannerAd2.setAdSize(adSize2);
        AdRequest.Builder builder2 = new AdRequest.Builder();
        MainActivity.getInstance().addKeywords(builder2);
        AdRequest adRequest2 = builder2.build();
        mBannerAd2.loadAd(adRequest2);
        mBannerAdHolder2.addView(mBannerAd2, 0);
        ConstraintSet constraintSet2 = new ConstraintSet();
        constraintSet2.clone(mBannerAdHolder2);
        constraintSet2.connect(mBannerAd2.getId(), ConstraintSet.TOP, mBannerAdHolder2.getId(), ConstraintSet.TOP,0);
        constraintSet2.connect(mBannerAd2.getId(),ConstraintSet.BOTTOM, mBannerAdHolder2.getId(), ConstraintSet.BOTTOM,0);
        constraintSet2.connect(mBannerAd2.getId(),ConstraintSet.START, mBannerAdHolder2.getId(),ConstraintSet.START,0);
        constraintSet2.connect(mBannerAd2.getId(),ConstraintSet.END, mBannerAdHolder2.getId(),ConstraintSet.END,0);
        constraintSet2.applyTo(mBannerAdHolder2);
    }

    /**
     * Width is the window width less twice the margin, converted to dp because the adaptive banner
     * size takes a dp width; for example a 1080 px window with a 22 px margin at density 2.75
     * gives 1036 px and then 376 dp after truncation.
     */
    private AdSize getAdSize(ConstraintLayout holder) {
        WindowMetrics windowMetrics = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(this.getContext());
        Rect bounds = windowMetrics.getBounds();

        // Use the window width less the horizontal margins as the ad width.
        float margin = Utils.dpToPxF(8.0F);
        float adWidth = bounds.width() - margin - margin;

        int adWidthInt = (int) (adWidth / getResources().getDisplayMetrics().density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this.getContext(), adWidthInt);
    }

    /**
     * Reveals a pair of ad holders in two stages: a temporary 500 ms CHANGING layout transition on
     * mLinearLayout lets the list grow, then the holders fade in.
     */
    private void animateAds(ConstraintLayout adHolder1, ConstraintLayout adHolder2) {
        LayoutTransition layoutTransition = new LayoutTransition();
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
        layoutTransition.setDuration(500);

        ViewGroup viewGroup = mLinearLayout;
        LayoutTransition originalLayoutTransition = viewGroup.getLayoutTransition();
        layoutTransition.addTransitionListener(
            new LayoutTransition.TransitionListener() {
                @Override
                public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                }

                @Override
                public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                    // The original transition is restored before fading in, so later layout
                    // changes in mLinearLayout do not use this 500 ms one.
                    viewGroup.setLayoutTransition(originalLayoutTransition);
                    Fade fade = new Fade(Fade.IN);
                    fade.setDuration(500);
                    TransitionManager.beginDelayedTransition(mLinearLayout, fade);

                    adHolder1.setVisibility(View.VISIBLE);
                    adHolder2.setVisibility(View.VISIBLE);
                }
            }
        );

        // INVISIBLE rather than GONE makes the holders take up space, which is the layout change
        // the transition animates; they become VISIBLE in endTransition.
        adHolder1.setVisibility(View.INVISIBLE);
        adHolder2.setVisibility(View.INVISIBLE);

        viewGroup.setLayoutTransition(layoutTransition);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void onStatisticsButtonClick() {
        mListener.onStatisticsClicked();
    }

    private void onFavouriteMenuItemClick() {
      mListener.onFavouriteClicked();
    }

    private void onRemoveAdsMenuItemClick() {
        mListener.onRemoveAdsClicked();
    }

    /**
     * Callbacks to the host for the favourite menu item, the remove-ads menu item and the
     * statistics button.
     */
    public interface OnFragmentInteractionListener {
        public void onFavouriteClicked();
        public void onRemoveAdsClicked();
        public void onStatisticsClicked();
    }

    /**
     * Set in onCreateView from the inflated toolbar menu.
     */
    private MenuItem mFavouriteMenu;
    private MenuItem mRemoveAdsMenu;

    /**
     * Full device width in pixels from the system resources; ScrollToDate and
     * OnRecyclerViewScrolled treat it as the width of one day item, mapping 1440 minutes onto it.
     */
    private final int mWidthPixels = Resources.getSystem().getDisplayMetrics().widthPixels;

    /**
     * All three formatters are applied to LocalDateTime values built at UTC.
     */
    private DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("E, d MMM yyyy HH:mm");
    private DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("E, d MMM yyyy");
    private DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("HH:mm");

    /**
     * Scrolls the list so the given instant sits under the centre of the screen; the smooth flag
     * does not change the call made.
     */
    private void ScrollToDate(Instant date, boolean smooth) {
        // Clamps the target to the data range, from the first day's instant to the last second of
        // the last day (86399 s is one day less one second).
        if (date.isBefore(locationData.days.get(0).date)) {
            date = locationData.days.get(0).date;
        } else if (date.isAfter(locationData.days.get(locationData.days.size() - 1).date.plusSeconds(86399L))) {
            date = locationData.days.get(locationData.days.size() - 1).date.plusSeconds(86399L);
        }

        // Whole days since the first day give the adapter position, which holds while item n shows
        // days[n].
        int goDays = (int) Duration.between(locationData.days.get(0).date, date).toDays();
        LocalDateTime localDateTime = LocalDateTime.ofInstant(date, ZoneOffset.UTC);
        // Seconds since midnight from the UTC fields; for 18:00 this is 64800, and with a 1080 px
        // width the offset is (43200 − 64800) / 86400 × 1080 = −270 px, putting 18:00 at −270 +
        // 810 = 540 px, the centre.
        int secsFromMidnight = localDateTime.getHour() * 3600 + localDateTime.getMinute() * 60 + localDateTime.getSecond();
        // Offset so that the given time of day lands in the centre of the screen.
        int pixelOffset = Math.round((43200 - secsFromMidnight) / 86400.0F * mWidthPixels);
        int currentFirstVisibleItemPosition = mLinearLayoutManager.findFirstVisibleItemPosition();

        // When the target day is already the first visible item, the flag asks the layout listener
        // to refresh the header after the next layout.
        if (goDays == currentFirstVisibleItemPosition) {
            mRespondToOnLayoutChangeListener = true;
        }

        // Stops any fling first so it does not carry the list away from the requested position.
        mRecyclerView.stopScroll();

        if (smooth) {
            mLinearLayoutManager.scrollToPositionWithOffset(goDays, pixelOffset);
        } else {
           mLinearLayoutManager.scrollToPositionWithOffset(goDays, pixelOffset);
        }
    }

    private void OnGotoNowClicked() {
        GotoNow(true);
    }

    /**
     * Scrolls to the local wall-clock time stored as a UTC instant, matching the UTC formatting
     * used everywhere here; minusSeconds drops only the seconds field, not the fraction of a
     * second.
     */
    private void GotoNow(boolean smooth) {
        LocalDateTime localDateTime = LocalDateTime.now();
        Instant now = localDateTime.minusSeconds(localDateTime.getSecond()).toInstant(ZoneOffset.UTC);
        ScrollToDate(now, smooth);
    }

    /**
     * Opens a date picker and scrolls smoothly to midday of the picked date.
     */
    private void OnGotoDateClicked() {
        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months are zero-based; scroll to midday of the chosen date.
                Instant instant = LocalDate.of(year, month + 1, day).atStartOfDay().toInstant(ZoneOffset.UTC).plusSeconds(43200L);
                ScrollToDate(instant, true);
            }
        };
        // mDayIndex must already be at least 0, which means a scroll callback has run; the picker
        // starts on that day.
        LocalDateTime localDateTime = LocalDateTime.ofInstant(locationData.days.get(mDayIndex).date, ZoneOffset.UTC);
        DatePickerDialog dpd = new DatePickerDialog(
            getActivity(),
            onDateSetListener,
            // start the picker on the currently displayed day
            localDateTime.getYear(),
            localDateTime.getMonthValue() - 1,
            localDateTime.getDayOfMonth()
        );
        dpd.show();
    }

    /**
     * Works out the instant under the screen centre from the day item's left edge, then refreshes
     * the date text, the cursor and the four duration lines, and redraws the tables only when the
     * day changes.
     */
    private void OnRecyclerViewScrolled(RecyclerView recyclerView, int dx, int dy) {
        int firstVisibleItemPosition = mLinearLayoutManager.findFirstVisibleItemPosition();
        TideDayConstraintLayout tideLocationDayView = (TideDayConstraintLayout) mLinearLayoutManager.findViewByPosition(firstVisibleItemPosition);
        int left = tideLocationDayView.getLeft();
        // When the first visible item is more than half a screen off to the left, the centre lies
        // in the next item, so that one is used.
        if (left < -(mWidthPixels / 2)) {
            tideLocationDayView = (TideDayConstraintLayout) mLinearLayoutManager.findViewByPosition(firstVisibleItemPosition + 1);
            left = tideLocationDayView.getLeft();
        }
        // The item reports its own data and day index, so the result follows the data the adapter
        // bound to the item.
        Instant instant = tideLocationDayView.mLocationData.days.get(tideLocationDayView.mDayIndex).date;

        // Minutes from the item's left edge to the centre, rounded and turned into seconds; with
        // width 1080 and left −270 this is (540 + 270) / 1080 × 1440 = 1080 minutes, 64800 s, or
        // 18:00.
        long seconds = Math.round((mWidthPixels / 2F - left) / mWidthPixels * 1440.0F) * 60;
        instant = instant.plusSeconds(seconds);
        String nowString = LocalDateTime.ofInstant(instant, ZoneOffset.UTC).format(dateTimeFormatter);

        // Returns the tide height at the instant and the nearest high and low events before and
        // after it, any of which can be null.
        HeightEventsEvents heightEventsEvents = TideUtils.getHeightPreviousEventsAndNextEventsForDate(instant, tideLocationDayView.mLocationData, tideLocationDayView.mDayIndex);

        // Set date text and chart cursor height.

        mDateTextView.setText(nowString);
        // The cursor takes the height along with the location's minimum and maximum tide height.
        mCursorView.setHeight(heightEventsEvents.height, tideLocationDayView.mLocationData.minimumTideHeight, tideLocationDayView.mLocationData.maximumTideHeight);

        // Hours and leftover minutes of the wait; for 65 minutes hrs is 1 and mins 5, giving the
        // delta text followed by "in 1 hr 5 mins", and for 45 minutes the hours part is left out:
        // "in 45 mins".
        if (heightEventsEvents.nextHighEvent != null) {
            Duration duration = Duration.between(instant, heightEventsEvents.nextHighEvent.date);
            long hrs = duration.toHours();
            long mins = duration.toMinutes() - hrs * 60;

            String text =
                    heightEventsEvents.getFormattedDeltaForNextHighEvent()
                    + " in "
                    + ((hrs != 0)
                        ? hrs
                            + ((hrs != 1)
                                ? " hrs "
                                : " hr ")
                        : "")
                    + mins
                    + ((mins != 1)
                        ? " mins"
                        : " min");

            mNextHighTideDurationTextView.setText(text);
            // The colour follows the event's own name, "h" or otherwise, not the line it is shown
            // in.
            mNextHighTideDurationTextView.setTextColor(
                heightEventsEvents.nextHighEvent.name.equals("h")
                ? iOSHighTideColor
                : iOSLowTideColor
            );
        } else {
            // Empty text when there is no next high event in range.
            mNextHighTideDurationTextView.setText("");
        }

        if (heightEventsEvents.nextLowEvent != null) {
            Duration duration = Duration.between(instant, heightEventsEvents.nextLowEvent.date);
            long hrs = duration.toHours();
            long mins = duration.toMinutes() - hrs * 60;

            String text =
                    heightEventsEvents.getFormattedDeltaForNextLowEvent()
                    + " in "
                    + ((hrs != 0)
                        ? hrs
                            + ((hrs != 1)
                                ? " hrs "
                                : " hr ")
                        : "")
                    + mins
                    + ((mins != 1)
                        ? " mins"
                        : " min");

            mNextLowTideDurationTextView.setText(text);
            mNextLowTideDurationTextView.setTextColor(
                heightEventsEvents.nextLowEvent.name.equals("h")
                ? iOSHighTideColor
                : iOSLowTideColor
            );

        } else {
            mNextLowTideDurationTextView.setText("");
        }

        // Past events measure from the event to the instant and end in "ago"; for 2 h 1 min the
        // text is the delta followed by "2 hrs 1 min ago".
        if (heightEventsEvents.previousHighEvent != null) {
            Duration duration = Duration.between(heightEventsEvents.previousHighEvent.date, instant);
            long hrs = duration.toHours();
            long mins = duration.toMinutes() - hrs * 60;

            String text =
                heightEventsEvents.getFormattedDeltaForPreviousHighEvent()
                + " "
                + ((hrs != 0)
                    ? hrs
                        + ((hrs != 1)
                            ? " hrs "
                            : " hr ")
                    : "")
                + mins
                + ((mins != 1)
                    ? " mins ago"
                    : " min ago");

            mPreviousHighTideDurationTextView.setText(text);
            mPreviousHighTideDurationTextView.setTextColor(heightEventsEvents.previousHighEvent.name.equals("h")
                 ? iOSHighTideColor
                 : iOSLowTideColor
            );
        } else {
            mPreviousHighTideDurationTextView.setText("");
        }

        if (heightEventsEvents.previousLowEvent != null) {
            Duration duration = Duration.between(heightEventsEvents.previousLowEvent.date, instant);
            long hrs = duration.toHours();
            long mins = duration.toMinutes() - hrs * 60;

            // Same plural rule as the other lines, written with hrs == 1: only exactly one hour
            // reads "hr".
            String text =
                heightEventsEvents.getFormattedDeltaForPreviousLowEvent()
                    + " "
                    + ((hrs != 0)
                        ? hrs
                            + ((hrs == 1)
                                ? " hr "
                                : " hrs ")
                        : "")
                    + mins
                    + ((mins != 1)
                        ? " mins ago"
                        : " min ago");

            mPreviousLowTideDurationTextView.setText(text);
            mPreviousLowTideDurationTextView.setTextColor(
                heightEventsEvents.previousLowEvent.name.equals("h")
                ? iOSHighTideColor
                : iOSLowTideColor
            );
        } else {
            mPreviousLowTideDurationTextView.setText("");
        }

        // Tables are rebuilt only when the centre moves to a different day, not on every scroll
        // step.
        if (tideLocationDayView.mDayIndex != mDayIndex) {
            Day day = tideLocationDayView.mLocationData.days.get(tideLocationDayView.mDayIndex);
            setTideEvents(day);
            setRiseSet(day);
            setMoons(day);

            // Without a maximum date the purchase panel is never shown or hidden here.
            if (mMaximumDate != null) {
                if (instant.truncatedTo(ChronoUnit.DAYS).equals(mMaximumDate)) {
                    setIAPVisible(true);
                    // Also moves the motion layout to its end state; purchase and reward callbacks
                    // bring it back to the start.
                    mMotionLayout.transitionToEnd();
                } else {
                    setIAPVisible(false);
                }
            }

            // Updated last, so the comparison above is made against the day shown before this
            // scroll.
            mDayIndex = tideLocationDayView.mDayIndex;
        }
    }

    /**
     * Crossfades between the location list and the purchase panel over 1000 ms, swapping their z
     * order, enabled state and the statistics button at the end of each fade.
     */
    private void setIAPVisible(boolean visible) {
        if (visible && !mIAPVisible) {
            Animation animation1 = new AlphaAnimation(0.0F, 1.0F);
            animation1.setInterpolator(new DecelerateInterpolator());
            long duration = 1000;
            animation1.setDuration(duration);
            animation1.setAnimationListener(
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // After the fade-in the panel is raised and enabled, and the drawer handle
                        // is raised again to stay on top.
                        mScrollViewIAP.bringToFront();
                        mScrollViewIAP.setEnabled(true);
                        mDrawerView.bringToFront();
                        if (!mRequestedIAPSKUs) {
                            mIAPFragment.querySkuDetailsAsync();
                            mRequestedIAPSKUs = true;
                        }
                        // 500 ms after the fade ends, the panel and its benefits list scroll to
                        // their tops.
                        new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    mScrollViewIAP.smoothScrollTo(0, 0);
                                    mIAPFragment.smoothScrollTipBenefitsToTop();
                                }
                            },
                            500
                        );
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                }
            );

            Animation animation2 = new AlphaAnimation(1.0F, 0.0F);
            animation2.setInterpolator(new AccelerateInterpolator());
            animation2.setDuration(duration);
            animation2.setAnimationListener(
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The faded-out list is disabled along with the statistics button so it no
                        // longer acts.
                        mScrollViewLocation.setEnabled(false);
                        setLinearLayoutEnabled(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                }
            );

            mScrollViewIAP.startAnimation(animation1);
            // Fill-after keeps each view at its final alpha once the animation ends; the views'
            // own alpha is never changed.
            animation1.setFillAfter(true);
            mScrollViewLocation.startAnimation(animation2);
            animation2.setFillAfter(true);

            // Set as soon as the animations start, not at their end.
            mIAPVisible = true;
        }

        // Reverse crossfade: the list fades in and is raised and enabled, and the panel fades out
        // and is disabled.
        if (!visible && mIAPVisible) {
            Animation animation3 = new AlphaAnimation(0.0F, 1.0F);
            animation3.setInterpolator(new DecelerateInterpolator());
            long duration = 1000;
            animation3.setDuration(duration);
            animation3.setAnimationListener(
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mScrollViewLocation.bringToFront();
                        mScrollViewLocation.setEnabled(true);
                        setLinearLayoutEnabled(true);
                        mDrawerView.bringToFront();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                }
            );

            Animation animation4 = new AlphaAnimation(1.0F, 0.0F);
            animation4.setInterpolator(new AccelerateInterpolator());
            animation4.setDuration(duration);
            animation4.setAnimationListener(
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mScrollViewIAP.setEnabled(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                }
            );

            mScrollViewLocation.startAnimation(animation3);
            animation3.setFillAfter(true);
            mScrollViewIAP.startAnimation(animation4);
            animation4.setFillAfter(true);

            mIAPVisible = false;
        }
    }

    /**
     * Only the statistics button is toggled.
     */
    private void setLinearLayoutEnabled(boolean enabled) {
        mStatisticsButton.setEnabled(enabled);
    }

    /**
     * Writes one line per event and hides the row pairs of unused slots; the day needs one to five
     * events, since index 0 has no row pair to hide and the arrays have five slots.
     */
    private void setTideEvents(Day day) {
        int i;
        for (i = 0; i < day.events.size(); i++) {
            Event tideEvent = day.events.get(i);

            mTideEventTextViews[i][0].setText(tideEvent.getFormattedHL());
            mTideEventTextViews[i][1].setText(LocalDateTime.ofInstant(tideEvent.date, ZoneOffset.UTC).format(timeFormatter));
            mTideEventTextViews[i][2].setText(tideEvent.getFormattedHeight());
            // Events named "h" use the high-tide colour, all others the low-tide colour.
            int textViewColor = tideEvent.name.equals("h")
                ? iOSHighTideColor
                : iOSLowTideColor;
            mTideEventTextViews[i][0].setTextColor(textViewColor);
            mTideEventTextViews[i][1].setTextColor(textViewColor);
            mTideEventTextViews[i][2].setTextColor(textViewColor);

            // Rows for later events are made visible again because an earlier day with fewer
            // events may have hidden them.
            if (i > 0) {
                mTideEventTableRows[i][0].setVisibility(View.VISIBLE);
                mTideEventTableRows[i][1].setVisibility(View.VISIBLE);
            }
        }

        // Hides the row pairs from the first unused slot up to the fifth.
        for (; i < mTideEventTextViews.length; i++) {
            mTideEventTableRows[i][0].setVisibility(View.GONE);
            mTideEventTableRows[i][1].setVisibility(View.GONE);
        }
    }

    /**
     * Each rise, set and twilight time is shown as HH:mm, or as empty text when that value is null
     * for the day.
     */
    private void setRiseSet(Day day) {
        mMorningAstronomicalTwilightTextView.setText((day.morningAstronomicalTwilight != null) ? LocalDateTime.ofInstant(day.morningAstronomicalTwilight, ZoneOffset.UTC).format(timeFormatter) : "");
        mEveningAstronomicalTwilightTextView.setText((day.eveningAstronomicalTwilight != null) ? LocalDateTime.ofInstant(day.eveningAstronomicalTwilight, ZoneOffset.UTC).format(timeFormatter) : "");

        mMorningNauticalTwilightTextView.setText((day.morningNauticalTwilight != null) ? LocalDateTime.ofInstant(day.morningNauticalTwilight, ZoneOffset.UTC).format(timeFormatter) : "");
        mEveningNauticalTwilightTextView.setText((day.eveningNauticalTwilight != null) ? LocalDateTime.ofInstant(day.eveningNauticalTwilight, ZoneOffset.UTC).format(timeFormatter) : "");

        mMorningTwilightTextView.setText((day.morningTwilight != null) ? LocalDateTime.ofInstant(day.morningTwilight, ZoneOffset.UTC).format(timeFormatter) : "");
        mEveningTwilightTextView.setText((day.eveningTwilight != null) ? LocalDateTime.ofInstant(day.eveningTwilight, ZoneOffset.UTC).format(timeFormatter) : "");

        mSunriseTextView.setText((day.sunrise != null) ? LocalDateTime.ofInstant(day.sunrise, ZoneOffset.UTC).format(timeFormatter) : "");
        mSunsetTextView.setText((day.sunset != null) ? LocalDateTime.ofInstant(day.sunset, ZoneOffset.UTC).format(timeFormatter) : "");

        mMoonriseTextView.setText((day.moonrise != null) ? LocalDateTime.ofInstant(day.moonrise, ZoneOffset.UTC).format(timeFormatter) : "");
        mMoonsetTextView.setText((day.moonset != null) ? LocalDateTime.ofInstant(day.moonset, ZoneOffset.UTC).format(timeFormatter) : "");
    }

    /**
     * previousMoonEvent and nextMoonEvent must be 0 to 3 to index the phase and drawable arrays,
     * and both moon dates must be non-null.
     */
    private void setMoons(Day day) {
        mPreviousMoonImageView.setImageDrawable(mMoonDrawables[day.previousMoonEvent]);
        mPreviousMoonEventTextView.setText(mMoonPhases[day.previousMoonEvent]);
        mPreviousMoonDateTextView.setText(LocalDateTime.ofInstant(day.previousMoonDate, ZoneOffset.UTC).format(dateFormatter));
        mPreviousMoonTimeTextView.setText(LocalDateTime.ofInstant(day.previousMoonDate, ZoneOffset.UTC).format(timeFormatter));

        mNextMoonImageView.setImageDrawable(mMoonDrawables[day.nextMoonEvent]);
        mNextMoonEventTextView.setText(mMoonPhases[day.nextMoonEvent]);
        mNextMoonDateTextView.setText(LocalDateTime.ofInstant(day.nextMoonDate, ZoneOffset.UTC).format(dateFormatter));
        mNextMoonTimeTextView.setText(LocalDateTime.ofInstant(day.nextMoonDate, ZoneOffset.UTC).format(timeFormatter));
    }

    /**
     * Called from outside the fragment to show the filled star once the location is a favourite.
     */
    public void favouriteAdded() {
        mFavouriteMenu.setIcon(getResources().getDrawable(R.drawable.ic_white_baseline_star_24px));
    }

    /**
     * Shows the outline star after the location leaves the favourites.
     */
    public void favouriteRemoved() {
        mFavouriteMenu.setIcon(getResources().getDrawable(R.drawable.ic_white_baseline_star_border_24px));
    }

    @Override
    public void onPurchaseUpdated(String productID) {
        getActivity().runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    // Only the first purchase acts: it reloads the data and maximum date, passes
                    // the product to the purchase fragment, hides remove-ads, refreshes every day
                    // and hides all ads.
                    if (!mAnyTipIsPurchased) {
                        locationData = Application.getModel().mSelectedLocationData;
                        mMaximumDate = Application.getModel().mSelectedLocationDataMaximumDate;
                        mAnyTipIsPurchased = true;
                        mIAPFragment.onPurchaseUpdated(productID);
                        mRemoveAdsMenu.setVisible(false);
                        // notifyDataSetChanged rebuilds every day item from the reloaded data.
                        TideLocationFragmentRecyclerViewAdapter recyclerViewAdapter = (TideLocationFragmentRecyclerViewAdapter) mRecyclerView.getAdapter();
                        recyclerViewAdapter.setLocationData(locationData);
                        recyclerViewAdapter.notifyDataSetChanged();

                        if (mIAPVisible) {
                            setIAPVisible(false);
                        }

                        // Returns the motion layout to its start state, undoing transitionToEnd
                        // from OnRecyclerViewScrolled.
                        mMotionLayout.transitionToStart();

                        // Hides the holders whether or not any ad was shown.
                        mNativeAdHolder1.setVisibility(View.GONE);
                        mNativeAdHolder2.setVisibility(View.GONE);
                        mBannerAdHolder1.setVisibility(View.GONE);
                        mBannerAdHolder2.setVisibility(View.GONE);
                    }
                }
            }
        );
    }

    @Override
    public void rewardedAdReadyStatusChanged(boolean ready) {
        mIAPFragment.rewardedAdReadyStatusChanged(ready);
    }

    /**
     * Reloads the data and maximum date like a purchase does, but with no guard and without
     * touching ads or the remove-ads item, so it acts on every reward.
     */
    public void onUserEarnedReward() {
        locationData = Application.getModel().mSelectedLocationData;
        mMaximumDate = Application.getModel().mSelectedLocationDataMaximumDate;
        TideLocationFragmentRecyclerViewAdapter recyclerViewAdapter = (TideLocationFragmentRecyclerViewAdapter) mRecyclerView.getAdapter();
        recyclerViewAdapter.setLocationData(locationData);
        recyclerViewAdapter.notifyDataSetChanged();

        if (mIAPVisible) {
            setIAPVisible(false);
        }

        mMotionLayout.transitionToStart();
    }
}
