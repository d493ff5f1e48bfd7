/*
 * Tests the tide data that Model.getLocationData builds for a location. It checks how many days
 * come back for a given limit, that highs and lows alternate and sit at turning points of each
 * day's minute-by-minute height curve, and that TideUtils finds the previous and next high and low
 * across a day boundary. Every test loads through load, after the @Before step has prepared the
 * Application as at startup.
 */
package au.com.soltedex.tidetimesau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import au.com.soltedex.tidetimesau.data.Day;
import au.com.soltedex.tidetimesau.data.Event;
import au.com.soltedex.tidetimesau.data.HeightEventsEvents;
import au.com.soltedex.tidetimesau.data.LocationData;
import au.com.soltedex.tidetimesau.data.TideUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.temporal.ChronoUnit;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class TideDataTest {
    @Before
    public void start() {
        Application.doCreate(); // as SplashActivity does: time zones, units and the model
    }

    /**
     * A null maximumDate means no limit, and the days then run for a year.
     */
    private static LocationData load(String name, Instant maximumDate) {
        return Application.getModel().getLocationData(Launcher.location(name), maximumDate);
    }

    @Test
    public void theDaysRunFromYesterdayToTheLimitOrForAYear() {
        // Day dates are UTC midnights, and the first one is yesterday's.
        Instant yesterday = LocalDate.now().minusDays(1).atStartOfDay().toInstant(ZoneOffset.UTC);

        // The limit, yesterday plus four days and an hour, is expected to yield yesterday and the
        // four midnights after it: five days, one day apart.
        LocationData limited = load("Oamaru", yesterday.plus(4, ChronoUnit.DAYS).plusSeconds(3600));
        assertEquals(5, limited.days.size());
        for (int i = 0; i < limited.days.size(); i++)
            assertEquals(yesterday.plus(i, ChronoUnit.DAYS), limited.days.get(i).date);

        LocationData year = load("Oamaru", null);
        // With no limit, the count is the days in the coming year plus one for yesterday; for
        // example, 365 + 1 = 366 in a non-leap year.
        assertEquals(ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.now().plusYears(1)) + 1, year.days.size());
    }

    @Test
    public void highsAndLowsAlternateAndEachIsATurningPointOfTheCurve() {
        LocationData data = load("Auckland", null);
        List<Event> events = data.days.stream().flatMap(day -> day.events.stream()).collect(Collectors.toList());
        // The threshold only checks that the whole year was filled with events, not an exact
        // count.
        assertTrue(events.size() > 700);

        // The start is -Float.MAX_VALUE rather than Float.MIN_VALUE, which is the smallest
        // positive float, so the running maximum also works for negative heights.
        float minimum = Float.MAX_VALUE, maximum = -Float.MAX_VALUE;
        for (int i = 0; i < events.size(); i++) {
            Event event = events.get(i);
            if (i > 0) {
                // Consecutive events, including across day boundaries, must switch between "h" and
                // "l" and move strictly forward in time.
                assertNotEquals(events.get(i - 1).name, event.name);
                assertTrue(events.get(i - 1).date.isBefore(event.date));
            }
            minimum = Math.min(minimum, event.height);
            maximum = Math.max(maximum, event.height);
        }
        // A zero delta means the stored extremes must equal event heights exactly.
        assertEquals(minimum, data.minimumTideHeight, 0);
        assertEquals(maximum, data.maximumTideHeight, 0);

        for (Day day : data.days) {
            for (Event event : day.events) {
                // heights is indexed by minutes since the day's midnight, so an event at 06:30
                // reads heights[390].
                int minute = (int) Duration.between(day.date, event.date).toMinutes();
                assertEquals(day.heights[minute], event.height, 0);
                // Samples five minutes either side, clamped to 0 and 1440, so the array must have
                // at least 1441 entries. When clamping lands on the event's own minute, that side
                // is skipped. A high must be strictly above both samples and a low strictly below.
                for (int m : new int[] { Math.max(0, minute - 5), Math.min(1440, minute + 5) }) {
                    if (m != minute)
                        assertTrue(event.name.equals("h") ? day.heights[m] < event.height : day.heights[m] > event.height);
                }
            }
        }
    }

    @Test
    public void theNearestHighsAndLowsAreFoundInTheNeighbouringDays() {
        // The limit is the midnight two days ahead; only the first two days are used.
        LocationData data = load("Kapiti Island", LocalDate.now().plusDays(2).atStartOfDay().toInstant(ZoneOffset.UTC));
        Day first = data.days.get(0);
        Day second = data.days.get(1);

        // Just after the second midnight: the previous events lie in the first day.
        Instant instant = second.date.plusSeconds(60);
        // The last argument is passed as the index of the day that holds the instant: 1 here, 0
        // below.
        HeightEventsEvents found = TideUtils.getHeightPreviousEventsAndNextEventsForDate(instant, data, 1);
        // One minute past midnight is the second day's heights[1], so the height comes from the
        // minute curve.
        assertEquals(second.heights[1], found.height, 0);
        List<Event> all = data.days.stream().flatMap(day -> day.events.stream()).collect(Collectors.toList());
        for (String name : new String[] { "h", "l" }) {
            // The expected previous event is the last of that kind at or before the instant, found
            // by keeping the final match; the expected next one is the first strictly after it.
            // Together with the day index of 1, this checks that the search reaches back into the
            // first day.
            Event previous = all.stream().filter(e -> e.name.equals(name) && !e.date.isAfter(instant)).reduce((a, b) -> b).get();
            Event next = all.stream().filter(e -> e.name.equals(name) && e.date.isAfter(instant)).findFirst().get();
            assertEquals(previous, name.equals("h") ? found.previousHighEvent : found.previousLowEvent);
            assertEquals(next, name.equals("h") ? found.nextHighEvent : found.nextLowEvent);
        }
        String delta = found.getFormattedDeltaForNextHighEvent();
        // The test expects a positive delta with the metre suffix to the next high and a negative
        // one to the next low.
        assertTrue(delta, delta.startsWith("+") && delta.endsWith(" m"));
        assertTrue(found.getFormattedDeltaForNextLowEvent().startsWith("-"));

        // Before the data's first event of a kind there is none.
        HeightEventsEvents atStart = TideUtils.getHeightPreviousEventsAndNextEventsForDate(first.date, data, 0);
        // At the first day's midnight, nothing earlier exists of the same kind as that day's first
        // event, so that previous field must be null.
        assertNull(first.events.get(0).name.equals("h") ? atStart.previousHighEvent : atStart.previousLowEvent);
    }
}
