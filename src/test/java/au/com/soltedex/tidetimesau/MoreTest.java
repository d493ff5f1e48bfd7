/*
 * Robolectric tests of the More tab: picking height and distance units from the rows' dialogs must
 * change how heights and distances are formatted across the app, and the choice must survive a
 * fresh Launcher.start; the help, mail, store and policy rows are checked as well. The helpers
 * value and choose work through the RecyclerView that Launcher.list returns, so the More tab must
 * be shown before they are called. The units live in static fields of Model, Event and Location,
 * which every activity in the process shares.
 */
package au.com.soltedex.tidetimesau;

import static au.com.soltedex.tidetimesau.Launcher.clickRow;
import static au.com.soltedex.tidetimesau.Launcher.list;
import static au.com.soltedex.tidetimesau.Launcher.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import au.com.soltedex.tidetimesau.data.Event;
import au.com.soltedex.tidetimesau.data.Location;
import au.com.soltedex.tidetimesau.data.Model;
import au.com.soltedex.tidetimesau.ui.ExtendedAccessoryView;
import au.com.soltedex.tidetimesau.ui.MainActivity;
import au.com.soltedex.tidetimesau.ui.RecyclerViewViewHolderItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.threeten.bp.Instant;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {
    /**
     * Reads the text shown at the right of a row, which is either an ExtendedAccessoryView
     * wrapping a TextView or a bare TextView. findViewHolderForAdapterPosition returns null for a
     * row that is not laid out, which would throw here, so the row must be on screen.
     */
    private static String value(MainActivity activity, int position) {
        RecyclerViewViewHolderItem<?> holder = (RecyclerViewViewHolderItem<?>) list(activity).findViewHolderForAdapterPosition(position);
        return holder.mAccessoryView instanceof ExtendedAccessoryView
            ? ((ExtendedAccessoryView) holder.mAccessoryView).mTextView.getText().toString()
            : ((TextView) holder.mAccessoryView).getText().toString();
    }

    /**
     * Clicks a row that is expected to open an AlertDialog with a list, then clicks the item at
     * index choice. It idles afterwards so the dialog's handler and any list refresh run before
     * the caller asserts.
     */
    private static void choose(MainActivity activity, int row, int choice) {
        clickRow(activity, row);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(null, choice, choice);
        Launcher.idle();
    }

    @Test
    public void feetAndMilesChangeTheShownHeightsAndDistancesAndHoldAfterANewStart() {
        // Granting fine location lets the Nearest tab sort locations by the position set below, so
        // row 0 is the location closest to it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = Launcher.start();
        tab(activity, R.id.navigation_nearest);
        Launcher.position(activity, -45.88, 170.5); // Dunedin

        tab(activity, R.id.navigation_more);
        // Row 1 shows the version name followed by the version code in brackets.
        assertEquals("3.25.0 (77)", value(activity, 1));
        // Rows 4 and 5 are the height and distance units; index 1 in each dialog picks the option
        // that then reads Feet and Miles.
        choose(activity, 4, 1);
        choose(activity, 5, 1);
        assertEquals("Feet", value(activity, 4));
        assertEquals("Miles", value(activity, 5));
        // 1.00 m times the feet multiplier of about 3.28084 formats to two decimals as 3.28 ft, so
        // the change reaches Event formatting and not just the More rows.
        assertEquals("3.28 ft", new Event(Instant.now(), "h", 1.00f).getFormattedHeight());

        tab(activity, R.id.navigation_nearest);
        TextView subtitle = list(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.subtitle);
        Location dunedin = Application.getModel().nearestLocations.get(0);
        // The subtitle converts the stored kilometre distance at 0.621371 mi per km, shown with
        // one decimal and then the region name; for example, 10 km shows as 6.2 mi, Otago.
        assertEquals(String.format("%.1f mi, Otago", dunedin.distance * 0.621371f), subtitle.getText().toString());

        // A new process starts with the default units until the stored ones are read.
        Model.HEIGHT_MULTIPLIER = 1.0f;
        Event.HEIGHT_UNIT = " m";
        Model.DISTANCE_MULTIPLIER = 1.0f;
        Location.DISTANCE_UNIT = " km, ";
        // Launcher.start must read the stored units back into the statics that were just reset, or
        // the assertions below fail.
        activity = Launcher.start();
        assertEquals("3.28 ft", new Event(Instant.now(), "h", 1.00f).getFormattedHeight());
        assertEquals(" mi, ", Location.DISTANCE_UNIT);
        tab(activity, R.id.navigation_more);
        assertEquals("Feet", value(activity, 4));
        assertEquals("Miles", value(activity, 5));
    }

    @Test
    public void theSupportRowsShowHelpAndOpenMailTheStoreAndThePolicy() {
        MainActivity activity = Launcher.start();
        tab(activity, R.id.navigation_more);

        // Rows 7 to 10 are help, mail, rate and privacy. Each click is checked straight away,
        // since getNextStartedActivity returns the started intents in order and consumes them.
        clickRow(activity, 7);
        TextView help = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.help_text), help.getText().toString());

        clickRow(activity, 8);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + activity.getString(R.string.email_address), mail.getDataString());
        // The subject carries the version name, so the mail row builds it from the running
        // version.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("3.25.0"));

        clickRow(activity, 9);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate row opens the store's market URI for this application id.
        assertEquals("market://details?id=" + BuildConfig.APPLICATION_ID, rate.getDataString());

        clickRow(activity, 10);
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(activity.getString(R.string.privacy_policy_url), policy.getDataString());
    }
}
