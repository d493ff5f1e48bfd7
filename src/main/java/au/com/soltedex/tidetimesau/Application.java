/*
 * Keeps app-wide state in static fields. onCreate stores the instance, sets up maps and creates
 * the Volley queue. doCreate then reads package details, sets the static height and distance unit
 * factors, builds the Model and loads favourite ids from the default shared preferences. getModel
 * runs doCreate the first time it is called, so callers should reach the model through it rather
 * than the field. saveFavourites and saveLastSelectedLocation write model state back to the same
 * preferences. The "FAVOURITES" key is shared with doCreate, and every static helper that needs a
 * context depends on onCreate having run first.
 */
package au.com.soltedex.tidetimesau;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import au.com.soltedex.tidetimesau.data.Event;
import au.com.soltedex.tidetimesau.data.Location;
import au.com.soltedex.tidetimesau.data.Model;
import au.com.soltedex.tidetimesau.ui.DistanceUnits;
import au.com.soltedex.tidetimesau.ui.TideHeightUnits;
import au.com.soltedex.tidetimesau.ui.Utils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.MapsInitializer;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.jakewharton.threetenabp.AndroidThreeTen;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.Duration;
import org.threeten.bp.Instant;

public class Application extends android.app.Application {
    /**
     * Set only in onCreate, so getInstance and getContext return null before that.
     */
    private static Application mInstance;
    private static Model mModel;
    public static String mApplicationName = "";
    public static String mApplicationLabel = "";
    public static String mVersionName = "";
    public static int mVersionCode = -1;
    private static RequestQueue mVolleyRequestQueue;
    /**
     * Set only as the last step of doCreate, so if doCreate throws before then, the next getModel
     * call runs it again.
     */
    private static boolean mDoCreateHasBeenCalled;

    static public Model getModel() {
        // The lazy path is logged to Crashlytics so it shows up alongside crash reports.
        if (!mDoCreateHasBeenCalled) {
            FirebaseCrashlytics.getInstance().log("Application.getModel: mDoCreateHasBeenCalled was false");
            doCreate();
        }

        return mModel;
    }

    static public void saveLastSelectedLocation() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();

        // Needs a selected location that has a region. commit writes synchronously, so both ids
        // are stored when this returns.
        editor.putString("LAST_SELECTED_REGION_ID",   mModel.mSelectedLocation.region.id);
        editor.putString("LAST_SELECTED_LOCATION_ID", mModel.mSelectedLocation.id);
        editor.commit();
    }

    static public void saveFavourites() {
        List<String> ids = new ArrayList<>();

        // Only ids are stored. Favourites "a" and "b" become the JSON array ["a","b"], which
        // doCreate parses back into the id list for Model.load.
        for (Location location : mModel.favourites)
            ids.add(location.id);

        Gson gson = new Gson();
        String json = gson.toJson(ids);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("FAVOURITES", json);
        editor.commit();
    }

    @Override
    public void onCreate() {
        // One-time workaround for a Google Maps bug: delete its stored data files once,
        // then remember that this has been done.

        try {
            // This private preference file marks the deletion as done. Once "fixed" is stored,
            // later starts skip it, and any exception is swallowed so startup carries on.
            SharedPreferences prefs = getSharedPreferences("google_bug_154855417", Context.MODE_PRIVATE);

            if (!prefs.contains("fixed")) {
                File zoom = new File(this.getFilesDir(), "ZoomTables.data");
                File clientParams = new File(this.getFilesDir(), "SavedClientParameters.data.cs");
                File serverParams = new File(this.getFilesDir(), "DATA_ServerControlledParametersManager.data.v1." + this.getBaseContext().getPackageName());
                zoom.delete();
                clientParams.delete();
                serverParams.delete();
                prefs.edit().putBoolean("fixed", true).apply();
            }
        }
        catch (Exception ex) {
        }

        // Set before super.onCreate and the Volley queue, so getInstance already returns this
        // application from here on.
        mInstance = this;

        super.onCreate();

        MapsInitializer.initialize(this);

        FirebaseCrashlytics.getInstance().log("Application.onCreate");

        // This is the queue returned by getVolleyRequestQueue, which returns null until this line
        // has run.
        mVolleyRequestQueue = Volley.newRequestQueue(mInstance);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        FirebaseCrashlytics.getInstance().log("Application.onLowMemory");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        FirebaseCrashlytics.getInstance().log("Application.onTrimMemory");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        FirebaseCrashlytics.getInstance().log("Application.onTerminate");
    }

    static public void doCreate() {
        FirebaseCrashlytics.getInstance().log("Application.doCreate");

        // Needs the instance that onCreate stored.
        Context context = getInstance();

        // The time library is initialised here because the Instant and Duration calls below use
        // it.
        AndroidThreeTen.init(context);

        try {
            // If the package lookup fails, the name, label and version fields keep their defaults
            // of "" and -1.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            mApplicationName = packageInfo.applicationInfo.name;
            mApplicationLabel = (String)context.getPackageManager().getApplicationLabel(packageInfo.applicationInfo);
            mVersionName = packageInfo.versionName;
            mVersionCode = packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException ex) {
        }

        try {
            // The multipliers and unit labels are static fields on Model, Event and Location, so
            // they are set before the model is built. With feet, a height of 2.0 is shown as about
            // 6.56 " ft".
            TideHeightUnits units = Utils.getTideHeightUnits();

            if (units == TideHeightUnits.Feet) {
                Model.HEIGHT_MULTIPLIER = Globals.HEIGHT_MULTIPLIER_FEET;
                Event.HEIGHT_UNIT = Globals.HEIGHT_UNITS_FEET;
            }
            else if (units == TideHeightUnits.Metres) {
                Model.HEIGHT_MULTIPLIER = Globals.HEIGHT_MULTIPLIER_METRES;
                Event.HEIGHT_UNIT = Globals.HEIGHT_UNITS_METRES;
            }
            else {
                // An unhandled enum value throws here, and the catch below swallows it.
                throw new AssertionError();
            }

            DistanceUnits unitsDistance = Utils.getDistanceUnits();

            if (unitsDistance == DistanceUnits.Kilometres) {
                // A distance of 10 shows as 10 km, about 6.21 mi or about 5.40 nmi, depending on
                // the chosen unit.
                Model.DISTANCE_MULTIPLIER = Globals.DISTANCE_MULTIPLIER_KILOMETRES;
                Location.DISTANCE_UNIT = Globals.DISTANCE_UNITS_KILOMETRES;
            }
            else if (unitsDistance == DistanceUnits.Miles) {
                Model.DISTANCE_MULTIPLIER = Globals.DISTANCE_MULTIPLIER_MILES;
                Location.DISTANCE_UNIT = Globals.DISTANCE_UNITS_MILES;
            }
            else if (unitsDistance == DistanceUnits.NauticalMiles) {
                Model.DISTANCE_MULTIPLIER = Globals.DISTANCE_MULTIPLIER_NAUTICAL_MILES;
                Location.DISTANCE_UNIT = Globals.DISTANCE_UNITS_NAUTICAL_MILES;
            }
            else {
                throw new AssertionError();
            }

            // Create the model with the current units.
            //
            mModel = new Model();
        }
        catch (Exception ex) {
        }

        Gson gson = new Gson();

        // When nothing has been saved, the fallback is the empty list serialised as "[]", so load
        // gets an empty id list rather than null.
        List defaultIds = new ArrayList<String>();
        String json = gson.toJson(defaultIds);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        json = prefs.getString("FAVOURITES", json);
        // Gson parses into a raw ArrayList, so the JSON strings come back as Java Strings.
        ArrayList<String> ids = gson.fromJson(json, ArrayList.class);

        // Times the model load and logs the elapsed milliseconds under the tag MODEL_LOAD.
        Instant instant = Instant.now();

        mModel.load(ids);

        Log.d("MODEL_LOAD", "" + Duration.between(instant, Instant.now()).toMillis());

        mDoCreateHasBeenCalled = true;
    }

    static public Context getContext() {
        return getInstance();
    }

    static public Application getInstance() {
        return mInstance;
    }

    static public RequestQueue getVolleyRequestQueue() {
        return mVolleyRequestQueue;
    }
}
