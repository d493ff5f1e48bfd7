/*
 * Map marker item for the Maps utility clustering library. It stores a position built from
 * latitude and longitude, plus a title and snippet, and gives a fixed z-index of 0 so no item is
 * drawn above another by that order.
 */
package au.com.soltedex.tidetimesau.ui;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class TideClusterItem implements ClusterItem {
    private final LatLng position;
    private final String title;
    private final String snippet;

    /**
     * The title and snippet are stored as given, including null. The LatLng is built once and
     * returned unchanged by getPosition.
     */
    public TideClusterItem(double lat, double lng, String title, String snippet) {
        position = new LatLng(lat, lng);
        this.title = title;
        this.snippet = snippet;
    }

    @Override
    public Float getZIndex() { return 0f; }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getSnippet() { return snippet; }

    @Override
    public String getTitle() {
        return title;
    }
}
