package au.com.soltedex.tidetimesau.data;

import java.util.ArrayList;

/**
 * A region of the bundled data, with its locations in the data's order.
 */
public class Region {
    public String id;
    public String name;
    public ArrayList<Location> locations = new ArrayList<>();
}
