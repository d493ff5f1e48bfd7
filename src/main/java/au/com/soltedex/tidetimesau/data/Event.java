package au.com.soltedex.tidetimesau.data;

import org.threeten.bp.Instant;

/**
 * A high ("h") or low ("l") tide. The height is in metres; it is converted only for display.
 */
public class Event {
    public static String HEIGHT_UNIT = " m";

    public Instant date;
    public String name;
    public float height;

    public Event(Instant date, String name, float height) {
        this.date = date;
        this.name = name;
        this.height = height;
    }

    public String getFormattedHL() {
        return name.equals("h") ? "High" : "Low";
    }

    public String getFormattedHeight() {
        return formatHeight("%.2f", height);
    }

    /**
     * A height in metres, in the shown units, e.g. "1.23 m" or "4.04 ft" for format "%.2f".
     */
    public static String formatHeight(String format, float metres) {
        return String.format(format, metres * Model.HEIGHT_MULTIPLIER) + HEIGHT_UNIT;
    }
}
