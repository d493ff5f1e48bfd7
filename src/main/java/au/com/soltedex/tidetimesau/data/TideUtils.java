/*
 * Looks up the tide height at an instant and the nearest high and low before and after it in a
 * location's loaded days, searching outward from one day into its neighbours.
 */
package au.com.soltedex.tidetimesau.data;

import org.threeten.bp.Duration;
import org.threeten.bp.Instant;

public class TideUtils {
    private TideUtils() {
    }

    /**
     * The height at the instant, which lies in day dayIndex or at its closing midnight, and the
     * nearest high and low on either side, looked for in the neighbouring days too.
     */
    public static HeightEventsEvents getHeightPreviousEventsAndNextEventsForDate(Instant instant, LocationData locationData, int dayIndex) {
        HeightEventsEvents result = new HeightEventsEvents();
        Day day = locationData.days.get(dayIndex);

        // Duration.toMinutes truncates and the index is clamped to 0..1440, so an instant before
        // the day's midnight reads the midnight height.
        int minute = (int) Duration.between(day.date, instant).toMinutes();
        result.height = day.heights[Math.max(0, Math.min(day.heights.length - 1, minute))];

        // Walks back day by day, newest event first, until both kinds are found; an event exactly
        // at the instant counts as previous, not next.
        for (int i = dayIndex; i >= 0 && (result.previousHighEvent == null || result.previousLowEvent == null); i--) {
            for (int j = locationData.days.get(i).events.size() - 1; j >= 0; j--) {
                Event event = locationData.days.get(i).events.get(j);
                if (event.date.isAfter(instant))
                    continue;
                if (event.name.equals("h") && result.previousHighEvent == null)
                    result.previousHighEvent = event;
                else if (event.name.equals("l") && result.previousLowEvent == null)
                    result.previousLowEvent = event;
            }
        }

        // Walks forward in time order; only events strictly after the instant count, and a kind
        // found in no later day stays null.
        for (int i = dayIndex; i < locationData.days.size() && (result.nextHighEvent == null || result.nextLowEvent == null); i++) {
            for (Event event : locationData.days.get(i).events) {
                if (!event.date.isAfter(instant))
                    continue;
                if (event.name.equals("h") && result.nextHighEvent == null)
                    result.nextHighEvent = event;
                else if (event.name.equals("l") && result.nextLowEvent == null)
                    result.nextLowEvent = event;
            }
        }

        return result;
    }
}
