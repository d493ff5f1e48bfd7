package au.com.soltedex.tidetimesau.data;

import java.util.ArrayList;

/**
 * The days loaded for a location, with the lowest and highest tide among their events.
 */
public class LocationData {
    public ArrayList<Day> days = new ArrayList<>();
    public float minimumTideHeight;
    public float maximumTideHeight;
}
