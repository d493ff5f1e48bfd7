package au.com.soltedex.tidetimesau.data;

/**
 * The height at an instant and the nearest high and low before and after it; an event the data
 * does not hold is null.
 */
public class HeightEventsEvents {
    public float height;
    public Event previousHighEvent;
    public Event previousLowEvent;
    public Event nextHighEvent;
    public Event nextLowEvent;

    public String getFormattedDeltaForNextHighEvent() {
        return getFormattedDelta(nextHighEvent);
    }

    public String getFormattedDeltaForNextLowEvent() {
        return getFormattedDelta(nextLowEvent);
    }

    public String getFormattedDeltaForPreviousHighEvent() {
        return getFormattedDelta(previousHighEvent);
    }

    public String getFormattedDeltaForPreviousLowEvent() {
        return getFormattedDelta(previousLowEvent);
    }

    /**
     * The event's height less the current height, signed, e.g. "+0.52 m".
     */
    private String getFormattedDelta(Event event) {
        return Event.formatHeight("%+.2f", event.height - height);
    }
}
