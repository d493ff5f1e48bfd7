/*
 * Test helpers shared by the Robolectric tests. start runs the same two-activity launch every time
 * and returns the main activity. The other helpers act on that activity and then call idle, so the
 * asserts that follow see the screen after the posted work has run.
 */
package au.com.soltedex.tidetimesau;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.tidetimesau.data.Location;
import au.com.soltedex.tidetimesau.ui.MainActivity;
import au.com.soltedex.tidetimesau.ui.SplashActivity;

import org.robolectric.Robolectric;

/**
 * Starts the app as the launcher does (SplashActivity, then the MainActivity intent it starts)
 * and works its screens as a user would.
 */
public final class Launcher {
    private Launcher() {
    }

    public static MainActivity start() {
        // setup takes the splash through create, start and resume; Robolectric records the intent
        // it starts instead of starting anything.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent intent = shadowOf(splash).getNextStartedActivity();
        // Fails the test at once if the splash starts any other activity.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        // Runs the tasks that are due on the main looper, such as committed fragment transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Fragment shown(MainActivity activity) {
        // Every screen is placed in the R.id.content container, so this returns the screen in
        // view.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    public static void tab(MainActivity activity, int itemId) {
        activity.findViewById(itemId).performClick();
        idle();
    }

    public static RecyclerView list(MainActivity activity) {
        // Each list screen is expected to use this same RecyclerView id.
        return shown(activity).requireView().findViewById(R.id.scroll_view_location);
    }

    public static void clickRow(MainActivity activity, int position) {
        // Scrolling and idling first lays the row out, so that a holder exists for the click.
        list(activity).scrollToPosition(position);
        idle();
        list(activity).findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /**
     * Opens a location as a tap on it in any list does.
     */
    public static void open(MainActivity activity, Location location) {
        activity.onLocationClicked(location);
        idle();
    }

    /**
     * The device reports a position, as its GPS would.
     */
    public static void position(MainActivity activity, double latitude, double longitude) {
        android.location.Location position = new android.location.Location(LocationManager.GPS_PROVIDER);
        position.setLatitude(latitude);
        position.setLongitude(longitude);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(position);
        idle();
    }

    public static Location location(String name) {
        // Takes the first location whose name matches exactly; get throws NoSuchElementException
        // when none does.
        return Application.getModel().getAllLocations().stream().filter(l -> l.name.equals(name)).findFirst().get();
    }
}
