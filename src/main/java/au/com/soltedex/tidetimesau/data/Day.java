package au.com.soltedex.tidetimesau.data;

import org.threeten.bp.Instant;

import java.util.ArrayList;

/**
 * One day of a location's data. All instants are wall-clock times labelled as UTC; a rise or set
 * that does not happen that day is null.
 */
public class Day {
    public Instant date;
    public ArrayList<Event> events = new ArrayList<>();
    /**
     * The predicted height in metres at each minute from midnight to the next midnight, both
     * included.
     */
    public float[] heights;

    public Instant morningAstronomicalTwilight;
    public Instant eveningAstronomicalTwilight;
    public Instant morningNauticalTwilight;
    public Instant eveningNauticalTwilight;
    public Instant morningTwilight;
    public Instant eveningTwilight;
    public Instant sunrise;
    public Instant sunset;
    public Instant moonrise;
    public Instant moonset;

    /**
     * Moon phases: 0 new, 1 first quarter, 2 full, 3 last quarter.
     */
    public int previousMoonEvent;
    public Instant previousMoonDate;
    public int nextMoonEvent;
    public Instant nextMoonDate;
}
