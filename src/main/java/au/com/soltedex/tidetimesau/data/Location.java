package au.com.soltedex.tidetimesau.data;

import java.util.ArrayList;

/**
 * A tide location of the bundled data. Its tides are predicted from its harmonic constants: the
 * mean level plus, for each constituent, amplitude * cos(speed * t - phase), with t in hours
 * since 1970-01-01T00:00Z, speed in degrees per hour and phase in degrees.
 */
public class Location {
    /**
     * Suffix of a shown distance; it ends with ", " because the region's name follows it.
     */
    public static String DISTANCE_UNIT = " km, ";

    public String id;
    public String name;
    public transient Region region;
    public boolean primary;
    public String message;
    public String warning;
    public double latitude;
    public double longitude;
    public double meanLevel;
    public ArrayList<Constituent> constituents = new ArrayList<>();
    /**
     * Kilometres from the last known device position, set by Model.onLocationChanged.
     */
    public transient float distance;

    public static class Constituent {
        public double amplitude;
        public double speed;
        public double phase;
    }

    /**
     * The predicted height in metres at the given number of hours since 1970-01-01T00:00Z.
     */
    public double getHeight(double hours) {
        double height = meanLevel;
        for (Constituent constituent : constituents)
            height += constituent.amplitude * Math.cos(Math.toRadians(constituent.speed * hours - constituent.phase));
        return height;
    }

    @Override
    public String toString() {
        return id + " " + name;
    }
}
