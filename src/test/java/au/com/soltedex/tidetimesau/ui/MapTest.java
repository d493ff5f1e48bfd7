/*
 * Opens the map tab and calls onMapReady itself with a mocked GoogleMap. It then checks that the
 * cluster manager holds one item per location, with the location's name as title and its region as
 * snippet, and that tapping an item's info window opens that location's screen. mClusterManager is
 * read only after onMapReady has run.
 */
package au.com.soltedex.tidetimesau.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.Launcher;
import au.com.soltedex.tidetimesau.R;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collection;

/**
 * Play services, which draws the map and calls onMapReady, is not on these machines: the test
 * hands the map screen a stand-in map.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    @Test
    public void everyLocationIsAMarkerWhoseInfoWindowOpensIt() {
        MainActivity activity = Launcher.start();
        Launcher.tab(activity, R.id.navigation_map);
        TideMapFragment map = (TideMapFragment) Launcher.shown(activity);

        map.onMapReady(mock(GoogleMap.class));

        Collection<? extends TideClusterItem> items = map.mClusterManager.getAlgorithm().getItems();
        // The item count must equal the number of locations in the model, so no location is
        // dropped.
        assertEquals(Application.getModel().getAllLocations().size(), items.size());
        TideClusterItem oamaru = items.stream().filter(item -> item.getTitle().equals("Oamaru")).findFirst().get();
        // The snippet holds the region name.
        assertEquals("Otago", oamaru.getSnippet());

        map.onClusterItemInfoWindowClick(oamaru);
        // Idling lets the fragment transaction commit before the shown fragment and the selected
        // location are checked.
        Launcher.idle();
        assertTrue(Launcher.shown(activity) instanceof TideLocationFragment);
        assertEquals("Oamaru", Application.getModel().mSelectedLocation.name);
    }
}
