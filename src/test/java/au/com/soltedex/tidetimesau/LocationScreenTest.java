/*
 * Robolectric tests of the location screen. The first test checks that the time shown, the tide
 * table and the next-high line follow the day under the cursor: on opening it is now, after a date
 * is chosen it is noon of that date, and the now button brings it back. The second test checks the
 * warning and message texts of two locations and the lowest and highest tides in the statistics
 * dialog. assertTableShows and assertShowsNow compare the screen with the model's data.
 */
package au.com.soltedex.tidetimesau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import au.com.soltedex.tidetimesau.data.Day;
import au.com.soltedex.tidetimesau.data.Event;
import au.com.soltedex.tidetimesau.data.LocationData;
import au.com.soltedex.tidetimesau.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class LocationScreenTest {
    /**
     * The three text views of each of the table's five event slots: the high-or-low label, the
     * time and the height.
     */
    private static final int[][] EVENT_CELLS = {
        { R.id.text_view_hl_01, R.id.text_view_date_01, R.id.text_view_height_01 },
        { R.id.text_view_hl_02, R.id.text_view_date_02, R.id.text_view_height_02 },
        { R.id.text_view_hl_03, R.id.text_view_date_03, R.id.text_view_height_03 },
        { R.id.text_view_hl_04, R.id.text_view_date_04, R.id.text_view_height_04 },
        { R.id.text_view_hl_05, R.id.text_view_date_05, R.id.text_view_height_05 },
    };
    /**
     * The table row of each slot, used to check that slots past the day's events are hidden.
     */
    private static final int[] EVENT_ROWS = {
        0, R.id.table_row_tide_times_03, R.id.table_row_tide_times_05, R.id.table_row_tide_times_07, R.id.table_row_tide_times_09
    };

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertTableShows(MainActivity activity, Day day) {
        for (int i = 0; i < EVENT_CELLS.length; i++) {
            // A day with three events, for example, must fill slots 0 to 2 and hide the rows of
            // slots 3 and 4.
            if (i < day.events.size()) {
                Event event = day.events.get(i);
                assertEquals(event.getFormattedHL(), text(activity, EVENT_CELLS[i][0]));
                // Event times are expected as the instant's UTC wall time, shown as hours and
                // minutes.
                assertEquals(LocalDateTime.ofInstant(event.date, ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("HH:mm")), text(activity, EVENT_CELLS[i][1]));
                assertEquals(event.getFormattedHeight(), text(activity, EVENT_CELLS[i][2]));
            } else {
                assertEquals(View.GONE, activity.findViewById(EVENT_ROWS[i]).getVisibility());
            }
        }
    }

    /**
     * The centred time is now, to the few minutes that a pixel of the chart spans.
     */
    private static void assertShowsNow(MainActivity activity) {
        LocalDateTime shown = LocalDateTime.parse(text(activity, R.id.date_text), DateTimeFormatter.ofPattern("E, d MMM yyyy HH:mm"));
        // Allows five minutes either way, since the cursor's position resolves only to the nearest
        // few minutes.
        assertTrue(shown.toString(), Math.abs(Duration.between(LocalDateTime.now(), shown).toMinutes()) <= 5);
    }

    @Test
    public void theScreenShowsTheDayUnderTheCursorAndMovesWithNowAndDate() {
        MainActivity activity = Launcher.start();
        Launcher.open(activity, Launcher.location("Lyttelton"));
        LocationData data = Application.getModel().mSelectedLocationData;

        // It opens on now, the data's second day.
        assertShowsNow(activity);
        // Today is the data's day index 1, so a date n days ahead has index 1 + n.
        assertTableShows(activity, data.days.get(1));
        assertEquals(View.GONE, activity.findViewById(R.id.table_warning).getVisibility());

        // Date: noon of the chosen day.
        activity.findViewById(R.id.date_button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate chosen = LocalDate.now().plusDays(3);
        // DatePicker months count from 0, hence the minus one.
        picker.updateDate(chosen.getYear(), chosen.getMonthValue() - 1, chosen.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.idle();

        assertEquals(chosen.format(DateTimeFormatter.ofPattern("E, d MMM yyyy")) + " 12:00", text(activity, R.id.date_text));
        // Three days after today is day index 4.
        Day day = data.days.get(4);
        assertTableShows(activity, day);
        // 43200 seconds after the day's start is 12:00, matching the time shown.
        Instant noon = day.date.plusSeconds(43200);
        // The next high can fall after midnight, so the search covers the chosen day and the day
        // after it; subList's end index is exclusive.
        Event nextHigh = data.days.subList(4, 6).stream().flatMap(d -> d.events.stream())
            .filter(e -> e.name.equals("h") && e.date.isAfter(noon)).findFirst().get();
        Duration untilHigh = Duration.between(noon, nextHigh.date);
        // Splits the wait into whole hours and the minutes left over. 65 minutes gives 1 and 5,
        // shown as 1 hr 5 mins; 45 minutes has no hour part and shows as 45 mins.
        long hours = untilHigh.toHours();
        long minutes = untilHigh.toMinutes() - hours * 60;
        // The height change is the next high minus the height at minute 720 of the day's
        // per-minute heights, shown with its sign.
        String expected = Event.formatHeight("%+.2f", nextHigh.height - day.heights[720]) + " in "
            + (hours == 0 ? "" : hours + (hours == 1 ? " hr " : " hrs ")) + minutes + (minutes == 1 ? " min" : " mins");
        assertEquals(expected, text(activity, R.id.text_view_next_high_02));

        // The now button must bring back both the current time and today's table.
        activity.findViewById(R.id.now_button).performClick();
        Launcher.idle();
        assertShowsNow(activity);
        assertTableShows(activity, data.days.get(1));
    }

    @Test
    public void theMessageTheWarningAndTheStatisticsOfTheLocation() {
        MainActivity activity = Launcher.start();
        Launcher.open(activity, Launcher.location("Manukau Harbour Entrance"));
        LocationData data = Application.getModel().mSelectedLocationData;

        assertEquals(Application.getModel().mSelectedLocation.warning, text(activity, R.id.text_view_warning));
        // A location with a warning shows the warning table that was hidden for Lyttelton.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.table_warning).getVisibility());

        activity.findViewById(R.id.statistics_button).performClick();
        Launcher.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The message is matched by substring, so other lines in the dialog don't matter.
        assertTrue(message, message.contains("Lowest tide: " + Event.formatHeight("%.2f", data.minimumTideHeight)));
        assertTrue(message, message.contains("Highest tide: " + Event.formatHeight("%.2f", data.maximumTideHeight)));

        dialog.dismiss();
        // Opening another location from the same activity must replace the message with the new
        // location's message.
        Launcher.open(activity, Launcher.location("Kaikoura"));
        assertEquals(Application.getModel().mSelectedLocation.message, text(activity, R.id.text_view_message));
    }
}
