/*
 * Robolectric tests of favourites and of the nearest-locations list. The star in the location
 * screen's toolbar toggles a favourite, which must survive a restart, appear in the favourites tab
 * and open from there. A simulated GPS position must sort every location by distance and show each
 * distance in its row. The helpers read a row's text and toggle the star through the menu.
 */
package au.com.soltedex.tidetimesau;

import static au.com.soltedex.tidetimesau.Launcher.clickRow;
import static au.com.soltedex.tidetimesau.Launcher.list;
import static au.com.soltedex.tidetimesau.Launcher.shown;
import static au.com.soltedex.tidetimesau.Launcher.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import au.com.soltedex.tidetimesau.data.Location;
import au.com.soltedex.tidetimesau.ui.MainActivity;
import au.com.soltedex.tidetimesau.ui.TideLocationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavouritesAndNearestTest {
    private static String row(MainActivity activity, int position, int id) {
        // The row must already be laid out, because findViewHolderForAdapterPosition returns null
        // for a position with no bound holder.
        return ((TextView) list(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static void toggleStar(MainActivity activity) {
        Toolbar toolbar = shown(activity).requireView().findViewById(R.id.toolbar);
        // Runs the favourite menu action as a tap on the star would, then idles so that its effect
        // is applied.
        toolbar.getMenu().performIdentifierAction(R.id.menu_action_favourite, 0);
        Launcher.idle();
    }

    @Test
    public void theStarKeepsAFavouriteAcrossStartsAndTheTabOpensIt() {
        MainActivity activity = Launcher.start();
        Launcher.open(activity, Launcher.location("Porirua"));
        toggleStar(activity);

        activity = Launcher.start();
        // The stored favourite carries the location's lower-case id, not its display name.
        assertEquals("porirua", Application.getModel().favourites.get(0).id);
        tab(activity, R.id.navigation_favourites);
        assertEquals(1, list(activity).getAdapter().getItemCount());
        assertEquals("Porirua", row(activity, 0, R.id.title));
        // A favourites row shows the location's name as the title and its region as the subtitle.
        assertEquals("Wellington", row(activity, 0, R.id.subtitle));

        clickRow(activity, 0);
        assertTrue(shown(activity) instanceof TideLocationFragment);
        toggleStar(activity);
        // Toggling again removes the favourite, and the empty list also survives the next start.
        assertTrue(Application.getModel().favourites.isEmpty());
        Launcher.start();
        assertTrue(Application.getModel().favourites.isEmpty());
    }

    @Test
    public void aPositionListsEveryLocationNearestFirstWithItsDistance() {
        // The permission is granted before the app starts, so the nearest screen finds it already
        // granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = Launcher.start();
        tab(activity, R.id.navigation_nearest);

        Launcher.position(activity, -43.53, 172.64); // Christchurch

        List<Location> nearest = Application.getModel().nearestLocations;
        assertEquals(Application.getModel().getAllLocations().size(), list(activity).getAdapter().getItemCount());
        assertEquals("Lyttelton", row(activity, 0, R.id.title));
        assertEquals("Akaroa", row(activity, 1, R.id.title));
        // Checks the whole order: each distance is no greater than the next.
        for (int i = 1; i < nearest.size(); i++)
            assertTrue(nearest.get(i - 1).distance <= nearest.get(i).distance);
        float[] metres = new float[1];
        // Computes the expected distance with the platform's own formula, to the coordinates the
        // test uses for the first row. A distance of 12345 m, for example, would show as 12.3 km.
        android.location.Location.distanceBetween(-43.53, 172.64, -43.607, 172.722, metres);
        assertEquals(String.format("%.1f km, Canterbury", metres[0] / 1000), row(activity, 0, R.id.subtitle));

        // Row 1 must open the second-nearest location.
        clickRow(activity, 1);
        assertEquals("Akaroa", Application.getModel().mSelectedLocation.name);
    }
}
