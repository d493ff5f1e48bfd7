/*
 * Robolectric tests of moving between screens. They check that each tab replaces whatever was
 * pushed, that a region row opens its list, that the search filters the rows, that a row opens the
 * location screen and the toolbar's back arrow returns, and that a later start reopens the last
 * location. Each test drives the app through Launcher, which idles the main looper after each
 * action so fragment transactions have run before the asserts.
 */
package au.com.soltedex.tidetimesau;

import static au.com.soltedex.tidetimesau.Launcher.clickRow;
import static au.com.soltedex.tidetimesau.Launcher.list;
import static au.com.soltedex.tidetimesau.Launcher.shown;
import static au.com.soltedex.tidetimesau.Launcher.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import au.com.soltedex.tidetimesau.ui.FavouritesFragment;
import au.com.soltedex.tidetimesau.ui.List2Fragment;
import au.com.soltedex.tidetimesau.ui.ListFragment;
import au.com.soltedex.tidetimesau.ui.MainActivity;
import au.com.soltedex.tidetimesau.ui.MoreFragment;
import au.com.soltedex.tidetimesau.ui.NearestFragment;
import au.com.soltedex.tidetimesau.ui.TideLocationFragment;
import au.com.soltedex.tidetimesau.ui.TideMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    @Test
    public void eachTabShowsItsScreenInPlaceOfThePushedOnes() {
        MainActivity activity = Launcher.start();
        Launcher.open(activity, Launcher.location("Dunedin"));
        // Opening a location pushes exactly one back-stack entry over the list, and the tab switch
        // below must clear it.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        tab(activity, R.id.navigation_favourites);
        assertTrue(shown(activity) instanceof FavouritesFragment);
        // The count drops to zero, so a tab shows its screen in place of the pushed one rather
        // than on top of it.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        tab(activity, R.id.navigation_nearest);
        assertTrue(shown(activity) instanceof NearestFragment);
        tab(activity, R.id.navigation_map);
        assertTrue(shown(activity) instanceof TideMapFragment);
        tab(activity, R.id.navigation_more);
        assertTrue(shown(activity) instanceof MoreFragment);
        tab(activity, R.id.navigation_list);
        assertTrue(shown(activity) instanceof ListFragment);
    }

    @Test
    public void aRegionListsItsLocationsTheSearchFiltersThemAndOneOpens() throws Exception {
        MainActivity activity = Launcher.start();

        // Row 0 of the list tab is a region, and tapping it pushes that region's location list.
        clickRow(activity, 0);
        assertTrue(shown(activity) instanceof List2Fragment);
        Toolbar toolbar = shown(activity).requireView().findViewById(R.id.toolbar);
        assertEquals("Auckland", toolbar.getTitle().toString());
        // The test data puts three locations in that region.
        assertEquals(3, list(activity).getAdapter().getItemCount());

        // Android filters on a worker thread: the adapter keeps the rows shown until the result is
        // published on the main thread.
        Filter filter = ((Filterable) list(activity).getAdapter()).getFilter();
        // performFiltering is protected, so it is called by reflection. It computes the matches on
        // this thread but publishes nothing, so the row count must stay at three.
        ReflectionHelpers.callInstanceMethod(filter, "performFiltering", ClassParameter.from(CharSequence.class, "HARBOUR"));
        assertEquals(3, list(activity).getAdapter().getItemCount());

        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.menu_action_search).getActionView();
        searchView.setQuery("HARBOUR", false);
        // Idling runs the publish step posted to the main thread, after which only one row is
        // left. The query is upper case and the match is "Manukau Harbour Entrance", so the filter
        // must ignore case.
        Launcher.idle();
        assertEquals(1, list(activity).getAdapter().getItemCount());

        Thread.sleep(1100); // List2Fragment takes no tap in its first second
        clickRow(activity, 0);
        assertTrue(shown(activity) instanceof TideLocationFragment);
        assertEquals("Manukau Harbour Entrance", Application.getModel().mSelectedLocation.name);
        toolbar = shown(activity).requireView().findViewById(R.id.toolbar);
        assertEquals("Manukau Harbour Entrance", toolbar.getTitle().toString());

        // Clicks each ImageButton child of the toolbar; the back arrow is among them.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick(); // the back arrow
        Launcher.idle();
        assertTrue(shown(activity) instanceof List2Fragment);
    }

    @Test
    public void theLastLocationIsReopenedAtTheNextStart() {
        MainActivity activity = Launcher.start();
        Launcher.open(activity, Launcher.location("Akaroa"));

        // A second start acts as the next launch of the app.
        activity = Launcher.start();

        assertTrue(shown(activity) instanceof TideLocationFragment);
        assertEquals("Akaroa", Application.getModel().mSelectedLocation.name);
        assertEquals("Canterbury", Application.getModel().mSelectedRegion.name);
        // Popping the location shows the region list under it, so the restored location was opened
        // on top of its list.
        activity.getSupportFragmentManager().popBackStackImmediate();
        assertTrue(shown(activity) instanceof List2Fragment);
    }
}
